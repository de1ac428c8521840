package com.drareno.drareno.models;

import android.support.annotation.NonNull;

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
}
