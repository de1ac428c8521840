/*
 * Carries one non-null Song, fixed at construction, and returns that exact instance from its
 * getter.
 */
package com.drareno.drareno.events.downloads;

import android.support.annotation.NonNull;

import com.drareno.drareno.models.Song;

public class CancelDownloadEvent {

    @NonNull
    private final Song mSong;

    public CancelDownloadEvent(@NonNull Song song) {
        mSong = song;
    }

    @NonNull
    public Song getSong() {
        return mSong;
    }
}
