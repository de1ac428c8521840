/*
 * Stand-in for the Google Mobile Ads SDK: written for this project from its callers,
 * not the library's code. It never serves an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

/**
 * An empty banner container: every loadAd answers "no fill" on the main thread.
 */
public class AdView extends FrameLayout {

    @Nullable
    private AdListener mAdListener;
    @Nullable
    private String mAdUnitId;
    @Nullable
    private AdSize mAdSize;
    @Nullable
    private AdRequest mLastAdRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * The answer is posted, so a listener set right after this call still receives it.
     */
    public void loadAd(AdRequest adRequest) {
        mLastAdRequest = adRequest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdListener != null) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    /**
     * The request of the last loadAd, so a run can see what the app asked for.
     */
    @Nullable
    public AdRequest getLastAdRequest() {
        return mLastAdRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * The banner is done with: no answer reaches its listener any more.
     */
    public void destroy() {
        mAdListener = null;
    }
}
