// Stand-in for PRDownloader (com.downloader): one download; start() fetches the URL with HttpURLConnection on a
// background thread into dirPath/fileName, posting progress, completion or error on the main looper.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int downloadId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnProgressListener progressListener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private Thread worker;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.downloadId = NEXT_ID.getAndIncrement();
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        PRDownloader.register(this);
        // Each start spawns its own daemon thread here, where the library queues requests on a
        // shared executor.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload(listener);
            }
        }, "PRDownloader-" + downloadId);
        worker.setDaemon(true);
        worker.start();
        return downloadId;
    }

    void cancel() {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
        if (worker != null) {
            worker.interrupt();
        }
    }

    private void runDownload(final OnDownloadListener listener) {
        File file = new File(dirPath, fileName);
        Error failure = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create folder " + dirPath);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                failure = new Error(true, false, code, null);
            } else {
                long total = conn.getContentLengthLong();
                long current = 0;
                long lastReport = 0;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            postProgress(current, total);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!cancelled) {
                    postProgress(current, total > 0 ? total : current);
                }
            }
            conn.disconnect();
        } catch (IOException | RuntimeException e) {
            failure = new Error(false, true, 0, e);
        }
        PRDownloader.unregister(this);
        // A cancelled download here only deletes its file and tells no listener, whereas the
        // library's request also accepts an OnCancelListener, which this stub does not offer.
        if (cancelled) {
            file.delete();
            return;
        }
        if (failure != null) {
            file.delete();
            final Error error = failure;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        listener.onError(error);
                    }
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        listener.onDownloadComplete();
                    }
                }
            });
        }
    }

    private void postProgress(long current, long total) {
        final OnProgressListener listener = progressListener;
        if (listener == null) {
            return;
        }
        final Progress progress = new Progress(current, total);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.onProgress(progress);
                }
            }
        });
    }
}
