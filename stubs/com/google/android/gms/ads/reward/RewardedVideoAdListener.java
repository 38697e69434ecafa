// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener (Google Mobile Ads SDK,
// legacy rewarded video API); not the real library. The callbacks AddActivity, EditActivity and
// ProduktActivity implement; all run on the main thread.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
