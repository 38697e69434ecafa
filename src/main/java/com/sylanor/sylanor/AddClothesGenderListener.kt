/*
 * Reacts to a pick in a spinner on AddActivity by replacing the adapters of that activity's
 * subcategoriesSpinner and sizeSpinner, each built from a string-array resource. Positions 0 and 1
 * load different subcategory arrays but the same size array. Any other position leaves both
 * spinners as they were.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

class AddClothesGenderListener(private val activity: AddActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Each pick builds new adapters, replacing the previous subcategory and size lists.
        if(position == 0){
            val adapterNina = ArrayAdapter.createFromResource(activity, R.array.tcat011RopaNina, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter = adapterNina
            val sizeSpinnerAdapter = ArrayAdapter.createFromResource(activity,R.array.tspinnerSizeRopa, android.R.layout.simple_spinner_dropdown_item)
            activity.sizeSpinner.adapter = sizeSpinnerAdapter
        }
        if(position == 1){
            val adapterNino = ArrayAdapter.createFromResource(activity, R.array.tcat012RopaNinoUnisex, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter = adapterNino
            val sizeSpinnerAdapter = ArrayAdapter.createFromResource(activity,R.array.tspinnerSizeRopa, android.R.layout.simple_spinner_dropdown_item)
            activity.sizeSpinner.adapter = sizeSpinnerAdapter
        }
    }
    /**
     * With nothing selected, both spinners keep the adapters they last received.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
