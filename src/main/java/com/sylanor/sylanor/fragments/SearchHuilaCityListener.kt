/*
 * Handles a pick in the Huila cities spinner through its SearchDepartmentListener. The chosen
 * department and city go to the shared fragment and to UserPrefsApplication.prefs. Every narrower
 * filter is then reset so the search starts fresh for the new location.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchHuilaCityListener(private val depListener: SearchDepartmentListener) : AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Reads the current spinner texts instead of the passed position, so the saved values
        // match what the spinners display.
        depListener.fragment.selectedDep = depListener.depSpinner.selectedItem.toString()
        depListener.fragment.selectedCity = depListener.citiesSpinner.selectedItem.toString()
        // "whole department" entry: save the department with no city
        if (depListener.fragment.selectedCity == "Toda Huila") {
            UserPrefsApplication.prefs.saveDep("Huila")
            UserPrefsApplication.prefs.saveCity("")
        }else{
            UserPrefsApplication.prefs.saveDep(depListener.depSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveCity(depListener.citiesSpinner.selectedItem.toString())
        }
        // Clears category, subcategory, size, exchange and gender in both the fragment and prefs;
        // price is wiped and order returns to its default text.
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
