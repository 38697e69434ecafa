package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure2x8 (private val outer: SearchFragmentFilterBottomSheetClosure2):
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        outer.fragment.selectedCat = outer.categoriesSpinner.selectedItem.toString()
        outer.fragment.selectedSubcat = outer.subcategorieSpinner.selectedItem.toString()

        if (outer.fragment.selectedSubcat == "Todos los juguetes"){
            UserPrefsApplication.prefs.saveCategory("Juguetes")
            UserPrefsApplication.prefs.saveSubcategory("")
        }
        else {
            UserPrefsApplication.prefs.saveCategory(outer.categoriesSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveSubcategory(outer.subcategorieSpinner.selectedItem.toString())
        }
        outer.fragment.selectedSize = ""
        outer.fragment.selectedOrder = ""
        outer.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        outer.fragment.selectedGenero =""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
