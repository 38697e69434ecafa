package com.sylanor.sylanor.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.R
import com.sylanor.sylanor.UserPrefsApplication
import com.sylanor.sylanor.adapters.ProductRecyclerViewAdapter
import com.sylanor.sylanor.models.ProductModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

@Suppress("SENSELESS_COMPARISON")
class SearchFragment : Fragment(), View.OnClickListener {

    private var fragmentView: View? = null
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var database: FirebaseDatabase
    private lateinit var gridLayout: GridLayoutManager

    lateinit var depSpinnerAdapter: Spinner
    lateinit var citiesSpinnerAdapter: Spinner
    lateinit var categoriesSpinnerAdapter: Spinner
    lateinit var subcategoriesSpinnerAdapter: Spinner
    lateinit var sizeSpinnerAdapter: Spinner
    lateinit var generoSubcatSpinnerAdapter: Spinner
    lateinit var generoSpinnerAdapter: Spinner

    lateinit var chipFilter: Chip
    lateinit var chipDep: Chip
    lateinit var chipCity: Chip
    lateinit var chipCategories: Chip
    lateinit var chipSubcat: Chip
    lateinit var chipSize: Chip
    lateinit var chipOrder: Chip
    lateinit var chipExchange: Chip
    lateinit var chipGenero: Chip

    private lateinit var refFavsSearches: DatabaseReference
    private lateinit var refProduct: DatabaseReference
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var list: ArrayList<ProductModel>
    private lateinit var adapter: ProductRecyclerViewAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = LayoutInflater.from(activity as Context).inflate(
            R.layout.fragment_search, container, false
        )

        requireActivity().title = ""
        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refProduct = database.getReference("Products")
        refFavsSearches = database.getReference("SearchsFavs")

        list = arrayListOf()
        adapter = ProductRecyclerViewAdapter(requireContext(), list)
        mRecyclerView = fragmentView!!.findViewById(R.id.recycler_view_product)
        mRecyclerView.setHasFixedSize(true)
        gridLayout = GridLayoutManager(getContext(), 2)
        mRecyclerView.setLayoutManager(gridLayout)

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
                UserPrefsApplication.prefs.wipe()
                filterBottomSheet()
            }
        })

        updateChips()
        retrieveList()

        return fragmentView
    }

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

        val bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()

        depSpinnerAdapter = bottomSheetView.findViewById(R.id.depLabelSpinner)
        citiesSpinnerAdapter = bottomSheetView.findViewById(R.id.citiesLabelSpinner)
        categoriesSpinnerAdapter = bottomSheetView.findViewById(R.id.categorieLabelSpinner)
        subcategoriesSpinnerAdapter =
            bottomSheetView.findViewById(R.id.subcategorieLabelSpinner)
        sizeSpinnerAdapter = bottomSheetView.findViewById(R.id.sizeLabelSpinner)
        generoSpinnerAdapter = bottomSheetView.findViewById(R.id.generoLabelSpinner)
        generoSubcatSpinnerAdapter = bottomSheetView.findViewById(R.id.generoSubcatLabelSpinner)

        val depAdapterSpinner = ArrayAdapter.createFromResource(
            bottomSheetView.context, R.array.spinnerDep, android.R.layout.simple_spinner_dropdown_item
        )
        depSpinnerAdapter.adapter = depAdapterSpinner
        depSpinnerAdapter.onItemSelectedListener = SearchFragmentFilterBottomSheetClosure(this, cityLabel, depLabel)

        val categoriesAdapterSpinner = ArrayAdapter.createFromResource(
            bottomSheetView.context, R.array.spinnerCategories, android.R.layout.simple_spinner_dropdown_item
        )
        categoriesSpinnerAdapter.adapter = categoriesAdapterSpinner

        categoriesSpinnerAdapter.onItemSelectedListener = SearchFragmentFilterBottomSheetClosure2(
            this, subcategoryLabel, sizeLabel, orderLabel, exchangeLabel, generoLabel, generoSubcatLabel, categorieLabel
        )

        orderLabel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                UserPrefsApplication.prefs.wipeOrder()
                if (orderLabel.selectedItem.toString().isNotEmpty()) {
                    selectedOrder = orderLabel.selectedItem.toString()
                    UserPrefsApplication.prefs.saveOrder(selectedOrder)
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }

        exchangeLabel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                UserPrefsApplication.prefs.wipeExchange()
                if (exchangeLabel.selectedItem.toString().isNotEmpty()) {
                    selectedExchange = exchangeLabel.selectedItem.toString()
                    UserPrefsApplication.prefs.saveExchange(selectedExchange)
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }

        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomSheetDialog.dismiss()

                updateChips()
                retrieveList()

                Log.d("Preferences", "1" + UserPrefsApplication.prefs.dep + "2" + UserPrefsApplication.prefs.city + "3" + UserPrefsApplication.prefs.category + "4" + UserPrefsApplication.prefs.subcategory + "5" + UserPrefsApplication.prefs.size + "6" + UserPrefsApplication.prefs.price + UserPrefsApplication.prefs.order + "7" + UserPrefsApplication.prefs.exchange)
            }
        })
    }

}
