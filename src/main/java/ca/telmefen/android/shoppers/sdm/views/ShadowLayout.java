/*
 * Paints a black rectangle, offset down and right, behind each visible child before the children
 * themselves draw, with offset and opacity set by setShadowDepth.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws a drop shadow behind each of its children; the
 * deeper the shadow, the further it falls and the darker it is.
 */
public class ShadowLayout extends RelativeLayout {

    private static final float MAX_OFFSET_DP = 10;

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mShadowDepth;

    public ShadowLayout(Context context) {
        super(context);
        init();
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mShadowPaint.setColor(Color.BLACK);
    }

    /**
     * @param depth from 0 (no shadow) to 1 (the deepest shadow)
     */
    public void setShadowDepth(float depth) {
        // An equal depth skips the repaint; the paint keeps its full default opacity until a
        // different depth is first set.
        if (depth != mShadowDepth) {
            mShadowDepth = depth;
            // Opacity falls as depth rises: depth 0 gives alpha 250, 0.5 gives 175, 1 gives 100.
            mShadowPaint.setAlpha((int) (100 + 150 * (1 - depth)));
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Depth 0.5 on a density-2 screen gives 0.5 × 10 × 2 = 10 px; at depth 0 no shadow is
        // drawn.
        float offset = mShadowDepth * MAX_OFFSET_DP * getResources().getDisplayMetrics().density;
        if (offset > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    canvas.drawRect(child.getLeft() + offset, child.getTop() + offset,
                            child.getRight() + offset, child.getBottom() + offset, mShadowPaint);
                }
            }
        }
        // Called after the shadows so the children paint over them.
        super.dispatchDraw(canvas);
    }
}
