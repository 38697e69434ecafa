/*
 * Fills the edit screen from one stored product snapshot. It saves the product id on the shared
 * activity, where the upload listener later uses it as the database key, and selects the stored
 * gender in the spinner.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.Spinner
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditFurnitureStoredGenderListener(private val listener: EditCategoryListener) : ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        Log.w("EditActivity", "Failed to read value.", error.toException())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        listener.activity.productId = "${snapshot.child("productId").value}"
        val productGenero = "${snapshot.child("productGenero").value}"
        val spinnerEdit: Spinner = listener.activity.findViewById(R.id.generoSpinnerEdit)
        val generoOptions = listener.activity.resources.getStringArray(R.array.tGeneros)
        // indexOf gives -1 when the stored text is not in tGeneros, for example "null" from a
        // missing child.
        val index : Int = generoOptions.indexOf(productGenero)
        spinnerEdit.setSelection(index)
    }

}
