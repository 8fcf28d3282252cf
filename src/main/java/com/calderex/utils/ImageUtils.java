package com.calderex.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Icons drawn inside text views.
 */
public class ImageUtils {

    /**
     * Puts the icon at its own size to the left of the text.
     */
    public static void setStatusIcon(TextView textView, int iconRes) {
        Drawable icon = textView.getContext().getDrawable(iconRes);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        textView.setCompoundDrawables(icon, null, null, null);
    }
}
