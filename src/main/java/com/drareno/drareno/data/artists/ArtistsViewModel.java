package com.drareno.drareno.data.artists;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paged artists for ArtistsFragment. Each filter call starts a new paged source; getLiveData()
 * stays the same object throughout, switching to the newest filter's pages.
 */
public class ArtistsViewModel extends ViewModel {
    private final MutableLiveData<NetworkRequest> mNetworkRequest = new MutableLiveData<>();
    // The factory of the current filter. Setting a new one builds a new paged list.
    private final MutableLiveData<DataSource.Factory<Long, Artist>> mFilter = new MutableLiveData<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final PagedList.Config mConfig = new PagedList.Config.Builder()
            .setPageSize(20)
            .setInitialLoadSizeHint(20)
            .setEnablePlaceholders(false)
            .build();
    private final LiveData<PagedList<Artist>> mLiveData = Transformations.switchMap(mFilter,
            factory -> new LivePagedListBuilder<>(factory, mConfig).setFetchExecutor(mExecutor).build());
    // The source loading now; created on the fetch executor.
    @Nullable
    private volatile ArtistsDataSource mDataSource;

    @NonNull
    public LiveData<PagedList<Artist>> getLiveData() {
        return mLiveData;
    }

    @NonNull
    public LiveData<NetworkRequest> getNetworkRequest() {
        return mNetworkRequest;
    }

    public void getAllData() {
        setFilter(null, null, null);
    }

    /**
     * Loads a next page that failed again; otherwise starts again from page 1 with the current
     * filter.
     */
    public void refreshData() {
        final NetworkRequest request = mNetworkRequest.getValue();
        if (request != null && request.retry(mExecutor)) {
            return;
        }
        final ArtistsDataSource dataSource = mDataSource;
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    public void getDataByAlphabets(String letter) {
        setFilter(letter, null, null);
    }

    public void getDataByCategory(String category) {
        setFilter(null, category, null);
    }

    public void getDataForKeyword(String keyword) {
        setFilter(null, null, keyword);
    }

    private void setFilter(@Nullable String letter, @Nullable String genre, @Nullable String keyword) {
        mFilter.setValue(new DataSource.Factory<Long, Artist>() {
            @Override
            public DataSource<Long, Artist> create() {
                final ArtistsDataSource dataSource = new ArtistsDataSource(letter, genre, keyword, mNetworkRequest);
                mDataSource = dataSource;
                return dataSource;
            }
        });
    }

    @Override
    protected void onCleared() {
        // The list stops taking pages, so one that arrives after the screen has gone does not
        // reach the stopped executor.
        final PagedList<Artist> list = mLiveData.getValue();
        if (list != null) {
            list.detach();
        }
        mExecutor.shutdown();
    }
}
