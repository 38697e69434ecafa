/*
 * Settings screen that wires each row to an action: opening the profile editor, sending a help
 * request to the "Help" node, an in-app review, a terms dialog, account deletion and sign-out.
 * onCreate first starts the review request and stores today's date, then sets up Firebase
 * references and reads the user's name once. Account deletion writes the uid and date under
 * "DeleteUser", then signs out, clears the preferences file and restarts at SignUpActivity with an
 * empty task. Sign-out follows the same path without the write.
 */
package com.sylanor.sylanor

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sylanor.sylanor.fragments.TermDialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class SettingsActivity : AppCompatActivity() {

    private lateinit var firebaseAuth : FirebaseAuth
    /**
     * Filled asynchronously by activateReviewInfo. It stays null until that request succeeds, so
     * startReviewFlow checks it before launching.
     */
    private var reviewInfo: ReviewInfo? = null
    private lateinit var database: FirebaseDatabase
    /**
     * Points at the "DeleteUser" node, where deleteInfo stores one removal request per uid.
     */
    private lateinit var refDelete: DatabaseReference
    /**
     * Points at the "Users" node; loadUserDetails reads the signed-in user's child from it.
     */
    private lateinit var referance: DatabaseReference
    /**
     * Assigned only when the read started by loadUserDetails returns, so it is unset until then.
     */
    private lateinit var userName: String
    /**
     * Today's date in the locale's short style, set by dateFromToday and sent as productDate by
     * deleteInfo.
     */
    private lateinit var date: String     //Fecha de Hoy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        title = "Configuración"
        // Started on create so reviewInfo can be ready before the rate row is tapped.
        activateReviewInfo()
        // Has to run before the delete dialog can call deleteInfo, which reads date.
        dateFromToday()

        //Setup e inicializacion de Firebase Database
        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        referance = database.getReference("Users")
        refDelete = database.getReference("DeleteUser")

        // Must come after firebaseAuth and referance are assigned, because it reads both. It also
        // needs a signed-in user, since it uses uid!!.
        loadUserDetails()

        val settingsUser = findViewById<TextView>(R.id.settingsUser)
        settingsUser.setOnClickListener {
            val intentUser = Intent(this, EditProfilActivity::class.java)
            startActivity(intentUser)
        }
        val helpUser = findViewById<TextView>(R.id.helpUser)
        helpUser.setOnClickListener {
            BottomSheet()
        }

        val rateMyApp = findViewById<TextView>(R.id.rateMyApp)
        rateMyApp.setOnClickListener {
            startReviewFlow()
        }

        val termsAndConditionsUser = findViewById<TextView>(R.id.termsAndConditionsUser)
        termsAndConditionsUser.setOnClickListener {
            TermDialogFragment().show(supportFragmentManager, "termDialog")
        }

        val deleteUserLabel = findViewById<TextView>(R.id.deleteUser)

        deleteUserLabel.setOnClickListener {
            // Only the positive button records the request and leaves the account; the negative
            // one just dismisses the dialog with a toast.
            AlertDialog.Builder(this)
                .setTitle("Eliminar mi cuenta de Usuario")
                .setMessage("Esta seguro de eliminar su cuenta de usuario? Al pinchar ELIMINAR se eliminará su cuenta en los próximos 15 días hábiles definitivamente" )
                .setPositiveButton("ELIMINAR") { _, _ ->
                    deleteInfo()
                    // deleteInfo runs before signOut because it uses firebaseAuth.uid!!, which is
                    // null once the user is signed out. Its write is not awaited.
                    firebaseAuth.signOut()
                    // Clears every key in the prefs_file preferences, so nothing stored there
                    // carries into the next session.
                    val prefs = this.getSharedPreferences(getString(R.string.prefs_file), Context.MODE_PRIVATE).edit()
                    prefs.clear()
                    prefs.apply()
                    //Eliminar user loggedIn a través de este
                    val intentBack = Intent(this, SignUpActivity::class.java)
                    // These flags empty the back stack, so Back cannot return to settings or any
                    // earlier screen after leaving the account.
                    intentBack.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intentBack)
                    finish()
                }
                .setNegativeButton("CANCELAR") { dialog, _ ->
                    dialog.dismiss()
                    Toast.makeText(this, "Acción cancelada", Toast.LENGTH_SHORT).show()
                }
                .show()

        }

        val logOutButtonSettings = findViewById<Button>(R.id.logOutButtonSettings)

        // Same sign-out sequence as the deletion path, without the DeleteUser write.
        logOutButtonSettings.setOnClickListener {
            firebaseAuth.signOut()
            val prefs = this.getSharedPreferences(getString(R.string.prefs_file), Context.MODE_PRIVATE).edit()
            prefs.clear()
            prefs.apply()
            //No se permita bakcear hacia home
            val intentBack = Intent(this, SignUpActivity::class.java)
            intentBack.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intentBack)
            finish()
        }
    }

    /**
     * Reads Users/<uid> once and keeps its name field. The read is asynchronous, so userName stays
     * unset until onDataChange runs.
     */
    private fun loadUserDetails() {
        val databaseReference: DatabaseReference =
            referance.child(firebaseAuth.uid!!)
        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The string template turns a missing name into the text "null" instead of leaving
                // userName unset.
                userName = "${snapshot.child("name").value}"
            }

            override fun onCancelled(error: DatabaseError) {
                // On failure it only logs, and userName stays uninitialized.
                Log.w("TAG", "Failed to read value.", error.toException())
            }

        })
    }

    /**
     * Acá hacemos la función para realizar el off Canvas
     */
    private fun BottomSheet(){
        val view = LayoutInflater.from(this).inflate(R.layout.fragment_help_dialog, null)
        val contact = view.findViewById<EditText>(R.id.helpEditText)
        val submitButton = view.findViewById<Button>(R.id.submit_button_help)
        val cancelButton = view.findViewById<Button>(R.id.cancel_button_help)
        // The sheet hosts the inflated help form; its buttons get their listeners after show, on
        // the same view.
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        dialog.show()
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        submitButton.setOnClickListener {
            // With empty input the sheet stays open and a hint toast appears; only non-empty text
            // is sent.
            if (contact.text.isNotEmpty()) {
                val databaseHelpReference = FirebaseDatabase.getInstance().getReference("Help")
                // Each user has a single Help/<uid> entry, so setValue replaces any earlier
                // request instead of adding another.
                val help = databaseHelpReference.child(firebaseAuth.uid!!)
                val contactString = contact.text.trim()
                val hashMap: HashMap<String, String> = HashMap()
                hashMap["sender"] = "${firebaseAuth.uid!!}"
                hashMap["help"] = "$contactString"
                help.setValue(hashMap).addOnCompleteListener {
                    if (it.isSuccessful) {
                        Toast.makeText(this, "Operación exitosa", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                    }
                }
                // The sheet closes as soon as the write starts, without waiting; the completion
                // toast still appears later.
                dialog.dismiss()
            } else {
                Toast.makeText(this, "Especifica en qué necesitas ayuda", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Activación de Rateapp para Settings
     */
    private fun activateReviewInfo() {
        // Requests a ReviewInfo ahead of time. On failure it only shows a toast, and reviewInfo
        // stays null.
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                reviewInfo = request.result
            } else {
                Toast.makeText(this, "Error al calificar la App", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Lanza el flujo de calificación de la App
     */

    private fun startReviewFlow() {
        val manager = ReviewManagerFactory.create(this)
        // Uses the cached info. If the earlier request failed or hasn't finished yet, it shows an
        // error and returns without launching.
        val info = reviewInfo
        if (info == null) {
            Toast.makeText(this, "Error al calificar la App", Toast.LENGTH_LONG).show()
            return
        }
        val flow = manager.launchReviewFlow(this, info)
        flow.addOnCompleteListener {
            // Success means the flow finished. The Play review API does not report whether a
            // review was actually submitted.
            if (it.isSuccessful) {
                Toast.makeText(this, "Operación Exitosa", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Obtiene la fecha de hoy
     */
    private fun dateFromToday() {
        val today = LocalDateTime.now()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // FormatStyle.SHORT gives the locale's compact numeric date. Below API 26 this branch
            // is skipped and date is left unassigned.
            date = today.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT))
        }
    }

    /**
     * Registra en DeleteUser la solicitud de eliminación del usuario junto con la fecha de hoy
     */
    fun deleteInfo(){
        // Keyed by uid, so a repeated request overwrites the stored date.
        val dateToday = date.trim()
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["uid"] = "${firebaseAuth.uid!!}"
        hashMap["productDate"] = "$dateToday"
        // The write has no completion listener, so a failure is not shown to the user.
        refDelete.child(firebaseAuth.uid!!).setValue(hashMap)
    }
}
