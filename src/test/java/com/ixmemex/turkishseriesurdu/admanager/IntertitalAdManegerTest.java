/*
 * Drives IntertitalAdManeger through MainActivity, with the ad settings written straight into the
 * default preferences, and counts shows by the lines the ad stubs log. One test covers the
 * counting rule, one covers which network and unit each inter_ad_type picks, and one covers that
 * closing an ad resumes whichever player is on screen. Tests change inter_ad_type and ad_limit
 * before or between requests.
 */
package com.ixmemex.turkishseriesurdu.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixmemex.turkishseriesurdu.R;
import com.ixmemex.turkishseriesurdu.activity.MainActivity;
import com.ixmemex.turkishseriesurdu.activity.VideoPlayerActivity;
import com.ixmemex.turkishseriesurdu.fragment.AllVideoPlayingFragment;
import com.ixmemex.turkishseriesurdu.fragment.ChannelSubcategoryFragment;
import com.ixmemex.turkishseriesurdu.utils.SharedPrefTVApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IntertitalAdManegerTest {
    private SharedPreferences settings;

    @Before
    public void writeSettings() {
        settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        settings.edit()
                .putString("inter_ad_type", "Admob")
                .putString("ad_limit", "3")
                .putString("inter_fcape", "45")
                .putString("admob_interetitial", "admob-unit")
                .putString("APPLOVIN_INTERESTITIAL", "max-unit")
                .putString("googleadx_interetitial", "adx-unit")
                .putString("ADMOST_INTERSTITAL", "admost-zone")
                .apply();
    }

    private static int shown(String tag, String detail) {
        // Counts log lines rather than listener calls, so only stubs that log "interstitial shown:
        // " plus a detail are seen; lines build up across a test's requests, so the counts are
        // cumulative.
        return (int) ShadowLog.getLogsForTag(tag).stream()
                .filter(log -> log.msg.equals("interstitial shown: " + detail)).count();
    }

    private static void request(MainActivity activity) {
        new IntertitalAdManeger(activity).showIntertitialAds();
        // Idling the main looper runs the callbacks the stubs post (loaded, shown, dismissed), so
        // the dismissal's effects are in place when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsOnEveryAdLimitThRequestAndAlwaysCounts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPrefTVApp prefs = new SharedPrefTVApp(activity);
        // The request in onCreate is the first one (ADS_CLICK is 0 before it) and shows; the next
        // two only count.
        assertEquals(1, shown("AdMob", "admob-unit"));
        request(activity);
        request(activity);
        assertEquals(1, shown("AdMob", "admob-unit"));
        // Three requests so far: the one in onCreate and the two here.
        assertEquals(3, prefs.getInt("ADS_CLICK"));
        request(activity);
        // The fourth request shows again, so with ad_limit 3 the shows fall on requests 1, 4, 7
        // and so on.
        assertEquals(2, shown("AdMob", "admob-unit"));

        // ad_limit 1 would show every time, so the lack of a show here comes from the unknown type
        // alone; the request still counts, taking ADS_CLICK to 5.
        settings.edit().putString("inter_ad_type", "Unknown").putString("ad_limit", "1").apply();
        request(activity);
        assertEquals(2, shown("AdMob", "admob-unit"));
        assertEquals(5, prefs.getInt("ADS_CLICK"));
    }

    @Test
    public void theConfiguredNetworkShowsWithItsUnit() {
        settings.edit().putString("inter_ad_type", "AdMost").putString("ad_limit", "1").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With ad_limit 1 every request shows, so each change of type takes effect on the very
        // next request.
        assertEquals(1, shown("AdMost", "admost-zone"));
        // The "mopub" type value also shows through AdMost, with the same zone.
        settings.edit().putString("inter_ad_type", "mopub").apply();
        request(activity);
        assertEquals(2, shown("AdMost", "admost-zone"));

        // Each type takes its unit from its own key: APPLOVIN from APPLOVIN_INTERESTITIAL, shown
        // through the MAX stub, and GoogleAdx from googleadx_interetitial, shown through the ad
        // manager stub.
        settings.edit().putString("inter_ad_type", "APPLOVIN").apply();
        request(activity);
        assertEquals(1, shown("AppLovinMax", "max-unit"));
        settings.edit().putString("inter_ad_type", "GoogleAdx").apply();
        request(activity);
        assertEquals(1, shown("AdManager", "adx-unit"));
        settings.edit().putString("inter_ad_type", "AdPumb").apply();
        request(activity);
        // AdPumb takes no unit from the settings: the placement name is fixed, and inter_fcape
        // "45" becomes its frequency cap in seconds.
        assertEquals(1, shown("AdPumb", "fullscreenAd, frequency cap 45 s"));
        assertEquals(0, shown("AdMob", "admob-unit"));
    }

    @Test
    public void aClosedAdResumesThePlayersOnScreen() {
        settings.edit().putString("ad_limit", "1").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Paused by hand, so only the ad's dismissal can set it playing again.
        AllVideoPlayingFragment.exoPlayer.setPlayWhenReady(false);
        request(activity);
        assertTrue(AllVideoPlayingFragment.exoPlayer.getPlayWhenReady());

        // commitNow destroys the old fragment's view at once, which nulls its static fields; the
        // new fragment's player starts paused.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_home, new ChannelSubcategoryFragment()).commitNow();
        assertNull(AllVideoPlayingFragment.exoPlayer);
        assertFalse(ChannelSubcategoryFragment.exoPlayer.getPlayWhenReady());
        request(activity);
        assertTrue(ChannelSubcategoryFragment.exoPlayer.getPlayWhenReady());

        // The request still comes from MainActivity, yet the new screen's player resumes, so the
        // resume goes through the static fields rather than through the screen that asked.
        Robolectric.setupActivity(VideoPlayerActivity.class);
        assertFalse(VideoPlayerActivity.exoPlayer.getPlayWhenReady());
        request(activity);
        assertTrue(VideoPlayerActivity.exoPlayer.getPlayWhenReady());
    }
}
