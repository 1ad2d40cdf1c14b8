package com.downloader;

/** Part of the PRDownloader replacement; called on the main thread. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
