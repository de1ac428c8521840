/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

/**
 * Told about every change of a download, on the main thread.
 */
public interface FetchListener {

    void onQueued(Download download);

    void onCompleted(Download download);

    void onError(Download download);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onPaused(Download download);

    void onResumed(Download download);

    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
