/*
 * Shows the profile screen of the seller whose uid arrives in the launching intent: their name and
 * location, their products in a two-column grid, their average rating, a follow toggle and, when
 * relevant, an unblock button. Each section is driven by a persistent Firebase value listener that
 * rewrites its view whenever the node changes, and only the Products listener is removed in
 * onDestroy. The follow listener and the toggle share favStatus and notStatus: the listener sets
 * the toggle, and the toggle writes or deletes the UsersFavs entry. The unblock button shows only
 * while the signed-in user's BlockedUsers list holds the seller's uid.
 */
package com.sylanor.sylanor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.adapters.SellerRecyclerViewAdapter
import com.sylanor.sylanor.models.ProductModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_seller.*
import java.util.ArrayList
import java.util.HashMap

class SellerActivity : AppCompatActivity() {

    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var referance : DatabaseReference
    private  lateinit var refProduct : DatabaseReference
    private  lateinit var refPublicInfo : DatabaseReference
    private  lateinit var refFavsUsers : DatabaseReference


    private  lateinit var list : MutableList<ProductModel>;
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var gridLayout : GridLayoutManager
    private  lateinit var database: FirebaseDatabase
    private  lateinit  var current : String
    private lateinit var name : String
    /**
     * Starts as an empty string rather than lateinit, so the follow handler can read it before
     * PublicInfo has loaded.
     */
    private var city : String = ""

