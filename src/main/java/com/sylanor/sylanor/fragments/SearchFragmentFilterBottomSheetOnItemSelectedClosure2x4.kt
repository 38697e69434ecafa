package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure2x4(private val filter: SearchFragmentFilterBottomSheetClosure2) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        filter.fragment.selectedSize = filter.sizeSpinner.selectedItem.toString()
        if (filter.fragment.selectedSize == "Ropa Maternidad (XS a XXL)"){
            filter.fragment.selectedSize = ""
            UserPrefsApplication.prefs.saveSize(filter.fragment.selectedSize)
        } else {
            UserPrefsApplication.prefs.saveSize(filter.sizeSpinner.selectedItem.toString())
        }
        filter.fragment.selectedOrder = ""
        filter.fragment.selectedExchange = ""
        UserPrefsApplication.prefs.wipePrice()
        UserPrefsApplication.prefs.saveExchange("Todos los productos")
        UserPrefsApplication.prefs.saveOrder("Más barato primero")
        filter.fragment.selectedGenero = ""
        UserPrefsApplication.prefs.wipeGenero()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
