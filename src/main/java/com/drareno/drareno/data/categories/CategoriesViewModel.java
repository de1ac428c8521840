/*
 * Loads the category list from the REST service on one background thread and publishes it,
 * together with a NetworkRequest that starts as loading and ends with the HTTP code or the error.
 * The first observer call queues the first load, refreshData queues more, and onCleared stops the
 * executor.
 */
package com.drareno.drareno.data.categories;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.models.NetworkRequest;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * All categories in one load, made off the main thread on the first getCategoriesData() and on
 * every refresh. A failed load gives an empty list.
 */
public class CategoriesViewModel extends ViewModel {
    private final MutableLiveData<List<Category>> mCategories = new MutableLiveData<>();
    private final MutableLiveData<NetworkRequest> mNetworkRequest = new MutableLiveData<>();
    /**
     * With one thread, loads run one after another, so a refresh asked for during a load waits and
     * its result is posted last.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set before the first load is queued, so later calls only hand back the same LiveData.
     */
    private boolean mLoaded;

    @NonNull
    public LiveData<List<Category>> getCategoriesData() {
        if (!mLoaded) {
            mLoaded = true;
            loadData();
        }
        return mCategories;
    }

    @NonNull
    public LiveData<NetworkRequest> getNetworkRequest() {
        return mNetworkRequest;
    }

    /**
     * Queues a load even while one runs. Called before getCategoriesData, it leaves mLoaded false,
     * so that first call still queues its own load.
     */
    public void refreshData() {
        loadData();
    }

    private void loadData() {
        mExecutor.execute(() -> {
            // A fresh request per load keeps each posted state tied to one load.
            final NetworkRequest request = new NetworkRequest();
            request.setLoading(true);
            // postValue, since this runs on the executor thread.
            mNetworkRequest.postValue(request);
            try {
                final Response<List<Category>> response = REST_API.API.requestCategories().execute();
                request.setCode(response.code());
                if (response.isSuccessful() && response.body() != null) {
                    mCategories.postValue(response.body());
                } else {
                    request.setThrowable(new Throwable("Invalid Response!"));
                    mCategories.postValue(Collections.emptyList());
                }
            } catch (Exception e) {
                request.setThrowable(e);
                // A negative code sets a thrown exception apart from any HTTP status code.
                request.setCode(-10000);
                mCategories.postValue(Collections.emptyList());
                e.printStackTrace();
            }
            // Reached after both the success and the failure path, so observers always see loading
            // end.
            request.setLoading(false);
            mNetworkRequest.postValue(request);
        });
    }

    @Override
    protected void onCleared() {
        // Already queued loads still run after shutdown and post to the LiveData.
        mExecutor.shutdown();
    }
}
