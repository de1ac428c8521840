/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

/**
 * What to download (url) to which file, under an id chosen by the app.
 */
public class Request {

    final int mId;

    final String mUrl;

    final String mFile;

    int mGroupId;

    NetworkType mNetworkType = NetworkType.ALL;

    public Request(int id, String url, String file) {
        mId = id;
        mUrl = url;
        mFile = file;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setNetworkType(NetworkType networkType) {
        mNetworkType = networkType;
    }
}
