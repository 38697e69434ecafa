/*
 * Shows the signed-in user's products as a vertical list that stays in step with the "Products"
 * node of Firebase Realtime Database. onCreateView inflates the layout, sets up the RecyclerView
 * and registers a value listener; each callback rebuilds the shared list from the whole node.
 * onDestroyView removes that same listener, so callbacks stop once the view is gone. onCreate
 * turns on the options menu, which hides search and favourites and opens the settings and group
 * screens.
 */
package com.sylanor.sylanor.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.GroupActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.SettingsActivity
import com.sylanor.sylanor.adapters.ProductsRecyclerViewAdapter
import com.sylanor.sylanor.models.ProductModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class ProfileFragment : Fragment() {
    private lateinit var firebaseAuth: FirebaseAuth
    var fragmentView: View? = null
    private lateinit var list: MutableList<ProductModel>
    private lateinit var refProduct: DatabaseReference
    private lateinit var database: FirebaseDatabase
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var productsListener: ValueEventListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView =
            LayoutInflater.from(activity).inflate(R.layout.fragment_profile, container, false)
        requireActivity().title = "Mis Artículos"

        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refProduct = database.getReference("Products")
        list = ArrayList()
        mRecyclerView = fragmentView?.findViewById(R.id.recycler_view_products) ?: throw NullPointerException()
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // addValueEventListener returns the listener it was given, so keeping it lets
        // onDestroyView remove exactly this one.
        productsListener = refProduct.addValueEventListener(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each snapshot carries the whole node, so the list is rebuilt from empty;
                // appending instead would repeat every product on each update.
                list.clear()
                if (dataSnapshot.exists()) {
                    for (snapshot in dataSnapshot.children) {
                        val product = snapshot.getValue(ProductModel::class.java)!!
                        // Only products owned by the signed-in user are listed
                        if (product.uid.equals(firebaseAuth.uid ?: throw NullPointerException(), ignoreCase = false)) {
                            mRecyclerView.visibility = View.VISIBLE
                            list.add(product)
                            // The adapter holds this same list object, not a copy, so later
                            // additions and clears show up when it is notified.
                            val adapter = ProductsRecyclerViewAdapter(requireContext(), list)
                            mRecyclerView.adapter = adapter
                        }
                        if (!product.uid.equals(firebaseAuth.uid ?: throw NullPointerException(), ignoreCase = false)) {
                            mRecyclerView.visibility = View.VISIBLE
                        }

                    }
                }
                // The safe call skips this when no adapter was ever set. If an earlier update
                // showed 3 items and the new one has none for this user, the old adapter still
                // holds the now-empty list, and this call empties the screen.
                mRecyclerView.adapter?.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("ProductsFragment", "Failed to read value.", databaseError.toException())
            }

        })
        return fragmentView
    }

    override fun onDestroyView() {
        // The listener refers to this view's RecyclerView, so it is removed before the view is
        // torn down.
        refProduct.removeEventListener(productsListener)
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this, the fragment never receives the menu callbacks below.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The shared main menu is inflated, then its search and favourites items are hidden on
        // this screen.
        inflater.inflate(R.menu.main_menu, menu)
        val menuSearch = menu.findItem(R.id.search)
        menuSearch.setVisible(false)
        val menuStar = menu.findItem(R.id.favs)
        menuStar.setVisible(false)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.settings) {
            val intentSettings = Intent(activity, SettingsActivity::class.java)
            activity?.startActivity(intentSettings)
        }
        if (id == R.id.group) {
            val intentGroup = Intent(activity, GroupActivity::class.java)
            activity?.startActivity(intentGroup)
        }
        // The super result is returned even for handled items.
        return super.onOptionsItemSelected(item)

    }
}
