package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication.Companion.prefs

class SearchFragmentFilterBottomSheetOnItemSelectedClosure1x31(private val handler: SearchFragmentFilterBottomSheetClosure) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {

        handler.fragment.selectedDep = handler.depSpinner.selectedItem.toString()
        handler.fragment.selectedCity = handler.citiesSpinner.selectedItem.toString()

        if (handler.fragment.selectedCity == "Todo Valle del Cauca") {
            prefs.saveDep("Valle del Cauca")
            prefs.saveCity("")
        } else {
            prefs.saveDep(handler.depSpinner.selectedItem.toString())
            prefs.saveCity(handler.citiesSpinner.selectedItem.toString())
        }

        handler.fragment.selectedCat = ""
        handler.fragment.selectedSubcat = ""
        handler.fragment.selectedSize = ""
        handler.fragment.selectedExchange = ""

        prefs.wipeCategorie()
        prefs.saveSubcategory("")
        prefs.wipeSize()
        prefs.wipePrice()
        prefs.saveExchange("Todos los productos")
        prefs.saveOrder("Más barato primero")
        handler.fragment.selectedGenero = ""
        prefs.wipeGenero()

    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {

    }
}
