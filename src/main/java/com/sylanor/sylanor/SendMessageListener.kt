/*
 * Runs after a message write completes and does nothing if that write failed. On success it reads
 * the sender's ChatList entry for the visited user and creates it only if it is absent. It always
 * writes the receiver's entry, then stores a chat summary under each user's Users/<uid>/Chat node.
 * The receiver's summary mirrors the sender's: sender/receiver ids and names are swapped, while
 * product data and date are shared. In both summaries, productDescription is first written as an
 * empty string and then overwritten with the message.
 */
package com.sylanor.sylanor

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * senderId and receiverId are stored exactly as passed in, and the receiver's copy swaps them.
 */
internal class SendMessageListener(
    private val activity: ChatActivity,
    private val senderId: String,
    private val receiverId: String,
    private val message: String):
    OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            val chatListSenderRef = FirebaseDatabase.getInstance().reference.child("ChatList").child(activity.firebaseUser!!.uid).child(activity.userIdVisit)
            chatListSenderRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(datasnapshot: DataSnapshot) {
                    // Only the sender's own entry is guarded by an existence check. The receiver's
                    // entry is rewritten each time, always with the same uid value.
                    if (!datasnapshot.exists()) {
                        chatListSenderRef.child("id").setValue(activity.userIdVisit)
                    }
                    val chatListReceiverRef = FirebaseDatabase.getInstance().reference.child("ChatList").child(activity.userIdVisit).child(activity.firebaseUser!!.uid)
                    chatListReceiverRef.child("id").setValue(activity.firebaseUser!!.uid)
                    val usersRef: DatabaseReference = FirebaseDatabase.getInstance().reference.child("Users")
                    // The date is trimmed once and shared by both copies, so the two summaries
                    // always show the same timestamp text.
                    val date = activity.date.trim()
                    val senderChatMap = HashMap<String, Any?>()
                    senderChatMap["productId"] = activity.productId
                    senderChatMap["sender"] = senderId
                    senderChatMap["receiver"] = receiverId
                    senderChatMap["productName"] = activity.productName
                    senderChatMap["productImage"] = activity.productImage
                    senderChatMap["date"] = date
                    // senderName is whatever the activity holds right now. It may still be unset
                    // if the name lookup in ChatImageListener has not returned yet.
                    senderChatMap["senderName"] = activity.senderName
                    senderChatMap["receiverName"] = activity.chatName
                    senderChatMap["productDescription"] = ""
                    // The key joins productId and the counterpart id without a separator, e.g.
                    // "p1" + "u2" gives "p1u2". That gives one summary per product per
                    // counterpart, and each send replaces it.
                    usersRef.child(activity.firebaseUser!!.uid).child("Chat").child(activity.productId + activity.userIdVisit).setValue(senderChatMap)
                    // This second write replaces the empty productDescription from the map with
                    // the latest message text.
                    usersRef.child(activity.firebaseUser!!.uid).child("Chat").child(activity.productId + activity.userIdVisit).child("productDescription").setValue(message)
                    //copia del chat para el otro usuario
                    val receiverChatMap = HashMap<String, Any?>()
                    receiverChatMap["productId"] = activity.productId
                    receiverChatMap["sender"] = receiverId
                    receiverChatMap["receiver"] = senderId
                    receiverChatMap["productName"] = activity.productName
                    receiverChatMap["productImage"] = activity.productImage
                    receiverChatMap["date"] = date
                    // The receiver sees the visited chat's name as sender and the current user's
                    // name as receiver.
                    receiverChatMap["senderName"] = activity.chatName
                    receiverChatMap["receiverName"] = activity.senderName
                    receiverChatMap["productDescription"] = ""
                    // Keyed by productId plus the current uid, the mirror of the sender-side key.
                    usersRef.child(activity.userIdVisit).child("Chat").child(activity.productId + activity.firebaseUser!!.uid).setValue(receiverChatMap)
                    usersRef.child(activity.userIdVisit).child("Chat").child(activity.productId + activity.firebaseUser!!.uid).child("productDescription").setValue(message)
                }
                // If the ChatList read is cancelled, neither ChatList entries nor summaries are
                // written; only a toast is shown.
                override fun onCancelled(databaseError: DatabaseError) {
                    Toast.makeText(activity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                }
            })
        }
    }
}
