package com.drareno.drareno.support;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;

/**
 * Hands on the selected tab with its text. Unselecting and reselecting are ignored.
 */
public abstract class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    public abstract void onTabSelected(TabLayout.Tab tab, @NonNull String text);

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        onTabSelected(tab, tab.getText() != null ? tab.getText().toString() : "");
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
