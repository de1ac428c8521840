/*
 * Feeds the paging library from the all-songs endpoint, which takes only a page number. The artist
 * held here is used only when each response body is mapped through getSongs. loadInitial requests
 * the current page, and loadAfter moves the counter forward first and steps it back on failure.
 * Every step of a load is written into the one shared mRequest and posted to the caller's
 * LiveData. Observers track loading, first-page, last-row, code and error state through it. A
 * short page of fewer than 20 songs ends the list.
 */
package com.drareno.drareno.data.songs;

import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.ItemKeyedDataSource;
import android.support.annotation.NonNull;

import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.SongsResponse;

import java.util.Collections;

import retrofit2.Response;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
class SongsDataSource extends ItemKeyedDataSource<Long, Song> {
    @NonNull
    private final MutableLiveData<NetworkRequest> mNetworkRequestLiveData;
    // Mutated in place and posted again after each change, so every observer holds the same object
    // with the newest values.
    @NonNull
    private final NetworkRequest mRequest = new NetworkRequest();
    // Starts at 1 for the initial load; loadAfter raises it before each fetch and lowers it again
    // when the fetch fails.
    private long mCurrentPageNo;
    @NonNull
    private final Artist mArtist;

    SongsDataSource(@NonNull Artist artist, @NonNull MutableLiveData<NetworkRequest> networkRequestLiveData) {
        this.mNetworkRequestLiveData = networkRequestLiveData;
        this.mCurrentPageNo = 1;
        this.mArtist = artist;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params,
                            @NonNull LoadInitialCallback<Song> callback) {
        // Posted before execute(), which blocks this thread until the server answers, so observers
        // see the load start first.
        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(true);
        mNetworkRequestLiveData.postValue(mRequest);
        try {
            final Response<SongsResponse> response = REST_API.API.requestAllSongs(mCurrentPageNo).execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);
            if (response.isSuccessful() && response.body() != null) {
                // A full page has 20 songs. A page of 7 marks the last row, while a page of 20
                // leaves more pages expected.
                mRequest.setLastRow(response.body().getSongs().size() < 20);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body().getSongs(mArtist));
            } else {
                mRequest.setThrowable(new Throwable("Invalid Response!"));
                mNetworkRequestLiveData.postValue(mRequest);
                // A failed or bodiless response still finishes the initial load with no items, and
                // lastRow stays false.
                callback.onResult(Collections.emptyList());
            }
        } catch (Exception e) {
            mRequest.setThrowable(e);
            // No HTTP status exists after an exception, so -10000 is stored as the code, and
            // lastRow is set to true so no more pages are requested.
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
        // Page 1 belongs to loadInitial, so the first call here asks for page 2.
        mCurrentPageNo++;
        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(false);
        mNetworkRequestLiveData.postValue(mRequest);
        try {
            final Response<SongsResponse> response = REST_API.API.requestAllSongs(mCurrentPageNo).execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);
            if (response.isSuccessful() && response.body() != null) {
                mRequest.setLastRow(response.body().getSongs().size() < 20);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body().getSongs(mArtist));
            } else {
                // lastRow keeps the false value set above, and the load waits for a retry.
                mRequest.setRetry(() -> loadAfter(params, callback));
                mRequest.setThrowable(new Throwable("Invalid Response!"));
                mNetworkRequestLiveData.postValue(mRequest);
                // Stepped back so the retry set above requests this same page rather than the next
                // one.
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
            // Restored so the counter names the last page that loaded; lastRow is true, so paging
            // ends here.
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
        // Each song's id serves as its paging key, but the page counter, not the key, decides what
        // is fetched.
        return song.getSongId();
    }
}
