/*
 * Gives activities shared helpers for the action bar's up arrow and for swapping fragments in a
 * container. The up arrow is routed to onBackPressed, so it behaves like the back key.
 * replaceFragment commits a replace and can record it on the back stack under the same tag.
 * current reads what a container holds and checks its type, and clearBackstack pops every recorded
 * entry.
 */
package com.drareno.drareno.support.base;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void setupViews();

    protected void enableBackArrow() {
        // Both toggles are skipped when the activity has no support action bar set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    protected void disableBackArrow() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Replaces the container's fragment and returns the given fragment.
     */
    @NonNull
    public <T extends Fragment> T replaceFragment(@IdRes int containerId, @NonNull T fragment,
                                                  @Nullable String tag, boolean addToBackStack) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous, so the returned fragment is not attached yet. Until pending
        // transactions run, current() can still return the container's previous fragment.
        transaction.commit();
        return fragment;
    }

    /**
     * The fragment in the container when it is of the given type, else null.
     */
    @Nullable
    public <T extends Fragment> T current(@IdRes int containerId, @NonNull Class<T> type) {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(containerId);
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }

    public void clearBackstack() {
        // A null name combined with POP_BACK_STACK_INCLUSIVE pops every entry; like commit, this
        // runs asynchronously.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
