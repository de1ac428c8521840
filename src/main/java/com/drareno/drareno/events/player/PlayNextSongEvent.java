package com.drareno.drareno.events.player;

/**
 * Asks the player service to play the next song of the queue.
 */
public class PlayNextSongEvent {
}
