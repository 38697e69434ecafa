/*
 * Reacts to a choice in a gender spinner for the furniture category. It fills the fragment's
 * subcategory spinner from the R.array.cat04Mobiliario resource and installs a fresh listener on
 * it. Choosing a gender writes nothing to preferences by itself; the choice is only captured in
 * the inner listener. Saving happens later, when that listener fires for a subcategory: category,
 * subcategory and gender are written to UserPrefsApplication.prefs, and size, price, exchange and
 * order go back to their defaults. The four handled positions run the same steps and differ only
 * in the gender text stored.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication

/**
 * Holds the SearchCategoryListener it is built with and reaches through it to the shared fragment,
 * the category and subcategory spinners and the fragment's subcategoriesSpinner; every field it
 * changes belongs to those objects, not to this class.
 */
class SearchFurnitureGenderListener(val categoryListener: SearchCategoryListener) :
    AdapterView.OnItemSelectedListener {
    /**
     * Branches on the selected position: 0, 1, 2 and 3 each get their own block, and any other
     * position passes every check and changes nothing. Each block rebuilds the subcategory adapter
     * and, if the guard passes, replaces the subcategory listener, so the latest gender selection
     * decides which gender text is saved. For example, picking position 2 and then a subcategory
     * stores "Niño".
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == 0) {
                // Builds a dropdown adapter from the furniture string array using the context of
                // the selected row's view, so the same subcategory list is shown whatever gender
                // is picked.
                val subAdapter = ArrayAdapter.createFromResource(
                    view!!.context, R.array.cat04Mobiliario,
                    android.R.layout.simple_spinner_dropdown_item
                )
                // The new adapter goes on the fragment's subcategory spinner before the guard
                // below, so the list is refreshed even when no listener is installed.
                categoryListener.fragment.subcategoriesSpinner.adapter = subAdapter
                // Checks the selected text of categoryListener.subcategorieSpinner rather than the
                // fragment's spinner; only when that text is non-empty is the inner listener
                // installed, otherwise whatever listener the subcategory spinner already had stays
                // in place.
                if (categoryListener.subcategorieSpinner.selectedItem.toString().isNotEmpty()) {
                    // Assigning onItemSelectedListener replaces any earlier listener, including
                    // one installed by a previous gender selection, so only one gender value is
                    // pending at a time.
                    categoryListener.fragment.subcategoriesSpinner.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            // Runs each time a subcategory is picked after this listener is
                            // installed; it ignores its own parameters and reads the current
                            // selections straight from the spinners.
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long,
                            ) {
                                categoryListener.fragment.selectedCat = categoryListener.categoriesSpinner.selectedItem.toString()
                                categoryListener.fragment.selectedSubcat = categoryListener.subcategorieSpinner.selectedItem.toString()
                                // The catch-all subcategory entry stores a fixed category name and
                                // an empty subcategory, so the saved filter covers every furniture
                                // subcategory; any other entry saves the category and subcategory
                                // spinner texts exactly as shown.
                                if (categoryListener.fragment.selectedSubcat == "Todo el mobiliarío") {
                                    UserPrefsApplication.prefs.saveCategory("Mobiliario para habitación")
                                    UserPrefsApplication.prefs.saveSubcategory("")
                                } else {
                                    UserPrefsApplication.prefs.saveCategory(categoryListener.categoriesSpinner.selectedItem.toString())
                                    UserPrefsApplication.prefs.saveSubcategory(categoryListener.subcategorieSpinner.selectedItem.toString())
                                }
                                // Clears the fragment's size, order and exchange fields; the
                                // matching preferences are reset too, with size and price wiped
                                // and exchange and order set to their default texts rather than
                                // left empty.
                                categoryListener.fragment.selectedSize = ""
                                categoryListener.fragment.selectedOrder = ""
                                categoryListener.fragment.selectedExchange = ""
                                UserPrefsApplication.prefs.wipeSize()
                                UserPrefsApplication.prefs.wipePrice()
                                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                                // This gender text is fixed when the listener object is created,
                                // not read from the gender spinner, so it reflects the gender
                                // position that installed the listener.
                                categoryListener.fragment.selectedGenero = "Todos los generos"
                                UserPrefsApplication.prefs.saveGenero(categoryListener.fragment.selectedGenero)
                            }

                            // Leaving the subcategory spinner without a selection keeps the
                            // previously saved filters.
                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                }
        }
        // Position 1 repeats the position 0 steps; its inner listener saves "Niña" as the gender.
        if (position == 1) {
                val subAdapter = ArrayAdapter.createFromResource(
                    view!!.context, R.array.cat04Mobiliario,
                    android.R.layout.simple_spinner_dropdown_item
                )
                categoryListener.fragment.subcategoriesSpinner.adapter = subAdapter
                if (categoryListener.subcategorieSpinner.selectedItem.toString().isNotEmpty()) {
                    categoryListener.fragment.subcategoriesSpinner.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long,
                            ) {
                                categoryListener.fragment.selectedCat = categoryListener.categoriesSpinner.selectedItem.toString()
                                categoryListener.fragment.selectedSubcat = categoryListener.subcategorieSpinner.selectedItem.toString()
                                if (categoryListener.fragment.selectedSubcat == "Todo el mobiliarío") {
                                    UserPrefsApplication.prefs.saveCategory("Mobiliario para habitación")
                                    UserPrefsApplication.prefs.saveSubcategory("")
                                } else {
                                    UserPrefsApplication.prefs.saveCategory(categoryListener.categoriesSpinner.selectedItem.toString())
                                    UserPrefsApplication.prefs.saveSubcategory(categoryListener.subcategorieSpinner.selectedItem.toString())
                                }
                                categoryListener.fragment.selectedSize = ""
                                categoryListener.fragment.selectedOrder = ""
                                categoryListener.fragment.selectedExchange = ""
                                UserPrefsApplication.prefs.wipeSize()
                                UserPrefsApplication.prefs.wipePrice()
                                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                                categoryListener.fragment.selectedGenero = "Niña"
                                UserPrefsApplication.prefs.saveGenero(categoryListener.fragment.selectedGenero)
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                }
        }
        // Position 2 repeats the same steps with "Niño" as the saved gender.
        if (position == 2) {
                val subAdapter = ArrayAdapter.createFromResource(
                    view!!.context, R.array.cat04Mobiliario,
                    android.R.layout.simple_spinner_dropdown_item
                )
                categoryListener.fragment.subcategoriesSpinner.adapter = subAdapter
                if (categoryListener.subcategorieSpinner.selectedItem.toString().isNotEmpty()) {
                    categoryListener.fragment.subcategoriesSpinner.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long,
                            ) {
                                categoryListener.fragment.selectedCat = categoryListener.categoriesSpinner.selectedItem.toString()
                                categoryListener.fragment.selectedSubcat = categoryListener.subcategorieSpinner.selectedItem.toString()
                                if (categoryListener.fragment.selectedSubcat == "Todo el mobiliarío") {
                                    UserPrefsApplication.prefs.saveCategory("Mobiliario para habitación")
                                    UserPrefsApplication.prefs.saveSubcategory("")
                                } else {
                                    UserPrefsApplication.prefs.saveCategory(categoryListener.categoriesSpinner.selectedItem.toString())
                                    UserPrefsApplication.prefs.saveSubcategory(categoryListener.subcategorieSpinner.selectedItem.toString())
                                }
                                categoryListener.fragment.selectedSize = ""
                                categoryListener.fragment.selectedOrder = ""
                                categoryListener.fragment.selectedExchange = ""
                                UserPrefsApplication.prefs.wipeSize()
                                UserPrefsApplication.prefs.wipePrice()
                                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                                categoryListener.fragment.selectedGenero = "Niño"
                                UserPrefsApplication.prefs.saveGenero(categoryListener.fragment.selectedGenero)
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                }
        }
        // Position 3 repeats the same steps with "Unisex" as the saved gender; positions above 3
        // reach no block.
        if (position == 3) {
                val subAdapter = ArrayAdapter.createFromResource(
                    view!!.context, R.array.cat04Mobiliario,
                    android.R.layout.simple_spinner_dropdown_item
                )
                categoryListener.fragment.subcategoriesSpinner.adapter = subAdapter
                if (categoryListener.subcategorieSpinner.selectedItem.toString().isNotEmpty()) {
                    categoryListener.fragment.subcategoriesSpinner.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long,
                            ) {
                                categoryListener.fragment.selectedCat = categoryListener.categoriesSpinner.selectedItem.toString()
                                categoryListener.fragment.selectedSubcat = categoryListener.subcategorieSpinner.selectedItem.toString()
                                if (categoryListener.fragment.selectedSubcat == "Todo el mobiliarío") {
                                    UserPrefsApplication.prefs.saveCategory("Mobiliario para habitación")
                                    UserPrefsApplication.prefs.saveSubcategory("")
                                } else {
                                    UserPrefsApplication.prefs.saveCategory(categoryListener.categoriesSpinner.selectedItem.toString())
                                    UserPrefsApplication.prefs.saveSubcategory(categoryListener.subcategorieSpinner.selectedItem.toString())
                                }
                                categoryListener.fragment.selectedSize = ""
                                categoryListener.fragment.selectedOrder = ""
                                categoryListener.fragment.selectedExchange = ""
                                UserPrefsApplication.prefs.wipeSize()
                                UserPrefsApplication.prefs.wipePrice()
                                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                                categoryListener.fragment.selectedGenero = "Unisex"
                                UserPrefsApplication.prefs.saveGenero(categoryListener.fragment.selectedGenero)
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                }
        }
    }

    /**
     * With no gender selected, neither the subcategory adapter nor its listener is touched.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
