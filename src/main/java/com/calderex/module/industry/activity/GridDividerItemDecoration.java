/*
 * Reserves spacing between the cells of a grid or staggered-grid RecyclerView and paints it in one
 * colour. getItemOffsets sizes each item's space from its column and row. onDraw paints a bar
 * below and a bar to the right of each attached child. Both rely on getSpanCount and the row and
 * column checks, which read the parent's layout manager.
 */
package com.calderex.module.industry.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private Paint paint;

    /**
     * spacing is in pixels; the paint fills shapes with the given colour.
     */
    public GridDividerItemDecoration(int spacing, int color) {
        this.spacing = spacing;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        boolean isLastRow = isLastRow(parent, position, spanCount, childCount);
        boolean isLastColumn = isLastColumn(parent, position, spanCount, childCount);
        // Splits spacing so each item gives up the same total width while each gap between
        // neighbours equals spacing. Example with spacing 12 and 3 spans: right starts at 8 and
        // left at 4, giving column 0 left 0 right 8, column 1 left 4 right 4, column 2 left 8
        // right 0. Each gap is then 8+4 or 4+8. The column is taken as position % spanCount, so
        // each item is assumed to fill one span.
        int rightSpacing = (spacing * (spanCount - 1) / spanCount);
        int leftSpacing = spacing - rightSpacing;
        rightSpacing = rightSpacing - leftSpacing * (position % spanCount);
        // No bottom spacing is reserved on the last row.
        outRect.set(leftSpacing * (position % spanCount), 0, rightSpacing, isLastRow ? 0 : spacing);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Horizontal bar: the child's width, spacing tall, starting just below its bottom
            // margin.
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }

            // Vertical bar: spacing wide past the right margin, running down to bottom plus
            // spacing so it also fills the corner where the bars meet.
            top = child.getTop();
            bottom = child.getBottom() + spacing;
            left = child.getRight() + params.rightMargin;
            right = left + spacing;
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Example with 3 spans: positions 2, 5 and 8 end a row.
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // Rounds childCount down to a multiple of spanCount; with 10 items and 3 spans,
                // only position 9 qualifies.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Row count rounded up: 10 items over 3 spans make 4 rows, so only position 9 (9 / 3 +
            // 1 = 4) is in the last row.
            childCount = childCount % spanCount == 0 ? childCount / spanCount : (childCount / spanCount + 1);
            if (childCount == (pos / spanCount + 1)) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Subtracts the size of the final row, a full span when the count divides evenly:
                // 10 items over 3 spans leave position 9, and 9 items leave positions 6 to 8.
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount) {
                    return true;
                }
            } else {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 when the manager is neither grid type.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }
}
