/*
 * Shows a full-screen prompt that back presses cannot close, with a message chosen by the caller
 * and two buttons. The user's choice is reported as an AppRatedEvent on the default EventBus.
 * show() stores the string resource id in the arguments under TAG, and onViewCreated reads it
 * back. onCreateDialog drops the title bar and back handling. onStart stretches the window and
 * clears its background, so the inflated layout makes up everything visible.
 */
package com.drareno.drareno.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.drareno.drareno.R;
import com.drareno.drareno.events.AppRatedEvent;
import com.drareno.drareno.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class DownloadLimitDialog extends DialogFragment {
    /**
     * Serves as both the fragment tag and the argument key for the message's string resource id.
     */
    private static final String TAG = "DownloadLimitDialog";

    public static void show(@NonNull FragmentManager fragmentManager, @StringRes int message) {
        final DialogFragment dialog = new DownloadLimitDialog();
        final Bundle args = new Bundle();
        args.putInt(TAG, message);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog subclassed only to swallow back presses. The title feature is requested
        // here, before any content is set, as requestFeature requires.
        final Dialog dialog = new Dialog(getContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back press is ignored so the user has to pick an option
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Fills the whole screen and removes the default window background, so only the
            // inflated layout shows.
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_limit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvMessage))
                .setText(getArguments().getInt(TAG));
        // The event is posted before the dialog is dismissed and the rating flow opens, so
        // subscribers learn of the choice first.
        view.findViewById(R.id.btRateNow).setOnClickListener(v -> {
            EventBus.getDefault().post(new AppRatedEvent(true));
            dismiss();
            Utils.rateApp(getContext());
        });
        view.findViewById(R.id.btNoThanks).setOnClickListener(v -> {
            // Declining also only dismisses the dialog; subscribers receive false.
            EventBus.getDefault().post(new AppRatedEvent(false));
            dismiss();
        });
    }
}
