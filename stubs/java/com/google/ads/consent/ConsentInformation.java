/*
 * Stand-in for the Google consent SDK: written for this project from its callers,
 * not the library's code. There is no consent server; the status is kept on the device.
 */
package com.google.ads.consent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent status, stored in the SharedPreferences file "consent_stand_in" (UNKNOWN until
 * set). Without a consent server the user's location is unknown, which counts as in the EEA.
 */
public class ConsentInformation {

    private static final String PREFS_NAME = "consent_stand_in";
    private static final String KEY_STATUS = "consent_status";

    // Holds the application context only.
    @SuppressLint("StaticFieldLeak")
    private static ConsentInformation sInstance;

    private final Context mContext;

    private ConsentInformation(Context appContext) {
        mContext = appContext;
    }

    /**
     * One instance per application context.
     */
    public static synchronized ConsentInformation getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ConsentInformation(appContext);
        }
        return sInstance;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(getPrefs().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        getPrefs().edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /**
     * Answers on the main thread with the stored status.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(getConsentStatus()));
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
