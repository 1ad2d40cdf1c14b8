package com.applovin.mediation;

/** Stand-in for AppLovin MAX's revenue listener (see com.applovin.mediation.ads.MaxInterstitialAd). */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
