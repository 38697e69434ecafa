/*
 * Drives a form for publishing a product listing: the user picks a department and city, a
 * category, a price, a description and a gallery photo, and can switch on either exchange or a
 * check request. Picking a photo runs a storage-permission check, opens the gallery, copies the
 * image into a temporary app file, rotates it upright and recompresses it, then shows a preview.
 * On submit a blocking progress dialog opens and saveData validates the fields in a fixed order.
 * It may then show a rewarded ad, uploads the photo to Firebase Storage, hands every collected
 * value to a success listener and writes a notification request. The seller's name is kept current
 * by a Realtime Database listener that onCreate attaches and onDestroy removes.
 */
package com.sylanor.sylanor

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage

import kotlinx.android.synthetic.main.activity_add.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements RewardedVideoAdListener so that the ad instance created in onCreate reports its
 * events back to this activity. Only onRewarded acts; the other callbacks are empty.
 */
class AddActivity : AppCompatActivity(),RewardedVideoAdListener{
    //Alistar los campos para la creación del artículo
    //variable global
    private var image_uri: Uri? = null
    //información del seller
    var firebaseUser: FirebaseUser? = null
    /**
     * Shared database handle that onCreate uses to build the product and check references.
     */
    private lateinit var database: FirebaseDatabase

    /**
     * Points at the "Products" node. It is internal, so other classes in the module can reach it
     * through this activity.
     */
    internal lateinit var refProduct: DatabaseReference
    internal lateinit var refCheck: DatabaseReference
    /**
     * Gives saveData and newNotificationRequest the signed-in uid. Each reads it with !!, so both
     * assume someone is still signed in.
     */
    private lateinit var firebaseAuth: FirebaseAuth
    /**
     * Set to the current epoch milliseconds, as text, on each submit. It names the uploaded image
     * and becomes the productId of the notification request, so both share one value.
     */
    internal lateinit var timestamp: String
    /**
     * Localized short date filled by dateFromToday. Because it is lateinit, reading it before it
     * is set throws.
     */
    private lateinit var date: String

    internal var TAG = "AddActivity"

    // variable del spinner
    internal lateinit var depSpinner: Spinner
    /**
     * City choices are reloaded whenever the department selection changes.
     */
    internal lateinit var citiesSpinner: Spinner
    internal lateinit var categoriesSpinner:Spinner
    internal lateinit var subcategoriesSpinner: Spinner
    internal lateinit var generoSpinner: Spinner
    internal lateinit var generoSubcatSpinner: Spinner
    /**
     * Read by saveData only for the three categories that carry a size.
     */
    internal lateinit var sizeSpinner: Spinner
    internal lateinit var priceAddEt: EditText
    /**
     * Bound to the same layout id as the synthetic checkboxUnisex used elsewhere in this class, so
     * both names refer to one view.
     */
    internal lateinit var checkBoxUnisex: CheckBox

    /**
     * Mirrors the exchange switch. It is true only while the switch is on and the check box is
     * off.
     */
    var switchresult = false
    /**
     * Mirrors the unisex box through the listener that is registered only when a gender spinner is
     * visible at creation.
     */
    var checkresult = false
    /**
     * Mirrors checkboxCheck. It is true only while the check box is on and the exchange switch is
     * off.
     */
    var checkbox = false
    /**
     * Mirrors checkBoxUnisex through its own listener.
     */
    var checkBoxUnisexresult = false

    private lateinit var mRewardedVideoAd: RewardedVideoAd
    //Notificaciones
    var notify = false
    /**
     * Handle on the seller's user node. It is kept so that onDestroy can remove exactly the
     * listener it attached.
     */
    private lateinit var refSender: DatabaseReference
    private lateinit var senderListener: ValueEventListener
    /**
     * Created anew on every submit by progressDialog. Because it is lateinit,
     * dismissProgressDialog must not run before progressDialog has run once.
     */
    private lateinit var customProgressDialog: Dialog
    /**
     * Last name read from the seller node. It stays empty until the first snapshot arrives, so a
     * request written before then carries an empty sellerName.
     */
    internal var senderName: String = ""

    /**
     * Request codes that tie permission results and activity results back to the calls that
     * started them.
     */
    companion object{
        private const val IMAGE_PICK_GALLERY_CODE = 400
        private const val TAG = "AddActivity"
        private const val PERMISSION_CODE = 100
    }

