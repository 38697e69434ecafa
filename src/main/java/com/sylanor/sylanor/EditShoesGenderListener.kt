/*
 * Handles a choice on the gender spinner for shoes. Position 0 or 1 loads a subcategory array and
 * the shoe size array into the activity's spinners. It then reads the product once, selects the
 * stored subcategory and size, and fills the price. Apart from the subcategory array, both
 * branches do the same steps, and any other position does nothing. All state lives in the
 * EditActivity passed in; this class keeps none.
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

class EditShoesGenderListener(private val editActivity: EditActivity):  AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 uses tcat021ZapatosNina with tspinnerSizeZapatos, and the callback searches
        // the same two arrays so the indexes line up with the adapters.
        if (position == 0) {
            ArrayAdapter.createFromResource(editActivity, R.array.tcat021ZapatosNina, android.R.layout.simple_spinner_dropdown_item)
                .also { adapter ->
                    editActivity.subcategoriesSpinner.adapter = adapter
                }
            // The new adapters are set first because the selections made in the callback refer to
            // positions in these lists.
            ArrayAdapter.createFromResource(editActivity, R.array.tspinnerSizeZapatos, android.R.layout.simple_spinner_dropdown_item)
                .also { adapter ->
                    editActivity.sizeSpinner.adapter = adapter
                }

            // The key is the activity's productId at the time of the choice. This is a one-time
            // read, and on failure only a warning is logged while the spinners keep their new
            // lists.
            editActivity.refProduct.child(editActivity.productId).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    // Failed to read value
                    Log.w("EditActivity", "Failed to read value.", error.toException())
                }


                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing child becomes the text "null" through the string template, so
                    // these values are never null.
                    val productIdS: String = "${snapshot.child("productId").value}"
                    val productSubcategory: String =
                        "${snapshot.child("productSubcategory").value}"
                    val productSize: String = "${snapshot.child("productSize").value}"
                    val productPrice: String = "${snapshot.child("productPrice").value}"

                    // The record's own productId replaces the activity's, which becomes the key
                    // for any later read.
                    editActivity.productId = productIdS
                    val spinnerSubcategories = editActivity.findViewById<Spinner>(R.id.subcategoriesSpinnerEdit)
                    val subcategoriesZapN = editActivity.resources.getStringArray(R.array.tcat021ZapatosNina)
                    // For example, if the stored subcategory equals the first entry of
                    // tcat021ZapatosNina, indexOf gives 0 and the first item is selected; an
                    // unmatched value gives -1.
                    spinnerSubcategories.setSelection(subcategoriesZapN.indexOf(productSubcategory))

                    val spinnerSize = editActivity.findViewById<Spinner>(R.id.sizeSpinnerEdit)
                    val sizeZapato = editActivity.resources.getStringArray(R.array.tspinnerSizeZapatos)
                    // The shoe size is matched by exact text against the array installed on the
                    // size spinner above.
                    spinnerSize.setSelection(sizeZapato.indexOf(productSize))

                    // The stored price is shown as its text form without any formatting.
                    editActivity.priceEditEt.setText(productPrice)

                }
            })
        }

        // Position 1 performs the position 0 steps with tcat022ZapatosNinoUnisex as the
        // subcategory array.
        if (position == 1) {
            ArrayAdapter.createFromResource(editActivity, R.array.tcat022ZapatosNinoUnisex, android.R.layout.simple_spinner_dropdown_item)
                .also { adapter ->
                    editActivity.subcategoriesSpinner.adapter = adapter
                }
            ArrayAdapter.createFromResource(editActivity, R.array.tspinnerSizeZapatos, android.R.layout.simple_spinner_dropdown_item)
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
                    val subcategoriesZapNU =
                        editActivity.resources.getStringArray(R.array.tcat022ZapatosNinoUnisex)
                    // The index is only correct because the adapter was built from this same
                    // tcat022ZapatosNinoUnisex resource.
                    spinnerSubcategories.setSelection(subcategoriesZapNU.indexOf(productSubcategory))

                    val spinnerSize = editActivity.findViewById<Spinner>(R.id.sizeSpinnerEdit)
                    val sizeZapato = editActivity.resources.getStringArray(R.array.tspinnerSizeZapatos)
                    spinnerSize.setSelection(sizeZapato.indexOf(productSize))

                    editActivity.priceEditEt.setText(productPrice)

                }
            })
        }
    }

    /**
     * An empty selection leaves the adapters and fields untouched.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
