/*
 * Runs the settings screen: notification switches, feedback, sharing on Facebook and Twitter,
 * terms and the privacy policy. onCreate builds the views in initView, then sets up one
 * CallbackManager that both the Facebook login and the ShareDialog report to. A Facebook share tap
 * logs in again with publish permissions, and a successful login opens the share dialog.
 * onActivityResult hands every result to that manager. Taps on the notification rows go through
 * buttonClick, which flips a switch, saves the choice in SDMPreference and, for the master switch,
 * turns the boot receiver on or off.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.utils.RebootReceiver;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag, taken from the class name.
	 */
	private final String TAG = SettingsActivity.class.getSimpleName();
	
	/* Settings */
	private ToggleButton notiAllSwitch;
	private ToggleButton notiNewReleaseSwitch;
	
	private TextView feedback;
	private TextView appVersion;
	private TextView shareFb;
	private TextView shareTw;
	private TextView termsOfConds;
	private TextView privacyPolicy;
	
	private View btnsUnderAllBtn;
	
	private final int SHARE_FACEBOOK = 0;
	private final int SHARE_TWITTER = 1;
	private final int REQUEST_CODE_TWITTER = 0;
	private final int REQUEST_CODE_TWEET = 1;
	/**
	 * Character limit that the Twitter dialog's counter and its share check both use.
	 */
	private final int TWITTER_MESSAGE_MAXIMUM_LENGTH = 140;
	
	/**
	 * Taken in the constructor so that initView can read the saved notification choices during
	 * onCreate.
	 */
	private SDMPreference pref;
	
	/* Dialog */
	private boolean dialogShowing;

	/* Facebook session */
	private CallbackManager mFacebookCallbackManager;
	private ShareDialog mShareDialog;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private boolean pendingPublishReauthorization = false;
	/**
	 * Publish permission that shareFacebook asks for at each login.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/* Twitter */
	private String shareMsg;

	public SettingsActivity() {
		this.pref = SDMPreference.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings);
		
		this.initView();
		
		// The manager must exist before either callback is registered, because both registrations
		// take it as an argument.
		this.mFacebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance()
				.registerCallback(this.mFacebookCallbackManager,
						new FacebookCallback<LoginResult>() {

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(FacebookException exception) {
								LogUtility.i(TAG, "Facebook Login Error: " + exception.toString());
							}

							@Override
							public void onSuccess(LoginResult result) {
								LogUtility.i(TAG, "Facebook Logged in...");
								// A successful login goes straight on to the share dialog, so a
								// share tap reaches sharing only through this callback.
								publishFeedDialog();
							}

						});
				
		this.mShareDialog = new ShareDialog(this);
				
		this.mShareDialog.registerCallback(this.mFacebookCallbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onCancel() {
				
			}

			@Override
			public void onError(FacebookException e) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess(Sharer.Result result) {
			}
			
		});
				
		// Reports the screen view under one of two names, depending on whether the user is logged
		// in.
		if (pref.isLogin()) {
			SDMAnalytics.getInstance(this).screen("Settings");
		} else {
			SDMAnalytics.getInstance(this).screen("Settings (non logged in)");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the pending-publish flag under PENDING_PUBLISH_KEY.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}
	
	private void initView() {
		this.actionBar = (ActionBar) this.findViewById(R.id.actionbar);
		this.actionBar.setTitle(this.getString(R.string.settings));
		this.actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
		this.actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {

			@Override
			public void onActionBarButtonClick(int actionId) {
				if (actionId == R.drawable.arrow_white_left) {
					onBackPressed();
				}
			}
		});
		
		this.notiAllSwitch = (ToggleButton) this
				.findViewById(R.id.settings_noti_all_switch);
		// The saved state is applied before the change listener is attached, so restoring it does
		// not call stopRover.
		this.notiAllSwitch.setChecked(this.pref.getAllNotificationSetting());
		this.btnsUnderAllBtn = this.findViewById(R.id.settings_btns_under_all);
		// The sub-options are shown only while the master switch is on; buttonClick keeps this
		// rule on every toggle.
		if (!this.notiAllSwitch.isChecked()) {
			this.btnsUnderAllBtn.setVisibility(View.GONE);
		}
		this.notiAllSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// This also fires when buttonClick calls setChecked(false), so turning off
						// all notifications stops the rover.
						if (!isChecked) {
							// stop rover;
							SDMApplication app = (SDMApplication) SettingsActivity.this
									.getApplication();
							app.stopRover();
						}
					}
				});
		this.notiNewReleaseSwitch = (ToggleButton) this
				.findViewById(R.id.settings_noti_new_coupon_switch);
		this.notiNewReleaseSwitch
				.setChecked(this.pref.getNewReleaseNotificationSetting());

		this.feedback = (TextView) this.findViewById(R.id.settings_feedback);
		this.shareFb = (TextView) this
				.findViewById(R.id.settings_share_facebook);
		this.shareTw = (TextView) this.findViewById(R.id.settings_share_twitter);
		this.termsOfConds = (TextView) this
				.findViewById(R.id.settings_terms_of_condition);
		this.privacyPolicy = (TextView) this
				.findViewById(R.id.settings_privacy_policy);
		
		this.feedback.setOnClickListener(this);
		this.shareFb.setOnClickListener(this);
		this.shareTw.setOnClickListener(this);
		this.termsOfConds.setOnClickListener(this);
		this.privacyPolicy.setOnClickListener(this);

		this.appVersion = (TextView) this
				.findViewById(R.id.settings_about_version);
		// Builds the label as the localized "version" text, a colon and the versionName, for
		// example "Version: 3.2".
		this.appVersion.setText(this.getString(R.string.settings_about_version)
				+ ": " + Utils.getVersionName(this));
	}
	
	private Intent getOpenFacebookIntent() {
	    try {
	        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000"));
	    } catch (Exception e) {
	        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleretailer"));
	    }
	}
	
	private Intent getOpenTwitterIntent() {
	    try {
	        return new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=00000000"));
	    } catch (Exception e) {
	        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleRetailer"));   
	    }
	}
	
	/**
	 * Share Facebook
	 */
	private void publishFeedDialog() {
		LogUtility.i(TAG, "publishFeedDialog()");
	    Bundle params = new Bundle();
	    params.putString("name", this.getString(R.string.app_name));
	    params.putString("description", this.getString(R.string.facebook_share_description));
	    params.putString("link", this.getString(R.string.google_play_link));
	    
	    ShareLinkContent linkContent = new ShareLinkContent.Builder()
        .setContentTitle(this.getString(R.string.app_name))
        .setContentDescription(
        		this.getString(R.string.facebook_share_description))
        .setContentUrl(Uri.parse("http://www.retailer.example/test"))
        .build();
	    
	    // When the device cannot show a link share dialog, nothing happens and the user gets no
	    // message.
	    if (ShareDialog.canShow(ShareLinkContent.class)) {
	    	mShareDialog.show(linkContent);
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, neither the login callback nor the share callback would run after
		// the Facebook activity returns.
		this.mFacebookCallbackManager.onActivityResult(requestCode,
				resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_feedback:
			Intent intentFeedback = new Intent(this, FeedbackActivity.class);
			startActivity(intentFeedback);
			break;
		case R.id.settings_share_facebook:
			shareFacebook();
			break;
		case R.id.settings_share_twitter:
			this.showTwitterSharingDialog();
			break;
		case R.id.settings_terms_of_condition:
			// Terms open a separate activity, so the flag here only blocks them while the privacy
			// dialog is open.
			if (!dialogShowing) {
				showTermsAndConditionsDialog();
			}
			break;
		case R.id.settings_privacy_policy:
			if (!dialogShowing) {
				showPrivacyPolicyDialog();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Share Twitter
	 */
	private void shareTwitter(String twStatus) {
		String urlString = "";
		try {
			// The status is URL-encoded so that spaces and symbols survive in the query. UTF-8 is
			// always supported in Java, so the catch is not expected to run.
			urlString = String
					.format("http://twitter.com/intent/tweet?text=%s",URLEncoder.encode(twStatus, "utf-8"));
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
			startActivity(i);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	private void shareFacebook() {
		// Logging out first makes every tap run a full login, and its onSuccess callback then
		// opens the share dialog.
		LoginManager.getInstance().logOut();
		LoginManager.getInstance().logInWithPublishPermissions(this, PERMISSIONS);
	}
	
	/**
	 * Show privacy policy Dialog
	 */
	private void showPrivacyPolicyDialog() {
		// Set before the dialog appears and cleared only in the dismiss listener, which runs both
		// for the close button and for any other dismissal.
		this.dialogShowing = true;
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_privacy_policy, null);
		final SDMDialog dialog = new SDMDialog(this);
		dialog.setContent(view);	
		view.findViewById(R.id.pp_close_btn).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				dialogShowing = false;
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Terms and Conditions
	 */
	private void showTermsAndConditionsDialog() {
		Intent intent = new Intent(this, BeaconWebViewActivity.class);
		intent.putExtra("WEBVIEW_URL", this.getString(R.string.terms_and_conditions_url));
		intent.putExtra("SHOW_TOOLBAR_LOGO", false);
		intent.putExtra("SHOW_TOOLBAR", false);
		intent.putExtra("SHOW_CLOSE_BUTTON", true);
		// Starts the web view activity as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Twitter Sharing Dialog
	 */
	private void showTwitterSharingDialog() {
        // Builds the Twitter compose dialog: a text field, a live remaining-character counter and
        // a share button that checks the length before sending.
        final Dialog dialog = new Dialog(this,R.style.CustomDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mContainerDialog = layoutInflater.inflate(R.layout.dialog_share, null);
        dialog.setContentView(mContainerDialog);
        final TextView countText = (TextView) mContainerDialog.findViewById(R.id.count);
        final EditText message = (EditText) mContainerDialog.findViewById(R.id.message);
        message.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows characters left, which can go negative. For example, 150 characters shows
				// -10 in red and 140 shows 0 in gray.
				int cntChar = TWITTER_MESSAGE_MAXIMUM_LENGTH - s.length();
				countText.setText(cntChar + "");
				
				if (s.length() > TWITTER_MESSAGE_MAXIMUM_LENGTH) {
					countText.setTextColor(getResources().getColor(R.color.sdm_red));
				} else {
					countText.setTextColor(getResources().getColor(R.color.gray_light));
				}
			}
        	
        });
        // The text is set after the watcher is attached, so the counter is filled in for the
        // default message.
        message.setText(this.getString(R.string.settings_share_msg) + " " +this.getString(R.string.google_play_short_link));
        View share = (View) mContainerDialog.findViewById(R.id.share_button);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Over 140 characters the dialog stays open with an error. Otherwise the text goes
                // to shareTwitter and the dialog closes.
                if (message.length() > TWITTER_MESSAGE_MAXIMUM_LENGTH) {
                    SDMUtils.showMessage(
                            SettingsActivity.this,
                            SettingsActivity.this
                                    .getString(R.string.settings_share_twitter_error));
                } else {
                    shareMsg = message.getText().toString();
                    shareTwitter(shareMsg);
                    dialog.dismiss();
                }
            }

        });
        dialog.setCancelable(true);
        dialog.show();
    }

	/**
	 * Handles taps on the two notification rows by flipping the matching switch and saving its new
	 * state.
	 */
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.settings_noti_all:
			SDMAnalytics.getInstance(this).event(
					"Settings",
					"Tap",
					"All Push Notifications");
			// The new state is the opposite of the current one. If the switch is on, the result is
			// false: the sub-options are hidden, false is saved, and the reboot receiver is
			// disabled.
			boolean allChecked = false;
			if (!notiAllSwitch.isChecked()) {
				allChecked = true;
			} else {
				allChecked = false;
			}
			this.notiAllSwitch.setChecked(allChecked);
			this.btnsUnderAllBtn.setVisibility(allChecked ? View.VISIBLE
					: View.GONE);
			this.pref.setAllNotificationSetting(allChecked);

			ComponentName receiver = new ComponentName(getApplicationContext(),
					RebootReceiver.class);
			PackageManager pm = this.getPackageManager();

			// DONT_KILL_APP changes whether the receiver is enabled without stopping the running
			// app process.
			pm.setComponentEnabledSetting(
					receiver,
					allChecked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

			break;
		case R.id.settings_noti_new_release:
			SDMAnalytics.getInstance(this).event(
					"Settings",
					"Tap",
					"New eFlyer and Coupons");
			// Flips the switch, then reads it back so the saved value matches what is shown.
			this.notiNewReleaseSwitch.setChecked(!this.notiNewReleaseSwitch
					.isChecked());
			this.pref
					.setNewReleaseNotificationSetting(this.notiNewReleaseSwitch
							.isChecked());
			break;
		}
	}

}
