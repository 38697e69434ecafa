package com.sylanor.sylanor

import android.view.View

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ProduktActivityCheckProductIsBlockedClosure(val productActivity: ProduktActivity): ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if(snapshot.exists()){
            productActivity.sendMessage.visibility = View.GONE
        } else {
            productActivity.sendMessage.visibility = View.VISIBLE
            if (productActivity.sendMessage.visibility == View.VISIBLE) {
                productActivity.sendMessage.setOnClickListener(
                    ProduktActivityCheckProductIsBlockedOnDataChangeClosure1x1(this)
                )
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        TODO("Not yet implemented")
    }
}
