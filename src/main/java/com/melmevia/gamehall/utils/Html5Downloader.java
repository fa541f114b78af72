/*
 * Fetches a URL with one HTTP GET on a new named thread, streams it into dir/fileName, and reports
 * percentage progress, then success or error, through the callback on that thread. worker holds
 * the thread most recently started, and reset interrupts it. The interrupt flag is checked in the
 * read loop and again before each final callback, so a download that was stopped reports nothing
 * more.
 */
package com.melmevia.gamehall.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file at a time on a worker thread; the callbacks run on that thread.
 */
public class Html5Downloader {
    /**
     * Only the last thread from download. An earlier one that is still running is no longer
     * reachable through reset.
     */
    private static Thread worker;

    public interface DownloadCallback {
        void onError(Exception e);

        void onSuccess(File saveFile);

        void onProgress(int progress);
    }

    /**
     * Stops a download still running; it reports nothing more.
     */
    public static synchronized void reset() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    public static synchronized void download(final String url, final String dir, final String fileName, final DownloadCallback callback) {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                File saveFile = new File(dir, fileName);
                try {
                    fetch(url, saveFile, callback);
                    // An interrupt ends the read loop quietly with a partial file, so this check
                    // keeps that partial file from being reported as a success.
                    if (!Thread.currentThread().isInterrupted()) {
                        callback.onSuccess(saveFile);
                    }
                } catch (IOException e) {
                    if (!Thread.currentThread().isInterrupted()) {
                        callback.onError(e);
                    }
                }
            }
        }, "Html5Downloader");
        worker.start();
    }

    private static void fetch(String url, File saveFile, DownloadCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200, a redirect included, becomes an IOException and so reaches
            // onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length, and then no progress is reported at all.
            long total = connection.getContentLength();
            saveFile.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(saveFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                // The loop stops at end of stream, or on the first read after an interrupt.
                while ((n = in.read(buffer)) > 0 && !Thread.currentThread().isInterrupted()) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Long math avoids overflow on big files. For example, 32768 of 65536
                        // bytes gives 50.
                        callback.onProgress((int) (done * 100 / total));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
