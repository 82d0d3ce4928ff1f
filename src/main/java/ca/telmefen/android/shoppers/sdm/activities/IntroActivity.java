/*
 * First-run intro screen built on a ViewFlipper. Get Started turns on all notifications, marks the
 * intro as shown, and opens LoginActivity for a result under request code 0. When login returns
 * RESULT_OK, the flipper advances to its next page. A push-permission dialog records the user's
 * notification choice and then opens Home, finishing this activity.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;

import com.lanneto.joomo.api.APIResponseErrorListener;

public class IntroActivity extends BaseActivity implements
		APIResponseErrorListener {

	private final String TAG = "IntroActivity";
	private SDMPreference preference = SDMPreference.getInstance(this);
	private ViewFlipper mIntroPages;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		mIntroPages = (ViewFlipper) findViewById(R.id.introPages);

		progressDialog = new SDMProgressDialog(this);
		progressDialog.setCancelable(false);
	}

	public void onClick(View view) {
		// Only the get_started id is handled; clicks from any other view are ignored.
		switch (view.getId()) {
		case R.id.get_started:
			SDMAnalytics.getInstance(this).event("Launch First Time", "Tap", "Get Started");
	    	preference.setAllNotificationSetting(true);
			preference.introShown(true);
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("EXTRA_LOGIN_MODE", 0);
			// CLEAR_TOP removes any activities stacked above an existing LoginActivity in the task
			// instead of adding a second copy.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 is the one onActivityResult checks to advance the intro pages.
			startActivityForResult(loginIntent,
					0);

			break;

		}

	}

	private void startHome() {
		preference.introShown(true);
		SDMUtils.launchActivityWithTabEffect(this, HomeActivity.class);
		// Finishing after the launch keeps the back key in Home from returning to the intro.
		finish();
	}

	private void showPushPermissionDialog() {
		SDMDialog dialog = new SDMDialog(this);
		dialog.setTitle(getString(R.string.intro_dialog_push_title));
		dialog.setContentText(getString(R.string.intro_dialog_push_body));
		dialog.setPositiveButton(getString(R.string.ok));
		dialog.setNegativeButton(getString(R.string.dont_allow));
		// Both buttons save the choice, dismiss, and go Home; a cancel only dismisses, leaving the
		// user on the intro.
		dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
			@Override
			public void onDialogPositiveClick(SDMDialog clickedDialog) {
				preference.setAllNotificationSetting(true);
	    		clickedDialog.dismiss();
				startHome();
			}
			@Override
			public void onDialogNegativeClick(SDMDialog clickedDialog) {
				preference.setAllNotificationSetting(false);
	    		clickedDialog.dismiss();
				startHome();		
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Any result other than RESULT_OK leaves the current intro page in place.
			if (resultCode == RESULT_OK)
				mIntroPages.showNext();
			break;
		}
	}
}
