package com.onbarcode.barcode.android;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font the barcode's texts are drawn with: a family, a style (Typeface.NORMAL, BOLD...) and a size.
 */
public class AndroidFont {

    private final Typeface typeface;
    private final int size;

    public AndroidFont(String name, int style, int size) {
        this.typeface = Typeface.create(name, style);
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** Makes the paint draw text in this font. */
    public void updatePaint(Paint paint) {
        paint.setTypeface(typeface);
        paint.setTextSize(size);
    }
}
