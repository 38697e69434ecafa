/*
 * Mirrors the unisex edit checkbox into the edit activity's checkresult flag on each check change,
 * reading the box itself rather than the callback's arguments.
 */
package com.sylanor.sylanor

import android.widget.CheckBox
import android.widget.CompoundButton

class EditClothesUnisexListener(private val listener: EditCategoryListener) : CompoundButton.OnCheckedChangeListener{

        override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
           var boxUnisexEdit = listener.activity.findViewById(R.id.checkboxUnisexEdit) as CheckBox

            if (boxUnisexEdit.isChecked){
                listener.activity.checkresult = true
            }else{
                listener.activity.checkresult = false
            }
        }

    }
