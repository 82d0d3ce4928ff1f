/*
 * Wraps another PagerAdapter and reports a near-endless count, mapping each position back onto the
 * wrapped pages by modulo. Creation, removal and titles go through toReal, while update, state and
 * view checks pass straight to the wrapped adapter.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the pages of another adapter over and over, so that the pager can be
 * swiped endlessly both ways; position p shows page p modulo the real count.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private final PagerAdapter mAdapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    /**
     * With 3 real pages, position 7 maps to 7 % 3 = 1 and position 3 back to 0.
     */
    private int toReal(int position) {
        return position % getRealCount();
    }

    @Override
    public int getCount() {
        // Zero real pages reports 0, so the pager asks for no items and toReal never divides by
        // zero.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mAdapter.instantiateItem(container, toReal(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mAdapter.destroyItem(container, toReal(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Items are the wrapped adapter's own objects, so its check applies unchanged.
        return mAdapter.isViewFromObject(view, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAdapter.getPageTitle(toReal(position));
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mAdapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mAdapter.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return mAdapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        mAdapter.restoreState(state, loader);
    }
}
