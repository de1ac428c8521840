/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

/**
 * The state of a download, with the number the app stores for it.
 */
public enum Status {
    NONE(0),
    QUEUED(1),
    DOWNLOADING(2),
    PAUSED(3),
    COMPLETED(4),
    CANCELLED(5),
    FAILED(6),
    REMOVED(7),
    DELETED(8);

    private final int mValue;

    Status(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
