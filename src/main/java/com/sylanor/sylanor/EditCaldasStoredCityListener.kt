/*
 * Reads a stored product from a Firebase snapshot, saves its product ID on the listener's
 * activity, and selects the product's city in the edit spinner using the Caldas city array.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.Spinner

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditCaldasStoredCityListener(private val listener : EditDepartmentListener) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot){
        listener.activity.productId = "${dataSnapshot.child("productId").value}"
        val productCity = "${dataSnapshot.child("productCity").value}"
        val spinnerCities = listener.activity.findViewById<Spinner>(R.id.citiesSpinnerEdit)
        val strings = listener.activity.resources.getStringArray(R.array.tcities08Caldas)
        // The array index is used as the spinner position, so the spinner must list this array in
        // the same order.
        val position = strings.indexOf(productCity)
        spinnerCities.setSelection(position)
    }
    override fun onCancelled(databaseError: DatabaseError){
        // Failed to read value
        Log.w("EditActivity", "Failed to read value.", databaseError.toException())
    }
}
