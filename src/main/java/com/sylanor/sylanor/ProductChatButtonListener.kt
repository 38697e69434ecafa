/*
 * Clicking the chat button shows the product screen's rewarded video ad.
 */
package com.sylanor.sylanor

import android.view.View

internal class ProductChatButtonListener(private val blockedListener: ProductBlockedListener) : View.OnClickListener{
    override fun onClick(v: View?) {
        blockedListener.productActivity.showRewardedVideoAd()
    }
}
