/*
 * Lets the signed-in user block or unblock a product for their own account and send a report about
 * it, using the product and owner ids from the launching intent. onCreate reads those ids and
 * starts a live query on the user's BlockedContent node. That query's callback relabels the
 * blocking text and swaps its click handler between blockContent and unblockContent, so the
 * control tracks the stored state. Reports are written from a bottom sheet under ReportsContent.
 * The live listener is registered in onCreate and removed in onDestroy.
 */
package com.sylanor.sylanor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

import java.util.HashMap

class ProductSettingsActivity : AppCompatActivity() {

    /**
     * Trimmed product id from the intent. It keys the blocked-content node and the report path,
     * and it is the value the blocked query matches on.
     */
    var productId = ""
    /**
     * Owner id from the "uid" extra. It is stored as the report's receiver and passed back when
     * returning to ProduktActivity.
     */
    var userIdVisit = ""

    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var database: FirebaseDatabase
    private lateinit var referance: DatabaseReference
    /**
     * Assigned asynchronously by loadUserDetails from the user's name field, so it holds no value
     * until that read returns.
     */
    private lateinit var userName: String
    private lateinit var blockedQuery: Query
    /**
     * Kept so onDestroy can detach the same listener from the same query.
     */
    private lateinit var blockedListener: ValueEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_settings)
        this.title="Configuración del Producto"

        userIdVisit = intent.getStringExtra("uid").toString().trim()
        productId = intent.getStringExtra("productId").toString().trim()

        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        // Per-user data here lives under Users/<uid>.
        referance = database.getReference("Users")

        // The Firebase paths built in this class use firebaseAuth.uid!!, so the activity needs a
        // signed-in user and throws otherwise.
        loadUserDetails()

        // Must run in onCreate because it assigns blockedQuery and blockedListener, which
        // onDestroy reads.
        checkContentIsBlocked()

        findViewById<TextView>(R.id.reportContent).setOnClickListener {

            BottomSheetContent()

        }

        findViewById<Button>(R.id.cancelButtonProductSettings).setOnClickListener {
            val intent = Intent(this, ProduktActivity::class.java)
            intent.putExtra("uid", userIdVisit)
            intent.putExtra("productId", productId)
            // CLEAR_TOP with SINGLE_TOP brings forward an existing ProduktActivity in the task and
            // finishes the activities above it, this one included, instead of stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)

            Toast.makeText(this, "Cancelar", Toast.LENGTH_LONG).show()
        }


    }
    private fun loadUserDetails() {

        // One-shot read: the name is fetched once, and later changes to it are not observed.
        val refe = referance.child(firebaseAuth.uid!!)
        refe.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {



                userName = "${snapshot.child("name").value}"



            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("ProductSettingsActivity", "Failed to read value.", error.toException())
            }
        })
    }
    private fun BottomSheetContent(){
        val context = this
        val bottomSheetView = LayoutInflater.from(context).inflate(R.layout.fragment_report_dialog, null)

        val reportEditText = bottomSheetView.findViewById<EditText>(R.id.reportEditText)
        val cancelButton = bottomSheetView.findViewById<Button>(R.id.cancel_button_report)
        val submitButton = bottomSheetView.findViewById<Button>(R.id.submit_button_report)

        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()

        cancelButton.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        submitButton.setOnClickListener {
            // Empty input shows a hint toast and leaves the dialog open.
            if(reportEditText.text.length > 0){
                // Keyed by product, then by reporter uid, so a second report from the same user on
                // the same product replaces the first. Example: product p1 reported by user u1 is
                // written to ReportsContent/p1/Clients/u1.
                val ref = FirebaseDatabase.getInstance().getReference("ReportsContent")

                    .child(productId)
                    .child("Clients")
                    .child(firebaseAuth.uid!!)

                val hashMap=HashMap<String,String>()
                hashMap["receiver"]="$userIdVisit"
                hashMap["sender"]="${firebaseAuth.uid!!}"
                hashMap["report"]="${reportEditText.text.trim()}"
                hashMap["productId"]="$productId"
                // The result toast appears when the write completes, which is asynchronous.
                ref.setValue(hashMap).addOnCompleteListener {
                    if (it.isSuccessful) {
                        Toast.makeText(this, "Operación exitosa", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                    }
                }


                // Dismissal happens as soon as the write is started, not after it completes.
                bottomSheetDialog.dismiss()
            }
            else{
                Toast.makeText(this, "Especifica por qué estas reportando este contenido", Toast.LENGTH_LONG).show()
            }
        }
    }
    private fun checkContentIsBlocked(){

        // Matches entries whose productId field equals this product. blockContent writes exactly
        // such an entry, keyed by the product id.
        blockedQuery = referance.child(firebaseAuth.uid!!).child("BlockedContent").orderByChild("productId").equalTo(productId)
        blockedListener = blockedQuery
            .addValueEventListener(object: ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()){
                        findViewById<TextView>(R.id.blockingContent).setText("Desbloquear Contenido")

                        // Each callback replaces the click handler, so a tap runs the action
                        // opposite to the state just read.
                        findViewById<TextView>(R.id.blockingContent).setOnClickListener(){
                            unblockContent()
                        }
                    }
                    else{
                        findViewById<TextView>(R.id.blockingContent).setText("Bloquear Contenido")

                        findViewById<TextView>(R.id.blockingContent).setOnClickListener(){
                            blockContent()
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    TODO("Not yet implemented")
                }

            })
    }

    override fun onDestroy() {
        // Detaches the live block-state listener so it stops touching the views of a destroyed
        // activity.
        blockedQuery.removeEventListener(blockedListener)
        super.onDestroy()
    }

    /**
     * Writes Users/<uid>/BlockedContent/<productId> = {productId}. Because the key is the product
     * id, blocking again overwrites the same node instead of adding a duplicate.
     */
    internal fun blockContent(){
        val hashMap=HashMap<String,String>()
        hashMap["productId"]="$productId"

        referance.child(firebaseAuth.uid!!).child("BlockedContent").child(productId)
            .setValue(hashMap)
            .addOnSuccessListener {
                Toast.makeText(this,"Contenido bloqueado...",Toast.LENGTH_LONG).show()

                // The label is set right away. The live listener also updates the label and the
                // click handler once the change arrives.
                findViewById<TextView>(R.id.blockingContent).setText("Desbloquear Contenido")
            }
            .addOnFailureListener {e->
                Toast.makeText(this,"Error: ${e.message}",Toast.LENGTH_LONG).show()
            }
    }
    internal fun unblockContent(){
        // Looks up entries by field value rather than by key, so every matching entry under
        // BlockedContent is removed, each with its own toast.
        referance.child(firebaseAuth.uid!!).child("BlockedContent").orderByChild("productId").equalTo(productId)
            .addListenerForSingleValueEvent(object :ValueEventListener{
                override fun onDataChange(snapshot: DataSnapshot) {
                    // When nothing matches, nothing is removed and no message is shown.
                    if(snapshot.exists()){
                        for(ds in snapshot.children){
                            ds.ref.removeValue()
                                .addOnSuccessListener {
                                    Toast.makeText(this@ProductSettingsActivity,"Contenido desbloqueado...",Toast.LENGTH_LONG).show()

                                    findViewById<TextView>(R.id.blockingContent).setText("Bloquear Contenido")
                                }
                                .addOnFailureListener {e->
                                    Toast.makeText(this@ProductSettingsActivity,"Error: ${e.message}",Toast.LENGTH_LONG).show()
                                }
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    TODO("Not yet implemented")
                }

            })
    }
}
