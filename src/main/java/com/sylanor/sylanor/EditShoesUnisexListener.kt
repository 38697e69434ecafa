/*
 * Keeps editActivity.checkresult equal to the checked state of the unisex checkbox whenever a
 * watched button changes.
 */
package com.sylanor.sylanor

import android.widget.CheckBox
import android.widget.CompoundButton

internal class EditShoesUnisexListener(private val editActivity: EditActivity):  CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        // The state comes from the view found by id, not from the isChecked argument.
        val unisexCb = editActivity.findViewById<CheckBox>(R.id.checkboxUnisexEdit)
        if (unisexCb.isChecked) {
            editActivity.checkresult = true
        }
        else{
            editActivity.checkresult = false
        }
    }
}
