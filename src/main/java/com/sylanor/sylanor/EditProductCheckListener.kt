/*
 * Shows or hides the exchange switch on the edit screen based on a value read from the database.
 * The snapshot's value is turned into text and compared with "true" and "false". Any other text,
 * or a node that does not exist, leaves the switch as it was.
 */
package com.sylanor.sylanor

import android.util.Log
import android.view.View
import android.widget.Switch

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class EditProductCheckListener(private val editActivity: EditActivity):  ValueEventListener{
    override fun onCancelled(error: DatabaseError) {
        // Failed to read value
        Log.w("EditActivity", "Failed to read value.", error.toException())
        // A failed read makes the switch visible, which is the same result as a stored "false".
        val switchExchange = editActivity.findViewById<Switch>(R.id.switchExchangeProductEdit)
        switchExchange.visibility = View.VISIBLE
    }
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {

            val check: String = "${snapshot.value}"
            // The comparison uses the text form, so both a boolean true and the string "true" hide
            // the switch.
            if (check == "true") {
                val switchExchange = editActivity.findViewById<Switch>(R.id.switchExchangeProductEdit)
                switchExchange.visibility = View.GONE
            }
            if (check == "false") {
                val switchExchange = editActivity.findViewById<Switch>(R.id.switchExchangeProductEdit)
                switchExchange.visibility = View.VISIBLE
            }
        }
    }
}
