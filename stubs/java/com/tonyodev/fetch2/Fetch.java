/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Downloads requests one at a time, in the order they were enqueued, on one background thread
 * (HttpURLConnection, so the JVM's proxy settings apply). Listener and Func callbacks run on the
 * main thread. Downloads are known only to this instance, in memory.
 */
public class Fetch {

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Guarded by this, as are the fields of every DownloadInfo in it.
     */
    private final Map<Integer, DownloadInfo> mDownloads = new LinkedHashMap<>();

    private final List<FetchListener> mListeners = new CopyOnWriteArrayList<>();

    private Fetch() {
    }

    public void addListener(FetchListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(FetchListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Calls func and then onQueued. A download already known under the request's id is replaced
     * (and stopped if it is running). Every request is accepted, so error is never called.
     */
    public synchronized void enqueue(Request request, Func<Download> func, Func<Error> error) {
        final DownloadInfo download = new DownloadInfo(request);
        final DownloadInfo replaced = mDownloads.put(download.mId, download);
        if (replaced != null) {
            replaced.mStatus = Status.REMOVED;
        }
        final Download queued = download.copy();
        mMainHandler.post(() -> {
            func.call(queued);
            for (FetchListener listener : mListeners) {
                listener.onQueued(queued);
            }
        });
        mExecutor.execute(() -> run(download));
    }

    public synchronized void getDownloadsInGroup(int groupId, Func<List<Download>> func) {
        final List<Download> downloads = new ArrayList<>();
        for (DownloadInfo download : mDownloads.values()) {
            if (download.mGroupId == groupId) {
                downloads.add(download.copy());
            }
        }
        mMainHandler.post(() -> func.call(downloads));
    }

    /**
     * A queued or running download becomes PAUSED; a running one stops at its next buffer.
     */
    public synchronized void pause(int id) {
        final DownloadInfo download = mDownloads.get(id);
        if (download != null
                && (download.mStatus == Status.QUEUED || download.mStatus == Status.DOWNLOADING)) {
            download.mStatus = Status.PAUSED;
            report(download, FetchListener::onPaused);
        }
    }

    public synchronized void pauseGroup(int groupId) {
        for (DownloadInfo download : mDownloads.values()) {
            if (download.mGroupId == groupId) {
                pause(download.mId);
            }
        }
    }

    /**
     * A paused download is queued again and starts over from its first byte.
     */
    public synchronized void resume(int id) {
        final DownloadInfo download = mDownloads.get(id);
        if (download != null && download.mStatus == Status.PAUSED) {
            download.mStatus = Status.QUEUED;
            download.mDownloaded = 0;
            report(download, FetchListener::onResumed);
            mExecutor.execute(() -> run(download));
        }
    }

    public synchronized void cancel(int id) {
        final DownloadInfo download = mDownloads.get(id);
        if (download != null
                && (download.mStatus == Status.QUEUED
                || download.mStatus == Status.DOWNLOADING
                || download.mStatus == Status.PAUSED)) {
            download.mStatus = Status.CANCELLED;
            report(download, FetchListener::onCancelled);
        }
    }

    /**
     * Forgets the download and keeps its file.
     */
    public synchronized void remove(int id) {
        final DownloadInfo download = mDownloads.remove(id);
        if (download != null) {
            download.mStatus = Status.REMOVED;
            report(download, FetchListener::onRemoved);
        }
    }

    /**
     * Forgets the download and deletes its file.
     */
    public synchronized void delete(int id) {
        final DownloadInfo download = mDownloads.remove(id);
        if (download != null) {
            download.mStatus = Status.DELETED;
            new File(download.mFile).delete();
            report(download, FetchListener::onDeleted);
        }
    }

    public void close() {
        mExecutor.shutdownNow();
    }

    /**
     * Posts a copy of the download, as it is now, to every listener. Called with the lock held.
     */
    private void report(DownloadInfo download, BiConsumer<FetchListener, Download> callback) {
        final Download snapshot = download.copy();
        mMainHandler.post(() -> {
            for (FetchListener listener : mListeners) {
                callback.accept(listener, snapshot);
            }
        });
    }

    /**
     * Runs on the background thread. A download whose status another call changed from
     * DOWNLOADING (paused, cancelled, removed, deleted or replaced) stops quietly: that call has
     * already reported it.
     */
    private void run(DownloadInfo download) {
        synchronized (this) {
            if (download.mStatus != Status.QUEUED) {
                return;
            }
            download.mStatus = Status.DOWNLOADING;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(download.mUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + download.mUrl);
            }
            final long total = connection.getContentLengthLong();
            final File file = new File(download.mFile);
            synchronized (this) {
                if (download.mStatus != Status.DOWNLOADING) {
                    return;
                }
                file.getParentFile().mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                synchronized (this) {
                    download.mTotal = total;
                }
                final long start = System.currentTimeMillis();
                long lastReport = 0;
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    final long now = System.currentTimeMillis();
                    synchronized (this) {
                        if (download.mStatus != Status.DOWNLOADING) {
                            return;
                        }
                        download.mDownloaded += read;
                        if (lastReport == 0 || now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            final long bytesPerSecond = download.mDownloaded * 1000 / Math.max(now - start, 1);
                            final long eta = total > 0
                                    ? (total - download.mDownloaded) * 1000 / Math.max(bytesPerSecond, 1)
                                    : -1;
                            report(download, (listener, snapshot) -> listener.onProgress(snapshot, eta, bytesPerSecond));
                        }
                    }
                }
            }
            synchronized (this) {
                if (download.mStatus == Status.DOWNLOADING) {
                    download.mStatus = Status.COMPLETED;
                    download.mTotal = download.mDownloaded;
                    report(download, FetchListener::onCompleted);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (this) {
                if (download.mStatus == Status.DOWNLOADING) {
                    download.mStatus = Status.FAILED;
                    report(download, FetchListener::onError);
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects the settings; build() makes the Fetch. The settings are kept but change nothing:
     * the stand-in always runs one download at a time on any network, starts at once and does
     * not retry.
     */
    public static class Builder {

        private final Context mContext;

        private final String mNamespace;

        private int mDownloadConcurrentLimit = 1;

        private NetworkType mGlobalNetworkType = NetworkType.ALL;

        private boolean mAutoStart;

        private boolean mRetryOnNetworkGain;

        private boolean mLogging;

        public Builder(Context context, String namespace) {
            mContext = context;
            mNamespace = namespace;
        }

        public Builder setDownloadConcurrentLimit(int downloadConcurrentLimit) {
            mDownloadConcurrentLimit = downloadConcurrentLimit;
            return this;
        }

        public Builder setGlobalNetworkType(NetworkType globalNetworkType) {
            mGlobalNetworkType = globalNetworkType;
            return this;
        }

        public Builder enableAutoStart(boolean autoStart) {
            mAutoStart = autoStart;
            return this;
        }

        public Builder enableRetryOnNetworkGain(boolean retryOnNetworkGain) {
            mRetryOnNetworkGain = retryOnNetworkGain;
            return this;
        }

        public Builder enableLogging(boolean logging) {
            mLogging = logging;
            return this;
        }

        public Fetch build() {
            return new Fetch();
        }
    }
}
