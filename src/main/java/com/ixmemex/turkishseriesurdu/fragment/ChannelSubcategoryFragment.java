/*
 * Holds an ExoPlayer only while its view exists: onCreateView inflates player_view, builds the
 * player, attaches it and stores both in static fields, and onDestroyView releases it and clears
 * them. When this fragment is on screen, a closed interstitial resumes its player.
 */
package com.ixmemex.turkishseriesurdu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixmemex.turkishseriesurdu.R;

/**
 * A player screen in frame_home; its player is published for the ad manager while its view exists.
 */
public class ChannelSubcategoryFragment extends Fragment {
    public static SimpleExoPlayer exoPlayer;
    public static PlayerView playerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = (PlayerView) inflater.inflate(R.layout.player_view, container, false);
        // The player is never told to play here, so it starts paused until something else resumes
        // it.
        exoPlayer = new SimpleExoPlayer.Builder(requireContext()).build();
        playerView.setPlayer(exoPlayer);
        return playerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        exoPlayer.release();
        exoPlayer = null;
        playerView = null;
    }
}
