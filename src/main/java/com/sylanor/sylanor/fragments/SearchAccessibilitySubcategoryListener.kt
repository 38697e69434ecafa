/*
 * Handles a choice in the accessibility subcategory spinner: it copies both spinner texts into the
 * search fragment, stores them as the category filter, and resets every other filter to its
 * starting state.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchAccessibilitySubcategoryListener (private val categoryListener: SearchCategoryListener):
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        categoryListener.fragment.selectedCat = categoryListener.categoriesSpinner.selectedItem.toString()
        categoryListener.fragment.selectedSubcat = categoryListener.subcategorieSpinner.selectedItem.toString()

        // The "Toda Accesibilidad" entry stores category "Accesibilidad" with an empty
        // subcategory; picking any other entry stores both spinner texts as shown.
        if (categoryListener.fragment.selectedSubcat == "Toda Accesibilidad") {
            UserPrefsApplication.prefs.saveCategory("Accesibilidad")
            UserPrefsApplication.prefs.saveSubcategory("")
        }
        else {
            UserPrefsApplication.prefs.saveCategory(categoryListener.categoriesSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveSubcategory(categoryListener.subcategorieSpinner.selectedItem.toString())
        }
        // Size, order, exchange and gender start over, with the stored exchange and order set to
        // their default texts rather than cleared.
        categoryListener.fragment.selectedSize = ""
        categoryListener.fragment.selectedOrder = ""
        categoryListener.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        categoryListener.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
