/*
 * Reacts to one product record read by setting the edit activity's product id and moving the
 * cities spinner to the stored city; database errors are only logged.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.Spinner

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

// Selects the product's city in the city list of the chosen department
class EditStoredCityListener(private val listener : EditDepartmentListener, private val citiesArray: Int) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot){
        listener.activity.productId = "${dataSnapshot.child("productId").value}"
        val productCity = "${dataSnapshot.child("productCity").value}"
        val spinnerCities = listener.activity.findViewById<Spinner>(R.id.citiesSpinnerEdit)
        // citiesArray is a string-array resource id, so the position found here only lines up if
        // the spinner shows that same array; a city not in it gives indexOf -1.
        val strings = listener.activity.resources.getStringArray(citiesArray)
        val position = strings.indexOf(productCity)
        spinnerCities.setSelection(position)
    }
    override fun onCancelled(databaseError: DatabaseError){
        // Failed to read value
        Log.w("EditActivity", "Failed to read value.", databaseError.toException())
    }
}
