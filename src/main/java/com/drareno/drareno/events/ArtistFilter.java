package com.drareno.drareno.events;

import android.support.annotation.NonNull;

import com.drareno.drareno.utils.StringUtils;

/**
 * The text that filters the artists list: a letter or digit, a category name or a keyword.
 */
public class ArtistFilter {
    @NonNull
    private final String mData;

    public ArtistFilter(String data) {
        mData = StringUtils.nonNull(data);
    }

    @NonNull
    public String getData() {
        return mData;
    }
}
