// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK); not the real library.
// Written in Java (like its RewardedVideoAd user) so it compiles whichever compiler runs first.
// Carries nothing: the stand-in ad service serves the same ad for every request.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
