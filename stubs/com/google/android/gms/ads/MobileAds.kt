// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK); not the real library.
// There is no ad server here: a rewarded video "loads" at once and "plays" by calling the listener's
// callbacks in their usual order on the main thread, reward included.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

object MobileAds {

    /** Starts the (local) ad service; nothing to set up. */
    @JvmStatic
    fun initialize(context: Context) {
    }

    /** A rewarded video ad for [context]. */
    @JvmStatic
    fun getRewardedVideoAdInstance(context: Context): RewardedVideoAd = LocalRewardedVideoAd()
}

internal class LocalRewardedVideoAd : RewardedVideoAd {

    private var listener: RewardedVideoAdListener? = null
    private var loaded = false
    private val main = Handler(Looper.getMainLooper())

    override fun setRewardedVideoAdListener(listener: RewardedVideoAdListener?) {
        this.listener = listener
    }

    override fun getRewardedVideoAdListener(): RewardedVideoAdListener? = listener

    override fun loadAd(adUnitId: String?, request: AdRequest?) {
        main.post {
            loaded = true
            listener?.onRewardedVideoAdLoaded()
        }
    }

    override fun isLoaded(): Boolean = loaded

    override fun show() {
        loaded = false
        main.post {
            val l = listener ?: return@post
            l.onRewardedVideoAdOpened()
            l.onRewardedVideoStarted()
            l.onRewardedVideoCompleted()
            l.onRewarded(object : RewardItem {})
            l.onRewardedVideoAdClosed()
        }
    }
}
