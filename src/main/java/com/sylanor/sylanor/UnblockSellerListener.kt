/*
 * Firebase read listener that deletes every child of the snapshot it receives, each through its
 * own reference. Each removal passes success to a SellerUnblockedListener built with this
 * listener, and a failure shows its message in a toast.
 */
package com.sylanor.sylanor

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class UnblockSellerListener(internal val activity: SellerActivity) : ValueEventListener {
    /**
     * Elimina de la base de datos cada uno de los usuarios bloqueados que contiene el snapshot
     *  **/
    override fun onDataChange(datasnapshot: DataSnapshot) {
        // A missing node means there is nothing to remove.
        if(datasnapshot.exists()){
            for (snapshot in datasnapshot.children){
                snapshot.ref.removeValue().addOnSuccessListener(
                    SellerUnblockedListener(this)
                ).addOnFailureListener{
                    Toast.makeText(activity,"Error: ${it.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        TODO("Not yet implemented")
    }
}
