package com.sylanor.sylanor

import android.view.View

internal class ProduktActivityCheckProductIsBlockedOnDataChangeClosure1x1(private val blockedListener: ProduktActivityCheckProductIsBlockedClosure) : View.OnClickListener{
    override fun onClick(v: View?) {
        blockedListener.productActivity.showRewardedVideoAd()
    }
}
