/*
 * Holds one ARGB int, fixed at construction, and applies it to a Paint; three shared instances
 * cover black, white and red.
 */
package com.onbarcode.barcode.android;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * A colour the barcode is drawn with.
 */
public class AndroidColor {

    public static final AndroidColor black = new AndroidColor(Color.BLACK);
    public static final AndroidColor white = new AndroidColor(Color.WHITE);
    public static final AndroidColor red = new AndroidColor(Color.RED);

    private final int argb;

    public AndroidColor(int argb) {
        this.argb = argb;
    }

    public int getColor() {
        return argb;
    }

    /** Makes the paint draw in this colour. */
    public void updatePaint(Paint paint) {
        paint.setColor(argb);
    }

    /**
     * Static form of updatePaint; a null colour throws NullPointerException.
     */
    public static void paint(AndroidColor color, Paint paint) {
        color.updatePaint(paint);
    }
}
