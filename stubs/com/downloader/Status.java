package com.downloader;

/** Part of the PRDownloader replacement: the state of a download; UNKNOWN for an id not tracked. */
public enum Status {
    RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN
}
