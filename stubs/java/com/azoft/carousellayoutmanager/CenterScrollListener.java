/*
 * Stand-in for the CarouselLayoutManager library: written for this project from its callers,
 * not the library's code.
 */
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * When scrolling stops, smooth-scrolls the item nearest to the centre into the centre.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;

        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View center = CarouselLayoutManager.findCenterView(manager);
        if (center == null) return;
        int distance = CarouselLayoutManager.distanceToCenter(manager, center);
        if (distance == 0) return;
        if (manager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            recyclerView.smoothScrollBy(distance, 0);
        } else {
            recyclerView.smoothScrollBy(0, distance);
        }
    }
}
