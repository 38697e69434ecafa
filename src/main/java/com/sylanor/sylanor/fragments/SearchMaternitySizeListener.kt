/*
 * Saves the chosen maternity size to prefs and resets the filters that follow it: price, exchange,
 * order and gender. It works on the fragment reached through a SearchCategoryListener.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchMaternitySizeListener(private val categoryListener: SearchCategoryListener) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        categoryListener.fragment.selectedSize = categoryListener.sizeSpinner.selectedItem.toString()
        // The heading entry that spans every size becomes an empty size, so no size filter is
        // saved; any other entry is saved as its text.
        if (categoryListener.fragment.selectedSize == "Ropa Maternidad (XS a XXL)"){
            categoryListener.fragment.selectedSize = ""
            UserPrefsApplication.prefs.saveSize(categoryListener.fragment.selectedSize)
        } else {
            UserPrefsApplication.prefs.saveSize(categoryListener.sizeSpinner.selectedItem.toString())
        }
        // Category and subcategory are left as they are; only the later filters are reset.
        categoryListener.fragment.selectedOrder = ""
        categoryListener.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        categoryListener.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
