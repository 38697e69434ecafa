/*
 * Shows or hides AddActivity's generoSubcatSpinner and checkBoxUnisex based on the chosen
 * position. Whenever they are shown, the spinner is filled from R.array.tGeneros. Any other
 * position hides both with GONE, so they take no layout space.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

class AddSchoolSubcategoryListener(private val activity: AddActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the third entry shows the gender spinner and the unisex checkbox
        if(position == 2){
            activity.generoSubcatSpinner.visibility = View.VISIBLE
            activity.checkBoxUnisex.visibility = View.VISIBLE
            // The adapter is rebuilt on every pick of position 2, replacing any earlier list.
            val generoSpinnerAdapter =  ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSubcatSpinner.adapter = generoSpinnerAdapter
        }else{
            activity.generoSubcatSpinner.visibility = View.GONE
            activity.checkBoxUnisex.visibility = View.GONE
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
