/*
 * Fills the maternity edit form from one stored product snapshot. It saves the product id on the
 * activity for the later update, selects the stored subcategory and size in their spinners, and
 * puts the stored price in the price field.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.Spinner
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditMaternityStoredValuesListener(private val listener: EditCategoryListener) : ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        Log.w("EditActivity", "Failed to read value.", error.toException())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // The string template turns a missing child into the text "null" rather than a null value.
        listener.activity.productId = "${snapshot.child("productId").value}"
        val productSubcategory = "${snapshot.child("productSubcategory").value}"
        val productSize = "${snapshot.child("productSize").value}"
        val productPrice = "${snapshot.child("productPrice").value}"
        val spinnerEdit: Spinner = listener.activity.findViewById(R.id.subcategoriesSpinnerEdit)
        val productSubOptions = listener.activity.resources.getStringArray(R.array.tcat03RopaMaternidad)
        // indexOf gives -1 when the stored subcategory is not in tcat03RopaMaternidad. The size
        // lookup below works the same way against tspinnerSizeMaternidad.
        val index : Int = productSubOptions.indexOf(productSubcategory)
        spinnerEdit.setSelection(index)
        val sizeSpinnerEdit: Spinner = listener.activity.findViewById(R.id.sizeSpinnerEdit)
        val sizeOptions : Array<String> = listener.activity.resources.getStringArray(R.array.tspinnerSizeMaternidad)
        val sizeIndex : Int = sizeOptions.indexOf(productSize)
        sizeSpinnerEdit.setSelection(sizeIndex)
        listener.activity.priceEditEt.setText(productPrice)
    }

}
