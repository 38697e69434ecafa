/*
 * Reacts to the department spinner on the edit screen by swapping the city spinner's list and then
 * restoring the product's stored city. Each handled position picks one string-array resource,
 * wraps it in an ArrayAdapter set on activity.citiesSpinner, and starts a single read of the
 * product node at refProduct/productId. The read's callback is given this listener, and most
 * positions also pass it the array id; positions 6, 7 and 8 use their own callback classes
 * instead. citiesSpinner, refProduct and productId are all read from the activity at selection
 * time, so they must already hold the current product.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

/**
 * Exposes the edit activity as a public property; the callbacks created below receive this
 * listener rather than the activity itself.
 */
class EditDepartmentListener( val activity: EditActivity ): AdapterView.OnItemSelectedListener {

    /**
     * Left empty: with no department chosen, the city spinner keeps whatever list and selection it
     * already had.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

        }

    // Each department position loads its city list and reads the product node once to select its city.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {


            // The blocks are separate ifs, but position holds one value, so at most one block
            // runs; any position outside 0 to 32 runs none and leaves the city list unchanged.
            // Every block keeps the same order: build the adapter, install it, then start the
            // read, so the new list is on the spinner before the stored city comes back. Example:
            // position 0 loads tcities01Amazonas into the city spinner and hands that same id to
            // EditStoredCityListener.
            if (position == 0) {
                // createFromResource reads the whole string array and uses the platform's simple
                // dropdown item layout for each row; a fresh adapter is built on every selection,
                // so choosing a department again reloads its list.
                val adapterAm = ArrayAdapter.createFromResource(activity, R.array.tcities01Amazonas, android.R.layout.simple_spinner_dropdown_item)
                // Replacing the adapter drops the previous department's cities; the selected city
                // from then on comes from this new list.
                activity.citiesSpinner.adapter = adapterAm
                // addListenerForSingleValueEvent fetches the node once and then detaches, so a
                // later change to the product in the database does not move the city spinner
                // again; the array id passed here is the same one used for the adapter above.
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities01Amazonas))
            }
            if (position == 1) {
                val adapterAn = ArrayAdapter.createFromResource(activity, R.array.tcities02Antioquia, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterAn
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities02Antioquia))
            }
            if (position == 2) {
                val adapterAr = ArrayAdapter.createFromResource(activity, R.array.tcities03Arauca, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterAr
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities03Arauca))
            }
            if (position == 3) {
                val adapterAt = ArrayAdapter.createFromResource(activity, R.array.tcities04Atlantico, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterAt
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities04Atlantico))

            }
            if (position == 4) {
                // The Bogota array name has no leading t, unlike its neighbours; the id is used
                // here exactly as declared, for both the adapter and the callback.
                val adapterBo = ArrayAdapter.createFromResource(activity, R.array.cities05Bogota, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterBo
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.cities05Bogota))
            }
            if (position == 5) {
                val adapterBol = ArrayAdapter.createFromResource(activity, R.array.tcities06Bolivar, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterBol
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities06Bolivar))
            }
            if (position == 6) {
                val adapterBoy = ArrayAdapter.createFromResource(activity, R.array.tcities07Boyaca, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterBoy
                // Boyaca gets its own callback class that takes only this listener, not the
                // generic one with an array id, so its restore logic lives in that class.
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditBoyacaStoredCityListener(this))
            }
            if (position == 7) {
                val adapterCa = ArrayAdapter.createFromResource(activity, R.array.tcities08Caldas, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterCa
                // Caldas likewise uses a dedicated callback instead of EditStoredCityListener, so
                // changing how stored cities are restored means updating it as well.
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditCaldasStoredCityListener(this))
            }

            if (position == 8) {
                val adapterCaq = ArrayAdapter.createFromResource(activity, R.array.tcities09Caqueta, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterCaq
                // Caqueta is the last position with a dedicated callback; positions 9 through 32
                // go back to the generic listener with their array id.
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditCaquetaStoredCityListener(this))
            }

            if (position == 9) {
                val adapterCas = ArrayAdapter.createFromResource(activity, R.array.tcities10Casanare, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterCas
                // Position 9 uses tcities10Casanare: up to here the digits in each array name run
                // one above the position.
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities10Casanare))
            }
            if (position == 10) {
                val adapterCau = ArrayAdapter.createFromResource(activity, R.array.tcities11Cauca, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterCau
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities11Cauca))

            }
            if (position == 11) {
                // From here the digits no longer run one above the position: both 10 and 11 use
                // arrays numbered 11 (tcities11Cauca and tcities11Cesar), and from 12 on the
                // digits equal the position (12 gives tcities12Choco, 32 gives tcities32Vichada).
                // Match arrays to departments by position, never by those digits.
                val adapterCes = ArrayAdapter.createFromResource(activity, R.array.tcities11Cesar, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterCes
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities11Cesar))

            }
            if (position == 12) {
                val adapterCh = ArrayAdapter.createFromResource(activity, R.array.tcities12Choco, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterCh
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities12Choco))
            }
            if (position == 13) {
                val adapterCo = ArrayAdapter.createFromResource(activity, R.array.tcities13Cordoba, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterCo
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities13Cordoba))
            }
            if (position == 14) {
                val adapterCu = ArrayAdapter.createFromResource(activity, R.array.tcities14Cundinamarca, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterCu
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities14Cundinamarca))
            }
            if (position == 15) {
                val adapterGua = ArrayAdapter.createFromResource(activity, R.array.tcities15Guainia, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterGua
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities15Guainia))
            }
            if (position == 16) {
                val adapterGuav = ArrayAdapter.createFromResource(activity, R.array.tcities16Guaviare, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterGuav
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities16Guaviare))
            }
            if (position == 17) {
                val adapterHu = ArrayAdapter.createFromResource(activity, R.array.tcities17Huila, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterHu
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities17Huila))
            }
            if (position == 18) {
                // Position 18 loads tcities18Guajira after Huila at 17, so the order is not
                // alphabetical by array name; the department spinner's entries must sit at these
                // same positions or the wrong city list appears.
                val adapterGuaj = ArrayAdapter.createFromResource(activity, R.array.tcities18Guajira, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterGuaj
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities18Guajira))
            }
            if (position == 19) {
                val adapterMag = ArrayAdapter.createFromResource(activity, R.array.tcities19Magdalena, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterMag
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities19Magdalena))
            }
            if (position == 20) {
                val adapterMet = ArrayAdapter.createFromResource(activity, R.array.tcities20Meta, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterMet
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities20Meta))
            }
            if (position == 21) {
                val adapterNar = ArrayAdapter.createFromResource(activity, R.array.tcities21Narino, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterNar
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities21Narino))
            }
            if (position == 22) {
                val adapterNor = ArrayAdapter.createFromResource(activity, R.array.tcities22NorteDeSantander, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterNor
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities22NorteDeSantander))
            }
            if (position == 23) {
                val adapterPut = ArrayAdapter.createFromResource(activity, R.array.tcities23Putumayo, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterPut
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities23Putumayo))
            }
            if (position == 24) {
                val adapterQui = ArrayAdapter.createFromResource(activity, R.array.tcities24Quindio, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterQui
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities24Quindio))
            }
            if (position == 25) {
                val adapterRi = ArrayAdapter.createFromResource(activity, R.array.tcities25Risaralda, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterRi
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities25Risaralda))
            }
            if (position == 26) {
                // The array id must be identical for the adapter and the callback in each block;
                // changing only one would show one department's cities while the callback was
                // given another's.
                val adapterSan = ArrayAdapter.createFromResource(activity, R.array.tcities26SanAndresProvidencia, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterSan
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities26SanAndresProvidencia))
            }
            if (position == 27) {
                val adapterSant = ArrayAdapter.createFromResource(activity, R.array.tcities27Santander, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterSant
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities27Santander))
            }
            if (position == 28) {
                val adapterSu = ArrayAdapter.createFromResource(activity, R.array.tcities28Sucre, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterSu
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities28Sucre))
            }

            if (position == 29) {
                val adapterTo = ArrayAdapter.createFromResource(activity, R.array.tcities29Tolima, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterTo
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities29Tolima))
            }

            if (position == 30) {
                val adapterV = ArrayAdapter.createFromResource(activity, R.array.tcities30ValleDelCauca, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterV
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities30ValleDelCauca))
            }
            if (position == 31) {
                val adapterVaup = ArrayAdapter.createFromResource(activity, R.array.tcities31Vaupes, android.R.layout.simple_spinner_dropdown_item)
                activity.citiesSpinner.adapter = adapterVaup
                activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities31Vaupes))
            }
        // Position 32 is the highest handled, so the department list needs exactly 33 entries for
        // every item to fill the city spinner; any extra entry would fall through all blocks.
        if (position == 32) {
            val adapterVic = ArrayAdapter.createFromResource(activity, R.array.tcities32Vichada, android.R.layout.simple_spinner_dropdown_item)
            activity.citiesSpinner.adapter = adapterVic
            // As in the other generic blocks, the read starts even when the same department is
            // chosen again, since nothing here compares position with the previous selection.
            activity.refProduct.child(activity.productId).addListenerForSingleValueEvent(EditStoredCityListener(this, R.array.tcities32Vichada))
        }
    }
}
