package com.drareno.drareno.data.artists;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.ItemKeyedDataSource;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * Pages artists from the REST API, one numbered page per load, filtered by first letter, category
 * name or keyword (a null filter is not sent), and reports the state of each load through
 * NetworkRequest.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
class ArtistsDataSource extends ItemKeyedDataSource<Long, Artist> {
    @NonNull
    private final MutableLiveData<NetworkRequest> mNetworkRequestLiveData;
    // One request object, mutated and posted again on every state change.
    @NonNull
    private final NetworkRequest mRequest = new NetworkRequest();
    // 1-based page of the last request. loadAfter raises it first and lowers it again when the
    // load fails.
    private long mCurrentPageNo;
    @Nullable
    private final String mLetter;
    @Nullable
    private final String mGenre;
    @Nullable
    private final String mKeyword;

    ArtistsDataSource(@Nullable String letter, @Nullable String genre, @Nullable String keyword,
                      @NonNull MutableLiveData<NetworkRequest> networkRequestLiveData) {
        this.mNetworkRequestLiveData = networkRequestLiveData;
        this.mCurrentPageNo = 1;
        this.mLetter = letter;
        this.mGenre = genre;
        this.mKeyword = keyword;
    }

    // Called by the paging library off the main thread, so execute() blocks there and postValue
    // publishes the state.
    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params,
                            @NonNull LoadInitialCallback<Artist> callback) {
        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(true);
        mNetworkRequestLiveData.postValue(mRequest);
        try {
            final Response<List<Artist>> response = REST_API.API.requestArtists(mCurrentPageNo, mLetter, mGenre, mKeyword).execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);
            if (response.isSuccessful() && response.body() != null) {
                // A page with fewer than 20 artists is the last one.
                mRequest.setLastRow(response.body().size() < 20);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body());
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
                          @NonNull LoadCallback<Artist> callback) {
        // params.key is not used; the page counter alone picks the next page.
        mCurrentPageNo++;
        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(false);
        mNetworkRequestLiveData.postValue(mRequest);
        try {
            final Response<List<Artist>> response = REST_API.API.requestArtists(mCurrentPageNo, mLetter, mGenre, mKeyword).execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);
            if (response.isSuccessful() && response.body() != null) {
                mRequest.setLastRow(response.body().size() < 20);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body());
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
                           @NonNull LoadCallback<Artist> callback) {
        // Ignored, since we only ever append to our initial load
    }

    @NonNull
    @Override
    public Long getKey(@NonNull Artist artist) {
        return artist.getArtistId();
    }
}
