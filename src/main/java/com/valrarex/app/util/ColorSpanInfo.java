/*
 * Holds one foreground-color range over text and applies it to a SpannableString as a color span.
 */
package com.valrarex.app.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Span info
 *
 */
class ColorSpanInfo {
    int start;
    int end;
    int color;

    public void applySpan(SpannableString ss) {
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }
}
