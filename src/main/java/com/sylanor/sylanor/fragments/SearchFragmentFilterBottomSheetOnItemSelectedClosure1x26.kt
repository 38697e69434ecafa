package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure1x26(val outer: SearchFragmentFilterBottomSheetClosure) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        outer.searchFragment.selectedDep = outer.depSpinner.selectedItem.toString()
        outer.searchFragment.selectedCity = outer.citiesSpinner.selectedItem.toString()

        // The "Toda ..." entry stands for the whole department, so no city is stored
        if (outer.searchFragment.selectedCity == "Toda Risaralda"){
            UserPrefsApplication.prefs.saveDep("Risaralda")
            UserPrefsApplication.prefs.saveCity("")

        }else{
            UserPrefsApplication.prefs.saveDep(outer.depSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveCity(outer.citiesSpinner.selectedItem.toString())
        }

        outer.searchFragment.selectedCat = ""
        outer.searchFragment.selectedSubcat = ""

        outer.searchFragment.selectedSize = ""
        outer.searchFragment.selectedExchange = ""

        UserPrefsApplication.prefs.wipeCategorie()
        UserPrefsApplication.prefs.saveSubcategory("")
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        outer.searchFragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
