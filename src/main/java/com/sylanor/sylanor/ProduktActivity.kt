/*
 * Shows one product. It reads the product id from the launching intent and attaches live Realtime
 * Database listeners for three things: the product's details, the signed-in user's favourite entry
 * for that product, and the user's blocked content matching the product. The details and blocked
 * listeners are separate objects that receive this activity, so they can reach its internal fields
 * and methods. The favourite toggle writes or deletes a copy of the shown fields under
 * ProductsFavs/<user uid>/<productId>. A rewarded video ad is loaded at creation, and when it
 * closes or fails to load the chat opens; onDestroy detaches all three listeners.
 */
package com.sylanor.sylanor

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

import java.io.File
import java.io.FileOutputStream

class ProduktActivity: AppCompatActivity(), RewardedVideoAdListener {

    private var TAG = "ProduktActivity"
    /**
     * Trimmed id that keys the product, favourite and blocked listeners. A missing extra becomes
     * the text "null" through string interpolation.
     */
    internal lateinit var productId: String
    internal lateinit var firebaseAuth: FirebaseAuth
    internal lateinit var sendMessage: Button
    /**
     * Seller's uid, passed to the settings, seller and chat screens. It is not assigned in this
     * activity, so reading it before something assigns it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var uid: String
    /**
     * Like uid and the two fields below, only read here, when a favourite record is built.
     */
    internal lateinit var price: String
    internal lateinit var productImage: String
    internal lateinit var productDate: String
    var switchresult = false
    /**
     * Mirrors productFavStatus from the favourite entry and becomes false when the entry is
     * absent.
     */
    var favStatus = false
    /**
     * Carried into each new favourite record, so toggling keeps the stored FavsNotification value.
     */
    var notStatus = false
    internal lateinit var check: String
    private lateinit var database: FirebaseDatabase
    private lateinit var refPublicInfo: DatabaseReference
    private lateinit var refProduct: DatabaseReference
    internal lateinit var refFavsProduct: DatabaseReference
    private lateinit var mRewardedVideoAd: RewardedVideoAd
    private lateinit var favsQuery: DatabaseReference
    private lateinit var favsListener: ValueEventListener
    private lateinit var detailsListener: ValueEventListener
    private lateinit var blockedQuery: Query
    private lateinit var blockedListener: ValueEventListener

