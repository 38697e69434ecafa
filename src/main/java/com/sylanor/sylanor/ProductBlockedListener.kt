/*
 * Reacts to a Realtime Database read by toggling the activity's send-message button. When the
 * snapshot exists, the button is hidden. When it is absent, the button is shown and given a
 * ProductChatButtonListener built from this listener.
 */
package com.sylanor.sylanor

import android.view.View

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ProductBlockedListener(val productActivity: ProduktActivity): ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if(snapshot.exists()){
            productActivity.sendMessage.visibility = View.GONE
        } else {
            productActivity.sendMessage.visibility = View.VISIBLE
            if (productActivity.sendMessage.visibility == View.VISIBLE) {
                productActivity.sendMessage.setOnClickListener(
                    ProductChatButtonListener(this)
                )
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        TODO("Not yet implemented")
    }
}
