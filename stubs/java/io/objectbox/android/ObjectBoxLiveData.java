/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox.android;

import android.arch.lifecycle.LiveData;

import io.objectbox.Query;

import java.util.List;

/**
 * While active, holds the query's result: posted at once and again after every change of the box.
 */
public class ObjectBoxLiveData<T> extends LiveData<List<T>> {

    private final Query<T> mQuery;

    private final Runnable mRefresh = this::refresh;

    public ObjectBoxLiveData(Query<T> query) {
        mQuery = query;
    }

    @Override
    protected void onActive() {
        mQuery.getBox().addObserver(mRefresh);
        refresh();
    }

    @Override
    protected void onInactive() {
        mQuery.getBox().removeObserver(mRefresh);
    }

    private void refresh() {
        postValue(mQuery.find());
    }
}
