/*
 * Stand-in for android.arch.paging (paging 1.x, not served): written for this project from its
 * callers, not the library's code. A thin layer that hands on to androidx.paging:paging-common.
 */
package android.arch.paging;

import android.support.annotation.NonNull;

import java.util.AbstractList;

/**
 * A read-only list over an androidx.paging.PagedList (whose constructor is not public, so this
 * wraps it). get returns null for a position not loaded yet; loadAround asks for the pages near a
 * position; detach stops it taking pages.
 */
public class PagedList<T> extends AbstractList<T> {

    @NonNull
    final androidx.paging.PagedList<T> mDelegate;

    PagedList(@NonNull androidx.paging.PagedList<T> delegate) {
        mDelegate = delegate;
    }

    @Override
    public T get(int index) {
        return mDelegate.get(index);
    }

    @Override
    public int size() {
        return mDelegate.size();
    }

    public void loadAround(int index) {
        mDelegate.loadAround(index);
    }

    /** Pages that arrive later are dropped. */
    public void detach() {
        mDelegate.detach();
    }

    /** Paging settings, handed on to androidx.paging.PagedList.Config. */
    public static class Config {
        @NonNull
        final androidx.paging.PagedList.Config mDelegate;

        Config(@NonNull androidx.paging.PagedList.Config delegate) {
            mDelegate = delegate;
        }

        public static final class Builder {
            private final androidx.paging.PagedList.Config.Builder mBuilder =
                    new androidx.paging.PagedList.Config.Builder();

            public Builder setPageSize(int pageSize) {
                mBuilder.setPageSize(pageSize);
                return this;
            }

            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                mBuilder.setInitialLoadSizeHint(initialLoadSizeHint);
                return this;
            }

            public Builder setPrefetchDistance(int prefetchDistance) {
                mBuilder.setPrefetchDistance(prefetchDistance);
                return this;
            }

            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                mBuilder.setEnablePlaceholders(enablePlaceholders);
                return this;
            }

            @NonNull
            public Config build() {
                return new Config(mBuilder.build());
            }
        }
    }
}
