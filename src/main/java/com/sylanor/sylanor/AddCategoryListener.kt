/*
 * Reshapes the add-item form whenever a category is picked in a spinner. The selected position
 * decides which of eight form controls on AddActivity are shown or removed, and which string-array
 * resources are loaded into the subcategory, gender or size spinners. For some positions it also
 * installs the next listener on the gender or subcategory spinner, so later picks keep changing
 * the form as a chain of listeners. All state lives in the activity's views; apart from the
 * activity reference, the listener keeps none of its own.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Switch

/**
 * Holds the activity whose view fields every branch reads and writes, so it should be attached to
 * the category spinner only once those fields are set up.
 */
class AddCategoryListener(
    private val activity: AddActivity
):AdapterView.OnItemSelectedListener {
    /**
     * Every branch sets the visibility of all eight controls: the subcategory, gender, size and
     * gender-subcategory spinners, the price field, the exchange switch, the check box and the
     * unisex check box. Because of that, the layout never depends on the previous category.
     * Adapters and listeners change only where a branch assigns them and otherwise stay as they
     * were. The branches are separate ifs, but they test distinct values, so at most one runs; any
     * position above 13 changes nothing.
     */
    override fun onItemSelected(
        adapterView: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Shows the gender, size and unisex controls and refills the gender spinner from tGeneros,
        // with AddClothesGenderListener reacting to the gender pick. The subcategory spinner is
        // shown, but its adapter is not touched here.
        if(position == 0)
        {
            activity.subcategoriesSpinner.visibility = View.VISIBLE
            activity.generoSpinner.visibility = View.VISIBLE
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            // The exchange switch and the check box are looked up by id on each call instead of
            // through activity fields.
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.checkBoxUnisex.visibility=View.VISIBLE
            activity.generoSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.onItemSelectedListener = AddClothesGenderListener(activity)
        }

        // Same layout as position 0; only the gender listener differs, AddShoesGenderListener.
        if(position == 1)
        {
            activity.subcategoriesSpinner.visibility = View.VISIBLE
            activity.generoSpinner.visibility = View.VISIBLE
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.VISIBLE
            activity.generoSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.onItemSelectedListener = AddShoesGenderListener(activity)

        }

        // Shows size but hides gender and unisex. It fills both the subcategory spinner
        // (tcat03RopaMaternidad) and the size spinner (tspinnerSizeMaternidad) directly, since no
        // gender choice is offered.
        if(position == 2)
        {
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.subcategoriesSpinner.visibility = View.VISIBLE
            activity.generoSpinner.visibility = View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE

            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tcat03RopaMaternidad, android.R.layout.simple_spinner_dropdown_item)
            activity.sizeSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tspinnerSizeMaternidad, android.R.layout.simple_spinner_dropdown_item)

        }

        // Like position 0 but with the size spinner removed; gender choices come from tGeneros and
        // are handled by AddFurnitureGenderListener.
        if(position == 3)
        {
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.VISIBLE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.VISIBLE
            activity.generoSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.onItemSelectedListener = AddFurnitureGenderListener(activity)

        }

        // Example: choosing position 4 shows the subcategory spinner filled from tcat05Utensilios.
        // It removes the gender, size, gender-subcategory and unisex controls and keeps the price,
        // exchange switch and check box visible.
        if(position == 4)
        {
            activity.subcategoriesSpinner.visibility = View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tcat05Utensilios, android.R.layout.simple_spinner_dropdown_item)

        }

        // Same layout as position 4 with tcat06Utiles. It is the only branch that sets a listener
        // on the subcategory spinner itself, AddSchoolSubcategoryListener. Replacing an adapter
        // does not remove a listener and no other branch assigns one, so it stays attached after
        // another category is chosen.
        if(position == 5)
        {
            activity.subcategoriesSpinner.visibility = View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tcat06Utiles, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.onItemSelectedListener = AddSchoolSubcategoryListener(activity)

        }

        // Same layout as positions 4 and 5, listing tcat07Juguetes.
        if(position == 6)
        {
            activity.subcategoriesSpinner.visibility = View.VISIBLE
            activity.generoSpinner.visibility = View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tcat07Juguetes, android.R.layout.simple_spinner_dropdown_item)
        }

        // Only the price, exchange switch and check box stay visible; the subcategory spinner is
        // hidden but still receives the cat08SillasCarro list.
        if(position == 7)
        {
            activity.subcategoriesSpinner.visibility = View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.cat08SillasCarro, android.R.layout.simple_spinner_dropdown_item)
        }

        // Same layout as position 7, loading cat09Coches.
        if(position == 8)
        {
            activity.subcategoriesSpinner.visibility = View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.cat09Coches, android.R.layout.simple_spinner_dropdown_item)
        }

        // Besides the common price, switch and check box, only the subcategory spinner is shown,
        // listing tcat14Accesibilidad.
        if(position == 9)
        {
            activity.subcategoriesSpinner.visibility = View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tcat14Accesibilidad, android.R.layout.simple_spinner_dropdown_item)
        }

        // Same layout as position 9, listing tcat10Decoracion.
        if(position == 10)
        {
            activity.subcategoriesSpinner.visibility = View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.tcat10Decoracion, android.R.layout.simple_spinner_dropdown_item)
        }

        // Same layout as position 7, loading cat11Otros.
        if(position == 11)
        {
            activity.subcategoriesSpinner.visibility = View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.cat11Otros, android.R.layout.simple_spinner_dropdown_item)
        }

        // The only branch that hides the price field, the exchange switch and the check box
        // together.
        if(position == 12)
        {
            activity.subcategoriesSpinner.visibility = View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.GONE
            // Writes 0 into the price before hiding it, so the field holds a number the user
            // cannot edit. Picking another category shows the field again but leaves the 0 in
            // place, since no other branch sets its text.
            activity.priceAddEt.setText("0")
            activity.priceAddEt.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.cat12Regalar, android.R.layout.simple_spinner_dropdown_item)

        }

        // Hides the exchange switch but, unlike position 12, keeps the check box and price
        // visible; the subcategory spinner is hidden and gets cat15Alquilar.
        if(position == 13)
        {
            activity.subcategoriesSpinner.visibility = View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductAdd).visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxCheck).visibility=View.VISIBLE
            activity.priceAddEt.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.checkBoxUnisex.visibility=View.GONE
            activity.subcategoriesSpinner.adapter = ArrayAdapter.createFromResource(activity, R.array.cat15Alquilar, android.R.layout.simple_spinner_dropdown_item)
        }

    }

    /**
     * Does nothing, so a cleared selection leaves the form as the last chosen category arranged
     * it.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }
}
