/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

import android.support.annotation.NonNull;

/**
 * A callback that receives one result.
 */
public interface Func<T> {
    void call(@NonNull T t);
}
