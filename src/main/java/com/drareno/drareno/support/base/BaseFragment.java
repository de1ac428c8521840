/*
 * Base for fragments that inflate one layout chosen by the subclass and need small context-bound
 * helpers. onCreateView inflates getRootLayoutId without attaching it to the container. setupViews
 * is not called here, so subclasses must call it themselves once their views are ready. The
 * connectivity, toast and dialog helpers return false or do nothing when getContext is null, so
 * they are harmless on a detached fragment.
 */
package com.drareno.drareno.support.base;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drareno.drareno.R;

public abstract class BaseFragment extends Fragment {

    @LayoutRes
    protected abstract int getRootLayoutId();

    protected abstract void setupViews();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager; true would add the view to the
        // container here and again when the framework attaches it.
        return inflater.inflate(getRootLayoutId(), container, false);
    }

    /**
     * The arguments, or an empty bundle when none were set.
     */
    @NonNull
    protected Bundle getArgs() {
        // The fallback bundle is created fresh on each call and never stored, so anything put into
        // it is lost.
        return getArguments() != null ? getArguments() : new Bundle();
    }

    protected boolean isOnline() {
        final Context context = getContext();
        if (context == null) {
            return false;
        }
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline.
        final NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    protected void displayToast(@StringRes int message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the question; yes calls onYes, which dismisses the dialog itself, no just closes it.
     */
    protected void showYesNoAlert(@StringRes int message, @NonNull OnYesClick onYes) {
        if (getContext() == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> onYes.onClick(dialog))
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public interface OnYesClick {
        void onClick(@NonNull DialogInterface dialog);
    }
}
