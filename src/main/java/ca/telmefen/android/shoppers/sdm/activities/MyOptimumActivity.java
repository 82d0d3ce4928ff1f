/*
 * Shows the signed-in member's account: first name, points balance, dollar value, clipped coupon
 * count and progress toward the next reward tier, plus buttons to history, transfer, donate,
 * profile edit, feedback and reward level screens. onCreate first shows the cached profile
 * figures, then asks the server for fresh points through requestGetPoints. The reply arrives in
 * mGetPointsListener, and failures arrive in onError; both hide the loading spinners. If no one is
 * logged in, the login screen opens with request code 0, and returning without RESULT_OK closes
 * this screen. Logout takes one of three paths depending on login state and the remember-me flag.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.GetPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.GetPointsResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.utils.RewardManager;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MyOptimumActivity extends BaseActivity implements View.OnClickListener, APIResponseErrorListener {
	
	private final String TAG = MyOptimumActivity.class.getSimpleName();
	private SDMPreference preference = SDMPreference.getInstance(this);
	private boolean isPointInfoSet = false;
	
	private RelativeLayout topPanel;
	/**
	 * The three spinners stand in for the balance, value and coupon labels while a points request
	 * is in flight; showPointLoadingSpinners swaps between the two sets.
	 */
	private ProgressBar pointSpinner, valueSpinner, couponSpinner, progressBar;
	private TextView nameText, balanceText, valueText, couponText, dollarSign;
	private TextView transactionBtn, transferPointBtn, donatePointBtn, editAccountBtn, progressText, feedbackBtn;
	private TextView viewLevelBtn;
	
	private void initView() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.my_optimum));
		actionBar.setLeftTextBtn(R.string.close);
		actionBar.setRightTextBtn(R.string.log_out);			
		actionBar.setRightBadge(null);
		actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
			@Override
			public void onActionBarButtonClick(int buttonId) {
				if (buttonId == R.string.close) {
					MyOptimumActivity.this.onBackPressed();
				} else if (buttonId == R.string.log_out) {
					logout();
				}
			}
		});
		
		actionBar.setBackgroundWhite();
		
		topPanel = (RelativeLayout) findViewById(R.id.my_optimum_top_panel);
		progressBar = (ProgressBar) findViewById(R.id.my_optimum_progress);
		progressText = (TextView) findViewById(R.id.my_optimum_progress_text);
		viewLevelBtn = (TextView) findViewById(R.id.my_optimum_view_levels_btn);
		// Every clickable item registers this activity, and onClick tells them apart by view id.
		viewLevelBtn.setOnClickListener(this);
		pointSpinner = (ProgressBar) findViewById(R.id.my_optimum_points_loader);
		valueSpinner = (ProgressBar) findViewById(R.id.my_optimum_values_loader);
		couponSpinner = (ProgressBar) findViewById(R.id.my_optimum_coupons_loader);
		nameText = (TextView) findViewById(R.id.my_optimum_name);
		balanceText = (TextView) findViewById(R.id.my_optimum_points);
		valueText = (TextView) findViewById(R.id.my_optimum_values);
		couponText = (TextView) findViewById(R.id.my_optimum_coupons);
		dollarSign = (TextView) findViewById(R.id.my_optimum_values_dollar);
		progressBar = (ProgressBar) findViewById(R.id.my_optimum_progress);
		
		transactionBtn = (TextView) findViewById(R.id.my_optimum_account_history);
		transactionBtn.setOnClickListener(this);
		
		transferPointBtn = (TextView) findViewById(R.id.my_optimum_transfer_points);
		transferPointBtn.setOnClickListener(this);
		
		donatePointBtn = (TextView) findViewById(R.id.my_optimum_donate_points);
		donatePointBtn.setOnClickListener(this);
		
		editAccountBtn = (TextView) findViewById(R.id.my_optimum_edit_account);
		editAccountBtn.setOnClickListener(this);
		
		feedbackBtn = (TextView) findViewById(R.id.my_optimum_feedback);
		feedbackBtn.setOnClickListener(this);
	}
	
	private void launchLogin() {
		Intent intent = new Intent(this.getApplicationContext(), NoAccessActivity.class);
		intent.putExtra("EXTRA_LOGIN_MODE", 0);
		// Request code 0 is handled in onActivityResult: RESULT_OK fetches points, anything else
		// finishes this screen.
		startActivityForResult(intent, 0);
	}

	private void logout() {
		SDMPreference pref = SDMPreference.getInstance(this);
		
		// if user login with remember me
		if (pref.isLogin() && pref.getRememberMe()) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.view_sdm_logout_dialog, null);

			TextView optimumNumberTxt = (TextView) v.findViewById(R.id.logout_optimum_number);
			optimumNumberTxt.setText(SDMUtils.getFormatedCardNumber(this));

			TextView emailTxt = (TextView) v.findViewById(R.id.logout_email);
			Profile profile = ((SDMApplication) getApplication()).getProfile();
			if (profile != null && !TextUtils.isEmpty(profile.Email)) {
				emailTxt.setText(profile.Email);
			} else {
				// An empty email is set explicitly so the layout never shows placeholder text when
				// the profile or its email is missing.
				emailTxt.setText("");
			}

			SDMDialog dialog = new SDMDialog(this);
			dialog.setTitle(R.string.logout_title);

			dialog.setContent(v);

			dialog.setPositiveButton(getString(R.string.cancel));
			dialog.setNegativeButton(getString(R.string.ok));
			dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

				@Override
				public void onDialogPositiveClick(SDMDialog dialog) {
					SDMAnalytics.getInstance(MyOptimumActivity.this).event("My Optimum: Log Out", "Tap",
							"Cancel Log Out");
				}

				@Override
				public void onDialogNegativeClick(SDMDialog dialog) {
					SDMAnalytics.getInstance(MyOptimumActivity.this).event("My Optimum: Log Out", "Tap",
							"Complete Log Out");
					SDMPreference preference = SDMPreference.getInstance(MyOptimumActivity.this);
					preference.logout();
					((SDMApplication) getApplication()).removeUserInfo();
					finish();
				}
			});
			dialog.show();

		} else if (pref.isLogin()) {
			SDMAnalytics.getInstance(this).event("Navigation", "Tap",
					"Log Out");

			SDMDialog dialog = new SDMDialog(this);
			dialog.setTitle(R.string.logout_remember_me_title);
			// A resource boolean picks the subtitle text for the Pharmaprix build.
			boolean isPharma = getResources().getBoolean(R.bool.isPharmaprix);
			if (isPharma) {
				dialog.setContentText(getString(R.string.logout_remember_me_pharma_subtitle));
			} else {
				dialog.setContentText(getString(R.string.logout_remember_me_subtitle));
			}

			dialog.setPositiveButton(getString(R.string.yes));
			dialog.setNegativeButton(getString(R.string.no));
			dialog.setNeutralButton(getString(R.string.cancel));

			dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
				@Override
				public void onDialogPositiveClick(SDMDialog dialog) {
					SDMPreference pref = SDMPreference.getInstance(MyOptimumActivity.this);
					pref.setRememberMe(true);
					logout();
				}

				@Override
				public void onDialogNegativeClick(SDMDialog dialog) {
					SDMPreference pref = SDMPreference.getInstance(MyOptimumActivity.this);
					pref.setRememberMe(false);
					logout();
				}

				// This private helper belongs to the anonymous listener and shadows the activity's
				// logout(), so the two button handlers call it and never re-enter the dialog flow.
				private void logout() {
					SDMAnalytics.getInstance(MyOptimumActivity.this).event("My Optimum: Log Out", "Tap",
							"Complete Log Out");
					SDMPreference preference = SDMPreference.getInstance(MyOptimumActivity.this);
					preference.logout();
					((SDMApplication) getApplication()).removeUserInfo();
					finish();
				}
			});
			dialog.show();
		} else {
			SDMAnalytics.getInstance(this).event("My Optimum: Log Out", "Tap", "Complete Log Out");
			SDMPreference preference = SDMPreference.getInstance(MyOptimumActivity.this);
			preference.logout();
			((SDMApplication) getApplication()).removeUserInfo();
			finish();
		}
	}
	
	/**
	 * Shows the spinners, then sends the stored auth token and the current local time. A reply
	 * goes to mGetPointsListener and an error goes to onError, which is why both hide the spinners
	 * again.
	 */
	private void requestGetPoints() {
		showPointLoadingSpinners(true);
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());

		GetPointsRequest request = new GetPointsRequest();
		request.setAuthToken(preference.getAuthToken());
		request.setLocalTimeStamp(cal.getTime());
		request.request(mGetPointsListener, this);
	}
	
	/**
	 * Takes the three figures as strings because callers build them by concatenating with "". The
	 * balance is parsed to an int to choose between a tier progress line and a congratulations
	 * message.
	 */
	private void setUserInfo(String balance, String value, String coupon) {
		Profile profile = ((SDMApplication)getApplication()).getProfile();
		
		if(profile != null && profile.Name != null) {
			nameText.setText(profile.Name.FirstName);
		}
		
		RewardManager mgr = RewardManager.sharedInstance();
		try {
			String lang = Locale.getDefault().getISO3Language();
			int amount = Integer.parseInt(balance);
			if (!mgr.pointsAmountMeetsOrExceedsMax(amount)) {
				// The tier progress is scaled by 100 to a percent for the ProgressBar; a fraction
				// of 0.25 gives 25.
				float pctToProgress = 100 * mgr.getTierProgressForPointsAmount(amount);
				
				// French text puts the dollar sign after the value, for example "1,000 $ / 5,000
				// points", while English puts it first as "$1,000 / 5,000 points".
				if (lang.equals("fra") || lang.equals("FRA")) {
					progressText.setText(SDMUtils.addCommaAsNumber(mgr.getNextPointsValue(amount)) + " $ / " + SDMUtils.addCommaAsNumber(mgr.getNextPointsAmount(amount)) + " " + getString(R.string.my_optimum_points));
				} else {
					progressText.setText("$" + SDMUtils.addCommaAsNumber(mgr.getNextPointsValue(amount)) + " / " + SDMUtils.addCommaAsNumber(mgr.getNextPointsAmount(amount)) + " " + getString(R.string.my_optimum_points));
				}
				progressBar.setProgress((int)pctToProgress);
			} else {
				// length of the leading part of the message drawn in blue
				int fontFgLenToReplace = 9;
				if (lang.equals("fra") || lang.equals("FRA")) {
					fontFgLenToReplace = 14;
				}
				
				SpannableString congratsString = new SpannableString(getString(R.string.my_optimum_congrats_msg));
				ForegroundColorSpan fcs = new ForegroundColorSpan(this.getResources().getColor(R.color.text_blue)); 
				congratsString.setSpan(fcs, 0, fontFgLenToReplace, 0);
				
				SDMTextView msg = (SDMTextView)findViewById(R.id.my_optimum_progress_title);
				msg.setFontFace(5);
				msg.setText(congratsString);
				
				progressText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		balanceText.setText(SDMUtils.addCommaAsNumber(balance));
		valueText.setText(SDMUtils.addCommaAsNumber(value));
		couponText.setText(coupon);

		isPointInfoSet = true;
	}
	
	private void showPointLoadingSpinners(boolean isLoading) {
		if(isLoading) {
			pointSpinner.setVisibility(View.VISIBLE);
			valueSpinner.setVisibility(View.VISIBLE);
			couponSpinner.setVisibility(View.VISIBLE);
			balanceText.setVisibility(View.INVISIBLE);
			valueText.setVisibility(View.INVISIBLE);
			couponText.setVisibility(View.INVISIBLE);
			dollarSign.setVisibility(View.INVISIBLE);
		} else {
			pointSpinner.setVisibility(View.GONE);
			valueSpinner.setVisibility(View.GONE);
			couponSpinner.setVisibility(View.GONE);
			balanceText.setVisibility(View.VISIBLE);
			valueText.setVisibility(View.VISIBLE);
			couponText.setVisibility(View.VISIBLE);
			dollarSign.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				requestGetPoints();
			} else {
				finish();
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				requestGetPoints();
			}
			break;

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.my_optimum_account_history) {
			Intent intent = new Intent(getApplicationContext(), TransactionHistoryActivity.class);
			startActivity(intent);
			SDMAnalytics.getInstance(MyOptimumActivity.this).event("My Optimum", "Tap", "Transaction History");
		} else if(id == R.id.my_optimum_transfer_points) {
			Intent intent = new Intent(getApplicationContext(), TransferPointsActivity.class);
			// The same activity serves both transfer and donate; EXTRA_TRANSFER_MODE 0 means
			// transfer and 1 means donate.
			intent.putExtra("EXTRA_TRANSFER_MODE", 0);
			startActivityForResult(intent, 2);
			SDMAnalytics.getInstance(MyOptimumActivity.this).event("My Optimum", "Tap", "Transfer");
		}  else if(id == R.id.my_optimum_donate_points) {
			Intent intent = new Intent(getApplicationContext(), TransferPointsActivity.class);
			intent.putExtra("EXTRA_TRANSFER_MODE", 1);
			startActivityForResult(intent, 2);
			SDMAnalytics.getInstance(MyOptimumActivity.this).event("My Optimum", "Tap", "Donate");
		} else if(id == R.id.my_optimum_edit_account) {
			Intent intent = new Intent(getApplicationContext(), ProfileEditActivity.class);
			startActivity(intent);
			SDMAnalytics.getInstance(MyOptimumActivity.this).event("My Optimum", "Tap", "Edit Account");
		} else if(id == R.id.my_optimum_feedback) {
			Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
			startActivity(intent);
		} else if(id == R.id.my_optimum_view_levels_btn) {
			Intent intent = new Intent(getApplicationContext(), RewardLevelActivity.class);
			startActivity(intent);
			SDMAnalytics.getInstance(MyOptimumActivity.this).event("My Optimum", "Tap", "Reward Levels");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_optimum);		

		initView();
		
		// While logged in, the cached profile totals and the local clipped-coupon count fill the
		// labels right away, and the server reply replaces them when it arrives.
		if(preference.isLogin()) {			
			requestGetPoints();
			Profile profile = ((SDMApplication)getApplication()).getProfile();
			String couponCount = Long.toString(DatabaseUtils.getNumberOfClippedCoupons(this));
			if (profile != null) {
				nameText.setText(profile.Name.FirstName);
				setUserInfo(profile.TotalPoints+"", profile.PointsValue+"", couponCount);
			}
		} else {
			launchLogin();
		}
		
		SDMAnalytics.getInstance(this).screen("My Optimum: Home");
	}

	@Override
	public void onError(boolean timeout, String responseCode, int httpCode, String msg) {
		showPointLoadingSpinners(false);
	}
	
	private APIResponseListener mGetPointsListener = new APIResponseListener() {
		@Override
		public void onResponse(String response) {
			showPointLoadingSpinners(false);
			GetPointsResponse rsp = (GetPointsResponse) new JsonParser(GetPointsResponse.class).parse(response);
			if (rsp != null) {
				if (TextUtils.equals(rsp.ResponseState.ResponseCode, "OK")) {
					String couponCount = Long.toString(DatabaseUtils.getNumberOfClippedCoupons(getApplicationContext()));
					setUserInfo(rsp.PointBalance + "", rsp.PointValue + "", couponCount);
					// On success the new balance is both shown and stored through savePointInfo
					// and the preference profile points.
					SDMUtils.savePointInfo(MyOptimumActivity.this, rsp);
					preference.setProfilePoints(rsp.PointBalance+"");
				} else {
					// A non-OK reply is shown as a message looked up locally by its MsgCode; the
					// dialog's empty handlers mean dismissing it does nothing further.
					String responseMessage = DatabaseUtils.getResponseMessage(MyOptimumActivity.this,
							rsp.ResponseState.MsgCode);
					SDMDialog dialog = new SDMDialog(MyOptimumActivity.this);
					dialog.setContentText(responseMessage);
					dialog.setPositiveButton(getString(R.string.ok));
					dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
						@Override
						public void onDialogPositiveClick(SDMDialog dialog) {

						}

						@Override
						public void onDialogNegativeClick(SDMDialog dialog) {
						}
					});
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					dialog.show();
				}
			} // end of if (null)
		} // end of onResponse()
	}; // end of mGetPointsListener


} // end of MyOptimumActivity
