package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' load callback (see interstitial.InterstitialAd). */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
