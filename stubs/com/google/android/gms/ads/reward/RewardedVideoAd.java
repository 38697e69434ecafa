// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd (Google Mobile Ads SDK, legacy
// rewarded video API); not the real library. Written in Java because the app calls isLoaded both
// as a function (EditActivity) and as a property (AddActivity, ProduktActivity): a Java boolean
// getter allows both from Kotlin. The implementation is MobileAds' local ad (no ad server).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    RewardedVideoAdListener getRewardedVideoAdListener();

    /** Loads an ad; the listener's onRewardedVideoAdLoaded follows on the main thread. */
    void loadAd(String adUnitId, AdRequest request);

    /** True once an ad has loaded and until it is shown. */
    boolean isLoaded();

    /** Plays a loaded ad: opened, started, completed, rewarded, closed (on the main thread). */
    void show();
}
