/*
 * Stand-in for the Google Mobile Ads SDK: written for this project from its callers,
 * not the library's code. It never serves an ad.
 */
package com.google.android.gms.ads;

/**
 * Ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
