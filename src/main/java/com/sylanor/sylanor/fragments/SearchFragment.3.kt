package com.sylanor.sylanor.fragments

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment

import com.sylanor.sylanor.FavsActivity
import com.sylanor.sylanor.HomeActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class SearchFragment : Fragment(), View.OnClickListener {
internal lateinit var chipDep : Chip
    internal lateinit var chipCity : Chip
    internal lateinit var chipCategories : Chip
    internal lateinit var chipSubcat : Chip
    internal lateinit var chipSize : Chip
    internal lateinit var chipOrder : Chip
    internal lateinit var chipExchange : Chip
    internal lateinit var chipGenero : Chip

    private var searchName : String? = null

    // Shows a chip for each saved filter; closing a chip clears that filter and reloads the list
    private fun updateChips() {
        chipDep.visibility = View.GONE
        chipCity.visibility = View.GONE
        chipCategories.visibility = View.GONE
        chipSubcat.visibility = View.GONE
        chipSize.visibility = View.GONE
        chipOrder.visibility = View.GONE
        chipExchange.visibility = View.GONE
        chipGenero.visibility = View.GONE

        val chipTextDep = UserPrefsApplication.prefs.dep
        val chipTextCity = UserPrefsApplication.prefs.city
        val chipTextCat = UserPrefsApplication.prefs.category
        val chipTextSubCat = UserPrefsApplication.prefs.subcategory
        val chipTextSubSize = UserPrefsApplication.prefs.size
        val chipTextSubOrder = UserPrefsApplication.prefs.order
        val chipTextSubExchange = UserPrefsApplication.prefs.exchange
        val chipTextSubGenero = UserPrefsApplication.prefs.genero


        if (UserPrefsApplication.prefs.dep.length ?: 0 > 0) {
            chipDep.visibility = View.VISIBLE
            chipDep.setText(chipTextDep)
            chipDep.setOnCloseIconClickListener {
                view!!.findViewById<ChipGroup>(R.id.chipGroupFilter).removeView(chipDep)
                UserPrefsApplication.prefs.wipeDep()
                retrieveList()
            }

            if (UserPrefsApplication.prefs.dep == "Toda Colombia"){
                UserPrefsApplication.prefs.wipeCity()
            }
        }

        if (UserPrefsApplication.prefs.city.length ?: 0 > 0) {

            if (UserPrefsApplication.prefs.city == "Toda Colombia"){
                chipCity.visibility = View.GONE

            }else{
            chipCity.visibility = View.VISIBLE
            chipCity.setText(chipTextCity)
            chipCity.setOnCloseIconClickListener {
                view!!.findViewById<ChipGroup>(R.id.chipGroupFilter).removeView(chipCity)
                UserPrefsApplication.prefs.wipeCity()
                retrieveList()

            }
        }
        }

        if (UserPrefsApplication.prefs.category.length ?: 0 > 0) {
            chipCategories.visibility = View.VISIBLE
            chipCategories.setText(chipTextCat)
            chipCategories.setOnCloseIconClickListener {
                view!!.findViewById<ChipGroup>(R.id.chipGroupFilter).removeView(chipCategories)
                UserPrefsApplication.prefs.wipeCategorie()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.subcategory.length ?: 0 > 0) {
            chipSubcat.visibility = View.VISIBLE
            chipSubcat.setText(chipTextSubCat)
            chipSubcat.setOnCloseIconClickListener {
                view!!.findViewById<ChipGroup>(R.id.chipGroupFilter).removeView(chipSubcat)
                UserPrefsApplication.prefs.wipeSubcategorie()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.genero.length ?: 0 > 0) {
            chipGenero.visibility = View.VISIBLE
            chipGenero.setText(chipTextSubGenero)
            chipGenero.setOnCloseIconClickListener {
                view!!.findViewById<ChipGroup>(R.id.chipGroupFilter).removeView(chipGenero)
                UserPrefsApplication.prefs.wipeGenero()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.size.length ?: 0 > 0) {
            chipSize.visibility = View.VISIBLE
            chipSize.setText(chipTextSubSize)
            chipSize.setOnCloseIconClickListener {
                view!!.findViewById<ChipGroup>(R.id.chipGroupFilter).removeView(chipSize)
                UserPrefsApplication.prefs.wipeSize()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.order.length ?: 0 > 0) {
            chipOrder.visibility = View.VISIBLE
            chipOrder.setText(chipTextSubOrder)
            chipOrder.setOnCloseIconClickListener {
                view!!.findViewById<ChipGroup>(R.id.chipGroupFilter).removeView(chipOrder)
                UserPrefsApplication.prefs.wipeOrder()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.exchange.length ?: 0 > 0) {
            chipExchange.visibility = View.VISIBLE
            chipExchange.setText(chipTextSubExchange)
            chipExchange.setOnCloseIconClickListener {
                view!!.findViewById<ChipGroup>(R.id.chipGroupFilter).removeView(chipExchange)
                UserPrefsApplication.prefs.wipeExchange()
                retrieveList()
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_menu, menu)

        // Searchview
        val searchItem= menu.findItem(R.id.search)
        val searchView = searchItem?.actionView as SearchView


        //setting app bar search name
        val name = UserPrefsApplication.prefs.product
        val expandListener= SearchFragmentOnCreateOptionsMenuClosure(searchView,name)
        searchItem.setOnActionExpandListener(expandListener)

        //wipe after
        UserPrefsApplication.prefs.wipeProduct()


        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchView.clearFocus()
                searchView.setQuery(query, false)
                adapter.filter.filter(query)

                searchName = query.toString().trim()

                Toast.makeText(context as HomeActivity, "Buscando $query", Toast.LENGTH_LONG).show()

                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                adapter.filter.filter(newText)

               searchName = newText.toString().trim()

                return false
            }
        }
    )
        val settings = menu.findItem(R.id.settings)
        settings.isVisible = false
        val group = menu.findItem(R.id.group)
        group.isVisible = false

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //Favorites
        val favsActivity = FavsActivity::class.java

        when (item.itemId) {
            R.id.favs -> {
                    val intent = Intent(this@SearchFragment.activity, favsActivity)
                    activity?.startActivity(intent)
            }
        }


        return super.onOptionsItemSelected(item)

    }

    override fun onClick(v: View?) {
    }


}
