/*
 * Serves as the first screen, gating entry on five runtime permissions. On API 23 and higher it
 * checks each one and asks for all five together if any is missing. Otherwise, and below API 23,
 * it opens ConsentActivity and finishes. If any result comes back denied or the request is
 * cancelled, a non-cancellable alert offers to ask again or to close the screen.
 */
package com.drareno.drareno.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.drareno.drareno.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult so only this request is handled.
     */
    private static final int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 7;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        requestPermission(ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
    }

    private void requestPermission(int requestCode) {
        // Below API 23 permissions are granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readExternalStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int recordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int modifyAudioSettings = checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            int networkState = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);

            // If permission not granted
            if (writeExternalStorage != PackageManager.PERMISSION_GRANTED ||
                    readExternalStorage != PackageManager.PERMISSION_GRANTED ||
                    recordAudio != PackageManager.PERMISSION_GRANTED ||
                    modifyAudioSettings != PackageManager.PERMISSION_GRANTED ||
                    networkState != PackageManager.PERMISSION_GRANTED) {


                // All five are requested again, including those already granted.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                Manifest.permission.ACCESS_NETWORK_STATE},
                        requestCode);

            } else {
                startActivity(new Intent(SplashActivity.this, ConsentActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(SplashActivity.this, ConsentActivity.class));
            finish();
        }
    }


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ASK_MULTIPLE_PERMISSION_REQUEST_CODE) {
            // When request is cancelled, the results array are empty
            // It then counts as refused.
            boolean permissionsGranted = grantResults.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                }
            }


            if (!permissionsGranted) {
                // Avoids showing a dialog on an activity that is already finishing.
                if (!isFinishing()) {
                    showPermissionAlert();
                }
            } else {
                startActivity(new Intent(SplashActivity.this, ConsentActivity.class));
                finish();
            }
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    private void showPermissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setMessage(getString(R.string.permission_dialog));
        // The dialog cannot be dismissed by back or outside touches, so the user must retry or
        // leave.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.show_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retrying repeats the full check, so it may go straight on if the user granted
                // the permissions elsewhere.
                requestPermission(ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
            }
        });
        builder.setNegativeButton(getString(R.string.dismiss_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining finishes the splash screen without opening ConsentActivity.
                finish();
            }
        });
        builder.show();

    }
}
