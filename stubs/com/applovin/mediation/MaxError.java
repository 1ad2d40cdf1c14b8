package com.applovin.mediation;

/** Stand-in for AppLovin MAX's error (see com.applovin.mediation.ads.MaxInterstitialAd). */
public interface MaxError {
}
