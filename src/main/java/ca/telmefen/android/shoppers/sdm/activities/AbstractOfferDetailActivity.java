/*
 * Shows one offer's details. On create it looks up the offer in the local database by the id in
 * the intent extra and attaches any stored promotion. If the offer is not stored, it sends a
 * request built by the subclass; the parsed response passes through the subclass's getOffer hook,
 * is rendered and is then saved to the database. Rendering fills the title, the cleaned
 * description and legal text, the validity range, the saving bubbles and the add button, then
 * loads the image; the loading overlay stays up until the image arrives or fails. The add button
 * calls the subclass's doAddToList once per shown offer, and finish fades the content out before
 * closing.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.analytics.AdvancedAnalytics;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.OfferDetailRequest;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Offer;
import ca.telmefen.android.shoppers.sdm.model.OfferPromotion;
import ca.telmefen.android.shoppers.sdm.utils.PushNotifier;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.OfferBubble.OfferBubbleFactory;
import ca.telmefen.android.shoppers.sdm.views.OfferBubble.OfferBubbleTypeAbs;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
 * Common UI logic for the offer detail activities. Subclasses supply the
 * request used to fetch an offer and the handling of the parsed offer.
 */
public abstract class AbstractOfferDetailActivity 
extends BaseActivity implements View.OnClickListener, APIResponseErrorListener,
				APIResponseListener {
	
	private final String TAG = "OfferDetailActivity";
	
	//-- UI Constants
	private final int TYPE_1 = 1;
	private final int TYPE_2 = 2;
	private final int TYPE_3 = 3;
	private final int TYPE_4 = 4;
	private final int TYPE_5 = 5;
	private final int TYPE_6 = 6;
	private final int TYPE_7 = 7;
	private final int TYPE_8 = 8;
	private final int TYPE_9 = 9;
	private final int TYPE_10= 10;
	
	private final int TYPE_2_SMALL_TEXT_SIZE = 27;
	//-- WIDGET
	private ImageView		image;
	private TextView 		name;
	private TextView 		desc;
	private TextView 		validDate;
	private TextView 		legalField;
	private TextView 		addBtn;
	private TextView 		tncBtn;
	/**
	 * Holds the primary saving bubble; it is emptied and refilled on each setOfferBubble call, as
	 * is the purple layout below for the secondary bubble.
	 */
	public RelativeLayout   redBubbleLayout;
	public RelativeLayout   purpleBubbleLayout;
	private View    contentLayout;
	private View	 loadingLayout;
	
	/**
	 * The offer currently shown. It is null until found in the database or parsed from a response,
	 * and onClick reads it, so the add button needs it set.
	 */
	private Offer           mOffer;
	private OfferPromotion  mOfferPromotion;
	
	//-- DATA
	private ImageLoader		imageLoader;
	/**
	 * Only read in onResponse, where it is copied onto each offer parsed from the network.
	 */
	public  boolean         isMassOffer = false;
	
    /**
     * Sets and removes the shopping-list reminder, which is keyed by an offer's end date.
     */
    private PushNotifier notifier = new PushNotifier(this);
	
	/**
	 * Builds the label from both dates, or the label plus " Unknown" when either date is null.
	 * Names come from the default locale. For a locale starting with fr the day goes before the
	 * month, so a 5 March start formats as "EEE, 05 mars"; otherwise it formats as "EEE, March
	 * 05". Both dates are joined with " - ".
	 */
	private String getValidDateString(Date startDate, Date endDate){
	    String validDateStr = "";
	    if (startDate != null && endDate != null) {
	        final Calendar cal = Calendar.getInstance();

	        SimpleDateFormat format;
            if(Locale.getDefault().toString().startsWith("fr")){//French
                format = new SimpleDateFormat("EEE, dd MMMM");
            }else{
                format = new SimpleDateFormat("EEE, MMMM dd");
            }
            cal.setTime(startDate);
            String startString = format.format(startDate);
            
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            String endString = format.format(endDate);
            
            if(Locale.getDefault().toString().startsWith("fr")){//French
                // Capitalises only the first character, because French day names format in lower
                // case.
                startString = startString.substring(0, 1).toUpperCase() + startString.substring(1);
                endString = endString.substring(0, 1).toUpperCase() + endString.substring(1);
            }
            
            validDateStr = getString(R.string.offer_valid)+" "+ startString +" - "+endString;
    	}else{
    		validDateStr = getString(R.string.offer_valid) + " Unknown";
    	}
        return validDateStr;
	}
	
	/**
	 * Initiates UI components
	 */
	private void initView() {		
		// Must run after setContentView, since every view is looked up in that layout.
		actionBar = (ActionBar)findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.offer_product_detail));
		actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
		actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
			
			@Override
			public void onActionBarButtonClick(int buttonId) {
				// The action bar reports the clicked button by its image resource id, so the back
				// arrow is matched by its drawable.
				if(buttonId == R.drawable.arrow_white_left){
					onBackPressed();
				}
			}
		});
		
	    // Shared image loader, used by setOfferInfo to fetch the offer image through
	    // mImageListener.
	    imageLoader = JoomoManager.getInstance().getmImageLoader();
	    
	    name = (TextView) findViewById(R.id.offer_name);
	    desc = (TextView) findViewById(R.id.offer_desc);
	    validDate = (TextView)findViewById(R.id.offer_valid_date);
	    legalField = (TextView)findViewById(R.id.offer_legal_field);
	    image = (ImageView)findViewById(R.id.offer_image);
	    redBubbleLayout = (RelativeLayout) findViewById(R.id.offer_red_bubble);
	    purpleBubbleLayout = (RelativeLayout) findViewById(R.id.offer_purple_bubble);

	    addBtn = (TextView)findViewById(R.id.offer_add_btn);
	    addBtn.setOnClickListener(this);
	    
	    tncBtn = (TextView)findViewById(R.id.offer_tnc_btn);
	    tncBtn.setOnClickListener(this);
	    loadingLayout = findViewById(R.id.flyer_fullpage_loading);
	    contentLayout = findViewById(R.id.flyer_fullpage_content);
	    // Content starts hidden behind the loading overlay. hideFullpageLoading reverses this once
	    // the image loads or fails, or a request errors.
	    showFullpageLoading();

	}
	
	/**
	 * Reverses addToList. It deletes the shopping item and the card entry, logs a delete event
	 * with the secured card number and offer id for logged-in users, and cancels the reminder for
	 * the offer's end date.
	 */
	private void removeFromList(Offer offer) {
		DatabaseUtils.deleteShoppingItem(this, offer);
		DatabaseUtils.removeOfferFromCard(this, offer);

		if(SDMPreference.getInstance(this).isLogin()){
			AdvancedAnalytics advancedAnalytics = SDMAnalytics.getInstance(this).getAdvancedAnalytics();
			advancedAnalytics.setCategory("Flyer Offer Detail")
			.setAction("Tap")
			.setLabel("Delete Item")
			.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(this).getSecuredCardNumber())
			.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CouponIDs.getValue(), offer.OfferId);
			
			advancedAnalytics.send();
		}
        notifier.removeShoppingListReminder(offer.EndDate);
		
	}
	
	/**
	 * The subclass supplies the request type. This activity is both its response and error
	 * listener, so results arrive in onResponse or onError.
	 */
	private void requestOfferDetail(String offerId){
		
		OfferDetailRequest request = getOfferDetailRequest();
		request.setOfferId(offerId);
		request.request(this, this);
	}
	
	/**
	 * Builds bubbles only when the offer has a non-empty saving value; otherwise both layouts are
	 * emptied and hidden. A null offer leaves the layouts untouched.
	 */
	private void setOfferBubble(Offer offer) {

		View bubbleView = null;
		View secondaryBubbleView = null;
		if(offer != null) {

			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			int offerType = offer.OfferType;

			OfferBubbleTypeAbs bubble = null;
			if(offer.SavingValue != null && !TextUtils.isEmpty(offer.SavingValue)) {
				// Picks the secondary style while a promotion is running, that is strictly after
				// its start and before its end. Both promotion dates must be non-null once a
				// promotion is attached.
				boolean isSecondBubble = offer.Promotion!=null && offer.Promotion.StartDate.before(new Date()) && offer.Promotion.EndDate.after(new Date());
				
				bubble = OfferBubbleFactory.getOfferBubble(this, offer, isSecondBubble);
				bubbleView = bubble.getBubble(OfferBubbleTypeAbs.OFFER_STYLE.DETAILS);
				secondaryBubbleView = bubble.getSecondaryBubble(OfferBubbleTypeAbs.OFFER_STYLE.DETAILS);

			}
			// Clearing both layouts first keeps repeated calls from stacking old bubbles.
			redBubbleLayout.removeAllViews();
            purpleBubbleLayout.removeAllViews();
			if(bubbleView != null) {
				redBubbleLayout.addView(bubbleView);
                redBubbleLayout.setVisibility(View.VISIBLE);
			} else {
                redBubbleLayout.setVisibility(View.GONE);
            }
			if(secondaryBubbleView != null) {
                purpleBubbleLayout.addView(secondaryBubbleView);
                purpleBubbleLayout.setVisibility(View.VISIBLE);
			} else {
                purpleBubbleLayout.setVisibility(View.GONE);
            }
            
			
		}
	}
	
	/**
	 * Mutates the offer: Description and Legal are stored back with their tags stripped. It writes
	 * the shopping-list flag to mOffer rather than to the argument, so callers pass mOffer.
	 */
	private void setOfferInfo(Offer offer){
		if(offer != null){

			if(offer.Title != null){
				name.setText(offer.Title);
			}
			if(offer.Description != null){
                // Removes image tags before HTML rendering; the match is non-greedy, so each tag
                // ends at its first '>'. Also removes the h2 markers.
                offer.Description = offer.Description.replaceAll("<img.+?>", "");
                offer.Description = offer.Description.replaceAll("<h2>", "");
                offer.Description = offer.Description.replaceAll("</h2>", "");
				desc.setText(Html.fromHtml(offer.Description));
            
			}
			if(offer.Legal != null){
                offer.Legal = offer.Legal.replaceAll("<h3>", "");
                offer.Legal = offer.Legal.replaceAll("</h3>", "");
                // Cuts each <img ... /> span, so 'a<img src=x/>b' becomes 'ab'. An <img with no
                // later "/>" ends the loop and stays in the text.
                while(offer.Legal.indexOf("<img")>=0){
                    int start = offer.Legal.indexOf("<img");
                    int end = offer.Legal.indexOf("/>", start);
                    if(start>=0 && end >=0){
                        if((end+2)<offer.Legal.length()){
                            offer.Legal = offer.Legal.substring(0, start)+offer.Legal.substring(end+2);
                        }else{
                            offer.Legal = offer.Legal.substring(0, start);
                        }
                    }else{
                        break;
                    }
                }
                // Drops each link together with its text up to the closing tag, so 'see <a
                // href=y>site</a>.' becomes 'see .'. An unclosed <a ends the loop.
                while(offer.Legal.indexOf("<a")>=0){
                    int start = offer.Legal.indexOf("<a");
                    int end = offer.Legal.indexOf("</a>", start);
                    if(start>=0 && end >=0){
                        if((end+4)<offer.Legal.length()){
                            offer.Legal = offer.Legal.substring(0, start)+offer.Legal.substring(end+4);
                        }else{
                            offer.Legal =offer.Legal.substring(0, start);
                        }
                    }else{
                        break;
                    }
                }
                legalField.setText(Html.fromHtml(offer.Legal));
			}
            // Shows the promotion's dates while it is running, and the offer's own dates
            // otherwise.
            if(offer.Promotion != null){
                if(offer.Promotion.StartDate.before(new Date()) && offer.Promotion.EndDate.after(new Date())){
                    validDate.setText(getValidDateString(offer.Promotion.StartDate, offer.Promotion.EndDate));
                }else{
                    validDate.setText(getValidDateString(offer.StartDate, offer.EndDate));
                }
            }else{
                validDate.setText(getValidDateString(offer.StartDate, offer.EndDate));
            }
			// The added state is re-read from the shopping list on each render, so an offer
			// already in the list shows as added.
			mOffer.AddedToList = DatabaseUtils.isInShoppingList(this, offer);
			
			setAddBtn(mOffer.AddedToList);
			
			setOfferBubble(offer);

			
			//-- SET FLYER IMAGE
			if(offer.ImageUrl != null){
				// The listener hides the overlay when the bitmap arrives or the load fails.
				// Without a URL, the error image is set and the overlay is hidden at once.
				imageLoader.get(offer.ImageUrl, mImageListener);
			}else{
				image.setBackgroundResource(R.drawable.img_flyer_error);
                hideFullpageLoading();
			}
		}
		
	}
	
	private String[] splitPrice(String price){
		return price.trim().split("\\.");
	}
	
	/**
	 * Saves the offer as a shopping item and as a card offer, and sets a reminder at its end date.
	 * The analytics event is sent only from FlyerOfferDetailsActivity, and only for logged-in
	 * users.
	 */
	protected void addToList(Offer offer){
        
		DatabaseUtils.addShoppingItem(this, offer);
		DatabaseUtils.addOfferToCard(this, offer);
        notifier.setShoppingListReminder(offer.EndDate);
		if(this instanceof FlyerOfferDetailsActivity && SDMPreference.getInstance(this).isLogin()){
			AdvancedAnalytics advancedAnalytics = SDMAnalytics.getInstance(this).getAdvancedAnalytics();
			advancedAnalytics.setCategory("Flyer Offer Detail")
			.setAction("Tap")
			.setLabel("Add to List")
			.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.CustomerKey.getValue(), SDMPreference.getInstance(this).getSecuredCardNumber())
			.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.TPRs.getValue(), offer.ModelNumber)
			.setCustomDimension(SDMAnalytics.CUSTOM_DIMENSION.PublicationId.getValue(), offer.PubId);
			
			advancedAnalytics.send();
		}
	}
	
	/**
	 * onClick calls this only while the shown offer is not yet marked added.
	 */
	abstract void doAddToList(Offer offer);

    @Override
    public void finish(){
        // Closes at once when the content is missing or not visible. Otherwise it fades the
        // content out over 200 ms and calls the parent finish when the fade ends.
        if(contentLayout == null || contentLayout.getVisibility() != View.VISIBLE){
            super.finish();
            return;
        }
        
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // With the content now GONE, a repeated finish call takes the immediate path.
                AbstractOfferDetailActivity.this.contentLayout.setVisibility(View.GONE);
                AbstractOfferDetailActivity.super.finish();
            }
        });
        contentLayout.startAnimation(alphaAnimation);

    }
    
    public void finishActivity() {
    	// Delegates to finish, so it fades the content too.
    	finish();
    }

	//-- Methods to override
	protected abstract OfferDetailRequest getOfferDetailRequest();
	/**
	 * Lets the subclass adjust or replace a parsed offer. Returning null makes onResponse show the
	 * no-result dialog.
	 */
	protected abstract Offer getOffer(Offer offer);
	//-- Method override

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.offer_add_btn:
			// The flag is set and the button restyled even when the offer is already added, so
			// doAddToList runs at most once per shown offer.
			if(!mOffer.AddedToList){
				doAddToList(mOffer);
			}
			mOffer.AddedToList = true;
			setAddBtn(mOffer.AddedToList);
			break;
		case R.id.offer_tnc_btn:
			// Shows a fixed terms body; the OK button only closes the dialog.
			new AlertDialog.Builder(this)
            .setTitle(getString(R.string.terms_and_condition))
            .setMessage(getString(R.string.pharma_tnc_body))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView looks up its views.
		setContentView(R.layout.activity_offer_detail);
		
		//-- Init UI
		initView();
		
		//-- Get extra data
		Intent intent = getIntent();
		
		if(intent != null){
			// A missing extra gives null. That null is passed to the database lookup and, if
			// nothing is found, to the request.
			String offerId = intent.getStringExtra("EXTRA_OFFER_ID");
			
			mOffer = DatabaseUtils.getOfferById(this, offerId);
			
			if(mOffer != null){
				// A stored promotion is attached before rendering so the dates and the bubble can
				// use it.
				mOfferPromotion = DatabaseUtils.getOfferPromotionByOfferId(this, mOffer.OfferId);
				if(mOfferPromotion != null){
					mOffer.Promotion = mOfferPromotion;
				}
				setOfferInfo(mOffer);
			}else{
				// The loading overlay stays up until the response is rendered or the request
				// fails.
				requestOfferDetail(offerId);
			}
		}
		
		SDMAnalytics.getInstance(this).screen("eFlyer Offer Detail");
	}

	@Override
	public void onError(boolean abort, String errorMessage,
			int statusCode, String responseData) {
		// Aborted requests leave the screen as it is. Other failures hide the overlay and show the
		// server-error dialog, whose OK or cancel finishes the activity.
		if(!abort){
            hideFullpageLoading();
			showErrorDialog(1);
		}
	}

	@Override
	public void onResponse(String response) {
        LogUtility.i(TAG, "response ::::: "+response);
		// The response is parsed as a single Offer before the subclass hook runs.
		mOffer = (Offer)new JsonParser(Offer.class).parse(response);
		
		mOffer = getOffer(mOffer);

        // An offer without an id opens the mass offers screen and closes this one.
        if(mOffer != null && mOffer.OfferId == null) {
            Log.e(TAG, "Invalid offer: ");
			SDMUtils.launchActivityWithTabEffect(this, MassOffersActivity.class);
            finishActivity();
            return;
        }
		
		if(mOffer != null){
			mOffer.IsMassOffer = isMassOffer;
			// Marked not added before rendering; setOfferInfo then reloads the flag from the
			// shopping list.
			mOffer.AddedToList = false;
			setOfferInfo(mOffer);
			
			// Stored after rendering, so opening the same id again is served from the database.
			DatabaseUtils.addNewOffer(this, mOffer);
		}else{
			showErrorDialog(0);
		}
	}
	
	/**
	 * Only switches to the added look. Passing false leaves the button as laid out, so the added
	 * state is never undone here.
	 */
	public void setAddBtn(boolean isAdded){
		if(isAdded){
			addBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			addBtn.setBackgroundResource(R.drawable.btn_light_gray);
			addBtn.setText(getString(R.string.offer_added_to_list));
			addBtn.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	//-- Value
	private ImageLoader.ImageListener mImageListener = new ImageLoader.ImageListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the error image is set as the background and the overlay is hidden.
			image.setBackgroundResource(R.drawable.img_flyer_error);

            hideFullpageLoading();
		}
		
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			Bitmap responseImage = response.getBitmap();
			
			// A callback without a bitmap changes nothing, so the overlay stays up until a later
			// callback carries the image.
			if(responseImage != null){
				
                hideFullpageLoading();
                
				Drawable[] layers = new Drawable[2];
				layers[0] = new ColorDrawable(android.R.color.transparent);
				layers[1] = new BitmapDrawable(getResources(), responseImage);
		        // Cross-fades from the first layer to the loaded image over 500 ms.
		        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
		        
		        //-- Set the drawable
		        image.setImageDrawable(transitionDrawable);
		        //-- Do transition
		        transitionDrawable.startTransition(500);
			}
		}
	};
	
	// 0: no result, 1: server error, 2: network error
	public void showErrorDialog(int errorType){
		// A type other than 0, 1 or 2 shows the dialog with no body text. Dismissing it with OK
		// finishes the activity.
		SDMDialog dialog = new SDMDialog(this);

		switch (errorType) {
		case 0:
			dialog.setContentText(getString(R.string.error_no_result));
			break;
		case 1:
			dialog.setContentText(getString(R.string.error_server));
			break;
		case 2:
			dialog.setContentText(getString(R.string.error_network));
			break;
		default:
			break;
		}
		dialog.setPositiveButton(getString(R.string.ok));
		dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
            
            @Override
            public void onDialogPositiveClick(SDMDialog dialog) {
                dialog.dismiss();
                AbstractOfferDetailActivity.this.finish();
            }
            
            @Override
            public void onDialogNegativeClick(SDMDialog dialog) {
                
            }
        });
		// Cancelling the dialog also finishes the activity, so every way out of the error closes
		// the screen.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                AbstractOfferDetailActivity.this.finish();
            }
        });
		dialog.show();
	}
    
    public void showFullpageLoading() {
        // Swaps to the overlay at once, with no animation.
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }
    
    public boolean isFullpageLoadingShowing() {
        // True while the overlay is visible, including during its fade-out, since it becomes GONE
        // only when that fade ends.
        return loadingLayout.getVisibility() == View.VISIBLE;
    }
    
    public void hideFullpageLoading() {
        // Fades the overlay out over 400 ms while fading the content in over 200 ms. The content
        // becomes visible as its fade starts, and the overlay goes GONE only after its own fade
        // ends, so both show briefly.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                AbstractOfferDetailActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        });
        loadingLayout.startAnimation(alphaAnimation);
        
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                AbstractOfferDetailActivity.this.contentLayout.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        contentLayout.startAnimation(alphaAnimation);
    }
}
