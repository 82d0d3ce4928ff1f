package com.onbarcode.barcode.android;

import android.graphics.Paint;

/**
 * Measures of the text a paint draws.
 */
public final class AndroidTextUtil {

    private AndroidTextUtil() {
    }

    /** How far the text goes below its baseline, in pixels. */
    public static int GetTextDescent(Paint paint) {
        return (int) Math.ceil(paint.getFontMetrics().descent);
    }

    /** The extra space between two lines of text, in pixels. */
    public static int GetTextLeading(Paint paint) {
        return (int) Math.ceil(paint.getFontMetrics().leading);
    }
}
