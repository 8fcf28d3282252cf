/*
 * Draws a column of index labels, each in an equal-height cell, and turns the finger's y position
 * into one of those labels for a listener. setNavigators replaces the labels and redraws. onDraw
 * and onTouchEvent both divide the view height by the label count, so the band a label is drawn in
 * is the band that selects it. touchedIndex keeps the cell under the finger between events, so
 * move events report only changes, and it goes back to -1 when the gesture ends.
 */
package com.calderex.widget.ContactsView.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index: draws the letters top to bottom and reports which one the finger is on.
 */
public class IndexBar extends View {

    /**
     * Labels in top-to-bottom order. An empty list draws nothing and hands touches back to View.
     */
    public List<String> navigators = new ArrayList<>();
    public OnTouchingLetterChangedListener listener;
    public Paint paint;
    /**
     * -1 means no gesture is in progress.
     */
    public int touchedIndex = -1;

    /**
     * On down a gesture calls start and then a change. Each move into a new cell calls a change,
     * and up or cancel calls end. Every call gets the label under the finger at that event.
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingStart(String s);

        void onTouchingEnd(String s);

        void onTouchingLetterChanged(String s);
    }

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setNavigators(List<String> navigators) {
        this.navigators = navigators;
        requestLayout();
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (navigators.isEmpty()) {
            return;
        }
        // For example, a height of 540 px with 27 labels gives 20 px cells, so label i is centred
        // at 20*i+10.
        float cellHeight = (float) getHeight() / navigators.size();
        for (int i = 0; i < navigators.size(); i++) {
            // Ascent is negative, so subtracting half of descent+ascent lowers the baseline until
            // the glyphs sit centred in the cell instead of resting on its middle line.
            float y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(navigators.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (navigators.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // This uses the same band mapping as onDraw: y 95 in a 540 px view with 27 labels gives
        // 95/540*27 = 4.75, which is cell 4. A finger above or below the view gives an
        // out-of-range index, and the clamp keeps it on the first or last label.
        int index = (int) (event.getY() / getHeight() * navigators.size());
        index = Math.max(0, Math.min(navigators.size() - 1, index));
        String letter = navigators.get(index);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedIndex = index;
                if (listener != null) {
                    listener.onTouchingStart(letter);
                    listener.onTouchingLetterChanged(letter);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                if (listener != null) {
                    listener.onTouchingEnd(letter);
                }
                break;
            default:
                break;
        }
        // While there are labels, every event is consumed, so this view keeps getting the move and
        // up events of the gesture.
        return true;
    }
}
