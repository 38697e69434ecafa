/*
 * Lets a user edit a product record stored at "Products/<productId>" in Firebase Realtime
 * Database, using the id from the launching intent. onCreate sets up the spinners and a rewarded
 * ad, and loadProductDetails fills the form through asynchronous single reads. Picking a new photo
 * goes through a storage permission check and the gallery; the photo is then copied to a temp
 * file, rotated, re-encoded and previewed, and its file Uri is kept in image_uri. On submit,
 * saveData checks the fields, then either updates the text fields directly or first uploads the
 * photo to Storage, and it may also write a NotProduct entry. The fields image_uri, switchresult,
 * checkresult and productCheck are shared between those callbacks and saveData, so the order in
 * which they are set decides what gets saved.
 */
package com.sylanor.sylanor

import android.Manifest
import android.app.Activity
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
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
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
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

import kotlin.io.copyTo

/**
 * Implements RewardedVideoAdListener so the activity itself gets the ad callbacks; only onRewarded
 * does anything.
 */
class EditActivity : AppCompatActivity(), RewardedVideoAdListener {

    private lateinit var firebaseAuth: FirebaseAuth

    private lateinit var database: FirebaseDatabase
    /**
     * Points at the "Products" root; every read and write in this class targets its child named
     * productId.
     */
    internal lateinit var refProduct: DatabaseReference
    companion object {
        private const val TAG = "EditActivity"
        /**
         * Request codes that onRequestPermissionsResult and onActivityResult match against to
         * route results.
         */
        private const val PERMISSION_CODE = 100
        private const val IMAGE_PICK_GALLERY_CODE = 400
    }
    private var tagName = TAG
    internal lateinit var depSpinner: Spinner
    internal lateinit var citiesSpinner: Spinner
    internal lateinit var categoriesSpinner: Spinner
    internal lateinit var subcategoriesSpinner: Spinner
    internal lateinit var generoSpinner: Spinner
    internal lateinit var generoSubcatSpinner: Spinner
    internal lateinit var sizeSpinner: Spinner
    internal lateinit var priceEditEt: EditText
    /**
     * Holds the stored productCheck value as the text "true" or "false"; when it is "true",
     * saveData forces the exchange flag off.
     */
    internal var productCheck:String = "false"
    /**
     * Set first from the intent extra and then replaced by the id stored in the record once
     * loadProductDetails receives it.
     */
    internal lateinit var productId: String
    internal lateinit var check:String
    /**
     * checkresult is loaded from productUnisex and switchresult from productExchange; saveData
     * writes both back as "true"/"false" strings.
     */
    var checkresult = false
    var switchresult = false
    /**
     * Set true by the submit button and reset at the end of saveData, so a notification request is
     * written only once per press.
     */
    var notify = false

    /**
     * When non-null at submit time, saveData uploads this Uri to Storage; when null, it updates
     * only the text fields.
     */
    internal var image_uri: Uri? = null

    private lateinit var mRewardedVideoAd: RewardedVideoAd
    /**
     * Created anew by progressDialog; calling dismissProgressDialog before any progressDialog call
     * throws, because the lateinit field is not yet set.
     */
    private lateinit var customProgressDialog : Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        productId = "${intent.getStringExtra("productId")}"

        title = "Editar Artículo"

        // The ad SDK is initialised before the rewarded ad instance is taken and the first load is
        // requested.
        MobileAds.initialize(this)

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.rewardedVideoAdListener = this
        loadRewardedVideoAd()

        firebaseAuth = FirebaseAuth.getInstance()

        database = FirebaseDatabase.getInstance()
        refProduct = database.getReference("Products")

        // The listeners registered here touch the spinner fields only in their callbacks, which
        // run on the main thread after onCreate returns, so the spinners assigned below are set by
        // then.
        loadProductDetails()
        findViewById<ImageView>(R.id.pickImagesBtnEdit).setOnClickListener{
            checkearPermisos()
        }

        val price = findViewById<EditText>(R.id.priceEditEt)
        // Clearing the transformation method shows the price exactly as typed, without any masking
        // the layout may set.
        price.transformationMethod = null

