package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication

class SearchFragmentFilterBottomSheetOnItemSelectedClosure2x5(val sheet: SearchFragmentFilterBottomSheetClosure2) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position == 0) {
                val subAdapter = ArrayAdapter.createFromResource(
                    view!!.context, R.array.cat04Mobiliario,
                    android.R.layout.simple_spinner_dropdown_item
                )
                sheet.fragment.subcategoriesSpinnerAdapter.adapter = subAdapter
                if (sheet.subcategorieSpinner.selectedItem.toString().isNotEmpty()) {
                    sheet.fragment.subcategoriesSpinnerAdapter.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long,
                            ) {
                                sheet.fragment.selectedCat = sheet.categoriesSpinner.selectedItem.toString()
                                sheet.fragment.selectedSubcat = sheet.subcategorieSpinner.selectedItem.toString()
                                if (sheet.fragment.selectedSubcat == "Todo el mobiliarío") {
                                    UserPrefsApplication.prefs.saveCategory("Mobiliario para habitación")
                                    UserPrefsApplication.prefs.saveSubcategory("")
                                } else {
                                    UserPrefsApplication.prefs.saveCategory(sheet.categoriesSpinner.selectedItem.toString())
                                    UserPrefsApplication.prefs.saveSubcategory(sheet.subcategorieSpinner.selectedItem.toString())
                                }
                                sheet.fragment.selectedSize = ""
                                sheet.fragment.selectedOrder = ""
                                sheet.fragment.selectedExchange = ""
                                UserPrefsApplication.prefs.wipeSize()
                                UserPrefsApplication.prefs.wipePrice()
                                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                                sheet.fragment.selectedGenero = "Todos los generos"
                                UserPrefsApplication.prefs.saveGenero(sheet.fragment.selectedGenero)
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                }
        }
        if (position == 1) {
                val subAdapter = ArrayAdapter.createFromResource(
                    view!!.context, R.array.cat04Mobiliario,
                    android.R.layout.simple_spinner_dropdown_item
                )
                sheet.fragment.subcategoriesSpinnerAdapter.adapter = subAdapter
                if (sheet.subcategorieSpinner.selectedItem.toString().isNotEmpty()) {
                    sheet.fragment.subcategoriesSpinnerAdapter.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long,
                            ) {
                                sheet.fragment.selectedCat = sheet.categoriesSpinner.selectedItem.toString()
                                sheet.fragment.selectedSubcat = sheet.subcategorieSpinner.selectedItem.toString()
                                if (sheet.fragment.selectedSubcat == "Todo el mobiliarío") {
                                    UserPrefsApplication.prefs.saveCategory("Mobiliario para habitación")
                                    UserPrefsApplication.prefs.saveSubcategory("")
                                } else {
                                    UserPrefsApplication.prefs.saveCategory(sheet.categoriesSpinner.selectedItem.toString())
                                    UserPrefsApplication.prefs.saveSubcategory(sheet.subcategorieSpinner.selectedItem.toString())
                                }
                                sheet.fragment.selectedSize = ""
                                sheet.fragment.selectedOrder = ""
                                sheet.fragment.selectedExchange = ""
                                UserPrefsApplication.prefs.wipeSize()
                                UserPrefsApplication.prefs.wipePrice()
                                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                                sheet.fragment.selectedGenero = "Niña"
                                UserPrefsApplication.prefs.saveGenero(sheet.fragment.selectedGenero)
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                }
        }
        if (position == 2) {
                val subAdapter = ArrayAdapter.createFromResource(
                    view!!.context, R.array.cat04Mobiliario,
                    android.R.layout.simple_spinner_dropdown_item
                )
                sheet.fragment.subcategoriesSpinnerAdapter.adapter = subAdapter
                if (sheet.subcategorieSpinner.selectedItem.toString().isNotEmpty()) {
                    sheet.fragment.subcategoriesSpinnerAdapter.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long,
                            ) {
                                sheet.fragment.selectedCat = sheet.categoriesSpinner.selectedItem.toString()
                                sheet.fragment.selectedSubcat = sheet.subcategorieSpinner.selectedItem.toString()
                                if (sheet.fragment.selectedSubcat == "Todo el mobiliarío") {
                                    UserPrefsApplication.prefs.saveCategory("Mobiliario para habitación")
                                    UserPrefsApplication.prefs.saveSubcategory("")
                                } else {
                                    UserPrefsApplication.prefs.saveCategory(sheet.categoriesSpinner.selectedItem.toString())
                                    UserPrefsApplication.prefs.saveSubcategory(sheet.subcategorieSpinner.selectedItem.toString())
                                }
                                sheet.fragment.selectedSize = ""
                                sheet.fragment.selectedOrder = ""
                                sheet.fragment.selectedExchange = ""
                                UserPrefsApplication.prefs.wipeSize()
                                UserPrefsApplication.prefs.wipePrice()
                                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                                sheet.fragment.selectedGenero = "Niño"
                                UserPrefsApplication.prefs.saveGenero(sheet.fragment.selectedGenero)
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                }
        }
        if (position == 3) {
                val subAdapter = ArrayAdapter.createFromResource(
                    view!!.context, R.array.cat04Mobiliario,
                    android.R.layout.simple_spinner_dropdown_item
                )
                sheet.fragment.subcategoriesSpinnerAdapter.adapter = subAdapter
                if (sheet.subcategorieSpinner.selectedItem.toString().isNotEmpty()) {
                    sheet.fragment.subcategoriesSpinnerAdapter.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long,
                            ) {
                                sheet.fragment.selectedCat = sheet.categoriesSpinner.selectedItem.toString()
                                sheet.fragment.selectedSubcat = sheet.subcategorieSpinner.selectedItem.toString()
                                if (sheet.fragment.selectedSubcat == "Todo el mobiliarío") {
                                    UserPrefsApplication.prefs.saveCategory("Mobiliario para habitación")
                                    UserPrefsApplication.prefs.saveSubcategory("")
                                } else {
                                    UserPrefsApplication.prefs.saveCategory(sheet.categoriesSpinner.selectedItem.toString())
                                    UserPrefsApplication.prefs.saveSubcategory(sheet.subcategorieSpinner.selectedItem.toString())
                                }
                                sheet.fragment.selectedSize = ""
                                sheet.fragment.selectedOrder = ""
                                sheet.fragment.selectedExchange = ""
                                UserPrefsApplication.prefs.wipeSize()
                                UserPrefsApplication.prefs.wipePrice()
                                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                                sheet.fragment.selectedGenero = "Unisex"
                                UserPrefsApplication.prefs.saveGenero(sheet.fragment.selectedGenero)
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
