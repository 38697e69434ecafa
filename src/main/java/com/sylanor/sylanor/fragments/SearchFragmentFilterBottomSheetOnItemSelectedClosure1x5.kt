package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication.Companion.prefs

class SearchFragmentFilterBottomSheetOnItemSelectedClosure1x5(private val handler: SearchFragmentFilterBottomSheetClosure) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {

        handler.fragment.selectedDep = "Bogotá"
        handler.fragment.selectedCity = "Bogotá"

        handler.fragment.selectedCat = ""
        handler.fragment.selectedSubcat = ""
        handler.fragment.selectedSize = ""
        handler.fragment.selectedExchange = ""

        prefs.saveDep(handler.fragment.selectedDep)
        prefs.saveCity(handler.fragment.selectedCity)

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
