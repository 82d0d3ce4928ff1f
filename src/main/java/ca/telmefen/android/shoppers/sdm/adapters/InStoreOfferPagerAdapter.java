/*
 * Builds the home screen's in-store carousel pages from a list of HomeDataResponse.Carousel items,
 * two to a screen. instantiateItem picks a layout for each item: a continuity coupon card with a
 * progress bar when the item has a coupon, a personalized-offer card with an offer bubble, or a
 * plain image card. Each page gets a tag naming its action, plus the shared click listener, which
 * reads that tag. The first personalized item built is remembered for getPersonalizedTPR, and
 * RemoveThisCouponFromCarousel deletes a clipped coupon's item from the shared list.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.core.responses.HomeDataResponse;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.views.OfferBubble.OfferBubbleFactory;
import ca.telmefen.android.shoppers.sdm.views.OfferBubble.OfferBubbleTypeAbs;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.android.volley.toolbox.ImageLoader;
import com.lanneto.joomo.images.PMImageView;
import com.lanneto.joomo.joomo.JoomoManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Carousel of in-store offers, continuity offers and links
 *
 */
public class InStoreOfferPagerAdapter extends PagerAdapter {

	/**
	 * This is public and is the caller's own list, so edits made outside the adapter or by
	 * RemoveThisCouponFromCarousel change getCount directly.
	 */
	public List<HomeDataResponse.Carousel> mCarousels;
	private Context mContext;
	private View.OnClickListener mListener;
	private HomeDataResponse.Images mImages;
	private List<Coupon> mCouponsList;
	private int mScreenWidth;
    /**
     * Stays null until a PersonalizedTPRsLink page is instantiated; getPersonalizedTPR returns it.
     */
    private HomeDataResponse.Carousel mPersonalizedTPR;
    private ImageLoader mImageLoader;

	public InStoreOfferPagerAdapter(Context context, HomeDataResponse.Images images, List<HomeDataResponse.Carousel> carousels, View.OnClickListener listener) {
        
		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mImages = images;
		
		mCarousels =  carousels;

		mContext = context;
		mListener = listener;
        mImageLoader = JoomoManager.getInstance().getmImageLoader();
	}
	
