/*
 * Handles a pick in the Norte de Santander city spinner. It copies department and city into the
 * fragment and into prefs. When the whole-department row is picked, the city is stored as empty.
 * Every product filter is then reset to its default.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchNorteDeSantanderCityListener(val depListener: SearchDepartmentListener) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        depListener.fragment.selectedDep = depListener.depSpinner.selectedItem.toString()
        depListener.fragment.selectedCity = depListener.citiesSpinner.selectedItem.toString()

        // The "Todo ..." entry stands for the whole department, so no city is stored
        if (depListener.fragment.selectedCity == "Todo Norte de Santander"){
            UserPrefsApplication.prefs.saveDep("Norte de Santander")
            UserPrefsApplication.prefs.saveCity("")

        }else{
            UserPrefsApplication.prefs.saveDep(depListener.depSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveCity(depListener.citiesSpinner.selectedItem.toString())
        }

        // After the location is stored, category, subcategory, size and exchange are cleared on
        // the fragment. Prefs lose category, subcategory, size, price and genero, and exchange and
        // order return to their default labels.
        depListener.fragment.selectedCat = ""
        depListener.fragment.selectedSubcat = ""

        depListener.fragment.selectedSize = ""
        depListener.fragment.selectedExchange = ""

        UserPrefsApplication.prefs.wipeCategorie()
        UserPrefsApplication.prefs.saveSubcategory("")
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        depListener.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
