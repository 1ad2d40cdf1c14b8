package com.downloader;

/** Part of the PRDownloader replacement; called on the main thread. */
public interface OnPauseListener {
    void onPause();
}
