/*
 * Copies the unisex checkbox's current state into the activity's checkresult flag on every toggle.
 * The photo upload listener later stores that flag as productUnisex.
 */
package com.sylanor.sylanor

import android.widget.CheckBox
import android.widget.CompoundButton

class EditFurnitureUnisexListener(private val listener: EditCategoryListener) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, active: Boolean) {
        val unisex : CheckBox = listener.activity.findViewById(R.id.checkboxUnisexEdit)
        if (unisex.isChecked){
            listener.activity.checkresult = true
        } else {
            listener.activity.checkresult = false
        }
    }
}
