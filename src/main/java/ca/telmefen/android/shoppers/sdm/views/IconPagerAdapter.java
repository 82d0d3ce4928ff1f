/*
 * Lets a pager adapter supply an icon resource per page index.
 */
package ca.telmefen.android.shoppers.sdm.views;

public interface IconPagerAdapter {
    int getIconResId(int index);
    int getCount();
}
