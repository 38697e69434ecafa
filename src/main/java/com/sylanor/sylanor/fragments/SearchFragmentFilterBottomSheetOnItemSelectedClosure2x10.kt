package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure2x10(private val filter: SearchFragmentFilterBottomSheetClosure2) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        filter.fragment.selectedCat = filter.categoriesSpinner.selectedItem.toString()
        filter.fragment.selectedSubcat = filter.subcategorieSpinner.selectedItem.toString()

        if (filter.fragment.selectedSubcat == "Toda la decoración") {
            UserPrefsApplication.prefs.saveCategory("Decoración para fiestas")
            UserPrefsApplication.prefs.saveSubcategory("")
        } else {
            UserPrefsApplication.prefs.saveCategory(filter.categoriesSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveSubcategory(filter.subcategorieSpinner.selectedItem.toString())
        }
        filter.fragment.selectedSize = ""
        filter.fragment.selectedOrder = ""
        filter.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        filter.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
