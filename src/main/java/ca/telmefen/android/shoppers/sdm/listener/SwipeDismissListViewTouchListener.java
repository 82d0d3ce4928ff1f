/*
 * Lets the user slide a row of the list sideways to dismiss it. A down event picks the row under
 * the finger and asks the callbacks whether it may go. Move events start a swipe once the finger
 * has travelled far enough, mostly sideways, and then drag and fade the row. On up, the row either
 * animates out and is reported through onDismiss, or slides back. The scroll listener from
 * makeScrollListener sets the shared paused flag, and reset clears the per-gesture fields after up
 * and cancel.
 */
package ca.telmefen.android.shoppers.sdm.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user swipe a row of a list sideways to dismiss it: a row dragged
 * past half its width (or flung) slides out and the callbacks remove it; a row
 * let go earlier slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once per down event with the row's adapter position; onDismiss gets an
     * array holding exactly one position, after the slide-out ends.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private static final long ANIMATION_TIME = 200;

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * Horizontal travel must exceed this many pixels before a gesture counts as a swipe.
     */
    private final int mSlop;
    /**
     * In px/s; a release at eight times this dismisses even a short drag.
     */
    private final int mMinFlingVelocity;
    /**
     * Checked only on down and move, so an up after a started swipe is still handled.
     */
    private boolean mPaused;

    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private boolean mSwiping;
    private View mDownView;
    /**
     * INVALID_POSITION between gestures.
     */
    private int mDownPosition = ListView.INVALID_POSITION;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        mSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * A scroll listener for the list: no row can be swiped while the list scrolls.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mPaused) {
                    return false;
                }
                // Hit rects are in list coordinates, so the event's list-relative x/y is used
                // here. The deltas use raw screen coordinates, which stay valid while the row
                // moves.
                mDownView = findRow((int) event.getX(), (int) event.getY());
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownTime = event.getEventTime();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    if (!mCallbacks.canDismiss(mDownPosition)) {
                        mDownView = null;
                    }
                }
                // False lets the list still get the down, so it can scroll or click if no swipe
                // follows.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mDownView == null || mPaused) {
                    return false;
                }
                float deltaX = event.getRawX() - mDownX;
                // Vertical travel must stay under half the horizontal: dx 40, dy 15 starts a
                // swipe, while dx 40, dy 25 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(event.getRawY() - mDownY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The cancel makes the list drop its own press and scroll tracking for this
                    // gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Alpha falls to 0 at half the list width: on a 1080 px list, dx 270 gives
                    // 0.5, and dx 540 or more gives 0.
                    mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / mListView.getWidth()));
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
                if (mDownView == null) {
                    return false;
                }
                float distance = event.getRawX() - mDownX;
                // At least 1 ms, so equal timestamps cannot divide by zero.
                long duration = Math.max(1, event.getEventTime() - mDownTime);
                // This is the average speed over the whole gesture, not at release: 300 px in 150
                // ms gives 2000 px/s.
                float velocity = Math.abs(distance) * 1000f / duration;
                // Without a started swipe nothing is dismissed, however far or fast the finger
                // went.
                boolean dismiss = mSwiping && (Math.abs(distance) > mListView.getWidth() / 2
                        || velocity >= mMinFlingVelocity * 8);
                if (dismiss) {
                    dismiss(mDownView, mDownPosition, distance > 0);
                } else if (mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                // Read before reset clears mSwiping.
                boolean consumed = mSwiping;
                reset();
                return consumed;

            case MotionEvent.ACTION_CANCEL:
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                reset();
                return false;

            default:
                return false;
        }
    }

    private void reset() {
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * Returns the first child whose hit rect holds the point, or null over empty space.
     */
    private View findRow(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void dismiss(final View row, final int position, boolean toRight) {
        row.animate().translationX(toRight ? mListView.getWidth() : -mListView.getWidth()).alpha(0)
                .setDuration(ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Translation and alpha are restored after onDismiss, so the view starts
                        // visible and in place if the list reuses it.
                        row.animate().setListener(null);
                        mCallbacks.onDismiss(mListView, new int[]{position});
                        row.setTranslationX(0);
                        row.setAlpha(1);
                    }
                });
    }
}
