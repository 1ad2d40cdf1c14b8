/*
 * An immutable progress message that the download service posts on EventBus and that the downloads
 * screen and the tests read.
 */
package com.ixmemex.turkishseriesurdu.model;

/**
 * Download progress posted on EventBus; done is set on the final event of a download.
 */
public class DownloadEvent {
    public final String fileName;
    /**
     * Stays at zero or above, even for a download whose total size is unknown.
     */
    public final long percentage;
    public final String currentMb;
    public final String totalMb;
    public final boolean done;

    public DownloadEvent(String fileName, long percentage, String currentMb, String totalMb, boolean done) {
        this.fileName = fileName;
        this.percentage = percentage;
        this.currentMb = currentMb;
        this.totalMb = totalMb;
        this.done = done;
    }
}
