package com.downloader;

/** Part of the PRDownloader replacement: bytes written so far and the whole size (-1 when unknown). */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
