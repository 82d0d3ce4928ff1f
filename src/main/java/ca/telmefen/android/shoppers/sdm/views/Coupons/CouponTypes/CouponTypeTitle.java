/*
 * Supplies the concrete coupon row. It inflates one of three layouts by style, looks up every
 * child view into the inherited fields, fetches the shared image loader, and then hands off to
 * setCouponInfo for binding. The lookups must finish before setHomeStyle and setCouponInfo run,
 * since both read those fields.
 */
package ca.telmefen.android.shoppers.sdm.views.Coupons.CouponTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.views.Coupons.CouponTypeAbs;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.lanneto.joomo.images.PMImageView;
import com.lanneto.joomo.joomo.JoomoManager;

public class CouponTypeTitle extends CouponTypeAbs {

	public CouponTypeTitle(Context context, Coupon coupon) {
		super(context, coupon);
	}

	@Override
	public View getCouponView(COUPON_STYLE style, View.OnClickListener listener) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The lookups below run for every style, so all three layouts must contain the same view
		// ids and types.
		switch (style) {
		case HOME:
			// The layout is inflated with no parent, so the caller attaches the returned view.
			view = inflater.inflate(R.layout.row_coupon_home, null);
			break;
		case REGULAR:
			view = inflater.inflate(R.layout.row_coupon, null);
			break;
		case HERO:
			view = inflater.inflate(R.layout.row_coupon_hero, null);
			break;
		default:
			break;
		}
		thumbnailLayout = (LinearLayout) view.findViewById(R.id.coupon_thumbnail_layout);
		thumbnail = (PMImageView) view
				.findViewById(R.id.coupon_thumbnail);
		expireDate = (SDMTextView) view.findViewById(R.id.coupon_expire_date);
		tag = (SDMTextView) view.findViewById(R.id.coupon_tag);
		flashSaleTag = (SDMTextView) view.findViewById(R.id.coupon_flash_sale);
		preTitle = (SDMTextView) view.findViewById(R.id.coupon_pre_title);
		title = (SDMTextView) view.findViewById(R.id.coupon_title);
		postTitle = (SDMTextView) view.findViewById(R.id.coupon_post_title);
		desc = (SDMTextView) view.findViewById(R.id.coupon_desc);
		loadToCardBtn = (SDMTextView) view.findViewById(R.id.coupon_load_btn);
		rootView = (RelativeLayout) view.findViewById(R.id.coupon_root);
		contentsLayout = (LinearLayout) view.findViewById(R.id.coupon_layout);
		loadedMsgLayout = (LinearLayout) view
				.findViewById(R.id.coupon_loaded_msg_layout);
		topDivider = view.findViewById(R.id.coupon_top_divider);
		bottomDivider = view.findViewById(R.id.coupon_bottom_divider);
		// The loader comes from the JoomoManager singleton and must be set before setCouponInfo
		// passes it to the thumbnail.
		imageLoader = JoomoManager.getInstance().getmImageLoader();
		if(style == COUPON_STYLE.HOME)
			setHomeStyle();
		// The listener is kept in mListener and also passed on, where setCouponInfo attaches it to
		// the load button.
		mListener = listener;	
		setCouponInfo(coupon, style, listener, view);
		return view;
	}

}
