/*
 * Stand-in for the CarouselLayoutManager library: written for this project from its callers,
 * not the library's code. It hands the layout on to LinearLayoutManager.
 */
package com.azoft.carousellayoutmanager;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A LinearLayoutManager that reports the item nearest to its centre and lets a post-layout
 * listener transform the children after every layout and scroll. Laid out horizontally, its padding
 * on each side is half the width an item leaves, so every item, the first and last too, can be
 * scrolled to the centre, and scrollToPosition centres the item.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    @Nullable
    private PostLayoutListener mPostLayoutListener;
    // Width of an item; the items are all of one size.
    private int mItemSize;

    /**
     * circleLayout is accepted for the callers' sake; the items are always laid out in a line.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // LinearLayoutManager does not use the context.
        super(null, orientation, false);
    }

    public void setPostLayoutListener(@Nullable PostLayoutListener postLayoutListener) {
        mPostLayoutListener = postLayoutListener;
        requestLayout();
    }

    /**
     * @return the adapter position of the child whose centre is nearest to the centre of the
     * list, or RecyclerView.NO_POSITION when no child is laid out
     */
    public int getCenterItemPosition() {
        View center = findCenterView(this);
        return center == null ? RecyclerView.NO_POSITION : getPosition(center);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (mItemSize == 0 && state.getItemCount() > 0) {
            final View item = recycler.getViewForPosition(0);
            measureChildWithMargins(item, 0, 0);
            mItemSize = getDecoratedMeasuredWidth(item);
            recycler.recycleView(item);
        }
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public int getPaddingLeft() {
        return getOrientation() == HORIZONTAL ? centringPadding() : super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return getOrientation() == HORIZONTAL ? centringPadding() : super.getPaddingRight();
    }

    private int centringPadding() {
        return Math.max(0, (getWidth() - mItemSize) / 2);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        if (mPostLayoutListener == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
            if (size == 0) continue;
            float diff = (float) distanceToCenter(this, child) / size;
            mPostLayoutListener.transformChild(child, diff, getOrientation());
        }
    }

    /** Child centre minus list centre along the layout's orientation, in pixels. */
    static int distanceToCenter(LinearLayoutManager manager, View child) {
        if (manager.getOrientation() == HORIZONTAL) {
            int childCenter = (manager.getDecoratedLeft(child) + manager.getDecoratedRight(child)) / 2;
            return childCenter - manager.getWidth() / 2;
        }
        int childCenter = (manager.getDecoratedTop(child) + manager.getDecoratedBottom(child)) / 2;
        return childCenter - manager.getHeight() / 2;
    }

    @Nullable
    static View findCenterView(LinearLayoutManager manager) {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            int distance = Math.abs(distanceToCenter(manager, child));
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        return nearest;
    }

    /**
     * Called for every laid out child; itemPositionToCenterDiff is the child's distance from the
     * centre in item sizes (0 = centred, negative = before the centre).
     */
    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }
}
