/*
 * Reserves a 28 dp gap above each row whose adapter position is a key of letterPositions and
 * paints a grey band with the letter into that gap. getItemOffsets makes the space during layout
 * and onDraw fills it for the rows currently attached. The map must therefore match the positions
 * of the adapter's current data.
 */
package app.core.ui.contacts.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/**
 * Draws a letter header above the first row of each letter; letterPositions maps that row's
 * adapter position to its letter.
 */
public class LetterSectionDecoration extends RecyclerView.ItemDecoration {

    public Map<Integer, String> letterPositions;
    public int headerHeight;
    public Paint backgroundPaint;
    public Paint textPaint;

    public LetterSectionDecoration(Context context, Map<Integer, String> letterPositions) {
        this.letterPositions = letterPositions;
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#F5F5F5"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows not in the map get no top offset, so a header appears only above the first row of a
        // letter.
        outRect.set(0, letterPositions.containsKey(position) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        float left = parent.getPaddingLeft();
        float right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String letter = letterPositions.get(parent.getChildAdapterPosition(child));
            if (letter == null) {
                continue;
            }
            float bottom = child.getTop();
            // The band fills the offset above the child, from its top minus headerHeight down to
            // its top.
            float top = bottom - headerHeight;
            c.drawRect(left, top, right, bottom, backgroundPaint);
            // Centers the text vertically. Ascent is negative, so for descent 8 and ascent -30 the
            // term adds 11, putting the baseline 11 px below the band's middle.
            float baseline = top + headerHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            // The letter is indented from the left padding by half the band height.
            c.drawText(letter, left + headerHeight / 2f, baseline, textPaint);
        }
    }
}
