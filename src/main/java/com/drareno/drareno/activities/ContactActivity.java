/*
 * Sets up the toolbar with a back arrow and wires the send button. On send, the typed message is
 * checked and then passed to an email app through the system chooser. The app's name becomes the
 * subject and the message becomes the body.
 */
package com.drareno.drareno.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drareno.drareno.R;
import com.drareno.drareno.support.base.BaseActivity;

/**
 * Hands the typed message as an email to the app's contact address to the system.
 */
public class ContactActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.etMessage)
    EditText mEtMessage;
    @BindView(R.id.btSend)
    Button mBtSend;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void setupViews() {
        mToolbar.setTitle(R.string.title_nav_contact_us);
        setSupportActionBar(mToolbar);
        enableBackArrow();
        mBtSend.setOnClickListener(v -> send());
    }

    private void send() {
        // Trimming makes a message of only whitespace count as empty.
        final String message = mEtMessage.getText().toString().trim();
        if (message.isEmpty()) {
            // The error shows on the field itself, and no intent is sent.
            mEtMessage.setError(getString(R.string.error_empty_message));
            return;
        }
        // ACTION_SENDTO with a mailto: URI limits the targets to apps that handle mailto links.
        // The recipient travels in the URI rather than in an extra.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser makes the user pick the mail app each time, titled with the contact screen's
        // title.
        startActivity(Intent.createChooser(intent, getString(R.string.title_nav_contact_us)));
    }
}
