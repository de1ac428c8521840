package com.drareno.drareno.utils;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Replaces the contents of target with those of source. A null source leaves target empty.
     */
    public static <T> void safelyRemoveAndAddAll(@Nullable List<T> target, @Nullable Collection<? extends T> source) {
        if (target == null) {
            return;
        }
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }
}
