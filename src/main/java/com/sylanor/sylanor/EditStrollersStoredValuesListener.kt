/*
 * Once a Firebase read of a stroller product completes, it stores the record's productId on the
 * activity, selects the subcategory whose index in cat09Coches matches the stored text, and shows
 * the stored price.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.Spinner
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditStrollersStoredValuesListener : ValueEventListener {
    private val listener: EditCategoryListener

    constructor(categoryListener: EditCategoryListener) {
        listener = categoryListener
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // Missing children become the text "null" through "" + value; an unmatched subcategory
        // therefore leads indexOf to return -1.
        val pId = "" + snapshot.child("productId").value
        val pSubcategory = "" + snapshot.child("productSubcategory").value
        val pPrice = "" + snapshot.child("productPrice").value

        listener.activity.productId = pId

        //Set subcategory and price in UI
        listener.activity.findViewById<Spinner>(R.id.subcategoriesSpinnerEdit)
            .setSelection(listener.activity.resources.getStringArray(R.array.cat09Coches)
                .indexOf(pSubcategory))
        listener.activity.priceEditEt.setText(pPrice)
    }

    override fun onCancelled(error: DatabaseError) {
        Log.w("EditActivity", "Failed to read value.", error.toException())
    }
}
