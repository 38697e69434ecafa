package com.sylanor.sylanor

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import kotlinx.android.synthetic.main.activity_seller.*

internal class SellerActivityUnblockUserOnDataChangeClosure1x1(private val closure: SellerActivityUnblockUserClosure) : OnSuccessListener<Void> {
    override fun onSuccess(result: Void?) {
        Toast.makeText(closure.activity,"Usuario desbloqueado...", Toast.LENGTH_LONG).show()
        closure.activity.blockSeller.visibility = View.GONE
    }

}
