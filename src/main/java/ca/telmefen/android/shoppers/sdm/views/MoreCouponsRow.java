/*
 * A row offering more coupons: it inflates a layout with a title, a button, two dividers and a
 * shadow container, and the button opens CouponActivity on a tab chosen by setCouponType. Callers
 * adjust the row afterwards through setCouponType, setHomeStyle, setBackground and the public view
 * fields.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.activities.CouponActivity;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;

public class MoreCouponsRow extends LinearLayout {

    private Context mContext;

    private TextView MoreCouponButton;
    private TextView CouponTitle;
    public View topDivider;
    public View bottomDivider;
    /**
     * False until setCouponType is called, so by default the button opens tab 1.
     */
    private boolean ShowPersonalizedTab;

    public RelativeLayout rootView;
    public LinearLayout loadedMsgLayout;

    /**
     * Does the same setup as the other constructors, but calls super(context) directly instead of
     * delegating.
     */
    public MoreCouponsRow(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public MoreCouponsRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreCouponsRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialize();
    }

    private void initialize() {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent drops the root's XML layout params; addView below then
        // gives it this LinearLayout's default params.
        View v = vi.inflate(R.layout.row_coupon_more, null);
        topDivider = v.findViewById(R.id.coupon_top_divider);
        bottomDivider = v.findViewById(R.id.coupon_bottom_divider);
        // These ids are cast to SDMTextView, so the layout must use that class for both views or
        // the cast fails.
        CouponTitle = (SDMTextView) v.findViewById(R.id.view_more_coupons_title);
        MoreCouponButton = (SDMTextView) v.findViewById(R.id.view_more_coupons_btn);
        MoreCouponButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CouponActivity.class);
                // Tab 0 is requested for personalized coupons and tab 1 otherwise, through the
                // EXTRA_START_TAB extra.
                if (ShowPersonalizedTab) {
                    intent.putExtra("EXTRA_START_TAB", 0);
                    SDMUtils.launchActivityWithTabEffect(mContext, intent);
                } else {
                    intent.putExtra("EXTRA_START_TAB", 1);
                    SDMUtils.launchActivityWithTabEffect(mContext, intent);
                }
            }
        });
        rootView = (RelativeLayout) v.findViewById(R.id.coupon_root);

        ShadowLayout shadow = (ShadowLayout) v.findViewById(R.id.shadow_layout);
        shadow.setShadowDepth(0.1f);

        addView(v);

    }

    /**
     * loadedMsgLayout is public and is not assigned in initialize, so it must be set from outside
     * before this is called.
     */
    public void hideLoadedMsg() {
        loadedMsgLayout.setVisibility(View.GONE);
    }

    /**
     * Takes a color resource id rather than a color value; the id is resolved through the
     * resources before being applied to the root layout.
     */
    public void setBackground(int color) {
        rootView.setBackgroundColor(mContext.getResources().getColor(color));
    }

    /**
     * Stores the choice for the button's click handler and switches both texts to match it.
     */
    public void setCouponType(boolean showPersonalized) {
        ShowPersonalizedTab = showPersonalized;
        if (showPersonalized) {
            CouponTitle.setText(R.string.personalized_coupons_available);
            MoreCouponButton.setText(R.string.view_personalized_coupons);
        } else {
            CouponTitle.setText(R.string.more_coupons_available);
            MoreCouponButton.setText(R.string.view_more_coupons);
        }
    }

    public void setHomeStyle() {
        topDivider.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
    }


}
