/*
 * Extends the sliding-up panel so that, while the panel is expanded, a touch above it collapses
 * the panel and is intercepted. In any other state, interception is left to the library. The panel
 * view is re-read as the second child on every measure.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingPanel extends SlidingUpPanelLayout {

    private View panel;

    public SlidingPanel(Context context) {
        super(context);
    }

    public SlidingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercepted = false;

        if (isPanelExpanded()) {
            int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
            // Raw Y is in screen coordinates, and the panel's top is taken as screen height minus
            // its measured height. Example: on a 1920 px screen with a 600 px panel, touches above
            // 1320 collapse it, and touches on the panel pass through.
            if (screenHeight - panel.getMeasuredHeight() > ev.getRawY()) {
                collapsePanel();
                isIntercepted = true;
            }
        } else {
            isIntercepted = super.onInterceptTouchEvent(ev);
        }

        return isIntercepted;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The library expects the main content as the first child and the sliding panel as the
        // second, which is index 1.
        panel = getChildAt(1);
    }

}
