/*
 * Sets up the toolbar with a back arrow and checks the radio button that matches the stored
 * consent status. It then writes a new status to the consent SDK each time the user checks a
 * different button.
 */
package com.drareno.drareno.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.drareno.drareno.R;
import com.drareno.drareno.support.base.BaseActivity;

/**
 * Shows the stored ad consent and changes it when another choice is checked.
 */
public class ConsentSettingsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rgConsent)
    RadioGroup mRgConsent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_settings);
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void setupViews() {
        mToolbar.setTitle(R.string.title_nav_settings);
        setSupportActionBar(mToolbar);
        enableBackArrow();
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Any other status, such as UNKNOWN, leaves both buttons unchecked.
        if (consentInformation.getConsentStatus() == ConsentStatus.PERSONALIZED) {
            mRgConsent.check(R.id.rbPersonalized);
        } else if (consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            mRgConsent.check(R.id.rbNonPersonalized);
        }
        // The listener is attached after the initial check, so pre-checking the stored choice does
        // not write it back. Any checked id other than rbPersonalized stores NON_PERSONALIZED.
        mRgConsent.setOnCheckedChangeListener((group, checkedId) -> consentInformation.setConsentStatus(
                checkedId == R.id.rbPersonalized ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED));
    }
}
