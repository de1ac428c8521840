package com.drareno.drareno.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import com.drareno.drareno.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;

public final class Utils {

    /**
     * Set while a category's artists are browsed, so that playing a song does not expand the
     * player.
     */
    public static boolean isCategoryClicked = false;

    private Utils() {
    }

    public static void rateApp(@Nullable Context context) {
        if (context != null) {
            MainActivity.openAppInPlayStore(context);
        }
    }

    public static void removeSticky(@Nullable Object event) {
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }
}
