// Stand-in for PRDownloader: a failed download; the cause (connection or HTTP status) is the connection exception.
package com.downloader;

public class Error {
    private final Throwable connectionException;

    public Error(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }
}
