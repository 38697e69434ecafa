/*
 * Reacts to a choice on a gender spinner in the edit screen. Position 0 or 1 puts a subcategory
 * list and the clothing size list on the activity's spinners. It then reads the product record
 * once from the database, preselects the stored subcategory and size, and fills the price field.
 * The two branches differ only in which subcategory array they use, and any other position changes
 * nothing. The class keeps no state of its own; it reads and writes fields of the EditActivity it
 * was given.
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

class EditClothesGenderListener(private val editActivity: EditActivity):  AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 pairs the tcat011RopaNina array with the clothing size array, and the
        // callback searches these same arrays, so each index it finds matches a position in the
        // new adapters.
        if (position == 0) {
            ArrayAdapter.createFromResource(editActivity, R.array.tcat011RopaNina, android.R.layout.simple_spinner_dropdown_item)
                .also { adapter ->
                    editActivity.subcategoriesSpinner.adapter = adapter
                }
            // The adapters are replaced before the read starts, so the selections made later in
            // the callback apply to these lists and not to what the spinners held before.
            ArrayAdapter.createFromResource(editActivity, R.array.tspinnerSizeRopa, android.R.layout.simple_spinner_dropdown_item)
                .also { adapter ->
                    editActivity.sizeSpinner.adapter = adapter
                }

            // The record key is editActivity.productId as it stands at this moment. The read
            // happens once, so later changes to the record select nothing new. A failed read only
            // logs a warning and leaves the spinners on their fresh adapters.
            editActivity.refProduct.child(editActivity.productId).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    // Failed to read value
                    Log.w("EditActivity", "Failed to read value.", error.toException())
                }


                override fun onDataChange(snapshot: DataSnapshot) {
                    // A string template turns a missing child into the text "null", so each value
                    // here is a non-null String even when the record lacks that field.
                    val productIdS: String = "${snapshot.child("productId").value}"
                    val productSubcategory: String =
                        "${snapshot.child("productSubcategory").value}"
                    val productSize: String = "${snapshot.child("productSize").value}"
                    val productPrice: String = "${snapshot.child("productPrice").value}"

                    // Replaces the activity's productId with the id stored inside the record;
                    // later reads made through this listener use it as their key.
                    editActivity.productId = productIdS
                    val spinnerSubcategories = editActivity.findViewById<Spinner>(R.id.subcategoriesSpinnerEdit)
                    val subcategoriesRopaN = editActivity.resources.getStringArray(R.array.tcat011RopaNina)
                    // indexOf returns the position of the exactly matching entry. For example, a
                    // stored subcategory equal to the third array entry selects position 2, while
                    // a value absent from the array, including "null", yields -1.
                    spinnerSubcategories.setSelection(subcategoriesRopaN.indexOf(productSubcategory))

                    val spinnerSize = editActivity.findViewById<Spinner>(R.id.sizeSpinnerEdit)
                    val sizeRopa = editActivity.resources.getStringArray(R.array.tspinnerSizeRopa)
                    // The size is looked up the same way, against the clothing size array that was
                    // just installed on the size spinner.
                    spinnerSize.setSelection(sizeRopa.indexOf(productSize))

                    // The price field receives the stored value's text form unchanged.
                    editActivity.priceEditEt.setText(productPrice)

                }
            })
        }

        // Position 1 repeats the position 0 steps with tcat012RopaNinoUnisex as the subcategory
        // list. The size handling and the database read are the same.
        if (position == 1) {
            ArrayAdapter.createFromResource(editActivity, R.array.tcat012RopaNinoUnisex, android.R.layout.simple_spinner_dropdown_item)
                .also { adapter ->
                    editActivity.subcategoriesSpinner.adapter = adapter
                }
            ArrayAdapter.createFromResource(editActivity, R.array.tspinnerSizeRopa, android.R.layout.simple_spinner_dropdown_item)
                .also { adapter ->
                    editActivity.sizeSpinner.adapter = adapter
                }

            editActivity.refProduct.child(editActivity.productId).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    // Failed to read value
                    Log.w("EditActivity", "Failed to read value.", error.toException())
                }


                override fun onDataChange(snapshot: DataSnapshot) {
                    val productIdS: String = "${snapshot.child("productId").value}"
                    val productSubcategory: String =
                        "${snapshot.child("productSubcategory").value}"
                    val productSize: String = "${snapshot.child("productSize").value}"
                    val productPrice: String = "${snapshot.child("productPrice").value}"

                    editActivity.productId = productIdS
                    val spinnerSubcategories = editActivity.findViewById<Spinner>(R.id.subcategoriesSpinnerEdit)
                    val subcategoriesRopaNU = editActivity.resources.getStringArray(R.array.tcat012RopaNinoUnisex)
                    // This lookup must use the same resource as the adapter set above, or the
                    // index would point at the wrong entry.
                    spinnerSubcategories.setSelection(subcategoriesRopaNU.indexOf(productSubcategory))

                    val spinnerSize = editActivity.findViewById<Spinner>(R.id.sizeSpinnerEdit)
                    val sizeRopa = editActivity.resources.getStringArray(R.array.tspinnerSizeRopa)
                    spinnerSize.setSelection(sizeRopa.indexOf(productSize))

                    editActivity.priceEditEt.setText(productPrice)

                }
            })
        }
    }

    /**
     * Clearing the selection resets nothing, so the spinners keep their last adapters.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
