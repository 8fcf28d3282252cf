/*
 * Supplies a LinearLayoutManager whose smooth scroll moves at a rate derived from screen density
 * and ends with the target item's start edge on the list's start edge. The constructor stores the
 * context and sets scrollSpeed, which the scroller built in smoothScrollToPosition reads each time
 * it computes its speed.
 */
package com.calderex.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    public float scrollSpeed = 0.03f;

    public Context context;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
        calculateScrollSpeed();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            //This returns the milliseconds it takes to scroll one pixel.
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // calculateScrollSpeed sets scrollSpeed to the density, so unless it is changed
                // this is density / density: on a 3.0 density screen, 3.0 / 3.0 = 1 ms per pixel.
                float millisPerPixel = scrollSpeed / displayMetrics.density;

                return millisPerPixel;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores snapPreference and returns the shift that puts the view's start on the
                // box's start, e.g. viewStart 400 and boxStart 0 give -400.
                return (boxStart - viewStart);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public void calculateScrollSpeed() {
        float dpi = context.getResources().getDisplayMetrics().density;
        scrollSpeed = dpi * 1.0f;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Exceptions thrown during layout are printed, and the pass returns without
            // rethrowing.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
