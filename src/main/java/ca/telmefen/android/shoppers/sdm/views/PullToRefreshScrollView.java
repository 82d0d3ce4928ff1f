/*
 * Wraps a ScrollView in the pull-to-refresh base for vertical pulls, telling the base when the
 * content sits at its top or bottom edge. On API 9 and later the inner ScrollView forwards each
 * over-scroll to OverscrollHelper together with its scroll range.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import ca.telmefen.android.shoppers.sdm.R;

public class PullToRefreshScrollView extends
		PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshScrollView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshScrollView(Context context, Mode mode,
	                               AnimationStyle style) {
		super(context, mode, style);
	}

	/**
	 * Create a ScrollView based on the SDK being run on.
	 */
	protected ScrollView createRefreshableView(Context context,
	                                           AttributeSet attrs) {
		// overScrollBy exists from API 9, so older versions get a plain ScrollView without the
		// helper.
		ScrollView scrollView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			scrollView = new InternalScrollViewSDK9(context, attrs);
		} else {
			scrollView = new ScrollView(context, attrs);
		}

		// Views save and restore their state by id, so the scroll view gets a fixed one.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	/**
	 * Ready once scrolled to the bottom, measured against this outer view's height: with a
	 * 1500-pixel child and a 1000-pixel view, scrollY of 500 or more qualifies. Without a child it
	 * is never ready.
	 */
	protected boolean isReadyForPullEnd() {
		final View child = mRefreshableView.getChildAt(0);
		if (child != null) {
			return mRefreshableView.getScrollY() >= child.getHeight()
					- getHeight();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@TargetApi(9)
	final class InternalScrollViewSDK9 extends ScrollView {

		public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
		                               int scrollY, int scrollRangeX, int scrollRangeY,
		                               int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// Calls super first so normal over-scroll handling and its return value are kept, then
			// passes the same deltas to the helper.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			OverscrollHelper.overScrollBy(PullToRefreshScrollView.this,
					deltaX, scrollX, deltaY, scrollY, getScrollRange(),
					isTouchEvent);

			return returnValue;
		}

		/**
		 * Largest scrollY the content allows: a 1500-pixel child in a 1000-pixel view with 20
		 * pixels of padding top and bottom gives 1500 - 960 = 540; content shorter than the space
		 * gives 0.
		 */
		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				scrollRange = Math.max(0, child.getHeight()
						- (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}
}
