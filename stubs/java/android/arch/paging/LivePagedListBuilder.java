/*
 * Stand-in for android.arch.paging (paging 1.x, not served): written for this project from its
 * callers, not the library's code. A thin layer that hands on to androidx.paging:paging-common.
 */
package android.arch.paging;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.LiveData;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Builds a LiveData of PagedLists. While the LiveData is active it creates a DataSource from the
 * factory and an androidx PagedList over it on the fetch executor (the initial load runs there),
 * then posts it; when that DataSource is invalidated it does so again with a new one. Loaded pages
 * are announced on the main thread.
 */
public final class LivePagedListBuilder<Key, Value> {

    @NonNull
    private final DataSource.Factory<Key, Value> mFactory;
    @NonNull
    private final PagedList.Config mConfig;
    // The same default as the library: the arch components' IO thread pool.
    @NonNull
    private Executor mFetchExecutor = ArchTaskExecutor.getIOThreadExecutor();

    public LivePagedListBuilder(@NonNull DataSource.Factory<Key, Value> dataSourceFactory,
                                @NonNull PagedList.Config config) {
        mFactory = dataSourceFactory;
        mConfig = config;
    }

    @NonNull
    public LivePagedListBuilder<Key, Value> setFetchExecutor(@NonNull Executor fetchExecutor) {
        mFetchExecutor = fetchExecutor;
        return this;
    }

    @NonNull
    public LiveData<PagedList<Value>> build() {
        return new PagedListLiveData<>(mFactory, mConfig.mDelegate, mFetchExecutor);
    }

    private static final class PagedListLiveData<Key, Value> extends LiveData<PagedList<Value>> {
        private static final Executor MAIN_THREAD =
                command -> new Handler(Looper.getMainLooper()).post(command);

        private final DataSource.Factory<Key, Value> mFactory;
        private final androidx.paging.PagedList.Config mConfig;
        private final Executor mFetchExecutor;
        private final androidx.paging.DataSource.InvalidatedCallback mInvalidatedCallback = this::onInvalidated;
        @Nullable
        private androidx.paging.DataSource<Key, Value> mDataSource;
        // True until a list from a still valid DataSource has been built.
        private volatile boolean mInvalid = true;

        PagedListLiveData(DataSource.Factory<Key, Value> factory, androidx.paging.PagedList.Config config,
                          Executor fetchExecutor) {
            mFactory = factory;
            mConfig = config;
            mFetchExecutor = fetchExecutor;
        }

        @Override
        protected void onActive() {
            if (mInvalid) mFetchExecutor.execute(this::refresh);
        }

        private void onInvalidated() {
            mInvalid = true;
            if (hasActiveObservers()) mFetchExecutor.execute(this::refresh);
        }

        // Runs on the fetch executor; synchronized because that may be a pool of threads.
        @SuppressWarnings("unchecked")
        private synchronized void refresh() {
            if (!mInvalid) return;
            mInvalid = false;
            androidx.paging.PagedList<Value> list;
            do {
                if (mDataSource != null) mDataSource.removeInvalidatedCallback(mInvalidatedCallback);
                // Every DataSource of this layer is an androidx one (see DataSource).
                mDataSource = (androidx.paging.DataSource<Key, Value>) mFactory.create();
                mDataSource.addInvalidatedCallback(mInvalidatedCallback);
                list = new androidx.paging.PagedList.Builder<>(mDataSource, mConfig)
                        .setNotifyExecutor(MAIN_THREAD)
                        .setFetchExecutor(mFetchExecutor)
                        .build();
            } while (list.isDetached());
            postValue(new PagedList<>(list));
        }
    }
}
