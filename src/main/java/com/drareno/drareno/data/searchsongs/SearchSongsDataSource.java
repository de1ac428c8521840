package com.drareno.drareno.data.searchsongs;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.ItemKeyedDataSource;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.SongsResponse;

import java.util.Collections;

import retrofit2.Response;

/**
 * Pages the songs whose name contains a keyword (all songs for a null keyword) and reports the
 * state of each load through NetworkRequest.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
class SearchSongsDataSource extends ItemKeyedDataSource<Long, Song> {
    @NonNull
    private final MutableLiveData<NetworkRequest> mNetworkRequestLiveData;
    // One request object, mutated and posted again on every state change.
    @NonNull
    private final NetworkRequest mRequest = new NetworkRequest();
    // 1-based page of the last request. loadAfter raises it first and lowers it again when the
    // load fails.
    private long mCurrentPageNo;
    @Nullable
    private final String mKeyword;

    SearchSongsDataSource(@Nullable String keyword, @NonNull MutableLiveData<NetworkRequest> networkRequestLiveData) {
        this.mNetworkRequestLiveData = networkRequestLiveData;
        this.mCurrentPageNo = 1;
        this.mKeyword = keyword;
    }

    // Called by the paging library off the main thread, so execute() blocks there and postValue
    // publishes the state.
    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params,
                            @NonNull LoadInitialCallback<Song> callback) {
        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(true);
        mNetworkRequestLiveData.postValue(mRequest);
        try {
            final Response<SongsResponse> response = REST_API.API.requestSongsForKeyword(mCurrentPageNo, mKeyword).execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);
            if (response.isSuccessful() && response.body() != null) {
                // A page with fewer than 20 songs is the last one.
                mRequest.setLastRow(response.body().getSongs().size() < 20);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body().getSongs());
            } else {
                mRequest.setThrowable(new Throwable("Invalid Response!"));
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(Collections.emptyList());
            }
        } catch (Exception e) {
            mRequest.setThrowable(e);
            // A negative code sets a thrown exception apart from any HTTP status code.
            mRequest.setCode(-10000);
            mRequest.setLastRow(true);
            mRequest.setLoading(false);
            mNetworkRequestLiveData.postValue(mRequest);
            callback.onResult(Collections.emptyList());
            e.printStackTrace();
        }
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Long> params,
                          @NonNull LoadCallback<Song> callback) {
        // params.key is not used; the page counter alone picks the next page.
        mCurrentPageNo++;
        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(false);
        mNetworkRequestLiveData.postValue(mRequest);
        try {
            final Response<SongsResponse> response = REST_API.API.requestSongsForKeyword(mCurrentPageNo, mKeyword).execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);
            if (response.isSuccessful() && response.body() != null) {
                mRequest.setLastRow(response.body().getSongs().size() < 20);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body().getSongs());
            } else {
                // The load waits for a retry.
                mRequest.setRetry(() -> loadAfter(params, callback));
                mRequest.setThrowable(new Throwable("Invalid Response!"));
                mNetworkRequestLiveData.postValue(mRequest);
                // Rolled back so the retry asks for this same page again.
                mCurrentPageNo--;
            }
        } catch (Exception e) {
            mRequest.setThrowable(e);
            mRequest.setCode(-10000);
            mRequest.setLoading(false);
            mRequest.setLastRow(true);
            mNetworkRequestLiveData.postValue(mRequest);
            callback.onResult(Collections.emptyList());
            e.printStackTrace();
            mCurrentPageNo--;
        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Long> params,
                           @NonNull LoadCallback<Song> callback) {
        // Ignored, since we only ever append to our initial load
    }

    @NonNull
    @Override
    public Long getKey(@NonNull Song song) {
        return song.getSongId();
    }
}
