package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * The songs the player plays in order and the index of the one to start with.
 */
public class PlayerQue {
    @NonNull
    private final List<Song> mSongs;
    private final int mIndex;

    public PlayerQue(@NonNull List<Song> songs, int index) {
        mSongs = songs;
        mIndex = index;
    }

    @NonNull
    public List<Song> getSongs() {
        return mSongs;
    }

    public int getIndex() {
        return mIndex;
    }
}
