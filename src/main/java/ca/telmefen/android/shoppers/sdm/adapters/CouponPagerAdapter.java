/*
 * Feeds a horizontal ViewPager carousel of coupon cards, with an optional promotional slide
 * inserted at its 1-based OrderNumber. The constructor builds mViews and writes load flags to
 * SDMPreference. getCount and instantiateItem then use one of three layouts: placeholder cells
 * when showNoCoupons is set, list items plus a trailing MoreCouponsRow when showMoreBtn is set, or
 * list items alone. getCount reads the stored load-complete flag, so the constructor's preference
 * write decides how many placeholder cells appear. removeView edits mViews and re-attaches the
 * adapter, and getItemPosition keeps surviving coupon rows at their new indexes.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.HomeSliderView;
import ca.telmefen.android.shoppers.sdm.model.Slide;
import ca.telmefen.android.shoppers.sdm.views.CouponRow;
import ca.telmefen.android.shoppers.sdm.views.MoreCouponsRow;
import ca.telmefen.android.shoppers.sdm.views.NoCouponsRow;
import ca.telmefen.android.shoppers.sdm.views.SlideRow;

import java.util.ArrayList;
import java.util.List;

public class CouponPagerAdapter extends PagerAdapter {

	/**
	 * Coupons in caller order with the slide inserted among them; getCouponCount and getCoupon
	 * index into this list, so the slide counts as an entry.
	 */
	private List<HomeSliderView> mViews;
	private Context mContext;
	private View.OnClickListener mListener;
	/**
	 * When both flags are set, showNoCoupons decides the behaviour of getCount, instantiateItem
	 * and getItemPosition.
	 */
	private boolean showNoCoupons;
	private boolean showMoreBtn;
	/**
	 * Set when a CouponRow is built for position 0; stays null if position 0 holds the slide or
	 * has not been instantiated.
	 */
	private CouponRow firstCoupon;
	private Slide mSlide;
	private boolean ahowPersonalizedTab;
	private int mScreenWidth;
	
	public CouponPagerAdapter(Context context, List<Coupon> coupons, Slide slide, View.OnClickListener listener, boolean showNoCoupons, boolean showMoreBtn, boolean showPersonlized) {
        
		// Every card is half this pixel width minus 20, e.g. a 1080 px screen gives 520 px cards.
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		
        mSlide = slide;
		mViews = new ArrayList<HomeSliderView>();
		mViews.addAll(coupons);
		// OrderNumber is 1-based: with 5 coupons, OrderNumber 3 puts the slide at index 2, and
		// OrderNumber 9 is past the end, so the slide is appended at index 5. An OrderNumber below
		// 1 would pass a negative index to add.
		if (mSlide!=null) {
			if (mSlide.OrderNumber-1>mViews.size()) 
				mViews.add(mSlide);
			else
				mViews.add(mSlide.OrderNumber-1, mSlide);
		}
		mContext = context;
		mListener = listener;
		ahowPersonalizedTab = showPersonlized;
		this.showNoCoupons =  showNoCoupons;
		this.showMoreBtn = showMoreBtn;

		SDMPreference pref = SDMPreference.getInstance(mContext);
        // The flags are "N" whenever placeholder mode is off or nothing is clipped; getCount adds
        // its second placeholder cell only when the flag is "Y".
        if (DatabaseUtils.getNumberOfClippedCoupons(context)==0 || !showNoCoupons) {
            pref.setCouponLoaded("N");
            pref.setCouponLoadComplete("N");
        }
        else {
            pref.setCouponLoaded("Y");
            pref.setCouponLoadComplete("Y");
        }
    }
	
	@Override
	public int getCount() {
		/*
		 * If the carousel is being feed from Home and CouponMaster is currently populated,
		 * it means we need to add an extra cell to show the "No Coupons" placeholder if needed
		 */
		int count = 0;
		if (mSlide==null)
			count = 0;
		else 
			count = 1;

		SDMPreference pref = SDMPreference.getInstance(mContext);
		// Example: placeholder mode with a slide and load-complete "Y" gives 1 + 2 = 3 pages; with
		// "N" it gives 2.
		if (showNoCoupons) {
			if (pref.getCouponLoadComplete().equals("Y")) {
				count +=2;
			}
			else
				count+=1;

		} else if (mViews!=null && !mViews.isEmpty()) {
			// mViews already contains the slide
			count = mViews.size();
			// Example: 4 coupons plus a slide with the more button gives 5 + 1 = 6. An empty list
			// leaves count at 0, because a non-null slide would already be in mViews.
			if (showMoreBtn)
				count +=1;
		}


		return count;
	}
	

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only when the object is one of the four row types built here and is the same
		// instance as the view.
		boolean toReturn = true;
		if (object instanceof CouponRow) {
			if (view != (CouponRow)object) toReturn = false;
		}
		else if (object instanceof MoreCouponsRow) {
			if (view != (MoreCouponsRow)object) toReturn = false;
		}
		else if (object instanceof NoCouponsRow) {
			if (view != (NoCouponsRow)object) toReturn = false;
		}
		else if (object instanceof SlideRow) {
			if (view != (SlideRow)object) toReturn = false;
		}
		else {
			toReturn = false;
		}

		return toReturn;
	}

	@Override
	public float getPageWidth(int position) {
		// Every position reports 0.95, so each page takes 95% of the pager width whatever the
		// screen width.
		float toReturn = 0.95f;
		if (mScreenWidth < 800) {
		}
		return toReturn;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View row = null;
		// && binds tighter than ||, so pages are built when the list is non-empty or either flag
		// is set; otherwise null is returned.
		if (mViews!=null && !mViews.isEmpty() || showMoreBtn || showNoCoupons) {
			SDMPreference pref = SDMPreference.getInstance(mContext);
			
			if (showNoCoupons) {
				// The slide goes at position OrderNumber-1, or in the last cell when OrderNumber
				// is past getCount. For example, OrderNumber 5 with a count of 3 puts it at
				// position 2.
				if (mSlide!=null && position == mSlide.OrderNumber-1 || (mSlide!=null && mSlide.OrderNumber>getCount() && position==getCount()-1)) {
					row = showSlide();
					container.addView(row);
				}
				else {

					int whichToLoad = position;
					// Positions after the slide shift down by one so placeholders are numbered
					// without a gap, e.g. a slide at position 0 makes position 1 load placeholder
					// 0.
					if (mSlide != null && position>mSlide.OrderNumber-1)
						whichToLoad = whichToLoad-1;
					NoCouponsRow view = new NoCouponsRow(mContext);
					row = view;
                    view.setHasMoreCoupons(showMoreBtn);
					view.setWhichToLoad(whichToLoad);
					view.setCouponLoaded(pref.getCouponLoadComplete());

					view.setLayoutParams(new ViewGroup.LayoutParams((mScreenWidth/2)-20, ViewGroup.LayoutParams.WRAP_CONTENT));

					container.addView(view);
				}
				
			}
			
			else if (showMoreBtn) {
				// The last position, getCount()-1, holds the MoreCouponsRow; earlier positions map
				// directly to mViews.
				if (position < (getCount()-1)) {

					if (mViews.get(position) instanceof Slide) {
						row = showSlide();
						container.addView(row);
					}
					else {
			
						// Building a real coupon card marks coupons as loaded in preferences.
						pref.setCouponLoaded("Y");
						CouponRow view = new CouponRow(mContext);
						Coupon coupon = (Coupon) mViews.get(position);
						// The reward style wins over the highlighted continuity opt-in style; a
						// plain coupon gets the HOME style.
						if (coupon.ContinuityOfferHighlighted && !coupon.ShowRewardCoupon ){
							view.setStyle(CouponRow.COUPON_STYLE.CONTINUITY_OPTIN_HOME);
						}
						else if (coupon.ShowRewardCoupon){
							view.setStyle(CouponRow.COUPON_STYLE.CONTINUITY_REWARD_HOME);
						}
						else {
							view.setStyle(CouponRow.COUPON_STYLE.HOME);
						}
						view.setHomeStyle();
						view.setCouponInfo(coupon);
						view.setOnClickListener(mListener);
						// getItemPosition reads this coupon tag to find the row's current index.
						view.setTag(coupon);
						view.setLayoutParams(new ViewGroup.LayoutParams((mScreenWidth/2)-20, ViewGroup.LayoutParams.WRAP_CONTENT));

						container.addView(view);
						
						view.loadToCardBtn.setOnClickListener(mListener);
						// The load button carries its row as a tag so the shared listener can
						// reach the row and its coupon.
						view.loadToCardBtn.setTag(view);
						if (position == 0)
							firstCoupon = view;
						row = view;
					}
				}
				else {
					MoreCouponsRow view = new MoreCouponsRow(mContext);
					row = view;
					view.setHomeStyle();
					view.setCouponType(ahowPersonalizedTab);

					view.setLayoutParams(new ViewGroup.LayoutParams((mScreenWidth/2)-20, ViewGroup.LayoutParams.WRAP_CONTENT));
					container.addView(view);

				}
			}
			else {
				// In this mode getCount equals mViews.size(), so every position has a list entry.
				if (position < getCount()) {
					
					if (mViews.get(position) instanceof Slide) {
						row = showSlide();
						container.addView(row);
					}
					else {
						pref.setCouponLoaded("Y");
						CouponRow view = new CouponRow(mContext);
						Coupon coupon = (Coupon) mViews.get(position);
						if (coupon.ContinuityOfferHighlighted && !coupon.ShowRewardCoupon ){
							view.setStyle(CouponRow.COUPON_STYLE.CONTINUITY_OPTIN_HOME);
						}
						else if (coupon.ShowRewardCoupon){
							view.setStyle(CouponRow.COUPON_STYLE.CONTINUITY_REWARD_HOME);
						}
						else {
							view.setStyle(CouponRow.COUPON_STYLE.HOME);
						}
						view.setHomeStyle();
						view.setCouponInfo(coupon);
						view.setOnClickListener(mListener);
						view.setTag(coupon);

						view.setLayoutParams(new ViewGroup.LayoutParams((mScreenWidth/2)-20, ViewGroup.LayoutParams.WRAP_CONTENT));
						container.addView(view);
						
						view.loadToCardBtn.setOnClickListener(mListener);
						view.loadToCardBtn.setTag(view);
						if (position == 0)
							firstCoupon = view;
						row = view;
					}
				}
			}
			
		}

		return row;
	}
	
	
	/**
	 * Builds a card from mSlide's fields at the same width as the coupon cards; mSlide must be
	 * non-null.
	 */
	public SlideRow showSlide() {
		SlideRow row = new SlideRow(mContext);
		row.setData(mSlide.Title, mSlide.Description, mSlide.CTACopy,mSlide.ImageUrl, mSlide.SlideUrl);
		row.setLayoutParams(new ViewGroup.LayoutParams((mScreenWidth/2)-20, ViewGroup.LayoutParams.WRAP_CONTENT));

		return row;
	}

	/**
	 * Removes nothing; removeView relies on setAdapter to clear the pages.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	/**
	 * Detaching the adapter makes ViewPager destroy and drop its current pages, and re-attaching
	 * rebuilds them from the shortened list. A negative index, such as -1 from indexOf, changes
	 * nothing and is returned as is.
	 */
	public int removeView(ViewPager pager, int manager) {
		if (manager >= 0) {
			pager.setAdapter(null);
			mViews.remove(manager);
			notifyDataSetChanged();
			pager.setAdapter(this);
		}

		return manager;
	}
	
	public int removeView(ViewPager pager, Coupon coupon) {
		// indexOf compares with Coupon.equals and gives -1 when the coupon is not in the list.
		return removeView(pager, mViews.indexOf(coupon));
	}

	public Coupon getCoupon(int position) {
		Coupon coupon = null;
		// Returns null for positions past the list, such as the more-button cell, and for the
		// slide.
		if (position<getCouponCount() && !(mViews.get(position) instanceof Slide))
			coupon = (Coupon)mViews.get(position);
		
		return coupon;
	}


	
	/**
	 * Counts the slide too when one was given.
	 */
	public int getCouponCount() {
		if (mViews==null)
			return 0;
		else 
		return mViews.size();

	}

    public boolean isShowMoreBtn() {
        // True when the pager shows a trailing more-button cell or placeholder cells.
        return this.showMoreBtn || this.showNoCoupons;
    }

	/*
	 * Coupon rows still in the list keep their index; everything else
	 * returns POSITION_NONE so it gets recreated.
	 */
	@Override
	public int getItemPosition(Object object) {
		// In placeholder mode every page is rebuilt on each data change.
		if (showNoCoupons) 
			return POSITION_NONE;
		else if (object instanceof CouponRow) {
			CouponRow row = (CouponRow) object;
			int index = mViews.indexOf((Coupon)row.getTag());
			if (index == -1)
				return POSITION_NONE;
			return index;
		}
		
		return POSITION_NONE;
	}

	public CouponRow getFirstCoupon() {
		return firstCoupon;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}
}
