package com.sylanor.sylanor

import android.util.Log
import android.view.View
import android.widget.Switch

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditActivityOnCreateOnItemSelectedClosure3x22(private val editActivity: EditActivity):  ValueEventListener{
    override fun onCancelled(error: DatabaseError) {
        // Failed to read value
        Log.w("EditActivity", "Failed to read value.", error.toException())
        val switchExchange1 = editActivity.findViewById<Switch>(R.id.switchExchangeProductEdit)
        switchExchange1.visibility = View.VISIBLE
    }
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {

            val productSwitch: String = "${snapshot.value}"
            if (productSwitch == "true") {
                val switchExchange2 = editActivity.findViewById<Switch>(R.id.switchExchangeProductEdit)
                switchExchange2.visibility = View.GONE
            }
            if (productSwitch == "false") {
                val switchExchange3 = editActivity.findViewById<Switch>(R.id.switchExchangeProductEdit)
                switchExchange3.visibility = View.VISIBLE
            }
        }
    }
}
