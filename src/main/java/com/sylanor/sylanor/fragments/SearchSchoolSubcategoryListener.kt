/*
 * Handles a pick in the school supplies subcategory spinner, and stores category and subcategory
 * as the search filter in prefs. For the bags subcategory, it fills the gender spinner and
 * attaches a nested listener that saves category, subcategory and genero each time a gender is
 * chosen. After any branch, size, order, exchange, price and genero are reset in the fragment and
 * in prefs.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication

class SearchSchoolSubcategoryListener(private val categoryListener: SearchCategoryListener): AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id : Long) {
        this.categoryListener.fragment.selectedCat =  categoryListener.categoriesSpinner.selectedItem.toString()
        this.categoryListener.fragment.selectedSubcat =  categoryListener.subcategorieSpinner.selectedItem.toString()

        // The catch-all row is saved as category Útiles escolares with an empty subcategory, so
        // the filter covers the whole category.
        if (this.categoryListener.fragment.selectedSubcat == "Todos los utiles"){
            UserPrefsApplication.prefs.saveCategory("Útiles escolares")
            UserPrefsApplication.prefs.saveSubcategory("")
        }

        else if (this.categoryListener.fragment.selectedSubcat == "Maletines, Cartucheras, Loncheras") {
            // The gender options come from R.array.Generos. The adapter's context is taken from
            // the selected row's view.
            val genderAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.Generos,
                android.R.layout.simple_spinner_dropdown_item,
            )
            this.categoryListener.fragment.generoSubcatSpinner.adapter = genderAdapter
            // This branch itself saves nothing to prefs. Category, subcategory and genero are
            // written only when the gender spinner reports a selection to this nested listener.
            categoryListener.fragment.generoSubcatSpinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The nested listener reads all three labels from the spinners when it fires,
                    // so the stored filter matches whatever is shown at that moment rather than
                    // what was picked when it was installed.
                    UserPrefsApplication.prefs.saveCategory(categoryListener.categoriesSpinner.selectedItem.toString())
                    UserPrefsApplication.prefs.saveSubcategory(categoryListener.subcategorieSpinner.selectedItem.toString())
                    UserPrefsApplication.prefs.saveGenero(categoryListener.generoSubcatSpinner.selectedItem.toString())
                    categoryListener.fragment.selectedGenero = categoryListener.generoSubcatSpinner.selectedItem.toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        else {
            UserPrefsApplication.prefs.saveCategory(categoryListener.categoriesSpinner.selectedItem.toString())
            UserPrefsApplication.prefs.saveSubcategory(categoryListener.subcategorieSpinner.selectedItem.toString())
        }
        // This reset runs after the gender listener is installed, so selectedGenero is emptied and
        // the genero pref is wiped here. A genero is only stored again when the nested listener
        // later fires for the gender spinner.
        this.categoryListener.fragment.selectedSize = ""
        this.categoryListener.fragment.selectedOrder = ""
        this.categoryListener.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipeSize()
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        this.categoryListener.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
