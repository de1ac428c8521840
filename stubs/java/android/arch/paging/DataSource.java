/*
 * Stand-in for android.arch.paging (paging 1.x, not served): written for this project from its
 * callers, not the library's code. A thin layer that hands on to androidx.paging:paging-common.
 */
package android.arch.paging;

import android.support.annotation.NonNull;

/**
 * The type a DataSource.Factory creates. Every implementation is also an androidx.paging
 * DataSource (see ItemKeyedDataSource), which does the loading.
 */
public interface DataSource<Key, Value> {

    /** Drops this source; a LiveData from LivePagedListBuilder then loads from a new one. */
    void invalidate();

    abstract class Factory<Key, Value> {
        @NonNull
        public abstract DataSource<Key, Value> create();
    }
}
