// Stand-in for PRDownloader (com.downloader): told on the main looper when a download ends.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
