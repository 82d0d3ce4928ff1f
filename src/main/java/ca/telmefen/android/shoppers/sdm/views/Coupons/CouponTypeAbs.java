/*
 * Holds the shared state and binding logic for one coupon row. A subclass inflates a layout in
 * getCouponView, stores its child views in the protected fields, and then calls setCouponInfo,
 * which fills in text, colours, dates and the load button. Every binding method reads those
 * fields, so none may run before the subclass has looked the views up. setClipped, showCouponInfo
 * and showLoadedMessage switch the row between its normal contents and a loaded-message panel, and
 * can be called again to update a row that is already bound.
 */
package ca.telmefen.android.shoppers.sdm.views.Coupons;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.android.volley.toolbox.ImageLoader;
import com.lanneto.joomo.images.PMImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class CouponTypeAbs {
	protected Coupon coupon;
	public static final String TAG = CouponTypeAbs.class.getSimpleName();
	protected Context mContext;
	protected View topDivider;
	protected View bottomDivider;
	protected LinearLayout thumbnailLayout;
	protected RelativeLayout rootView;
	protected LinearLayout contentsLayout;
	protected LinearLayout loadedMsgLayout;
	protected PMImageView thumbnail;
	protected SDMTextView title;
	protected SDMTextView desc;
	protected SDMTextView expireDate;
	protected SDMTextView tag;
	public SDMTextView loadToCardBtn;
	protected SDMTextView flashSaleTag;
	protected SDMTextView preTitle;
	protected SDMTextView postTitle;

	protected View.OnClickListener mListener;
	/**
	 * Private and starts false. While it is false, setClipped shows the loaded-message panel for
	 * clipped or used coupons instead of restyling the button.
	 */
	private boolean showClippedCouponInfo;
	protected ImageLoader imageLoader;
	public enum COUPON_STYLE{
		HOME,REGULAR,HERO
	}
	/**
	 * These values select the button text in setClipped, which only checks for TYPE_CLIPPED and
	 * TYPE_USED.
	 */
	public static final int TYPE_NORMAL=0;
	public static final int TYPE_CLIPPED=1;
	public static final int TYPE_USED=2;
	public CouponTypeAbs(Context mContext, Coupon coupon) {
		this.mContext = mContext;
		this.coupon = coupon;
	}
	public abstract View getCouponView(COUPON_STYLE style, View.OnClickListener listener);
	/**
	 * colorId is a colour resource id, not a colour value, and rootView must already be looked up.
	 */
	public void setBackground(int colorId){
		rootView.setBackgroundColor(mContext.getResources().getColor(colorId));
	}
	/**
	 * A flash sale gets the coupon_valid prefix and a weekday abbreviation, while other coupons
	 * get coupon_expires with only day and month. When the default locale string starts with "fr",
	 * such as "fr_CA", the day comes before the month.
	 */
	private String getDateString(Date date, boolean isFlashSale) {
		SimpleDateFormat desiredFormat = null;
		String dateStr = "";
		if(isFlashSale){
			if(Locale.getDefault().toString().startsWith("fr"))
				desiredFormat = new SimpleDateFormat("EEE. dd MMM");
			else
				desiredFormat = new SimpleDateFormat("EEE. MMM dd");
			dateStr = mContext.getString(R.string.coupon_valid) + " "
					+ desiredFormat.format(date);
		}
		else {
			if(Locale.getDefault().toString().startsWith("fr"))
				desiredFormat = new SimpleDateFormat("dd MMM");
			else
				desiredFormat = new SimpleDateFormat("MMM dd");
			dateStr = mContext.getString(R.string.coupon_expires) + " "
					+ desiredFormat.format(date);
		}
		return dateStr;
	}
	
	
	/**
	 * A clipped or used coupon either restyles the button into a gray state or, when
	 * showClippedCouponInfo is false, swaps in the loaded message. An unclipped coupon restores
	 * the normal contents and the load-to-card text.
	 */
	public void setClipped(boolean isClipped, int type){
		if(isClipped){
			if (showClippedCouponInfo) {
				// If type is neither TYPE_CLIPPED nor TYPE_USED, the button keeps its current text
				// but still gets the gray styling.
				if(type == TYPE_CLIPPED)
					loadToCardBtn.setText(mContext
							.getString(R.string.coupon_remove_from_card));
				else if(type == TYPE_USED)
					loadToCardBtn.setText(mContext
							.getString(R.string.coupon_redeemed));
				// The clipped state uses wider horizontal padding (15x margins). The unclipped
				// branch below narrows it back to 5x.
				loadToCardBtn.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.margin_15times), mContext.getResources().getDimensionPixelSize(R.dimen.margin_3times), mContext.getResources().getDimensionPixelSize(R.dimen.margin_15times), mContext.getResources().getDimensionPixelSize(R.dimen.margin_3times));
				loadToCardBtn.setBackgroundResource(R.drawable.btn_gray);
				// Passing 0 for each side clears any icon drawn beside the button text.
				loadToCardBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
				loadedMsgLayout.setVisibility(View.GONE);
			} else {
				showLoadedMessage();
			}
		} else {
			// This resets the background to white and hides the loaded panel, so a row that was
			// clipped earlier reverts fully.
			showCouponInfo();
			loadToCardBtn.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.margin_5times), mContext.getResources().getDimensionPixelSize(R.dimen.margin_3times), mContext.getResources().getDimensionPixelSize(R.dimen.margin_5times), mContext.getResources().getDimensionPixelSize(R.dimen.margin_3times));
			loadToCardBtn
			.setText(mContext.getString(R.string.coupon_load_to_card));
		}
	}
	public void setCouponInfo(Coupon coupon, COUPON_STYLE style, View.OnClickListener listener, View view){
		if(!TextUtils.isEmpty(coupon.ImageUrl)){
			thumbnail.setImageUrl(coupon.ImageUrl, imageLoader);
		}
		boolean isFlashSale = coupon.ShowFlashSale;
		// A coupon is a preview when it is displayed before its start date. A null
		// DisplayStartDate means it is not a preview.
		boolean isPreview = coupon.DisplayStartDate!=null ? coupon.DisplayStartDate.before(coupon.StartDate) : false;
				
		// Without an EndDate, the date text and the flash-sale tag stay as the layout defines
		// them.
		if(coupon.EndDate != null){
			expireDate.setText(getDateString(coupon.EndDate, isFlashSale));
			// Flash sale takes precedence over preview. The flash tag keeps its layout text, while
			// a preview overwrites it with coupon_preview.
			if(isFlashSale){
				expireDate.setTextColor(mContext.getResources().getColor(R.color.white));
				flashSaleTag.setVisibility(view.VISIBLE);
			}else if(isPreview){
				expireDate.setTextColor(mContext.getResources().getColor(R.color.white));
				flashSaleTag.setVisibility(view.VISIBLE);
				flashSaleTag.setText(R.string.coupon_preview);
			}
			else {
				expireDate.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				flashSaleTag.setVisibility(view.GONE);
			}
		}
		
		if(!TextUtils.isEmpty(coupon.RequirementDescription)){
			desc.setText(coupon.RequirementDescription);
		}
		
		boolean hasPreTitle =coupon.PreTitle!=null && !TextUtils.isEmpty(coupon.PreTitle);
		boolean hasPostTitle =coupon.PostTitle!=null && !TextUtils.isEmpty(coupon.PostTitle);
		
		// With neither title, preTitle is INVISIBLE so it keeps its space, while postTitle is GONE
		// and takes none.
		if(!hasPreTitle && !hasPostTitle){
			preTitle.setVisibility(View.INVISIBLE);
			postTitle.setVisibility(View.GONE);
		}
		else if(!hasPreTitle && hasPostTitle){
			preTitle.setVisibility(View.GONE);
			postTitle.setVisibility(View.VISIBLE);
			postTitle.setText(coupon.PostTitle);				
		}
		else if(hasPreTitle && !hasPostTitle){
			preTitle.setText(coupon.PreTitle);
			preTitle.setVisibility(View.VISIBLE);
			postTitle.setVisibility(View.GONE);				
		}
		else if(hasPreTitle && hasPostTitle){
			preTitle.setText(coupon.PreTitle);				
			preTitle.setVisibility(View.VISIBLE);
			postTitle.setText(coupon.PostTitle);
			postTitle.setVisibility(View.VISIBLE);			
		}
		// For HOME rows without a post title, desc is placed between the title and the button,
		// pulled up 30 raw pixels and limited to 2 lines. New LayoutParams replace whatever the
		// XML set.
		if (!hasPostTitle && style == COUPON_STYLE.HOME) {
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			l.addRule(RelativeLayout.BELOW, title.getId());
			l.addRule(RelativeLayout.ABOVE, loadToCardBtn.getId());
			l.setMargins(0, -30, 0, 0);
			desc.setLayoutParams(l);
			desc.setMaxLines(2);
		}
		else if(style != COUPON_STYLE.HOME){
			if(coupon.Featured){
				// 160 sp is converted to pixels, so at a scaled density of 2 the thumbnail is at
				// least 320 px tall.
				int convertedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 160, mContext.getResources().getDisplayMetrics());
				thumbnailLayout.setMinimumHeight(convertedHeight);
			}
		}
		// The title is upper-cased in the default locale, trimmed, and runs of spaces are
		// collapsed, so "  half  price " becomes "HALF PRICE".
		title.setText(coupon.Title.toUpperCase().trim().replaceAll(" +", " "));
		// The '#' prefix is written back into the coupon, for example "FF0000" becomes "#FF0000",
		// so binding the same coupon again does not add a second '#'.
		if(!TextUtils.isEmpty(coupon.CouponColor) && !coupon.CouponColor.startsWith("#")){
			coupon.CouponColor = "#" + coupon.CouponColor;
		}
		// Any exception from parseColor, from an empty, missing or malformed value, makes all
		// three title views fall back to text_blue.
		try{
			preTitle.setTextColor(Color.parseColor(coupon.CouponColor));
			title.setTextColor(Color.parseColor(coupon.CouponColor));
			postTitle.setTextColor(Color.parseColor(coupon.CouponColor));
		} catch(Exception e){
			preTitle.setTextColor(mContext.getResources().getColor(R.color.text_blue));
			title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
			postTitle.setTextColor(mContext.getResources().getColor(R.color.text_blue));
		}
		// An empty tag only clears the background. The text is still set below, possibly to empty.
		if(TextUtils.isEmpty(coupon.SelectedTag)){
			tag.setBackgroundResource(android.R.color.transparent);
		}
		tag.setText(coupon.SelectedTag);
		if(!TextUtils.isEmpty(coupon.TagColor) && !coupon.TagColor.startsWith("#")){
			coupon.TagColor = "#" + coupon.TagColor;
		}
		try{
			tag.setTextColor(Color.parseColor(coupon.TagColor));
		} catch(Exception e) {
			tag.setTextColor(mContext.getResources().getColor(R.color.text_blue));
		}
		// Used takes precedence over Clipped, so a used coupon always shows the redeemed state.
		if(coupon.Used){
		    setClipped(coupon.Used, TYPE_USED);
		}else
		    setClipped(coupon.Clipped, TYPE_CLIPPED);
		
		loadToCardBtn.setOnClickListener(listener);
		// The tag view is stored on the button, so the click listener can reach it through getTag.
		loadToCardBtn.setTag(tag);
	}
	
	/**
	 * HOME rows drop both dividers, and getCouponView calls this before binding.
	 */
	protected void setHomeStyle(){
		topDivider.setVisibility(View.GONE);
		bottomDivider.setVisibility(View.GONE);
	}
	
	public void showCouponInfo(){
		setBackground(R.color.white);
		contentsLayout.setVisibility(View.VISIBLE);
		loadedMsgLayout.setVisibility(View.GONE);
	}
	public void showLoadedMessage(){
		setBackground(R.color.gray_light_bg);
		// INVISIBLE rather than GONE keeps the contents' space, so the row does not shrink while
		// the message shows.
		contentsLayout.setVisibility(View.INVISIBLE);
		loadedMsgLayout.setVisibility(View.VISIBLE);
	}
}
