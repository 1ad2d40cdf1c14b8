package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A working replacement for the PRDownloader library, which no registry here serves, with only the
 * members the app calls: each download is a real HTTP GET on its own thread (see DownloadRequest),
 * tracked here by its id until it completes, fails or is cancelled.
 */
public final class PRDownloader {
    /**
     * Nothing here needs initializing, while PRDownloader expects PRDownloader.initialize(context)
     * before its first download.
     */
    static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = requests.remove(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.resume();
        }
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }
}