    /**
     * Sets up ads, Firebase references, the seller listener, the photo button, the dependent
     * spinners, the mutually exclusive exchange and check toggles, and the submit button. All
     * views are bound here before any listener or saveData uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)
        setTitle(R.string.addActivity)

        MobileAds.initialize(this)
        // Ad events are delivered to this activity's listener methods.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.rewardedVideoAdListener = this

        // The ad is requested now so it has time to load before submit. showRewardedVideoAd skips
        // it if it has not loaded.
        loadRewardedVideoAd()

        //init firebase
        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refProduct = database.getReference("Products")
        refCheck =database.getReference("Checks")
        // información del seller
        firebaseUser = FirebaseAuth.getInstance().currentUser
        // Requires a signed-in user; with no current user the !! throws and the activity fails to
        // start.
        refSender = FirebaseDatabase.getInstance().reference.child("Users").child(firebaseUser!!.uid)
        senderListener = refSender.addValueEventListener(object: ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // String concatenation turns a missing name into the text "null" rather than a
                // Kotlin null.
                senderName = "" + snapshot.child("name").value
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w(TAG, "Failed to read value.", error.toException())
            }

        })

        // Fills date before any submit can happen, since saveData trims it unconditionally.
        dateFromToday()

        priceAddEt = findViewById(R.id.priceAddEt)
        // Clearing the transformation method shows the price exactly as typed, without any masking
        // or replacement the layout might apply.
        priceAddEt.transformationMethod = null
        //elección de la imagen
        val captureImageBtn: ImageView = findViewById(R.id.cameraImagesBtnAdd)
        captureImageBtn.setOnClickListener {
            // Checks the storage permission first. The gallery opens directly when the permission
            // is already held, or from onRequestPermissionsResult once it is granted.
            checkearPermisos()
        }


        //Spinner Departamento
        depSpinner =findViewById(R.id.depSpinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.tspinnerDep,
            android.R.layout.simple_spinner_dropdown_item
        ).also {
            depSpinner.adapter = it
        }

        //Ciudad dependiente del  departamento
        citiesSpinner = findViewById(R.id.citiesSpinner)
        // Each department position loads its own city array, so the order of R.array.tspinnerDep
        // must match the position numbers below. Any position above 32 leaves the previous city
        // list in place.
        depSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Example: selecting position 4 swaps in cities05Bogota, and the city spinner
                // shows that array's first entry.
                if(position == 0){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities01Amazonas,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 1){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities02Antioquia,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 2){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities03Arauca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 3){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities04Atlantico,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 4){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.cities05Bogota,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 5){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities06Bolivar,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 6){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities07Boyaca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 7){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities08Caldas,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 8){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities09Caqueta,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 9){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities10Casanare,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 10){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities11Cauca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 11){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities11Cesar,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 12){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities12Choco,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 13){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities13Cordoba,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 14){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities14Cundinamarca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 15){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities15Guainia,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 16){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities16Guaviare,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 17){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities17Huila,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 18){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities18Guajira,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 19){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities19Magdalena,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 20){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities20Meta,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 21){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities21Narino,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 22){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities22NorteDeSantander,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 23){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities23Putumayo,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 24){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities24Quindio,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 25){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities25Risaralda,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 26){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities26SanAndresProvidencia,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 27){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities27Santander,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 28){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities28Sucre,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 29){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities29Tolima,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 30){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities30ValleDelCauca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 31){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities31Vaupes,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }
                if(position == 32){
                    ArrayAdapter.createFromResource(
                        this@AddActivity,
                        R.array.tcities32Vichada,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also {
                        citiesSpinner.adapter=it
                    }
                }


            }

            // Nothing is cleared when the selection disappears; the last city list stays.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        //Spinner categorías
        categoriesSpinner = findViewById(R.id.categoriesSpinner)
        checkBoxUnisex = findViewById(R.id.checkboxUnisex)
        // Hidden until the visibility of the gender spinners is checked below.
        checkboxUnisex.visibility = View.GONE
        ArrayAdapter.createFromResource(
            this,
            R.array.tspinnerCategories,
            android.R.layout.simple_spinner_dropdown_item
        ).also {
            categoriesSpinner.adapter = it
        }

        //Subcategorías dependientes del producto

        generoSpinner = findViewById(R.id.generoSpinner)
        subcategoriesSpinner=findViewById(R.id.subcategoriesSpinner)
        generoSubcatSpinner = findViewById(R.id.generoSpinnerSubcat)
        sizeSpinner = findViewById(R.id.sizeSpinner)

        // Category changes are handled by AddCategoryListener, which receives this activity.
        categoriesSpinner.onItemSelectedListener = AddCategoryListener(this)


        // Evaluated once, at creation. Visibility changes made later by the category listener do
        // not re-run this check.
        if((generoSpinner.visibility == View.VISIBLE) || (generoSpinnerSubcat.visibility == View.VISIBLE)){
            checkboxUnisex.visibility = View.VISIBLE
            checkboxUnisex.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (checkboxUnisex.isChecked) {
                        checkresult = true

                    } else {

                        checkresult = false
                    }
                }
            })
        }

        // Keeps exchange and check mutually exclusive: turning the switch on hides the check box,
        // and turning it off shows the check box again.
        switchExchangeProductAdd.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                //Acción al presionar on
                if(switchExchangeProductAdd.isChecked){
                    if(switchExchangeProductAdd.isChecked && !checkboxCheck.isChecked){
                        switchresult = true
                        checkboxCheck.visibility = View.GONE
                    }
                    // If both are on, the switch is forced off with a warning. That change
                    // re-enters this listener's else branch, which clears switchresult and shows
                    // the check box.
                    if(switchExchangeProductAdd.isChecked && checkboxCheck.isChecked){
                        switchresult = false
                        Toast.makeText(
                            this@AddActivity,
                            "Los artículos de emprendedores no pueden intercambiarse!",
                            Toast.LENGTH_LONG
                        ).show()
                        switchExchangeProductAdd.isChecked = false
                    }
                }
                else{
                    switchresult = false
                    checkboxCheck.visibility = View.VISIBLE
                }
            }
        })


        // Same exclusion from the other side: turning the check on hides the exchange switch and
        // warns that the check can take up to two weeks.
        checkboxCheck.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                //Acción al presionar on
                if(checkboxCheck.isChecked){
                    if(checkboxCheck.isChecked && !switchExchangeProductAdd.isChecked){
                        checkbox = true
                        switchExchangeProductAdd.visibility = View.GONE
                        Toast.makeText(
                            this@AddActivity,
                            "El Check puede tardar hasta dos semanas! ",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // With both on, the switch is turned off. Its own listener then resets
                    // switchresult and makes this box visible again.
                    if(checkboxCheck.isChecked && switchExchangeProductAdd.isChecked){
                        checkbox = false
                        Toast.makeText(
                            this@AddActivity,
                            "Los artículos de emprendedores no pueden intercambiarse!",
                            Toast.LENGTH_LONG
                        ).show()
                        switchExchangeProductAdd.isChecked = false
                    }
                }
                else{
                    checkbox = false
                    switchExchangeProductAdd.visibility = View.VISIBLE
                }
            }
        })



        // Records the unisex box's state in checkBoxUnisexresult; this is the same view as
        // checkboxUnisex.
        checkBoxUnisex.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(checkBoxUnisex.isChecked){
                    checkBoxUnisexresult = true
                }
                else{
                    checkBoxUnisexresult = false
                }
            }
        })


        //Botón submit
        val submitBtn: Button = findViewById(R.id.submitButtonAdd)
        // notify is raised before saveData so that a submit which passes validation also writes a
        // notification request. The dialog is shown first so that every exit path of saveData has
        // one to dismiss.
        submitBtn.setOnClickListener{
            notify = true
            progressDialog()
            saveData()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Detaches the seller listener so database updates stop reaching a destroyed activity.
        refSender.removeEventListener(senderListener)
    }

    /**
     * Non-cancelable, so the user cannot close it by tapping outside or pressing back; only
     * dismissProgressDialog closes it.
     */
    private fun progressDialog() {
        customProgressDialog = Dialog(this@AddActivity)
        customProgressDialog.setContentView(R.layout.progress_dialog)
        customProgressDialog.setCancelable(false)
        customProgressDialog.show()
    }

