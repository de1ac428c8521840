/*
 * Wraps a single Song that is marked non-null and cannot be reassigned, and the getter returns it
 * unchanged.
 */
package com.drareno.drareno.events.downloads;

import android.support.annotation.NonNull;

import com.drareno.drareno.models.Song;

public class PauseDownloadEvent {

    @NonNull
    private final Song mSong;

    public PauseDownloadEvent(@NonNull Song song) {
        mSong = song;
    }

    @NonNull
    public Song getSong() {
        return mSong;
    }
}
