package com.sylanor.sylanor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Switch

class EditActivityOnCreateClosure3 internal constructor(internal val activity: EditActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == 0){
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).setOnCheckedChangeListener(EditActivityOnCreateOnItemSelectedClosure3x1(this))

            val generos= ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.adapter=generos
            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x2(activity))
            activity.generoSpinner.onItemSelectedListener = EditActivityOnCreateOnItemSelectedClosure3x3(activity)
        }
        if (position == 1){
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).setOnCheckedChangeListener(EditActivityOnCreateOnItemSelectedClosure3x4(activity))

            val generos= ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.adapter=generos
            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x5(activity))
            activity.generoSpinner.onItemSelectedListener = EditActivityOnCreateOnItemSelectedClosure3x6(activity)
        }
        if (position == 2){
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE

            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat03RopaMaternidad, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter
            val sizeSpinnerAdapterCat=ArrayAdapter.createFromResource(activity, R.array.tspinnerSizeMaternidad, android.R.layout.simple_spinner_dropdown_item)
            activity.sizeSpinner.adapter=sizeSpinnerAdapterCat

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x7(this))
        }
        if (position == 3){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).setOnCheckedChangeListener(EditActivityOnCreateOnItemSelectedClosure3x8(this))

            val generos= ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.adapter=generos
            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x9(this))
            activity.generoSpinner.onItemSelectedListener= EditActivityOnCreateOnItemSelectedClosure3x10(this)
        }
        if (position == 4){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat05Utensilios, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x11(this))
        }

        if (position == 5){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat06Utiles, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x12(this))

            activity.subcategoriesSpinner.onItemSelectedListener=EditActivityOnCreateOnItemSelectedClosure3x13(this)
        }

        if (position == 6){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat07Juguetes, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x14(this))
        }
        if (position == 7){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val sillacoches= ArrayAdapter.createFromResource(activity, R.array.cat08SillasCarro, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=sillacoches

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x15(this))
        }

        if (position == 8){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.cat09Coches, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x16(this))
        }

        if (position == 9){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat14Accesibilidad, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x17(this))
        }

        if (position == 10){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat10Decoracion, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x18(this))
        }

        if (position == 11){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.cat11Otros, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x19(this))
        }
        if (position == 12){//regalo
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.setText("0")
            activity.priceEditEt.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.GONE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.cat12Regalar, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x20(activity))
        }
        if (position == 13){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.GONE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.cat15Alquilar, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x21(activity))
        }

        activity.refProduct.child(activity.productId).child("productCheck").addListenerForSingleValueEvent(EditActivityOnCreateOnItemSelectedClosure3x22(activity))

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
