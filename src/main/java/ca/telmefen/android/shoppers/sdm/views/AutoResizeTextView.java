/*
 * Shrinks its text to fit its width: the size set at construction is the largest it uses, and
 * every size or text change recomputes the size from that maximum, so shorter text grows back.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A text view that shrinks its text until it fits on its width.
 */
public class AutoResizeTextView extends SDMTextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * Text size in pixels, captured at construction.
     */
    private float mMaxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The superclass constructor sets the initial text before mMaxTextSize is assigned, so it
        // is still 0 then and fitting is skipped.
        if (mMaxTextSize > 0) {
            fitText(getWidth());
        }
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // A zero width before the first layout, or padding wider than the view, leaves the size as
        // it is; onSizeChanged fits it later.
        if (available <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // Steps down 1 px at a time: with a 40 px maximum and 300 px available, text measuring 330
        // px at 40 px is tried at 39, 38 and so on until it fits. The last step can land less than
        // 1 px below the 8 sp floor, and text still too wide there stays wider than the view.
        while (size > minSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
