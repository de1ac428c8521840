/*
 * Inherits paging, retry, refresh and cleanup from SongsViewModel and swaps only the source it
 * builds.
 */
package com.drareno.drareno.data.songs;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;
import android.support.annotation.NonNull;

import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;

/**
 * Paged songs of one artist for LiveSongsFragment, over LiveSongsDataSource.
 */
public class LiveSongsViewModel extends SongsViewModel {

    @NonNull
    @Override
    DataSource<Long, Song> createDataSource(@NonNull Artist artist,
                                            @NonNull MutableLiveData<NetworkRequest> networkRequest) {
        // Called by the inherited factory each time a list is built or invalidated, so every
        // refresh gets a new source for the same artist.
        return new LiveSongsDataSource(artist, networkRequest);
    }
}
