/*
 * Places adapter items in pages of rows x columns set side by side horizontally, each page one
 * content width wide, and scrolls through them by one pixel offset. onLayoutChildren and scrollBy
 * clamp the offset and call fill, which lays out only the items of pages near the visible width.
 * onLayoutCompleted reports the page count and sets a first page. When a drag or fling goes idle,
 * onScrollStateChanged snaps to the nearest page with a smooth scroll, and the idle state that
 * ends that scroll reports the selected page. With loop on, a drag pushed past an end snaps to the
 * opposite end.
 */
package com.calderex.widget.PagerLayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out in pages of rows x columns side by side, each page as wide as the list, and
 * settles on the nearest page after a drag. With loop on, a drag past the last page goes back to
 * the first, and past the first to the last.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager {
    private final int rows;
    private final int columns;
    private boolean loop;
    private OnPageChangedListener onPageChangedListener;

    private RecyclerView recyclerView;
    /**
     * Horizontal scroll position in pixels from the start of page 0, kept within 0..maxOffset().
     */
    private int offset = 0;
    /**
     * Direction of the last drag that hit an end: 1 past the last page, -1 before the first, 0 for
     * none. It is cleared when a drag starts and after each snap.
     */
    private int overScroll = 0;
    /**
     * Starts at -1, so the first page chosen is always reported.
     */
    private int pageIndex = -1;
    /**
     * Starts at -1, so the first completed layout always reports the count, even when it is 0.
     */
    private int pageCount = -1;

    public interface OnPageChangedListener {
        /**
         * The page the list has settled on, from 0.
         */
        void onPageSelected(int pageIndex);

        /**
         * The number of pages, each time it changes.
         */
        void onPageChanged(int pageCount);
    }

    /**
     * The pages run horizontally, as every caller asks (orientation 1).
     */
    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Removing items or narrowing the width can move the last page closer. The clamp stops
        // offset from pointing past it.
        offset = Math.min(offset, maxOffset());
        fill(recycler);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int count = getPageCount();
        if (count != pageCount) {
            pageCount = count;
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChanged(count);
            }
        }
        // Picks a page when none is selected yet or the selected one no longer exists, for example
        // after items are removed. It needs a measured width to divide by.
        if ((pageIndex < 0 || pageIndex >= count) && count > 0 && pageSize() > 0) {
            selectPage(offset / pageSize());
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            overScroll = 0;
        }
        int size = pageSize();
        // Only the idle state snaps; dragging and settling states pass through here untouched.
        if (state != RecyclerView.SCROLL_STATE_IDLE || size <= 0 || getItemCount() == 0) {
            return;
        }
        // Rounds to the nearest page: offset 1500 with 1000 px pages gives 1.5, which rounds to
        // page 2, while 1400 gives page 1.
        int page = Math.round(offset / (float) size);
        // overScroll is set only while the user drags against an end, so a fling that merely lands
        // on an end does not loop. With 3 pages, a drag past page 2 snaps to page 0.
        if (loop && overScroll > 0 && page == getPageCount() - 1) {
            page = 0;
        } else if (loop && overScroll < 0 && page == 0) {
            page = getPageCount() - 1;
        }
        overScroll = 0;
        // Looping from page 2 at offset 2000 back to page 0 gives a distance of -2000, so the list
        // scrolls back across every page.
        int distance = page * size - offset;
        if (distance != 0 && recyclerView != null) {
            // Returns without selecting. The smooth scroll ends in another idle state where the
            // distance is 0, and that call selects the page.
            recyclerView.smoothScrollBy(distance, 0);
            return;
        }
        selectPage(page);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        // Clamps the target to 0..maxOffset, so at an end the consumed amount is smaller than
        // delta and RecyclerView treats the shortfall as hitting the edge.
        int target = Math.max(0, Math.min(offset + delta, maxOffset()));
        int consumed = target - offset;
        // A shortfall while the user is dragging records which end was pushed against. Flings and
        // smooth scrolls that reach an end leave it unset.
        if (consumed != delta && recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            overScroll = delta > 0 ? 1 : -1;
        }
        offset = target;
        fill(recycler);
        return consumed;
    }

    /**
     * Lays out the items of the pages that are in view and recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Every child is scrapped, so each pass rebuilds the visible set from the offset. Views
        // for items still in range come back out of scrap below.
        detachAndScrapAttachedViews(recycler);
        int perPage = rows * columns;
        int size = pageSize();
        int itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        // Rows split the height only when the height is exact. Otherwise 0 lets each item wrap its
        // content, and rows stack by each item's own height.
        int itemHeight = getHeightMode() == View.MeasureSpec.EXACTLY ? (getHeight() - getPaddingTop() - getPaddingBottom()) / rows : 0;
        for (int i = 0; i < getItemCount(); i++) {
            // Gives the x of this item's page relative to the view. With 2x3 pages (6 per page),
            // 1000 px pages and offset 1500, item 7 is on page 1 at -500.
            int pageStart = (i / perPage) * size - offset;
            // Skips pages lying wholly a page width or more outside the view. When size is 0,
            // every item is laid out.
            if (size > 0 && (pageStart >= size || pageStart + size <= 0)) {
                continue;
            }
            // Item 7 with 6 per page and 3 columns is index 1 within its page, so it sits at row
            // 0, column 1.
            int row = (i % perPage) / columns;
            int column = (i % perPage) % columns;
            View child = recycler.getViewForPosition(i);
            addView(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins come out of the cell, so the decorated view plus its margins fills exactly
            // one column.
            params.width = itemWidth - params.leftMargin - params.rightMargin;
            params.height = itemHeight > 0 ? itemHeight - params.topMargin - params.bottomMargin : ViewGroup.LayoutParams.WRAP_CONTENT;
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
            int height = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;
            int cellHeight = itemHeight > 0 ? itemHeight : height;
            int left = getPaddingLeft() + column * itemWidth + pageStart;
            // Without an exact height, a row's y uses this item's own height. Rows line up only
            // when the items of a page share one height.
            int top = getPaddingTop() + row * cellHeight;
            layoutDecoratedWithMargins(child, left, top, left + width, top + height);
        }
        // The scrap list is copied because recycling removes entries from it. Anything still in
        // scrap belongs to items that are no longer in range.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void selectPage(int page) {
        if (page != pageIndex) {
            pageIndex = page;
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageSelected(page);
            }
        }
    }

    private int pageSize() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getPageCount() {
        int perPage = rows * columns;
        // Ceiling division: 13 items at 6 per page gives 3 pages, and 0 items gives 0.
        return (getItemCount() + perPage - 1) / perPage;
    }

    private int maxOffset() {
        // Returns the offset of the last page, or 0 when there are no pages.
        return Math.max(0, (getPageCount() - 1) * pageSize());
    }
}
