/*
 * Replaces AddActivity's subcategoriesSpinner and sizeSpinner adapters when a spinner item is
 * picked, each built from a string-array resource with the platform's dropdown item layout.
 * Positions 0 and 1 load different subcategory arrays but share R.array.tspinnerSizeZapatos for
 * sizes. Any other position leaves both spinners untouched.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

class AddShoesGenderListener(private val activity: AddActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if(position == 0){
            val adapterNina = ArrayAdapter.createFromResource(activity, R.array.tcat021ZapatosNina, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter = adapterNina
            val sizeSpinnerAdapter = ArrayAdapter.createFromResource(activity,R.array.tspinnerSizeZapatos, android.R.layout.simple_spinner_dropdown_item)
            activity.sizeSpinner.adapter = sizeSpinnerAdapter
        }
        if(position == 1){
            val adapterNino = ArrayAdapter.createFromResource(activity, R.array.tcat022ZapatosNinoUnisex, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter = adapterNino
            val sizeSpinnerAdapter = ArrayAdapter.createFromResource(activity,R.array.tspinnerSizeZapatos, android.R.layout.simple_spinner_dropdown_item)
            activity.sizeSpinner.adapter = sizeSpinnerAdapter
        }
    }
    /**
     * With nothing selected, both spinners keep their last adapters.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
