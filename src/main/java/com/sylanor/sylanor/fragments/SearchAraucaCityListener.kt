/*
 * Turns a city choice within Arauca into the stored location filter and resets the rest of the
 * search filters, both on the fragment and in prefs.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication.Companion.prefs

class SearchAraucaCityListener(private val depListener: SearchDepartmentListener) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        depListener.fragment.selectedDep = depListener.depSpinner.selectedItem.toString()
        depListener.fragment.selectedCity = depListener.citiesSpinner.selectedItem.toString()

        // Matches the exact entry text; "Toda Arauca" stores department "Arauca" and an empty
        // city.
        if (depListener.fragment.selectedCity == "Toda Arauca") {
            prefs.saveDep("Arauca")
            prefs.saveCity("")
        } else {
            prefs.saveDep(depListener.depSpinner.selectedItem.toString())
            prefs.saveCity(depListener.citiesSpinner.selectedItem.toString())
        }

        // Every city choice clears category, subcategory, size and exchange on the fragment; prefs
        // then get default exchange and order texts.
        depListener.fragment.selectedCat = ""
        depListener.fragment.selectedSubcat = ""
        depListener.fragment.selectedSize = ""
        depListener.fragment.selectedExchange = ""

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
