package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure1x20(private val sheet: SearchFragmentFilterBottomSheetClosure) : AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        sheet.fragment.selectedDep = sheet.depSpinner.selectedItem.toString()
        sheet.fragment.selectedCity = sheet.citiesSpinner.selectedItem.toString()
        // "whole department" entry: save the department with no city
        if (sheet.fragment.selectedCity == "Toda Magdalena") {
            UserPrefsApplication.prefs.saveDep("Magdalena")
            UserPrefsApplication.prefs.saveCity("")
        }else{
            UserPrefsApplication.prefs.saveDep(sheet.depSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveCity(sheet.citiesSpinner.selectedItem.toString())
        }
        sheet.fragment.selectedCat = ""
        sheet.fragment.selectedSubcat = ""
        sheet.fragment.selectedSize = ""
        sheet.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipeCategorie()
        UserPrefsApplication.prefs.saveSubcategory("")
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        sheet.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
