/*
 * Stand-in for the CarouselLayoutManager library: written for this project from its callers,
 * not the library's code.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

/**
 * Shows the centre item at full size and shrinks the others with their distance from it.
 */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        float scale = 1f - 0.3f * Math.min(1f, Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
