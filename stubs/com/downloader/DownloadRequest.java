// Stand-in for PRDownloader: downloads over HTTP into dirPath/fileName (creating dirPath) on a worker thread; progress, completion and errors arrive on the main thread.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public int start(OnDownloadListener onDownloadListener) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                download(main);
                main.post(onDownloadListener::onDownloadComplete);
            } catch (IOException | RuntimeException e) {
                Error error = new Error(e);
                main.post(() -> onDownloadListener.onError(error));
            }
        });
        // The id here just counts up from 1 for each call, unlike PRDownloader, which derives it
        // from the url, dirPath and fileName, so a repeated request gets a new id.
        return NEXT_ID.getAndIncrement();
    }

    /** Writes to "<fileName>.temp" and renames it when the whole body has arrived. */
    private void download(Handler main) throws IOException {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dirPath);
        }
        File temp = new File(dir, fileName + ".temp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " for " + url);
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (onProgressListener != null) {
                        Progress progress = new Progress(current, total);
                        main.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        File file = new File(dir, fileName);
        file.delete();
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot rename " + temp + " to " + file);
        }
    }
}
