package com.applovin.sdk;

/** Stand-in for the AppLovin SDK's ad sizes (see AppLovinSdk). */
public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
