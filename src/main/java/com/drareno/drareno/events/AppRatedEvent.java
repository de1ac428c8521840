package com.drareno.drareno.events;

/**
 * Posted by DownloadLimitDialog: true when the user chose to rate the app.
 */
public class AppRatedEvent {

    private final boolean mRated;

    public AppRatedEvent(boolean rated) {
        mRated = rated;
    }

    public boolean isRated() {
        return mRated;
    }
}
