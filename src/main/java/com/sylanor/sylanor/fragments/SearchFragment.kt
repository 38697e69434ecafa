/*
 * SearchFragment shows a two-column grid of products read from the "Products" node of Firebase
 * Realtime Database, narrowed by filter values held in UserPrefsApplication.prefs. Opening the
 * filter bottom sheet wipes every saved filter, its spinner listeners write new values into prefs,
 * and applying or cancelling the sheet redraws the chips and reloads the list. Each chip mirrors
 * one saved filter, and closing it wipes that value and reloads. The app bar SearchView narrows
 * the loaded products further through the adapter's filter. retrieveList reads prefs when it is
 * called, so prefs must be written before it runs.
 */
package com.sylanor.sylanor.fragments

import android.view.View
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.adapters.ProductRecyclerViewAdapter
import com.sylanor.sylanor.models.ProductModel
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.sylanor.sylanor.FavsActivity
import com.sylanor.sylanor.HomeActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

@Suppress("SENSELESS_COMPARISON")
class SearchFragment: Fragment(), View.OnClickListener {
    /**
     * Inflated in onCreateView and force-unwrapped for every view lookup, so those lookups must
     * not run before inflation.
     */
    var fragmentView: View? = null
    /**
     * After each load this holds the same instance as list, not a copy, so a later clear also
     * empties it.
     */
    var mProductList: List<ProductModel>? = null
    /**
     * The adapter is given this instance, and retrieveList clears and refills it in place on every
     * load.
     */
    private lateinit var list: ArrayList<ProductModel>
    /**
     * The spinner fields are reassigned each time filterBottomSheet builds a new sheet, so they
     * point at the views of the most recent sheet.
     */
    internal lateinit var sizeSpinner: Spinner
    internal lateinit var subcategoriesSpinner: Spinner
    /**
     * The chip fields are bound once in onCreateView, and updateChips shows or hides each one.
     */
    internal lateinit var chipCity: Chip
    internal lateinit var chipSubcat: Chip
    internal lateinit var chipOrder: Chip
    internal lateinit var chipSize: Chip
    internal lateinit var chipFilter: Chip
    internal lateinit var chipDep: Chip
    internal lateinit var chipCategories: Chip
    internal lateinit var chipExchange: Chip
    internal lateinit var chipGenero: Chip
    private lateinit var adapter: ProductRecyclerViewAdapter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var gridLayout: GridLayoutManager
    /**
     * Holds the trimmed text of the latest search query or edit; reading it before the first query
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var searchName: String
    private lateinit var database: FirebaseDatabase
    private lateinit var firebaseAuth: FirebaseAuth
    /**
     * Both references are created in onCreateView; retrieveList reads the whole "Products" node
     * through refProduct.
     */
    private lateinit var refProduct: DatabaseReference
    private lateinit var refFavsSearches: DatabaseReference
    internal lateinit var generoSpinner: Spinner
    internal lateinit var generoSubcatSpinner: Spinner
    internal lateinit var categoriesSpinner: Spinner
    internal lateinit var depSpinner: Spinner
    internal lateinit var citiesSpinner: Spinner

