/*
 * Shows one tab per category in a horizontal row that scrolls to centre the selected tab. It
 * listens to the pager it is given, selects the tab at the pager's real position on each page
 * change, and forwards pager events to one outer listener; a tap moves the pager and wraps the
 * move in tab-move callbacks. setTabList and setViewPager may come in either order, since each
 * selects from whatever the other has set.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ca.telmefen.android.shoppers.sdm.model.OfferCategory;

/**
 * A scrollable row of tabs, one per category, that follows an infinite view
 * pager: the tab of the page shown is selected, and tapping a tab moves the
 * pager to its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTabMoveListener {
        void onTabMoveStarted();

        void onTabMoveFinished();
    }

    private final LinearLayout mTabLayout;
    private final List<TextView> mTabs = new ArrayList<>();
    private InfiniteViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private OnTabMoveListener mTabMoveListener;
    /**
     * True only while a tap's setCurrentItem runs, so the page selection it raises is not
     * forwarded twice.
     */
    private boolean mTabMoving;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabList(List<OfferCategory> categories) {
        mTabLayout.removeAllViews();
        mTabs.clear();
        for (int i = 0; i < categories.size(); i++) {
            final int index = i;
            TextView tab = new SDMTextView(getContext());
            tab.setText(categories.get(i).Name);
            // 12 dp at the sides and 6 dp top and bottom: on a density-2 screen, 24 px and 12 px.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveTo(index);
                }
            });
            mTabLayout.addView(tab);
            mTabs.add(tab);
        }
        // Without a pager the first tab is selected.
        select(mViewPager == null ? 0 : realPosition(mViewPager.getCurrentItem()));
    }

    public void setViewPager(InfiniteViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        select(realPosition(viewPager.getCurrentItem()));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setOnTabMoveListener(OnTabMoveListener listener) {
        mTabMoveListener = listener;
    }

    private int realPosition(int position) {
        // With no tabs this gives 0 without calling the pager, which may still be unset; otherwise
        // the pager maps the position onto the tab count.
        return mTabs.isEmpty() ? 0 : mViewPager.toRealPosition(position, mTabs.size());
    }

    private void moveTo(int index) {
        // A tap on the tab already shown, or before a pager is set, does nothing.
        if (mViewPager == null || index == realPosition(mViewPager.getCurrentItem())) {
            return;
        }
        mTabMoving = true;
        if (mTabMoveListener != null) {
            mTabMoveListener.onTabMoveStarted();
        }
        mViewPager.setCurrentItem(index);
        mTabMoving = false;
        if (mTabMoveListener != null) {
            mTabMoveListener.onTabMoveFinished();
        }
        // The outer listener hears of the new page once, here, after the move finishes.
        if (mListener != null) {
            mListener.onPageSelected(mViewPager.getCurrentItem());
        }
    }

    private void select(int index) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setSelected(i == index);
        }
        // An index out of range, such as 0 with no tabs, only clears every tab's selection.
        if (index < mTabs.size()) {
            final TextView tab = mTabs.get(index);
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: left 400 and width 100 in a 300-wide row scroll to 400 -
                    // 100 = 300. Posted so it runs after the current work, when new tabs may have
                    // been laid out.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection follows every page change, taps included.
        select(realPosition(position));
        if (mListener != null && !mTabMoving) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
