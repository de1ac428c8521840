package com.drareno.drareno.events.player;

/**
 * Asks the player service to seek to a position in milliseconds.
 */
public class SeekSongEvent {
    private final int mValue;

    public SeekSongEvent(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
