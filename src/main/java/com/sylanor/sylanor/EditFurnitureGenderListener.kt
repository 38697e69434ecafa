/*
 * Reacts to a spinner selection by loading the furniture subcategory list into the activity's
 * subcategory spinner, then reading the product record from Firebase to restore its subcategory
 * and price. The listener reaches the activity through the EditCategoryListener it holds, for the
 * spinner, database reference, product id and price field. Only positions 0 and 1 do anything, and
 * both run the same steps with the same tcat04Mobiliario array; any other position leaves the
 * screen unchanged.
 */
package com.sylanor.sylanor

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditFurnitureGenderListener : AdapterView.OnItemSelectedListener {
    private val listener: EditCategoryListener

    constructor(categoryListener: EditCategoryListener) {
        listener = categoryListener
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == 0) {
            val subcategoriesAdapter = ArrayAdapter.createFromResource(
                listener.activity,
                R.array.tcat04Mobiliario, android.R.layout.simple_spinner_dropdown_item
            )
            // The adapter is set before the read starts, so when the asynchronous result arrives
            // the spinner already lists tcat04Mobiliario and the index from indexOf points at the
            // matching entry.
            listener.activity.subcategoriesSpinner.setAdapter(subcategoriesAdapter)

            //Get product info from database
            listener.activity.refProduct.child(listener.activity.productId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val pId = "" + snapshot.child("productId").value
                        val pSubcategory = "" + snapshot.child("productSubcategory").value
                        val pPrice = "" + snapshot.child("productPrice").value

                        listener.activity.productId = pId

                        //Set subcategory and price in UI
                        listener.activity.findViewById<Spinner>(R.id.subcategoriesSpinnerEdit)
                            .setSelection(listener.activity.resources.getStringArray(R.array.tcat04Mobiliario)
                                .indexOf(pSubcategory))
                        listener.activity.priceEditEt.setText(pPrice)
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.w("EditActivity", "Failed to read value.", error.toException())
                    }
                })
        }

        if (position == 1) {
            val subcategoriesAdapter = ArrayAdapter.createFromResource(
                listener.activity,
                R.array.tcat04Mobiliario, android.R.layout.simple_spinner_dropdown_item
            )
            listener.activity.subcategoriesSpinner.setAdapter(subcategoriesAdapter)

            //Get product info from database
            listener.activity.refProduct.child(listener.activity.productId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    // Example: a stored subcategory equal to the third entry of tcat04Mobiliario
                    // gives index 2, so the spinner shows that third entry.
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val pId = "" + snapshot.child("productId").value
                        val pSubcategory = "" + snapshot.child("productSubcategory").value
                        val pPrice = "" + snapshot.child("productPrice").value

                        listener.activity.productId = pId

                        //Set subcategory and price in UI
                        listener.activity.findViewById<Spinner>(R.id.subcategoriesSpinnerEdit)
                            .setSelection(listener.activity.resources.getStringArray(R.array.tcat04Mobiliario)
                                .indexOf(pSubcategory))
                        listener.activity.priceEditEt.setText(pPrice)
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.w("EditActivity", "Failed to read value.", error.toException())
                    }
                })
        }
    }

    /**
     * Clearing the selection changes nothing on screen.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
