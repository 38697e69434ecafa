/*
 * Refills AddActivity's subcategoriesSpinner from a string-array resource when a spinner item is
 * picked. Positions 0 and 1 both load R.array.tcat04Mobiliario, so they give the same list. Other
 * positions change nothing.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

class AddFurnitureGenderListener(private val activity: AddActivity): AdapterView.OnItemSelectedListener{
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long){
        if(position == 0){
            val adapterNina = ArrayAdapter.createFromResource(activity, R.array.tcat04Mobiliario, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter = adapterNina
        }
        if(position == 1){
            val adapterNino = ArrayAdapter.createFromResource(activity, R.array.tcat04Mobiliario, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter = adapterNino
        }
    }
    /**
     * Clearing the selection leaves the subcategory list as it was.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