        depSpinner = findViewById<View>(R.id.depSpinnerEdit) as Spinner
        // The same string array is searched in loadProductDetails to restore the stored
        // department, so both must use one resource.
        var depAdapter = ArrayAdapter.createFromResource(this, R.array.tspinnerDep, android.R.layout.simple_spinner_dropdown_item)
        depSpinner.setAdapter(depAdapter)

        citiesSpinner = findViewById<View>(R.id.citiesSpinnerEdit) as Spinner

        // citiesSpinner gets no adapter in this file; EditDepartmentListener receives the
        // activity, whose internal spinner fields it can reach.
        depSpinner.setOnItemSelectedListener(EditDepartmentListener(this))

        categoriesSpinner = findViewById<View>(R.id.categoriesSpinnerEdit) as Spinner
        var categoriesSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.tspinnerCategories, android.R.layout.simple_spinner_dropdown_item)
        categoriesSpinner.setAdapter(categoriesSpinnerAdapter)

        generoSpinner = findViewById<View>(R.id.generoSpinnerEdit) as Spinner
        subcategoriesSpinner = findViewById<View>(R.id.subcategoriesSpinnerEdit) as Spinner
        generoSubcatSpinner = findViewById<View>(R.id.generoSpinnerSubcatEdit) as Spinner
        sizeSpinner = findViewById<View>(R.id.sizeSpinnerEdit) as Spinner
        priceEditEt = findViewById(R.id.priceEditEt)
        // Subcategory, gender and size spinners get no adapter here; EditCategoryListener receives
        // the activity as well.
        categoriesSpinner.setOnItemSelectedListener(EditCategoryListener(this))

        findViewById<Button>(R.id.submitButtonEdit).setOnClickListener {
            // The dialog is shown before saveData because each validation failure and the update
            // and upload-failure callbacks call dismissProgressDialog.
            notify = true
            progressDialog()
            saveData()
        }


    }

    //Funciones para cargar la animación de carga.

    private fun progressDialog() {
        customProgressDialog = Dialog(this)
        customProgressDialog.setContentView(R.layout.progress_dialog)
        // Not cancelable, so the user cannot close it while a save is running.
        customProgressDialog.setCancelable(false)
        customProgressDialog.show()
    }

    fun dismissProgressDialog() {
        customProgressDialog.dismiss()
    }



    //Funciones para los anuncios de recompensa.
    private fun loadRewardedVideoAd() {
        // Starts an asynchronous load; the ad can be shown only after it has finished.
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                AdRequest.Builder().build())
    }
    private fun showRewardedVideoAd(){
        // If the ad has not loaded yet nothing is shown, and the save continues either way.
        if(mRewardedVideoAd.isLoaded()){
            mRewardedVideoAd.show();
        }
    }

    override fun onRewardedVideoAdClosed() {

    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {

    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdOpened() {

    }

    override fun onRewardedVideoStarted() {

    }

    /**
     * The only ad callback that acts; the success toast appears when the reward is earned,
     * independently of the database result.
     */
    override fun onRewarded(rewardItem: RewardItem?) {
        Toast.makeText(this, "Artículo editado exitosamente", Toast.LENGTH_LONG).show()
    }

    override fun onRewardedVideoCompleted() {

    }


    private fun checkearPermisos() {
        //Android es 6.0 Marh o superior
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Verificar si se tiene el permiso de lectura del almacenamiento
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                //No concedidos, solicitar persmisos
                var permisos = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE)
                // The answer comes back in onRequestPermissionsResult with PERMISSION_CODE.
                ActivityCompat.requestPermissions(this,permisos, PERMISSION_CODE)
            } else {
                //permisos ya concedidos
                choosePhotoFromGallary()
            }
        } else {
            //Sistema menor a marshmellow, no es necesario solicitar permisos en tiempo de ejecución
            choosePhotoFromGallary()
        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantedResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults)
        when(requestCode) {
            PERMISSION_CODE -> {
                //Selección del usuario: Permitir ó negar?
                if(grantedResults.isEmpty() || grantedResults[0] != PackageManager.PERMISSION_GRANTED){
                    //Permiso denegado
                    Toast.makeText(this, "Permisos rechazados por primera vez",
                        Toast.LENGTH_LONG).show()
                } else {
                    //Permiso concedido
                    choosePhotoFromGallary()
                }
            }
        }
    }

    //Instrucciones para abrir la galería (Se abre un activity)
    fun choosePhotoFromGallary(){
        // ACTION_PICK restricted to images; the chosen item comes back in onActivityResult under
        // IMAGE_PICK_GALLERY_CODE.
        val galleryIntent = Intent(Intent.ACTION_PICK)
        galleryIntent.type = "image/*"
        startActivityForResult(galleryIntent, IMAGE_PICK_GALLERY_CODE)
    }


    //Acá obtenemos y procesamos la imagen que se ha seleccionado
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing data leaves image_uri as it was.
        if (resultCode == Activity.RESULT_OK && data != null){
            if(requestCode == IMAGE_PICK_GALLERY_CODE){

                image_uri = data.data

                try {
                    // The content is copied to a real file because BitmapFactory.decodeFile and
                    // ExifInterface below need a file path.
                    val file = uriToFile(this, image_uri!!, "sylanor_image_from_gallery")
                    file?.let {
                        val filePath = it.absolutePath
                        // compressImage rewrites this same file in place, so the preview and the
                        // later upload both use the rotated, re-encoded image.
                        compressImage(filePath, 1.0)

                        val imageView = findViewById<ImageView>(R.id.imageViewEdit)
                        setImage(imageView, filePath)

                        // The content Uri is replaced with a file Uri, which is what saveData
                        // passes to putFile.
                        image_uri = Uri.fromFile(file)

                        Log.d("TAG", "File Saved::--->" + image_uri)
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here; FileNotFoundException from openInputStream
                    // is one of them.
                    e.printStackTrace()
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    // Crea un archivo temporal para almacenar la imagen seleccionada
    private fun createImageFile(fileName: String = "temp_image"): File {
        // If external storage is unavailable this is null, and File.createTempFile then falls back
        // to the default temp directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile appends a unique number to the prefix, so each pick gets a new file.
        return File.createTempFile(fileName, ".jpg", storageDir)
    }

    // Copia el contenido del Uri a un archivo temporal
    private fun uriToFile(context: Context, uri: Uri, fileName: String): File? {
        // openInputStream may return null, in which case null is returned and the caller skips
        // processing.
        val inputStream = context.contentResolver.openInputStream(uri)
        inputStream?.let {
            val file = createImageFile(fileName)
            val outputStream = FileOutputStream(file)
            // Kotlin's InputStream.copyTo copies every byte before both streams are closed.
            it.copyTo(outputStream)
            it.close()
            outputStream.close()
            return file
        }
        return null
    }

    //Gira la imagen y la comprime
    private fun compressImage(filePath: String, targetMB: Double = 1.0) {
        var bitmap = BitmapFactory.decodeFile(filePath)
        val exif = ExifInterface(filePath)
        // Orientation is read before the file is overwritten, because the JPEG written by
        // Bitmap.compress carries no EXIF, so the rotation is applied to the pixels instead.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val rotationDegrees = exifOrientationToDegrees(orientation)
        bitmap = rotateImage(bitmap, rotationDegrees.toFloat())

        try {
            val file = File(filePath)
            // Size is taken from the copied original before re-encoding, using whole-KB integer
            // division.
            var fileSizeInBytes = file.length()
            var fileSizeInKB = fileSizeInBytes / 1024
            var fileSizeInMB = fileSizeInKB.toDouble() / 1024

            var quality = 100
            // Example: a 4 MB file with targetMB 1.0 gives quality 1.0/4*100 = 25; a 0.8 MB file
            // keeps quality 100. The output size is not measured afterwards.
            if (fileSizeInMB > targetMB) {
                quality = (targetMB / fileSizeInMB * 100).toInt()
            }

            // Opening the stream truncates the source file; that is possible because the bitmap is
            // already decoded into memory.
            val outputStream = FileOutputStream(filePath)
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Fución para traducir la rotación de la imagen
    private fun exifOrientationToDegrees(exifOrientation: Int): Int {
        // Only the three pure rotations are mapped; mirrored or transposed orientations fall
        // through to 0.
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    //Rotación de la imágen
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // With angle 0 the matrix is the identity and the copy keeps the same size; for 90 or 270
        // the width and height swap.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    //Con Glide se carga la imágen para ser mostrada
    private fun setImage(imageView: ImageView, filePath: String) {
        // Memory and disk caches are skipped so the preview is decoded from the file's current
        // contents, which compressImage has just rewritten.
        Glide.with(imageView.context)
                .asBitmap()
                .load(filePath).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
    }

    //Esta fución carga los datos del producto desde la base de datos
    private fun loadProductDetails() {

        // A one-time read of the whole product node; later changes in the database do not update
        // the form.
        refProduct.child(productId).addListenerForSingleValueEvent(object  : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(TAG, "Failed to read value.", databaseError.toException())
            }
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // String templates turn a missing child's null value into the text "null",
                    // which the toBoolean and indexOf calls below then treat as no match.
                    productId = "${dataSnapshot.child("productId").value}"
                    val productCategory = "${dataSnapshot.child("productCategory").value}"
                    val productDep = "${dataSnapshot.child("productDep").value}"
                    val productDescription = "${dataSnapshot.child("productDescription").value}"
                    val productExchange = "${dataSnapshot.child("productExchange").value}"
                    val productImage = "${dataSnapshot.child("productImage").value}"
                    val productName = "${dataSnapshot.child("productName").value}"
                    val productUnisex = "${dataSnapshot.child("productUnisex").value}"

                val nameEt = findViewById<EditText>(R.id.nameEditEt)
                val descriptionEt = findViewById<EditText>(R.id.descriptionEditEt)
                nameEt.setText(productName)
                descriptionEt.setText(productDescription)

                // The stored text must exactly match an entry in the same array the adapter was
                // built from.
                val index = resources.getStringArray(R.array.tspinnerDep).indexOf(productDep)
                depSpinner.setSelection(index)

                val categoryIndex = resources.getStringArray(R.array.tspinnerCategories).indexOf(productCategory)
                categoriesSpinner.setSelection(categoryIndex)

                image_uri = Uri.parse(productImage)

                // toBoolean is true only for "true", ignoring case; anything else, including
                // "null", gives false.
                switchresult = (productExchange.toBoolean())

                val switchExchange = findViewById<Switch>(R.id.switchExchangeProductEdit)
                // Setting isChecked here also fires the change listener registered at the end of
                // this method, which sets switchresult to the same value.
                switchExchange.isChecked = switchresult

                checkresult = (productUnisex.toBoolean())

                val cbox = findViewById<CheckBox>(R.id.checkboxUnisexEdit)
                cbox.isChecked = checkresult

                try {
                    // Load failures at runtime go to the error drawable asynchronously; the catch
                    // below only covers exceptions thrown while building the request.
                    Glide.with(this@EditActivity) //Contexto de la actividad
                        .load(productImage) //Imagen que se va a cargar
                        .fitCenter()
                        .centerCrop()
                        .placeholder(R.drawable.ic_image) //Mientras Glide carga la imagen, se muestra una por defecto
                        .error(R.drawable.ic_image)     //Si se presenta un error al momento de cargar la imagen, se muestra la que está por defecto
                        .fallback(R.drawable.ic_image)  //Si no existe una imagen de respaldo, se muestra por defecto
                        .into(findViewById<ImageView>(R.id.imageViewEdit))
                    // Both paths reset image_uri to null, so the stored image is not uploaded
                    // again and saveData takes the text-only branch unless a new photo is picked.
                    image_uri = null;
                }catch (e: Exception){
                    val iv = findViewById<ImageView>(R.id.imageViewEdit)!!
                    iv.setImageResource(R.drawable.ic_image)
                    image_uri = null;
                }

            }
        })
        // A separate read of productCheck; its callback and the one above can arrive in either
        // order, since they touch different views and fields.
        try {
            refProduct.child(
                productId
            )
                .child("productCheck")
                .addListenerForSingleValueEvent(object : ValueEventListener {

                    override fun onDataChange(snapshot: DataSnapshot) {
                        // If the child does not exist, productCheck keeps its default "false" and
                        // the switch stays as laid out.
                        if (snapshot.exists()) {
                            val check = "${snapshot.value}"
                            // A stored "true" hides the exchange switch; the matching rule in
                            // saveData forces the exchange flag off as well.
                            if (check.equals("true")) {
                                productCheck = "true"
                                val switchExchange =
                                    findViewById<Switch>(R.id.switchExchangeProductEdit)
                                switchExchange.visibility = View.GONE
                            }
                            if (check.equals("false")) {
                                productCheck = "false"
                                val switchExchange =
                                    findViewById<Switch>(R.id.switchExchangeProductEdit)
                                switchExchange.visibility = View.VISIBLE
                            }
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.w(TAG, "Failed to read value.", error.toException())
                    }

                })
        } catch (ex: Exception){
            // Reached only on a synchronous exception while registering the listener, not on a
            // read error, which goes to onCancelled.
            productCheck = "false"
            val switchExchange = findViewById<Switch>(R.id.switchExchangeProductEdit)
            switchExchange.visibility = View.VISIBLE
        }

        val switchExchange = findViewById<Switch>(R.id.switchExchangeProductEdit)
        // Keeps switchresult in step with the switch; the checked argument equals isChecked, which
        // is what the body reads.
        switchExchange.setOnCheckedChangeListener(object  : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {

                val switchExchange = findViewById<Switch>(R.id.switchExchangeProductEdit)
                if(switchExchange.isChecked) {
                    switchresult = true
                }
                if(!switchExchange.isChecked){
                    switchresult = false
                }

            }

        })
    }

    private fun saveData(){
        //Capturar los datos de los components
        val productName = findViewById<EditText>(R.id.nameEditEt).text.toString().trim()
        val productDep = depSpinner.selectedItem.toString().trim()
        val productCity = citiesSpinner.selectedItem.toString().trim()
        val productCategory = categoriesSpinner.selectedItem.toString().trim()
        val productSubcategory = subcategoriesSpinner.selectedItem.toString().trim()

        // AtomicReference serves as a mutable holder that is also handed to
        // EditPhotoUploadedListener; it starts as "" so categories without a size send an empty
        // string.
        val productSize = AtomicReference<String?>("")
        // Example: "Ropa infantil" sets both size and gender, "Ropa maternidad y lactancia" only
        // size, and "Mobiliario para habitación" only gender.
        if(productCategory.equals("Ropa infantil") || productCategory.equals("Zapatos infantiles") || productCategory.equals("Ropa maternidad y lactancia")) {
            productSize.set(sizeSpinner.selectedItem.toString().trim())
        }

        val productGenero = AtomicReference<String?>("")
        if(productCategory.equals("Ropa infantil") || productCategory.equals("Zapatos infantiles") || productCategory.equals("Mobiliario para habitación")) {
            productGenero.set(generoSpinner.selectedItem.toString().trim())
        }
        // For that school-supplies subcategory, gender is taken from generoSubcatSpinner instead.
        if(productCategory.equals("Útiles escolares") && productSubcategory.equals("Maletines, Cartucheras, Loncheras")) {
            productGenero.set(generoSubcatSpinner.selectedItem.toString().trim())
        }

        val productPrice = priceEditEt.text.toString().trim()
        val productDescription = findViewById<EditText>(R.id.descriptionEditEt).text.toString().trim()

        // For products flagged productCheck "true", exchange is forced off; unchecking the switch
        // also fires its listener, which sets switchresult false again.
        if(this.productCheck.equals("true")){
            this.switchresult = false
            Toast.makeText(this, "Los artículos de emprendedores no pueden intercambiarse!", Toast.LENGTH_LONG).show()
            val switchExchangeProduct = findViewById<Switch>(R.id.switchExchangeProductEdit)
            switchExchangeProduct.isChecked = false
        }


        // Checks run in this order and stop at the first empty field; each one dismisses the
        // dialog shown by the submit button before alerting.
        if(TextUtils.isEmpty(productName)){
            dismissProgressDialog()
            Toast.makeText(this, "El nombre del producto es necesario", Toast.LENGTH_LONG).show()
            this.showAlert()
            return
        }
        if(TextUtils.isEmpty(productCity)){
            dismissProgressDialog()
            Toast.makeText(this, "Tu ubicación es necesaria", Toast.LENGTH_LONG).show()
            this.showAlert()
            return
        }
        if(TextUtils.isEmpty(productCategory)){
            dismissProgressDialog()
            Toast.makeText(this, "La categoría del producto es necesaria", Toast.LENGTH_LONG).show()
            showAlert()
            return
        }
        if(TextUtils.isEmpty(productPrice)){
            dismissProgressDialog()
            Toast.makeText(this, "El precio del producto es necesario", Toast.LENGTH_LONG).show()
            showAlert()
            return
        }
        if(TextUtils.isEmpty(productDescription)){
            dismissProgressDialog()
            Toast.makeText(this, "La descripción del producto es necesaria", Toast.LENGTH_LONG).show()
            showAlert()
            return
        }
        //Si la imagen es nula, actualizar datos sin imágen
        if(image_uri == null) {

            // The ad is shown on both branches before the write starts; the write does not wait
            // for the ad.
            showRewardedVideoAd()

            // Every value is stored as a string, with booleans as "true"/"false"; productImage is
            // not in the map, so the stored image URL stays as it is.
            val hashMap = HashMap<String, String>()
            hashMap["productName"] = "${productName}"
            hashMap["productDep"] = "${productDep}"
            hashMap["productCity"] = "${productCity}"
            hashMap["productCategory"] = "${productCategory}"
            hashMap["productSubcategory"] = "${productSubcategory}"
            hashMap["productGenero"] = "${productGenero.get()}"
            hashMap["productSize"] = "${productSize.get()}"
            hashMap["productPrice"] = "${productPrice}"
            hashMap["productDescription"] = "${productDescription}"
            hashMap["productUnisex"] = "${checkresult}".trim()
            hashMap["productExchange"] = "${switchresult}".trim()

            // updateChildren overwrites only the listed keys and leaves the rest of the product
            // node untouched.
            refProduct.child(productId)
                .updateChildren(hashMap)
                .addOnCompleteListener(object  : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            Toast.makeText(this@EditActivity, "Operación exitosa", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@EditActivity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                        }
                        // Runs after both success and failure, so the progress dialog always
                        // closes on this branch.
                        dismissProgressDialog()
                    }
                })
        } else {
            //la imagen se encuentra seleccionada, actualizar al storage con id (nombre de la imagen)
            //actualizar imágen primero
            showRewardedVideoAd()
            // The Storage path is keyed by productId, so a new upload replaces the object already
            // stored at that path.
            val filePathAndName = "product_images/"+ productId
            val storageReference = FirebaseStorage.getInstance().getReference(filePathAndName)
            // The non-null assertion is backed by the branch condition on image_uri.
            storageReference.putFile(image_uri!!)
                .addOnSuccessListener(EditPhotoUploadedListener(this, productCategory, productCity, productDep,
                    productDescription, productGenero, productName, productPrice, productSize, productSubcategory))
                .addOnFailureListener {
                    // On upload failure, the progress dialog is closed here.
                    Toast.makeText(this, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                    dismissProgressDialog()
                }
        }

        // Runs right after the update or upload has started, without waiting for its result;
        // validation failures return before reaching this.
        if (notify){
            newNotificationRequest()
        }
        this.notify = false
        return
    }

    private fun newNotificationRequest(){
        // Entries sit under "NotProduct" keyed by productId; setValue replaces the whole entry on
        // each submit.
        val database = FirebaseDatabase.getInstance().reference.child("NotProduct")
        val nameEt = findViewById<EditText>(R.id.nameEditEt).text.toString().trim()

        val hashMap = HashMap<Any, String>()
        hashMap["productName"] = "${nameEt}"
        // Requires a signed-in user; the non-null assertion throws when uid is null.
        hashMap["uid"] = "${firebaseAuth.uid!!}"
        hashMap["productId"] = "${productId}"

        database.child(productId).setValue(hashMap)
    }

    //Muestra un mensaje al usuario indicando que falta algún campo por llenar
    private fun showAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setMessage("Falta algún campo por llenar.")
        // A null listener means "Aceptar" just closes the dialog.
        builder.setPositiveButton("Aceptar", null);
        val dialog = builder.create();
        dialog.show()
    }

}
