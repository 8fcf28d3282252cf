package com.calderex.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Text colouring for labels and search hits.
 */
public class SpanUtils {

    /**
     * Colours every occurrence of part in text with color. An empty part leaves the text plain.
     */
    public static SpannableString highlight(int color, String text, String part) {
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(part)) {
            return spannable;
        }
        int start = text.indexOf(part);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(part, start + part.length());
        }
        return spannable;
    }
}
