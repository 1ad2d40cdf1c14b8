package com.downloader;

/** Part of the PRDownloader replacement; called on the main thread. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
