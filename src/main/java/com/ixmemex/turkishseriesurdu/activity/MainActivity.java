/*
 * Sets up the home screen: fills the ad settings' defaults, puts the player fragment into
 * frame_home, then asks IntertitalAdManeger for an interstitial, which reads those same preference
 * keys, so the defaults have to be in place first.
 */
package com.ixmemex.turkishseriesurdu.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmemex.turkishseriesurdu.R;
import com.ixmemex.turkishseriesurdu.admanager.IntertitalAdManeger;
import com.ixmemex.turkishseriesurdu.fragment.AllVideoPlayingFragment;

/**
 * The launcher: shows the video list fragment in frame_home and asks for an interstitial.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ad settings' defaults; values the configuration has already written are kept.
        PreferenceManager.setDefaultValues(this, R.xml.ad_settings, false);
        // Only on first creation: after a rotation or restore the fragment manager brings the old
        // fragment back by itself, and replacing it again would build a second player.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_home, new AllVideoPlayingFragment())
                    .commit();
        }
        // Runs on every creation, recreations included, so each one counts toward the ad limit.
        new IntertitalAdManeger(this).showIntertitialAds();
    }
}
