package com.drareno.drareno.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.ToggleButton;

import com.drareno.drareno.activities.MainActivity;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Opens the store page of the app. The package name is the context's own.
     */
    public static void displayRateMyApp(@NonNull Context context, @NonNull String packageName) {
        MainActivity.openAppInPlayStore(context);
    }

    /**
     * Shows the count in the toggle's text, checked or not.
     */
    public static void setToggleBtnText(@NonNull ToggleButton toggleButton, @StringRes int format, int count) {
        final String text = toggleButton.getContext().getString(format, count);
        toggleButton.setTextOn(text);
        toggleButton.setTextOff(text);
        toggleButton.setText(text);
    }
}
