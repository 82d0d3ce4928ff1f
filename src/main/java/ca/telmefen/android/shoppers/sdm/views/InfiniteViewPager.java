/*
 * A ViewPager that starts paging from deep inside a large index range, so the user can swipe both
 * ways from the first page. setCurrentItem turns a logical index into an offset position,
 * setCurrentItemByActualIndex skips that mapping, and setAdapter resets the pager to logical index
 * 0. Two flags gate touch. With pagingEnabled off, events pass through untouched. A disabled view
 * swallows them.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.lanneto.joomo.utils.LogUtility;

import java.lang.reflect.Field;

public class InfiniteViewPager extends ViewPager {

    private ScrollerCustomDuration mScroller = null;
    private int mIndex;

    private boolean customTag = false;
    public PagerAdapter originalAdapter;
    public boolean pagingEnabled = true;
    private String TAG = InfiniteViewPager.class.getSimpleName();

    public InfiniteViewPager(Context context) {
        super(context);
        postInitViewPager();
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Replaces ViewPager's private scroller, reached through reflection, with a
     * ScrollerCustomDuration built from ViewPager's own interpolator, so that
     * setScrollDurationFactor can act on the scroller the pager uses.
     */
    private void postInitViewPager() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    public int getOffsetAmount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
            // The real count times 100 sets the start: with five real pages the offset is 500.
            return infAdapter.getRealCount() * 100;
        } else {
            return 0;
        }
    }

    public PagerAdapter getOriginalAdapter() {
        return originalAdapter;
    }

    public boolean isPagingEnabled() {
        return this.pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (!this.pagingEnabled) {
            return false;
        }
        // A disabled pager intercepts every event, so its children get no touches either.
        if (!isEnabled())
            return true;

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.pagingEnabled) {
            return false;
        }

        if (!isEnabled())
            return true;

        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return true;
        }

    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        LogUtility.d(TAG, "SETTING ADAPTER");
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            // With an offset of 500 and getCount() returning 5, item 7 becomes 500 + 7 % 5 = 502.
            mIndex = getOffsetAmount() + (item % getAdapter().getCount());
        } else {
            LogUtility.d(TAG, "SETTING FROM ELSE: ");
            mIndex = item;
        }
        // The custom tag overrides any computed index and pins the pager to position 1.
        if (customTag) {
            mIndex = 1;
        }
        LogUtility.d(TAG, "SETTING CURRENT ITEM: " + item);
        super.setCurrentItem(mIndex);
    }

    public void setCurrentItemByActualIndex(int item) {
        LogUtility.d(TAG, "SETTING CURRENT ITEM ACTUAL: " + item);
        mIndex = item;
        super.setCurrentItem(mIndex, true);
    }

    public void setCustomTag(boolean customTag) {
        this.customTag = customTag;
    }

    public void setOriginalAdapter(PagerAdapter adapter) {
        this.originalAdapter = adapter;
    }

    public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }

    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

    public int toRealPosition(int position, int count) {
        // A negative position gets one count added: -2 with count 5 gives 3. count must be
        // non-zero for the modulo.
        if (position < 0) {
            position = position + count;
        } else {
            position = position % count;
        }

        return position;
    }
}
