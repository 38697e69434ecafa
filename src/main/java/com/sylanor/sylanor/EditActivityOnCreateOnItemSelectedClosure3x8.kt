package com.sylanor.sylanor

import android.widget.CheckBox
import android.widget.CompoundButton

class EditActivityOnCreateOnItemSelectedClosure3x8(private val parent: EditActivityOnCreateClosure3) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, active: Boolean) {
        val unisex : CheckBox = parent.activity.findViewById(R.id.checkboxUnisexEdit)
        if (unisex.isChecked){
            parent.activity.checkresult = true
        } else {
            parent.activity.checkresult = false
        }
    }
}
