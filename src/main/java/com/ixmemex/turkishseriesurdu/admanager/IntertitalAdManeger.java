/*
 * Decides on each call whether to show a full-screen interstitial and from which ad network, using
 * ids and counters stored in SharedPrefTVApp. showIntertitialAds reads those settings into fields
 * and then passes control to one network-specific method. Each of these methods starts an
 * asynchronous load and shows the ad from a load or ready callback, except AdPumb, which hands the
 * placement to its DisplayManager. Dismiss callbacks on the Ad Manager, AdMob, AppLovin and AdMost
 * paths call checkIfVideoIsPlayed to restart whichever video player was paused. AdMost state is
 * kept in static fields, so every instance shares it.
 */
package com.ixmemex.turkishseriesurdu.admanager;

import admost.sdk.AdMostInterstitial;
import admost.sdk.listener.AdMostAdListener;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.adpumb.ads.display.DisplayManager;
import com.adpumb.ads.display.InterstitialPlacement;
import com.adpumb.ads.display.InterstitialPlacementBuilder;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixmemex.turkishseriesurdu.R;
import com.ixmemex.turkishseriesurdu.activity.VideoPlayerActivity;
import com.ixmemex.turkishseriesurdu.fragment.AllVideoPlayingFragment;
import com.ixmemex.turkishseriesurdu.fragment.ChannelSubcategoryFragment;
import com.ixmemex.turkishseriesurdu.utils.SharedPrefTVApp;

import org.greenrobot.eventbus.EventBus;

public class IntertitalAdManeger {

    /**
     * Used both as the ad SDK context and, in checkIfVideoIsPlayed, cast to AppCompatActivity, so
     * it must be one.
     */
    private Activity activity;
    /**
     * Filled only by showIntertitialAds, so calling a public show method directly on a fresh
     * instance passes null ids or parses a null frequency cap.
     */
    private String applovinInterstitialId, adMobInterstitialId, googleAdxInterstitialId, interFrequencyCap;
    private com.google.android.gms.ads.interstitial.InterstitialAd mAdmobInterstitialAd;
    private SharedPrefTVApp sharedPrefTVApp;
    private AppLovinInterstitialAdDialog mApplovinInterstitialAd;
    private AdManagerInterstitialAd googleAdManagerInterstitialAd;
    /**
     * Pending-show flag shared by showAdMostAds and the AdMost onReady callback; whichever shows
     * first clears it, so one request shows at most once.
     */
    private static boolean isAdShow;
    /**
     * Static, so it outlives this instance and keeps the activity and listener of whichever
     * instance last called loadAd.
     */
    private static AdMostInterstitial mostInterstitial ;

    public IntertitalAdManeger(Activity activity) {
        this.activity = activity;
        sharedPrefTVApp = new SharedPrefTVApp(activity);
    }

    public void showIntertitialAds() {
        sharedPrefTVApp = new SharedPrefTVApp(activity);
        sharedPrefTVApp.getString("ad_type");

        String interAdType = sharedPrefTVApp.getString("inter_ad_type");
        String adLimit = sharedPrefTVApp.getString("ad_limit");
        adMobInterstitialId = sharedPrefTVApp.getString("admob_interetitial");
        applovinInterstitialId = sharedPrefTVApp.getString("APPLOVIN_INTERESTITIAL");
        googleAdxInterstitialId = sharedPrefTVApp.getString("googleadx_interetitial");
        interFrequencyCap = sharedPrefTVApp.getString("inter_fcape");
        // ADS_CLICK counts calls, and an ad is attempted only when it is a multiple of ad_limit;
        // with ad_limit 3, counts 0, 3, 6 show and 1, 2, 4, 5 skip. ad_limit must parse to a
        // nonzero integer or parseInt or the modulo throws.
        if (sharedPrefTVApp.getInt("ADS_CLICK") % Integer.parseInt(adLimit) == 0) {
            // The counter is advanced before dispatch, so the next call is skipped even if this ad
            // later fails to load.
            sharedPrefTVApp.putInt("ADS_CLICK", sharedPrefTVApp.getInt("ADS_CLICK") + 1);
            // Both names lead to AdMost; an inter_ad_type matching no branch still advances the
            // counter but shows nothing.
            if (interAdType.equalsIgnoreCase("Mopub") || interAdType.equalsIgnoreCase("AdMost")) {
                showAdMostAds(activity);
            } else if (interAdType.equalsIgnoreCase("Applovin")) {
                showApplovinMaxFullscreen();
            } else if (interAdType.equalsIgnoreCase("Admob")) {
                showAdmobFullscreen();
            } else if (interAdType.equalsIgnoreCase("GoogleAdx")) {
                showGoogleAdFullscreen();
            } else if (interAdType.equalsIgnoreCase("AdPumb")) {
                showAdPumb();
            }
        } else {
            // Both branches increment, so ADS_CLICK counts every call, not only ad attempts.
            sharedPrefTVApp.putInt("ADS_CLICK", sharedPrefTVApp.getInt("ADS_CLICK") + 1);
            Log.d("ADCLICK",sharedPrefTVApp.getInt("ADS_CLICK")+" Clicks");
        }

    }



