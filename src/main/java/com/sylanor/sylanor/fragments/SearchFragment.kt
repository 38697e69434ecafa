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

// Holds the search screen's view references, its filter chips, spinners and
// selected filter values, with their accessors.
class SearchFragment: Fragment(), View.OnClickListener {
    var fragmentView: View? = null
    var mProductList: List<ProductModel>? = null
    private lateinit var list: ArrayList<ProductModel>
    internal lateinit var sizeSpinnerAdapter: Spinner
    internal lateinit var subcategoriesSpinnerAdapter: Spinner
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
    private lateinit var searchName: String
    private lateinit var database: FirebaseDatabase
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var refProduct: DatabaseReference
    private lateinit var refFavsSearches: DatabaseReference
    internal lateinit var generoSpinnerAdapter: Spinner
    internal lateinit var generoSubcatSpinnerAdapter: Spinner
    internal lateinit var categoriesSpinnerAdapter: Spinner
    internal lateinit var depSpinnerAdapter: Spinner
    internal lateinit var citiesSpinnerAdapter: Spinner

    internal lateinit var selectedOrder: String
    internal lateinit var selectedSize: String
    internal lateinit var selectedGenero: String
    internal lateinit var selectedDep: String
    internal lateinit var selectedSubcat: String
    internal lateinit var selectedCat: String
    internal lateinit var selectedCity: String
    internal lateinit var selectedExchange: String

}
