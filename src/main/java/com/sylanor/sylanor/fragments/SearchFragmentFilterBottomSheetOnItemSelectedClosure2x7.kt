package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure2x7(private val outer: SearchFragmentFilterBottomSheetClosure2): AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id : Long) {
        this.outer.fragment.selectedCat =  outer.categoriesSpinner.selectedItem.toString()
        this.outer.fragment.selectedSubcat =  outer.subcategorieSpinner.selectedItem.toString()

        if (this.outer.fragment.selectedSubcat == "Todos los utiles"){
            UserPrefsApplication.prefs.saveCategory("Útiles escolares")
            UserPrefsApplication.prefs.saveSubcategory("")
        }

        else if (this.outer.fragment.selectedSubcat == "Maletines, Cartucheras, Loncheras") {
            val genderAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.Generos,
                android.R.layout.simple_spinner_dropdown_item,
            )
            this.outer.fragment.generoSubcatSpinnerAdapter.adapter = genderAdapter
            outer.fragment.generoSubcatSpinnerAdapter.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    UserPrefsApplication.prefs.saveCategory(outer.categoriesSpinner.selectedItem.toString())
                    UserPrefsApplication.prefs.saveSubcategory(outer.subcategorieSpinner.selectedItem.toString())
                    UserPrefsApplication.prefs.saveGenero(outer.generoSubcatSpinner.selectedItem.toString())
                    outer.fragment.selectedGenero = outer.generoSubcatSpinner.selectedItem.toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        else {
            UserPrefsApplication.prefs.saveCategory(outer.categoriesSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveSubcategory(outer.subcategorieSpinner.selectedItem.toString())
        }
        this.outer.fragment.selectedSize = ""
        this.outer.fragment.selectedOrder = ""
        this.outer.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        this.outer.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
