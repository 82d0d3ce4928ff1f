/*
 * Drives sign-in in two stages: a card number is first checked with a CheckCardRequest, and once
 * the card is reported activated the password stage sends a LoginRequest with that card and the
 * typed password. A successful login saves the auth token, card number and password in
 * SDMPreference. getRequiredData then fetches the profile while a 60-second timer runs in
 * parallel, and whichever finishes first sets isGetProfileCommplete so finishProcess opens the
 * digital card page. The mMode and cardAlreadyValidated fields decide which layout is shown and
 * which request a login action sends. Each login, join or continue action first clears the stored
 * L2C values.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.NetworkRecoverInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.OfflineCapableActivity;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ServerErrorRecoverInterface;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.CheckCardRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.LoginRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.AuthResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetProfileResponse;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.LetsGetStartedOptimumLayout;
import ca.telmefen.android.shoppers.sdm.views.LoginCardView;
import ca.telmefen.android.shoppers.sdm.views.NewLoginCardView;
import ca.telmefen.android.shoppers.sdm.views.SDMAlertDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The recovery, offline and dialog callbacks below have empty bodies; the activity also passes
 * itself as the error listener of each request it sends.
 */
public class NewLoginActivity extends BaseActivity implements OfflineCapableActivity,
        NetworkRecoverInterface, ServerErrorRecoverInterface,
        SDMAlertDialog.SDMAlertNeutralDialogListener,
        SDMAlertDialog.SDMAlertDialogListener, APIResponseErrorListener {

    /**
     * Values for mMode: LOGIN_CARD shows the card-number entry layout, LOGIN_PWD shows the
     * password layout with the known card.
     */
    public static final int LOGIN_CARD = 0;
    public static final int LOGIN_PWD = 1;

    private final String TAG = "NewLoginActivity";

    /**
     * Stored in requestType while a card check or login is in flight; both response handlers reset
     * it to 0.
     */
    private final int REQUEST_CHECK_CARD = 1;
    private final int REQUEST_VALIDATE = 2;

    private LinearLayout mPWLoginLayout;
    private LinearLayout mCardNumberLoginLayout;
    private LetsGetStartedOptimumLayout mGetStartedLayout;
    private NewLoginCardView mCardViewNumber, mCardViewNumberEdit;
    private EditText mPwdEdit;
    private EditText mHiddenEditText;
    private ScrollView mScrollView;

    private Timer timer;
    private int requestType = 0;
    /**
     * Card number that validate sends; seeded from preferences in onCreate and replaced by
     * checkActivate before each card check.
     */
    private String cardNumber;
    private int mMode;
    /**
     * True once the card is treated as activated, either because preferences already held a card
     * number or because a card check returned CardActivated.
     */
    private boolean cardAlreadyValidated = false;
    /**
     * Set by the OK profile response or by the fallback timer; finishProcess navigates only when
     * it is true.
     */
    private boolean isGetProfileCommplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login_card);

        // Read before initView because initView picks the login mode from whether this value is
        // empty.
        cardNumber = SDMPreference.getInstance(this).getCardNumber();
        initView();
        initListener();
        configureView();

        SDMAnalytics.getInstance(this).screen("Login");
    }

    private void configureView() {
    }

    /**
     * Scrolls back to the top after the next layout pass, then unregisters itself so later layouts
     * do not keep resetting the scroll.
     */
    private void initListener() {
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollView.smoothScrollTo(0, 0);

                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Binds the views and shows one of the two login layouts. It runs again after switch_accounts
     * and after a successful card check, so each call re-attaches the listeners and re-derives
     * mMode from cardNumber.
     */
    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mHiddenEditText = (EditText) findViewById(R.id.editText);
        mPWLoginLayout = (LinearLayout) findViewById(R.id.login_password_layout);
        mCardNumberLoginLayout = (LinearLayout) findViewById(R.id.login_card_layout);
        mGetStartedLayout = (LetsGetStartedOptimumLayout) findViewById(R.id.phx_logged_out_get_started_layout);
        // Posted to the view's queue so setPHXLoggedOutMode runs after view setup has finished,
        // not in the middle of it.
        mGetStartedLayout.post(new Runnable() {
            @Override
            public void run() {
                mGetStartedLayout.setPHXLoggedOutMode();
            }
        });

        // Example: a saved card such as a non-empty preference value gives cardAlreadyValidated
        // true and LOGIN_PWD; an empty one gives LOGIN_CARD with the flag left as it was.
        if (!TextUtils.isEmpty(cardNumber)) {
            cardAlreadyValidated = true;
            mMode = LOGIN_PWD;
        } else {
            mMode = LOGIN_CARD;
        }

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Not cancellable, so the user cannot close it by tapping away or pressing back while a
        // request is running.
        progressDialog = new SDMProgressDialog(this);
        progressDialog.setCancelable(false);

        switch (mMode) {
            case LOGIN_CARD:
                mPWLoginLayout.setVisibility(View.GONE);
                mCardNumberLoginLayout.setVisibility(View.VISIBLE);
                break;
            case LOGIN_PWD:
                mPWLoginLayout.setVisibility(View.VISIBLE);
                mCardNumberLoginLayout.setVisibility(View.GONE);
                break;
            default:
                mPWLoginLayout.setVisibility(View.GONE);
                mCardNumberLoginLayout.setVisibility(View.VISIBLE);
                break;
        }

        // The card-entry view may be absent from the layout; when present, its done action starts
        // the card check with the digits typed into it.
        mCardViewNumberEdit = (NewLoginCardView)mCardNumberLoginLayout.findViewById(R.id.card_view_number);
        if(mCardViewNumberEdit != null){
            mCardViewNumberEdit.setOnOptimumDoneClickListener(new LoginCardView.OnOptimumDoneClick() {
                @Override
                public void onOptimumDoneClick() {
                    checkActivate(mCardViewNumberEdit.getCardNumber());
                }
            });
        }

        mCardViewNumber = (NewLoginCardView)mPWLoginLayout.findViewById(R.id.card_view_num);
        mPwdEdit = (EditText) findViewById(R.id.edit_pwd);
        // Copies the typeface of the hidden EditText so the password field keeps the same font as
        // the other text fields.
        mPwdEdit.setTypeface(mHiddenEditText.getTypeface());
        mPwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, and the done, go, send, next or unspecified IME actions are all treated
                // as a submit of the password.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    SDMPreference preference = SDMPreference.getInstance(NewLoginActivity.this);
                    preference.setL2C_SecureCard("");
                    preference.setL2C_IdentityToken("");
                    preference.setL2C_CouponId("");
                    preference.setL2C_SavedCardNum("");
                    preference.setL2C_MaskedCardNumber("");
                    // With a validated card the password goes straight to login; otherwise the
                    // card is checked first, and the card-check response calls validate itself
                    // because mMode is then LOGIN_PWD.
                    if (cardAlreadyValidated) {
                        validate(mPwdEdit.getText().toString());
                    } else {
                        checkActivate(cardNumber);
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        mPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SDMAnalytics.getInstance(NewLoginActivity.this).event("Login: Password", "Onfocus", "Password");
            }
        });

        // Shows the saved card in redacted form; a later successful card check replaces it with
        // the unmasked number.
        if(mCardViewNumber != null)
            mCardViewNumber.setRedactedCardNumber(cardNumber);

        initListener();
    }

    /**
     * Dispatches button clicks by view id.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_login:
                SDMPreference preference = SDMPreference.getInstance(NewLoginActivity.this);
                preference.setL2C_SecureCard("");
                preference.setL2C_IdentityToken("");
                preference.setL2C_CouponId("");
                preference.setL2C_SavedCardNum("");
                preference.setL2C_MaskedCardNumber("");
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // Example: LOGIN_PWD with a validated card sends the password; LOGIN_CARD takes
                // the number from the card-entry view and checks it; LOGIN_PWD without validation
                // rechecks the existing cardNumber.
                if (mMode == LOGIN_PWD && cardAlreadyValidated) {
                    validate(mPwdEdit.getText().toString());
                } else if (mMode == LOGIN_CARD || (!cardAlreadyValidated)) {
                    cardNumber = mMode == LOGIN_CARD ? mCardViewNumberEdit.getCardNumber() : cardNumber;
                    checkActivate(cardNumber);
                }
                break;
            case R.id.btn_join:
                SDMPreference preference1 = SDMPreference.getInstance(NewLoginActivity.this);
                preference1.setL2C_SecureCard("");
                preference1.setL2C_IdentityToken("");
                preference1.setL2C_CouponId("");
                preference1.setL2C_SavedCardNum("");
                preference1.setL2C_MaskedCardNumber("");
                Utils.launchActivity(this, SignUpActivity.class);
                break;
            case R.id.btn_continue:
                SDMPreference preference2 = SDMPreference.getInstance(NewLoginActivity.this);
                preference2.setL2C_SecureCard("");
                preference2.setL2C_IdentityToken("");
                preference2.setL2C_CouponId("");
                preference2.setL2C_SavedCardNum("");
                preference2.setL2C_MaskedCardNumber("");
                SDMUtils.launchActivityWithTabEffect(this, HomeActivity.class);
                finish();
                break;
            // Switches back to card entry and clears the validated flag before rebuilding the
            // views.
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
    public void goOffline() {

    }

    @Override
    public void goOnline() {

    }

    @Override
    public void recoverFromNetworkError() {

    }

    @Override
    public void recoverFromServerError() {

    }

    @Override
    public void onDialogNeutralClick(SDMAlertDialog dialog) {

    }

    @Override
    public void onDialogNegativeClick(SDMAlertDialog dialog) {

    }

    @Override
    public void onDialogPositiveClick(SDMAlertDialog dialog) {

    }

    /**
     * CLEAR_TOP removes activities above an existing card page in the task, and finish removes
     * this login screen so back does not return to it.
     */
    private void moveToDigitalCardPage(){
        Intent intent = new Intent(this, NewDigitalCardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDMUtils.checkForCrashes(this);

    }

    /**
     * Empty input shows the login error without sending any request; otherwise the progress dialog
     * stays up until a response path closes it.
     */
    private void checkActivate(final String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            progressDialog.dismiss();
            showLoginError();
            return;
        } else {
            progressDialog.show();
        }

        // Stored before the request so validate, when called from the response, sends the card
        // that was just checked.
        this.cardNumber = cardNumber;

        requestType = REQUEST_CHECK_CARD;

        CheckCardRequest checkCardRequest = new CheckCardRequest();
        checkCardRequest.setCardNumbaer(cardNumber);
        checkCardRequest.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                requestType = 0;
                // In card mode the dialog closes here because the flow now waits for the user's
                // password; in password mode it stays up while validate continues.
                if (mMode == LOGIN_CARD) {
                    progressDialog.dismiss();
                }

                JsonParser<AuthResponse> parser = new JsonParser<>(AuthResponse.class);
                AuthResponse authResponse = parser.parse(response);
                if (authResponse != null) {
                    if (TextUtils.equals(authResponse.ResponseState.ResponseCode, "OK")) {
                        // An activated card switches card mode to the password layout with the
                        // unmasked number, while password mode proceeds at once to login with the
                        // typed password.
                        if (authResponse.CardActivated) {
                            NewLoginActivity.this.cardNumber = cardNumber;
                            cardAlreadyValidated = true;
                            if (mMode == LOGIN_CARD) {
                                mMode = LOGIN_PWD;
                                mPwdEdit.setText("");
                                initView();
                                mCardViewNumber.setCardNumberUnMasked(cardNumber);
                            } else {
                                validate(mPwdEdit.getText().toString());
                            }
                        } else {
                            showLoginError();
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();
                        showLoginError();
                        // The server's MsgCode is recorded in analytics so failed card checks can
                        // be told apart.
                        SDMAnalytics.getInstance(NewLoginActivity.this).event("Login: Card Check", "Device Response", authResponse.ResponseState.MsgCode);
                    }
                }
            }
        }, this);
    }

    private void validate(final String pwd) {
        // Copied into a final local so the response handler saves exactly the card that was sent,
        // even if the field changes meanwhile.
        final String cardNumber = this.cardNumber;
        if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(pwd)) {
            progressDialog.dismiss();
            showLoginError();
            return;
        } else {
            progressDialog.show();
            SDMAnalytics.getInstance(this).event("Login: Password", "Tap", "Login");
        }

        requestType = REQUEST_VALIDATE;

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setCardNumbaer(cardNumber);
        loginRequest.setPassword(pwd);
        loginRequest.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                requestType = 0;

                JsonParser<AuthResponse> parser = new JsonParser<>(AuthResponse.class);
                AuthResponse authResponse = parser.parse(response);

                if (authResponse != null) {
                    if (TextUtils.equals(authResponse.ResponseState.ResponseCode, "OK")) {
                        SDMPreference preference = SDMPreference.getInstance(NewLoginActivity.this);
                        // On success the login flag, token, card, secured card and password are
                        // saved and the re-authentication time set to now in epoch milliseconds,
                        // all before the profile fetch starts.
                        preference.login(true);
                        preference.setAuthToken(authResponse.AuthToken);
                        preference.setCardNumber(cardNumber);
                        preference.setSecuredCardNumber(authResponse.SecuredCardNumber);
                        preference.setPassword(pwd);
                        Date date = new Date();
                        SDMPreference.getInstance(NewLoginActivity.this).setReAuthenticationTime(date.getTime());
                        getRequiredData(authResponse.AuthToken);
                    } else {
                        progressDialog.dismiss();
                        SDMAnalytics.getInstance(NewLoginActivity.this).event("Login: Password", "Device Response", authResponse.ResponseState.MsgCode);
                        showLoginError();
                    }
                } else {
                    progressDialog.dismiss();
                    showLoginError();
                }
            }
        }, this);
    }

    /**
     * Uses the secured card number saved just before as the analytics user id, starts the profile
     * request and schedules a fallback that finishes the flow anyway.
     */
    public void getRequiredData(String authToken) {
        SDMPreference preference = SDMPreference.getInstance(this);
        SDMAnalytics.getInstance(this).setUserId(preference.getSecuredCardNumber());
        requestGetProfile(authToken);

        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so it moves to the UI thread before setting
        // the flag, closing the dialog or starting an activity.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isGetProfileCommplete = true;
                        finishProcess();
                    }
                });
            }
        };

        // 1000 * 60 = 60000 ms: if no OK profile response has arrived after one minute, the flow
        // continues to the card page without it.
        timer.schedule(timerTask, 1000 * 60);
    }

    /**
     * Reached from both the profile response and the timer; does nothing until the flag is set.
     */
    private void finishProcess() {
        if(isGetProfileCommplete){
            // stop the fallback timer so the card page is opened only once
            if (timer != null) {
                timer.cancel();
            }
            progressDialog.dismiss();
            moveToDigitalCardPage();
        }
    }

    /**
     * Only an OK response stores the profile and finishes the flow; any other response leaves the
     * pending timer to finish it.
     */
    private void requestGetProfile(String authToken) {

        GetProfileRequest getProfileRequest = new GetProfileRequest();
        getProfileRequest.setAuthToken(authToken);
        getProfileRequest.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {

                JsonParser<GetProfileResponse> parser = new JsonParser<>(GetProfileResponse.class);
                GetProfileResponse profileResponse = parser.parse(response);
                if (profileResponse != null) {
                    if (TextUtils
                            .equals(profileResponse.ResponseState.ResponseCode,
                                    "OK")) {

                        // set profile to Global variable (Application Object)
                        // able to access in app.
                        SDMApplication globalVariable = (SDMApplication) getApplication();
                        // Kept on the Application object so other screens can read the profile
                        // after this activity finishes.
                        globalVariable.setProfile(profileResponse.ProfileInfo);

                        // save first name to preference
                        SDMPreference.getInstance(NewLoginActivity.this).setProfileFirstName(
                                profileResponse.ProfileInfo.Name.FirstName);

                        isGetProfileCommplete = true;
                        finishProcess();
                    }
                }
            }
        }, this);
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour, which closes the login screen.
        super.onBackPressed();
    }
}
