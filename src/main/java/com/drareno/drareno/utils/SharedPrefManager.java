/*
 * Opens one app-private preferences file under a fixed name, so every caller of this method shares
 * the same store.
 */
package com.drareno.drareno.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public final class SharedPrefManager {

    private static final String PREFS_NAME = "app_prefs";

    private SharedPrefManager() {
    }

    @NonNull
    public static SharedPreferences getSharedPrefs(@NonNull Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
