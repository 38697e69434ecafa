/*
 * Shows the signed-in user's favourite products, kept live from the ProductsFavs node under the
 * user's uid. onCreate builds the recycler view, hands one mutable list to the adapter and
 * registers a listener that refills that list on every change; onDestroy removes that same
 * listener.
 */
package com.sylanor.sylanor

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.adapters.FavoritesRecyclerViewAdapter
import com.sylanor.sylanor.models.ProductModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

// Lists the products the user keeps as favourites
class FavsActivity : AppCompatActivity() {

    /**
     * Shared with the adapter by reference, so onDataChange only mutates it and never replaces it.
     */
    private lateinit var list: MutableList<ProductModel>
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var ref: DatabaseReference
    private lateinit var listener: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favs)
        title = "Favoritos"

        list = ArrayList()
        mRecyclerView = findViewById(R.id.recycler_view_favs)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = FavoritesRecyclerViewAdapter(this, list)
        mRecyclerView.adapter = adapter

        val refFavsProduct = FirebaseDatabase.getInstance().getReference("ProductsFavs")
        // uid!! throws when no user is signed in, so this screen needs an authenticated session.
        ref = refFavsProduct.child(FirebaseAuth.getInstance().uid!!)
        // The returned listener is kept so onDestroy can unregister exactly this one.
        listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each callback carries the whole node, so clearing first keeps entries from
                // repeating.
                list.clear()
                for (snapshot in dataSnapshot.children) {
                    // !! turns a null getValue result into an exception instead of a null entry in
                    // the list.
                    list.add(snapshot.getValue(ProductModel::class.java)!!)
                }
                adapter.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("FavsActivity", "Failed to read value.", databaseError.toException())
            }
        })
    }

    override fun onDestroy() {
        // Without removal the listener keeps being called and writes into a destroyed activity's
        // list and adapter.
        ref.removeEventListener(listener)
        super.onDestroy()
    }
}
