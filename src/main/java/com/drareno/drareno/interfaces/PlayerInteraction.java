package com.drareno.drareno.interfaces;

import android.support.annotation.Nullable;

/**
 * What the activity asks of the player panel's fragment.
 */
public interface PlayerInteraction {
    void expand();

    void collapse();

    @Nullable
    String getCurrentTitle();
}
