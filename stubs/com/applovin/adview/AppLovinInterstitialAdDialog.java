package com.applovin.adview;

import com.applovin.sdk.AppLovinAdDisplayListener;

/** Stand-in for the AppLovin SDK's interstitial dialog (see AppLovinInterstitialAd). */
public interface AppLovinInterstitialAdDialog {
    void show();

    void setAdDisplayListener(AppLovinAdDisplayListener listener);
}
