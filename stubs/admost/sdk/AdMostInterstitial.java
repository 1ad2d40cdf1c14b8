package admost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import admost.sdk.listener.AdMostAdListener;

/**
 * Stand-in for the AdMost SDK's interstitial, which no registry here serves. A refresh loads an ad
 * later on the main thread; a show displays nothing, logs the zone id and reports shown and
 * dismissed.
 */
public class AdMostInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final AdMostAdListener listener;
    private boolean loaded;

    public AdMostInterstitial(Activity activity, String zoneId, AdMostAdListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /**
     * No request is made and autoShow is ignored, unlike the AdMost SDK, which fetches the ad over
     * the network.
     */
    public void refreshAd(boolean autoShow) {
        handler.post(() -> {
            loaded = true;
            listener.onReady("AdMost", 1);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i("AdMost", "interstitial shown: " + zoneId);
        handler.post(() -> {
            listener.onShown("AdMost");
            listener.onDismiss("AdMost");
        });
    }
}
