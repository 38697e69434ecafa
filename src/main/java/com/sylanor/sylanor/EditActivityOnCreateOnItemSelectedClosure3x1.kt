package com.sylanor.sylanor

import android.widget.CheckBox
import android.widget.CompoundButton

class EditActivityOnCreateOnItemSelectedClosure3x1(private val caNi: EditActivityOnCreateClosure3) : CompoundButton.OnCheckedChangeListener{

        override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
           var boxUnisexEdit = caNi.activity.findViewById(R.id.checkboxUnisexEdit) as CheckBox

            if (boxUnisexEdit!!.isChecked){
                caNi.activity.checkresult = true
            }else{
                caNi.activity.checkresult = false
            }
        }

    }
