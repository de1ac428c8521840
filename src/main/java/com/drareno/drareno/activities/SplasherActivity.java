/*
 * Shows the splash layout for a fixed delay and then hands off to MainActivity through
 * launchAndFinish. The delayed handoff is cancelled in onDestroy.
 */
package com.drareno.drareno.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.drareno.drareno.R;
import com.drareno.drareno.support.base.BaseActivity;

public class SplasherActivity extends BaseActivity {

    /**
     * Milliseconds passed to postDelayed.
     */
    private static final int SPLASH_DELAY = 786;

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setupViews();
        redirect();
    }

    @Override
    public void setupViews() {
    }

    private void redirect() {
        // Show splash screen for some time, then open the main screen
        mHandler.postDelayed(() -> MainActivity.launchAndFinish(this), SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay opens nothing.
        mHandler.removeCallbacksAndMessages(null);
    }
}
