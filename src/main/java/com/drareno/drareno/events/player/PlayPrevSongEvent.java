package com.drareno.drareno.events.player;

/**
 * Asks the player service to play the previous song of the queue.
 */
public class PlayPrevSongEvent {
}
