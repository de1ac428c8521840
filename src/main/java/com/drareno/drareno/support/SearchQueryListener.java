/*
 * Narrows SearchView's listener so subclasses see only submitted queries, trimmed and never null.
 * Typing returns false, which leaves the SearchView's own default handling in place.
 */
package com.drareno.drareno.support;

import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;

/**
 * Acts on submitted queries only; typing alone does nothing.
 */
public abstract class SearchQueryListener implements SearchView.OnQueryTextListener {

    public abstract boolean onTextSubmit(@NonNull String searchKey);

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onTextSubmit(query != null ? query.trim() : "");
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