    /**
     * These are set by spinner listeners; reading one before its first assignment throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var selectedOrder: String
    internal lateinit var selectedSize: String
    internal lateinit var selectedGenero: String
    internal lateinit var selectedDep: String
    internal lateinit var selectedSubcat: String
    internal lateinit var selectedCat: String
    internal lateinit var selectedCity: String
    internal lateinit var selectedExchange: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        fragmentView = LayoutInflater.from(activity as Context).inflate(
            R.layout.fragment_search, container, false
        )

        requireActivity().title = ""
        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refProduct = database.getReference("Products")
        refFavsSearches = database.getReference("SearchsFavs")

        // The list must exist before the adapter is built, because the adapter keeps this
        // instance, which retrieveList later fills.
        list = arrayListOf()
        adapter = ProductRecyclerViewAdapter(requireContext(), list)
        mRecyclerView = fragmentView!!.findViewById(R.id.recycler_view_product)
        // The grid's own size does not depend on how many products the adapter holds.
        mRecyclerView.setHasFixedSize(true)
        gridLayout = GridLayoutManager(getContext(), 2)
        mRecyclerView.setLayoutManager(gridLayout)

        // The chips must be bound before updateChips runs, because it dereferences every one of
        // these lateinit fields.
        chipFilter = fragmentView!!.findViewById(R.id.chipFilter)
        chipDep = fragmentView!!.findViewById(R.id.chipDep)
        chipCity = fragmentView!!.findViewById(R.id.chipCity)
        chipCategories = fragmentView!!.findViewById(R.id.chipCategories)
        chipSubcat = fragmentView!!.findViewById(R.id.chipSubcat)
        chipSize = fragmentView!!.findViewById(R.id.chipSize)
        chipOrder = fragmentView!!.findViewById(R.id.chipOrder)
        chipExchange = fragmentView!!.findViewById(R.id.chipExchange)
        chipGenero = fragmentView!!.findViewById(R.id.chipGenero)

        chipFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // All saved filters are wiped before the sheet opens, so it starts with nothing
                // selected, and filters that are not chosen again are lost.
                UserPrefsApplication.prefs.wipe()
                filterBottomSheet()
            }
        })

        // The chips reflect prefs at once, but the list arrives asynchronously, and the adapter is
        // attached to the RecyclerView only inside the load callback.
        updateChips()
        retrieveList()

        return fragmentView
    }

    /**
     * The view is inflated with a null parent because BottomSheetDialog.setContentView supplies
     * the parent.
     */
    @SuppressLint("InflateParams")
    private fun filterBottomSheet() {
        val bottomSheetView =
            LayoutInflater.from(context).inflate(R.layout.filter_layout, null)

        // Con esto aplicar categoria(s)
        val depLabel = bottomSheetView.findViewById<Spinner>(R.id.depLabelSpinner)
        val cityLabel = bottomSheetView.findViewById<Spinner>(R.id.citiesLabelSpinner)
        val categorieLabel = bottomSheetView.findViewById<Spinner>(R.id.categorieLabelSpinner)
        val generoLabel = bottomSheetView.findViewById<Spinner>(R.id.generoLabelSpinner)
        val subcategoryLabel =
            bottomSheetView.findViewById<Spinner>(R.id.subcategorieLabelSpinner)
        val generoSubcatLabel =
            bottomSheetView.findViewById<Spinner>(R.id.generoSubcatLabelSpinner)
        val sizeLabel = bottomSheetView.findViewById<Spinner>(R.id.sizeLabelSpinner)

        val orderLabel = bottomSheetView.findViewById<Spinner>(R.id.orderLabelSpinner)
        val exchangeLabel = bottomSheetView.findViewById<Spinner>(R.id.exchangeLabelSpinner)
        val btn = bottomSheetView.findViewById<Button>(R.id.applyButton)

        // The dialog is shown before its spinners get adapters and listeners; the spinners are
        // filled in afterwards on the live views.
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()

        // These use the same ids as the label vals above, so each field and its label refer to the
        // same Spinner view.
        depSpinner = bottomSheetView.findViewById(R.id.depLabelSpinner)
        citiesSpinner = bottomSheetView.findViewById(R.id.citiesLabelSpinner)
        categoriesSpinner = bottomSheetView.findViewById(R.id.categorieLabelSpinner)
        subcategoriesSpinner =
            bottomSheetView.findViewById(R.id.subcategorieLabelSpinner)
        sizeSpinner = bottomSheetView.findViewById(R.id.sizeLabelSpinner)
        generoSpinner = bottomSheetView.findViewById(R.id.generoLabelSpinner)
        generoSubcatSpinner = bottomSheetView.findViewById(R.id.generoSubcatLabelSpinner)

        // Loads its entries from the string-array resource spinnerDep, using the platform's
        // drop-down row layout.
        val depAdapterSpinner = ArrayAdapter.createFromResource(
            bottomSheetView.context, R.array.spinnerDep, android.R.layout.simple_spinner_dropdown_item
        )
        depSpinner.adapter = depAdapterSpinner
        // The listener receives this fragment together with the city and department spinners of
        // this sheet.
        depSpinner.onItemSelectedListener = SearchDepartmentListener(this, cityLabel, depLabel)

        val categoriesAdapterSpinner = ArrayAdapter.createFromResource(
            bottomSheetView.context, R.array.spinnerCategories, android.R.layout.simple_spinner_dropdown_item
        )
        categoriesSpinner.adapter = categoriesAdapterSpinner

        // The listener receives this fragment and seven of the sheet's spinners, including the
        // category spinner itself.
        categoriesSpinner.onItemSelectedListener = SearchCategoryListener(
            this, subcategoryLabel, sizeLabel, orderLabel, exchangeLabel, generoLabel, generoSubcatLabel, categorieLabel
        )

        orderLabel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The saved order is wiped on every selection, so picking an empty entry leaves no
                // order, and retrieveList then sorts by ascending price.
                UserPrefsApplication.prefs.wipeOrder()
                // For example, choosing "Más caro primero" saves that text, and retrieveList then
                // sorts with PriceDescendingComparator.
                if (orderLabel.selectedItem.toString().isNotEmpty()) {
                    selectedOrder = orderLabel.selectedItem.toString()
                    UserPrefsApplication.prefs.saveOrder(selectedOrder)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        exchangeLabel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                UserPrefsApplication.prefs.wipeExchange()
                if (exchangeLabel.selectedItem.toString().isNotEmpty()) {
                    selectedExchange = exchangeLabel.selectedItem.toString()
                    UserPrefsApplication.prefs.saveExchange(selectedExchange)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Opening the sheet wiped the saved filters: closing it without applying shows what is left
        bottomSheetDialog.setOnCancelListener {
            updateChips()
            retrieveList()
        }

        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog closes first; updateChips then reads the values the listeners have
                // already written into prefs.
                bottomSheetDialog.dismiss()

                updateChips()
                retrieveList()

                // Each saved filter is logged after a digit marker, and price and order share
                // marker 6.
                Log.d("Preferences", "1" + UserPrefsApplication.prefs.dep + "2" + UserPrefsApplication.prefs.city + "3" + UserPrefsApplication.prefs.category + "4" + UserPrefsApplication.prefs.subcategory + "5" + UserPrefsApplication.prefs.size + "6" + UserPrefsApplication.prefs.price + UserPrefsApplication.prefs.order + "7" + UserPrefsApplication.prefs.exchange)
            }
        })
    }

    // Shows a chip for each saved filter; closing a chip clears that filter and reloads the list
    private fun updateChips() {
        // Every chip is hidden first so chips for wiped filters disappear; only the filters with
        // non-empty values are shown again below.
        chipDep.visibility = View.GONE
        chipCity.visibility = View.GONE
        chipCategories.visibility = View.GONE
        chipSubcat.visibility = View.GONE
        chipSize.visibility = View.GONE
        chipOrder.visibility = View.GONE
        chipExchange.visibility = View.GONE
        chipGenero.visibility = View.GONE

        // These values only supply the chip text; the close handlers wipe prefs directly.
        val chipTextDep = UserPrefsApplication.prefs.dep
        val chipTextCity = UserPrefsApplication.prefs.city
        val chipTextCat = UserPrefsApplication.prefs.category
        val chipTextSubCat = UserPrefsApplication.prefs.subcategory
        val chipTextSubSize = UserPrefsApplication.prefs.size
        val chipTextSubOrder = UserPrefsApplication.prefs.order
        val chipTextSubExchange = UserPrefsApplication.prefs.exchange
        val chipTextSubGenero = UserPrefsApplication.prefs.genero


        // Elvis binds tighter than the comparison, so this reads as (length ?: 0) > 0, meaning the
        // chip shows only for a non-empty value.
        if (UserPrefsApplication.prefs.dep.length ?: 0 > 0) {
            chipDep.visibility = View.VISIBLE
            chipDep.setText(chipTextDep)
            // Each close handler wipes one value and reloads the list without calling updateChips,
            // so the other chips stay as they are until the next redraw.
            chipDep.setOnCloseIconClickListener {
                chipDep.visibility = View.GONE
                UserPrefsApplication.prefs.wipeDep()
                retrieveList()
            }

            // This check must run before the city block: a department of "Toda Colombia" wipes the
            // saved city, so no stale city chip or city filter remains.
            if (UserPrefsApplication.prefs.dep == "Toda Colombia"){
                UserPrefsApplication.prefs.wipeCity()
            }
        }

        if (UserPrefsApplication.prefs.city.length ?: 0 > 0) {

            // A city of "Toda Colombia" stays in prefs with its chip hidden, and retrieveList maps
            // it to no filter.
            if (UserPrefsApplication.prefs.city == "Toda Colombia"){
                chipCity.visibility = View.GONE

            }else{
            chipCity.visibility = View.VISIBLE
            chipCity.setText(chipTextCity)
            chipCity.setOnCloseIconClickListener {
                chipCity.visibility = View.GONE
                UserPrefsApplication.prefs.wipeCity()
                retrieveList()

            }
        }
        }

        if (UserPrefsApplication.prefs.category.length ?: 0 > 0) {
            chipCategories.visibility = View.VISIBLE
            chipCategories.setText(chipTextCat)
            chipCategories.setOnCloseIconClickListener {
                chipCategories.visibility = View.GONE
                UserPrefsApplication.prefs.wipeCategorie()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.subcategory.length ?: 0 > 0) {
            chipSubcat.visibility = View.VISIBLE
            chipSubcat.setText(chipTextSubCat)
            chipSubcat.setOnCloseIconClickListener {
                chipSubcat.visibility = View.GONE
                UserPrefsApplication.prefs.wipeSubcategorie()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.genero.length ?: 0 > 0) {
            chipGenero.visibility = View.VISIBLE
            chipGenero.setText(chipTextSubGenero)
            chipGenero.setOnCloseIconClickListener {
                chipGenero.visibility = View.GONE
                UserPrefsApplication.prefs.wipeGenero()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.size.length ?: 0 > 0) {
            chipSize.visibility = View.VISIBLE
            chipSize.setText(chipTextSubSize)
            chipSize.setOnCloseIconClickListener {
                chipSize.visibility = View.GONE
                UserPrefsApplication.prefs.wipeSize()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.order.length ?: 0 > 0) {
            chipOrder.visibility = View.VISIBLE
            chipOrder.setText(chipTextSubOrder)
            chipOrder.setOnCloseIconClickListener {
                chipOrder.visibility = View.GONE
                UserPrefsApplication.prefs.wipeOrder()
                retrieveList()
            }
        }
        if (UserPrefsApplication.prefs.exchange.length ?: 0 > 0) {
            chipExchange.visibility = View.VISIBLE
            chipExchange.setText(chipTextSubExchange)
            chipExchange.setOnCloseIconClickListener {
                chipExchange.visibility = View.GONE
                UserPrefsApplication.prefs.wipeExchange()
                retrieveList()
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this call, the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_menu, menu)

        // Searchview
        val searchItem= menu.findItem(R.id.search)
        // The menu must contain an item with id search whose action view is a SearchView;
        // otherwise this cast throws.
        val searchView = searchItem?.actionView as SearchView


        //setting app bar search name
        val name = UserPrefsApplication.prefs.product
        // The saved product name is read before wipeProduct runs on the next line, so only this
        // menu creation sees it.
        searchItem.setOnActionExpandListener(SearchViewExpandListener(searchView,name))

        //wipe after
        UserPrefsApplication.prefs.wipeProduct()


        // Both callbacks return false so that SearchView still performs its default handling after
        // the listener runs.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchView.clearFocus()
                searchView.setQuery(query, false)
                // The text filter works on whatever the adapter holds, so it narrows products that
                // already passed the prefs filters.
                adapter.filter.filter(query)

                searchName = query.toString().trim()

                // This cast requires the fragment to be hosted in HomeActivity; any other host
                // throws ClassCastException.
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
        // main_menu is shared with other screens, so its settings and group items are hidden here.
        val settings = menu.findItem(R.id.settings)
        settings.isVisible = false
        val group = menu.findItem(R.id.group)
        group.isVisible = false

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //Favorites
        val favsActivity = FavsActivity::class.java

        // Only favs is handled here; every item, favs included, still falls through to super and
        // returns its result.
        when (item.itemId) {
            R.id.favs -> {
                    val intent = Intent(this@SearchFragment.activity, favsActivity)
                    activity?.startActivity(intent)
            }
        }


        return super.onOptionsItemSelected(item)

    }

    /**
     * This override is empty; chipFilter uses its own anonymous listener instead.
     */
    override fun onClick(v: View?) {
    }

    // Lists the products that match the saved filters, in the chosen price order
    internal fun retrieveList() {
        val prefs = UserPrefsApplication.prefs
        val dep = if (prefs.dep == "Toda Colombia") "" else prefs.dep
        val city = if (prefs.city == "Toda Colombia") "" else prefs.city
        val category = prefs.category
        val subcategory = prefs.subcategory
        val genero = if (prefs.genero == "Todos los generos") "" else prefs.genero
        val size = prefs.size
        val exchange = if (prefs.exchange == "Todos los productos") "" else prefs.exchange
        val order = prefs.order
        // The whole "Products" node is read once and filtered on the client; no query limits what
        // is downloaded.
        refProduct.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The list is cleared inside the callback, so two overlapping loads do not
                // duplicate items, and the later callback decides the final contents.
                list.clear()
                for (snapshot in dataSnapshot.children) {
                    // Children whose getValue returns null are skipped rather than added.
                    val model = snapshot.getValue(ProductModel::class.java) ?: continue
                    // An empty filter matches everything. A product with productUnisex "true"
                    // passes any genero, and any non-sentinel exchange choice only requires
                    // productExchange == "true", without comparing the chosen text.
                    if ((dep.isEmpty() || model.productDep == dep) &&
                        (city.isEmpty() || model.productCity == city) &&
                        (category.isEmpty() || model.productCategory == category) &&
                        (subcategory.isEmpty() || model.productSubcategory == subcategory) &&
                        (genero.isEmpty() || model.productGenero == genero || model.productUnisex == "true") &&
                        (size.isEmpty() || model.productSize == size) &&
                        (exchange.isEmpty() || model.productExchange == "true")) {
                        list.add(model)
                    }
                }
                // Only the exact text "Más caro primero" sorts by descending price; every other
                // value, empty included, sorts ascending.
                if (order == "Más caro primero") {
                    list.sortWith(PriceDescendingComparator())
                } else {
                    list.sortWith(PriceAscendingComparator())
                }
                mProductList = list
                adapter.list = list
                // The adapter is attached again on every load, and the first successful load is
                // what makes the grid show it.
                mRecyclerView.adapter = adapter
                adapter.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // On failure the error is only logged, and the list keeps its previous contents.
                Log.w("SearchFragment", "Failed to read value.", databaseError.toException())
            }
        })
    }
}
