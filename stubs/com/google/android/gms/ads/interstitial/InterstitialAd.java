package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for Google Mobile Ads' interstitial, which no registry here serves. A load answers later
 * on the main thread with an ad; a show displays nothing, logs the network (AdMob, or AdManager for
 * the subclass) and the unit id, then reports shown and dismissed to the callback set on the ad.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private FullScreenContentCallback callback;

    protected InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Context and request are ignored, and every load succeeds; onAdFailedToLoad is never
        // called here.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored; shown, impression and dismissed are reported at once, while the
     * real ad is dismissed only when the user closes it.
     */
    public void show(Activity activity) {
        Log.i(getClass() == InterstitialAd.class ? "AdMob" : "AdManager", "interstitial shown: " + adUnitId);
        handler.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
