/*
 * Shows chat settings for a conversation with another user, whose uid and product id arrive as the
 * "uid" and "productId" intent extras. onCreate reads those extras and gets Firebase handles. It
 * then attaches two live listeners under Users/<signed-in uid>: one on the user's own node and one
 * on a BlockedUsers query for the visited uid. The query listener keeps the block button's label
 * and click action in step with the database, switching between blockUser and unblockUser. Reports
 * go to a separate Reports tree from a bottom sheet, and onDestroy detaches both listeners that
 * onCreate attached.
 */
package com.sylanor.sylanor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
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

import kotlinx.android.synthetic.main.activity_chat_settings.*

class ChatSettingsActivity : AppCompatActivity() {
    // Uid of the other user in the chat, used as the BlockedUsers key, as the query value and as
    // the Reports key.
    var userIdVisit = ""
    var productId = ""
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var referance:DatabaseReference
    private lateinit var database:FirebaseDatabase
    private lateinit var userName:String
    private lateinit var userRef: DatabaseReference
    private var userListener: ValueEventListener? = null
    private lateinit var blockedQuery: Query
    private var blockedListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_settings)
        this.title = "Configuración del Chat"

        // When an extra is absent, getStringExtra gives null and toString turns it into the text
        // "null", not an empty string.
        userIdVisit = intent.getStringExtra("uid").toString().trim()
        productId = intent.getStringExtra("productId").toString().trim()

        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        // Every read and write in this class except reports goes under Users/<signed-in uid>.
        referance = database.getReference("Users")

        loadUserDetails()

        checkIsBlocked()

        reportUser.setOnClickListener {
            BottomSheet()
        }

        goToProfilUser.setOnClickListener(View.OnClickListener {
            val i = Intent(this, SellerActivity::class.java)
            i.putExtra("uid", userIdVisit)
            startActivity(i)
            Toast.makeText(this, "Ir al Perfil del Usuario", Toast.LENGTH_LONG).show()
        })


        cancelButtonSettings.setOnClickListener(View.OnClickListener {
            val i = Intent(this,ChatActivity::class.java)
            i.putExtra("uid",userIdVisit)
            i.putExtra("productId",productId)
            startActivity(i)
            Toast.makeText(this,"Cancelar", Toast.LENGTH_LONG).show()
        })
    }

    private fun loadUserDetails(){
        // The !! needs a signed-in user; with none, this throws a NullPointerException before any
        // listener is attached.
        userRef = referance.child(firebaseAuth.uid!!)
        userListener = userRef.addValueEventListener(object:ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                // The template renders a missing name child as the text "null".
                userName = "${snapshot.child("name").value}"
            }
            override fun onCancelled(error: DatabaseError) {
                Log.w("ChatSettingsActivity", "Failed to read value.", error.toException())
            }

        })
    }

    private fun checkIsBlocked(){
        // blockUser stores entries keyed by the blocked uid and also puts that uid in a uid field.
        // The query matches on the field, so it finds an entry whatever its key.
        blockedQuery = referance.child(firebaseAuth.uid!!).child("BlockedUsers").orderByChild("uid").equalTo(userIdVisit)
        blockedListener = blockedQuery
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Because the listener stays attached, it fires again after blockUser or
                    // unblockUser writes, and the button's text and action follow. Each call
                    // replaces the previous click listener, so only one action is bound at a time.
                    if (snapshot.exists()) {
                        blockingUser.text = "Desbloquear Usuario"

                        blockingUser.setOnClickListener { unblockUser() }
                    }
                    else {
                        blockingUser.text = "Bloquear Usuario"

                        blockingUser.setOnClickListener { blockUser() }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    TODO("Not yet implemented")
                }
            })
    }

    // setValue at BlockedUsers/<userIdVisit> overwrites any entry already there, so blocking twice
    // still leaves one entry.
    fun blockUser() {
        val hashMap = HashMap<String, String>()
        hashMap["uid"] = "${userIdVisit}"
        referance.child(firebaseAuth.uid!!).child("BlockedUsers")
            .child(userIdVisit).setValue(hashMap)
            .addOnSuccessListener {
                Toast.makeText(this, "Usuario bloqueado...", Toast.LENGTH_LONG).show()

                blockingUser.text = "Desbloquear Usuario"
            }
            .addOnFailureListener {
                Toast.makeText(this, "Error: ${it.message}", Toast.LENGTH_LONG).show()
            }
    }

    // Reads the same query once rather than keeping it live, then removes every child whose uid
    // field matches. One toast appears per removed child, and nothing happens when there is no
    // match.
    fun unblockUser() {
        referance.child(firebaseAuth.uid!!).child("BlockedUsers").orderByChild("uid").equalTo(userIdVisit)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        for (ds in snapshot.children) {
                            ds.ref.removeValue().addOnSuccessListener {
                                Toast.makeText(this@ChatSettingsActivity, "Usuario desbloqueado...", Toast.LENGTH_LONG).show()

                                blockingUser.text = "Bloquear Usuario"
                            }.addOnFailureListener {
                                Toast.makeText(this@ChatSettingsActivity, "Error: ${it.message}", Toast.LENGTH_LONG).show()

                            }
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    TODO("Not yet implemented")
                }
            })
    }

    // Builds and shows the report sheet; the cancel button only dismisses it.
    private fun BottomSheet(){
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.fragment_report_dialog, null)
        val mEditText = dialogView.findViewById<EditText>(R.id.reportEditText)
        val mButtonCancel = dialogView.findViewById<Button>(R.id.cancel_button_report)
        val mButtonSubmit = dialogView.findViewById<Button>(R.id.submit_button_report)

        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        dialog.show()

        mButtonCancel.setOnClickListener { dialog.dismiss() }
        mButtonSubmit.setOnClickListener {
            // With an empty field, only a prompt toast appears and the sheet stays open.
            if(mEditText.text.isNotEmpty()){
                // The path Reports/<reported uid>/Clients/<reporter uid> keeps one report per
                // reporter per user, and a later submit overwrites it.
                FirebaseDatabase.getInstance().getReference("Reports")
                    .child("$userIdVisit").child("Clients").child("${firebaseAuth.uid!!}")
                    .setValue(
                        HashMap<String, String>().apply {
                            put("receiver", "${userIdVisit}")
                            put("sender", "${firebaseAuth.uid!!}")
                            put("report", "${mEditText.text.trim()}")
                        })
                    .addOnCompleteListener {
                        if (it.isSuccessful) Toast.makeText(this, "Operación exitosa", Toast.LENGTH_LONG).show()
                        else Toast.makeText(this, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                    }
                // The sheet closes as soon as the write starts; the success or failure toast comes
                // later from the completion listener.
                dialog.dismiss()
            }
            else{

                Toast.makeText(this,"Especifica por qué estas reportando esta persona",Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops both listeners from touching this activity's views after it is gone.
        userRef.removeEventListener(userListener!!)
        blockedQuery.removeEventListener(blockedListener!!)
    }
}
