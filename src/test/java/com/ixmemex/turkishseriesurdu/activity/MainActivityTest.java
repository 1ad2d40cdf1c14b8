/*
 * Starts MainActivity under Robolectric and checks three effects of onCreate: the video fragment
 * sits in frame_home, its static player is built and attached to its static view, and the default
 * ad settings make one AdMob show get logged.
 */
package com.ixmemex.turkishseriesurdu.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixmemex.turkishseriesurdu.R;
import com.ixmemex.turkishseriesurdu.fragment.AllVideoPlayingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheVideoFragmentWithItsPlayer() {
        // setupActivity drives create, start and resume, so the fragment transaction is committed
        // and the fragment's view exists before the asserts.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_home)
                instanceof AllVideoPlayingFragment);
        assertNotNull(AllVideoPlayingFragment.exoPlayer);
        assertSame(AllVideoPlayingFragment.exoPlayer, AllVideoPlayingFragment.playerView.getPlayer());
        // The default ad settings show the first interstitial.
        assertTrue(ShadowLog.getLogsForTag("AdMob").stream()
                .anyMatch(log -> log.msg.equals("interstitial shown: admob-interstitial-unit")));
    }
}
