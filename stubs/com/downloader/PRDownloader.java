// Stand-in for PRDownloader (com.downloader): the entry point; downloads run for real over HTTP on background threads.
package com.downloader;

import java.util.ArrayList;
import java.util.List;

public final class PRDownloader {

    private static final List<DownloadRequest> RUNNING = new ArrayList<>();

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Cancels every download still running; cancelled downloads report nothing and leave no partial file. */
    public static void cancelAll() {
        List<DownloadRequest> toCancel;
        synchronized (RUNNING) {
            toCancel = new ArrayList<>(RUNNING);
            RUNNING.clear();
        }
        for (DownloadRequest request : toCancel) {
            request.cancel();
        }
    }

    static void register(DownloadRequest request) {
        synchronized (RUNNING) {
            RUNNING.add(request);
        }
    }

    static void unregister(DownloadRequest request) {
        synchronized (RUNNING) {
            RUNNING.remove(request);
        }
    }
}
