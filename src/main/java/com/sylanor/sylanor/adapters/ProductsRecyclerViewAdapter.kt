/*
 * Shows a user's product listings as cards in a RecyclerView and wires each card's buttons for
 * opening, editing, sharing, deleting and marking as reserved. The adapter works directly on the
 * caller's mutable list, so a delete removes the entry from the screen at once, and then
 * deleteInfo removes the image from Firebase Storage and the two database records.
 * onCreateViewHolder sets up the shared Firebase handles that deleteInfo later uses. Sharing goes
 * through shareImageandText, which writes the card's current image to a cache file and hands it to
 * other apps through a FileProvider URI.
 */
package com.sylanor.sylanor.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.sylanor.sylanor.EditActivity
import com.sylanor.sylanor.ProduktActivity
import com.sylanor.sylanor.R
import com.sylanor.sylanor.models.ProductModel
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage

import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat

/**
 * The list is held by reference, not copied, so removals made here are also seen by whoever passed
 * it in.
 */
class ProductsRecyclerViewAdapter(val context: Context, val list: MutableList<ProductModel> ) : RecyclerView.Adapter<ProductsRecyclerViewAdapter.Holder>() {



    /**
     * These are lateinit and are set in onCreateViewHolder. deleteInfo runs only from a delete
     * click on an already created holder, so they are set before it reads them.
     */
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var database: FirebaseDatabase
    private lateinit var referance: DatabaseReference
    private lateinit var refProduct: DatabaseReference