    /**
     * internal, so classes in the same module that hold this activity can close the dialog.
     */
    internal fun dismissProgressDialog() {
        customProgressDialog.dismiss()
    }

    private fun loadRewardedVideoAd(){
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build() )
    }
    private fun showRewardedVideoAd(){
        // Does nothing if the ad has not finished loading or failed to load; submission continues
        // either way.
        if(mRewardedVideoAd.isLoaded){
            mRewardedVideoAd.show()
        }
    }

    override fun onRewardedVideoAdLoaded() {}

    override fun onRewardedVideoAdOpened() {}

    override fun onRewardedVideoStarted() {}

    override fun onRewardedVideoAdClosed() {}

    /**
     * The only ad callback that acts: the success message appears when the viewer earns the
     * reward.
     */
    override fun onRewarded(reward: RewardItem?) {
        Toast.makeText(this, "Artículo publicado exitosamente",  Toast.LENGTH_LONG).show()
    }

    override fun onRewardedVideoAdLeftApplication() {}

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {}

    override fun onRewardedVideoCompleted() {}


    /**
     * Formats the current date with FormatStyle.SHORT in the device locale, so the stored text
     * differs between locales.
     */
    private fun dateFromToday(){
        val date = LocalDateTime.now()
        // This Code Requires API Level 26!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // OREO
            this.date = date.format(
                DateTimeFormatter.ofLocalizedDate(
                    FormatStyle.SHORT
                )
            )
        }

    }



    /**
     * Runtime permission checks exist only from API 23. Below that the permission is granted at
     * install, so the gallery opens directly.
     */
    private fun checkearPermisos() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //6.0, Marshmallow
        {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED){

                val permisos = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

                // The user's answer arrives in onRequestPermissionsResult under PERMISSION_CODE.
                ActivityCompat.requestPermissions(this, permisos, PERMISSION_CODE)

            }
            else{
                choosePhotoFromGallary()
            }

        }

        else
        {
            choosePhotoFromGallary()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantedResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults)

        if (requestCode == PERMISSION_CODE) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if(grantedResults.isEmpty() || grantedResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permisos rechazados por primera vez", Toast.LENGTH_LONG).show()
            } else {
                choosePhotoFromGallary()
            }
        }
    }

    fun choosePhotoFromGallary() {
        // ACTION_PICK is limited to images, and the result comes back to onActivityResult under
        // IMAGE_PICK_GALLERY_CODE.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, IMAGE_PICK_GALLERY_CODE)
    }

    /**
     * Replaces the picked content URI with a local file: it copies the image, rotates and
     * recompresses it in place, shows a preview, then points image_uri at the file so the upload
     * sends the processed bytes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three conditions must hold. A cancelled pick returns without data and leaves any
        // earlier photo in place.
        if (requestCode == IMAGE_PICK_GALLERY_CODE && resultCode == RESULT_OK && data != null) {
            val selectedImageUri: Uri? = data.data
            // Set before the copy so that, if the resolver gives no stream, the original content
            // URI is still there to upload.
            image_uri = selectedImageUri
            try {
                val file = uriToFile(this, selectedImageUri!!, "sylanor_image_from_gallery")
                if (file != null) {
                    val originalPath = file.absolutePath
                    // Rewrites the file in place, so the preview and the upload both read the
                    // compressed, rotated version.
                    compressImage(originalPath, 1.0)//in MB
                    val uploadedImageView = findViewById<ImageView>(R.id.imageViewAdd)
                    setImage(uploadedImageView, file.absolutePath)
                    image_uri = Uri.fromFile(file)
                    Log.d("TAG", "File Saved::--->$image_uri")
                }

            } catch (e: IOException) {
                // On an IO failure image_uri stays on the content URI set above, and a short error
                // toast is shown.
                e.printStackTrace()
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Copies the stream behind a content URI into a new temp file. It returns null, and creates no
     * file, when the resolver supplies no stream.
     */
    @Throws(IOException::class)
    private fun uriToFile(context: Context, selectedImage: Uri, fileName: String): File? {
        var file: File? = null
        val inputStream = context.contentResolver.openInputStream(selectedImage)
        if (inputStream != null) {
            file = createImageFile(fileName)
            val fileOutputStream = FileOutputStream(file)
            inputStream.copyTo(fileOutputStream)
            inputStream.close()
            fileOutputStream.close()
        }
        return file

    }
    @Throws(IOException::class)
    private fun createImageFile(fileName: String = "temp_image"): File {
        // createTempFile adds a unique part to the prefix, so repeated picks never overwrite
        // earlier files.
        return File.createTempFile(
            fileName,
            ".jpg",
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )


    }
    /**
     * Decodes the image, rotates it by its EXIF orientation and re-encodes it as JPEG over the
     * same path, with a quality scaled to the target size.
     */
    @Throws(IOException::class)
    private fun compressImage(filePath: String, targetMB: Double = 1.0) {
        val bitmap: Bitmap = BitmapFactory.decodeFile(filePath)
        // Reads the orientation before the file is overwritten, defaulting to normal when the tag
        // is absent.
        val exif = ExifInterface(filePath)
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        // Re-encoding the bitmap drops the EXIF orientation, so the pixels are rotated first to
        // keep the photo upright.
        val angle = exifOrientationToDegrees(orientation)
        val rotatedBitmap = rotateImage(bitmap, angle.toFloat())
        try {
            val file = File(filePath)
            // Size in MB after integer division to KB: 3,670,016 bytes gives 3584 KB, which is 3.5
            // MB.
            val length: Double = (file.length() / 1024).toDouble() / 1024
            // Quality falls in proportion to how far the file is over target. For example, 3.5 MB
            // against a 1.0 target gives (1.0 / 3.5 * 100).toInt() = 28, while files at or under
            // the target keep 100. The size of the result is not measured.
            val quality = if( length > targetMB) (targetMB / length * 100).toInt() else 100
            val fileOutputStream = FileOutputStream(filePath)
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream)
            fileOutputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Applies the angle through a Matrix with filtering on; a 90 or 270 degree turn swaps the
     * output's width and height.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }


    /**
     * Skips Glide's memory and disk caches so the preview reads the freshly rewritten file rather
     * than a cached decode.
     */
    private fun setImage(imageView: ImageView, filePath: String) {
        Glide.with(imageView.context)
            .asBitmap()
            .load(filePath)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)

    }


    //Guardar datos
    private fun saveData() {

        // Reads every form value, then validates them in the order name, city, category, price,
        // description, photo. At the first gap it closes the dialog, shows a toast and an alert,
        // and stops.
        val uid: String = firebaseAuth.uid!!
        val name = findViewById<EditText>(R.id.nameAddEt).text.toString().trim()
        val dep = depSpinner.selectedItem.toString().trim()
        val city = citiesSpinner.selectedItem.toString().trim()
        // Category, size and gender are passed to the upload listener as AtomicReference holders
        // rather than plain strings.
        val category = AtomicReference<String?>(categoriesSpinner.selectedItem.toString().trim())
        val subcategory = subcategoriesSpinner.selectedItem.toString().trim()

        // Size stays empty unless the category is one of the three that use the size spinner.
        val size = AtomicReference<String?>("")
        if( category.get() == "Ropa infantil" || category.get() == "Zapatos infantiles" || category.get() == "Ropa maternidad y lactancia"){
            size.set(sizeSpinner.selectedItem.toString().trim())
        }
        val gender = AtomicReference<String?>("")
        // Example: the category "Mobiliario para habitación" takes its gender from generoSpinner
        // and leaves size empty.
        if( category.get() == "Ropa infantil" || category.get() == "Zapatos infantiles" || category.get() == "Mobiliario para habitación"){
            gender.set(generoSpinner.selectedItem.toString().trim())
        }
        // For "Útiles escolares" with the bags subcategory, gender comes from the subcategory's
        // own gender spinner instead.
        if( category.get() == "Útiles escolares" && subcategory=="Maletines, Cartucheras, Loncheras"){
            gender.set(generoSubcatSpinner.selectedItem.toString().trim())
        }
        val price = priceAddEt.text.toString().trim()

        val description = findViewById<EditText>(R.id.descriptionAddEt).text.toString().trim()
        // Taken before validation, so a rejected submit still uses up a value, and the next
        // attempt takes a new one.
        timestamp = System.currentTimeMillis().toString()

        // Throws if dateFromToday never set date.
        val trimmedDate: String = date.trim()

        if (TextUtils.isEmpty(name)) {
            dismissProgressDialog()
            Toast.makeText(this, "El nombre del producto es necesario",  Toast.LENGTH_LONG).show()
            showAlert()
                return
        }
        // Spinner values are empty only if their array entry is blank, so these checks mostly
        // guard the typed fields.
        if (TextUtils.isEmpty(city)) {
            dismissProgressDialog()
            Toast.makeText(this, "Tu ubicación es necesaria",  Toast.LENGTH_LONG).show()
            showAlert()
            return
        }
        if (TextUtils.isEmpty(category.get())) {
            dismissProgressDialog()
            Toast.makeText(this, "La categoría del producto es necesaria",  Toast.LENGTH_LONG).show()
            showAlert()
                return
        }
        if (TextUtils.isEmpty(price)) {
            dismissProgressDialog()
            Toast.makeText(this, "El precio del producto es necesario",  Toast.LENGTH_LONG).show()
            showAlert()
                return
        }
        if (TextUtils.isEmpty(description)) {
            dismissProgressDialog()
            Toast.makeText(this, "La descripción del producto es necesaria",  Toast.LENGTH_LONG).show()
            showAlert()
                return
        }


        // Checked last, after the text fields. image_uri is set only by a gallery pick and cleared
        // by clearData.
        if (image_uri == null) {
            dismissProgressDialog()
            Toast.makeText(this, "La foto del producto es necesaria",  Toast.LENGTH_LONG).show()
            showAlert()
                return
        }

        // Shown only after validation passes and before the upload starts; the upload does not
        // wait for the ad.
        showRewardedVideoAd()

        // Using the timestamp as the object name gives each submit its own storage path.
        val filePathAndName = "product_images/" + timestamp
        val storageReference = FirebaseStorage.getInstance().getReference(filePathAndName)
        // On success, every collected value goes to AddPhotoUploadedListener along with this
        // activity.
        storageReference.putFile(image_uri!!)
            .addOnSuccessListener(AddPhotoUploadedListener(this@AddActivity, uid, timestamp, category, city, trimmedDate, dep, description, gender, name, price, size, subcategory))
            .addOnFailureListener {
                // A failure closes the dialog and leaves the form as entered, so the user can
                // submit again.
                dismissProgressDialog()
                Toast.makeText(this, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
            }

        // Runs right after the upload is started, so the request is written before the upload's
        // outcome is known.
        if(notify) {
            newNotificationRequest()
        }
        // Reset so that only a fresh tap on submit raises it again.
        notify = false
    }

    /**
     * Restores the form to its starting state: no image, empty texts, first spinner entries and
     * all toggles off. It is internal so other classes in the module can call it.
     */
    internal fun clearData(){
        image_uri = null
        findViewById<ImageView>(R.id.imageViewAdd).setImageResource(R.drawable.ic_image)
        findViewById<EditText>(R.id.nameAddEt).setText("")
        depSpinner.setSelection(0)
        citiesSpinner.setSelection(0)
        categoriesSpinner.setSelection(0)
        subcategoriesSpinner.setSelection(0)
        sizeSpinner.setSelection(0)
        priceAddEt.setText("")
        findViewById<EditText>(R.id.descriptionAddEt).setText("")
        switchExchangeProductAdd.isChecked = false
        switchresult = false
        // Turning the check box off runs its listener, which shows the exchange switch again, as
        // the switch's listener does for the check box.
        checkboxCheck.isChecked = false
        checkbox = false
        checkboxUnisex.isChecked = false
        checkresult = false
    }

    /**
     * Writes one entry per seller under "NotUsers", keyed by uid. setValue replaces any earlier
     * entry, so only the latest product's request is kept there.
     */
    private fun newNotificationRequest(){
        val refNotify = FirebaseDatabase.getInstance().getReference().child("NotUsers")
        val productMap = HashMap<String, String>()
        productMap["sellerName"] = "${senderName}"
        productMap["uid"] = "${firebaseAuth.uid!!}"
        productMap["productId"] = "${timestamp}"
        refNotify.child(firebaseAuth.uid!!).setValue(productMap)
    }

    /**
     * Generic missing-field dialog, shown alongside the specific toast from each validation
     * branch.
     */
    private fun showAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setMessage("Falta algún campo por llenar.")
        builder.setPositiveButton("Aceptar",null)
        val dialog :AlertDialog = builder.create()
        dialog.show()
    }

    private

    /**
     * Maps an EXIF orientation to the angle rotateImage applies. Mirrored or unknown orientations
     * map to 0, meaning no rotation.
     */
    fun exifOrientationToDegrees(exifOrientation: Int): Int {
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }



    }
