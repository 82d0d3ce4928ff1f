/*
 * Loads a coupon onto a card from an emailed link or intent when the user may not be signed in,
 * and shows the outcome. onCreate inflates the layout and calls initView, which reads login state
 * and the saved card from SDMPreference. It then either replays a pending request saved in
 * preferences or pulls a coupon id and secure card number from the intent and calls
 * requestAddCoupon. mAddCouponPubliclyListener and mResponseErrorListener read the server reply.
 * They either forward a signed-in user to CouponActivity with a numeric screen mode, or show the
 * result here through setScreenMode. For an unactivated account the request is saved to
 * preferences and the screen offers activation by email or by security questions; screenMode is
 * the shared state the button handlers branch on.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.adapters.CouponAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.ActivateEmailRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.AddCouponsPubliclyRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.CheckCardRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.ActivateEmailResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.AuthResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class LoadingCouponByEmailActivity extends BaseActivity {

    /**
     * Modes applied by setScreenMode. The same numbers 1 to 4 are sent to CouponActivity as
     * EXTRA_COUPON_SCREEN_MODE: 1 loaded, 2 expired, 3 unavailable, 4 already loaded.
     */
    public static final int SCREEN_MODE_COUPON_LOADED = 1;
    public static final int SCREEN_MODE_COUPON_EXPIRED = 2;
    public static final int SCREEN_MODE_COUPON_UNAVAILABLE = 3;
    public static final int SCREEN_MODE_COUPON_ALREADY_LOADED = 4;
    public static final int SCREEN_MODE_COUPON_UNACTIVATED_ACCOUNT = 5;

    /**
     * Log tag passed to LogUtility when the add-coupon response is logged.
     */
    private String TAG = "CouponLoadingByEmail";

    /**
     * Starts at 0, which matches no mode constant. Button handlers read it to pick analytics
     * labels and to decide what the login button does.
     */
    private int screenMode = 0;

    /**
     * Copied from preferences in initView. Together with cardIsRecentlyActivated it decides
     * whether a result forwards to CouponActivity (signed in) or is shown on this screen.
     */
    private boolean isLogin = false;
    /**
     * Card number saved in preferences. It is sent as the app card number when non-empty, stored
     * with a pending request, and tested for null in launchLogin.
     */
    private String savedCardNumber = "";
    /**
     * Set by requestAddCoupon. It is written to preferences when the account turns out to be
     * unactivated, so that onCreate can resend the same request later.
     */
    private String receivedSecureCardNumber = "";
    /**
     * Coupon id of the current request, kept for the same replay through preferences as the secure
     * card number.
     */
    private String receivedCouponId = "";
    /**
     * Masked card number from an unactivated-account response, or restored from preferences on
     * replay. launchHome hands it to HomeActivity.
     */
    private String maskedCardNum  = "";
    private boolean savedCardNumberIsTheSameAsLinksCardNumber = false;

    private RelativeLayout loadingHolder;
    private RelativeLayout contentHolder;
    private RelativeLayout errorMessageHolder;

    private TextView titleV;
    private ImageView couponImage;
    private TextView message1;
    private TextView message2;
    private Button loginBtn;
    private TextView errorMessage;
    private Button okBtn;
    private ListView mListView;
    private View mDivider;
    /**
     * Holds a single-coupon adapter built from the first coupon of a loaded or already-loaded
     * response. It stays null when the response has no coupons.
     */
    private CouponAdapter mAdapter = null;
    /**
     * Postal code, date of birth and security hint flags: which security answers the server
     * reports as available for activation. They set the visibility of the second activation button
     * and are passed on to the activation screens.
     */
    private boolean isPostalCodeAvailable;
    private boolean isDateOfBirth;
    private boolean isSecurityHint;
    /**
     * True when the server reports an email on file. It controls whether the email-activation
     * (login) button is shown.
     */
    private boolean isEmailAvailable;
    private Button activationBtn2;
    /**
     * Email on file, forwarded to ActivateByEmailActivity by activateAccountCallToAction.
     */
    private String emailAddress;
    /**
     * Card number used by both activation buttons. It is set from receivedSecureCardNumber on an
     * unactivated-account response, or by NavigateUserThroughActivationProcess.
     */
    private String cardNumber;
    /**
     * Fixed true. The add-coupon and activation-email requests are told that the card number they
     * carry is in the secure form.
     */
    private final boolean L2C_IsUsingEncryptedCardNum = true;
    /**
     * Set only in onCreate when a pending request is replayed. While true, signed-in users stay on
     * this screen, the login button reads "continue" and taps on it go to HomeActivity.
     */
    private boolean cardIsRecentlyActivated = false;

    /**
     * Gets the coupon id and card number from the intent and starts the request. If the intent
     * holds a positive EXTRA_COUPON_SCREEN_MODE, that mode is shown directly and no request is
     * sent. If a data URI is present, its couponId and secureCardNumber query parameters replace
     * the extras.
     */
    private void extractReceiveData() {
        Uri uri = null;
        Intent data = getIntent();
        String couponId = "";
        String cardNumber = "";

        uri = data.getData();
        couponId = data.getStringExtra("EXTRA_L2C_COUPON_ID");
        cardNumber = data.getStringExtra("EXTRA_L2C_CARD_NUM");

        // -1 stands for an absent extra. Any value up to 0 falls through to the link handling.
        int temp = data.getIntExtra("EXTRA_COUPON_SCREEN_MODE", -1);
        if (temp > 0) {
            setScreenMode(temp);
            return;
        }
        // Runs only if there is a URI or a non-empty coupon id extra. Otherwise no request is sent
        // and the views are left as initView set them up.
        if (uri != null  || ( couponId != null && !couponId.isEmpty() ) ) {
            String queryString = "";

            // URI values replace the extras completely. A link that lacks a parameter leaves that
            // variable null even if the matching extra was supplied.
            if( uri != null ) {
                queryString = uri.getEncodedQuery();
                uri.getQueryParameter("action");
                couponId = uri.getQueryParameter("couponId");
                cardNumber = uri.getQueryParameter("secureCardNumber");
            }
            // A missing id or card number sends the user to LoadingActivity. For example, a link
            // with couponId but no secureCardNumber makes cardNumber null and redirects instead of
            // calling requestAddCoupon.
            if ( (couponId == null || cardNumber == null) || ( (queryString == null) && couponId.isEmpty() ) ) {
                Intent i = new Intent(getApplicationContext(), LoadingActivity.class);
                Utils.launchActivity(this, i);
            } else {
                requestAddCoupon(couponId, cardNumber);
            }
        }
    }

    /**
     * Binds every view and reads login state and the saved card before any request can run.
     * onCreate calls it first because requestAddCoupon and the response listeners depend on these
     * fields. It also wires the three buttons.
     */
    private void initView() {
        titleV = (TextView) findViewById(R.id.dialog_title);

        couponImage = (ImageView) findViewById(R.id.coupon_image);
        message1 = (TextView) findViewById(R.id.page_message_1);

        message2 = (TextView) findViewById(R.id.page_message_2);
        loginBtn = (Button) findViewById(R.id.login_button);
        errorMessage = (TextView) findViewById(R.id.error_message);
        okBtn = (Button) findViewById(R.id.ok_button);

        mListView = (ListView) findViewById(R.id.coupon_listview);
        contentHolder = (RelativeLayout) findViewById(R.id.content_holder);
        loadingHolder = (RelativeLayout) findViewById(R.id.loading_holder);
        errorMessageHolder = (RelativeLayout) findViewById(R.id.error_message_holder);
        mDivider = findViewById(R.id.page_divider);
        activationBtn2 = (Button) findViewById(R.id.activation_button_2);

        SDMPreference mPref = SDMPreference.getInstance(this);
        isLogin = mPref.isLogin();
        savedCardNumber = mPref.getCardNumber();


        // The login button has two roles. In unactivated-account mode setScreenMode relabels it as
        // the email-activation option. In every other mode it continues to home or login.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( screenMode == SCREEN_MODE_COUPON_UNACTIVATED_ACCOUNT ) {
                    //activate CLICKED
                    SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Activation Flow", "Tap", "Activation By Email");


                    // Asks the server to send an activation email for the card number stored by
                    // the unactivated-account branch, marked as a secure card number.
                    ActivateEmailRequest mActivateEmailRequest = new ActivateEmailRequest();
                    mActivateEmailRequest.setCardNumbaer(cardNumber);
                    mActivateEmailRequest.setIsCardNumberSecureL2C( L2C_IsUsingEncryptedCardNum );

                    mActivateEmailRequest.request(new APIResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // Only ResponseState.ResponseCode is checked. "OK" records the pending
                            // email activation in preferences and shows a dialog naming the masked
                            // email.
                            ActivateEmailResponse mResponse = (ActivateEmailResponse) new JsonParser(ActivateEmailResponse.class).parse(response);

                            if (TextUtils.equals(mResponse.ResponseState.ResponseCode, "OK")) {
                                SDMPreference.getInstance(LoadingCouponByEmailActivity.this).setIN_ACTIVITY_EMAIL("Y");
                                final SDMDialog dialog = new SDMDialog(LoadingCouponByEmailActivity.this);
                                dialog.setTitle(R.string.new_account_activation);
                                dialog.setContentText(getString(R.string.an_email_to_activate, SDMUtils.setEmailMasked(mResponse.Email)));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                                    @Override
                                    public void onDialogPositiveClick(SDMDialog dialog) {
                                        // Tapping OK on the confirmation dialog closes this
                                        // screen.
                                        finish();
                                    }

                                    @Override
                                    public void onDialogNegativeClick(SDMDialog dialog) {

                                    }
                                });
                                dialog.show();
                            } else {
                                // Any other code shows a no-email error whose negative button
                                // dials the support number.
                                SDMUtils.showServerError(
                                        LoadingCouponByEmailActivity.this
                                        , getString(R.string.no_email_on_file)
                                        , getString(R.string.call_csr)
                                        , new SDMDialog.SDMDialogListener() {
                                            @Override
                                            public void onDialogPositiveClick(
                                                    SDMDialog dialog) {
                                            }

                                            @Override
                                            public void onDialogNegativeClick(
                                                    SDMDialog dialog) {
                                                call(getString(R.string.shoppers_phone_number));
                                            }
                                        });
                            }
                        }
                    }, new APIResponseErrorListener() {
                        // The error callbacks for the activation request do nothing, so the screen
                        // stays as it is.
                        @Override
                        public void onError(boolean errorState, String msgCode,
                                            int errorCode, String errorDetail) {

                        }

                        @Override
                        public boolean onGlobalError(String msgCode, int errorCode,
                                                     String errorDetail) {
                            return false;
                        }
                    });
                } else {
                    // After a replayed request the button reads "continue" and goes straight to
                    // HomeActivity with the masked card number, whether or not the user is signed
                    // in.
                    if( cardIsRecentlyActivated ) {
                        launchHome();
                        finish();

                    } else {
                        // Logs which result screen the tap came from before navigating.
                        switch (screenMode) {
                            case SCREEN_MODE_COUPON_LOADED:
                                SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "Coupon Expired Login");
                                break;
                            case SCREEN_MODE_COUPON_EXPIRED:
                                SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "Coupon Expired Login");
                                break;
                            case SCREEN_MODE_COUPON_ALREADY_LOADED:
                                SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "Coupon Already Loaded Login");
                                break;
                            case SCREEN_MODE_COUPON_UNAVAILABLE:
                                SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "Coupon Unavailable Login");
                                break;
                        }
                        // Signed-in users go home and everyone else goes through launchLogin. Both
                        // paths finish this activity.
                        if (isLogin) {
                            launchHome();
                        } else {
                            launchLogin();
                        }
                        finish();
                    }
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Second activation option: opens ActivateActivity with the card number and the flags for
        // which security answers are on file, then closes this screen.
        activationBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Activation Flow", "Tap", "Activation By Security Questions");


                Intent i = new Intent(LoadingCouponByEmailActivity.this, ActivateActivity.class);
                i.putExtra("EXTRA_CARD_NUMBER", cardNumber);
                i.putExtra(ActivateActivity.IS_HAVING_DOB, isDateOfBirth);
                i.putExtra(ActivateActivity.IS_HAVING_POSTALCODE, isPostalCodeAvailable);
                i.putExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, isSecurityHint);
                Utils.launchActivity(LoadingCouponByEmailActivity.this, i);
                LoadingCouponByEmailActivity.this.finish();
            }
        });

    }

    /**
     * Opens HomeActivity with EXTRA_HOME_DIALOG set to 1 and the masked card number. The caller
     * finishes this activity.
     */
    private void launchHome() {
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.putExtra("EXTRA_HOME_DIALOG", 1);
        i.putExtra("EXTRA_CARD_NUMBER", maskedCardNum);
        Utils.launchActivity(this, i);
    }

    /**
     * Chooses between LoadingActivity and LoginActivity. Only a signed-out user with a null saved
     * card goes to LoadingActivity with SHOULD_OPEN. An empty-string saved card still goes to
     * LoginActivity in mode 0.
     */
    private void launchLogin() {
        if ( !isLogin && (savedCardNumber == null) ) {
            Intent i = new Intent(getApplicationContext(),
                    ca.telmefen.android.shoppers.sdm.activities.LoadingActivity.class);
            i.putExtra("SHOULD_OPEN", "TRUE");
            Utils.launchActivity(this, i);
        } else {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.putExtra("EXTRA_LOGIN_MODE", 0);
            Utils.launchActivity(this, i);
        }
    }

    /**
     * Handles taps on the view with id btn_close. It logs a close event labelled by the current
     * screenMode and finishes; taps on other views are ignored.
     */
    public void onClick(View v) {
        if (R.id.btn_close == v.getId()) {

            switch (screenMode) {
                case SCREEN_MODE_COUPON_LOADED:
                    SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "Coupon Loaded Close");
                    break;
                case SCREEN_MODE_COUPON_EXPIRED:
                    SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "Coupon Expired Close");
                    break;
                case SCREEN_MODE_COUPON_ALREADY_LOADED:
                    SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "Coupon Already Loaded Close");
                    break;
                case SCREEN_MODE_COUPON_UNAVAILABLE:
                    SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "Coupon Unavailable Close");
                    break;
            }
            this.finish();
        }
    }



    /**
     * Stores the card number and asks the server about the card with CheckCardRequest. On an "OK"
     * reply it copies the activation options. If the card is not activated, it hands off to
     * activateAccountCallToAction.
     */
    private void NavigateUserThroughActivationProcess(String cardNumber) {

        this.cardNumber = cardNumber;
        CheckCardRequest mRequest = new CheckCardRequest();
        mRequest.setCardNumbaer(cardNumber);
        mRequest.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                AuthResponse mResponse = (AuthResponse) new JsonParser(AuthResponse.class)
                        .parse(response);
                // An unparseable reply is dropped silently, and replies that are not "OK" also
                // cause no change.
                if (mResponse == null) {
                    return;
                }
                if (TextUtils.equals(mResponse.ResponseState.ResponseCode, "OK")) {

                    // Without AvailableActivationData the flags keep their earlier values, and
                    // those values are then used to choose the activation path.
                    if( mResponse.AvailableActivationData != null ) {
                        isEmailAvailable = mResponse.AvailableActivationData.EmailAddress;
                        isPostalCodeAvailable = mResponse.AvailableActivationData.PostalCode;
                        isDateOfBirth = mResponse.AvailableActivationData.DateOfBirth;
                        isSecurityHint = mResponse.AvailableActivationData.SecurityHint;
                        LoadingCouponByEmailActivity.this.emailAddress = mResponse.AvailableActivationData.Email;
                    }
                    if (!mResponse.CardActivated) {
                        activateAccountCallToAction();
                    }
                    return;
                }
            }
        }, LoadingCouponByEmailActivity.this);
    }

    /**
     * Picks an activation route from the four availability flags. Example: no email but a postal
     * code opens ActivateActivity. An email plus a date of birth opens ActivateByEmailActivity
     * with security_enabled true. An email and none of the three answers goes through the third
     * test with security_enabled false.
     */
    private void activateAccountCallToAction() {
        if (!isEmailAvailable && (isPostalCodeAvailable || isDateOfBirth || isSecurityHint)) {
            //activate by security questions
            Intent i = new Intent(LoadingCouponByEmailActivity.this, ActivateActivity.class);
            i.putExtra("EXTRA_CARD_NUMBER", cardNumber);
            i.putExtra(ActivateActivity.IS_HAVING_DOB, isDateOfBirth);
            i.putExtra(ActivateActivity.IS_HAVING_POSTALCODE, isPostalCodeAvailable);
            i.putExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, isSecurityHint);
            Utils.launchActivity(LoadingCouponByEmailActivity.this, i);
        } else if (isEmailAvailable && (isPostalCodeAvailable || isDateOfBirth || isSecurityHint)) {
            //                            activate by email with security question's checks
            Intent i = new Intent(LoadingCouponByEmailActivity.this, ActivateByEmailActivity.class);
            new Intent(LoadingCouponByEmailActivity.this, ActivateByEmailActivity.class);
            i.putExtra("EXTRA_CARD_NUMBER", cardNumber);
            i.putExtra("EXTRA_EMAIL", emailAddress);
            i.putExtra("security_enabled", true);
            i.putExtra(ActivateActivity.IS_HAVING_DOB, isDateOfBirth);
            i.putExtra(ActivateActivity.IS_HAVING_POSTALCODE, isPostalCodeAvailable);
            i.putExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, isSecurityHint);
            Utils.launchActivity(LoadingCouponByEmailActivity.this, i);
        } else if (isEmailAvailable && !isAllTrue()) {
            //                            activate by email without security questions when all of them false
            Intent i = new Intent(LoadingCouponByEmailActivity.this, ActivateByEmailActivity.class);
            i.putExtra("EXTRA_CARD_NUMBER", cardNumber);
            i.putExtra("EXTRA_EMAIL", emailAddress);
            i.putExtra("security_enabled", false);
            i.putExtra(ActivateActivity.IS_HAVING_DOB, isDateOfBirth);
            i.putExtra(ActivateActivity.IS_HAVING_POSTALCODE, isPostalCodeAvailable);
            i.putExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, isSecurityHint);
            Utils.launchActivity(LoadingCouponByEmailActivity.this, i);
        } else {
            if (getResources().getBoolean(R.bool.isPharmaprix)) {
                SDMUtils.showNoEmailServerError(
                        LoadingCouponByEmailActivity.this, getString(R.string.new_pharma_no_email_on_file),
                        getString(R.string.call_csr), getString(R.string.new_call_csr), getString(R.string.set_pwd),
                        null, null, false);
            } else {
                SDMUtils.showNoEmailServerError(
                        LoadingCouponByEmailActivity.this, getString(R.string.new_no_email_on_file),
                        getString(R.string.call_csr), getString(R.string.new_call_csr), getString(R.string.set_pwd),
                        null, null, false);
            }
        }

    }


    /**
     * Returns true when at least one of postal code, date of birth or security hint is available.
     * The third branch above therefore matches an email with none of them.
     */
    private boolean isAllTrue() {
        return isPostalCodeAvailable || isDateOfBirth || isSecurityHint;
    }

    /**
     * Builds a tel: URI from the trimmed number. ACTION_CALL dials directly and, on Android, needs
     * the CALL_PHONE permission to start.
     */
    private void call(String phoneNumber) {

        String toCall = "tel:" + phoneNumber.trim();
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(toCall));
        startActivity(intent);
    }

    /**
     * Reads the add-coupon reply. It first parses BaseResponse to get ResponseState, then parses
     * the same JSON again as CouponResponse or AuthResponse depending on MsgCode. Outside the
     * unactivated-account case, a signed-in user who has not just activated is sent to
     * CouponActivity with the matching mode and this screen finishes. Everyone else sees the
     * result here.
     */
    private APIResponseListener mAddCouponPubliclyListener = new APIResponseListener() {

        @Override
        public void onResponse(String jsonStr) {
            LogUtility.d(TAG, "response - " + jsonStr);
            BaseResponse mResponse = (BaseResponse) new JsonParser(BaseResponse.class)
                    .parse(jsonStr);
            // A reply that cannot be parsed is handled like an unavailable coupon.
            if (mResponse == null) {
                if (!isLogin) {//no login
                    loadingHolder.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.VISIBLE);
                    errorMessageHolder.setVisibility(View.GONE);
                    setScreenMode(SCREEN_MODE_COUPON_UNAVAILABLE);
                } else {
                    Intent i1 = new Intent(LoadingCouponByEmailActivity.this, CouponActivity.class);
                    i1.putExtra("EXTRA_TAB_EFFECT", true);
                    i1.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                    // REORDER_TO_FRONT brings an existing CouponActivity forward instead of
                    // stacking a new one, and NO_ANIMATION skips the transition.
                    i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i1);
                    LoadingCouponByEmailActivity.this.finish();
                }
                return;
            }
            // Success needs both ResponseCode "OK" and MsgCode "1000000". The MsgCode branches
            // below are checked without looking at ResponseCode.
            if (TextUtils.equals(mResponse.ResponseState.ResponseCode,
                    "OK")
                    && TextUtils.equals(mResponse.ResponseState.MsgCode,
                    "1000000")) {
                CouponResponse response = (CouponResponse) new JsonParser(CouponResponse.class)
                        .parse(jsonStr);
                // Only the first coupon is shown, wrapped in a one-item list. setScreenMode
                // attaches the adapter when the loaded mode is applied.
                if( response != null && response.CouponList!= null && response.CouponList.size() > 0) {
                    List newList = new ArrayList();
                    newList.add( response.CouponList.get(0) );
                    mAdapter = new CouponAdapter(LoadingCouponByEmailActivity.this, newList, true, false);
                }


                // cardIsRecentlyActivated keeps even a signed-in user on this screen, so the
                // "continue" button can lead to HomeActivity.
                if ( isLogin && !cardIsRecentlyActivated ) {
                    Intent i1 = new Intent(LoadingCouponByEmailActivity.this, CouponActivity.class);
                    i1.putExtra("EXTRA_TAB_EFFECT", true);
                    i1.putExtra("EXTRA_COUPON_SCREEN_MODE", 1);
                    if( response != null && response.CouponList!= null && response.CouponList.size() > 0) {
                        i1.putExtra("EXTRA_COUPON", response.CouponList.get(0));
                    }
                    i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i1);
                    LoadingCouponByEmailActivity.this.finish();
                } else {

                    // Switches from the loading panel to the content panel before the mode fills
                    // in the texts.
                    loadingHolder.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.VISIBLE);
                    errorMessageHolder.setVisibility(View.GONE);
                    // An "OK" reply with an empty or missing coupon list is shown as unavailable
                    // rather than loaded.
                    if( response != null && response.CouponList != null && response.CouponList.size() != 0) {
                        setScreenMode(SCREEN_MODE_COUPON_LOADED);

                    } else {
                        setScreenMode(SCREEN_MODE_COUPON_UNAVAILABLE);
                    }
                }
            } else
            if(  TextUtils.equals(mResponse.ResponseState.MsgCode, "4100") ) {
                CouponResponse response = (CouponResponse) new JsonParser(CouponResponse.class)
                        .parse(jsonStr);
                if( response != null && response.CouponList!= null && response.CouponList.size() > 0) {
                    List newList = new ArrayList();
                    newList.add( response.CouponList.get(0) );
                    mAdapter = new CouponAdapter(LoadingCouponByEmailActivity.this, newList, true, false);
                }

                if ( isLogin && !cardIsRecentlyActivated ) {
                    Intent i1 = new Intent(LoadingCouponByEmailActivity.this, CouponActivity.class);
                    i1.putExtra("EXTRA_TAB_EFFECT", true);
                    i1.putExtra("EXTRA_COUPON_SCREEN_MODE", 4);
                    if( response != null && response.CouponList!= null && response.CouponList.size() > 0)
                        i1.putExtra("EXTRA_COUPON", response.CouponList.get(0));
                    i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i1);
                    LoadingCouponByEmailActivity.this.finish();
                } else {
                    loadingHolder.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.VISIBLE);
                    errorMessageHolder.setVisibility(View.GONE);
                    if( response != null && response.CouponList != null && response.CouponList.size() != 0) {
                        setScreenMode(SCREEN_MODE_COUPON_ALREADY_LOADED);
                    } else {
                        setScreenMode(SCREEN_MODE_COUPON_UNAVAILABLE);
                    }
                }
            } else
            if( TextUtils.equals(mResponse.ResponseState.MsgCode, "9005")) {
                if ( isLogin && !cardIsRecentlyActivated) {
                    Intent i1 = new Intent(LoadingCouponByEmailActivity.this, CouponActivity.class);
                    i1.putExtra("EXTRA_TAB_EFFECT", true);
                    i1.putExtra("EXTRA_COUPON_SCREEN_MODE", 2);
                    i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                    startActivity(i1);
                    LoadingCouponByEmailActivity.this.finish();
                } else {
                    loadingHolder.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.VISIBLE);
                    errorMessageHolder.setVisibility(View.GONE);
                    setScreenMode(SCREEN_MODE_COUPON_EXPIRED);
                }
            } else if( TextUtils.equals(mResponse.ResponseState.MsgCode, "9999")) {
                if ( isLogin && !cardIsRecentlyActivated) {
                    Intent i1 = new Intent(LoadingCouponByEmailActivity.this, CouponActivity.class);
                    i1.putExtra("EXTRA_TAB_EFFECT", true);
                    i1.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                    i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i1);
                    LoadingCouponByEmailActivity.this.finish();
                } else {
                    loadingHolder.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.VISIBLE);
                    errorMessageHolder.setVisibility(View.GONE);
                    setScreenMode(SCREEN_MODE_COUPON_UNAVAILABLE);
                }
            } else if( TextUtils.equals(mResponse.ResponseState.MsgCode, "4292012" ) ) {
                AuthResponse response = (AuthResponse) new JsonParser(AuthResponse.class).parse(jsonStr);
                MaskedCardNum obj = (MaskedCardNum) new JsonParser(MaskedCardNum.class).parse(jsonStr);
                maskedCardNum = obj.MaskedCardNumber;
                loadingHolder.setVisibility(View.GONE);
                contentHolder.setVisibility(View.VISIBLE);
                errorMessageHolder.setVisibility(View.GONE);
                // setScreenMode runs before the text and buttons below, because it overwrites
                // message1 and makes activationBtn2 visible. The lines after it then adjust what
                // it set.
                setScreenMode(SCREEN_MODE_COUPON_UNACTIVATED_ACCOUNT);

                SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).screen("Email Load to Card Not Logged In, Unactivated Account");
                SDMAnalytics.getInstance(LoadingCouponByEmailActivity.this).event("Email Load to Card Not Logged In", "Tap", "User Not Activated");

                // Appends a fixed prefix and the masked card number on a new line under the
                // activation message.
                message1.setText(message1.getText().toString() + "\n" + "603207" + " " + obj.MaskedCardNumber);
                isEmailAvailable = response.AvailableActivationData.EmailAddress;
                isPostalCodeAvailable = response.AvailableActivationData.PostalCode;
                isDateOfBirth = response.AvailableActivationData.DateOfBirth;
                isSecurityHint = response.AvailableActivationData.SecurityHint;
                emailAddress = response.AvailableActivationData.Email;

                // The email option appears only with an email on file. The security-question
                // option appears only if at least one of the three answers is available.
                if( isEmailAvailable ) {
                    loginBtn.setVisibility(View.VISIBLE);
                } else {
                    loginBtn.setVisibility(View.GONE);
                }

                if( isPostalCodeAvailable || isDateOfBirth || isSecurityHint ) {
                    activationBtn2.setVisibility(View.VISIBLE);
                } else {
                    activationBtn2.setVisibility(View.GONE);
                }

                // Saves the pending request and the masked number. When this activity is created
                // again and finds a secure card with length above 1, it resends the request with
                // cardIsRecentlyActivated set and then clears these values.
                SDMPreference pref = SDMPreference.getInstance(LoadingCouponByEmailActivity.this);
                pref.setL2C_SecureCard( receivedSecureCardNumber );
                pref.setL2C_MaskedCardNumber( obj.MaskedCardNumber );
                pref.setL2C_CouponId(receivedCouponId);
                pref.setL2C_SavedCardNum( savedCardNumber );

                // Gives the activation buttons the secure card number from the link.
                cardNumber = receivedSecureCardNumber;

            } else {
                if ( isLogin && !cardIsRecentlyActivated) {
                    Intent i1 = new Intent(LoadingCouponByEmailActivity.this, CouponActivity.class);
                    i1.putExtra("EXTRA_TAB_EFFECT", true);
                    i1.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                    i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i1);
                    LoadingCouponByEmailActivity.this.finish();
                } else {
                    loadingHolder.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.VISIBLE);
                    errorMessageHolder.setVisibility(View.GONE);
                    setScreenMode(SCREEN_MODE_COUPON_UNAVAILABLE);
                }
            }
        }
    };


    /**
     * Request failures are handled the same way as an unparseable reply. Signed-out users see the
     * unavailable screen here, and signed-in users are forwarded to CouponActivity with mode 3.
     */
    private APIResponseErrorListener mResponseErrorListener = new APIResponseErrorListener() {

        @Override
        public boolean onGlobalError(String type, int code, String errorDetail) {
            if (!isLogin) {//no login
                loadingHolder.setVisibility(View.GONE);
                contentHolder.setVisibility(View.VISIBLE);
                errorMessageHolder.setVisibility(View.GONE);
                setScreenMode(SCREEN_MODE_COUPON_UNAVAILABLE);
            } else {
                Intent i1 = new Intent(LoadingCouponByEmailActivity.this, CouponActivity.class);
                i1.putExtra("EXTRA_TAB_EFFECT", true);
                i1.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i1);
                LoadingCouponByEmailActivity.this.finish();
            }
            return false;
        }

        @Override
        public void onError(boolean errorState, String msgCode, int errorCode,
                            String errorDetail) {
            if (!isLogin) {//no login
                loadingHolder.setVisibility(View.GONE);
                contentHolder.setVisibility(View.VISIBLE);
                errorMessageHolder.setVisibility(View.GONE);
                setScreenMode(SCREEN_MODE_COUPON_UNAVAILABLE);
            } else {//error
                Intent i1 = new Intent(LoadingCouponByEmailActivity.this, CouponActivity.class);
                i1.putExtra("EXTRA_TAB_EFFECT", true);
                i1.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i1);
                LoadingCouponByEmailActivity.this.finish();
            }
        }

    };

    /**
     * Records the id and card for a possible replay, then sends the add-coupon request with the
     * local time. Both arguments must be non-null because they are trimmed. The reply goes to
     * mAddCouponPubliclyListener, and failures go to mResponseErrorListener.
     */
    private void requestAddCoupon(String couponId, String cardNumber) {
        receivedSecureCardNumber = cardNumber;
        receivedCouponId = couponId;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        AddCouponsPubliclyRequest mRequest = new AddCouponsPubliclyRequest();
        mRequest.setLocalTimeStamp(calendar.getTime());
        mRequest.setCouponId(couponId.trim());
        mRequest.setSecureCardNumber(cardNumber.trim());
        // The app's saved card is attached only when non-empty, so a request from a fresh install
        // carries just the secure card from the link.
        if (savedCardNumber != null && !savedCardNumber.isEmpty() ) {
            mRequest.setAppCardNumber(savedCardNumber);
        }
        mRequest.setIsCardNumberSecureL2C( L2C_IsUsingEncryptedCardNum );
        mRequest.request(mAddCouponPubliclyListener, mResponseErrorListener);
    }

    /**
     * Stores the mode and fills in the title, messages and either the coupon list or an
     * illustration. The loaded and already-loaded modes show the list, using mAdapter only if it
     * was built. In the four result modes, cardIsRecentlyActivated swaps the button label to
     * "continue" and uses the second view-offers message.
     */
    private void setScreenMode(int mode) {
        screenMode = mode;
        switch (screenMode) {
            case SCREEN_MODE_COUPON_LOADED:
                titleV.setText(getString(R.string.load_coupon_title_coupon_loaded_to_card));
                message1.setText(getString(R.string.load_coupon_message_coupon_loaded));
                couponImage.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if( mAdapter != null ) {
                    mListView.setAdapter(mAdapter);
                }
                SDMAnalytics.getInstance(this).screen("Email Load to Card Not Logged In Coupon Added");
                if( cardIsRecentlyActivated ) {
                    loginBtn.setText(getString(R.string.load_coupon_btn_continue));
                    message2.setText(getString(R.string.load_coupon_message_view_offers2));

                } else {
                    message2.setText(getString(R.string.load_coupon_message_view_offers));
                }
                break;
            case SCREEN_MODE_COUPON_EXPIRED:
                titleV.setText(getString(R.string.load_coupon_title_coupon_expired));
                message1.setText(getString(R.string.load_coupon_message_coupon_expired));
                message2.setText(getString(R.string.load_coupon_message_view_offers));
                couponImage.setImageResource(R.drawable.dialog_coupon_expired);
                couponImage.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                SDMAnalytics.getInstance(this).screen("Email Load to Card Not Logged In Coupon Expired");
                if( cardIsRecentlyActivated ) {
                    loginBtn.setText(getString(R.string.load_coupon_btn_continue));
                    message2.setText(getString(R.string.load_coupon_message_view_offers2));
                } else {
                    message2.setText(getString(R.string.load_coupon_message_view_offers));
                }
                break;
            case SCREEN_MODE_COUPON_UNAVAILABLE:
                titleV.setText(getString(R.string.load_coupon_title_coupon_unavailable));
                message1.setText(getString(R.string.load_coupon_message_coupon_unavailable));
                message2.setText(getString(R.string.load_coupon_message_view_offers));
                couponImage.setImageResource(R.drawable.dialog_coupon_unavailable);
                couponImage.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                SDMAnalytics.getInstance(this).screen("Email Load to Card Not Logged In Coupon Unavailable");
                if( cardIsRecentlyActivated ) {
                    loginBtn.setText(getString(R.string.load_coupon_btn_continue));
                    message2.setText(getString(R.string.load_coupon_message_view_offers2));
                } else {
                    message2.setText(getString(R.string.load_coupon_message_view_offers));
                }
                break;
            case SCREEN_MODE_COUPON_ALREADY_LOADED:
                titleV.setText(getString(R.string.load_coupon_title_coupon_already_loaded));
                message1.setText(getString(R.string.load_coupon_message_coupon_already_loaded));
                message2.setText(getString(R.string.load_coupon_message_view_offers));
                couponImage.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if( mAdapter != null ) {
                    mListView.setAdapter(mAdapter);
                }
                SDMAnalytics.getInstance(this).screen("Email Load to Card Not Logged In Coupon Already Loaded");
                if( cardIsRecentlyActivated ) {
                    loginBtn.setText(getString(R.string.load_coupon_btn_continue));
                    message2.setText(getString(R.string.load_coupon_message_view_offers2));
                } else {
                    message2.setText(getString(R.string.load_coupon_message_view_offers));
                }
                break;
            // Hides the second message and the divider and relabels the login button as the
            // email-activation option. The response handler may hide either button again
            // afterwards.
            case SCREEN_MODE_COUPON_UNACTIVATED_ACCOUNT:
                titleV.setText(getString(R.string.load_coupon_title_activate_your_account));
                message1.setText(getString(R.string.load_coupon_message_activate_account));
                message2.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
                couponImage.setImageResource(R.drawable.dialog_coupon_unactivated_account);
                couponImage.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                loginBtn.setText(getString(R.string.new_activate_by_email_option1));
                activationBtn2.setVisibility(View.VISIBLE);


                break;
            // Any mode outside 1 to 5, such as 6 from an intent extra, is treated as unavailable.
            // For signed-out users that means one recursive call with mode 3, which ends in its
            // case. Signed-in users are forwarded to CouponActivity.
            default:
                if (!isLogin) {//no login
                    loadingHolder.setVisibility(View.GONE);
                    contentHolder.setVisibility(View.VISIBLE);
                    errorMessageHolder.setVisibility(View.GONE);
                    setScreenMode(SCREEN_MODE_COUPON_UNAVAILABLE);
                } else {
                    Intent i = new Intent(this, CouponActivity.class);
                    i.putExtra("EXTRA_TAB_EFFECT", true);
                    i.putExtra("EXTRA_COUPON_SCREEN_MODE", 3);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The order matters: the layout must exist before initView binds views, and initView must read
     * the saved card before any request is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_coupon_by_email);
        initView();

        SDMPreference pref = SDMPreference.getInstance(this);

        // A stored secure card longer than one character marks a request saved by an
        // unactivated-account reply. A cleared value of "" has length 0 and leads to normal intent
        // handling.
        if (( pref.getL2C_SecureCard()).length() > 1) {
            cardIsRecentlyActivated = true;
            maskedCardNum = pref.getL2C_MaskedCardNumber();
            // The request is sent first, then every saved value is cleared, including the identity
            // token, so the next launch does not resend it.
            requestAddCoupon(pref.getL2C_CouponId(), pref.getL2C_SecureCard());
            pref.setL2C_SecureCard("");
            pref.setL2C_IdentityToken("");
            pref.setL2C_CouponId("");
            pref.setL2C_SavedCardNum("");
            pref.setL2C_MaskedCardNumber("");
        } else {
            extractReceiveData();
        }
    }

    /**
     * Target type for JsonParser, used only to read MaskedCardNumber from the unactivated-account
     * reply.
     */
    public class MaskedCardNum {
        public String MaskedCardNumber;
    }
}
