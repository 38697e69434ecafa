/*
 * Reconfigures the product edit form whenever the category spinner changes, so that only the
 * inputs that fit the chosen category stay on screen. For each position from 0 to 13 it sets the
 * visibility of the same seven views, installs a string-array adapter on the spinner that category
 * uses, and starts a one-shot read of the stored product under activity.refProduct at
 * activity.productId. A category-specific listener handles the result of that read. Positions 0, 1
 * and 3 also attach listeners to generoSpinner and the unisex checkbox, and position 5 attaches
 * one to subcategoriesSpinner. Every call then ends with a separate read of the product's
 * productCheck child.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Switch

/**
 * The only state held is the activity, and all changes are made to its views and fields. Because
 * activity is internal, the per-category listeners that are built with this instead of the
 * activity can still reach it through this property.
 */
class EditCategoryListener internal constructor(internal val activity: EditActivity) : AdapterView.OnItemSelectedListener {
    /**
     * The branches are independent ifs, but position holds one value, so at most one branch runs.
     * A position above 13 or below 0 matches none of them and leaves the form as it was; only the
     * productCheck read at the end still runs.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Each branch sets all seven views explicitly, whether VISIBLE or GONE. This matters
        // because the user can switch categories. For example, choosing 12 hides priceEditEt, and
        // choosing 0 afterwards shows it again only because this branch sets it VISIBLE.
        if (position == 0){
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.VISIBLE
            // The unisex listener is given this listener and not the activity, unlike the shoes
            // branch, which passes activity directly.
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).setOnCheckedChangeListener(EditClothesUnisexListener(this))

            // A fresh tGeneros adapter replaces any adapter left on generoSpinner by an earlier
            // category. It is assigned before the stored gender is read, so the spinner already
            // holds these entries when the read's callback runs.
            val generos= ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.adapter=generos
            // This one-shot read fetches the whole product node. It is separate from the
            // productCheck read at the end of the method, and both reads start on the same call.
            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditClothesStoredGenderListener(activity))
            activity.generoSpinner.onItemSelectedListener = EditClothesGenderListener(activity)
        }
        // Shows the same views as position 0 and hides the same ones. Only the listener classes
        // that receive the checkbox, stored-gender and gender events differ.
        if (position == 1){
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).setOnCheckedChangeListener(EditShoesUnisexListener(activity))

            val generos= ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.adapter=generos
            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditShoesStoredGenderListener(activity))
            activity.generoSpinner.onItemSelectedListener = EditShoesGenderListener(activity)
        }
        // Position 2 keeps the size and subcategory spinners but drops gender and unisex. For
        // example, selecting it after position 0 hides generoSpinner and the checkbox, and refills
        // both remaining spinners from the maternity arrays.
        if (position == 2){
            activity.sizeSpinner.visibility=View.VISIBLE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE

            // Both adapters are installed before the stored values are read, so the values from
            // the read can be matched against this category's entries and not those of an earlier
            // one.
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat03RopaMaternidad, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter
            val sizeSpinnerAdapterCat=ArrayAdapter.createFromResource(activity, R.array.tspinnerSizeMaternidad, android.R.layout.simple_spinner_dropdown_item)
            activity.sizeSpinner.adapter=sizeSpinnerAdapterCat

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditMaternityStoredValuesListener(this))
        }
        // Like position 0, but sizeSpinner is hidden. The gender and unisex listeners again
        // receive this listener rather than the activity.
        if (position == 3){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.VISIBLE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.VISIBLE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).setOnCheckedChangeListener(EditFurnitureUnisexListener(this))

            val generos= ArrayAdapter.createFromResource(activity, R.array.tGeneros, android.R.layout.simple_spinner_dropdown_item)
            activity.generoSpinner.adapter=generos
            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditFurnitureStoredGenderListener(this))
            activity.generoSpinner.onItemSelectedListener= EditFurnitureGenderListener(this)
        }
        // From here on, categories use no gender inputs. Position 4 shows only the price, the
        // exchange switch and a subcategory spinner filled from tcat05Utensilios.
        if (position == 4){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat05Utensilios, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditUtensilsStoredValuesListener(this))
        }

        if (position == 5){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat06Utiles, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditSchoolStoredValuesListener(this))

            // This is the only branch that assigns a listener to subcategoriesSpinner. It runs
            // after the read has been started, and it replaces whatever listener the spinner had
            // before.
            activity.subcategoriesSpinner.onItemSelectedListener=EditSchoolSubcategoryListener(this)
        }

        if (position == 6){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat07Juguetes, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditToysStoredValuesListener(this))
        }
        // Here subcategoriesSpinner is GONE, yet it still receives the cat08SillasCarro adapter,
        // so its selection can be set while it is hidden. Positions 8, 11, 12 and 13 follow the
        // same pattern.
        if (position == 7){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val sillacoches= ArrayAdapter.createFromResource(activity, R.array.cat08SillasCarro, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=sillacoches

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditCarSeatsStoredValuesListener(this))
        }

        // Same layout as position 7, but the hidden subcategory spinner gets the cat09Coches
        // entries.
        if (position == 8){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.cat09Coches, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStrollersStoredValuesListener(this))
        }

        if (position == 9){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat14Accesibilidad, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditAccessibilityStoredValuesListener(this))
        }

        if (position == 10){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.VISIBLE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.tcat10Decoracion, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditDecorationStoredValuesListener(this))
        }

        if (position == 11){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.VISIBLE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.cat11Otros, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditOtherStoredValuesListener(this))
        }
        // The price text is set to "0" before the field is hidden, so the form keeps a zero price
        // that the user cannot edit while this category is chosen. The exchange switch is hidden
        // too. This branch and position 13 pass the activity, not this listener, to their
        // stored-value listener.
        if (position == 12){//regalo
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.setText("0")
            activity.priceEditEt.visibility=View.GONE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.GONE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.cat12Regalar, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditGiftStoredSubcategoryListener(activity))
        }
        // Position 13 keeps the price editable but hides the exchange switch. It is the only
        // category that shows a price without the switch.
        if (position == 13){
            activity.sizeSpinner.visibility=View.GONE
            activity.priceEditEt.visibility=View.VISIBLE
            activity.findViewById<Switch>(R.id.switchExchangeProductEdit).visibility = View.GONE
            activity.subcategoriesSpinner.visibility=View.GONE
            activity.generoSpinner.visibility=View.GONE
            activity.generoSubcatSpinner.visibility=View.GONE
            activity.findViewById<CheckBox>(R.id.checkboxUnisexEdit).visibility=View.GONE
            val subcategoriesAdapter= ArrayAdapter.createFromResource(activity, R.array.cat15Alquilar, android.R.layout.simple_spinner_dropdown_item)
            activity.subcategoriesSpinner.adapter=subcategoriesAdapter

            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditRentalStoredValuesListener(activity))
        }

        // Runs after whichever branch matched, and also when none did, so every selection change
        // starts one more single read of productCheck. It does not wait for the category's
        // stored-value read, and the two callbacks may arrive in either order.
        activity.refProduct.child(activity.productId).child("productCheck").addListenerForSingleValueEvent(EditProductCheckListener(activity))

    }

    /**
     * Left empty, so clearing the selection leaves the views, adapters and listeners set by the
     * last selected category.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