	@Override
	public int getCount() {
		return mCarousels.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout)object);
	}

	@Override
	public float getPageWidth(int position) {
		// Each page is half the pager width, so two items show at once.
		return 0.5f;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		
		View row = null;
		HomeDataResponse.Carousel item = mCarousels.get(position);
		row = new View(mContext);
		if (item.coupon!=null) {
			
			int percentage= 0;
			if (item.coupon.ContinuityData != null){
				// PercentSpent is truncated toward zero, so 99.9 counts as 99, and only values
				// from 100 up to just under 101 select the completed layout.
				percentage=  Float.valueOf(item.coupon.ContinuityData.PercentSpent).intValue();
			}

			//completed Cont
			if (percentage==100) {
				row = View.inflate(mContext, R.layout.row_instore_cont_offer_optin_complete, null);
			}
			else
				row = View.inflate(mContext, R.layout.row_instore_cont_offer_optin, null);
					
			
			// The "CONT::" prefix plus the coupon id lets the listener tell continuity cards apart
			// from link and offer tags.
			row.setTag("CONT::"+item.coupon.CouponId);
			
			SDMTextView couponExpiresDate = (SDMTextView)row.findViewById(R.id.coupon_expire_date);
			SDMTextView text = (SDMTextView)row.findViewById(R.id.cont_coupon_required_amount);	
			SDMTextView percentageSign = (SDMTextView)row.findViewById(R.id.continuity_progress_value);
			ProgressBar progressBar = (ProgressBar)row.findViewById(R.id.continuity_instore_progress);	
			
			
			if (item.coupon.ContinuityData != null) {
				

				if (percentage > 0) {
					percentageSign.setTextColor(mContext.getResources(). getColor(R.color.cont_offer_instore_percentage_color));
				}
				
				
				// A completed offer with a reward date shows when the reward becomes available;
				// otherwise the card shows the end date and the remaining amount in bold.
				if (percentage == 100 && item.coupon.ContinuityData.RewardAvaiableDate != null) {
					String dateFormat = getDateString(item.coupon.ContinuityData.RewardAvaiableDate, true);
					text.setText(Html.fromHtml(mContext.getString(R.string.cont_offer_reward_message1, "<font color=#35b6e9>"+dateFormat+"</font>")));
				}
				else {
					if (couponExpiresDate!=null)
						couponExpiresDate.setText(getDateString(item.coupon.DisplayEndDate, false));

					text.setText(Html.fromHtml(mContext.getString(R.string.cont_offer_optin_you_are_away, "<b>" +item.coupon.ContinuityData.TotalRequired+"</b>")));
				}

				// keep a sliver of the bar visible at 0%
				if (percentage == 0) percentage = 3; 
				progressBar.setProgress(percentage);
				// The label reads PercentSpent again, so a bar raised to 3 still shows "0%".
				percentageSign.setText(Float.valueOf(item.coupon.ContinuityData.PercentSpent).intValue()+"%");
			}
			else if (item.coupon.ContinuityOfferHighlighted) {
				// Highlighted offers without continuity data show DisplayEndDate.
				if (couponExpiresDate != null)
					couponExpiresDate.setText(getDateString(item.coupon.DisplayEndDate, false));
				progressBar.setProgress(3);
				percentageSign.setText("0%");
			}
			else {
				// Any other coupon shows its EndDate instead.
				if (couponExpiresDate != null)
					couponExpiresDate.setText(getDateString(item.coupon.EndDate, false));
				progressBar.setProgress(3);
				percentageSign.setText("0%");
			}
		}
		else {
			
			if (item.PersonalizedTPRsLink) {

                // Only the first personalized item reached is kept, even if several are built.
                if (mPersonalizedTPR==null)
                    mPersonalizedTPR = item;


                row = View.inflate(mContext, R.layout.row_instore_products_love, null);

                final OfferBubbleTypeAbs offerView;
                if (item.OfferDetails != null) {
                    boolean isActive = false;
                    // The promotion counts as active only when the current time falls strictly
                    // between StartDate and EndDate.
                    if (item.OfferDetails.Promotion != null
                            && item.OfferDetails.Promotion.StartDate.before(new java.util.Date())
                            && item.OfferDetails.Promotion.EndDate.after(new java.util.Date())) {
                        isActive = true;
                    }

                    offerView = OfferBubbleFactory.getOfferBubble(mContext, item.OfferDetails, isActive);
                } else {
                    offerView =
                            OfferBubbleFactory.getOfferBubble(mContext, null, false);
                }

                View bubbleView = offerView.getBubble(OfferBubbleTypeAbs.OFFER_STYLE.HOME);
                RelativeLayout bubble = (RelativeLayout)row.findViewById(R.id.bubble);

                //Fall back to the secondary bubble
                if (bubbleView==null) {
                    bubbleView = offerView.getSecondaryBubble(OfferBubbleTypeAbs.OFFER_STYLE.HOME);
                    // The purple background is used only with the secondary bubble; if that bubble
                    // is also null, the container is hidden.
                    bubble.setBackgroundResource(R.drawable.bg_offer_purple_bubble);

                }

                if (bubbleView!=null) {
                    bubble.addView(bubbleView);
                }
                else {
                    bubble.setVisibility(View.GONE);
                }
            }
			else {
				row = View.inflate(mContext, R.layout.row_instore, null);
			}

            PMImageView pico = (PMImageView)row.findViewById(R.id.image);
            pico.setImageUrl(item.ImageUrl, mImageLoader);

			// The first true flag in this chain decides the tag, so an item with several link
			// flags acts as a flyer link first; items with no flags are tagged with their OfferId.
			if (item.FlyerLink) {
				if (mImages!=null && mImages.Flyer!=null)
					row.setTag(mImages.Flyer.Url);
				else
					row.setTag("sdm::eFlyer");
			}
			else if (item.ClosestStoreLink) {
				row.setTag("sdm::closestStore");
			}
			else if (item.PersonalizedTPRsLink){
				row.setTag("sdm::personalizedTPR");
			}
			else if (item.LoginForTPRsLink){
				row.setTag("sdm::LoginForTPRsLink");
			}
			else if (item.MassOffersLink){
				row.setTag("sdm::MassOffersLink");
			}
			else
				row.setTag(item.OfferId);
		}
		row.setOnClickListener(mListener);
		((ViewPager)container).addView(row);
		
		return row;
	}
	
	
	/**
	 * Formats day then month name for French locales and month name then day otherwise, with no
	 * year. When dateOnly is false, the cont_offer_optin_offer_ends_on string and a space come
	 * first.
	 */
	private String getDateString(Date date, boolean dateOnly) {
		StringBuilder text = new StringBuilder();
		SimpleDateFormat dateFormat = null;
		if (Locale.getDefault().toString().startsWith("fr"))
			dateFormat = new SimpleDateFormat("d MMMM");
		else
			dateFormat = new SimpleDateFormat("MMMM d");

		if (dateOnly)
			text.append(dateFormat.format(date));
		else
			text.append(mContext.getString(R.string.cont_offer_optin_offer_ends_on)+" "+dateFormat.format(date));

		return text.toString();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
	
	public HomeDataResponse.Carousel getPersonalizedTPR(){
        return mPersonalizedTPR;
    }

	
	public void RemoveThisCouponFromCarousel(Coupon couponClipped){
		// Removes only the first item whose coupon id matches, then sets i past the end to stop
		// the loop. Only the list changes; no notify method is called here.
		for (int i=0; i< mCarousels.size(); i++){
			// Items without a coupon are skipped; the matched item's CouponId must be non-null for
			// equals.
			if (mCarousels.get(i).coupon != null && mCarousels.get(i).coupon.CouponId.equals(couponClipped.CouponId)){
				mCarousels.remove(i);
				i= mCarousels.size()+1;
			}
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(View container) {
	}
}
