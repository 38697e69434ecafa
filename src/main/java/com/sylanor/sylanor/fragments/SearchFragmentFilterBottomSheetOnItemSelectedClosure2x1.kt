package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication

// Ropa infantil: the chosen gender loads its subcategories and sizes, and each choice is saved as a filter
open class SearchFragmentFilterBottomSheetOnItemSelectedClosure2x1(
    private val sheet: SearchFragmentFilterBottomSheetClosure2,
    private val girlsArray: Int = R.array.tcat011RopaNina,
    private val boysArray: Int = R.array.tcat012RopaNinoUnisex,
    private val sizesArray: Int = R.array.tspinnerSizeRopa
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        sheet.fragment.selectedCat = sheet.categoriesSpinner.selectedItem.toString()
        sheet.fragment.selectedGenero = sheet.generoSpinner.selectedItem.toString()
        UserPrefsApplication.prefs.saveCategory(sheet.fragment.selectedCat)
        UserPrefsApplication.prefs.saveSubcategory("")
        UserPrefsApplication.prefs.wipeSize()
        if (position == 0) {
            sheet.fragment.selectedGenero = ""
            UserPrefsApplication.prefs.wipeGenero()
        } else {
            UserPrefsApplication.prefs.saveGenero(sheet.fragment.selectedGenero)
        }

        sheet.fragment.subcategoriesSpinnerAdapter.adapter = ArrayAdapter.createFromResource(
            view!!.context, if (position == 1) girlsArray else boysArray, android.R.layout.simple_spinner_dropdown_item
        )
        sheet.fragment.subcategoriesSpinnerAdapter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                sheet.fragment.selectedSubcat = sheet.subcategorieSpinner.selectedItem.toString()
                UserPrefsApplication.prefs.saveSubcategory(sheet.fragment.selectedSubcat)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        sheet.fragment.sizeSpinnerAdapter.adapter = ArrayAdapter.createFromResource(
            view.context, sizesArray, android.R.layout.simple_spinner_dropdown_item
        )
        sheet.fragment.sizeSpinnerAdapter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                sheet.fragment.selectedSize = sheet.sizeSpinner.selectedItem.toString()
                UserPrefsApplication.prefs.saveSize(sheet.fragment.selectedSize)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
