/*
 * A GridView that, after setExpanded(true), measures itself tall enough for every row and pins
 * that height in its layout params; otherwise it measures like a normal grid.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that, once expanded, is as tall as all its rows (to sit inside a
 * scroll view).
 */
public class ExpandableHeightGridView extends GridView {

    private boolean mExpanded;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            // MeasureSpec keeps its mode in the top two bits, so the size must fit in the lower
            // 30; shifting MAX_VALUE right by 2 gives the largest such size, and AT_MOST lets the
            // grid take as much of it as its rows need.
            int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, fullHeight);
            // Storing the measured height keeps that full height in the layout params for later
            // layout passes.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
