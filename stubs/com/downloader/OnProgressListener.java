// Stand-in for PRDownloader (com.downloader): told on the main looper as a download advances.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
