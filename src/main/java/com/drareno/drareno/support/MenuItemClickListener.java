package com.drareno.drareno.support;

import android.support.annotation.NonNull;
import android.view.MenuItem;

/**
 * Runs an OnClick when its menu item is clicked, and consumes the click.
 */
public class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private final OnClick mOnClick;

    public MenuItemClickListener(@NonNull OnClick onClick) {
        mOnClick = onClick;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        mOnClick.onClick();
        return true;
    }

    public interface OnClick {
        void onClick();
    }
}
