package com.applovin.mediation;

/** Stand-in for AppLovin MAX's ad (see com.applovin.mediation.ads.MaxInterstitialAd). */
public interface MaxAd {
}
