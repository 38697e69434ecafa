/*
 * Fills the product detail screen of a ProduktActivity from a Realtime Database snapshot of one
 * product. Each field is read as text. Some values (image, date, uid, price, check, switchresult)
 * are stored on the activity for its other methods, and the rest go straight into TextViews. It
 * then passes the exchange flag to exchange, asks the activity to load the seller through
 * updateInfoSeller, loads the image with Glide and makes the image open FullScreenActivity. Read
 * failures are only logged.
 */
package com.sylanor.sylanor

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import java.text.DecimalFormat

class ProductDetailsListener(private val productActivity: ProduktActivity) : ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        // Failed to read value
        Log.w("ProduktActivity", "Failed to read value.", error.toException())
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // get data
        val productId = "${snapshot.child("productId").value}"
        val productCategory = "${snapshot.child("productCategory").value}"
        val productSub = "${snapshot.child("productSubcategory").value}"
        val productDep = "${snapshot.child("productDep").value}"
        val productCity = "${snapshot.child("productCity").value}"
        val productDescription = "${snapshot.child("productDescription").value}"
        val productExchange = "${snapshot.child("productExchange").value}"
        productActivity.productImage = "${snapshot.child("productImage").value}"
        val productName = "${snapshot.child("productName").value}"
        val productSize = "${snapshot.child("productSize").value}"
        val productPrice = "${snapshot.child("productPrice").value}"
        productActivity.productDate = "${snapshot.child("productDate").value}"
        val productTimestamp = "${snapshot.child("timestamp").value}"
        productActivity.uid = "${snapshot.child("uid").value}"
        // With both parts missing, this reads "null null".
        val productLocation = "$productDep $productCity"

        // price trim
        productActivity.price = productPrice.trim()

        // set data viewActivity
        productActivity.findViewById<TextView>(R.id.idProduktTv).text = productId
        productActivity.findViewById<TextView>(R.id.nameProduktTv).text = productName
        // Gift items show a label instead of a price; the two conditions are complementary, so
        // exactly one of them runs.
        if(productCategory == "Para regalar"){
            productActivity.findViewById<TextView>(R.id.priceProduktTv).text = "Para regalar"
        }
        if(productCategory != "Para regalar"){
            val formatter = DecimalFormat("#,###.##")
            // A missing or non-numeric price falls back to 0.0. For example, "1234.5" formats as
            // "1,234.5" under US symbols and shows as "$ 1,234.5", while "abc" shows "$ 0".
            val formattedPriceFinal = formatter.format(productPrice.toDoubleOrNull() ?: 0.0)
            productActivity.findViewById<TextView>(R.id.priceProduktTv).text = "$"+" $formattedPriceFinal"
        }
        productActivity.findViewById<TextView>(R.id.cityProduktTv).text = productLocation
        // The separator and subcategory view are only touched when the subcategory differs from
        // the category.
        if(productCategory == productSub){
            productActivity.findViewById<TextView>(R.id.categorieProduktTv).text = productCategory
        }
        if(productCategory != productSub){
            productActivity.findViewById<TextView>(R.id.categorieProduktTv).text = productCategory
            productActivity.findViewById<TextView>(R.id.guion).visibility = View.VISIBLE
            productActivity.findViewById<TextView>(R.id.subcategorieProduktTv).text = productSub
        }
        productActivity.findViewById<TextView>(R.id.sizeProduktTv).text = productSize
        productActivity.findViewById<TextView>(R.id.descriptionProduktTv).text = productDescription
        // toBoolean is true only for "true", ignoring case, so a missing flag ("null") counts as
        // false.
        productActivity.switchresult = productExchange.toBoolean()
        productActivity.exchange(productActivity.switchresult)

        // load seller info
        productActivity.updateInfoSeller(productActivity.uid)

        //set imageView
        try {
            // The drawable covers loading, failed loads and a null model; the catch covers Glide
            // throwing while the request is being set up.
            Glide.with(productActivity)
                .load(productActivity.productImage)
                .fitCenter()
                .centerCrop()
                .placeholder(R.drawable.ic_image)
                .error(R.drawable.ic_image)
                .fallback(R.drawable.ic_image)
                .into(productActivity.findViewById<ImageView>(R.id.produktIv))
        }catch (e:Exception){
            productActivity.findViewById<ImageView>(R.id.produktIv).setImageResource(R.drawable.ic_image)
        }

        // show or hide the check label
        try {
            productActivity.check = "${snapshot.child("productCheck").value}"
            // A missing productCheck gives "null", which matches neither branch and leaves the
            // label's visibility unchanged.
            if (productActivity.check == "true") {
                productActivity.findViewById<TextView>(R.id.checkProduktTv).visibility = View.VISIBLE
            }
            if (productActivity.check == "false") {
                productActivity.findViewById<TextView>(R.id.checkProduktTv).visibility = View.GONE
            }
        } catch (e: Exception) {
            productActivity.findViewById<TextView>(R.id.checkProduktTv).visibility = View.GONE
        }

        //open full screen image
        productActivity.findViewById<ImageView>(R.id.produktIv)
            .setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // productImage is read at click time, so the full-screen view shows the image
                    // stored by the latest snapshot.
                    val intent = Intent(productActivity, FullScreenActivity::class.java)
                    intent.putExtra("image",productActivity.productImage)
                    productActivity.startActivity(intent)
                }
            })
    }
}