    override fun onCreate(savedInstaceState: Bundle?){

        super.onCreate(savedInstaceState)
        setContentView(R.layout.activity_produkt)
        productId = "${intent.getStringExtra("productId")}".trim()
        title = "Producto"

        // Throws if the theme provides no action bar.
        supportActionBar!!.hide()

        //Ad
        MobileAds.initialize(this)
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.rewardedVideoAdListener = this
        loadRewardedVideoAd()

        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refProduct = database.getReference("Products")
        refPublicInfo = database.getReference("PublicInfo")
        refFavsProduct = database.getReference("ProductsFavs")

        loadProductDetails()
        sendMessage = findViewById(R.id.chatButton)
        checkProductIsBlocked()

        val ref = FirebaseDatabase.getInstance().getReference("ProductsFavs")
        // Requires a signed-in user, otherwise the !! throws during onCreate. The path equals the
        // one the toggle writes to.
        favsQuery = ref.child(firebaseAuth.uid!!).child(productId)
        favsListener = favsQuery.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                val productFav = "" + dataSnapshot.child("productFavStatus").value
                val noti = "" + dataSnapshot.child("FavsNotification").value
                notStatus = noti.toBoolean()

                favStatus = productFav.toBoolean()

                // Setting isChecked to a different state fires the change listener below. A remote
                // removal therefore also runs its unchecked branch, and a remote "true" makes it
                // rewrite the entry.
                findViewById<ToggleButton>(R.id.favProdukt).isChecked = favStatus
            }
            override fun onCancelled(databaseError: DatabaseError) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", databaseError.toException())
            }
        })

        // The checked branch needs the product fields to be filled first. Price, productImage,
        // productDate and uid are lateinit here.
        findViewById<ToggleButton>(R.id.favProdukt).setOnCheckedChangeListener{ buttonView, isChecked ->
            if (isChecked) {

                val productNameA = findViewById<TextView>(R.id.nameProduktTv).text.toString().trim()
                val productCityA = findViewById<TextView>(R.id.cityProduktTv).text.toString().trim()
                val productCategoryA = findViewById<TextView>(R.id.categorieProduktTv).text.toString().trim()
                val productSubcategoryA = findViewById<TextView>(R.id.subcategorieProduktTv).text.toString().trim()
                val productSizeA = findViewById<TextView>(R.id.sizeProduktTv).text.toString().trim()
                val productPriceA = price.trim()
                val userIdA = "${firebaseAuth.uid}".trim()
                val notA = "$notStatus".trim()

                val hashMap = HashMap<String, String>()
                hashMap["productId"] = productId
                hashMap["userId"] = "" + userIdA
                hashMap["productImage"] = "" + productImage
                hashMap["productName"] = "" + productNameA
                hashMap["productDate"] = "" + productDate
                hashMap["productCity"] = "" + productCityA
                hashMap["productCategory"] = "" + productCategoryA
                hashMap["productSubcategory"] = "" + productSubcategoryA
                hashMap["productSize"] = "" + productSizeA
                hashMap["productPrice"] = "" + productPriceA
                hashMap["uid"] = "" + uid
                // Stored as a string, and the read above parses it back with toBoolean.
                hashMap["productFavStatus"] = "true"
                hashMap["FavsNotification"] = notA

                refFavsProduct.child(firebaseAuth.uid!!).child(productId)
                    .setValue(hashMap)


                findViewById<ToggleButton>(R.id.favProdukt).setBackgroundResource(R.drawable.ic_fav_products_full)
            } else {
                // Deletes the whole entry, so favsListener then sees no data and sets favStatus to
                // false.
                refFavsProduct.child(firebaseAuth.uid!!).child(productId)
                    .removeValue()

                findViewById<ToggleButton>(R.id.favProdukt).setBackgroundResource(R.drawable.ic_favorite)
            }
        }

        findViewById<ImageView>(R.id.settingsProdukt).setOnClickListener{
            //open edit product
            val intent = Intent(this, ProductSettingsActivity::class.java)
            intent.putExtra("uid", uid)
            intent.putExtra("productId", productId)
            startActivity(intent)
        }

        // Opens the same seller screen as the arrow icon below.
        findViewById<TextView>(R.id.sellerProduktTv).setOnClickListener(){

            val intent = Intent(this, SellerActivity::class.java)
            intent.putExtra("uid", uid)
            startActivity(intent)

        }

        findViewById<ImageView>(R.id.arrowProduktIv).setOnClickListener(){
            val intent = Intent(this, SellerActivity::class.java)
            intent.putExtra("uid", uid)
            startActivity(intent)
        }


    }

    private fun loadProductDetails(){
        val ref = refProduct.child(productId)
        // The listener is kept so onDestroy can detach it from the same path.
        detailsListener = ref.addValueEventListener(ProductDetailsListener(this))
    }

    internal fun updateInfoSeller(uid: String){

        // A one-time read of PublicInfo/<uid>. It is not kept and needs no removal.
        val refPublicInfo = refPublicInfo.child(uid)
        refPublicInfo.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Called once each time the product's details load
                val userName = "" + dataSnapshot.child("name").value
                // A missing name shows as the text "null".
                findViewById<TextView>(R.id.sellerProduktTv).text = userName
            }
            override fun onCancelled(databaseError: DatabaseError) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", databaseError.toException())
            }
        })
    }

    /**
     * The parameter shadows the field switchresult, and the field is left unchanged.
     */
    internal fun exchange(switchresult: Boolean){
        if(switchresult == true) {
            findViewById<TextView>(R.id.exchangeProduktTv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.exchangeProduktTv).visibility = View.GONE
        }
    }

    /**
     * Deleting the images directory first leaves only the newly written file there. Any exception,
     * including from FileProvider when the authority matches no declared provider, is shown as a
     * toast.
     */
    private fun shareImageandText(shareText: String, bitmap: Bitmap) {
        try {
            File(cacheDir, "images").deleteRecursively()
            val file = File(cacheDir, "images")
            file.mkdirs()
            val imageFile = File(file, "shared_image.png")
            val fOut = FileOutputStream(imageFile)
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)
            fOut.close()
            val uri = FileProvider.getUriForFile(this, "com.sylanor.sylanor.fileprovider", imageFile)

            if (uri != null) {
                //share intent
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // Lets the receiving app read the content URI without file access.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = "image/png"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.putExtra(Intent.EXTRA_TEXT, "$shareText" + "Application Link : https://play.google.com/store/apps/details?id=com.sylanor.sylanor")
                intent.putExtra(Intent.EXTRA_SUBJECT, "asunto")
                startActivity(Intent.createChooser(intent, "Compartir via"))
            } else {
                Toast.makeText(this, "Error al compartir", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, "" + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Starts an asynchronous load. Readiness and failure come back through the listener methods
     * below.
     */
    private fun loadRewardedVideoAd(){
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build())
    }

    internal fun showRewardedVideoAd() {
        // If no ad has loaded, nothing happens and no chat opens.
        if (mRewardedVideoAd.isLoaded) {
            mRewardedVideoAd.show()
        }
    }

    /**
     * Opens the chat whether or not the video was watched to the end.
     */
    override fun onRewardedVideoAdClosed() {
        openChat()
    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdOpened() {

    }

    /**
     * The reward is ignored, so access to the chat does not depend on it.
     */
    override fun onRewarded(rewardItem: RewardItem?) {

    }

    /**
     * A failure of the load started in onCreate opens the chat right away, without any tap.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        openChat()
    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoCompleted() {

    }

    private fun openChat() {
        // The chat receives the product id and the seller uid.
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("productId", productId)
        intent.putExtra("uid", uid)
        startActivity(intent)
    }

    private fun checkProductIsBlocked(){
        val reference =
            FirebaseDatabase.getInstance().getReference("Users").child(firebaseAuth.uid!!).child("BlockedContent")
        // Matches entries under Users/<user uid>/BlockedContent whose productId child equals this
        // product. Each change reaches ProductBlockedListener with this activity.
        blockedQuery = reference.orderByChild("productId").equalTo(productId)
        blockedListener = blockedQuery.addValueEventListener(ProductBlockedListener(this))
    }

    override fun onDestroy() {
        // Each listener is removed from the query it was added to. The details listener uses a
        // fresh reference to the same path, which matches by location. Without this, callbacks
        // would keep reaching a destroyed activity.
        favsQuery.removeEventListener(favsListener)
        refProduct.child(productId).removeEventListener(detailsListener)
        blockedQuery.removeEventListener(blockedListener)
        super.onDestroy()
    }

}
