package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure2x6(val sheet: SearchFragmentFilterBottomSheetClosure2) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        sheet.fragment.selectedCat = sheet.categoriesSpinner.selectedItem.toString()
        sheet.fragment.selectedSubcat = sheet.subcategorieSpinner.selectedItem.toString()
        if (sheet.fragment.selectedSubcat == "Todos los utensilios") {
            UserPrefsApplication.prefs.saveCategory("Utensilios para bebé")
            UserPrefsApplication.prefs.saveSubcategory("")
        } else {
            UserPrefsApplication.prefs.saveCategory(sheet.categoriesSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveSubcategory(sheet.subcategorieSpinner.selectedItem.toString())
        }
        sheet.fragment.selectedSize = ""
        sheet.fragment.selectedOrder = ""
        sheet.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        sheet.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
