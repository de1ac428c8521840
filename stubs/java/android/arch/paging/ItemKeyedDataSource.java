/*
 * Stand-in for android.arch.paging (paging 1.x, not served): written for this project from its
 * callers, not the library's code. A thin layer that hands on to androidx.paging:paging-common.
 */
package android.arch.paging;

/**
 * androidx.paging.ItemKeyedDataSource under the old package name; its nested LoadInitialParams,
 * LoadInitialCallback, LoadParams and LoadCallback are the androidx ones.
 */
public abstract class ItemKeyedDataSource<Key, Value>
        extends androidx.paging.ItemKeyedDataSource<Key, Value>
        implements DataSource<Key, Value> {
}
