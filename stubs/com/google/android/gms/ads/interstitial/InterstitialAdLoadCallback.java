/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), whose ad service cannot be had
 * here. Only the members that the app calls. No ad ever fills.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
