/*
 * Plays video full screen with a player built in onCreate and kept, with its view, in public
 * static fields. A closed interstitial sets this player playing again through those fields, even
 * when the ad was asked for from another screen.
 */
package com.ixmemex.turkishseriesurdu.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixmemex.turkishseriesurdu.R;

/**
 * Full-screen player; its player is published for the ad manager while the screen exists.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    public static SimpleExoPlayer exoPlayer;
    public static PlayerView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_view);
        videoView = findViewById(R.id.player_view);
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        videoView.setPlayer(exoPlayer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the fields are null, and they are null before any onCreate too, so anything
        // reading them has to check.
        exoPlayer.release();
        exoPlayer = null;
        videoView = null;
    }
}
