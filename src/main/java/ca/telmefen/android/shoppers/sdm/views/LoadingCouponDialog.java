/*
 * Shows a single-button coupon result dialog whose title, message, button text, optional image and
 * optional coupon list are chosen by a mode. Callers configure it through setDialogMode or the
 * individual setters, which only store values. onCreate inflates the layout and binds the views,
 * and onAttachedToWindow then copies the stored values into them, so configuration must happen
 * before the dialog is shown. Tapping the button notifies the registered listener, if any, and
 * then dismisses the dialog.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.adapters.CouponAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.model.Coupon;

import java.util.List;

public class LoadingCouponDialog extends Dialog implements View.OnClickListener {
    private Button dialogButton;

    private TextView titleV;
    private ImageView couponImage;
    private TextView message;

    private LoadingCouponDialogListener mListener;

    /**
     * Drawable resource id for the image; 0, the default, hides the image view when the dialog
     * attaches.
     */
    private int mImageResource = 0;

    private String mTitle;
    private String mMessage;
    private String mButtonTitle;

    /**
     * Holds one of the DIALOG_MODE_* constants once setDialogMode runs; 0 means no mode has been
     * set.
     */
    private int mDialogMode = 0;

    private ListView mListView;

    /**
     * Stays null unless setCouponAdapter runs, in which case the list view gets no adapter and
     * stays empty.
     */
    private CouponAdapter mAdapter = null;

    public final static int DIALOG_MODE_COUPON_LOADED = 1;
    public final static int DIALOG_MODE_COUPON_EXPIRED = 2;
    public final static int DIALOG_MODE_COUPON_UNAVAILABLE = 3;
    public final static int DIALOG_MODE_COUPON_ALREADY_LOADED = 4;

    public LoadingCouponDialog(Context context) {
        super(context);

        // A transparent window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Must run after setContentView, because findViewById looks in the inflated layout;
     * onAttachedToWindow relies on these fields being bound.
     */
    private void init() {
        titleV = (TextView) findViewById(R.id.dialog_title);
        couponImage = (ImageView) findViewById(R.id.coupon_image);
        dialogButton = (Button) findViewById(R.id.coupon_loading_button);
        message = (TextView) findViewById(R.id.dialog_message);
        mListView = (ListView) findViewById(R.id.coupon_listview);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The listener is called before dismiss, so it still sees the dialog in its shown state
        // and can read getDialogMode.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDialogOkayClick(LoadingCouponDialog.this);
                LoadingCouponDialog.this.dismiss();
            }
        });

    }

    public int getDialogMode() {
        return mDialogMode;
    }


    /**
     * Pushes the stored strings, image and adapter into the views; values set after this point are
     * not shown until the dialog is attached again. In the loaded and already-loaded modes no
     * image is set, so mImageResource stays 0 and the image view is hidden.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        titleV.setText(mTitle);
        message.setText(mMessage);
        dialogButton.setText(mButtonTitle);
        if (mImageResource > 0)
            couponImage.setImageResource(mImageResource);
        else
            couponImage.setVisibility(View.GONE);
        if (mAdapter != null)
            mListView.setAdapter(mAdapter);
    }

    /**
     * Notifies the listener for the coupon loading button id; unlike the handler attached in init,
     * it does not dismiss the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_loading_button: {
                if (mListener != null)
                    mListener.onDialogOkayClick(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading_coupon);
        init();
    }

    public void setButtonTitle(String buttonTitle) {
        this.mButtonTitle = buttonTitle;
    }

    /**
     * The list is handed to a new adapter as given, and that adapter is bound to the list view in
     * onAttachedToWindow.
     */
    public void setCouponAdapter(List<Coupon> coupons) {
        mAdapter = new CouponAdapter(getContext(), coupons, true, false);
    }

    public void setCouponImage(int couponImage) {
        this.mImageResource = couponImage;
    }

    /**
     * Sets the title, message and button text, and for expired or unavailable coupons also an
     * image, then logs an analytics event naming the mode. Only the two loaded modes use the
     * coupon list; the others ignore it. An unknown mode stores the number but changes nothing
     * else. For example, DIALOG_MODE_COUPON_EXPIRED sets the expired image and the view button
     * text and leaves any earlier adapter in place.
     */
    public void setDialogMode(int dialogMode, List<Coupon> coupons) {
        mDialogMode = dialogMode;

        switch (mDialogMode) {
            case DIALOG_MODE_COUPON_ALREADY_LOADED:
                setTitle(getContext().getString(R.string.load_coupon_title_coupon_already_loaded));
                setMessage(getContext().getString(R.string.load_coupon_message_coupon_already_loaded));
                setCouponAdapter(coupons);
                setButtonTitle(getContext().getString(R.string.load_coupon_btn_load_more_coupons));
                // The event is recorded here, when the mode is set, rather than when the button is
                // tapped.
                SDMAnalytics.getInstance(getContext()).event("Email Load to Card Logged In", "Tap", "Coupon Already Loaded Okay");
                break;
            case DIALOG_MODE_COUPON_LOADED:
                setTitle(getContext().getString(R.string.load_coupon_title_coupon_loaded));
                setMessage(getContext().getString(R.string.load_coupon_message_coupon_loaded));
                setCouponAdapter(coupons);
                setButtonTitle(getContext().getString(R.string.load_coupon_btn_load_more_coupons));
                SDMAnalytics.getInstance(getContext()).event("Email Load to Card Logged In", "Tap", "Coupon Loaded Okay");
                break;
            case DIALOG_MODE_COUPON_EXPIRED:
                setTitle(getContext().getString(R.string.load_coupon_title_coupon_expired));
                setCouponImage(R.drawable.dialog_coupon_expired);
                setMessage(getContext().getString(R.string.load_coupon_message_coupon_expired));
                setButtonTitle(getContext().getString(R.string.load_coupon_btn_view));
                SDMAnalytics.getInstance(getContext()).event("Email Load to Card Logged In", "Tap", "Coupon Expired View Now");
                break;
            case DIALOG_MODE_COUPON_UNAVAILABLE:
                setTitle(getContext().getString(R.string.load_coupon_title_coupon_unavailable));
                setCouponImage(R.drawable.dialog_coupon_unavailable);
                setMessage(getContext().getString(R.string.load_coupon_message_coupon_unavailable));
                setButtonTitle(getContext().getString(R.string.load_coupon_btn_view));
                SDMAnalytics.getInstance(getContext()).event("Email Load to Card Logged In", "Tap", "Coupon Unavailable View Now");
                break;
        }
    }

    public void setLoadingCouponDialogListener(LoadingCouponDialogListener listener) {
        mListener = listener;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * Because it takes a String, this is a separate overload of Dialog.setTitle(CharSequence).
     * String arguments only store mTitle for the custom title view and do not set the window
     * title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Callback for the single button; it receives the dialog so the listener can check
     * getDialogMode.
     */
    public interface LoadingCouponDialogListener {
        void onDialogOkayClick(LoadingCouponDialog dialog);
    }
}
