/*
 * Shows the signed-in user's favorite products as cards, each with name, city, category, size,
 * formatted price and a thumbnail, or a "sold or deleted" placeholder when the product has no id.
 * onCreateViewHolder sets the Firebase handles and refreshes this device's messaging token before
 * any holder is returned, so the lateinit references are ready when bind and the click handlers
 * use them. Each bound card opens the product or chat screen. Its switch stores the notification
 * choice, adds or removes a record under "SubscribeProducts" and joins or leaves the messaging
 * topic named by the product id. notResult and newNot are shared by all holders.
 */
package com.sylanor.sylanor.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.ChatActivity
import com.sylanor.sylanor.ProduktActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.models.ProductModel
import com.sylanor.sylanor.notifications.Token
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import java.text.DecimalFormat

class FavoritesRecyclerViewAdapter(val context: Context, val list: MutableList<ProductModel>):
    RecyclerView.Adapter<FavoritesRecyclerViewAdapter.Holder>() {
    /**
     * Assigned only in onCreateViewHolder, like the other lateinit references, so calling
     * deleteInfo or the update methods before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAuth: FirebaseAuth
    /**
     * One field shared by every row, overwritten by each bind and each switch change, so it holds
     * the state of the last product touched, not of a particular row.
     */
    var notResult = false
    /**
     * String form of the choice, written as-is to the FavsNotification field.
     */
    var newNot = "false"
    private lateinit var refProduct: DatabaseReference
    private lateinit var refFavsProduct: DatabaseReference
    private lateinit var database: FirebaseDatabase
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(list[position], context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cardview_favorites, parent, false)
        // Runs for every created holder, so myToken is repeated once per new holder, not once per
        // bind.
        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refProduct = database.getReference("Products")
        refFavsProduct = database.getReference("ProductsFavs")
        myToken()
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Removes three things in turn: the favorite under ProductsFavs/uid/productId, the
     * subscription record under SubscribeProducts/productId/uid, and the topic subscription. A
     * missing user or product id throws a NullPointerException before anything is removed.
     */
    fun deleteInfo(product: ProductModel) {
        refFavsProduct.child(firebaseAuth.uid!!).child(product.productId!!).removeValue()
        //------------remueve la suscripcion del producto
        FirebaseDatabase.getInstance().getReference("SubscribeProducts")
            .child(product.productId!!).child(firebaseAuth.uid!!).removeValue()
        FirebaseMessaging.getInstance().unsubscribeFromTopic(product.productId!!)
    }

    /**
     * All views are looked up as nullable, but bind force-unwraps the size, image, switch, chat,
     * card and delete views, so the layout must contain them.
     */
    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val adapter = this@FavoritesRecyclerViewAdapter
        val productImage: ImageView? = view.findViewById(R.id.favoritesImage)
        val productCity: TextView? = view.findViewById(R.id.favoritesCity)
        val productName: TextView? = view.findViewById(R.id.favoritesName)
        val productCategorie: TextView? = view.findViewById(R.id.favoritesDescription)
        val sizeProduct: TextView? = view.findViewById(R.id.tallaFavorita)
        val productPrice: TextView? = view.findViewById(R.id.favoritesPreis)
        val itemDelete: ImageView? = view.findViewById(R.id.favoritesDelete)
        val productId: TextView? = view.findViewById(R.id.productsFavsId)
        val cardviewProducts: CardView? = view.findViewById(R.id.cardview_favorites)
        val favoriteNotification: Switch? = view.findViewById(R.id.favoriteNotification)
        val itemChat: ImageView? = view.findViewById(R.id.favoritesChat)

        fun bind(
            model: ProductModel, context: Context) {
            if (model.productId != null){
                productName?.text = model.productName
                productCity?.text = model.productCity
                // Equal values such as "A" and "A" show just "A", and different ones such as "A"
                // and "B" show "A - B".
                if (model.productCategory == model.productSubcategory) {
                    productCategorie?.text = model.productSubcategory
                }
                if (model.productCategory != model.productSubcategory) {
                    productCategorie?.text =
                        model.productCategory.toString() + " - " + model.productSubcategory.toString()
                }
                sizeProduct!!.text = model.productSize.toString()
                if (model.productCategory == "Para regalar") {
                    productPrice?.text = "Para regalar"
                }
                if (model.productCategory != "Para regalar") {
                    var preciotot = model.productPrice!!.toDouble()
                    //mostrar precios con punto y coma separador
                    val formato = DecimalFormat("#,###.##")
                    preciotot.let {
                        val precio = formato.format(it)
                        productPrice?.text = "$ $precio"
                    }
                }

                productId?.text = model.productId
                val imgUri = model.productImage.toString()
                try {
                    // Shows the icon while loading and on load errors. The catch only covers
                    // exceptions thrown while the request is being set up.
                    Glide.with(context).load(imgUri)
                        .fitCenter()
                        .override(90, 90)
                        .centerCrop()
                        .placeholder(R.drawable.ic_image)
                        .error(R.drawable.ic_image)
                        .fallback(R.drawable.ic_image)
                        .into(productImage!!)
                } catch (e: Exception) {
                    productImage!!.setImageResource(R.drawable.ic_image)
                }
                //-----Click en el cardview favoritos
                cardviewProducts!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(context, ProduktActivity::class.java)
                        intent.putExtra("productId", model.productId)
                        context.startActivity(intent)
                    }
                })
                //-----Iniciar chat reseller
                itemChat!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(context, ChatActivity::class.java)
                        intent.putExtra("productId", model.productId)
                        intent.putExtra("uid", model.uid)
                        context.startActivity(intent)
                    }
                })
                // Only "true", in any letter case, turns the switch on. A null FavsNotification
                // throws here.
                notResult = model.FavsNotification!!.toBoolean()
                // a recycled holder still carries the listener and the disabled switch of its previous product
                favoriteNotification!!.setOnCheckedChangeListener(null)
                favoriteNotification.isEnabled = true
                favoriteNotification.isClickable = true
                // Set while no listener is attached, so restoring the saved state does not write
                // to the database or change subscriptions.
                favoriteNotification.isChecked = notResult
                favoriteNotification.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // Same value as isChecked. Turning the switch on stores "true", creates
                        // the subscription record and joins the topic. Turning it off reverses all
                        // three.
                        if (favoriteNotification.isChecked) {
                            notResult = true
                            newNot = "true"
                            notificationUpdate(model, newNot)
                            subscribeUser(model)
                            subscribeTopic(model)
                        } else {
                            notResult = false
                            newNot = "false"
                            notificationUpdate(model, newNot)
                            unsubscribeUser(model)
                            unsubscribeTopic(model)
                        }
                    }

                })
            }
            else {
                // Branch for a favorite whose product id is null. The row stays visible but its
                // switch, chat and card stop responding until a recycled bind re-enables the
                // switch.
                productName?.text = "Vendido"
                productCity?.text = ""
                productCategorie?.text = "Esté artículo ha sido borrado o vendido"
                productPrice?.text = ""
                sizeProduct?.text = ""
                productId?.text = ""
                productImage!!.setImageResource(R.drawable.ic_image)
                favoriteNotification!!.setEnabled(false)
                favoriteNotification.setClickable(false)
                itemChat!!.setClickable(false)
                cardviewProducts!!.setClickable(false)
            }
            // Set in both branches, so a sold or deleted placeholder can still be removed from the
            // list.
            itemDelete!!.setOnClickListener(DeleteFavoriteListener(this, context, model))
        }
    }

    private fun myToken() {
        val firebaseUser =  FirebaseAuth.getInstance().currentUser
        // Asynchronous. The token is stored only if the request succeeds and a user was signed in
        // when myToken was called.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener {if (it.isSuccessful){
            val refreshToken = it.result.toString()
            firebaseUser?.run {
                updateToken(refreshToken)
            }
        }
        })
    }
    private fun updateToken(refreshToken: String){
        val fuser = FirebaseAuth.getInstance().currentUser
        val ref = FirebaseDatabase.getInstance().reference.child("Tokens")
        val token = Token(refreshToken)
        // Overwrites any earlier token for this user. subscribeUser later reads it back from this
        // same path.
        ref.child(fuser!!.uid).setValue(token)
    }

    fun notificationUpdate(model: ProductModel, newNot: String) {
        val nuevoTrim = newNot.trim()
        val hashMap = HashMap<String, Any>()
        // updateChildren changes only this field, leaving the other fields of the stored favorite
        // untouched.
        hashMap["FavsNotification"] = nuevoTrim
        refFavsProduct.child(firebaseAuth.uid!!).child(model.productId!!)
            .updateChildren(hashMap)
    }

    //---------------------------subscribe topic notification product reseller--------------
    fun subscribeTopic(model: ProductModel) {
        // The topic name is the product id, so every device that enabled notifications for this
        // product shares one topic.
        FirebaseMessaging.getInstance().subscribeToTopic(model.productId!!)
    }

    fun unsubscribeTopic(model: ProductModel) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(model.productId!!)
    }

    /**
     * Reads the user's stored token once, then writes the subscription record. If the read is
     * cancelled, onCancelled does nothing and no record is written.
     */
    fun subscribeUser(model: ProductModel) {
        val ref = FirebaseDatabase.getInstance().reference.child("Tokens")
        ref.child(firebaseAuth.uid!!)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(snapshot: DataSnapshot) {
                    val myToken = "" + snapshot.child("token").value.toString().trim()
                    val ref = FirebaseDatabase.getInstance().getReference("SubscribeProducts")

                    // Milliseconds since the epoch, stored as a string, as are all values in this
                    // record.
                    val timestamp = "" + System.currentTimeMillis()
                    //------------put info to database-------------------
                    val hashMap = HashMap<String, Any>()
                    hashMap["productName"] = "" + model.productName
                    hashMap["timestamp"] = "" + timestamp
                    // The "uid" key holds the product id, and the follower key holds the signed-in
                    // user's uid.
                    hashMap["uid"] = "" + model.productId!!
                    hashMap["follower"] = "" + firebaseAuth.uid!!
                    hashMap["isseen"] = "false"
                    hashMap["token"] = myToken
                    //-----------save to database-------------------
                    ref.child(model.productId!!).child(firebaseAuth.uid!!).setValue(hashMap)
                }
            })
    }

    fun unsubscribeUser(model: ProductModel) {
        // Removes the same SubscribeProducts/productId/uid path that subscribeUser writes and
        // deleteInfo also clears.
        val ref = FirebaseDatabase.getInstance().getReference("SubscribeProducts")
        ref.child(model.productId!!).child(firebaseAuth.uid!!).removeValue()
    }
}
