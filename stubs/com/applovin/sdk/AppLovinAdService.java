package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the AppLovin SDK's ad service: a load answers later on the main thread with an ad. */
public class AppLovinAdService {

    /**
     * Size is ignored and every load succeeds; the AppLovin SDK calls failedToReceiveAd when no ad
     * arrives.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd() {
        }));
    }
}
