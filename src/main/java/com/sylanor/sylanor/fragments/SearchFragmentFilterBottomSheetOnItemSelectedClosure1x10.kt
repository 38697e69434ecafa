package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView

import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure1x10(private val sheet: SearchFragmentFilterBottomSheetClosure) :
        AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {


        sheet.fragment.selectedDep = sheet.depSpinner.selectedItem.toString()
        sheet.fragment.selectedCity = sheet.citiesSpinner.selectedItem.toString()
        // The "Toda ..." entry means the whole department, so no city is stored
        if(sheet.fragment.selectedCity == "Toda Casanare"){
            UserPrefsApplication.prefs.saveDep("Casanare")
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
}
