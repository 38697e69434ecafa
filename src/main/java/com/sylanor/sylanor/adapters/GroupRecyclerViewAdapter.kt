/*
 * Shows the signed-in user's followed sellers as cards and lets them open a seller, unfollow one,
 * or switch that seller's notifications on or off. Holder.bind wires each card's listeners to the
 * adapter's helper methods. Those helpers write to the Realtime Database nodes UsersFavs,
 * SubscribeUser and Tokens, keyed by the current user's uid and the seller's uid. They also
 * subscribe or unsubscribe the device from a messaging topic named after the seller's uid.
 * onCreateViewHolder sets the Firebase fields before any holder exists, so the helpers called from
 * bound listeners find them initialized.
 */
package com.sylanor.sylanor.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.sylanor.sylanor.R
import com.sylanor.sylanor.SellerActivity
import com.sylanor.sylanor.models.UserModel
import com.sylanor.sylanor.notifications.Token
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging

/**
 * list is both the data shown and the data changed: an unfollow removes the entry from it
 * directly.
 */
class GroupRecyclerViewAdapter(
    val context: Context,
    val list: MutableList<UserModel>
) :
    RecyclerView.Adapter<GroupRecyclerViewAdapter.Holder>() {

    /**
     * Set in onCreateViewHolder; as a lateinit, reading it before the first holder is created
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var refFavsUsers: DatabaseReference
    private lateinit var database: FirebaseDatabase
    private lateinit var userUid: String

    /**
     * Every holder shares these two fields rather than keeping one per card, so each bind and each
     * switch change overwrites them with the latest value.
     */
    var notResult: Boolean = false
    /**
     * Holds the text "true" or "false", the same form notificationStatus is saved in.
     */
    var newNot: String = "false"

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(list[position], context)
    }

    /**
     * Runs once per created holder, so the Firebase lookups and the token request repeat for every
     * holder the list creates.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cardview_group, parent, false)

        firebaseAuth = FirebaseAuth.getInstance()
        database = FirebaseDatabase.getInstance()
        refFavsUsers = database.getReference("UsersFavs")

        // The token request is asynchronous, so the holder is returned before the token is saved.
        myToken()

        return Holder(view)
    }

    override fun getItemCount(): Int = list.size

    /**
     * Removes both sides of a follow: the current user's UsersFavs entry for the seller and the
     * follower record under that seller in SubscribeUser. It then leaves the seller's topic. None
     * of the three calls is awaited. The !! throws if no user is signed in or the seller has no
     * uid, but bind only calls this for cards with a uid.
     */
    internal fun deleteInfo(user: UserModel) {
        refFavsUsers.child(firebaseAuth.uid!!).child(user.uid!!).removeValue()
        //Borro el nodo que tiene almacenados los datos del seguidor para el usuario que se acaba de dejar de seguir
        FirebaseDatabase.getInstance().getReference("SubscribeUser").child(user.uid!!)
            .child(firebaseAuth.uid!!)
            .removeValue()

        //Como me deje de seguir, tambien me desuscribo del topic de este vendedor
        FirebaseMessaging.getInstance().unsubscribeFromTopic(user.uid!!)
    }

    /**
     * updateChildren merges the map into UsersFavs/<me>/<seller>, so only notificationStatus
     * changes and the other fields of that entry stay as they are.
     */
    internal fun notificationUpdate(user: UserModel, newNot: String) {
        //hay que actualizar el status de recibir notificaciones
        var notification = newNot.trim()

        val hashMap = HashMap<String, Any>()
        hashMap["notificationStatus"] = notification

        refFavsUsers.child(firebaseAuth.uid!!)
            .child(user.uid!!).updateChildren(hashMap)
    }


    /**
     * currentUser is read before the token request starts, so the token is saved only if the
     * request succeeds and a user was signed in when it began.
     */
    private fun myToken() {
        val firebaseAuth = FirebaseAuth.getInstance()
        val currentUser = firebaseAuth.currentUser
        val token = FirebaseMessaging.getInstance().token
        token.addOnCompleteListener(object : OnCompleteListener<String> {
            override fun onComplete(task: Task<String>) {
                if (task.isSuccessful) {
                    val refreshToken = task.result.toString()
                    if (currentUser != null) {
                        updateToken(refreshToken)
                    }
                }
            }
        })
    }

    /**
     * Replaces whatever is under Tokens/<uid> with the new Token; the !! relies on myToken having
     * checked that a user is signed in.
     */
    private fun updateToken(refreshToken: String) {
        val firebaseAuth = FirebaseAuth.getInstance()
        val currentUser = firebaseAuth.currentUser
        val ref = FirebaseDatabase.getInstance().reference.child("Tokens")
        val token = Token(refreshToken)
        ref.child(currentUser!!.uid).setValue(token)
    }

    //Guarda en SubscribeUser los datos del seguidor junto con su token actual
    internal fun subscribeUser(user: UserModel) {
        // Reads the token that updateToken saved, once, instead of asking the messaging service
        // again. If the token child is missing, its value is null, and toString yields the text
        // "null", which is then stored.
        val ref = FirebaseDatabase.getInstance().reference.child("Tokens")
        ref.child(firebaseAuth.uid!!)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val rToken = "" + snapshot.child("token").value.toString()
                    val myToken = rToken.trim()

                    val myRef = FirebaseDatabase.getInstance().getReference("SubscribeUser")

                    // Epoch milliseconds, kept as a string like every other field in this record.
                    val timestamp = "" + System.currentTimeMillis()
                    val sellerName = user.sellerName.toString().trim()

                    val hashMap = HashMap<String, Any>()
                    hashMap["sellerName"] = sellerName
                    hashMap["timestamp"] = "" + timestamp
                    hashMap["uid"] = "" + user.uid!!
                    hashMap["follower"] = "" + firebaseAuth.uid!!
                    hashMap["isseen"] = "false"
                    hashMap["token"] = myToken

                    // Writes to SubscribeUser/<seller uid>/<follower uid>, the same path that
                    // unsubscribeUser and deleteInfo remove. setValue replaces any earlier record
                    // at that path.
                    myRef.child(user.uid!!).child(firebaseAuth.uid!!)
                        .setValue(hashMap)
                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })
    }

    /**
     * Removes only the follower record; the UsersFavs entry stays, so the seller is still followed
     * with notifications off.
     */
    internal fun unsubscribeUser(user: UserModel) {
        val myRef = FirebaseDatabase.getInstance().getReference("SubscribeUser")

        myRef.child(user.uid!!).child(firebaseAuth.uid!!).removeValue()
    }

    /**
     * The topic name is the seller's uid, the same name deleteInfo and unsubscribeTopic use.
     */
    internal fun subscribeTopic(user: UserModel) {
        FirebaseMessaging.getInstance().subscribeToTopic(user.uid!!)
    }

    internal fun unsubscribeTopic(user: UserModel) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(user.uid!!)
    }

    /**
     * findViewById returns null when an id is missing from the layout, hence the nullable fields;
     * bind dereferences several of them with !!.
     */
    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val groupName: TextView? = view.findViewById(R.id.groupName)
        val groupCity: TextView? = view.findViewById(R.id.groupCity)
        val groupUnfollow: ImageView? = view.findViewById(R.id.groupUnfollow)
        val groupSwitchNotification: Switch? =
            view.findViewById(R.id.groupSwitchNotification)
        val cardviewGroup: CardView? = view.findViewById(R.id.cardviewGroup)

        /**
         * Takes one of two paths: a seller with a uid gets working listeners, and one without a
         * uid is shown as a deleted account.
         */
        fun bind(user: UserModel, context: Context) {
            if (user.uid != null) {
                groupName?.text = user.sellerName
                groupCity?.text = user.sellerCity

                userUid = user.uid.toString()

                // Opens SellerActivity with the seller's uid passed under the extra key "uid".
                cardviewGroup!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(context, SellerActivity::class.java)
                        intent.putExtra("uid", user.uid.toString())
                        context.startActivity(intent)
                    }
                })


                // Nothing changes until the user confirms with ACEPTAR.
                groupUnfollow!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        AlertDialog.Builder(context)
                            .setTitle("Dejar de seguir")
                            .setMessage("Esta seguro de dejar de seguir?")
                            .setPositiveButton("ACEPTAR", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    // Removes the card at the holder's position and redraws the
                                    // whole list, then deletes the remote data; the local removal
                                    // does not wait for the database.
                                    list.removeAt(position)
                                    notifyDataSetChanged()
                                    deleteInfo(user)
                                    Toast.makeText(
                                        context,
                                        "El usuario se dejó de seguir exitosamente",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            })
                            .setNegativeButton(
                                "CANCELAR",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        // Cancelling only closes the dialog; the list and the
                                        // database are left untouched.
                                        dialog.dismiss()
                                        Toast.makeText(
                                            context,
                                            "Acción cancelada",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                            .show()
                    }

                })

                //El switch muestra el estado guardado de las notificaciones
                notResult = user.notificationStatus!!.toBoolean()
                // Una tarjeta reciclada aún lleva el listener y el switch desactivado de su usuario anterior
                groupSwitchNotification!!.setOnCheckedChangeListener(null)
                groupSwitchNotification.isClickable = true
                groupSwitchNotification.isEnabled = true
                // The saved state is applied after the old listener is cleared, so this assignment
                // does not fire onCheckedChanged and write the same value back to Firebase.
                groupSwitchNotification!!.isChecked = notResult

                groupSwitchNotification!!.setOnCheckedChangeListener(object :
                    CompoundButton.OnCheckedChangeListener {
                    // Switching on saves "true", stores a follower record with this device's token
                    // and joins the topic. Switching off saves "false" and undoes both. The three
                    // calls run independently and none waits for the others.
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        if (groupSwitchNotification.isChecked) {
                            notResult = true
                            newNot = true.toString()
                            notificationUpdate(user, newNot)
                            subscribeUser(user)
                            subscribeTopic(user)
                        } else {
                            notResult = false
                            newNot = false.toString()
                            notificationUpdate(user, newNot)
                            unsubscribeUser(user)
                            unsubscribeTopic(user)
                        }
                    }
                })
            }else{
                // Deleted-account path: with no uid there is nothing to open, update or subscribe
                // to.
                groupCity?.text = ""
                groupName?.text = "Cuenta Eliminada"

                // Disabled so notifications cannot be toggled for a seller without a uid.
                groupSwitchNotification!!.isClickable = false
                groupSwitchNotification!!.isEnabled = false

                // Made unclickable because there is no uid to pass to SellerActivity.
                cardviewGroup!!.isClickable = false

                // Here the unfollow button only shows a message; nothing is removed from the list
                // or the database.
                groupUnfollow!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Toast.makeText(context, "Se borrará en los próximos 15 días", Toast.LENGTH_LONG).show()
                    }

                })
            }
        }
    }
}
