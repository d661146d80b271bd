// Stand-in for PRDownloader's end-of-download listener (library not served). Both calls come on
// the main thread.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
