/*
 * A LinearLayout that shows one offer card. Every constructor calls initialize, which inflates the
 * grid_offer layout, keeps its child views in public fields and adds it as this row's only child.
 * setOfferInfo then fills those views from an Offer: the title, an expiry line, a thumbnail loaded
 * with Picasso, and up to two bubble views built by OfferBubbleFactory, placed into the red and
 * purple containers. setAddBtn switches the add button between its listed and unlisted looks,
 * hideContents collapses the content area and divider, and setThumbnailHeight resizes the image.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.views.OfferBubble.OfferBubbleFactory;
import ca.telmefen.android.shoppers.sdm.views.OfferBubble.OfferBubbleTypeAbs;

import com.android.volley.toolbox.ImageLoader;
import com.lanneto.joomo.joomo.JoomoManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfferRow extends LinearLayout {

	private final int TYPE_1 = 1;
	private final int TYPE_2 = 2;
	private final int TYPE_3 = 3;
	private final int TYPE_4 = 4;
	private final int TYPE_5 = 5;
	private final int TYPE_6 = 6;
	private final int TYPE_7 = 7;
	private final int TYPE_8 = 8;
	private final int TYPE_9 = 9;
	private final int TYPE_10 = 10;
	private final int TYPE_2_SMALL_TEXT_SIZE = 27;
	
	/**
	 * Each of these public views is looked up once in initialize and stays bound to the inflated
	 * layout, so callers can change them directly.
	 */
	public ViewGroup rootView;
	public ImageView thumbnail;
	public TextView desc;
	public TextView validDate;
	public TextView addBtn;
	public RelativeLayout redBubbleLayout;
	public RelativeLayout purpleBubbleLayout;
	public LinearLayout contentLayout;
	public View divider;
	private ImageLoader imageLoader;
	private Context mContext;
	private Offer mItem;
	
	public OfferRow(Context context) {
		super(context);
		this.mContext = context;
		// A blank Offer keeps mItem non-null from the start.
		mItem = new Offer();
		initialize();
	}

	public OfferRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OfferRow(Context context, AttributeSet attrs, int default_style) {
		super(context, attrs, default_style);
		this.mContext = context;
		mItem = new Offer();
		initialize();
	}

	public OfferRow(Context context, Offer offerItem) {
		super(context);
		this.mContext = context;
		// A null offerItem is replaced with a blank Offer rather than kept.
		if (offerItem != null) {
			mItem = offerItem;
		} else {
			mItem = new Offer();
		}
		initialize();
	}
	
	private String getDateString(Date date) {
		// A default locale string such as "fr_CA" starts with "fr" and picks day-then-month order;
		// any other locale gets month-then-day. Neither formatter is given a locale, so month
		// names follow the default locale. For the fifth of March in English the result is the
		// eflyer_expires text, a space, then "March 05".
		boolean isFrench = Locale.getDefault().toString().startsWith("fr");
		SimpleDateFormat dateFormate = null;
	    if(isFrench){
	   	   dateFormate = new SimpleDateFormat("dd MMMM");
	     }else{	    	 
	    	 dateFormate = new SimpleDateFormat("MMMM dd");
	     }    
	    SimpleDateFormat formatter = dateFormate;
	    String dateStr = formatter.format(date);
		return mContext.getString(R.string.eflyer_expires) + " " + dateStr;
	}
	
	private void initialize() {
		// get the shared network image loader
        this.imageLoader = JoomoManager.getInstance().getmImageLoader();
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent ignores the layout_ attributes on grid_offer's root; the
        // tree is attached through addView at the end of this method.
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.grid_offer, null);

        thumbnail = (ImageView) rootView.findViewById(R.id.grid_offer_img);
        desc = (TextView) rootView.findViewById(R.id.grid_offer_desc);
        validDate = (TextView) rootView.findViewById(R.id.grid_offer_date);
        addBtn = (TextView) rootView.findViewById(R.id.grid_offer_add_btn);
        redBubbleLayout = (RelativeLayout) rootView.findViewById(R.id.grid_offer_red_bubble);
        purpleBubbleLayout = (RelativeLayout) rootView.findViewById(R.id.grid_offer_purple_bubble);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.grid_offer_contents_layout);
        divider = (View) rootView.findViewById(R.id.divider);

        addView(rootView);
	}
	
	/**
	 * split the price, i.e "1.99" -> {"1", "99"}
	 */
	private String[] splitPrice(String price) {
		// The dot is escaped because split takes a regex. "5" gives {"5"}, and "5." also gives
		// {"5"} because trailing empty strings are dropped. A null price throws
		// NullPointerException.
		String price_trim = price.trim();
		String[] price_split = price_trim.split("\\.");
		return price_split;
	}

	public void hideContents() {
		// GONE rather than INVISIBLE, so the hidden content and divider take up no space.
		contentLayout.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}
	
	public void setAddBtn(boolean bListed){
		// Listed shows a grey button with no icons and the added text; unlisted shows a blue
		// button with a placeholder icon on the left and a tick on the right. The text is white in
		// both cases.
		if(bListed){
			addBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			addBtn.setBackgroundResource(R.drawable.btn_light_gray);
			addBtn.setText(mContext.getString(R.string.offer_added_to_list) );
			addBtn.setTextColor(mContext.getResources().getColor(R.color.white));

		}else{
			addBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_placeholder, 0, R.drawable.icon_white_tick, 0);
			addBtn.setBackgroundResource(R.drawable.btn_blue);
			addBtn.setText(mContext.getString(R.string.offer_add_to_list));
			addBtn.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Update view
	 * 
	 * @param item
	 *            current offer item
	 */
	public void setOfferInfo(Offer item) {
		// A null item leaves every view as it was.
		if(item != null){
			// An empty title keeps whatever text the view already shows, which matters when a row
			// is bound again.
			if(!TextUtils.isEmpty(item.Title)){
				desc.setText(item.Title);
			}
			
			if(item.Promotion != null){
				// The promotion counts as running only when now falls strictly between its start
				// and end. Then its end date is shown; otherwise the offer's own EndDate is used.
				// StartDate and EndDate must both be non-null here.
				if(item.Promotion.StartDate.before((new Date())) && item.Promotion.EndDate.after((new Date()))){
					validDate.setText(getDateString(item.Promotion.EndDate));
				}else{
					validDate.setText(getDateString(item.EndDate));
				}
			}else{
				validDate.setText(getDateString(item.EndDate));
			}
					
			// Picasso loads the image asynchronously, showing the loading drawable until it
			// arrives and the error drawable if the load fails. An empty URL shows the error
			// drawable right away.
			if (!TextUtils.isEmpty(item.ImageUrl)) {
				Picasso.with(mContext).load(item.ImageUrl).placeholder(R.drawable.img_coupon_loading).error(R.drawable.img_coupon_error).into(thumbnail);
			} else {
				thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_coupon_error));
			}

			LayoutInflater li;
			li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View mBubblePrice  = null;
			View mBubblePer = null;
			OfferBubbleTypeAbs offButton = null;
			int cardSource = item.OfferType;
			// Bubbles are built only when SavingValue has text. isOfferActive uses the same strict
			// start/end window as the date line above and tells the factory which variant to
			// build.
			if (item.SavingValue != null && !TextUtils.isEmpty(item.SavingValue)) {
				boolean isOfferActive = false;
				if((item.Promotion != null) && (item.Promotion.StartDate.before((new Date())) && item.Promotion.EndDate.after((new Date())))){
					isOfferActive = true;
				}
				
				offButton = OfferBubbleFactory.getOfferBubble(mContext, item, isOfferActive);		
				mBubblePrice = offButton.getBubble(OfferBubbleTypeAbs.OFFER_STYLE.FLYER);
				mBubblePer = offButton.getSecondaryBubble(OfferBubbleTypeAbs.OFFER_STYLE.FLYER);
			}
			
			// Both containers are cleared first, so binding again does not stack old bubbles.
			redBubbleLayout.removeAllViews();
			purpleBubbleLayout.removeAllViews();
			// A container with no bubble is set to GONE so it takes no space.
			if (mBubblePrice != null) {
				redBubbleLayout.addView(mBubblePrice);
				redBubbleLayout.setVisibility(View.VISIBLE);
			} else {
				redBubbleLayout.setVisibility(View.GONE);
			}
			if (mBubblePer != null) {
				purpleBubbleLayout.addView(mBubblePer);
				purpleBubbleLayout.setVisibility(View.VISIBLE);
			} else {
				purpleBubbleLayout.setVisibility(View.GONE);
			}
		}
	}	
	
	/**
	 * Set the thumbnail image height
	 * 
	 * @param height
	 *            image height
	 */
	public void setThumbnailHeight(int height) {
		// The cast requires the thumbnail's parent in grid_offer to be a RelativeLayout; any other
		// parent throws ClassCastException. Passing the params back through setLayoutParams
		// triggers a new layout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
		params.height = height;
		thumbnail.setLayoutParams(params);
	}	
}
