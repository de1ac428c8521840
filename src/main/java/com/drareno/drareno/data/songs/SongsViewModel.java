package com.drareno.drareno.data.songs;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paged list of all songs for SongsFragment, over SongsDataSource. The artist only fills in songs that carry no artist name.
 */
public class SongsViewModel extends ViewModel {
    private final MutableLiveData<NetworkRequest> mNetworkRequest = new MutableLiveData<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    @Nullable
    private LiveData<PagedList<Song>> mLiveData;
    // The source loading now; created on the fetch executor.
    @Nullable
    private volatile DataSource<Long, Song> mDataSource;

    /**
     * The list is built on the first call; later calls return it as it is.
     */
    @NonNull
    public LiveData<PagedList<Song>> getLiveData(@NonNull Artist artist) {
        if (mLiveData == null) {
            final DataSource.Factory<Long, Song> factory = new DataSource.Factory<Long, Song>() {
                @Override
                public DataSource<Long, Song> create() {
                    final DataSource<Long, Song> dataSource = createDataSource(artist, mNetworkRequest);
                    mDataSource = dataSource;
                    return dataSource;
                }
            };
            final PagedList.Config config = new PagedList.Config.Builder()
                    .setPageSize(20)
                    .setInitialLoadSizeHint(20)
                    .setEnablePlaceholders(false)
                    .build();
            mLiveData = new LivePagedListBuilder<>(factory, config).setFetchExecutor(mExecutor).build();
        }
        return mLiveData;
    }

    /**
     * The source of one paged list; a subclass pages other songs.
     */
    @NonNull
    DataSource<Long, Song> createDataSource(@NonNull Artist artist,
                                            @NonNull MutableLiveData<NetworkRequest> networkRequest) {
        return new SongsDataSource(artist, networkRequest);
    }

    @NonNull
    public LiveData<NetworkRequest> getNetworkRequest() {
        return mNetworkRequest;
    }

    /**
     * Loads a next page that failed again; otherwise starts again from page 1.
     */
    public void refreshData() {
        final NetworkRequest request = mNetworkRequest.getValue();
        if (request != null && request.retry(mExecutor)) {
            return;
        }
        final DataSource<Long, Song> dataSource = mDataSource;
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    @Override
    protected void onCleared() {
        // The list stops taking pages, so one that arrives after the screen has gone does not
        // reach the stopped executor.
        final PagedList<Song> list = mLiveData == null ? null : mLiveData.getValue();
        if (list != null) {
            list.detach();
        }
        mExecutor.shutdown();
    }
}