    override fun onBindViewHolder(holder: Holder, position: Int) {

        val model = list[position]
        holder.bind(model, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.cardview_products, parent, false)

        // These are reassigned for every new holder. The instances come from the Firebase
        // singletons, so each pass sets the same handles again.
        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        referance = database.getReference("Users")
        refProduct = database.getReference("Products")

        return Holder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Declared inner so its click handlers can reach the adapter's list, notifyDataSetChanged and
     * the private share and delete helpers.
     */
    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {

        val productImage : ImageView? = view.findViewById(R.id.productsImage)
        val productCity : TextView? = view.findViewById(R.id.productsCity)
        val productDate : TextView? = view.findViewById(R.id.productsDate)
        val productName : TextView? = view.findViewById(R.id.productsName)
        val productCategorie : TextView? = view.findViewById(R.id.productsDescription)
        val productSize : TextView? = view.findViewById(R.id.productsSize)
        val productPrice : TextView? = view.findViewById(R.id.productsPrice)
        val productId : TextView? = view.findViewById(R.id.productsId)
        val itemEdit : ImageView? = view.findViewById(R.id.productsEdit)
        val itemDelete : ImageView? = view.findViewById(R.id.productsDelete)
        val itemShare : ImageView? = view.findViewById(R.id.productsShare)
        val itemReserved : Button? = view.findViewById(R.id.productsReserved)
        val itemReservado : TextView? = view.findViewById(R.id.productsImageReserved)
        val itemActiv : Button? = view.findViewById(R.id.productsActiv)
        val cardviewProducts : CardView? = view.findViewById(R.id.cardviewProducts)

        fun bind(model: ProductModel, context: Context) {

            productCity?.text = model.productCity
            productName?.text = model.productName

            val category = model.productCategory
            val subcategory = model.productSubcategory

            // When category and subcategory are equal, the text shows the value once, for example
            // "Ropa". Otherwise it shows both, as in "Ropa - Camisas".
            if (category == subcategory){
                productCategorie?.text = model.productSubcategory
            }

            if (category != subcategory){
                productCategorie?.text = category + " - "+ subcategory
            }

            productSize?.text = model.productSize

            // Items in the "Para regalar" category show that label in place of a price.
            if (category == "Para regalar"){
                productPrice?.text = "Para regalar"
            }

            if (category != "Para regalar"){
                val price = model.productPrice
                val df = DecimalFormat("#,###.##")
                // A price that is null or not numeric is shown as 0. For example, "1234.5" is
                // formatted as "1,234.5" and shown as "$ 1,234.5". The grouping and decimal signs
                // follow the device's default locale.
                val formattedNumber = df.format(price?.toDoubleOrNull() ?: 0.0)

                productPrice?.text = "$ $formattedNumber"
            }

            productId?.text = model.productId
            productDate?.text = model.productDate

            val productImagen = model.productImage
            try {
                Glide.with(context)
                    .load(productImagen)
                    .fitCenter().override(90, 90).centerCrop()
                    .placeholder(R.drawable.ic_image)
                    .error(R.drawable.ic_image)
                    .fallback(R.drawable.ic_image)
                    .into(productImage!!)
            }catch (e: Exception){
                // If Glide throws while the request is being built, the card falls back to the
                // same placeholder icon.
                productImage!!.setImageResource(R.drawable.ic_image)
            }

            cardviewProducts!!.setOnClickListener {
                val intent = Intent(context, ProduktActivity::class.java)
                intent.putExtra("productId", model.productId)
                context.startActivity(intent)
            }

            itemEdit!!.setOnClickListener {
                val intent = Intent(context, EditActivity::class.java)
                intent.putExtra("productId",model.productId)
                context.startActivity(intent)
            }

            itemShare!!.setOnClickListener {
                // This shares whatever the ImageView is showing at click time, so the image
                // depends on how far Glide has loaded.
                val bitmapDrawable = productImage!!.drawable as BitmapDrawable
                val bitmap = bitmapDrawable.bitmap
                val shareText= productName!!.text.toString()
                if (bitmap == null) {
                    Toast.makeText(context, "Error al compartir", Toast.LENGTH_LONG).show()
                }
                else {
                    shareImageandText(shareText,bitmap)
                }

            }


            itemDelete!!.setOnClickListener {

                AlertDialog.Builder(context)
                    .setTitle("Eliminar")
                    .setMessage("Esta seguro de eliminar el producto?")
                    .setPositiveButton("ELIMINAR") { dialog, which ->
                        list.removeAt(position)
                        notifyDataSetChanged()
                        // Remote deletion starts after the local list is updated, and the success
                        // toast does not wait for Firebase to answer.
                        deleteInfo(model)
                        Toast.makeText(context, "Producto eliminado exitosamente", Toast.LENGTH_LONG).show()
                    }
                    .setNegativeButton("CANCELAR") { dialog, which ->
                        dialog.dismiss()
                        Toast.makeText(context, "Acción cancelada", Toast.LENGTH_SHORT).show()
                    }
                    .show()

            }

            // Each bind resets the card to the unreserved state. The reserved toggle below only
            // changes view visibility and is not saved to the model or the database.
            itemReserved!!.visibility = View.VISIBLE
            itemActiv!!.visibility = View.GONE
            itemReservado!!.visibility = View.GONE
            itemReserved.setOnClickListener{
                itemReserved.visibility = View.GONE
                itemActiv!!.visibility = View.VISIBLE
                itemReservado!!.visibility = View.VISIBLE
            }

            itemActiv!!.setOnClickListener{
                itemActiv.visibility = View.GONE
                itemReserved.visibility = View.VISIBLE
                itemReservado!!.visibility = View.GONE
            }
        }
    }

    private fun shareImageandText(shareText: String, bitmap: Bitmap) {

        try {
            val imagesFolder = File(context.cacheDir, "images")
            // Clearing the folder first means only the newest shared image stays in the cache. The
            // same file name is reused on every share.
            imagesFolder.deleteRecursively()
            val file = File(context.cacheDir, "images")
            var uri: Uri? = null
            imagesFolder.mkdirs()

            val imageFile = File(file, "shared_image.png")
            val stream = FileOutputStream(imageFile)
            // PNG is lossless, so the quality value of 90 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)

            stream.close()
            // The authority string must match a FileProvider declared in the app manifest, or this
            // call throws. The error is then reported by the catch block below.
            uri = FileProvider.getUriForFile(context, "com.sylanor.sylanor.fileprovider", imageFile)

            if (uri != null) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // Lets the receiving app read the content URI without needing storage permissions.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = "image/png"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.putExtra(Intent.EXTRA_TEXT, shareText + "!! Lo estoy vendiendo en Sylanor https://play.google.com/store/apps/details?id=com.sylanor.sylanor")
                intent.putExtra(Intent.EXTRA_SUBJECT, "asunto")
                context.startActivity(Intent.createChooser(intent, "Compartir via"))
            } else {
                Toast.makeText(context, "Error al compartir", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Any failure here, including file I/O and URI creation, is shown to the user as a
            // short toast with the exception message.
            Toast.makeText(context, "" + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun deleteInfo(model: ProductModel) {
        val photoRef = Firebase.storage.getReferenceFromUrl(model.productImage.toString().trim())
        photoRef.delete()
            .addOnSuccessListener {
                Log.d("ProductsAdapter", "onSuccess: deleted file")
            }
            .addOnFailureListener {
                Log.d("ProductsAdapter", "onFailure: did not delete file")
            }

        // The product is removed from two places: the global Products node and the current user's
        // Users/<uid>/Product list. Both removals are sent without waiting for the image deletion
        // to finish.
        refProduct.child(model.productId.toString().trim()).removeValue()
        // This needs a signed-in user, because the uid is forced non-null.
        referance.child(firebaseAuth.uid!!).child("Product").child(model.productId.toString().trim()).removeValue()

    }

}
