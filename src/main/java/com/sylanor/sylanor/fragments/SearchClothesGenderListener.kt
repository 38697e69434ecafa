/*
 * Handles the gender spinner of the children's clothing category: each pick saves the category,
 * clears the saved subcategory and size, saves or clears the gender, then rebuilds the subcategory
 * and size spinners with fresh listeners. Those inner listeners save each later subcategory or
 * size pick straight through prefs without touching the other filters. The resource ids are
 * constructor parameters with defaults, so the open class can serve other arrays.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication

// Ropa infantil: the chosen gender loads its subcategories and sizes, and each choice is saved as a filter
open class SearchClothesGenderListener(
    private val categoryListener: SearchCategoryListener,
    private val girlsArray: Int = R.array.tcat011RopaNina,
    private val boysArray: Int = R.array.tcat012RopaNinoUnisex,
    private val sizesArray: Int = R.array.tspinnerSizeRopa
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        categoryListener.fragment.selectedCat = categoryListener.categoriesSpinner.selectedItem.toString()
        categoryListener.fragment.selectedGenero = categoryListener.generoSpinner.selectedItem.toString()
        UserPrefsApplication.prefs.saveCategory(categoryListener.fragment.selectedCat)
        UserPrefsApplication.prefs.saveSubcategory("")
        UserPrefsApplication.prefs.wipeSize()
        // Position 0 is the no-gender entry, so the text copied above is blanked again and the
        // saved gender wiped.
        if (position == 0) {
            categoryListener.fragment.selectedGenero = ""
            UserPrefsApplication.prefs.wipeGenero()
        } else {
            UserPrefsApplication.prefs.saveGenero(categoryListener.fragment.selectedGenero)
        }

        // Position 1 loads girlsArray; every other position, 0 included, loads boysArray. view!!
        // throws if the callback arrives without a view, and it smart-casts view for the size
        // adapter below.
        categoryListener.fragment.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(
            view!!.context, if (position == 1) girlsArray else boysArray, android.R.layout.simple_spinner_dropdown_item
        )
        // Each gender change installs a new listener in place of the earlier one.
        categoryListener.fragment.subcategoriesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                categoryListener.fragment.selectedSubcat = categoryListener.subcategorieSpinner.selectedItem.toString()
                UserPrefsApplication.prefs.saveSubcategory(categoryListener.fragment.selectedSubcat)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The size list comes from the same sizesArray for every gender; swapping in a new adapter
        // moves the spinner back to its first entry, matching the wiped size.
        categoryListener.fragment.sizeSpinner.adapter = ArrayAdapter.createFromResource(
            view.context, sizesArray, android.R.layout.simple_spinner_dropdown_item
        )
        categoryListener.fragment.sizeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                categoryListener.fragment.selectedSize = categoryListener.sizeSpinner.selectedItem.toString()
                UserPrefsApplication.prefs.saveSize(categoryListener.fragment.selectedSize)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
