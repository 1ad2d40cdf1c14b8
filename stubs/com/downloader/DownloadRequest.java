package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the PRDownloader replacement: one download of url into dirPath/fileName. The transfer
 * runs on its own thread and every listener is called on the main thread. A pause keeps the bytes
 * written so far and a resume asks for the rest with a Range request, starting over when the
 * server answers 200; a cancel deletes the part.
 */
public class DownloadRequest {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;
    private int downloadId;
    private Status status = Status.RUNNING;
    private Thread worker;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the transfer and returns the id that PRDownloader's other calls take. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids here count up from 1 with each start; PRDownloader derives a download's id from its
        // url, dirPath and fileName.
        downloadId = nextId.getAndIncrement();
        PRDownloader.requests.put(downloadId, this);
        startWorker();
        return downloadId;
    }

    synchronized Status getStatus() {
        return status;
    }

    synchronized void pause() {
        if (status == Status.RUNNING) {
            status = Status.PAUSED;
            mainHandler.post(onPauseListener::onPause);
        }
    }

    synchronized void resume() {
        if (status == Status.PAUSED) {
            status = Status.RUNNING;
            startWorker();
        }
    }

    synchronized void cancel() {
        status = Status.CANCELLED;
        // A transfer still running deletes the part again once it has stopped writing.
        file.delete();
        mainHandler.post(onCancelListener::onCancel);
    }

    private synchronized void startWorker() {
        Thread previous = worker;
        worker = new Thread(() -> {
            try {
                // A resume waits for the transfer it follows to stop writing.
                if (previous != null) {
                    previous.join();
                }
                transfer(previous != null);
            } catch (IOException | InterruptedException e) {
                finish(Status.FAILED, String.valueOf(e.getMessage()));
            }
        }, "download-" + downloadId);
        worker.start();
    }

    /** A first transfer replaces any file of that name; a resumed one continues it. */
    private void transfer(boolean resuming) throws IOException {
        mainHandler.post(onStartOrResumeListener::onStartOrResume);
        file.getParentFile().mkdirs();
        long written = resuming ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (written > 0) {
                connection.setRequestProperty("Range", "bytes=" + written + "-");
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                finish(Status.FAILED, code + " " + connection.getResponseMessage());
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                written = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? length : written + length;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, written > 0)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1 && isCurrent()) {
                    out.write(buffer, 0, read);
                    written += read;
                    Progress progress = new Progress(written, total);
                    mainHandler.post(() -> onProgressListener.onProgress(progress));
                }
            }
        } finally {
            connection.disconnect();
        }
        finish(Status.COMPLETED, null);
    }

    /** Whether the calling thread is the transfer of a running download, not one paused since. */
    private synchronized boolean isCurrent() {
        return status == Status.RUNNING && worker == Thread.currentThread();
    }

    /** Ends the transfer; only a current one completes or fails, a paused one keeps its part. */
    private synchronized void finish(Status end, String errorMessage) {
        if (status == Status.CANCELLED) {
            file.delete();
        } else if (isCurrent()) {
            status = end;
            PRDownloader.requests.remove(downloadId);
            mainHandler.post(end == Status.COMPLETED ? onDownloadListener::onDownloadComplete
                    : () -> onDownloadListener.onError(new Error(errorMessage)));
        }
    }

    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }
}
