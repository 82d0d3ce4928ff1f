/*
 * A ViewPager that turns single taps into page navigation: a tap in the right third of the screen
 * goes to the next page, a tap in the left third goes to the previous one, and any other tap
 * reports a center click to the registered listener. A GestureDetector sees each touch event
 * first. Taps are consumed there, while drags fall through to normal ViewPager swiping. A lock
 * flag set by callers makes the pager neither intercept nor handle touches, so both swiping and
 * tap navigation stop.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lanneto.joomo.utils.LogUtility;

public class FlyerViewPager extends ViewPager {

    public interface FlyerViewPagerListener {
        void onCenterClick();
    }

    /**
     * Optional; when it is null, center taps are consumed without any callback.
     */
    private FlyerViewPagerListener callback;
    private final String TAG = "FlyerViewPager";

    private GestureDetector gestureDetector;

    /**
     * Full display width in pixels, read once at construction. Tap zones compare the raw screen X
     * against it, so they follow the screen, not this view's bounds.
     */
    private int screenWidth;
    private boolean isLocked;

    public FlyerViewPager(Context context) {
        super(context);
        init(context);
        isLocked = false;
    }

    public FlyerViewPager(Context Context, AttributeSet attrs) {
        super(Context, attrs);
        init(Context);
        isLocked = false;
    }

    private void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenWidth = size.x;
        // Keeps four pages on each side of the current one alive, so neighbouring pages stay built
        // while paging.
        setOffscreenPageLimit(4);

        gestureDetector = new GestureDetector(getContext(),new GestureListener());
    }

    public boolean isLocked() {
        return isLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isLocked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLocked) {
            // A single tap returns true here and never reaches the ViewPager. Scrolls return false
            // and go on to super for swiping.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            } else {
                try {
                    return super.onTouchEvent(event);
                } catch (Exception e) {
                    LogUtility.e(TAG, "java.lang.IllegalArgumentException: pointerIndex out of range .... ");
                    return false;
                }
            }
        }
        return false;
    }

    public void setCallback(FlyerViewPagerListener callback) {
        this.callback = callback;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void toggleLock() {
        isLocked = !isLocked;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtility.i(TAG, "onSingleTapConfirmed : getCurrentItem :::: " + getCurrentItem());
            // Integer division sets the zones: with a width of 1000, the right zone starts past
            // 666 and the left zone ends below 333. A right-third tap on the last page, or a
            // left-third tap on the first page, matches neither branch and falls through to the
            // center callback.
            if (e.getRawX() > screenWidth / 3 * 2 && getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            } else if (e.getRawX() < screenWidth / 3 && getCurrentItem() > 0) {
                setCurrentItem(getCurrentItem() - 1, true);
            } else {
                if (callback != null)
                    callback.onCenterClick();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }
}
