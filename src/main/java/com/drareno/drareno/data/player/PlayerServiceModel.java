package com.drareno.drareno.data.player;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.drareno.drareno.models.PlayerQue;
import com.drareno.drareno.models.Song;

/**
 * The player state as PlayerService sees it: the queue and play/pause wishes to follow, and the
 * setters it reports playback through. The setters may be called from any thread.
 */
public interface PlayerServiceModel {

    @NonNull
    LiveData<PlayerQue> getPlayList();

    @NonNull
    LiveData<Boolean> getPlayPause();

    /**
     * -1 stopped, 0 preparing, 1 paused, 2 playing.
     */
    void updatePlayPauseLoading(byte state);

    void updateCurrentSong(Song song);

    void updateTotalDuration(String duration);

    void updateMaxProgress(int maxProgress);

    void updateSeek(int progress);

    void updateCurrentDuration(String duration);
}
