package com.adpumb.ads.display;

import android.util.Log;

/**
 * Stand-in for the AdPumb SDK's display manager, which no registry here serves: showing a
 * placement displays nothing and logs its name and frequency cap.
 */
public class DisplayManager {
    private static final DisplayManager instance = new DisplayManager();

    public static DisplayManager getInstance() {
        return instance;
    }

    public void showAd(InterstitialPlacement placement) {
        Log.i("AdPumb", "interstitial shown: " + placement.name + ", frequency cap "
                + placement.frequencyCapInSeconds + " s");
    }
}
