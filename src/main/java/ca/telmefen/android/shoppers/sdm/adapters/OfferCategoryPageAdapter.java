/*
 * Backs a ViewPager with views the caller builds and adds, plus a category list whose names serve
 * as page titles. The pager works with the stored views themselves: instantiateItem attaches a
 * stored view and destroyItem only detaches it, so pages keep their state. Removing a page rebinds
 * the adapter so the pager rebuilds from the shortened list. A current page number is stored for
 * callers to set and read.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ca.telmefen.android.shoppers.sdm.model.OfferCategory;

import java.util.ArrayList;
import java.util.List;

public class OfferCategoryPageAdapter extends PagerAdapter {

    private List<OfferCategory> mCategoryList;

    /**
     * Page order equals list order; getCount, titles and removal all index into it.
     */
    private List<View> mViews = new ArrayList<>();

    private int currentPage;

    public int addView(View v) {
        return addView(v, mViews.size());
    }


    public int addView(View v, int position) {
        // position must lie between 0 and the list size; views at or after it shift one place
        // right.
        mViews.add(position, v);
        return position;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        final ViewPager pager = (ViewPager) container;
        // Only detaches the view; it stays in mViews for reuse.
        pager.removeView(mViews.get(position));
    }

    @Override
    public int getCount() {

        return mViews.size();
    }

    public int getCurrentPageNumber() {

        return currentPage;
    }

    public void setCurrentPageNumber(int currentPageNumber) {

        currentPage = currentPageNumber;
    }

    @Override
    public int getItemPosition(Object object) {

        // A view no longer in the list reports POSITION_NONE so the pager drops it on
        // notifyDataSetChanged; any other view reports its current index.
        int index = mViews.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }

    public void setCategoryList(List<OfferCategory> categoryList) {

        mCategoryList = categoryList;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles index the category list by page position, so it must match mViews in order and
        // length.
        return mCategoryList.get(position).Name;
    }

    public View getView(int position) {

        return mViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View v = mViews.get(position);

        // A view can have only one parent, so a view still attached elsewhere is detached before
        // being added here.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        container.addView(v);

        return v;
    }


    @Override
    public boolean isViewFromObject(View v, Object obj) {

        return v == (View) obj;
    }

    public int removeView(ViewPager pager, int position) {

        // Detach the adapter while the view list changes, then attach it again.
        pager.setAdapter(null);
        // With the adapter detached, the list can change without the pager reading a stale count,
        // and reattaching makes it rebuild its pages.
        mViews.remove(position);
        pager.setAdapter(this);

        return position;
    }

    public int removeView(ViewPager pager, View v) {

        // v must be in the list; otherwise indexOf gives -1 and remove(-1) throws
        // IndexOutOfBoundsException.
        return removeView(pager, mViews.indexOf(v));
    }

}
