package com.sylanor.sylanor

import android.widget.CheckBox
import android.widget.CompoundButton

class EditActivityOnCreateOnItemSelectedClosure3x1(private val listener: EditActivityOnCreateClosure3) : CompoundButton.OnCheckedChangeListener{

        override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
           var boxUnisexEdit = listener.activity.findViewById(R.id.checkboxUnisexEdit) as CheckBox

            if (boxUnisexEdit.isChecked){
                listener.activity.checkresult = true
            }else{
                listener.activity.checkresult = false
            }
        }

    }
