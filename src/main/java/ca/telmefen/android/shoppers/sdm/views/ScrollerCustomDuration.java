/*
 * Stretches or shortens every timed startScroll by a factor that can be changed between scrolls.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller whose scrolls last a given factor of their usual duration.
 */
public class ScrollerCustomDuration extends Scroller {

    private double mScrollFactor = 1;

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Factor 2 turns 250 ms into 500 ms; the product is truncated, so factor 0.3 on 255 ms
        // gives 76.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