    private lateinit var productId  : String
    private lateinit var uid : String
    /**
     * Kept in a field so onDestroy can detach this exact listener from the Products node.
     */
    private lateinit var productsListener: ValueEventListener
    /**
     * Filled from UsersFavs/<current user>/<seller>; a missing child reads as "null", and
     * "null".toBoolean() is false, so both flags start false.
     */
    var favStatus = false
    var notStatus = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller)

        // A missing extra still gives a string here, because templating null yields the text
        // "null", which then becomes the lookup key.
        productId = "${intent.getStringExtra("productId")}".trim()
        uid = intent.getStringExtra("uid").toString().trim()
        title ="Vendedor"
        supportActionBar!!.hide()

        firebaseAuth = FirebaseAuth.getInstance();


        //init Referanse
        database = FirebaseDatabase.getInstance()
        referance = database.getReference("Users")
        refProduct = database.getReference("Products")
        refPublicInfo = database.getReference("PublicInfo")
        refFavsUsers = database.getReference("UsersFavs")

        refProduct.child(productId)
        //show user data
        val publicInfoReference = refPublicInfo.child(uid)
        publicInfoReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing child's value is null, so toString stores the text "null" rather than
                // throwing.
                name = snapshot.child("name").value.toString()
                city = snapshot.child("location").value.toString()
                city = city.trim()
                nameSellerTv.text = name


            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("SellerActivity", "Failed to read value.", error.toException())

            }

        })

        list = ArrayList();
        mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view_seller)!!;
        mRecyclerView.setHasFixedSize(true);
        // Two columns per row.
        gridLayout = GridLayoutManager(this@SellerActivity,2)
        mRecyclerView.setLayoutManager(gridLayout);
        //Getting data from firebase
        productsListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                list.clear();
                // The whole Products node is read and filtered here, so every product change
                // re-fires this and rebuilds the list from scratch.
                for (productSnapshot in snapshot.getChildren()){
                    val model = productSnapshot.getValue(ProductModel::class.java)
                    // Keeps only products whose uid matches the seller from the intent.
                    if(model!!.uid.equals(uid) ) list.add(model)
                    val adapter = SellerRecyclerViewAdapter(this@SellerActivity,list);
                    mRecyclerView.setAdapter(adapter)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("SellerActivity", "Failed to read value.", error.toException())
            }
        }
        refProduct.addValueEventListener(productsListener)


        checkIsBlocked()

        // Requires a signed-in user, since a null auth uid throws at the !! before any listener is
        // attached.
        refFavsUsers.child(firebaseAuth.uid!!).child(uid).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val status = snapshot.child("sellerFavStatus").value.toString()
                val notificationStatus = snapshot.child("notificationStatus").value.toString()
                notStatus = notificationStatus.toBoolean()
                favStatus = status.toBoolean()

                // Setting isChecked from code calls the change listener below when the state
                // flips, so a stored true rewrites the same entry.
                followSeller.isChecked = favStatus

            }
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("SellerActivity", "Failed to read value.", error.toException())

            }

        })

        //Follow Toggle Button Handler
        followSeller.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked : Boolean) {
                if (isChecked){
                    //Si se añadio a favoritos, entocnes agregarlo a la lista
                    val sellerName = nameSellerTv.text.toString().trim()
                    // Copies the last read notification flag into the new entry, because setValue
                    // replaces the whole node and would otherwise drop it.
                    val onStatus = notStatus.toString().trim()
                    val hashMap : HashMap<String, String> = HashMap()
                    hashMap["sellerName"] = sellerName
                    hashMap["sellerCity"] = "${city}"
                    hashMap["uid"] = "${uid}"
                    hashMap["sellerFavStatus"] = "true"
                    hashMap["notificationStatus"] = onStatus

                    // Writes the seller's name, city and uid as strings under UsersFavs/<current
                    // user>/<seller uid>.
                    refFavsUsers.child(firebaseAuth.uid!!).child(uid).setValue(hashMap)
                    followSeller.setBackgroundResource(R.drawable.ic_person_follow)
                }else{
                    //si se cancelo favotrio, eliminar de la lsta
                    favStatus = false
                    // Deleting the node makes the listener above fire with an empty snapshot, so
                    // both flags read back as false.
                    refFavsUsers.child(firebaseAuth.uid!!).child(uid).removeValue()
                    followSeller.setBackgroundResource(R.drawable.ic_person_add)

                }
            }
        })

        //Handle share button
        shareSeller.setOnClickListener(View.OnClickListener {
            shareImageandText()
        })

        //Router Rating Average from db
        val  ref = FirebaseDatabase.getInstance().getReference("UsersRating")
        // Reads UsersRating/<seller>/AverageRating/current and mirrors it into the rating bar.
        ref.child(uid).child("AverageRating").addValueEventListener(object  : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {

                //seteo la calificacipm para que se vena en el layout
                current = "" + snapshot.child("current").value
                // Only the strings "1", "2" and "3" change the bar; any other value, such as "4"
                // or "null", leaves the previous rating in place.
                if (current == "1") ratingBarSeller.rating = 1.0F;
                if (current == "2") ratingBarSeller.rating = 2.0F;
                if (current == "3") ratingBarSeller.rating = 3.0F;

            }

            override fun onCancelled(error: DatabaseError) {

            }

        })


    }

    override fun onDestroy() {
        // Detaches before super.onDestroy so later Products changes no longer rebuild this
        // activity's grid.
        refProduct.removeEventListener(productsListener)
        super.onDestroy()
    }

    private fun shareImageandText() {
        // concatenamos el nombre del vendedor y el enlace de la aplicacion
        val sellerName = nameSellerTv!!.text.toString()

        // Plain-text ACTION_SEND shown through a chooser, so the user picks the receiving app.
        val shareintent = Intent(Intent.ACTION_SEND)
        shareintent.setType("text/plain")
        shareintent.putExtra(
            Intent.EXTRA_TEXT,
            "${sellerName}Application Link : https://play.google.com/store/apps/details?id=${packageName}"
        )
        shareintent.putExtra(Intent.EXTRA_SUBJECT, "asunto")
        startActivity(Intent.createChooser(shareintent, "Compartir via"))

    }

    //si el usuario esta bloquedo o no
    private  fun checkIsBlocked() {


        //Si el usuario no esta bloqueado ocultar el boton blockSeller de otro modo mostrarlo
        val ref =FirebaseDatabase.getInstance().getReference("Users")
        // Matches the current user's BlockedUsers children whose uid field equals the seller's
        // uid; exists() is true if at least one matches.
        ref.child(firebaseAuth.uid!!).child("BlockedUsers").orderByChild("uid").equalTo(uid).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    //Si el usuario se bloqueo mostrar el boton de desbloquear y tambien realizar acciones al hacer click

                    blockSeller.setVisibility(View.VISIBLE)
                    // The click handler is set again on each matching snapshot, replacing the
                    // previous one.
                    blockSeller.setOnClickListener {
                        unblockUser()
                    }
                }else{
                    //Si el usuario no se bloqueo entonces ocultar el boton de desbloquear

                    blockSeller.setVisibility(View.GONE)

                }
            }

            override fun onCancelled(error: DatabaseError) {
                TODO("Not yet implemented")
            }
        })


    }

    //desbloqueamos el usuario
    internal fun unblockUser() {
        //Verificamos la ruta Users/<UID>/BlockedUsers/<BlockedUID> que tiene que coincidir con el UID y luego eliminamos esos datos

        referance.child(firebaseAuth.uid!!).child("BlockedUsers").orderByChild("uid").equalTo(uid).addListenerForSingleValueEvent (UnblockSellerListener(this))
    }


}
