/*
 * Fills the edit screen from one product read. The stored subcategory is looked up in
 * cat15Alquilar and selected on the subcategory spinner, the price text goes into the price field,
 * and the record's productId replaces the activity's. No size is read here.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.Spinner

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditRentalStoredValuesListener(private val editActivity: EditActivity):  ValueEventListener{
    override fun onCancelled(error: DatabaseError) {
        // Failed to read value
        Log.w("EditActivity", "Failed to read value.", error.toException())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val productIdS: String = "${snapshot.child("productId").value}"
        val productSubcategory: String = "${snapshot.child("productSubcategory").value}"
        val productPrice: String = "${snapshot.child("productPrice").value}"

        editActivity.productId = productIdS
        val spinnerSubcategories = editActivity.findViewById<Spinner>(R.id.subcategoriesSpinnerEdit)
        val subcategories = editActivity.resources.getStringArray(R.array.cat15Alquilar)
        // A subcategory with no match in cat15Alquilar gives -1 from indexOf.
        spinnerSubcategories.setSelection(subcategories.indexOf(productSubcategory))
        // The price field gets the stored value's text form, which is "null" when the record has
        // no price.
        editActivity.priceEditEt.setText(productPrice)
    }
}
