/*
 * Reacts to a category choice on the search screen by showing only the filter spinners that
 * category uses, loading their entries, and attaching the listener that records the next choice.
 * Every call first wipes the stored category and subcategory; categories without further spinners
 * then save themselves at once, while the others leave saving to the listener they attach. Those
 * listeners receive this object and read its fragment and spinners, which is why the constructor
 * parameters are internal properties.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication

// Shows the filter spinners that fit the chosen category and resets the stored filters.
class SearchCategoryListener internal constructor(
    internal val fragment: SearchFragment,
    internal val subcategorieSpinner: Spinner,
    internal val sizeSpinner: Spinner,
    internal val orderSpinner: Spinner,
    internal val exchangeSpinner: Spinner,
    internal val generoSpinner: Spinner,
    internal val generoSubcatSpinner: Spinner,
    internal val categoriesSpinner: Spinner
) : AdapterView.OnItemSelectedListener {

    /**
     * Position is the index in the category spinner; each block below tests one value, so at most
     * one runs, and a position above 14 only performs the two wipes.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Runs for every position, so the category and subcategory stored before this choice never
        // survive it.
        UserPrefsApplication.prefs.wipeCategorie()
        UserPrefsApplication.prefs.wipeSubcategorie()

        // Position 0 shows only the order and exchange spinners; with non-empty first-entry text,
        // it clears the fragment's category, subcategory, size, exchange and gender and restores
        // default texts in prefs.
        if (position == 0) {
            subcategorieSpinner.visibility = View.GONE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE

            // Guards on the selected text being non-empty; an empty first entry skips the reset
            // below.
            if (categoriesSpinner.selectedItem.toString().count() > 0) {
                fragment.selectedCat = ""
                fragment.selectedSubcat = ""
                fragment.selectedSize = ""
                fragment.selectedExchange = ""

                // Category was already wiped at the top; subcategory is now saved as an empty
                // string rather than wiped.
                UserPrefsApplication.prefs.wipeCategorie()
                UserPrefsApplication.prefs.saveSubcategory("")
                UserPrefsApplication.prefs.wipeSize()
                UserPrefsApplication.prefs.wipePrice()
                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                fragment.selectedGenero = ""
                UserPrefsApplication.prefs.wipeGenero()
            }
        }

        // Position 1 uses the gender spinner with R.array.Generos and hands gender choices to
        // SearchClothesGenderListener; no category is saved here, so prefs stay wiped until that
        // listener writes one.
        if (position == 1) {

            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.VISIBLE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.VISIBLE
            generoSubcatSpinner.visibility = View.GONE
            // view!! throws if the spinner reports a null view; every branch that builds an
            // adapter asserts it the same way, so this listener needs a real item view.
            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.Generos,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.generoSpinner.adapter = adapter

                // Replaces any gender listener set by an earlier category choice, since a spinner
                // holds only one selection listener.
                fragment.generoSpinner.onItemSelectedListener = SearchClothesGenderListener(this)
            }
        }
        // Same layout as position 1, size spinner included, but gender choices go to
        // SearchShoesGenderListener.
        if (position == 2) {
            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.VISIBLE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.VISIBLE
            generoSubcatSpinner.visibility = View.GONE

            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.Generos,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.generoSpinner.adapter = adapter

                fragment.generoSpinner.onItemSelectedListener = SearchShoesGenderListener(this)
            }
        }
        // Position 3 is the only branch that loads both subcategory and size entries, and the
        // gender spinner stays hidden.
        if (position == 3) {
            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.VISIBLE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE

            // Adapters go on fragment.subcategoriesSpinner and fragment.sizeSpinner, while the
            // guards read this listener's own subcategorieSpinner and sizeSpinner.
            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cat03RopaMaternidad,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.subcategoriesSpinner.adapter = adapter

                // The subcategory listener is attached only when the subcategory spinner's
                // selected item has text; otherwise any listener from an earlier choice stays on
                // the spinner.
                if (subcategorieSpinner.selectedItem.toString().count() > 0)
                    fragment.subcategoriesSpinner.onItemSelectedListener = SearchMaternitySubcategoryListener(this)
            }

            // view was already checked by view!! above, so it is used here without another
            // assertion.
            ArrayAdapter.createFromResource(
                view.context,
                R.array.spinnerSizeMaternidad,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.sizeSpinner.adapter = adapter

                // A size from an earlier category is wiped before the maternity sizes take effect;
                // the guard on the next line then reads the size spinner's current text.
                UserPrefsApplication.prefs.wipeSize()

                // Same guard as for subcategories: SearchMaternitySizeListener is attached only
                // when the size spinner shows non-empty text.
                if (sizeSpinner.selectedItem.toString().count() > 0)
                    fragment.sizeSpinner.onItemSelectedListener = SearchMaternitySizeListener(this)

            }
        }
        // Position 4 shows gender and subcategory but hides size, and routes gender choices to
        // SearchFurnitureGenderListener.
        if (position == 4) {
            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.VISIBLE
            generoSubcatSpinner.visibility = View.GONE

            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.Generos,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.generoSpinner.adapter = adapter

                fragment.generoSpinner.onItemSelectedListener = SearchFurnitureGenderListener(this)
            }
        }
        // Positions 5, 7, 10 and 11 follow one pattern: load a subcategory array, hide size and
        // gender, and attach that category's subcategory listener.
        if (position == 5) {
            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE
            // Loads cat05Utensilios and attaches SearchUtensilsSubcategoryListener under the usual
            // non-empty guard.
            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cat05Utensilios,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.subcategoriesSpinner.adapter = adapter

                if (subcategorieSpinner.selectedItem.toString().count() > 0)
                    fragment.subcategoriesSpinner.onItemSelectedListener = SearchUtensilsSubcategoryListener(this)
            }
        }

        // Position 6 loads the cat06Utiles subcategories and is the only branch that shows
        // generoSubcatSpinner; no adapter is set for that spinner here.
        if (position == 6) {
            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.VISIBLE
            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cat06Utiles,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.subcategoriesSpinner.adapter = adapter

                if (subcategorieSpinner.selectedItem.toString().count() > 0)
                    fragment.subcategoriesSpinner.onItemSelectedListener = SearchSchoolSubcategoryListener(this)
            }
        }
        // Loads cat07Juguetes into the subcategory spinner and attaches
        // SearchToysSubcategoryListener.
        if (position == 7) {
            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE
            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cat07Juguetes,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.subcategoriesSpinner.adapter = adapter

                if (subcategorieSpinner.selectedItem.toString().count() > 0)
                    fragment.subcategoriesSpinner.onItemSelectedListener = SearchToysSubcategoryListener(this)
            }
        }
        // Positions 8, 9, 12 and 14 have no subcategory, size or gender spinner, so the category
        // is saved straight from the spinner text and the other filters reset.
        if (position == 8) {
            subcategorieSpinner.visibility = View.GONE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE
            if (categoriesSpinner.selectedItem.toString().count() > 0) {
                fragment.selectedCat = categoriesSpinner.selectedItem.toString()
                fragment.selectedSubcat = ""
                fragment.selectedSize = ""
                fragment.selectedExchange = ""
                // The stored category is the spinner text as shown, paired with an empty
                // subcategory.
                UserPrefsApplication.prefs.saveCategory(fragment.selectedCat)
                UserPrefsApplication.prefs.saveSubcategory("")
                UserPrefsApplication.prefs.wipeSize()
                UserPrefsApplication.prefs.wipePrice()
                // Exchange and order get their default texts instead of being wiped, unlike
                // position 13.
                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                fragment.selectedGenero = ""
                // Gender is reset on the fragment and in prefs together, as in every reset block
                // here.
                UserPrefsApplication.prefs.wipeGenero()
            }
        }
        if (position == 9) {
            subcategorieSpinner.visibility = View.GONE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE
            // Same save-and-reset as position 8.
            if (categoriesSpinner.selectedItem.toString().count() > 0) {
                fragment.selectedCat = categoriesSpinner.selectedItem.toString()
                fragment.selectedSubcat = ""
                fragment.selectedSize = ""
                fragment.selectedExchange = ""
                UserPrefsApplication.prefs.saveCategory(fragment.selectedCat)
                UserPrefsApplication.prefs.saveSubcategory("")
                UserPrefsApplication.prefs.wipeSize()
                UserPrefsApplication.prefs.wipePrice()
                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                fragment.selectedGenero = ""
                UserPrefsApplication.prefs.wipeGenero()
            }
        }

        // Loads cat14Accesibilidad; its listener maps the "Toda Accesibilidad" entry to category
        // "Accesibilidad" with no subcategory.
        if (position == 10) {
            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE

            // The accessibility subcategory listener receives this object and reads
            // categoriesSpinner and subcategorieSpinner from it.
            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cat14Accesibilidad,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.subcategoriesSpinner.adapter = adapter

                if (subcategorieSpinner.selectedItem.toString().count() > 0)
                    fragment.subcategoriesSpinner.onItemSelectedListener = SearchAccessibilitySubcategoryListener(this)
            }
        }

        // Loads cat10Decoracion and attaches SearchDecorationSubcategoryListener when the
        // subcategory spinner shows text.
        if (position == 11) {
            subcategorieSpinner.visibility = View.VISIBLE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE

            ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cat10Decoracion,
                android.R.layout.simple_spinner_dropdown_item
            ).also { adapter ->
                fragment.subcategoriesSpinner.adapter = adapter

                if (subcategorieSpinner.selectedItem.toString().count() > 0)
                    fragment.subcategoriesSpinner.onItemSelectedListener = SearchDecorationSubcategoryListener(this)
            }
        }
        // Same save-and-reset as position 8.
        if (position == 12) {
            subcategorieSpinner.visibility = View.GONE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE
            if (categoriesSpinner.selectedItem.toString().count() > 0) {
                fragment.selectedCat = categoriesSpinner.selectedItem.toString()
                fragment.selectedSubcat = ""
                fragment.selectedSize = ""
                fragment.selectedExchange = ""
                UserPrefsApplication.prefs.saveCategory(fragment.selectedCat)
                UserPrefsApplication.prefs.saveSubcategory("")
                UserPrefsApplication.prefs.wipeSize()
                UserPrefsApplication.prefs.wipePrice()
                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                fragment.selectedGenero = ""
                UserPrefsApplication.prefs.wipeGenero()
            }
        }
        // Position 13 hides every filter spinner, order and exchange included, leaving only the
        // category in force.
        if (position == 13) {
            subcategorieSpinner.visibility = View.GONE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.GONE
            exchangeSpinner.visibility = View.GONE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE

            if (categoriesSpinner.selectedItem.toString().count() > 0) {
                fragment.selectedCat = categoriesSpinner.selectedItem.toString()
                fragment.selectedSubcat = ""
                fragment.selectedSize = ""
                fragment.selectedExchange = ""
                UserPrefsApplication.prefs.saveCategory(fragment.selectedCat)
                UserPrefsApplication.prefs.saveSubcategory("")
                UserPrefsApplication.prefs.wipeSize()
                UserPrefsApplication.prefs.wipePrice()
                // Matching the hidden spinners, order and exchange are wiped rather than set to
                // default texts; this is the only branch that does so.
                UserPrefsApplication.prefs.wipeOrder()
                UserPrefsApplication.prefs.wipeExchange()
                fragment.selectedGenero = ""
                UserPrefsApplication.prefs.wipeGenero()
            }
        }

        // Handled like positions 8, 9 and 12.
        if (position == 14) {
            subcategorieSpinner.visibility = View.GONE
            sizeSpinner.visibility = View.GONE
            orderSpinner.visibility = View.VISIBLE
            exchangeSpinner.visibility = View.VISIBLE
            generoSpinner.visibility = View.GONE
            generoSubcatSpinner.visibility = View.GONE

            if (categoriesSpinner.selectedItem.toString().count() > 0) {
                fragment.selectedCat = categoriesSpinner.selectedItem.toString()
                fragment.selectedSubcat = ""
                fragment.selectedSize = ""
                fragment.selectedExchange = ""
                UserPrefsApplication.prefs.saveCategory(fragment.selectedCat)
                UserPrefsApplication.prefs.saveSubcategory("")
                UserPrefsApplication.prefs.wipeSize()
                UserPrefsApplication.prefs.wipePrice()
                UserPrefsApplication.prefs.saveExchange("Todos los productos")
                UserPrefsApplication.prefs.saveOrder("Más barato primero")
                fragment.selectedGenero = ""
                UserPrefsApplication.prefs.wipeGenero()
            }
        }
    }

    /**
     * Nothing is stored or wiped when the spinner reports no selection.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
