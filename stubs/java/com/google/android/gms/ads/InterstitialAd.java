/*
 * Stand-in for the Google Mobile Ads SDK: written for this project from its callers,
 * not the library's code. It never serves an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * An interstitial that never loads, so show has nothing to show.
 */
public final class InterstitialAd {

    @Nullable
    private String mAdUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
