package com.sylanor.sylanor

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

internal class SendMessageListener(
    private val activity: ChatActivity,
    private val senderId: String,
    private val receiverId: String,
    private val message: String):
    OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            val chatsRef1 = FirebaseDatabase.getInstance().reference.child("ChatList").child(activity.firebaseUser!!.uid).child(activity.userIdVisit)
            chatsRef1.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(datasnapshot: DataSnapshot) {
                    if (!datasnapshot.exists()) {
                        chatsRef1.child("id").setValue(activity.userIdVisit)
                    }
                    val chatsRef2 = FirebaseDatabase.getInstance().reference.child("ChatList").child(activity.userIdVisit).child(activity.firebaseUser!!.uid)
                    chatsRef2.child("id").setValue(activity.firebaseUser!!.uid)
                    val usersRef1: DatabaseReference = FirebaseDatabase.getInstance().reference.child("Users")
                    val date = activity.date.trim()
                    val taskMap2 = HashMap<String, Any?>()
                    taskMap2["productId"] = activity.productId
                    taskMap2["sender"] = senderId
                    taskMap2["receiver"] = receiverId
                    taskMap2["productName"] = activity.productName
                    taskMap2["productImage"] = activity.productImage
                    taskMap2["date"] = date
                    taskMap2["senderName"] = activity.senderName
                    taskMap2["receiverName"] = activity.chatName
                    taskMap2["productDescription"] = ""
                    usersRef1.child(activity.firebaseUser!!.uid).child("Chat").child(activity.productId + activity.userIdVisit).setValue(taskMap2)
                    usersRef1.child(activity.firebaseUser!!.uid).child("Chat").child(activity.productId + activity.userIdVisit).child("productDescription").setValue(message)
                    //copia del chat para el otro usuario
                    val taskMap3 = HashMap<String, Any?>()
                    taskMap3["productId"] = activity.productId
                    taskMap3["sender"] = receiverId
                    taskMap3["receiver"] = senderId
                    taskMap3["productName"] = activity.productName
                    taskMap3["productImage"] = activity.productImage
                    taskMap3["date"] = date
                    taskMap3["senderName"] = activity.chatName
                    taskMap3["receiverName"] = activity.senderName
                    taskMap3["productDescription"] = ""
                    usersRef1.child(activity.userIdVisit).child("Chat").child(activity.productId + activity.firebaseUser!!.uid).setValue(taskMap3)
                    usersRef1.child(activity.userIdVisit).child("Chat").child(activity.productId + activity.firebaseUser!!.uid).child("productDescription").setValue(message)
                }
                override fun onCancelled(databaseError: DatabaseError) {
                    Toast.makeText(activity, "Algo salió mal, intenta de nuevo", Toast.LENGTH_LONG).show()
                }
            })
        }
    }
}
