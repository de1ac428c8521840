package com.drareno.drareno.events.player;

import android.support.annotation.Nullable;

import com.drareno.drareno.models.Song;

/**
 * The song the player started; null when the player stopped.
 */
public class PlaySongEvent {
    @Nullable
    private final Song mSong;

    public PlaySongEvent(@Nullable Song song) {
        mSong = song;
    }

    @Nullable
    public Song getSong() {
        return mSong;
    }
}
