/*
 * Fills the edit screen's gender spinner from a stored product record and records that record's id
 * on the edit activity; read failures are only logged.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.Spinner

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditShoesStoredGenderListener(private val editActivity: EditActivity):  ValueEventListener{
    override fun onCancelled(error: DatabaseError) {
        // Failed to read value
        Log.w("EditActivity", "Failed to read value.", error.toException())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // String templates turn a missing child into the text "null", and a stored gender that is
        // not in tGeneros makes indexOf return -1 before setSelection.
        val productIdS: String = "${snapshot.child("productId").value}"
        val productGeneroS: String = "${snapshot.child("productGenero").value}"

        editActivity.productId = productIdS

        val spinnerG = editActivity.findViewById<Spinner>(R.id.generoSpinnerEdit)
        val generos = editActivity.resources.getStringArray(R.array.tGeneros)
        spinnerG.setSelection(generos.indexOf(productGeneroS))

    }
}
