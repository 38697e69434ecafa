/*
 * Handles a successful unblock write by showing a toast on the activity held by the given
 * UnblockSellerListener and hiding that activity's unblock button.
 */
package com.sylanor.sylanor

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.android.synthetic.main.activity_seller.*

internal class SellerUnblockedListener(private val unblockListener: UnblockSellerListener) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Toast.makeText(unblockListener.activity,"Usuario desbloqueado...", Toast.LENGTH_LONG).show()
        unblockListener.activity.blockSeller.visibility = View.GONE
    }

}
