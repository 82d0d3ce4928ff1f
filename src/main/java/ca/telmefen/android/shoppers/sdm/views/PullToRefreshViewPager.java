/*
 * Wraps an InfiniteViewPager in the pull-to-refresh base for horizontal pulls, allowing a pull at
 * the first page or the last page; with no adapter neither edge is ready.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import ca.telmefen.android.shoppers.sdm.R;

public class PullToRefreshViewPager extends PullToRefreshBase<InfiniteViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Create an InfiniteViewPager
	 */
	protected InfiniteViewPager createRefreshableView(Context context, AttributeSet attrs) {
		InfiniteViewPager viewPager = new InfiniteViewPager(context, attrs);
		viewPager.setId(R.id.viewpager);
		return viewPager;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	/**
	 * With five pages the end is ready only on item 4; an empty adapter makes count - 1 equal -1,
	 * so the end is never ready.
	 */
	protected boolean isReadyForPullEnd() {
		ViewPager viewPager = getRefreshableView();
		PagerAdapter adapter = viewPager.getAdapter();
		if (null != adapter) {
			return viewPager.getCurrentItem() == adapter.getCount() - 1;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ViewPager viewPager = getRefreshableView();
		return null != viewPager.getAdapter() ? viewPager.getCurrentItem() == 0 : false;
	}

}
