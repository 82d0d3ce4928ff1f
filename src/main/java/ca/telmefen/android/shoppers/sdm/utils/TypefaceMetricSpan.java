/*
 * Sets the given typeface on the paint both when text is measured and when it is drawn, so line
 * widths are computed with the same glyphs that are painted.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets the typeface of the text it spans.
 */
public class TypefaceMetricSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceMetricSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
