/*
 * Shows a list of coupons in a dialog with a transparent window background and an OK button.
 * setCouponAdapter stores an adapter built from the coupons, onCreate inflates the layout and
 * wires the button, and onAttachedToWindow puts the stored adapter on the list. Pressing OK tells
 * the optional listener and then dismisses the dialog.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.adapters.CouponAdapter;
import ca.telmefen.android.shoppers.sdm.model.Coupon;

import java.util.List;

public class ContinuityCouponRewardDialog extends Dialog implements View.OnClickListener {

	private ListView mListView;
	private Button dialogButton;
	private ContinuityCouponRewardDialogListener mListener;

	private CouponAdapter mAdapter = null;

	public ContinuityCouponRewardDialog(Context context) {
		super(context);
		// Clearing the window background lets the rounded or custom shape of the content layout
		// show instead of the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void init() {
		dialogButton = (Button) findViewById(R.id.ok_button);
		mListView = (ListView) findViewById(R.id.coupon_listview);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The listener is notified before dismiss, so it still sees the dialog while it is
		// showing.
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDialogOkayClick(ContinuityCouponRewardDialog.this);
				}
				dismiss();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The list is filled only if setCouponAdapter was called before the dialog was attached;
		// otherwise it stays empty.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles only the OK button's id and notifies the listener without dismissing.
		switch (v.getId()) {
		case R.id.ok_button:
			if (mListener != null) {
				mListener.onDialogOkayClick(this);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_continuity_reward);
		init();
	}

	/**
	 * Set Continuity Coupon Dialog listener
	 * 
	 * @param listener
	 *            Continuity coupon listener
	 */
	public void setContinuityCouponDialogListener(ContinuityCouponRewardDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Set the coupon adapter from the coupons assigned
	 */
	public void setCouponAdapter(List<Coupon> coupons) {
		// Only replaces the stored adapter; a list already on screen shows the new coupons only
		// after the dialog is attached to a window again.
		mAdapter = new CouponAdapter(getContext(), coupons, true, false);
	}

	/**
	 * Continuity coupon dialog listener
	 *
	 */
	public interface ContinuityCouponRewardDialogListener {
		/**
		 * Perform an action when the Ok button is being clicked
		 * 
		 * @param dialog the dialog whose Ok button was clicked
		 */
		public void onDialogOkayClick(ContinuityCouponRewardDialog dialog);
	}
}
