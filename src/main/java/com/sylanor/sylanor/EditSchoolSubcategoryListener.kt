/*
 * Shows or hides the gender controls of the edit screen depending on the chosen subcategory.
 * Position 2 makes the gender spinner and unisex checkbox visible, ties the checkbox to the
 * activity's checkresult flag, fills the gender spinner from tGeneros and then reads the product
 * from Firebase to select its stored gender. Every other position hides both controls with GONE,
 * so they take no layout space.
 */
package com.sylanor.sylanor

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditSchoolSubcategoryListener(private val listener: EditCategoryListener) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == 2) {
            listener.activity.generoSubcatSpinner.setVisibility(View.VISIBLE)
            val unisexCheckBox = listener.activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit)
            unisexCheckBox.setVisibility(View.VISIBLE)
            // setOnCheckedChangeListener replaces any earlier listener, so choosing position 2
            // again does not stack handlers.
            listener.activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        val unisexCheckBox = listener.activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit)
                        if (unisexCheckBox.isChecked()) {
                            listener.activity.checkresult = true
                        } else {
                            listener.activity.checkresult = false
                        }
                    }
                })
            val generoSubcategoriesAdapter = ArrayAdapter.createFromResource(
                listener.activity,
                R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item
            )
            // The adapter goes in before the read, so the index found in tGeneros matches a
            // spinner entry when the callback runs.
            listener.activity.generoSubcatSpinner.setAdapter(generoSubcategoriesAdapter)

            //Get product info from database
            listener.activity.refProduct.child(listener.activity.productId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Only the id and productGenero are read; this callback does not touch
                        // price or subcategory. A missing productGenero becomes the text "null",
                        // for which indexOf gives -1.
                        val pId = "" + snapshot.child("productId").value

                        val pGenero = "" + snapshot.child("productGenero").value

                        listener.activity.productId = pId

                        //Set subcategory in UI
                        listener.activity.findViewById<Spinner>(R.id.generoSpinnerSubcatEdit)
                            .setSelection(listener.activity.resources.getStringArray(R.array.tGeneros)
                                .indexOf(pGenero))
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.w("EditActivity", "Failed to read value.", error.toException())
                    }
                })
        } else {
            // Hiding leaves checkresult and the gender spinner's selection as they were.
            listener.activity.generoSubcatSpinner.setVisibility(View.GONE)
            val unisexCheckBox = listener.activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit)
            unisexCheckBox.setVisibility(View.GONE)
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
