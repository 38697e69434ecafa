package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure1x6(private val filter: SearchFragmentFilterBottomSheetClosure) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        filter.fragment.selectedDep = filter.depSpinner.selectedItem.toString()
        filter.fragment.selectedCity = filter.citiesSpinner.selectedItem.toString()
        if (filter.fragment.selectedCity == "Toda Bolívar") {
            UserPrefsApplication.prefs.saveDep("Bolívar")
            UserPrefsApplication.prefs.saveCity("")
        }else{
            UserPrefsApplication.prefs.saveDep(filter.depSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveCity(filter.citiesSpinner.selectedItem.toString())
        }
        filter.fragment.selectedCat = ""
        filter.fragment.selectedSubcat = ""
        filter.fragment.selectedSize = ""
        filter.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipeCategorie()
        UserPrefsApplication.prefs.saveSubcategory("")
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
