/*
 * Runs the sign-up screen: on creation it shows a rules dialog, fills a department spinner from a
 * resource array, and swaps the adapter of the cities spinner each time a department is picked, so
 * the city list follows the chosen position. It logs an analytics event, and if shared preferences
 * already hold both an email and a provider it hides the form, opens HomeActivity and finishes
 * this activity. Clicks on the save button go to a SignUpButtonListener built with this activity.
 * The two save methods read the form's name, email and selected city, plus a phone number from
 * UserPrefsApplication.prefs, and write them to Firestore and to several Realtime Database nodes.
 * Both save methods depend on fields set in onCreate, so they must only be called after it has
 * run.
 */
package com.sylanor.sylanor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sylanor.sylanor.fragments.RulesDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : AppCompatActivity() {

    // Set in onCreate; its uid is the key for every Realtime Database write and is stored in the
    // Firestore document, so calling a save method before onCreate fails with an
    // uninitialized-property error.
    private lateinit var firebaseAuth : FirebaseAuth
    private lateinit var database: FirebaseDatabase
    // Points at the "Users" node; saverFirebaseData writes one child per user under the user's
    // uid.
    private lateinit var referance: DatabaseReference
    // The selected position of this spinner decides which cities array is loaded into
    // citiesSpinner.
    internal lateinit var depSpinner: Spinner
    // Its adapter is replaced on every department selection, and both save methods read its
    // selectedItem as the user's location.
    internal lateinit var citiesSpinner: Spinner

    // Acceso a cloud firestore

    private val db = FirebaseFirestore.getInstance()

    // setContentView has to run before findViewById and the synthetic view properties are used
    // below, otherwise the views are not there yet.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // Dialogo inicial

        val rulesDialog = RulesDialogFragment()
        // Shown on every creation of the activity, including the case where the user is redirected
        // to Home right afterwards.
        rulesDialog.show(supportFragmentManager, "rulesDialog")


        title = "Registrate"

        //Configuracion para la base de datos de regitro desde Firebase
        firebaseAuth = FirebaseAuth.getInstance()
        // The database instance is kept in a field so that referance can be derived from it on the
        // next line.
        database = FirebaseDatabase.getInstance()
        referance = database.getReference("Users")


        // The cast assumes the layout view with this id is a Spinner; any other type throws
        // ClassCastException.
        depSpinner = findViewById<View>(R.id.depSpinnerSignUp) as Spinner
        // Order matters: the entries of tspinnerDep must line up with positions 0 to 32 in the
        // listener below, because only the position is used to pick a city list.
        ArrayAdapter.createFromResource(
            this,
            R.array.tspinnerDep,
            android.R.layout.simple_spinner_dropdown_item
        ).also { adapter ->
            depSpinner.adapter = adapter
        }
        // Starts without an adapter; one is set only by the department listener.
        citiesSpinner = findViewById<View>(R.id.citiesSpinnerSignUp) as Spinner

        // Android's Spinner calls onItemSelected once after layout for its initial position, so
        // the city list is filled for position 0 even before the user touches the department
        // spinner.
        depSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Each matching branch creates a new ArrayAdapter and assigns it, which also resets
            // the city selection to the first entry; a position above 32 matches no branch and
            // leaves the previous city list in place.
            override fun onItemSelected(
                parent: AdapterView<*>?
                , view: View?
                , position: Int, id: Long
            ) {

                // Example: position 0, the first entry of tspinnerDep, loads tcities01Amazonas
                // into the cities spinner.
                if (position == 0) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities01Amazonas, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                // Position 1 loads tcities02Antioquia; the branches are independent ifs, and at
                // most one can match a given position.
                if (position == 1) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities02Antioquia, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 2) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities03Arauca, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 3) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities04Atlantico, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                // This branch uses the array named cities05Bogota, without the leading t that the
                // other array names have.
                if (position == 4) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.cities05Bogota, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 5) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities06Bolivar, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 6) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities07Boyaca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 7) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities08Caldas, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 8) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities09Caqueta,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 9) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities10Casanare,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 10) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities11Cauca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                // Position 11 loads tcities11Cesar while position 10 loads tcities11Cauca; the
                // digits inside array names play no part in matching, only the position compared
                // here does.
                if (position == 11) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities11Cesar,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                // From here on the digits in each array name equal the position, for example
                // position 12 loads tcities12Choco.
                if (position == 12) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities12Choco,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 13) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities13Cordoba,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 14) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities14Cundinamarca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 15) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities15Guainia,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 16) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities16Guaviare,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 17) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities17Huila,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 18) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities18Guajira,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 19) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities19Magdalena,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 20) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities20Meta, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 21) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities21Narino, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 22) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities22NorteDeSantander,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 23) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities23Putumayo,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 24) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities24Quindio,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 25) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities25Risaralda,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 26) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities26SanAndresProvidencia,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 27) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities27Santander,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 28) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities28Sucre, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 29) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities29Tolima, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 30) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities30ValleDelCauca,
                        android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                if (position == 31) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities31Vaupes, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                // Last handled position; 33 department positions (0 to 32) have a city list in
                // total.
                if (position == 32) {
                    ArrayAdapter.createFromResource(
                        this@SignUpActivity, R.array.tcities32Vichada, android.R.layout.simple_spinner_dropdown_item
                    ).also { adapter ->
                        citiesSpinner.adapter = adapter
                    }
                }

                }
            // Left empty, so the cities spinner keeps whatever list was loaded last.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }


        // Firebase Analytics
        val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The bundle carries a single "message" string parameter for the event.
        val bundle = Bundle()
        bundle.putString("message", "Integración de Firebase completa")
        // The event is logged on every onCreate, whether or not the user is then sent to Home.
        analytics.logEvent("InitScreen", bundle)

        //Si hay usuario y proveedor guardados se va directo a Home
        val prefs: SharedPreferences = getSharedPreferences(getString(R.string.prefs_file), Context.MODE_PRIVATE)
        // getString returns null when the key has never been stored in the preferences file named
        // by R.string.prefs_file.
        val email: String? = prefs.getString("email", null)
        val provider: String? = prefs.getString("provider", null)

        // Both values are required; if only one is stored the form stays visible and nothing is
        // redirected.
        if (email != null && provider != null){
            // Hiding the form keeps it out of view while HomeActivity starts.
            authLayout.visibility = View.INVISIBLE
            // ProviderType.valueOf throws IllegalArgumentException if the stored string is not
            // exactly the name of a constant.
            showHome(email, ProviderType.valueOf(provider))
        }

        //Listeners
        saveButtonSignUp.setOnClickListener(SignUpButtonListener(this))
    }

    // Guardado en nube Firestore

    fun saveFirebaseCloud(){
        // Campos
        val nameSU = nameEditSignUp.text.toString().trim()
        // The location is the text of the selected city in whatever list the department listener
        // loaded last.
        val locationSU = citiesSpinner.selectedItem.toString().trim()
        // The phone does not come from this form; it is read from UserPrefsApplication.prefs and
        // only trimmed here.
        val phold = UserPrefsApplication.prefs.phone
        val phoneSU = phold.trim()
        val emailSU = emailEditSignUp.text.toString().trim()

        // Guardando en base de datos


        if (emailSU.length > 0) {

            // The trimmed email is the document id in the "users" collection, so saving again with
            // the same email writes to the same document.
            val ref = db.collection("users").document(emailSU)

            // firebaseAuth.uid is null when no user is signed in, and in that case the "uid" field
            // is stored as null rather than a string.
            val userHash = hashMapOf(
                "email" to emailSU,
                "location" to locationSU,
                "name" to nameSU,
                "phone" to phoneSU,
                "uid" to firebaseAuth.uid
                )

            // set replaces the whole document with this map, and no success or failure listener is
            // attached, so the outcome is not observed in this method.
            ref.set(userHash)
        }else {
            // Reached only when the email field is empty or blank after trimming; nothing is
            // written to Firestore.
            Toast.makeText(this, "Algo salio mal, intenta de nuevo más tarde", Toast.LENGTH_LONG).show()
        }



    }


    //funcion guardado en firebase
    public fun saverFirebaseData() {
        // All three form values are trimmed the same way as in saveFirebaseCloud.
        var nameSU = nameEditSignUp.text.toString().trim()
        val locationSU = citiesSpinner.selectedItem.toString().trim()
        val emailSU = emailEditSignUp.text.toString().trim()

        // Same phone source as in saveFirebaseCloud, the shared preferences object rather than a
        // form field.
        val phold = UserPrefsApplication.prefs.phone
        val phoneSU = phold.trim()


        val timestamp = System.currentTimeMillis()

        //adds in "Users" table
        val hashMap = HashMap<String, String>()
        // Concatenating with "" turns a null uid into the text "null", but the !! on the next
        // write throws first in that case.
        hashMap["uid"] = "" + firebaseAuth.uid
        hashMap["name"] = "" + nameSU
        hashMap["email"] = "" + emailSU
        hashMap["location"] = "" + locationSU
        // Unlike the other entries the phone is stored without the "" prefix because it is already
        // a non-null String.
        hashMap["phone"] = phoneSU

        // The !! throws NullPointerException when no user is signed in, so none of the writes in
        // this method happen without a uid.
        referance.child(firebaseAuth.uid!!).setValue(hashMap)


        //----------------------------------------------------------------------------------------
        // Crear una entrada en la Database averageRating para marcar el rating como 3 estrellas por defecto

        // Get reference to the UsersRating node in the Firebase Realtime Database
        val ratedUserRef = FirebaseDatabase.getInstance().getReference().child("UsersRating")
        // The UID of the current user
        val ratedUserId = firebaseAuth.uid!!
        // Create a reference to the user's average rating
        val averageRatingRef =
            ratedUserRef.child(ratedUserId).child("AverageRating")
        // The default rating is stored as the string "3" under
        // UsersRating/<uid>/AverageRating/current, not as a number.
        averageRatingRef.child("current").setValue("3")


        //hashmap for rating initial data

        val hashMapCurrentRating = HashMap<String, Any?>()
        // The seed rating names the new user as both sender and receiver, so the Clients list
        // starts with one self-rated entry.
        hashMapCurrentRating["sender"] = firebaseAuth.uid
        hashMapCurrentRating["receiver"] = firebaseAuth.uid
        // Stored as the string "3", matching the value written to AverageRating/current.
        hashMapCurrentRating["rating"] = "3"

        //Add to the UsersRating Node
        val usersRatingRef =
            FirebaseDatabase.getInstance().getReference()
                .child("UsersRating")
        // Builds the path UsersRating/<uid>/Clients, the same user node that holds AverageRating
        // above.
        val clientsRef =
            usersRatingRef.child(firebaseAuth.uid!!).child("Clients")
        val clientRatingRef = clientsRef.child(firebaseAuth.uid!!)
        // setValue replaces any existing entry at UsersRating/<uid>/Clients/<uid> with this seed
        // map.
        clientRatingRef.setValue(hashMapCurrentRating)



        //--------------------------------------------------------------------------------------------------------------------
        //Datos públicos, aquí no se usa el correo
        val database = FirebaseDatabase.getInstance()
        // This local database shadows the field of the same name; both come from
        // FirebaseDatabase.getInstance().
        val rPubData = database.getReference().child("PublicInfo")
        // The public copy holds only uid, name and location, leaving out email and phone.
        val publicInfoHashMap = HashMap<String, String>()
        publicInfoHashMap["uid"] = "" + firebaseAuth.uid
        // The string template yields the same text as nameSU itself.
        publicInfoHashMap["name"] = "$nameSU"
        publicInfoHashMap["location"] = "$locationSU"

        // Written under PublicInfo/<uid>, so each user has at most one public record that is
        // overwritten on every save.
        rPubData.child(firebaseAuth.uid!!).setValue(publicInfoHashMap)
    }


    // Only shows a fixed message about a missing field or an already registered email; it does not
    // check anything itself.
    fun showAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setMessage("Falta algún campo o el correo electrónico ya está registrado.")
        // A null listener means pressing Aceptar just closes the dialog.
        builder.setPositiveButton("Aceptar", null)
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    // Receives the email and provider from stored preferences in onCreate and hands them to
    // HomeActivity.
    fun showHome(email: String, provider: ProviderType){
        val homeIntent = Intent(this, HomeActivity::class.java).apply {
            putExtra("email", email)
            // The provider goes across as its enum name, the same text form that onCreate reads
            // back with ProviderType.valueOf.
            putExtra("provider", provider.name)
        }
        startActivity(homeIntent)
        // Finishing removes the sign-up screen from the back stack, so pressing Back in Home does
        // not return here.
        finish()
    }

}
