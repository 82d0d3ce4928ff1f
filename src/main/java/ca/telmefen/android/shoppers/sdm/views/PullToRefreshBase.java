/*
 * Base of a linear layout that wraps one scrollable child, built by the subclass, and scrolls
 * itself to follow a pull past that child's start or end. The subclass fixes the direction,
 * creates the child and says when the child is at its start or end; the mode says which ends may
 * be pulled. OverscrollHelper reads these and calls setHeaderScroll.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a scrollable view that can be pulled past its start or its end; the
 * holder follows the pull (see {@link OverscrollHelper}).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    T mRefreshableView;
    /**
     * Defaults to pulling from the start only; the constructors that take a mode replace it before
     * init runs.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private AnimationStyle mAnimationStyle = AnimationStyle.ROTATE;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        mMode = mode;
        mAnimationStyle = animStyle;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // createRefreshableView and getPullToRefreshScrollDirection run here, inside the
        // superclass constructor, so the subclass must not rely on its own fields being set yet.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    /** Moves the holder by the pulled distance (0 puts it back). */
    final void setHeaderScroll(int value) {
        if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
            // A pull at the start passes a negative value: scrolling to -40 draws the content 40
            // px lower; a pull at the end passes a positive value.
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();
}
