package com.drareno.drareno.data.player;

import android.arch.lifecycle.LifecycleService;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Hands out the one PlayerViewModel of the process: to fragments as the UI side, to the service as
 * PlayerServiceModel. Both get the same instance, so they share one state.
 */
public class PlayerFactory {
    private static PlayerViewModel sViewModel;

    private PlayerFactory() {
    }

    @NonNull
    private static PlayerViewModel get() {
        if (sViewModel == null) {
            sViewModel = new PlayerViewModel();
        }
        return sViewModel;
    }

    @NonNull
    public static PlayerViewModel getViewModel(@NonNull Fragment fragment) {
        return get();
    }

    @NonNull
    public static PlayerServiceModel getViewModel(@NonNull LifecycleService service) {
        return get();
    }
}
