/*
 * Holds a single non-null Song chosen when the object is built, and getSong returns that reference
 * as it was given.
 */
package com.drareno.drareno.events.downloads;

import android.support.annotation.NonNull;

import com.drareno.drareno.models.Song;

public class ResumeDownloadEvent {

    @NonNull
    private final Song mSong;

    public ResumeDownloadEvent(@NonNull Song song) {
        mSong = song;
    }

    @NonNull
    public Song getSong() {
        return mSong;
    }
}
