/*
 * Drives the department spinner of the search screen: every pick first clears the saved department
 * and city, then branches on the picked position. Position 0 hides the cities spinner and, when
 * the department text is not empty, blanks the fragment's selected fields and saves "Toda
 * Colombia" with every other filter at its default. Positions 1 to 33 each show the cities
 * spinner, fill it from one department's string array and attach that department's city listener
 * built with this object; that city listener later saves the location and resets the other
 * filters. Positions outside 0 to 33 only get the two wipes.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication

/**
 * The fragment and both spinners are internal vals so every city listener handed `this` can read
 * depSpinner and citiesSpinner texts and write the fragment's selected fields.
 */
class SearchDepartmentListener internal constructor(
    internal val fragment: SearchFragment,
    internal val citiesSpinner: Spinner,
    internal val depSpinner: Spinner
) : AdapterView.OnItemSelectedListener{

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Wiping first means that after a pick of positions 1 to 33 no department or city stays
        // saved until a city listener fires and saves one, so a city from the former department
        // cannot linger.
        UserPrefsApplication.prefs.wipeDep()
        UserPrefsApplication.prefs.wipeCity()
        // Each position test is a separate if, not else-if; since the values differ, at most one
        // branch runs per call.
        if (position == 0) {
            // GONE also removes the cities spinner from the layout, not just from view.
            citiesSpinner.visibility = View.GONE
            // The reset runs only when the first entry's text is non-empty; with empty text only
            // the hiding and the two wipes take effect.
            if (depSpinner.selectedItem.toString().isNotEmpty()) {
                // The fragment's department becomes empty while prefs receive the "Toda Colombia"
                // label and an empty city.
                fragment.selectedDep = ""
                fragment.selectedCity = ""
                fragment.selectedCat = ""
                fragment.selectedSubcat = ""
                fragment.selectedSize = ""
                fragment.selectedExchange = ""
                UserPrefsApplication.prefs.saveDep("Toda Colombia")
                UserPrefsApplication.prefs.saveCity("")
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
        // Position 1, Amazonas: cities01Amazonas fills the list and SearchAmazonasCityListener
        // takes the city picks; every later branch repeats these steps with its own array and
        // listener.
        if (position == 1) {
            citiesSpinner.visibility = View.VISIBLE
            // createFromResource builds the list from the string-array resource with the platform
            // dropdown row; view!! throws NullPointerException if the callback comes without a
            // view.
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities01Amazonas,
                android.R.layout.simple_spinner_dropdown_item
            )
            // The adapter goes on fragment.citiesSpinner, while the check below reads this
            // listener's own citiesSpinner.
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            // The city listener is attached only when the selected city item has non-empty text;
            // when the check fails, whatever listener was set before stays attached.
            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                // A fresh instance per pick; passing this gives it the fragment and both spinners.
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchAmazonasCityListener(this)
            }
        }

        // Position 2, Antioquia: cities02Antioquia fills the list and SearchAntioquiaCityListener
        // takes city picks.
        if (position == 2) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities02Antioquia,
                android.R.layout.simple_spinner_dropdown_item
            )

            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchAntioquiaCityListener(this)
            }
        }

        // Position 3 pairs cities03Arauca with SearchAraucaCityListener.
        if (position == 3) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities03Arauca,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchAraucaCityListener(this)
            }
        }
        // Position 4: cities04Atlantico and SearchAtlanticoCityListener; as in every branch, the
        // adapter is set before the check reads the selected item.
        if (position == 4) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities04Atlantico,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchAtlanticoCityListener(this)
            }
        }
        // Position 5 loads the Bogota list from cities05Bogota and hands picks to
        // SearchBogotaCityListener.
        if (position == 5) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities05Bogota,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchBogotaCityListener(this)
            }
        }
        // Position 6: cities06Bolivar with SearchBolivarCityListener.
        if (position == 6) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities06Bolivar,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchBolivarCityListener(this)
            }
        }
        // Position 7 loads cities07Boyaca; SearchBoyacaCityListener saves the later city choice.
        if (position == 7) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities07Boyaca,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchBoyacaCityListener(this)
            }
        }
        // Position 8: cities08Caldas paired with SearchCaldasCityListener.
        if (position == 8) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities08Caldas,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchCaldasCityListener(this)
            }
        }
        // Position 9 uses cities09Caqueta and SearchCaquetaCityListener.
        if (position == 9) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities09Caqueta,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchCaquetaCityListener(this)
            }
        }
        // Position 10: cities10Casanare with SearchCasanareCityListener.
        if (position == 10) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities10Casanare,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchCasanareCityListener(this)
            }
        }
        if (position == 11) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities11Cauca,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchCaucaCityListener(this)
            }
        }
        // Position 12 loads cities11Cesar, so from here on the array's number prefix is one below
        // the position, e.g. 13 loads cities12Choco; picks go to SearchCesarCityListener.
        if (position == 12) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities11Cesar,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchCesarCityListener(this)
            }
        }
        if (position == 13) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities12Choco,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchChocoCityListener(this)
            }
        }
        if (position == 14) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities13Cordoba,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchCordobaCityListener(this)
            }
        }
        // Position 15: cities14Cundinamarca with SearchCundinamarcaCityListener, also keyed on a
        // "Toda" label.
        if (position == 15) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities14Cundinamarca,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchCundinamarcaCityListener(this)
            }
        }
        // Position 16 pairs cities15Guainia with SearchGuainiaCityListener.
        if (position == 16) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities15Guainia,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchGuainiaCityListener(this)
            }
        }
        // Position 17: cities16Guaviare and SearchGuaviareCityListener.
        if (position == 17) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities16Guaviare,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchGuaviareCityListener(this)
            }
        }
        // Position 18 loads cities17Huila for SearchHuilaCityListener.
        if (position == 18) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities17Huila,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchHuilaCityListener(this)
            }
        }

        // Position 19 reads cities18Guajira, and its listener is named SearchLaGuajiraCityListener
        // rather than after the array.
        if (position == 19) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities18Guajira,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchLaGuajiraCityListener(this)
            }
        }
        // Position 20: cities19Magdalena with SearchMagdalenaCityListener.
        if (position == 20) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities19Magdalena,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchMagdalenaCityListener(this)
            }
        }
        // Position 21: cities20Meta and SearchMetaCityListener.
        if (position == 21) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities20Meta,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchMetaCityListener(this)
            }
        }
        // Position 22 loads cities21Narino; SearchNarinoCityListener handles the city.
        if (position == 22) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities21Narino,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchNarinoCityListener(this)
            }
        }
        // Position 23: cities22NorteDeSantander with SearchNorteDeSantanderCityListener.
        if (position == 23) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities22NorteDeSantander,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchNorteDeSantanderCityListener(this)
            }
        }
        // Position 24 pairs cities23Putumayo and SearchPutumayoCityListener.
        if (position == 24) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities23Putumayo,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchPutumayoCityListener(this)
            }
        }
        // Position 25: cities24Quindio with SearchQuindioCityListener.
        if (position == 25) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities24Quindio,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchQuindioCityListener(this)
            }
        }
        // Position 26: cities25Risaralda and SearchRisaraldaCityListener.
        if (position == 26) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities25Risaralda,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchRisaraldaCityListener(this)
            }
        }
        // Position 27 loads cities26SanAndresProvidencia, whose listener has the shorter name
        // SearchSanAndresCityListener.
        if (position == 27) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities26SanAndresProvidencia,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchSanAndresCityListener(this)
            }
        }
        // Position 28: cities27Santander with SearchSantanderCityListener.
        if (position == 28) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities27Santander,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchSantanderCityListener(this)
            }
        }
        // Position 29: cities28Sucre and SearchSucreCityListener.
        if (position == 29) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities28Sucre,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchSucreCityListener(this)
            }
        }
        // Position 30 loads cities29Tolima for SearchTolimaCityListener.
        if (position == 30) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities29Tolima,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchTolimaCityListener(this)
            }
        }
        // Position 31: cities30ValleDelCauca with SearchValleDelCaucaCityListener.
        if (position == 31) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities30ValleDelCauca,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchValleDelCaucaCityListener(this)
            }
        }
        // Position 32: cities31Vaupes and SearchVaupesCityListener.
        if (position == 32) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities31Vaupes,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchVaupesCityListener(this)
            }
        }
        // Position 33 is the last one handled: cities32Vichada with SearchVichadaCityListener.
        // Adding a department takes a new array, a new listener class and one more branch, and
        // these position numbers must stay in the same order as the department spinner's entries.
        if (position == 33) {
            citiesSpinner.visibility = View.VISIBLE
            val citiesArrayAdapter = ArrayAdapter.createFromResource(
                view!!.context,
                R.array.cities32Vichada,
                android.R.layout.simple_spinner_dropdown_item
            )
            fragment.citiesSpinner.adapter = citiesArrayAdapter

            if (citiesSpinner.selectedItem.toString().isNotEmpty()) {
                fragment.citiesSpinner.onItemSelectedListener =
                    SearchVichadaCityListener(this)
            }
        }
    }

    /**
     * No reset here: when nothing is selected, prefs and the fragment keep their last values.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
