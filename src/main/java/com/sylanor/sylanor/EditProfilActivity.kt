/*
 * Lets a signed-in user edit their profile: it loads the user's record from the Realtime Database
 * into a form, can fill the city field from the device location, and writes the form back on save.
 * A value listener, kept in fields so onDestroy can remove it, fills the form and copies the
 * show-phone flag into switchresult, which the save path reads. Saving writes the full record
 * under Users/<uid>, the public name and location under PublicInfo/<uid>, and the same three
 * fields to a Firestore document keyed by the loaded email. The location path checks permission,
 * then enabled providers, then tries the cached last location before asking for fresh fixes, and
 * turns coordinates into a locality name.
 */
package com.sylanor.sylanor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import java.io.IOException
import java.util.Locale

class EditProfilActivity : AppCompatActivity() {


    // Firebase auth
    private lateinit var firebaseAuth: FirebaseAuth

    // Referancias a nuestra BD
    // Obtenemos referencia de Firebase Database
    private lateinit var database: FirebaseDatabase
    /**
     * Stays empty until the first snapshot arrives, so an empty value means the profile has not
     * loaded yet; both save methods check it, and it is the Firestore document id.
     */
    private var email: String = ""
    private lateinit var referance : DatabaseReference
    private lateinit var ref : DatabaseReference
    private lateinit var listener : ValueEventListener
    private lateinit var name :String
    private lateinit var city : String
    private lateinit var phone : String
    /**
     * Mirror of the show-phone switch, set by both the loaded data and the user's toggles, and
     * written out by saveData as the text "true" or "false".
     */
    var switchresult = false

    //Firestore
    private val db = FirebaseFirestore.getInstance()

    // Mostrar ubicacion
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    lateinit var locationRequest: LocationRequest
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private var PERMISSION_ID: Int = 1000




    override fun  onCreate(savedInstanceState : Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profil)
        title = "Editar Perfil"

        // Configuramos la referencia a nuestra BD
        // Inicialización de variables
        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        referance = database.getReference("Users")
        // Needs a signed-in user, because loadUserDetails uses firebaseAuth.uid!! and throws if
        // there is none.
        loadUserDetails()

        //Mostrar Ubicacion
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        val gpsLocation = findViewById<ImageView>(R.id.gpsLocation)

