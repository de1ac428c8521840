package com.drareno.drareno.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Holds the state of a paged request. It starts as loading the first page, with the last row not
 * yet reached.
 */
public class NetworkRequest {
    private boolean loading = true;
    private Throwable throwable;
    /**
     * This code is reported until setCode is called.
     */
    private int code = 51000;
    private boolean lastRow = false;
    private boolean firstPage = true;
    /**
     * A next-page load whose response failed. Its callback is kept unanswered, since an empty page
     * would end the list.
     */
    @Nullable
    private Runnable retry;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @NonNull
    public Throwable getThrowable() {
        // Never returns null. When nothing is set, each call builds a new Throwable, so two calls
        // do not return the same object.
        return throwable == null ? new Throwable("Unknown Error!") : throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isLastRow() {
        return lastRow;
    }

    public void setLastRow(boolean lastRow) {
        this.lastRow = lastRow;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setRetry(@Nullable Runnable retry) {
        this.retry = retry;
    }

    /**
     * Runs the failed next-page load again on the executor, once; false when none failed.
     */
    public boolean retry(@NonNull Executor executor) {
        final Runnable failed = retry;
        retry = null;
        if (failed != null) {
            executor.execute(failed);
        }
        return failed != null;
    }
}
