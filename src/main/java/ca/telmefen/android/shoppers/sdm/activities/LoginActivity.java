/*
 * Runs the card-and-password sign-in screen, and a re-authentication mode that asks only for the
 * password. checkActivate sends a card check, records which activation data exists and, if the
 * card is not activated, routes to an activation screen. It then shows the password page or calls
 * validate directly. validate sends the login request and stores the token and credentials in
 * SDMPreference. Re-authentication then finishes at once; otherwise getRequiredData starts four
 * parallel requests, each setting a completion flag and calling finishProcess, which navigates
 * only when all four are set or a 60-second timer forces them. requestType records which request
 * is pending so error recovery can resend it.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.NetworkRecoverInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ServerErrorRecoverInterface;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.AllCouponRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.CheckCardRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.ForgetPwdRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.LoginRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.SlideContentRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.AuthResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.ForgetPWDResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetPointsResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetProfileResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.SlideContentResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.LoginCardView;
import ca.telmefen.android.shoppers.sdm.views.SDMAlertDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;

import com.google.gson.Gson;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The network and server error recovery interfaces both end in recoverFromError, and the alert
 * dialog listeners handle the buttons of the no-email dialog and the lockout dialog.
 */
public class LoginActivity extends BaseActivity implements NetworkRecoverInterface, ServerErrorRecoverInterface, SDMAlertDialog.SDMAlertDialogListener,
		SDMAlertDialog.SDMAlertNeutralDialogListener, APIResponseErrorListener {

	private final String TAG = LoginActivity.class.getSimpleName();

	private final int REQUEST_CHECK_CARD = 1;
	private final int REQUEST_VALIDATE = 2;

	private ViewFlipper viewFlipper;

	/**
	 * The mode values double as ViewFlipper child indexes in initView, and onCreate relies on
	 * their order (mMode <= LOGIN_PWD) to treat card and password modes alike.
	 */
	public static final int LOGIN_CARD = 0;
	public static final int LOGIN_PWD = 1;
	public static final int LOGIN_REAUTH = 2;

	/**
	 * Holds which request is pending, not the screen: LOGIN_CARD while a card check runs and
	 * LOGIN_REAUTH while a password login runs; recoverFromError uses it to decide what to resend.
	 */
	private int requestType = LOGIN_CARD;

	/**
	 * mCardViewNumberEdit is the number entry on the card page; mCardViewNumber only displays the
	 * number on the password page.
	 */
	private LoginCardView mCardViewNumber, mCardViewNumberEdit;
	private EditText mPwdEdit, mPwdEditReauth;
	/**
	 * Used only as the source of the typeface applied to both password fields.
	 */
	private EditText mHiddenEditText;

	private int mMode;
	private String cardNumber;

	/**
	 * onCreate sets these from intent extras; a deep link clears the home and flyer flags, and
	 * re-authentication clears the home flag.
	 */
	private boolean goHomeAfterLogin = true;
	private boolean goFlyerAfterLogin = false;
	private boolean isReAuthentication = false;

	private String deepLink;
	private boolean goDeepLinkAfterLogin = false;

	/**
	 * Flags to indicate that all data have been fetched. Start HomeActivity
	 * after.
	 */
	private boolean isGetProfileCommplete = false;
	private boolean isGetCouponsCommplete = false;
	private boolean isGetSlidesComplete = false;
	private boolean isGetPointsComplete = false;

	/**
	 * Filled from the card check response and read by activateAccountCallToAction to choose the
	 * activation route.
	 */
	private boolean isEmailAvailable = false;
	private boolean isPostalCodeAvailable = false;
	private boolean isDateOfBirth = false;
	private boolean isSecurityHint = false;
	/**
	 * Set to true only when the card check reports the card as activated; until then the login
	 * button and the password keyboard action run a card check instead of a login.
	 */
	private boolean cardAlreadyValidated = false;
	/**
	 * Taken from the checkbox when an activated card is checked, and stored in preferences after a
	 * successful login.
	 */
	private boolean rememberMe;
	private boolean isFromReAuth = false;
	private String emailAddress = "";
	private CheckBox rememberMeCheckBox;

	/**
	 * Copied from a non-empty coupon response and passed to HomeActivity as an extra.
	 */
	private boolean isTPRsAvaiable = false;

	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1234;

	/**
	 * When getting all data times out after 60s, the login flow is finished
	 * anyway.
	 */
	Timer timer;

	private boolean checkForAccounts() {
		return false;
	}

	private boolean AvailableActivationData(Gson gson, String object) {
		return false;
	}

	private void activateAccountCallToAction() {
		// Only the first two branches need some non-email data. Example: no email and a postal
		// code opens ActivateActivity; email plus a date of birth opens ActivateByEmailActivity
		// with security_enabled true; email alone reaches the third branch with security_enabled
		// false. The final branch is reached only when no email and none of the three other items
		// exist.
		if (!isEmailAvailable && (isPostalCodeAvailable || isDateOfBirth || isSecurityHint)) {
			Intent intent = new Intent(LoginActivity.this, ActivateActivity.class);
			intent.putExtra("EXTRA_CARD_NUMBER", cardNumber);
			intent.putExtra(ActivateActivity.IS_HAVING_DOB, isDateOfBirth);
			intent.putExtra(ActivateActivity.IS_HAVING_POSTALCODE, isPostalCodeAvailable);
			intent.putExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, isSecurityHint);
			Utils.launchActivity(LoginActivity.this, intent);
		} else if (isEmailAvailable && (isPostalCodeAvailable || isDateOfBirth || isSecurityHint)) {
			Intent intent = new Intent(LoginActivity.this, ActivateByEmailActivity.class);
			Intent intent2 = new Intent(LoginActivity.this, ActivateByEmailActivity.class);
			intent.putExtra("EXTRA_CARD_NUMBER", cardNumber);
			intent.putExtra("EXTRA_EMAIL", emailAddress);
			intent.putExtra("security_enabled", true);

			intent.putExtra(ActivateActivity.IS_HAVING_DOB, isDateOfBirth);
			intent.putExtra(ActivateActivity.IS_HAVING_POSTALCODE, isPostalCodeAvailable);
			intent.putExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, isSecurityHint);
			Utils.launchActivity(LoginActivity.this, intent);
		} else if (isEmailAvailable && !isAllTrue()) {
			Intent intent = new Intent(LoginActivity.this, ActivateByEmailActivity.class);
			intent.putExtra("EXTRA_CARD_NUMBER", cardNumber);
			intent.putExtra("EXTRA_EMAIL", emailAddress);
			intent.putExtra("security_enabled", false);

			intent.putExtra(ActivateActivity.IS_HAVING_DOB, isDateOfBirth);
			intent.putExtra(ActivateActivity.IS_HAVING_POSTALCODE, isPostalCodeAvailable);
			intent.putExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, isSecurityHint);
			Utils.launchActivity(LoginActivity.this, intent);
		} else {
			// Brand-specific message; this activity is the listener, so the positive button starts
			// a password reset and the negative button emails or calls support.
			if (getResources().getBoolean(R.bool.isPharmaprix)) {
				SDMUtils.showNoEmailServerError(LoginActivity.this, getString(R.string.new_pharma_no_email_on_file), getString(R.string.call_csr),
						getString(R.string.new_call_csr), getString(R.string.set_pwd), this, LoginActivity.this, false);
			} else {
				SDMUtils.showNoEmailServerError(LoginActivity.this, getString(R.string.new_no_email_on_file), getString(R.string.call_csr),
						getString(R.string.new_call_csr), getString(R.string.set_pwd), this, LoginActivity.this, false);
			}

		}
	}

	/**
	 * Returns true when at least one of postal code, date of birth or security hint is available;
	 * the email flag is not considered.
	 */
	private boolean isAllTrue() {
		if (isPostalCodeAvailable || isDateOfBirth || isSecurityHint) {
			return true;
		}
		return false;
	}

	private void assignTestValues() {
		isEmailAvailable = false;
		isPostalCodeAvailable = true;
		isDateOfBirth = false;
		isSecurityHint = true;
	}

	/**
	 * Expects progressDialog to exist, which onCreate guarantees before any click can arrive. An
	 * empty number shows a prompt and sends nothing.
	 */
	private void checkActivate(String cardNumber) {
		if (TextUtils.isEmpty(cardNumber)) {
			progressDialog.dismiss();
			SDMUtils.showMessage(this, getString(R.string.pls_enter_num));
			return;
		}
		progressDialog.show();
		this.cardNumber = cardNumber;
		requestType = LOGIN_CARD;
		CheckCardRequest request = new CheckCardRequest();
		request.setCardNumbaer(cardNumber);
		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				requestType = LOGIN_CARD;
				AuthResponse mAuthResponse = new JsonParser<>(AuthResponse.class).parse(response);
				if (mAuthResponse != null) {
					if (TextUtils.equals(mAuthResponse.ResponseState.ResponseCode, "OK")) {
						if (mAuthResponse.AvailableActivationData != null) {
							isEmailAvailable = mAuthResponse.AvailableActivationData.EmailAddress;
							isPostalCodeAvailable = mAuthResponse.AvailableActivationData.PostalCode;
							isDateOfBirth = mAuthResponse.AvailableActivationData.DateOfBirth;
							isSecurityHint = mAuthResponse.AvailableActivationData.SecurityHint;
							emailAddress = mAuthResponse.AvailableActivationData.Email;
						}

						// An activated card marks the number as checked so the next login goes
						// straight to validate; otherwise the activation screen is launched. The
						// mode switch below runs in both cases.
						if (mAuthResponse.CardActivated) {
							rememberMe = rememberMeCheckBox.isChecked();
							LoginActivity.this.cardNumber = cardNumber;
							cardAlreadyValidated = true;
						} else {
							activateAccountCallToAction();
							progressDialog.dismiss();
						}
						// From the card page, move to the password page with an empty field and
						// the full number shown. From the password page, for example with a
						// remembered card not yet checked in this session, the typed password is
						// sent immediately.
						if (mMode == LOGIN_CARD) {
							mMode = LOGIN_PWD;
							mPwdEdit.setText("");
							initView();
							mCardViewNumber.setCardNumberUnMasked(cardNumber);
							progressDialog.dismiss();
						} else {
							validate(mPwdEdit.getText().toString());
						}
					} else {
						progressDialog.dismiss();
						if (mMode == LOGIN_CARD) {
							mMode = LOGIN_PWD;
							mPwdEdit.setText("");
							initView();
							mCardViewNumber.setCardNumberUnMasked(cardNumber);
							progressDialog.dismiss();
						} else {
							validate(mPwdEdit.getText().toString());
							SDMAnalytics.getInstance(LoginActivity.this).event("Login: Card Check", "Device Response",
									mAuthResponse.ResponseState.MsgCode);
						}

					}
				}

			}
		}, LoginActivity.this);

	}

	/**
	 * Dismisses the progress dialog and navigates on once all required data
	 * requests have completed.
	 */
	private void finishProcess() {

		// Each flag is set by one response handler, or all at once by the timer or the
		// re-authentication path. Home and flyer can both launch when both extras are true; only
		// the deep link is exclusive. The RESULT_OK lets a calling activity know login succeeded.
		if (isGetProfileCommplete && isGetCouponsCommplete && isGetPointsComplete && isGetSlidesComplete) {
			progressDialog.dismiss();
			if (goHomeAfterLogin) {
				launchHome();
			}
			if (goFlyerAfterLogin) {
				launcFlyer();
			}
			if (goDeepLinkAfterLogin) {
				launchDeeplink();
			}
			setResult(RESULT_OK);
			finish();

		}

	}

	/**
	 * Uses the card number already stored in the field. On OK it shows the masked email the reset
	 * was sent to; otherwise it offers a call to the support number.
	 */
	private void forgetPW() {
		progressDialog.show();
		final ForgetPwdRequest request = new ForgetPwdRequest();
		request.setCardNumber(cardNumber);
		request.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				ForgetPWDResponse resposne = new JsonParser<>(ForgetPWDResponse.class).parse(response);

				progressDialog.dismiss();
				if (resposne != null && TextUtils.equals(resposne.ResponseState.ResponseCode, "OK")) {
					SDMDialog dialog = new SDMDialog(LoginActivity.this);
					dialog.setTitle(R.string.pwd_reset);
					String email = resposne.Email;
					email = SDMUtils.setEmailMasked(email);
					dialog.setContentText(getString(R.string.an_email_with_pwd, email));
					dialog.setPositiveButton(getString(R.string.ok));
					dialog.show();
					SDMAnalytics.getInstance(LoginActivity.this).event("Password Reset", "Tap", "Email Confirmation");
				} else {
					SDMUtils.showServerError(LoginActivity.this, getString(R.string.no_email_on_file), getString(R.string.call_csr), new SDMDialog.SDMDialogListener() {

						@Override
						public void onDialogPositiveClick(SDMDialog dialog) {

						}

						@Override
						public void onDialogNegativeClick(SDMDialog dialog) {
							call(getString(R.string.shoppers_phone_number));
						}
					});
				}

			}
		}, LoginActivity.this);
	}

	private void hideSwitchAccountLayout() {
		View v = findViewById(R.id.switch_account_layout);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from onCreate, after a card check and on account switch; it finds the views and
	 * re-registers their listeners each time. mHiddenEditText must be set before the first call.
	 */
	private void initView() {
		switch (mMode) {
		case LOGIN_CARD:
			viewFlipper.setDisplayedChild(0);
			break;

		case LOGIN_PWD:
			viewFlipper.setDisplayedChild(1);
			break;

		// In re-authentication mode the third page is shown and the soft keyboard is requested.
		case LOGIN_REAUTH:
			viewFlipper.setDisplayedChild(2);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(mPwdEdit, InputMethodManager.SHOW_IMPLICIT);

			break;
		default:
			viewFlipper.setDisplayedChild(0);
			break;
		}

		mCardViewNumberEdit = (LoginCardView) findViewById(R.id.card_view_number);
		rememberMeCheckBox = (CheckBox) findViewById(R.id.login_remember_me);

		// The done action on the card entry view starts a card check without pressing the login
		// button.
		mCardViewNumberEdit.setOnOptimumDoneClickListener(new LoginCardView.OnOptimumDoneClick() {

			@Override
			public void onOptimumDoneClick() {
				checkActivate(mCardViewNumberEdit.getCardNumber());
			}
		});

		mCardViewNumber = (LoginCardView) findViewById(R.id.card_view_num);
		mPwdEdit = (EditText) findViewById(R.id.edit_pwd);
		mPwdEdit.setTypeface(mHiddenEditText.getTypeface());
		mPwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the Enter key or any of the listed IME actions. Returning false leaves
				// the event unconsumed, so default editor handling still runs.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)
						|| actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					// The five L2C preference values are cleared before every login attempt, as
					// the login, join and continue buttons also do.
					SDMPreference pref = SDMPreference.getInstance(LoginActivity.this);
					pref.setL2C_SecureCard("");
					pref.setL2C_IdentityToken("");
					pref.setL2C_CouponId("");
					pref.setL2C_SavedCardNum("");
					pref.setL2C_MaskedCardNumber("");
					if (cardAlreadyValidated) {
						validate(mPwdEdit.getText().toString());
					} else {
						checkActivate(cardNumber);
					}
				}
				return false;
			}
		});
		mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				SDMAnalytics.getInstance(LoginActivity.this).event("Login: Password", "Onfocus", "Password");

			}
		});
		mPwdEditReauth = (EditText) findViewById(R.id.edit_pwd_reauth);
		mPwdEditReauth.setTypeface(mHiddenEditText.getTypeface());
		mPwdEditReauth.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPwdEditReauth.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)
						|| actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					// Re-authentication skips the card check; the card number comes from
					// preferences in onCreate.
					isFromReAuth = true;
					validate(mPwdEditReauth.getText().toString());
				}
				return false;
			}
		});
		mPwdEditReauth.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				SDMAnalytics.getInstance(LoginActivity.this).event("Login: Password", "Onfocus", "Password");

			}
		});

		// The password page first shows the number redacted; a later card check replaces it with
		// the unmasked number.
		mCardViewNumber.setRedactedCardNumber(cardNumber);
	}

	private void launcFlyer() {
		Intent intent = new Intent(LoginActivity.this, FlyerActivity.class);
		intent.putExtra("EXTRA_FLAYER_TYPE", 2);
		SDMUtils.launchActivityWithTabEffect(this, intent);
		// Cancelling stops the 60-second task from calling finishProcess again after this activity
		// has moved on.
		if (timer != null)
			timer.cancel();
	}

	private void launchHome() {
		Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
		intent.putExtra("EXTRA_TPRS_AVAIABLE", isTPRsAvaiable);
		SDMUtils.launchActivityWithTabEffect(this, intent);
		if (timer != null)
			timer.cancel();
	}

	private void launchDeeplink() {
		// deepLink is non-null here because goDeepLinkAfterLogin is set only when the extra is
		// present.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
		startActivity(intent);
		if (timer != null)
			timer.cancel();
	}

	public void onClick(View v) {
		int id = v.getId();
		SDMPreference pref = null;
		switch (id) {
		case R.id.btn_forgot_pwd:
			forgetPW();
			break;
		case R.id.btn_login:
			pref = SDMPreference.getInstance(this);
			pref.setL2C_SecureCard("");
			pref.setL2C_IdentityToken("");
			pref.setL2C_CouponId("");
			pref.setL2C_SavedCardNum("");
			pref.setL2C_MaskedCardNumber("");
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Example: in card mode the number is read from the entry view and checked; in
			// password mode with an unchecked remembered card the stored number is checked, and
			// that check then sends the typed password.
			if (mMode == LOGIN_PWD && cardAlreadyValidated) {
				validate(mPwdEdit.getText().toString());
			} else if (mMode == LOGIN_CARD || !cardAlreadyValidated) {
				cardNumber = mMode == LOGIN_CARD ? mCardViewNumberEdit.getCardNumber() : cardNumber;
				checkActivate(cardNumber);
			}
			break;
		case R.id.btn_join:
			pref = SDMPreference.getInstance(this);
			pref.setL2C_SecureCard("");
			pref.setL2C_IdentityToken("");
			pref.setL2C_CouponId("");
			pref.setL2C_SavedCardNum("");
			pref.setL2C_MaskedCardNumber("");
			Utils.launchActivity(this, SignUpActivity.class);
			break;
		// Goes home without signing in and closes this screen.
		case R.id.btn_continue:
			pref = SDMPreference.getInstance(this);
			pref.setL2C_SecureCard("");
			pref.setL2C_IdentityToken("");
			pref.setL2C_CouponId("");
			pref.setL2C_SavedCardNum("");
			pref.setL2C_MaskedCardNumber("");
			SDMUtils.launchActivityWithTabEffect(this, HomeActivity.class);
			finish();
			break;
		// Returns to the card page and forces a fresh card check before the next login.
		case R.id.switch_accounts:
			mMode = LOGIN_CARD;
			cardAlreadyValidated = false;
			initView();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_card);

		mHiddenEditText = (EditText) findViewById(R.id.editText);
		viewFlipper = (ViewFlipper) findViewById(R.id.login_flipper);
		Intent intent = getIntent();
		mMode = intent.getIntExtra("EXTRA_LOGIN_MODE", LOGIN_CARD);
		rememberMe = intent.getBooleanExtra("EXTRA_REMEMBER_ME", false);
		// Remember-me holds if either the extra or the stored preference is true.
		rememberMe = rememberMe || SDMPreference.getInstance(this).getRememberMe();
		// A remembered user skips to the password page with the stored number, but the card is
		// still checked once before the password is sent.
		if (rememberMe && mMode <= LOGIN_PWD) {
			cardNumber = SDMPreference.getInstance(this).getCardNumber();
			cardAlreadyValidated = false;
			mMode = LOGIN_PWD;
		}
		// Re-authentication reuses the stored card number and never opens Home; it only returns
		// RESULT_OK to its caller.
		isReAuthentication = mMode == LOGIN_REAUTH;
		if (isReAuthentication) {
			cardNumber = SDMPreference.getInstance(this).getCardNumber();
			goHomeAfterLogin = false;
		} else {
			goHomeAfterLogin = intent.getBooleanExtra("EXTRA_GO_HOME_AFTER_LOGIN", true);
			goFlyerAfterLogin = intent.getBooleanExtra("EXTRA_GO_FLYER_AFTER_LOGIN", false);
			deepLink = intent.getStringExtra("EXTRA_LOGIN_DEEPLINK");
			goDeepLinkAfterLogin = deepLink != null;
			if (goDeepLinkAfterLogin) {
				goHomeAfterLogin = false;
				goFlyerAfterLogin = false;
			}
		}
		// An explicit card number extra overrides both the remembered and the re-authentication
		// number.
		String cardNumberNew = intent.getStringExtra("EXTRA_CARD_NUMBER");
		if (!TextUtils.isEmpty(cardNumberNew)) {
			cardNumber = cardNumberNew;
		}

		// Must run after cardNumber is resolved, because initView shows it redacted on the
		// password page.
		initView();
		if (!isReAuthentication) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		progressDialog = new SDMProgressDialog(this);
		progressDialog.setCancelable(false);
		SDMAnalytics.getInstance(this).screen("Login");
	}

	@Override
	public void onDialogNegativeClick(SDMAlertDialog dialog) {
		Button negativeBtn = dialog.getNegativeButton();
		// The action runs only when the button text has no selection (both ends -1). The button
		// label then decides between opening an email chooser and placing a call.
		if (negativeBtn.getSelectionStart() == -1 && negativeBtn.getSelectionEnd() == -1) {
			if (negativeBtn.getText().toString().equals(getString(R.string.new_email_us))) {
				if (getResources().getBoolean(R.bool.isPharmaprix)) {
					emailUs(getString(R.string.new_pharma_email));
				} else {
					emailUs(getString(R.string.new_shoppers_email));
				}
			} else {
				call(getString(R.string.shoppers_phone_number));
			}
		}
		dialog.dismiss();
	}

	@Override
	public void onDialogPositiveClick(SDMAlertDialog dialog) {
		// The positive button of the no-email dialog starts a password reset for the current card.
		forgetPW();
		dialog.dismiss();
	}

	private void emailUs(String email) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		startActivity(Intent.createChooser(intent, null));

	}

	private void call(String phoneNumber) {
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			String uri = "tel:" + phoneNumber.trim();

			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		} else {
			// If permission is missing the call is not placed; onRequestPermissionsResult retries
			// once the user grants it.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, MY_PERMISSIONS_REQUEST_CALL_PHONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_CALL_PHONE: {

			// Every call made from this activity uses the support number, so the retry dials that
			// same number.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				call(getString(R.string.shoppers_phone_number));
			}
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDMUtils.checkForCrashes(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timer is cancelled and cleared so its task cannot run finishProcess while the
		// activity is stopped.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onDialogNeutralClick(SDMAlertDialog dialog) {
		// Closing the lockout dialog only records an analytics event.
		SDMAnalytics.getInstance(LoginActivity.this).event("Login: Password", "Tap", "Lockout OK");
		dialog.dismiss();

	}

	/**
	 * validate has already stored the auth token in preferences; requestCouponList and
	 * requestPoints read it from there, while the profile request uses the token passed in.
	 */
	public void getRequiredData(String authToken) {

		if (!isReAuthentication) {

			SDMPreference pref = SDMPreference.getInstance(this);
			// Sign analytics user id when user already login into server.
			SDMAnalytics.getInstance(this).setUserId(pref.getSecuredCardNumber());

			// if additional required data: add in below.
			requestGetProfile(authToken);
			// The four requests run concurrently and may complete in any order; each calls
			// finishProcess, and only the last one to finish navigates.
			requestCouponList();
			requestPoints();
			requestSlideList();

			// Finish the login flow after 60 seconds even if some requests are
			// still pending.
			timer = new Timer();
			// Timer runs its task on a background thread, so the flag changes and navigation are
			// posted to the UI thread.
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							isGetProfileCommplete = true;
							isGetCouponsCommplete = true;
							isGetPointsComplete = true;
							isGetSlidesComplete = true;
							finishProcess();
						}
					});
				}
			};
			// 60 * 1000 ms is 60 seconds, after which any pending flags are forced and the flow
			// finishes.
			timer.schedule(task, 60 * 1000);
		} else {
			// With re-authentication no data is fetched; setting all flags makes finishProcess
			// finish immediately.
			isGetProfileCommplete = true;
			isGetCouponsCommplete = true;
			isGetPointsComplete = true;
			isGetSlidesComplete = true;
			finishProcess();
		}
	}

	private void requestGetProfile(String authToken) {
		GetProfileRequest mGetProfileRequest = new GetProfileRequest();
		mGetProfileRequest.setAuthToken(authToken);
		mGetProfileRequest.request(new APIResponseListener() {
			@Override
			public void onResponse(String response) {
				GetProfileResponse mProfileResponse = new JsonParser<>(GetProfileResponse.class).parse(response);
				// Only an OK response sets the flag; otherwise profile stays incomplete until the
				// timer forces it.
				if (mProfileResponse != null && TextUtils.equals(mProfileResponse.ResponseState.ResponseCode, "OK")) {
					((SDMApplication) getApplication()).setProfile(mProfileResponse.ProfileInfo);
					SDMPreference pref = SDMPreference.getInstance(LoginActivity.this);
					pref.setProfileFirstName(mProfileResponse.ProfileInfo.Name.FirstName);
					isGetProfileCommplete = true;
					finishProcess();
				}
			}
		}, this);
	}

	private void requestCouponList() {

		final SDMPreference pref = SDMPreference.getInstance(this);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());

		AllCouponRequest couponRequest = new AllCouponRequest();
		couponRequest.setAuthToken(pref.getAuthToken());
		couponRequest.setLocalTimeStamp(calendar.getTime());
		couponRequest.request(new APIResponseListener() {

			@Override
			public void onResponse(String response) {
				CouponResponse mCouponResponse = new JsonParser<>(CouponResponse.class).parse(response);

				// An OK response with coupons replaces the stored coupons and adds clipped ones to
				// the shopping list; an OK response with none clears the stored coupons; a parsed
				// non-OK response shows the server error.
				if (response != null && mCouponResponse != null
						&& TextUtils.equals(mCouponResponse.ResponseState.ResponseCode, "OK")) {
					if (mCouponResponse.CouponList != null && mCouponResponse.CouponList.size() > 0) {
						isTPRsAvaiable = mCouponResponse.TPRsAvaiable;
						SDMUtils.updateSeenStatus(LoginActivity.this, mCouponResponse.CouponList);

						// All coupons are deleted before saving so the database holds exactly the
						// new list.
						DatabaseUtils.deleteAllCoupons(LoginActivity.this);
						DatabaseUtils.saveCoupons(LoginActivity.this, mCouponResponse.CouponList);

						for (Coupon coupon : mCouponResponse.CouponList) {
							if (coupon.Clipped) {
								DatabaseUtils.addShoppingItem(LoginActivity.this, coupon);
							}
						}
					} else if (mCouponResponse.CouponList == null || mCouponResponse.CouponList.size() == 0) {
						DatabaseUtils.deleteAllCoupons(LoginActivity.this);
					}
				} else if (mCouponResponse != null) {
					SDMUtils.showServerError(LoginActivity.this, mCouponResponse.ResponseState.MsgCode);
				}
				// Set on every path, including an unparseable response, so coupons never hold up
				// finishProcess.
				isGetCouponsCommplete = true;
				finishProcess();
			}

		}, LoginActivity.this);
	}

	private void requestPoints() {

		final SDMPreference pref = SDMPreference.getInstance(this);
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());

		GetPointsRequest getPointsRequest = new GetPointsRequest();
		getPointsRequest.setAuthToken(pref.getAuthToken());
		getPointsRequest.setLocalTimeStamp(calendar.getTime());

		getPointsRequest.request(new APIResponseListener() {
			@Override
			public void onResponse(String response) {
				GetPointsResponse mPointsResponse = new JsonParser<>(GetPointsResponse.class).parse(response);
				if (mPointsResponse != null
						&& TextUtils.equals(mPointsResponse.ResponseState.ResponseCode, "OK")) {
					SDMUtils.savePointInfo(LoginActivity.this, mPointsResponse);
					// The balance is stored as a string by concatenating with an empty string.
					pref.setProfilePoints(mPointsResponse.PointBalance + "");
				} else if (mPointsResponse != null) {
					SDMUtils.showServerError(LoginActivity.this, mPointsResponse.ResponseState.MsgCode);
				}

				// Completion is recorded whether or not the points request succeeded.
				isGetPointsComplete = true;
				finishProcess();

			}
		}, this);
	}

	private void requestSlideList() {
		SlideContentRequest mSlideRequest = new SlideContentRequest();

		mSlideRequest.request(new APIResponseListener() {
			@Override
			public void onResponse(String response) {
				SlideContentResponse mSlideListResponse = new JsonParser<>(SlideContentResponse.class).parse(response);

				// Slides are replaced only by a non-empty list; an empty or failed response keeps
				// the stored slides.
				if (response != null && mSlideListResponse != null && mSlideListResponse.SlideList != null && mSlideListResponse.SlideList.size() > 0) {
					((SDMApplication) getApplication()).deleteSlidesDatabase();
					DatabaseUtils.saveSlides(LoginActivity.this, mSlideListResponse.SlideList);
				}
				isGetSlidesComplete = true;
				finishProcess();
			}
		}, this);
	}

	private void setLayoutForReAuthentication() {
		findViewById(R.id.btn_login).setVisibility(View.GONE);
		findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
		findViewById(R.id.login_re_auth_message).setVisibility(View.VISIBLE);
	}

	@Override
	public void recoverFromNetworkError() {
		recoverFromError();
	}

	@Override
	public void recoverFromServerError() {
		recoverFromError();

	}

	private void recoverFromError() {
		// requestType is reset only when a response arrives, so after a failed login it still
		// reads LOGIN_REAUTH. The retry then resends the password from the field of the current
		// page.
		if (requestType == LOGIN_CARD) {
			checkActivate(cardNumber);
		} else if (requestType == LOGIN_REAUTH) {
			if (mMode == LOGIN_PWD) {
				validate(mPwdEdit.getText().toString());
			} else if (mMode == LOGIN_REAUTH) {
				validate(mPwdEditReauth.getText().toString());
			}
		}
	}

	private void validate(final String pwd) {
		// The number is copied into a final local so the callback stores the number that was
		// actually sent.
		final String cardNumber = LoginActivity.this.cardNumber;
		// When both fields are empty the second setContentText replaces the first, so the password
		// message is shown.
		if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(pwd)) {
			progressDialog.dismiss();
			SDMDialog dialog = new SDMDialog(LoginActivity.this);
			if (TextUtils.isEmpty(cardNumber)) {
				dialog.setContentText(getString(R.string.empty_cardnumber));
			}
			if (TextUtils.isEmpty(pwd)) {
				dialog.setContentText(getString(R.string.empty_password));
			}
			dialog.setPositiveButton(getString(R.string.ok));
			dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

				@Override
				public void onDialogPositiveClick(SDMDialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void onDialogNegativeClick(SDMDialog dialog) {
				}
			});

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return;
		}
		progressDialog.show();
		SDMAnalytics.getInstance(this).event("Login: Password", "Tap", "Login");
		// Marks a login as pending so error recovery resends the password rather than a card
		// check.
		requestType = LOGIN_REAUTH;

		LoginRequest request = new LoginRequest();
		request.setCardNumbaer(cardNumber);
		request.setPassword(pwd);
		request.request(new APIResponseListener() {
			@Override
			public void onResponse(String response) {
				requestType = LOGIN_CARD;
				AuthResponse resposne = new JsonParser<>(AuthResponse.class).parse(response);
				if (resposne != null) {
					if (TextUtils.equals(resposne.ResponseState.ResponseCode, "OK")) {
						// A successful login stores the session, credentials and remember-me
						// choice, plus the login time in milliseconds for later re-authentication
						// checks.
						SDMPreference pref = SDMPreference.getInstance(LoginActivity.this);
						pref.login(true);
						pref.setAuthToken(resposne.AuthToken);
						pref.setCardNumber(cardNumber);
						pref.setSecuredCardNumber(resposne.SecuredCardNumber);
						pref.setPassword(pwd);
						pref.setRememberMe(rememberMe);
						Date date = new Date();
						SDMPreference.getInstance(LoginActivity.this).setReAuthenticationTime(date.getTime());
						// Re-authentication returns at once without refreshing profile, coupons,
						// points or slides.
						if (isReAuthentication) {
							setResult(RESULT_OK);
							finish();
						} else {
							getRequiredData(resposne.AuthToken);
						}
					} else {
						progressDialog.dismiss();

						SDMAnalytics.getInstance(LoginActivity.this).event("Login: Password", "Device Response",
								resposne.ResponseState.MsgCode);
						// These two response codes show the locked-account message instead of the
						// remaining-attempts text.
						if (resposne.ResponseState.MsgCode.equals("4302011") || resposne.ResponseState.MsgCode.equals("9997")) {
							if (getResources().getBoolean(R.bool.isPharmaprix)) {
								SDMUtils.showMessageLocked(LoginActivity.this, getString(R.string.new_pharmaaccount_lock_step_1));
							} else {
								SDMUtils.showMessageLocked(LoginActivity.this, getString(R.string.new_account_lock_step_1));
							}
						} else {
							String errorMsg = DatabaseUtils.getResponseMessage(LoginActivity.this, resposne.ResponseState.MsgCode);
							// The remaining count is appended to the looked-up message; a count of
							// 1 uses the singular string, and for example 3 uses the plural string
							// formatted with 3.
							if (resposne.RemainingAttempts == 1) {
								errorMsg += String.format(getString(R.string.new_one_n_login_attempt_left),
										resposne.RemainingAttempts);
							} else {
								errorMsg += String.format(getString(R.string.n_login_attempt), resposne.RemainingAttempts);
							}
							SDMUtils.showServerErrorMessage(LoginActivity.this, errorMsg);
						}

					}
				}
			}
		}, this);

	}

}
