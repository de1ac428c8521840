package com.drareno.drareno.support;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.drareno.drareno.R;
import com.drareno.drareno.constants.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad of the app.
 */
public final class PlayerRev {

    @Nullable
    private static InterstitialAd sInterstitialAd;

    private PlayerRev() {
    }

    /**
     * A null context is ignored. The request carries the non-personalised extras when that is the
     * stored consent.
     */
    public static void loadInterstitialAd(@Nullable Context context) {
        if (context == null) {
            return;
        }
        sInterstitialAd = new InterstitialAd(context.getApplicationContext());
        sInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, Constants.getNonPersonalizedAdsBundle());
        }
        sInterstitialAd.loadAd(builder.build());
    }

    /**
     * Shows the interstitial when one has loaded. Returns whether it was shown.
     */
    public static boolean showInterstitialAd() {
        if (sInterstitialAd != null && sInterstitialAd.isLoaded()) {
            sInterstitialAd.show();
            return true;
        }
        return false;
    }
}
