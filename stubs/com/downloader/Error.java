// Stand-in for PRDownloader (com.downloader): why a download failed (an HTTP error answer or a connection/IO failure).
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;
    private final Exception connectionException;

    Error(boolean serverError, boolean connectionError, int responseCode, Exception connectionException) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.connectionException = connectionException;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Exception getConnectionException() {
        return connectionException;
    }

    @Override
    public String toString() {
        return serverError ? "Server error " + responseCode : "Connection error " + connectionException;
    }
}
