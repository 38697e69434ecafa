/*
 * Sets the chat screen's rating bar according to who sent the messages in the snapshot. For each
 * child whose sender matches the signed-in uid, it reads that user's stored rating of the visited
 * user and shows it, and it locks the bar as an indicator. For any other sender, it unlocks the
 * bar. The lock state is set synchronously for each child, so the last child decides it: with
 * senders [me, other], the bar ends up editable.
 */
package com.sylanor.sylanor

import android.util.Log
import android.widget.RatingBar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class ClientsRatingListener(private val activity: ChatActivity): ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        for (ds in snapshot.children) {
            val sender = "${ds.child("sender").value}"
            // The sender is compared as text, so a missing sender becomes "null" and never
            // matches.
            if (sender == activity.firebaseAuth.uid!!){
                val reference = FirebaseDatabase.getInstance().reference.child("UsersRating")
                    .child(activity.userIdVisit).child("Clients").child(activity.firebaseAuth.uid!!)
                // A separate read is started for every matching child. Each read sets the same
                // bar, so whichever reply arrives last wins.
                reference.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        val clientRating = "${snapshot.child("rating").value}"
                        val ratingBar: RatingBar = activity.findViewById(R.id.ratingBarChat)
                        // "4.5" shows as 4.5 stars, while a missing rating ("null") or any
                        // non-numeric text shows 0.
                        ratingBar.rating = clientRating.toFloatOrNull() ?: 0f
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.w("ClientsRatingListener", "Failed to read value.", error.toException())
                    }
                })
                activity.findViewById<RatingBar>(R.id.ratingBarChat).setIsIndicator(true)
            } else {
                activity.findViewById<RatingBar>(R.id.ratingBarChat).setIsIndicator(false)
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {}
}
