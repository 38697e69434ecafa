/*
 * Handles the result of a task that yields an uploaded image's download Uri. On success it stores
 * a photo message under Chats/messageId in the given reference, and once that write succeeds it
 * reads the current user's name into activity.senderName. The progress dialog is dismissed on
 * every completion path shown: after the message write succeeds, after it fails, and after the Uri
 * task fails. Both failure paths also show a long toast.
 */
package com.sylanor.sylanor

import android.app.ProgressDialog
import android.net.Uri
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * messageId may be declared nullable, but it must be non-null by the time the Uri task succeeds,
 * or the write below throws.
 */
internal class ChatImageListener(
    private val activity: ChatActivity,
    private val messageId: String?,
    private val ref: DatabaseReference,
    private val progressBar: ProgressDialog
    ): OnCompleteListener<Uri> {

    override fun onComplete(task: Task<Uri>) {
        if (task.isSuccessful) {
            // The task's Uri becomes the string stored in the message's url field.
            val downloadUrl = task.result.toString()

            val messageHashMap = HashMap<String, Any?>()
            messageHashMap["sender"] = activity.firebaseUser!!.uid
            messageHashMap["message"] = "enviando una foto"
            messageHashMap["receiver"] = activity.userIdVisit
            // Each new photo message is written with isseen set to false.
            messageHashMap["isseen"] = false
            messageHashMap["url"] = downloadUrl
            messageHashMap["messageId"] = messageId
            messageHashMap["productId"] = activity.productId
            // The message key is messageId itself, so saving the same id again replaces the
            // earlier record wholesale.
            ref.child("Chats").child(messageId!!).setValue(messageHashMap)
                .addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            progressBar.dismiss()
                            // The name lookup starts only after the message is saved. The result
                            // lands in activity.senderName, which SendMessageListener later copies
                            // into both chat summaries.
                            val userRef = FirebaseDatabase.getInstance().reference.child("Users").child(activity.firebaseUser!!.uid)
                            userRef.addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(snapshot: DataSnapshot) {
                                    val nameSnapshot = snapshot.child("name")
                                    // The template turns a missing name into the literal text
                                    // "null".
                                    activity.senderName = "${nameSnapshot.value}"
                                }
                                override fun onCancelled(error: DatabaseError) {
                                    TODO("Not yet implemented")
                                }
                            })

                        } else {
                            progressBar.dismiss()
                            Toast.makeText(activity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                        }
                    }
                })
        } else {
            // This branch runs when the upload or URL step failed, so no message is written.
            progressBar.dismiss()
            Toast.makeText(activity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
        }
    }
}
