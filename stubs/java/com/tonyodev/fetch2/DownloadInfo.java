/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

/**
 * Fetch's record of one download. Fetch changes it only while holding its own lock and hands
 * copies to the callbacks.
 */
class DownloadInfo implements Download {

    final int mId;

    final String mUrl;

    final String mFile;

    final int mGroupId;

    Status mStatus = Status.QUEUED;

    long mDownloaded;

    long mTotal = -1;

    DownloadInfo(Request request) {
        this(request.mId, request.mUrl, request.mFile, request.mGroupId);
    }

    private DownloadInfo(int id, String url, String file, int groupId) {
        mId = id;
        mUrl = url;
        mFile = file;
        mGroupId = groupId;
    }

    DownloadInfo copy() {
        final DownloadInfo copy = new DownloadInfo(mId, mUrl, mFile, mGroupId);
        copy.mStatus = mStatus;
        copy.mDownloaded = mDownloaded;
        copy.mTotal = mTotal;
        return copy;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public long getDownloaded() {
        return mDownloaded;
    }

    @Override
    public long getTotal() {
        return mTotal;
    }

    @Override
    public int getProgress() {
        return mTotal > 0 ? (int) (mDownloaded * 100 / mTotal) : 0;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public String getFile() {
        return mFile;
    }
}