        gpsLocation.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                getLastLocation()
            }
        })

        val savebtn = findViewById<Button>(R.id.saveButton)
        savebtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                // Each save method reads the form itself; saveData returns early when the profile
                // has not loaded, while saveFirebaseCloud shows an error toast in that case.
                saveData()
                saveFirebaseCloud()
            }
        })

    }

    private fun  loadUserDetails(){

        // Obten info de la BD
        ref = referance.child(firebaseAuth.uid!!)
        // addValueEventListener fires once with the current data and again on every later change
        // under this user's node, refilling the form each time.
        listener = ref.addValueEventListener(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError) {
                // Fallo en onCancelled
                Log.w("TAG", "Failed to read value.", error.toException())
            }

            // String templates turn a missing child into the text "null", so an absent field shows
            // up as "null" in the form.
            override fun onDataChange(snapshot: DataSnapshot) {

                //Get data

                name = "${snapshot.child("name").value}"
                city = "${snapshot.child("location").value}"
                phone = "${snapshot.child("phone").value}"
                email = "${snapshot.child("email").value}"
                val showPhoneValue = "${snapshot.child("showPhone").value}"

                findViewById<EditText>(R.id.nameEdit).setText(name)
                findViewById<EditText>(R.id.locationEdit).setText(city)
                findViewById<EditText>(R.id.phoneEdit).setText(phone)

                // toBoolean is true only for "true", ignoring case, so "true" gives true and
                // "false", "null" or anything else gives false.
                switchresult = showPhoneValue.toBoolean()

                // setChecked also fires the change listener registered below, which stores the
                // same value again.
                findViewById<Switch>(R.id.showPhone).setChecked(switchresult)
            }

        })


        findViewById<Switch>(R.id.showPhone).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                var switchShow = findViewById<Switch>(R.id.showPhone)

                if(switchShow.isChecked){
                    switchresult = true
                }else{
                    switchresult = false
                }
            }

        })
    }

    override fun onDestroy() {
        // Unregisters the listener so later database changes no longer reach this activity's
        // views; ref and listener were both set in onCreate.
        ref.removeEventListener(listener)
        super.onDestroy()
    }

    private fun saveFirebaseCloud(){

        // get Data

        val name = findViewById<EditText>(R.id.nameEdit).text.toString().trim();
        val location = findViewById<EditText>(R.id.locationEdit).text.toString().trim()
        val phone = findViewById<EditText>(R.id.phoneEdit).text.toString().trim()

        val email = email.trim()

        // The email comes from the loaded snapshot, so this branch runs only after the profile has
        // loaded.
        if (email.length>0){

            // send data
            db.collection("users").document(email).update(mapOf(
                "location" to location,
                "name" to name,
                "phone" to phone))

        }else{
            Toast.makeText(this, "Algo salio mal, intenta de nuevo más tarde", Toast.LENGTH_LONG).show()

        }
    }

    private fun saveData(){

        // Sin el perfil cargado el formulario está vacío y borraría los datos guardados
        if (email.isEmpty()) return

        // get Data

        val name = findViewById<EditText>(R.id.nameEdit).text.toString().trim();
        val location = findViewById<EditText>(R.id.locationEdit).text.toString().trim()
        val phone = findViewById<EditText>(R.id.phoneEdit).text.toString().trim()

        //Setup data in hashmap

        val hmap: HashMap<String, Any?> = HashMap()
        // The string templates store plain text for each field.
        hmap.put("name", "$name")
        hmap.put("location", "$location")
        hmap.put("phone", "$phone")
        // showPhone is stored as the text "true" or "false", which loadUserDetails reads back with
        // toBoolean.
        hmap.put("showPhone", "${switchresult}" )

        // Save to BD
        referance.child(firebaseAuth.uid!!).updateChildren(hmap).addOnCompleteListener(object : OnCompleteListener<Void>{
            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    Toast.makeText(this@EditProfilActivity, "Operación exitosa", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this@EditProfilActivity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                }
            }
        })

        val database : FirebaseDatabase = FirebaseDatabase.getInstance()

        val myRef = database.reference.child("PublicInfo")

        val map : HashMap<String, Any?> = HashMap()
        map.put("name", "$name")
        map.put("location", "$location")

        // Only name and location go to the PublicInfo copy; phone and showPhone stay under Users.
        myRef.child(firebaseAuth.uid!!).updateChildren(map)
    }

    // Mostrando la ubicacion
    private fun getLastLocation(){
        // Either location permission is enough here; without one, the system dialog is shown and
        // nothing else happens until the icon is tapped again.
        if (checkPermission()){
            if (isLocationEnable()){
                fusedLocationProviderClient.lastLocation.addOnCompleteListener(object : OnCompleteListener<Location>{
                    override fun onComplete(task: Task<Location>) {
                        val location: Location?=task.result
                        // lastLocation can be null when the device holds no cached fix, so a fresh
                        // request is made instead.
                        if (location == null){
                            getNewLocation()
                        }else{

                            var cityName: EditText = findViewById(R.id.locationEdit);
                            cityName.setText(""+getCityName(location.latitude, location.longitude))

                        }
                    }
                })
            }else{
                Toast.makeText(this, "Por favor", Toast.LENGTH_LONG).show()
            }

        }else{
            requestPermission()
        }
    }





    private fun getNewLocation(){
        // Zero intervals ask for fixes as fast as possible, and numUpdates = 2 ends the request
        // after two results, each of which rewrites the location field.
        locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 0
        locationRequest.fastestInterval = 0
        locationRequest.numUpdates = 2
        // Checked again here because requestLocationUpdates needs a granted location permission.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED

        ){
            requestPermission()
            return

        }

        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    /**
     * Built when the activity is created, so it exists before any click can call getNewLocation.
     */
    private val locationCallback = object : LocationCallback(){
        override fun onLocationResult(locationResult: LocationResult) {

            var lastLocation: Location = locationResult.lastLocation

            var cityName: EditText = findViewById(R.id.locationEdit)
            // Uses the newest fix in the batch.
            cityName.setText(""+getCityName(lastLocation.latitude, lastLocation.longitude))
        }
    }


    private fun checkPermission() : Boolean{

        if(
            ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED ){

            return true
        }

        return false

    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ),

            PERMISSION_ID
        )
    }

    private fun isLocationEnable(): Boolean{
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Either the GPS or the network provider being on counts as location being enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Returns the locality of the first address found, or an empty string when the geocoder throws
     * IOException, finds no address, or the address has no locality.
     */
    private fun getCityName(lat: Double, long: Double) : String{
        var cityname: String = ""


        val geoCoder = Geocoder(this, Locale.getDefault())
        // A maxResults of 1 asks for at most one address for these coordinates.
        val address = try { geoCoder.getFromLocation(lat, long, 1) } catch (e: IOException) { null }

        cityname = address?.getOrNull(0)?.locality ?: ""

        return cityname

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_ID){
            // Only the first entry, fine location, is checked, and the result is just logged; the
            // lookup is not retried.
            if (grantResults.size >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.d("Debug:", "You have the permission")
            }
        }
    }
}
