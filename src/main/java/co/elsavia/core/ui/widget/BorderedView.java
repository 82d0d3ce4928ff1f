/*
 * An ImageView that paints a solid-color border with per-side widths on top of its normal image
 * content. A Border is supplied through setBorder. onDraw lets the ImageView draw first and then,
 * when a border is set, fills four edge rectangles with one shared Paint.
 */
package co.elsavia.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderedView extends ImageView {
    public static final String TAG = BorderedView.class.getSimpleName();

    private Border mBorder;
    private Paint mPaint;

    public BorderedView(Context context) {
        super(context);
        initialize();
    }

    public BorderedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BorderedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        // The Paint is created once and reused on each draw; only its color changes, taken from
        // the Border at draw time.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Draws content's border on the canvas
     * @param canvas Canvas on which the border will be drawn.
     */
    public void drawBorder(Canvas canvas) {
        // Requires a non-null border: onDraw checks this, but a direct caller must too. Each side
        // is a filled rectangle reaching inward from that edge by the side's width, e.g. width 100
        // and right 4 fills x from 96 to 100, and each corner is painted by two rectangles.
        mPaint.setColor(mBorder.color);
        // draw top border
        canvas.drawRect(0, 0, getWidth(), mBorder.top, mPaint);
        // draw right border
        canvas.drawRect(getWidth() - mBorder.right, 0, getWidth(), getHeight(), mPaint);
        // draw bottom border
        canvas.drawRect(0, getHeight() - mBorder.bottom, getWidth(), getHeight(), mPaint);
        // draw the left border
        canvas.drawRect(0, 0, mBorder.left, getHeight(), mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the border lands on top of it.
        super.onDraw(canvas);

        if (mBorder != null) drawBorder(canvas);
    }

    /**
     * Does not invalidate the view, so a new border shows only on the next redraw.
     */
    public void setBorder(Border border) {
        this.mBorder = border;
    }
}
