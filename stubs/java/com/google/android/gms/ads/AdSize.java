/*
 * Stand-in for the Google Mobile Ads SDK: written for this project from its callers,
 * not the library's code. It never serves an ad.
 */
package com.google.android.gms.ads;

/**
 * A banner size; only the one the app asks for.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
