/*
 * Gets the DownloadsViewModel scoped to the given fragment through ViewModelProviders, so the same
 * fragment gets the same instance across configuration changes.
 */
package com.drareno.drareno.data.downloads;

import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Gives a fragment its DownloadsViewModel.
 */
public final class DownloadsFactory {

    private DownloadsFactory() {
    }

    @NonNull
    public static DownloadsViewModel getViewModel(@NonNull Fragment fragment) {
        return ViewModelProviders.of(fragment).get(DownloadsViewModel.class);
    }
}
