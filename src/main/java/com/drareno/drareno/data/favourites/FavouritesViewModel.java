package com.drareno.drareno.data.favourites;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.drareno.drareno.Appli;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.Song_;

import io.objectbox.Box;
import io.objectbox.android.ObjectBoxLiveData;

import java.util.List;

/**
 * Favourite and playlist flags of songs, kept in the Song box. The lists follow every change of
 * the box.
 */
public class FavouritesViewModel extends ViewModel {

    public void addFavourite(@NonNull Song song) {
        final Song stored = getStored(song);
        stored.setFavourite(true);
        getBox().put(stored);
    }

    public void removeFavourite(@NonNull Song song) {
        final Song stored = getStored(song);
        stored.setFavourite(false);
        getBox().put(stored);
    }

    public void addToPlayList(@NonNull Song song) {
        final Song stored = getStored(song);
        stored.setInPlayList(true);
        getBox().put(stored);
    }

    public void removeFromPlayList(@NonNull Song song) {
        final Song stored = getStored(song);
        stored.setInPlayList(false);
        getBox().put(stored);
    }

    @NonNull
    public LiveData<List<Song>> getFavouritesData() {
        return new ObjectBoxLiveData<>(getBox().query().equal(Song_.isFavourite, true).build());
    }

    @NonNull
    public LiveData<List<Song>> getPlayListData() {
        return new ObjectBoxLiveData<>(getBox().query().equal(Song_.isInPlayList, true).build());
    }

    /**
     * The stored copy keeps the song's other stored fields (download state); the given song is
     * used when the box has none.
     */
    @NonNull
    private Song getStored(@NonNull Song song) {
        final Song stored = getBox().get(song.getSongId());
        return stored != null ? stored : song;
    }

    @NonNull
    private Box<Song> getBox() {
        return Appli.getInstance().getSongBox();
    }
}
