package com.drareno.drareno.data.searchsongs;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paged song search for SearchSongsFragment. Each keyword starts a new paged source; getLiveData()
 * stays the same object throughout, switching to the newest keyword's pages.
 */
public class SearchSongsViewModel extends ViewModel {
    private final MutableLiveData<NetworkRequest> mNetworkRequest = new MutableLiveData<>();
    // The factory of the current keyword. Setting a new one builds a new paged list.
    private final MutableLiveData<DataSource.Factory<Long, Song>> mFilter = new MutableLiveData<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final PagedList.Config mConfig = new PagedList.Config.Builder()
            .setPageSize(20)
            .setInitialLoadSizeHint(20)
            .setEnablePlaceholders(false)
            .build();
    private final LiveData<PagedList<Song>> mLiveData = Transformations.switchMap(mFilter,
            factory -> new LivePagedListBuilder<>(factory, mConfig).setFetchExecutor(mExecutor).build());
    // The source loading now; created on the fetch executor.
    @Nullable
    private volatile SearchSongsDataSource mDataSource;

    @NonNull
    public LiveData<PagedList<Song>> getLiveData() {
        return mLiveData;
    }

    @NonNull
    public LiveData<NetworkRequest> getNetworkRequest() {
        return mNetworkRequest;
    }

    public void getAllData() {
        getDataForKeyword(null);
    }

    /**
     * Loads a next page that failed again; otherwise starts again from page 1 with the current
     * keyword.
     */
    public void refreshData() {
        final NetworkRequest request = mNetworkRequest.getValue();
        if (request != null && request.retry(mExecutor)) {
            return;
        }
        final SearchSongsDataSource dataSource = mDataSource;
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    /**
     * An empty keyword lists all songs.
     */
    public void getDataForKeyword(@Nullable String keyword) {
        final String query = StringUtils.isEmpty(keyword) ? null : keyword;
        mFilter.setValue(new DataSource.Factory<Long, Song>() {
            @Override
            public DataSource<Long, Song> create() {
                final SearchSongsDataSource dataSource = new SearchSongsDataSource(query, mNetworkRequest);
                mDataSource = dataSource;
                return dataSource;
            }
        });
    }

    @Override
    protected void onCleared() {
        // The list stops taking pages, so one that arrives after the screen has gone does not
        // reach the stopped executor.
        final PagedList<Song> list = mLiveData.getValue();
        if (list != null) {
            list.detach();
        }
        mExecutor.shutdown();
    }
}
