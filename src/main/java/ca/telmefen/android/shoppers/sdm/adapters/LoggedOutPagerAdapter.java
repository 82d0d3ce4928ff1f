/*
 * Feeds a ViewPager with an offers card, a coupons card and, when a Slide is given, a third
 * promotional SlideRow card. The constructor moves the OFFERS and COUPONS indexes according to the
 * slide's OrderNumber, and whichever position matches neither becomes the promo card. Every card
 * is sized to half the screen width minus 20 pixels.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Slide;
import ca.telmefen.android.shoppers.sdm.views.ShadowLayout;
import ca.telmefen.android.shoppers.sdm.views.SlideRow;

public class LoggedOutPagerAdapter extends PagerAdapter {

    private int     mScreenWidth;
    private Context mContext;
    private Slide   mSlide;

    private View.OnClickListener mListener;

    /**
     * Page indexes of the two fixed cards; these defaults cover the no-slide case and any
     * OrderNumber other than 1 or 2, which puts the slide at position 2.
     */
    private int OFFERS = 0;
    private int COUPONS = 1;

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    public LoggedOutPagerAdapter(Context context, Slide slide, View.OnClickListener listener) {

        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mContext = context;
        mListener = listener;
        mSlide = slide;
        if (mSlide != null) {
            // OrderNumber 1 puts the slide first (offers 1, coupons 2); OrderNumber 2 puts it in
            // the middle (offers 0, slide 1, coupons 2).
            if (mSlide.OrderNumber == 1) {
                OFFERS = 1;
                COUPONS = 2;
            } else if (mSlide.OrderNumber == 2) {
                OFFERS = 0;
                COUPONS = 2;
            }
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public int getCount() {

        return mSlide == null ? 2 : 3 ;
    }

    @Override
    public float getPageWidth(int position) {

        if (mScreenWidth < 800) {

        }

        // Each page takes 95% of the pager width, leaving part of the neighbouring page visible.
        return 0.95f;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {

        View row = null;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        if (position == OFFERS) {
            // Inflated without a parent, so layout params are set explicitly before adding.
            row = layoutInflater.inflate(R.layout.layout_loggedout_offers, null);
            ShadowLayout shadowLayout = (ShadowLayout) row.findViewById(R.id.shadow_layout);
            shadowLayout.setShadowDepth(0.1f);
            // Example: on a 1080 px wide screen the card is 1080 / 2 - 20 = 520 px wide.
            row.setLayoutParams(new ViewGroup.LayoutParams((mScreenWidth / 2) - 20, LinearLayout.LayoutParams.WRAP_CONTENT));

            viewGroup.addView(row);
        } else if (position == COUPONS) {
            row = layoutInflater.inflate(R.layout.layout_loggedout_coupons, null);
            ShadowLayout shadowLayout = (ShadowLayout) row.findViewById(R.id.shadow_layout);
            shadowLayout.setShadowDepth(0.1f);
            row.setLayoutParams(new ViewGroup.LayoutParams((mScreenWidth / 2) - 20, LinearLayout.LayoutParams.WRAP_CONTENT));

            viewGroup.addView(row);
        } else {
            // Any position not claimed by OFFERS or COUPONS is the slide card; without a slide
            // nothing is added and null is returned.
            if (mSlide != null) {
                row = new SlideRow(mContext);
                SlideRow slideRow = (SlideRow) row;
                slideRow.setData(mSlide.Title, mSlide.Description, mSlide.CTACopy, mSlide.ImageUrl, mSlide.SlideUrl);
                row.setLayoutParams(new ViewGroup.LayoutParams((mScreenWidth / 2) - 20, LinearLayout.LayoutParams.WRAP_CONTENT));

                viewGroup.addView(row);
            }
        }

        return row;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {

        ((ViewPager) viewGroup).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Pages are keyed by the view itself, matching what instantiateItem returns.
        return view == ((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