    /**
     * Frequency capping here is delegated to AdPumb: inter_fcape is read as seconds and must be
     * numeric, since parseInt throws otherwise. Display is left to the DisplayManager singleton,
     * and no dismiss callback resumes video on this path.
     */
    public void showAdPumb() {
        Log.i("adpumb","fullscreen ad called");
        InterstitialPlacement interstitialPlacement = new InterstitialPlacementBuilder()
                .name("fullscreenAd")
                .showLoaderTillAdIsReady(false)
                .frequencyCapInSeconds(Integer.parseInt(interFrequencyCap))
                .build();
        DisplayManager.getInstance().showAd(interstitialPlacement);


    }


    public void showGoogleAdFullscreen() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // The ad is shown from onAdLoaded, so the whole flow is load-then-show on every call;
        // nothing is cached for later calls.
        AdManagerInterstitialAd.load(activity, googleAdxInterstitialId, adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        googleAdManagerInterstitialAd = interstitialAd;
                        Log.i(EventBus.TAG, "onAdLoaded");
                        if (googleAdManagerInterstitialAd != null) {
                            googleAdManagerInterstitialAd.show(activity);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        }
                        googleAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                Log.d("onAdFailedToShowContent","onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Dropping the reference once shown keeps a spent ad from being
                                // reused through this field.
                                googleAdManagerInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Playback is restarted only after the user closes the ad, not
                                // when it fails to show.
                                checkIfVideoIsPlayed(activity);
                                Log.d("onAdDismissedContent","onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                Log.d("onAdImpression","onAdImpression");

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        super.onAdFailedToLoad(loadAdError);
                        Log.i(EventBus.TAG, loadAdError.getMessage());
                        // On load failure nothing is shown and nothing is retried; the counter has
                        // already moved on.
                        googleAdManagerInterstitialAd = null;
                    }
                });

    }

    /**
     * Same load-then-show flow as showGoogleAdFullscreen, but using the AdMob ad unit id and the
     * interstitial API.
     */
    public void showAdmobFullscreen() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest
                .Builder().build();
        adRequest.isTestDevice(activity );
        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adMobInterstitialId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mAdmobInterstitialAd = interstitialAd;
                        Log.i("onAdLoaded", "onAdLoaded");
                        mAdmobInterstitialAd.show(activity);
                        mAdmobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                Log.d("onAdFailedToShowContent","onAdFailedToShowFullScreenContent");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Cleared once displayed so the field never holds an ad that has
                                // already been shown.
                                mAdmobInterstitialAd = null;
                                Log.d("onAdShowedContent","onAdShowedFullScreenContent");

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Resumes the paused player after the ad is closed.
                                checkIfVideoIsPlayed(activity);
                                Log.d("onAdDismissedContent","onAdDismissedFullScreenContent");
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                Log.d("onAdImpression","onAdImpression");

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("onAdFailedToLoad",loadAdError.getMessage());
                        // A failed load leaves no ad and makes no retry.
                        mAdmobInterstitialAd = null;
                    }

                });

    }

    /**
     * Uses the AppLovin ad service directly: loadNextAd fetches an interstitial-size ad, and
     * adReceived shows the dialog created above. The display listener is attached after the load
     * request, and its adHidden callback resumes the video player.
     */
    private void showApplovinFullscreen() {
        mApplovinInterstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance
                (activity), activity);

        AppLovinSdk.getInstance(activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        mApplovinInterstitialAd.show();

                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {

                    }
                });
        mApplovinInterstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {

            }

            @Override
            public void adHidden(AppLovinAd ad) {
                // Called when the AppLovin ad is hidden, so playback continues where the ad
                // interrupted it.
                checkIfVideoIsPlayed(activity);
            }
        });
    }

    /**
     * A new MaxInterstitialAd is built per call for the stored ad unit id; showing happens in
     * onAdLoaded once isReady is true, and onAdHidden resumes video.
     */
    private void showApplovinMaxFullscreen() {
        MaxInterstitialAd interstitialAd =
                new MaxInterstitialAd(applovinInterstitialId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // isReady guards the show so an ad reported loaded but not ready is simply
                // skipped.
                if(interstitialAd.isReady())
                    interstitialAd.showAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                checkIfVideoIsPlayed(activity);
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // A failed load is only logged; no other network is tried.
                Log.d("Applovin","onAdLoadFailed");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {

            }
        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {

            }
        });
        // The listener must already be set here, because onAdLoaded is what triggers showAd.
        interstitialAd.loadAd();
    }



    /**
     * Marks a show as pending, creates the shared AdMostInterstitial if needed and asks it to
     * refresh. If an ad is already loaded it is shown at once; otherwise loadAd(true) replaces the
     * instance with a fresh one whose onReady shows the ad, since the pending flag stays set.
     */
    private void showAdMostAds(Activity activity) {
        // Set before any load so that an onReady arriving later knows this call wants the ad
        // shown.
        isAdShow = true;
        if(mostInterstitial == null) {
            loadAd(false);
        }
        mostInterstitial.refreshAd(false);
        if(mostInterstitial.isLoaded() && isAdShow){
            // The flag is cleared before show so the onReady callback cannot show the same request
            // a second time.
            isAdShow = false;
            mostInterstitial.show();
        }else{
            if(isAdShow) {
                // The new instance starts fetching at once, and its onReady shows the ad because
                // isAdShow is still true.
                loadAd(true);
            }
        }
    }

    private void loadAd(boolean isRefresh) {
        Log.i("admost","intersitial ads");

        // The AdMost zone id is read from preferences on every load, not stored in a field like
        // the other network ids.
        String adMostInterstitialId = sharedPrefTVApp.getString("ADMOST_INTERSTITAL");

        // Assigning to the static field means every later showAdMostAds call, from any instance,
        // uses this instance and its listener.
        mostInterstitial = new AdMostInterstitial(activity, adMostInterstitialId, new AdMostAdListener() {
            @Override
            public void onReady(String network, int adCount) {
                Log.d("TAG", "onReady: " );
                // Readiness alone does not show the ad; it is shown only if a request is still
                // pending, so a preload does not interrupt the user.
                if(mostInterstitial.isLoaded() && isAdShow) {
                    isAdShow = false;
                    mostInterstitial.show();
                }
            }

            @Override
            public void onFail(int errorCode) {
                Log.d("TAG", "onFail: "+errorCode);
            }

            @Override
            public void onClicked(String network) {

            }

            @Override
            public void onShown(String network) {

            }

            @Override
            public void onComplete(String network) {

            }

            @Override
            public void onDismiss(String network) {
                // Posted to the main looper so the player and view calls in checkIfVideoIsPlayed
                // run on the main thread, whichever thread delivers onDismiss.
                new Handler(Looper.getMainLooper()).post(() -> checkIfVideoIsPlayed(activity));
            }

            @Override
            public void onStatusChanged(int status) {

            }
        });

        // Only a refresh load fetches at once; the first lazy load is refreshed by showAdMostAds
        // right after.
        if(isRefresh){
            mostInterstitial.refreshAd(false);
        }
    }


    /**
     * Restarts playback through static player fields after an ad closes. The fragment players
     * resume only when their fragment is the one currently in frame_home. The activity must be an
     * AppCompatActivity, or the cast throws.
     */
    private void checkIfVideoIsPlayed(Activity activity) {
        Fragment currentFragment = ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.frame_home);
        // Both fragment checks run independently, but only one can match, because currentFragment
        // has a single type.
        if (AllVideoPlayingFragment.exoPlayer != null && currentFragment instanceof AllVideoPlayingFragment) {
            AllVideoPlayingFragment.playerView.onResume();
            AllVideoPlayingFragment.exoPlayer.setPlayWhenReady(true);
        }
        if (ChannelSubcategoryFragment.exoPlayer != null && currentFragment instanceof ChannelSubcategoryFragment) {
            ChannelSubcategoryFragment.playerView.onResume();
            ChannelSubcategoryFragment.exoPlayer.setPlayWhenReady(true);
        }
        // Unlike the fragment checks, this one does not look at the current screen; it resumes
        // VideoPlayerActivity's player whenever its static player is non-null.
        if (VideoPlayerActivity.exoPlayer != null) {
            VideoPlayerActivity.videoView.onResume();
            VideoPlayerActivity.exoPlayer.setPlayWhenReady(true);
        }
    }

}
