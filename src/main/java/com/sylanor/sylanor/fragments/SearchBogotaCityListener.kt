/*
 * Handles the Bogotá city spinner by saving a fixed location and clearing the other search
 * filters.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication.Companion.prefs

class SearchBogotaCityListener(private val depListener: SearchDepartmentListener) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Both values are fixed text, so whichever item is chosen, department and city are stored
        // as "Bogotá".
        depListener.fragment.selectedDep = "Bogotá"
        depListener.fragment.selectedCity = "Bogotá"

        depListener.fragment.selectedCat = ""
        depListener.fragment.selectedSubcat = ""
        depListener.fragment.selectedSize = ""
        depListener.fragment.selectedExchange = ""

        // Prefs take the values just set on the fragment, keeping the two in step; exchange and
        // order are saved with default texts.
        prefs.saveDep(depListener.fragment.selectedDep)
        prefs.saveCity(depListener.fragment.selectedCity)

        prefs.wipeCategorie()
        prefs.saveSubcategory("")
        prefs.wipeSize()
        prefs.wipePrice()
        prefs.saveExchange("Todos los productos")
        prefs.saveOrder("Más barato primero")
        depListener.fragment.selectedGenero = ""
        prefs.wipeGenero()

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
