// Stand-in for PRDownloader: download progress listener.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
