/*
 * Placeholder row for a coupon list with no coupons, linking to other screens. setCouponLoaded
 * picks the message, button label, image and the whichToLoad code from the coupon-loaded flag, the
 * saved revisited preference, the position stored by setWhichToLoad and the host activity's flyer
 * and TPR availability. The first button's click handler then chooses a target by matching the
 * shown message against string resources, while the second switches on whichToLoad. The context
 * must be a HomeActivity, since castActivity casts it.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.CouponActivity;
import ca.telmefen.android.shoppers.sdm.activities.DigitalCardActivity;
import ca.telmefen.android.shoppers.sdm.activities.FlyerActivity;
import ca.telmefen.android.shoppers.sdm.activities.HomeActivity;
import ca.telmefen.android.shoppers.sdm.activities.MassOffersActivity;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

import com.lanneto.joomo.utils.Utils;

public class NoCouponsRow extends LinearLayout{

    private Context mContext;
    private ImageView icon;
    private ImageView noCouponImg;
    public RelativeLayout rootView;
    protected TextView otherCouponButton;
    protected TextView otherCouponButton2;
    protected TextView otherCouponText;
    private boolean couLoaded = false;
    /**
     * 0 until setCouponLoaded runs; then 1 or 2 for loaded coupons (revisited or not) and 3 or 4
     * for none (TPR available or not).
     */
    private int whichToLoad = 0;
    /**
     * Only 0 is told apart from other values; it must be set before setCouponLoaded to affect the
     * chosen content.
     */
    private int position = 0;


    public NoCouponsRow(final Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public NoCouponsRow(Context context){
        super(context);
        mContext = context;
        initialize();
    }

    public NoCouponsRow(final Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialize();
    }

    /**
     * Cast the context to home activity
     */
    private HomeActivity castActivity() {
        // Throws ClassCastException if the view was created with any other context.
        return ((HomeActivity) mContext);
    }

    /**
     * Initialization
     */
    private void initialize() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's layout_ attributes are dropped; the view
        // is attached with addView at the end.
        final View view = inflater.inflate(R.layout.row_coupon_no, null);

        otherCouponButton = (SDMTextView) view.findViewById(R.id.view_other_coupons_btn);
        otherCouponButton2 = (SDMTextView) view.findViewById(R.id.view_other_coupons_btn_2);
        // Starts hidden, and every path of setCouponLoaded hides it again.
        otherCouponButton2.setVisibility(GONE);
        otherCouponText = (SDMTextView) view.findViewById(R.id.textView);
        noCouponImg = (ImageView) view.findViewById(R.id.no_coupon_img);
        icon = (ImageView) view.findViewById(R.id.icon);

        otherCouponButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flyer message with a code other than 3 and no TPR opens flyer type 2;
                // castActivity is only reached when the first two checks pass, otherwise the same
                // message falls through to type 1 below. Example: coupons loaded, revisited,
                // position 0, flyers available and no TPR gives type 2; coupons not loaded with
                // TPR sets code 3 and so type 1.
                if(otherCouponText.getText().toString().equals(mContext.getString(R.string.new_tap_view_loaded_coupons2)) && whichToLoad!=3 && !castActivity().isTPRAvaiable()){
                    Intent flyerIntent = new Intent(mContext, FlyerActivity.class);
                    flyerIntent.putExtra("EXTRA_FLAYER_TYPE", 2);
                    Utils.launchActivityWithoutClearing(mContext, flyerIntent);
                }else {
                    // Matches the shown message against resource strings; any unmatched text opens
                    // the digital card screen.
                    if(otherCouponText.getText().toString().equals(mContext.getString(R.string.new_no_personalized_coupons))){            SDMUtils.launchActivityWithTabEffect(mContext, DigitalCardActivity.class);
                    }else if(otherCouponText.getText().toString().equals(mContext.getString(R.string.new_tap_view_loaded_coupons2))){
                        Intent flyerIntent = new Intent(mContext, FlyerActivity.class);
                        flyerIntent.putExtra("EXTRA_FLAYER_TYPE", 1);
                        Utils.launchActivityWithoutClearing(mContext, flyerIntent);
                    }else if(otherCouponText.getText().toString().equals(mContext.getString(R.string.new_see_optimum_offers))){
                        Intent massOfferIntent = new Intent(mContext,MassOffersActivity.class);
                        SDMUtils.launchActivityWithTabEffect(mContext, massOfferIntent);
                    }else {
                        SDMUtils.launchActivityWithTabEffect(mContext, DigitalCardActivity.class);
                    }
                }
            }
        });

        otherCouponButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only codes 1 and 2 launch anything; 0, 3 and 4 do nothing.
                switch(whichToLoad){
                    case 1:
                        SDMUtils.launchActivityWithTabEffect(mContext, CouponActivity.class);
                        break;
                    case 2:
                        Intent flyerIntent = new Intent(mContext, FlyerActivity.class);
                        flyerIntent.putExtra("EXTRA_FLAYER_TYPE", 2);
                        SDMUtils.launchActivityWithTabEffect(mContext, flyerIntent);
                        break;
                }
            }
        });

        rootView = (RelativeLayout) view.findViewById(R.id.coupon_root);
        addView(view);
    }

    /**
     * Set common background view
     */
    public void setBackground(int color){
        // color is a color resource id, resolved here, not a color value.
        rootView.setBackgroundColor(mContext.getResources().getColor(color));
    }

    /**
     * Set texts, images and target screens depending on whether coupons are loaded
     */
    public void setCouponLoaded(String couLoaded){
        // Only an exact "Y" counts as loaded, and a null argument throws. The first button is
        // always made visible, undoing an earlier setHasMoreCoupons(false).
        this.couLoaded = couLoaded.equals("Y");
        otherCouponButton.setVisibility(VISIBLE);
        if(this.couLoaded){
            otherCouponButton2.setVisibility(GONE);
            // For loaded coupons the revisited flag swaps the two layouts by position: revisited
            // shows flyer or offers content at position 0 and the personalized-coupon message
            // elsewhere, while not revisited does the reverse.
            if(SDMPreference.getInstance(mContext).getCouponRevisited().equals("Y")){
                whichToLoad = 1;
                if(position == 0){
                    // Without flyers the offers message and image are used and the second button's
                    // text keeps its earlier value.
                    if(castActivity().isFlyersAvailable()){
                        noCouponImg.setImageResource(R.drawable.flyers_s);
                        otherCouponText.setText(mContext.getString(R.string.new_tap_view_loaded_coupons2));
                        otherCouponButton.setText(mContext.getString(R.string.view_products_love));
                        otherCouponButton2.setText(mContext.getString(R.string.new_tap_view_loaded_coupons));
                    }else {
                        otherCouponText.setText(mContext.getString(R.string.new_see_optimum_offers));
                        otherCouponButton.setText(mContext.getString(R.string.view_offers_love));
                        noCouponImg.setImageResource(R.drawable.free_feels_good_s);
                    }
                }else{
                    otherCouponText.setText(mContext.getString(R.string.new_no_personalized_coupons));
                    otherCouponButton.setText(mContext.getString(R.string.new_tap_view_loaded_coupons));
                    otherCouponButton2.setText(mContext.getString(R.string.new_tap_view_loaded_coupons2));
                    noCouponImg.setImageResource(R.drawable.bg_loadedcoupons);
                }
            }else{
                whichToLoad = 2;
                if(position == 0){
                    noCouponImg.setImageResource(R.drawable.bg_loadedcoupons);
                    otherCouponText.setText(mContext.getString(R.string.new_no_personalized_coupons));
                    otherCouponButton.setText(mContext.getString(R.string.new_tap_view_loaded_coupons));
                    otherCouponButton2.setText(mContext.getString(R.string.new_tap_view_loaded_coupons2));
                }else{
                    if(castActivity().isFlyersAvailable()){
                        noCouponImg.setImageResource(R.drawable.flyers_s);
                        otherCouponText.setText(mContext.getString(R.string.new_tap_view_loaded_coupons2));
                        otherCouponButton.setText(mContext.getString(R.string.view_products_love));
                        otherCouponButton2.setText(mContext.getString(R.string.new_tap_view_loaded_coupons));
                    }else {
                        otherCouponText.setText(mContext.getString(R.string.new_see_optimum_offers));
                        otherCouponButton.setText(mContext.getString(R.string.view_offers_love));
                        noCouponImg.setImageResource(R.drawable.free_feels_good_s);
                    }
                }
            }
        }else{
            otherCouponButton2.setVisibility(GONE);
            // Without loaded coupons the flyer message shows when TPR is available and the offers
            // message otherwise; code 3 steers the first button's click handler to flyer type 1.
            if(castActivity().isTPRAvaiable()){
                whichToLoad = 3;
                otherCouponText.setText(mContext.getString(R.string.new_tap_view_loaded_coupons2));
                otherCouponButton.setText(mContext.getString(R.string.view_products_love));
                noCouponImg.setImageResource(R.drawable.flyers_s);

            }else {
                whichToLoad = 4;
                otherCouponText.setText(mContext.getString(R.string.new_see_optimum_offers));
                otherCouponButton.setText(mContext.getString(R.string.view_offers_love));
                noCouponImg.setImageResource(R.drawable.free_feels_good_s);
            }
        }
    }

    public void setHasMoreCoupons(boolean show){
        // Changes visibility only; the next setCouponLoaded call shows the button again.
        if(show)
            otherCouponButton.setVisibility(VISIBLE);
        else
            otherCouponButton.setVisibility(GONE);
    }

    public void setWhichToLoad(int position){
        // Stores position only; setCouponLoaded reads it, so call this first.
        this.position = position;
    }


}
