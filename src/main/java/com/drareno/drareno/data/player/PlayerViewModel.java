package com.drareno.drareno.data.player;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.drareno.drareno.events.player.PlayNextSongEvent;
import com.drareno.drareno.events.player.PlayPrevSongEvent;
import com.drareno.drareno.events.player.SeekSongEvent;
import com.drareno.drareno.models.PlayerQue;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.services.PlayerService;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The one player state shared by the fragments (UI side) and PlayerService (service side, through
 * PlayerServiceModel). UI calls run on the main thread and use setValue; the service's update*
 * calls come from its worker threads and use postValue.
 */
public class PlayerViewModel extends ViewModel implements PlayerServiceModel {
    private final MutableLiveData<PlayerQue> mPlayList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mPlayPause = new MutableLiveData<>();
    private final MutableLiveData<Byte> mPlayPauseLoading = new MutableLiveData<>();
    private final MutableLiveData<Song> mCurrentSong = new MutableLiveData<>();
    private final MutableLiveData<String> mCurrentDuration = new MutableLiveData<>();
    private final MutableLiveData<String> mTotalDuration = new MutableLiveData<>();
    private final MutableLiveData<Integer> mMaxProgress = new MutableLiveData<>();
    private final MutableLiveData<Integer> mSeekbarProgress = new MutableLiveData<>();

    /**
     * Queues a copy of the list, starting at the song's place in it, and makes sure the service
     * runs; the service plays whatever queue is set.
     */
    public void playSong(@NonNull Song song, @NonNull List<Song> list) {
        // A tapped song is to play: a pause left from before must not reach a new service.
        if (Boolean.FALSE.equals(mPlayPause.getValue())) {
            mPlayPause.setValue(true);
        }
        mPlayList.setValue(new PlayerQue(new ArrayList<>(list), list.indexOf(song)));
        PlayerService.start();
    }

    public void play() {
        mPlayPause.setValue(true);
    }

    public void pause() {
        mPlayPause.setValue(false);
    }

    public void playNextSong() {
        EventBus.getDefault().postSticky(new PlayNextSongEvent());
    }

    public void playPreviousSong() {
        EventBus.getDefault().postSticky(new PlayPrevSongEvent());
    }

    public void seekTo(int position) {
        EventBus.getDefault().post(new SeekSongEvent(position));
    }

    @NonNull
    public LiveData<Song> getCurrentSong() {
        return mCurrentSong;
    }

    @NonNull
    public LiveData<Byte> getPlayPauseLoading() {
        return mPlayPauseLoading;
    }

    @NonNull
    public LiveData<String> getCurrentDuration() {
        return mCurrentDuration;
    }

    @NonNull
    public LiveData<String> getTotalDuration() {
        return mTotalDuration;
    }

    @NonNull
    public LiveData<Integer> getMaxProgress() {
        return mMaxProgress;
    }

    @NonNull
    public LiveData<Integer> getSeekbarProgress() {
        return mSeekbarProgress;
    }

    @NonNull
    @Override
    public LiveData<PlayerQue> getPlayList() {
        return mPlayList;
    }

    @NonNull
    @Override
    public LiveData<Boolean> getPlayPause() {
        return mPlayPause;
    }

    @Override
    public void updatePlayPauseLoading(byte state) {
        mPlayPauseLoading.postValue(state);
    }

    @Override
    public void updateCurrentSong(Song song) {
        mCurrentSong.postValue(song);
    }

    @Override
    public void updateTotalDuration(String duration) {
        mTotalDuration.postValue(duration);
    }

    @Override
    public void updateMaxProgress(int maxProgress) {
        mMaxProgress.postValue(maxProgress);
    }

    @Override
    public void updateSeek(int progress) {
        mSeekbarProgress.postValue(progress);
    }

    @Override
    public void updateCurrentDuration(String duration) {
        mCurrentDuration.postValue(duration);
    }
}
