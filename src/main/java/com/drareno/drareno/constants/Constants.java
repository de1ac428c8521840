package com.drareno.drareno.constants;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;

public final class Constants {

    /**
     * Songs that may be downloaded or downloading at once while the app is not rated.
     */
    public static final int FREE_DOWNLOAD_LIMIT = 3;

    private static final String DOWNLOADS_FOLDER = "HD Melody";

    private Constants() {
    }

    /**
     * Extras that ask the ad network for non-personalised ads.
     */
    @NonNull
    public static Bundle getNonPersonalizedAdsBundle() {
        final Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    @NonNull
    public static File getDownloadsDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), DOWNLOADS_FOLDER);
    }
}
