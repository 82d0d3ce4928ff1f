/*
 * Backs a list of coupons, turning each into a CouponRow whose style and load-button state come
 * from the coupon's flags and from adapter state set by the owner. The owner supplies the click
 * callback, the pending index and the savings figures through the setters. getView reads them each
 * time a row is bound, so a change shows once the list redraws. A tap on a row's load button goes
 * to the callback with the coupon, its position and its row. The non-coupon branch builds a header
 * text from the savings figures, picking the pair by the digital-card flag.
 */
package ca.telmefen.android.shoppers.sdm.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.CouponRow;

import com.lanneto.joomo.utils.LogUtility;

import java.util.List;

public class CouponAdapter extends ArrayAdapter<Coupon> {
    /**
     * View type ids must stay below the count returned by getViewTypeCount so the list can pool
     * recycled views by type.
     */
    private static final int HEADER = 0;
    private static final int COUPON = 1;
    private static final int COUPON_HERO = 2;
    private Context mContext;
    private List<Coupon> mCouponList;
    private float dollarValue = 0;
    private float pointValue = 0;
    private float possibleSaving = 0;
    private float alreadySaving = 0;
    private CouponClickListener mCallback;
    /**
     * Position whose button shows the in-progress state (text mode 2); -1 matches no row, since
     * positions start at 0.
     */
    private int pendingCouponIndex = -1;
    private boolean showClippedCouponInfo;
    /**
     * Picks which savings pair the header shows: alreadySaving and possibleSaving when true,
     * dollarValue and pointValue otherwise.
     */
    private boolean mIsDigitalCard = false;
    /**
     * When false, featured coupons fall back to the regular style and each coupon row gets
     * setButtonStatus(false).
     */
    private boolean showButton = true;

    public CouponAdapter(Context context, List<Coupon> couponList, boolean isDigital) {
        super(context, R.layout.row_coupon, couponList);
        mContext = context;
        mCouponList = couponList;
        mIsDigitalCard = isDigital;
    }

    public CouponAdapter(Context context, List<Coupon> couponList, boolean isDigital, boolean showButtns) {
        super(context, R.layout.row_coupon, couponList);
        mContext = context;
        mCouponList = couponList;
        mIsDigitalCard = isDigital;
        showButton = showButtns;
    }

    @Override
    public int getItemViewType(int position) {
        // Featured coupons get their own type so a hero row is only recycled for another hero row;
        // a position past the list end falls back to COUPON.
        if (mCouponList != null && position < mCouponList.size()) {
            return mCouponList.get(position).Featured ? COUPON_HERO : COUPON;
        }
        return COUPON;
    }

    @Override
    public int getViewTypeCount() {
        // Reserves the three ids 0 to 2, matching the constants above.
        return 3;
    }

    public int getPendingCouponIndex() {
        return pendingCouponIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View tempView = convertView;

        if (getItemViewType(position) == COUPON || getItemViewType(position) == COUPON_HERO) {
            final Coupon currentItem = getItem(position);
            CouponRow row;
            // A recycled view is cast straight to CouponRow, since both coupon types are built as
            // CouponRow here.
            if (tempView == null)
                row = new CouponRow(mContext);
            else
                row = (CouponRow)tempView;

            LogUtility.d(""+position, ""+currentItem.Featured);
            if (position == 5) {
                LogUtility.d(""+position, ""+currentItem.Featured);
            }

            // The order sets precedence: the reward style beats opt-in, and hero needs buttons
            // shown; for example, Featured true with showButton false gives REGULAR.
            if (currentItem.ContinuityOfferHighlighted && !currentItem.ShowRewardCoupon) {
                row.setStyle(CouponRow.COUPON_STYLE.CONTINUITY_OPTIN);
            } else if (currentItem.ShowRewardCoupon) {
                row.setStyle(CouponRow.COUPON_STYLE.CONTINUITY_REWARD);
            } else if (currentItem.Featured && showButton) {
                row.setStyle(CouponRow.COUPON_STYLE.HERO);
            } else {
                row.setStyle(CouponRow.COUPON_STYLE.REGULAR);
            }
            row.setShowClippedCouponInfo(true);
            // A coupon without an id collapses to a one-pixel-high row instead of being filled in.
            if (!TextUtils.isEmpty(currentItem.CouponId)) {
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setCouponInfo(currentItem);

                // The row is copied into a final local so the click listener can hand this exact
                // row to the callback along with the captured position.
                final CouponRow holder = row;

                row.loadToCardBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCallback.onClipBtnClick(currentItem, position, v, holder);
                    }
                });

                // check if the button should be updated
                if (position == getPendingCouponIndex()) {
                    // The pending state comes first, then clipped (mode 1); otherwise mode 0, with
                    // the flag true only for a highlighted offer not showing its reward; for
                    // example, Clipped false, ContinuityOfferHighlighted true and ShowRewardCoupon
                    // false give (0, true).
                    row.setLoadBtnText(2, currentItem.ContinuityOfferHighlighted);
                } else if (currentItem.Clipped) {
                    row.setLoadBtnText(1, currentItem.ContinuityOfferHighlighted);
                } else if (!currentItem.ContinuityOfferHighlighted || currentItem.ShowRewardCoupon) {
                    row.setLoadBtnText(0, false);
                } else {
                    row.setLoadBtnText(0, true);
                }
            } else {
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            if (!showButton) row.setButtonStatus(false);

            tempView = row;

        } else {
            LayoutInflater inflater = (LayoutInflater)mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A header TextView is inflated fresh on each call, and convertView is not reused
            // here.
            TextView tv = (TextView)inflater.inflate(R.layout.layout_coupon_header, parent, false);

            if (mIsDigitalCard) {
                // The floats become strings by concatenation, for example 12.5f gives "12.5",
                // before addCommaAsNumber formats them.
                tv.setText(mContext.getString(R.string.digital_card_saving_msg,
                        SDMUtils.addCommaAsNumber(alreadySaving + ""),
                        SDMUtils.addCommaAsNumber(possibleSaving + "")));
            } else {
                tv.setText(mContext.getString(R.string.coupon_saving_msg,
                        SDMUtils.addCommaAsNumber(dollarValue + ""),
                        SDMUtils.addCommaAsNumber(pointValue + "")));
            }

            tempView = tv;
        }
        return tempView;
    }

    public List<Coupon> getmCouponList() {
        return mCouponList;
    }

    public void setAlreadySaving(float alreadySaving) {
        this.alreadySaving = alreadySaving;
    }

    public void setCallback(CouponClickListener mCallback) {
        this.mCallback = mCallback;
    }

    public void setDollarValue(float dollarValue) {
        this.dollarValue = dollarValue;
    }

    public void setPendingCouponIndex(int pendingCouponIndex) {
        this.pendingCouponIndex = pendingCouponIndex;
    }

    public void setPointValue(float pointValue) {
        this.pointValue = pointValue;
    }

    public void setPossibleSaving(float possibleSaving) {
        this.possibleSaving = possibleSaving;
    }

    public void setShowClippedCouponInfo(boolean showInfo) {
        this.showClippedCouponInfo = showInfo;
    }

    public interface CouponClickListener {
        public void onClipBtnClick(Coupon item, int position, View v, CouponRow row);
    }
}
