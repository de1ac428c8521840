/*
 * Binds the two choice buttons, hides the choice panel, and asks the consent SDK for the user's
 * status for the app's publisher id. The answer comes back asynchronously. The panel is shown only
 * when the rules in the callback call for a choice; in every other case MainActivity opens
 * straight away. A button tap stores its status before moving on.
 */
package com.drareno.drareno.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.drareno.drareno.R;
import com.drareno.drareno.support.base.BaseActivity;

/**
 * Asks for the ad consent where it is needed, stores the choice and opens MainActivity.
 */
public class ConsentActivity extends BaseActivity {

    @BindView(R.id.llConsentChoice)
    LinearLayout mLlConsentChoice;
    @BindView(R.id.btPersonalized)
    Button mBtPersonalized;
    @BindView(R.id.btNonPersonalized)
    Button mBtNonPersonalized;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void setupViews() {
        // The panel stays hidden until the consent update answers, so no choice can be made before
        // the status is known.
        mLlConsentChoice.setVisibility(View.GONE);
        mBtPersonalized.setOnClickListener(v -> storeAndContinue(ConsentStatus.PERSONALIZED));
        mBtNonPersonalized.setOnClickListener(v -> storeAndContinue(ConsentStatus.NON_PERSONALIZED));
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Nothing on screen changes until one of the two listener callbacks runs.
        consentInformation.requestConsentInfoUpdate(new String[]{getString(R.string.admob_publisher_id)},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // The choice is asked only in the EEA (or where the location is unknown)
                        // and only while nothing has been chosen.
                        if (consentInformation.isRequestLocationInEeaOrUnknown()
                                && consentStatus == ConsentStatus.UNKNOWN) {
                            mLlConsentChoice.setVisibility(View.VISIBLE);
                        } else {
                            // A status that is already known, or a request from outside the EEA,
                            // goes on without asking.
                            MainActivity.launchAndFinish(ConsentActivity.this);
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String reason) {
                        // A failed update does not block the app; it continues without storing any
                        // status.
                        MainActivity.launchAndFinish(ConsentActivity.this);
                    }
                });
    }

    private void storeAndContinue(ConsentStatus consentStatus) {
        // Stored by the consent SDK itself; ConsentSettingsActivity reads the same value back.
        ConsentInformation.getInstance(this).setConsentStatus(consentStatus);
        MainActivity.launchAndFinish(this);
    }
}
