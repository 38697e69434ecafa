// Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads SDK); not the real
// library. The reward a user earned by watching a rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
