/*
 * Pages one artist's songs from the REST API into the paging library, moving forward from page 1
 * only. loadInitial fetches the current page, and each loadAfter advances the page counter before
 * fetching and steps it back when the fetch fails. Both methods report progress by changing the
 * single shared mRequest and posting it to the LiveData the caller supplied. Observers therefore
 * see the loading, first-page, last-row, status-code and error state of the latest load. A page
 * holding fewer than 20 songs marks the end of the list.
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
class LiveSongsDataSource extends ItemKeyedDataSource<Long, Song> {
    @NonNull
    private final MutableLiveData<NetworkRequest> mNetworkRequestLiveData;
    // One instance is reused for every load and posted again after each change, so observers
    // always receive this same object carrying its latest state.
    @NonNull
    private final NetworkRequest mRequest = new NetworkRequest();
    // One-based number of the page last requested; only loadAfter changes it after construction.
    private long mCurrentPageNo;
    @NonNull
    private final Artist mArtist;

    LiveSongsDataSource(@NonNull Artist artist, @NonNull MutableLiveData<NetworkRequest> networkRequestLiveData) {
        this.mNetworkRequestLiveData = networkRequestLiveData;
        this.mCurrentPageNo = 1;
        this.mArtist = artist;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params,
                            @NonNull LoadInitialCallback<Song> callback) {
        // These flags are posted before the blocking call so observers learn of the load before
        // execute() holds up this thread.
        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(true);
        mNetworkRequestLiveData.postValue(mRequest);
        try {
            final Response<SongsResponse> response = REST_API.API.requestSongs(mCurrentPageNo, mArtist.getArtistId()).execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);
            if (response.isSuccessful() && response.body() != null) {
                // Fewer than 20 songs means there is no further page. For example, 13 songs sets
                // lastRow to true, while exactly 20 leaves it false and lets loadAfter ask for
                // page 2.
                mRequest.setLastRow(response.body().getSongs().size() < 20);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body().getSongs(mArtist));
            } else {
                mRequest.setThrowable(new Throwable("Invalid Response!"));
                mNetworkRequestLiveData.postValue(mRequest);
                // An empty list still completes the initial load, and lastRow keeps the false
                // value set before the request.
                callback.onResult(Collections.emptyList());
            }
        } catch (Exception e) {
            mRequest.setThrowable(e);
            // This path has no HTTP status, so the code is set to -10000, and lastRow is set to
            // true to stop further paging.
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
        // The counter is raised before the request, so the first loadAfter after loading page 1
        // fetches page 2.
        mCurrentPageNo++;
        mRequest.setLoading(true);
        mRequest.setLastRow(false);
        mRequest.setFirstPage(false);
        mNetworkRequestLiveData.postValue(mRequest);
        try {
            final Response<SongsResponse> response = REST_API.API.requestSongs(mCurrentPageNo, mArtist.getArtistId()).execute();
            mRequest.setCode(response.code());
            mRequest.setLoading(false);
            if (response.isSuccessful() && response.body() != null) {
                mRequest.setLastRow(response.body().getSongs().size() < 20);
                mNetworkRequestLiveData.postValue(mRequest);
                callback.onResult(response.body().getSongs(mArtist));
            } else {
                // Unlike the exception path, lastRow stays false here, and the load waits for a
                // retry.
                mRequest.setRetry(() -> loadAfter(params, callback));
                mRequest.setThrowable(new Throwable("Invalid Response!"));
                mNetworkRequestLiveData.postValue(mRequest);
                // Rolled back so the retry asks for this same page again instead of skipping it.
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
            // Stepped back so the counter again names the last page that loaded; with an empty
            // result and lastRow set to true, paging stops here.
            mCurrentPageNo--;
        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Long> params,
                           @NonNull LoadCallback<Song> callback) {
        //ignored, since we only ever append to our initial load
    }

    @NonNull
    @Override
    public Long getKey(@NonNull Song song) {
        // Song ids are the item keys the paging library hands back in LoadParams, but neither load
        // method reads them because paging follows mCurrentPageNo.
        return song.getSongId();
    }
}
