/*
 * Runs a four-page card-activation wizard held in a ViewFlipper: a verification question, the
 * personal profile, a password, then contact and consent details. Entry starts either from a card
 * number extra or from an identity token taken from the launch URI or the AUTH_TOKEN extra; the
 * token path asks the server to validate it and jumps straight to the profile page. mProfile,
 * mCardNumber and mIdentityToken carry data from page to page, and requestType records which
 * request is pending so the network and server error callbacks can resend it. After activation
 * succeeds, login data is stored, coupons, points and slides are fetched together, and the home
 * screen opens once all three finish or a 60-second timer runs out.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMConstants;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.NetworkRecoverInterface;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ServerErrorRecoverInterface;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.ActivateAccountRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.ActivateCardRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.AllCouponRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.CheckCardRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.GetPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.SlideContentRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.ValidateIdentityProfileTokenRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.ActivateResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.AuthResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetPointsResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.SlideContentResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.PasswordStrength;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.Profile.Address;
import ca.telmefen.android.shoppers.sdm.model.Profile.Address.AddressLine;
import ca.telmefen.android.shoppers.sdm.model.Profile.Gender;
import ca.telmefen.android.shoppers.sdm.model.Profile.LineType;
import ca.telmefen.android.shoppers.sdm.model.Profile.Telephone;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.PasswordStrengthChecker;
import ca.telmefen.android.shoppers.sdm.views.SDMAlertDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMDatePickerDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.ViewUtils;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.FormatValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ActivateActivity extends BaseActivity implements NetworkRecoverInterface,
        ServerErrorRecoverInterface, PasswordStrengthChecker.PasswordChecker, SDMAlertDialog.SDMAlertDialogListener,
        SDMAlertDialog.SDMAlertNeutralDialogListener, APIResponseErrorListener {

    /**
     * Log tag, used when placing a phone call throws a SecurityException.
     */
    private final String TAG = "ActivateActivity";
    /**
     * Intent extra keys read in onCreate. AUTH_TOKEN carries the identity token when the activity
     * is not opened from a URI.
     */
    public static String AUTH_TOKEN = "auth_token";
    /**
     * The three HAVING flags choose which verification questions exist. They are read only when
     * IS_HAVING_DOB is present, and each missing one defaults to true.
     */
    public static String IS_HAVING_DOB = "having_dob";
    public static String IS_HAVING_POSTALCODE = "having_postalcode";
    public static String IS_HAVING_SECURITY_HINT = "having_hint";

    /**
     * Child indices of mViewFlipper, used by onBackPressed. They must follow the child order in
     * the layout: verify, personal, password, communication.
     */
    private final int PAGE_VERIFY = 0;
    private final int PAGE_PERSONAL = 1;
    private final int PAGE_PASSWORD = 2;
    private final int PAGE_COMMUNICATION = 3;

    private ViewFlipper mViewFlipper;
    /**
     * Rebuilt on every step-one submit, so only the answer visible at that moment is sent.
     * onDatePickerClick reads its birth date to seed the picker.
     */
    private ActivateCardRequest activateCardRequest;
    LinearLayout fullPageLoading;
    /**
     * Completion flags for the three fetches after activation. finishProcess leaves for the home
     * screen only when all three are true.
     */
    boolean isGetCouponsComplete = false;
    boolean isGetSlidesComplete = false;
    boolean isGetPointsComplete = false;
    boolean isCardActivated = false;
    /**
     * Fallback timer started by getRequiredData. It is cancelled by finishProcess and onStop.
     */
    Timer timer;
    private TextView mConfirmHint;
    private EditText pwdEditText, confirmEditText;
    private EditText postcodeEditText, securtyEditText;
    TextView cardNumText;
    private TextView dateText, questionTitle, tryTimesTitle, mActivateHint;
    /**
     * Keeps the picked birth date because checkActivate replaces activateCardRequest, which drops
     * the date set on the old request. It is copied into the new request on submit.
     */
    private Date selectedDOB;
    private String mCardNumber;

    private LinearLayout caslContent;

    private PasswordStrengthChecker mPasswordStrengthChecker;
    private TextView mPWDHint;
    private EditText promoCodeEdit, firstNameEdit, lastNameEdit;
    private EditText streetNum, streetName, unitNum, cityName, postalCode, phoneEdit;
    private SDMTextView brithDayText, provinceText;
    private RadioButton maleRadio, femaleRadio;
    private RadioButton caslOptionYes, caslOptionNo;
    private Profile mProfile;
    /**
     * Token the server accepted: either the validated IdentityToken or the one returned by the
     * card check. setupPWD copies it onto the profile.
     */
    private String mIdentityToken;
    /**
     * Raw token from the launch intent, which may be null. onBackPressed uses its presence to tell
     * that the verify page was skipped.
     */
    private String IdentityToken;
    private RadioGroup gender;

    private Profile.Telephone telephoneUsed;
    /**
     * Request to repeat on error recovery. It is 0 before the card check and 3 before account
     * activation, and every response resets it to -1.
     */
    private int requestType = -1;
    /**
     * Set by pwdWatcher. setupPWD refuses to continue until it is true, so the user must type into
     * the password field at least once.
     */
    private boolean passwordValid = false;
    private boolean isPostalCodeAvailable = false;
    private boolean isDateOfBirth = false;
    private boolean isSecurityHint = false;
    /**
     * Taken from the coupon response and passed to HomeActivity as an extra.
     */
    private boolean isTPRsAvaiable = false;

    private LinearLayout promoLayout;
    /**
     * True when the stored secure-card preference is longer than one character. It adds a flag to
     * both the card check and the activation request.
     */
    private boolean IsCardNumberSecureL2C = false;
    /**
     * Stops a second privacy dialog from opening. It is cleared in the dialog's dismiss listener.
     */
    private boolean dialogShowing;

    /**
     * Shown instead of the formatted mCardNumber whenever it is longer than one character.
     */
    private String maskedCardNumber = "";

    /**
     * Attached to the password field by setupPWDView, which also binds mPWDHint and mConfirmHint;
     * the watcher must not fire before that.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null hint means the password passes the rules in ViewUtils. Only then does it run
            // the strength check, whose result arrives later in onPasswordChecked.
            String errorMessage = ViewUtils.getPWDErrorHint(ActivateActivity.this, s.toString(), false);
            if(errorMessage != null) {
                mPWDHint.setText(errorMessage);
                mPWDHint.setTextColor(getResources().getColor(R.color.password_weak));
                passwordValid = false;
            } else {
                mPasswordStrengthChecker.CheckPassword(s.toString());
                passwordValid = true;
            }


            // The mismatch hint appears only when the password has at least 6 characters, differs
            // from the confirmation, and the confirmation is not empty. For example, password
            // "abcdefg" with confirmation "abc" shows the hint, while password "abc" clears it. If
            // the confirmation is empty, the hint keeps its current text.
            if(pwdEditText.getText().toString().length() >= 6 && !s.toString().equals(confirmEditText.getText().toString())) {
                if(confirmEditText.getText().toString().length() > 0) {
                    mConfirmHint.setText(R.string.pwd_dont_match);
                }
            } else {
                mConfirmHint.setText("");
            }

            // Resets to black because setupPWD paints the fields red or gray on submit.
            pwdEditText.setTextColor(Color.BLACK);
            confirmEditText.setTextColor(Color.BLACK);
        }
    };
    /**
     * Checks the confirmation field. A mismatch is reported only once it reaches 6 characters;
     * shorter input clears the hint.
     */
    private TextWatcher confirmWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().length() >= 6 && !s.toString().equals(pwdEditText.getText().toString())) {
                mConfirmHint.setText(R.string.pwd_dont_match);
            } else {
                mConfirmHint.setText("");
            }

            pwdEditText.setTextColor(Color.BLACK);
            confirmEditText.setTextColor(Color.BLACK);
        }
    };

    /**
     * Lists the province names, and the tapped index picks the entry at the same position in
     * province_codes, so both arrays must have the same order and length. The chosen, possibly
     * localized, code goes into provinceText, and validate converts it back with
     * getProvinceCodeEnglish.
     */
    public void onSelectProvince(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.SDMAlert));
        builder.setTitle(getString(R.string.vib_please_select));
        ArrayAdapter<CharSequence> provinceAdapter = ArrayAdapter.createFromResource(this,
                R.array.province_names, R.layout.row_single_choice);
        final String[] proviceCodes = this.getResources().getStringArray(R.array.province_codes);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(provinceAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String provinceCode = proviceCodes[which];
                provinceText.setText(provinceCode);
                provinceText.setTextColor(getResources().getColor(R.color.text_dark));
            }
        });

        builder.show();
    }

    /**
     * Picks the starting verification question from the three flags. Postal code replaces the date
     * when the birth date is unavailable. The security field shows only when it is the sole
     * option. The "don't know" link switches to the need-help text when the shown question is the
     * last one left; for example, birth date alone, or postal code without a security hint. When
     * the birth date is available, the date field stays.
     */
    private void hideFields() {
        if(isDateOfBirth && !isPostalCodeAvailable && !isSecurityHint) {
            ((TextView)findViewById(R.id.dont_know)).setText(R.string.i_dont_know_need_help);
        }
        if (!isDateOfBirth && isPostalCodeAvailable && !isSecurityHint) {
            ((TextView)findViewById(R.id.dont_know)).setText(R.string.i_dont_know_need_help);
        }

        if(isPostalCodeAvailable && !isDateOfBirth) {
            dateText.setVisibility(View.GONE);
            questionTitle.setText(R.string.postcode);
            postcodeEditText.setVisibility(View.VISIBLE);
        }

        if(isSecurityHint && !isPostalCodeAvailable && !isDateOfBirth) {
            dateText.setVisibility(View.GONE);
            postcodeEditText.setVisibility(View.GONE);
            questionTitle.setText(R.string.security_code);
            securtyEditText.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.dont_know)).setText(R.string.i_dont_know_need_help);
        }
    }

    // Checks whether the email activation screen is on top of any running task
    private boolean isActivationByEmailVisible() {
        ArrayList<String> runningActivities = new ArrayList<String>();
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < runningTasks.size(); i++) {
            runningActivities.add(0, runningTasks.get(i).topActivity.toString());
        }
        return runningActivities.contains("ComponentInfo{com.app/ca.telmefen.android.shoppers.sdm.activities.ActivateByEmailActivity}");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the first page opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );
        setContentView(R.layout.activity_activate);
        // Non-cancellable spinner shown at once. On the token path, the validation callback or
        // setUpFields dismisses it.
        progressDialog = new SDMProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();


        // Full-page loading view, shown only while the identity token is being validated.
        fullPageLoading = (LinearLayout) findViewById(R.id.flyer_fullpage_loading);
        ((SDMApplication) getApplication()).setCardViewEnabled(false);

        SDMPreference sdmPref = SDMPreference.getInstance(this);

        maskedCardNumber = sdmPref.getL2C_MaskedCardNumber();
        if (sdmPref.getL2C_SecureCard().length() > 1)
            IsCardNumberSecureL2C = true;

        Intent receiveIntent = getIntent();
        // The last path segment of a launch URI is the token. When the email-activation preference
        // is "N", a LoginActivity is also started, but this activity still finishes its setup.
        Uri token = receiveIntent.getData();
        if (token != null) {
            IdentityToken = token.getLastPathSegment();
            if (sdmPref.getIN_ACTIVITY_EMAIL().equals("N")) {

                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("EXTRA_LOGIN_MODE", 0);
                startActivity(loginIntent);
            }

        } else {
            IdentityToken = getIntent().getStringExtra(AUTH_TOKEN);
        }

        // Without IS_HAVING_DOB, all three question flags keep their default of false, and
        // hideFields leaves the date question showing.
        if (receiveIntent.hasExtra(IS_HAVING_DOB)) {
            isDateOfBirth = receiveIntent.getBooleanExtra(IS_HAVING_DOB, true);
            isSecurityHint = receiveIntent.getBooleanExtra(IS_HAVING_SECURITY_HINT, true);
            isPostalCodeAvailable = receiveIntent.getBooleanExtra(IS_HAVING_POSTALCODE, true);
        }
        // Null on the email-token path, where the validation response fills it in.
        mCardNumber = receiveIntent.getStringExtra("EXTRA_CARD_NUMBER");

        cardNumText = (TextView) findViewById(R.id.text_card_num);
        if (sdmPref.getL2C_MaskedCardNumber().length() > 1) {
            String maskedCard = sdmPref.getL2C_MaskedCardNumber();
            cardNumText.setText(SDMUtils.formatCardNumber(maskedCard));
        } else {

            cardNumText.setText(SDMUtils.formatCardNumber(mCardNumber));
        }

        activateCardRequest = new ActivateCardRequest();
        activateCardRequest.setCardNumber(mCardNumber);
        mViewFlipper = (ViewFlipper) findViewById(R.id.introPages);
        pwdEditText = (EditText) findViewById(R.id.edit_pwd);
        confirmEditText = (EditText) findViewById(R.id.edit_confirm_pwd);
        dateText = (TextView) findViewById(R.id.select_date);
        questionTitle = (TextView) findViewById(R.id.question_title);
        tryTimesTitle = (TextView) findViewById(R.id.times_tries);
        // Starting attempt count. After a failed check, showActivateError replaces it with the
        // server's RemainingAttempts.
        tryTimesTitle.setText(getString(R.string.only_times_tries, "5"));

        mActivateHint = (TextView) findViewById(R.id.hint);
        caslContent = (LinearLayout) findViewById(R.id.casl_content);
        caslContent.setVisibility(View.GONE);
        caslOptionYes = (RadioButton) findViewById(R.id.radio_yes);
        caslOptionNo = (RadioButton) findViewById(R.id.radio_no);
        promoCodeEdit = (EditText) findViewById(R.id.edit_promo);
        firstNameEdit = (EditText) findViewById(R.id.edit_firstname);
        lastNameEdit = (EditText) findViewById(R.id.edit_lastname);
        brithDayText = (SDMTextView) findViewById(R.id.enter_date);
        gender = (RadioGroup) findViewById(R.id.gender);
        femaleRadio = (RadioButton) findViewById(R.id.radio_female);
        maleRadio = (RadioButton) findViewById(R.id.radio_male);
        streetNum = (EditText) findViewById(R.id.edit_street_num);
        streetName = (EditText) findViewById(R.id.edit_street_name);
        unitNum = (EditText) findViewById(R.id.edit_unit);
        cityName = (EditText) findViewById(R.id.edit_city);
        provinceText = (SDMTextView) findViewById(R.id.province_text);
        postalCode = (EditText) findViewById(R.id.edit_postcode2);

        // setFilters replaces the view's whole filter array, so the restricted filter becomes the
        // only input filter on each field.
        firstNameEdit.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});
        lastNameEdit.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});
        streetName.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});
        cityName.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});
        provinceText.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});

        unitNum.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});
        streetNum.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});
        cityName.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});
        provinceText.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});

        postcodeEditText = (EditText) findViewById(R.id.edit_postcode);
        postcodeEditText.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});
        securtyEditText = (EditText) findViewById(R.id.edit_security);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        // Formats the phone number while it is typed. activateProfile strips the separators again
        // before checking the length.
        phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mPasswordStrengthChecker = new PasswordStrengthChecker(this);
        mPasswordStrengthChecker.setPasswordChecker(this);

        // Password fields take the promo field's typeface so all inputs render in the same font.
        pwdEditText.setTypeface(promoCodeEdit.getTypeface());
        confirmEditText.setTypeface(promoCodeEdit.getTypeface());

        // Must run after the question views are bound, since it changes their visibility and text.
        hideFields();

        // Token validation runs only without a card number extra and when the email-activation
        // preference is "Y". The request is built from the IdentityToken field.
        if (mCardNumber == null && (sdmPref.getIN_ACTIVITY_EMAIL().equals("Y"))) {
            fullPageLoading.setVisibility(View.VISIBLE);
            validateIdentityTokenValid(IdentityToken);
        }


        SDMAnalytics.getInstance(this).screen("Activation Step 1 Validate");
    }

    /**
     * Outcomes after parsing: an unparsable reply shows a server error and leaves; a non-OK code
     * sets SDMConstants.EXTRA_DIALOG and leaves. An OK reply whose card matches the stored card
     * marks the card as already activated and leaves. Any other OK reply fills the profile page.
     * Leaving launches HomeActivity when this is the task root; otherwise it calls the base
     * onBackPressed, which skips this class's page-aware override.
     */
    private void validateIdentityTokenValid(String activationByEmailToken) {

        final ValidateIdentityProfileTokenRequest identityProfileTokenRequest = new ValidateIdentityProfileTokenRequest();
        identityProfileTokenRequest.setIdentityToken(IdentityToken);
        identityProfileTokenRequest.request(new APIResponseListener() {

            @Override
            public void onResponse(String response) {
                JsonParser jParser = new JsonParser(ActivateResponse.class);
                ActivateResponse activateRes = (ActivateResponse) jParser.parse(response);
                SDMPreference sdmPref = SDMPreference.getInstance(ActivateActivity.this);

                if (activateRes != null) {
                    if (TextUtils.equals(activateRes.ResponseState.ResponseCode, "OK")) {
                        mCardNumber = activateRes.CardNumber;
                        mProfile = activateRes.ProfileInfo;
                        mIdentityToken = IdentityToken;
                        if (sdmPref.getCardNumber() != null && sdmPref.getCardNumber().equals(mCardNumber)) {
                            fullPageLoading.setVisibility(View.GONE);
                            // Clears the email-activation preference so a later launch does not
                            // validate the token again.
                            SDMPreference.getInstance(ActivateActivity.this).setIN_ACTIVITY_EMAIL("N");
                            SDMConstants.EXTRA_ALREADY_ACTIVATED = true;
                            if (isTaskRoot()) {
                                SDMUtils.launchActivityWithTabEffect(ActivateActivity.this, HomeActivity.class);
                            } else
                                ActivateActivity.super.onBackPressed();

                        } else {
                            setUpFields();
                        }
                        progressDialog.dismiss();

                    } else {
                        progressDialog.dismiss();
                        SDMConstants.EXTRA_DIALOG = true;
                        if (isTaskRoot()) {
                            SDMUtils.launchActivityWithTabEffect(ActivateActivity.this, HomeActivity.class);
                        } else
                            ActivateActivity.super.onBackPressed();
                    }
                } else {
                    SDMUtils.showMessage(ActivateActivity.this, getString(R.string.error_server));
                    SDMConstants.EXTRA_DIALOG = true;
                    if (isTaskRoot()) {
                        SDMUtils.launchActivityWithTabEffect(ActivateActivity.this, HomeActivity.class);
                    } else
                        ActivateActivity.super.onBackPressed();

                }

            }
        }, this);
    }

    /**
     * Continues the token path: shows the card number, rebuilds the request for the validated
     * card, and prefills the profile page. setupBasicProfileView also moves the flipper from
     * verify to personal.
     */
    private void setUpFields() {
        fullPageLoading.setVisibility(View.GONE);
        if (maskedCardNumber.length() > 1) {
            cardNumText.setText(maskedCardNumber);
        } else {

            cardNumText.setText(SDMUtils.formatCardNumber(mCardNumber));
        }
        activateCardRequest = new ActivateCardRequest();
        activateCardRequest.setCardNumber(mCardNumber);
        setupBasicProfileView(mProfile);
        if (progressDialog.isShowing()) progressDialog.dismiss();

        SDMAnalytics.getInstance(this).event("Activation Step 1 Validate", "Tap", "Step 1 Complete");
    }


    public void onDatePickerClick(View view) {

        // date picker
        int year, month, day;

        // Opens at the birth date already picked, or else at today's month and day twenty years
        // back.
        if (activateCardRequest.getDateOfBirth() == null) {
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR) - 20;
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DATE);

        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(activateCardRequest.getDateOfBirth());
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DATE);
        }


        SDMDatePickerDialog pickerDialog = new SDMDatePickerDialog(ActivateActivity.this, new SDMDatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar selectedTime = Calendar.getInstance();
                selectedTime.setTimeZone(TimeZone.getDefault());
                // Stores the chosen day at local midnight, on both the request and selectedDOB, so
                // the date survives checkActivate rebuilding the request.
                selectedTime.set(year, month, day, 0, 0, 0);

                dateText.setTextColor(Color.BLACK);
                activateCardRequest.setDateOfBirth(selectedTime.getTime());
                selectedDOB = selectedTime.getTime();
                // Adds 1 because Calendar months start at zero. Month index 2 and day 7 become
                // "Y-3-7", which getDisplayDateFormat parses with its yyyy-MM-dd pattern.
                String dob = String.format("%d-%d-%d", year, month + 1, day);
                dateText.setText(getDisplayDateFormat(dob));
                ((TextView) findViewById(R.id.question_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            }
        }, year, month, day, false, true);

        pickerDialog.show();
    }

    //Date Picker for Registration
    public void onBirthDatePickerClick(View view) {
        // date picker
        int year, month, day;
        // mProfile must already be loaded, since its fields are read here. Without a stored birth
        // date, the picker opens twenty years before today.
        if (mProfile.PersonalInformation != null) {
            if (mProfile.PersonalInformation.DateOfBirth == null) {
                Calendar cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR) - 20;
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DATE);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(mProfile.PersonalInformation.DateOfBirth);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DATE);
            }
        } else {
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR) - 20;
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DATE);
        }

        SDMDatePickerDialog pickerDialog = new SDMDatePickerDialog(ActivateActivity.this, new SDMDatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar selectedTime = Calendar.getInstance();
                selectedTime.setTimeZone(TimeZone.getDefault());
                selectedTime.set(year, month, day, 0, 0, 0);

                brithDayText.setTextColor(Color.BLACK);
                // The profile date is set only when PersonalInformation exists, but the tag is
                // always set. validate checks the tag first, then the profile date.
                if (mProfile.PersonalInformation != null) {
                    mProfile.PersonalInformation.DateOfBirth = selectedTime.getTime();
                }
                // The tag keeps the yyyy-MM-dd form; validate treats an empty tag as a missing
                // birthday.
                brithDayText.setTag(formatDate(selectedTime.getTime()));
                String dob = String.format("%d-%d-%d", year, month + 1, day);
                brithDayText.setText(getDisplayDateFormat(dob));
                ((TextView) findViewById(R.id.dob_title)).setCompoundDrawablesWithIntrinsicBounds(0,
                        0, 0, 0);

            }
        }, year, month, day, false, true);

        pickerDialog.show();

    }

    private String formatDate(Date date) {
        // Returns null for a null date instead of formatting.
        String s = date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
        return s;
    }

    /**
     * Turns a yyyy-MM-dd string into display text. Locales whose name starts with "fr" (fr, fr_CA,
     * and so on) get day, full month, year; all others get short month, day, comma, year. A string
     * that cannot be parsed returns null, which TextView.setText shows as empty.
     */
    private String getDisplayDateFormat(String s) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date date = null;
        SimpleDateFormat displayFormat = null;
        try {
            date = inputFormat.parse(s);
            Locale current = Locale.getDefault();
            if (current.toString().startsWith("fr")) {
                displayFormat = new SimpleDateFormat(
                        "dd MMMM yyyy");
            } else {
                displayFormat = new SimpleDateFormat(
                        "MMM dd, yyyy");
            }
            return displayFormat.format(date);
        } catch (ParseException e) {
            return null;
        }

    }


    /**
     * Moves the "don't know" link to the next available question: birth date, then postal code,
     * then security hint, then the call screen. resetHint first clears any error text and attempt
     * count. For example, with the date showing, no postal code and a security hint, the security
     * field appears with the need-help text.
     */
    private void handleClicks() {
        resetHint();
        if (dateText.getVisibility() == View.VISIBLE) {
            if (isPostalCodeAvailable) {
                dateText.setVisibility(View.GONE);
                questionTitle.setText(R.string.postcode);
                postcodeEditText.setVisibility(View.VISIBLE);
                if (!isSecurityHint)
                    ((TextView) findViewById(R.id.dont_know)).setText(R.string.i_dont_know_need_help);
            } else if (isSecurityHint) {
                dateText.setVisibility(View.GONE);
                postcodeEditText.setVisibility(View.GONE);
                questionTitle.setText(R.string.security_code);
                securtyEditText.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.dont_know)).setText(R.string.i_dont_know_need_help);
            } else {
                showCallButton();
            }
        } else if (postcodeEditText.getVisibility() == View.VISIBLE) {
            if (isSecurityHint) {
                dateText.setVisibility(View.GONE);
                postcodeEditText.setVisibility(View.GONE);
                questionTitle.setText(R.string.security_code);
                securtyEditText.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.dont_know)).setText(R.string.i_dont_know_need_help);
            } else {
                showCallButton();
            }
        } else if (securtyEditText.getVisibility() == View.VISIBLE) {
            showCallButton();
        }

    }

    private void checkActivate() {
        // A fresh request each time, so an answer from an earlier question is never sent along
        // with the current one.
        activateCardRequest = new ActivateCardRequest();
        activateCardRequest.setCardNumber(mCardNumber);

        boolean infoValid = true;
        // Only the visible question is checked. A missing or badly formatted answer puts a warning
        // icon on the question title and blocks the request.
        if (dateText.getVisibility() == View.VISIBLE) {

            if (selectedDOB == null) {
                questionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                infoValid = false;
            } else {
                questionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                activateCardRequest.setDateOfBirth(selectedDOB);
            }

        } else if (postcodeEditText.getVisibility() == View.VISIBLE) {
            String postcode = postcodeEditText.getText().toString();

            if (TextUtils.isEmpty(postcode) || !SDMUtils.checkPostcodeFormat(postcode)) {
                questionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                infoValid = false;
            } else {
                questionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                activateCardRequest.setPostalCode(postcode);
            }
        } else if (securtyEditText.getVisibility() == View.VISIBLE) {
            String securityCode = securtyEditText.getText().toString();
            if (TextUtils.isEmpty(securityCode)) {
                questionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                infoValid = false;
            } else {
                questionTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                activateCardRequest.setSecurityHint(securityCode);
            }
        }

        if (infoValid) {
            progressDialog.show();
            // Set before sending so recoverFromNetworkError or recoverFromServerError can call
            // checkActivate again.
            requestType = 0;
            if (IsCardNumberSecureL2C)
                activateCardRequest.setIsCardNumberSecureL2C(true);
            activateCardRequest.request(new APIResponseListener() {

                @Override
                public void onResponse(String response) {
                    requestType = -1;
                    JsonParser jParser = new JsonParser(AuthResponse.class);
                    AuthResponse authResp = (AuthResponse) jParser.parse(response);
                    progressDialog.dismiss();
                    // MsgCode 3001 is the only success case. It takes the identity token and
                    // profile from the response and advances to the personal page.
                    if (authResp != null && TextUtils.equals(authResp.ResponseState.MsgCode, "3001") &&
                            TextUtils.equals(authResp.ResponseState.MsgCode, "3001")) {
                        mIdentityToken = authResp.IdentityToken;
                        mProfile = authResp.ProfileInfo;
                        setupBasicProfileView(mProfile);
                        SDMAnalytics.getInstance(ActivateActivity.this).event("Activation Step 1 Validate", "Tap", "Step 1 Complete");
                    } else {
                        if (authResp == null) {
                            SDMUtils.showMessage(ActivateActivity.this, getString(R.string.error_server));
                            return;
                        }
                        SDMAnalytics.getInstance(ActivateActivity.this).event("Activation Step 1 Validate", "Device Response", authResp.ResponseState.MsgCode);
                        // For MsgCode 4302011 it swaps to the call screen and opens a dialog whose
                        // text depends on the isPharmaprix resource flag. This activity is its
                        // listener, so the negative button places the call and the neutral button
                        // logs analytics.
                        if (authResp.ResponseState.MsgCode.equals("4302011")) {
                            showCallButton();

                            if (getResources().getBoolean(R.bool.isPharmaprix))
                                SDMUtils.showServerError(ActivateActivity.this, getString(R.string.new_pharma_no_email_on_file)
                                        , getString(R.string.new_account_locked_text), getString(R.string.call_csr), getString(R.string.set_pwd)
                                        , ActivateActivity.this, ActivateActivity.this, false, true);
                            else
                                SDMUtils.showServerError(ActivateActivity.this, getString(R.string.new_no_email_on_file)
                                        , getString(R.string.new_account_locked_text), getString(R.string.call_csr), getString(R.string.set_pwd)
                                        , ActivateActivity.this, ActivateActivity.this, false, true);

                        } else {
                            // Any other code shows the failure text for the visible question with
                            // the server's RemainingAttempts, plus a server-error dialog.
                            showActivateError(true, authResp.RemainingAttempts);
                            SDMUtils.showServerError(ActivateActivity.this, authResp.ResponseState.MsgCode);
                        }
                    }
                }
            }, this);

        }

    }

    private boolean checkActivate(String emailId) {
        if (TextUtils.isEmpty(emailId)) {
            progressDialog.dismiss();
        } else {
            CheckCardRequest card = new CheckCardRequest();
            card.setCardNumbaer(emailId);
            card.request(new APIResponseListener() {

                @Override
                public void onResponse(String response) {

                    requestType = 0;
                    JsonParser jParser = new JsonParser(AuthResponse.class);
                    AuthResponse authResp = (AuthResponse) jParser.parse(response);
                    if (authResp != null && TextUtils.equals(authResp.ResponseState.ResponseCode, "OK")) {
                        isCardActivated = authResp.CardActivated;
                    }

                }
            }, this);
        }
        return isCardActivated;

    }

    /**
     * Replaces the question block with the contact block, which holds the call button.
     */
    private void showCallButton() {
        findViewById(R.id.questions).setVisibility(View.GONE);
        findViewById(R.id.contact).setVisibility(View.VISIBLE);
        findViewById(R.id.unfortunately).setVisibility(View.VISIBLE);
        SDMAnalytics.getInstance(this).screen("Activation");
    }

    private void resetHint() {
        tryTimesTitle.setVisibility(View.GONE);
        showActivateError(false, 0);
    }

    /**
     * The error text names the question that is visible; errorTitle stays null if none is. For
     * example, retry 2 with the postal field showing gives the postal-code failure text and the
     * tries text with "2".
     */
    private void showActivateError(boolean isError, int retry) {
        if (isError) {
            String errorTitle = null;
            if (dateText.getVisibility() == View.VISIBLE) {
                errorTitle = getString(R.string.date_of_birth);
            } else if (postcodeEditText.getVisibility() == View.VISIBLE) {
                errorTitle = getString(R.string.postcode);
            } else if (securtyEditText.getVisibility() == View.VISIBLE) {
                errorTitle = getString(R.string.security_code);
            }

            String errorMsg = getString(R.string.validation_failed_try_again, errorTitle);
            mActivateHint.setText(errorMsg);
            mActivateHint.setTextColor(Color.RED);
            tryTimesTitle.setVisibility(View.VISIBLE);
            tryTimesTitle.setText(getString(R.string.only_times_tries, "" + retry));
        } else {
            mActivateHint.setText(R.string.pls_verify_one_of);
            mActivateHint.setTextColor(getResources().getColor(R.color.text_dark));
        }
    }

    /**
     * ACTION_CALL dials directly and needs the phone-call permission. If it is denied, the
     * SecurityException is only logged and no call starts.
     */
    private void call(String phoneNumber) {
        try {
            phoneNumber = phoneNumber.trim();
            String uri = "tel:";
            uri += phoneNumber;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(uri));
            startActivity(callIntent);

        } catch (SecurityException e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * validate writes the form into mProfile. Only on success does it move to the password page
     * and attach the password watchers.
     */
    private void rememberProfile() {
        if (validate()) {
            mViewFlipper.showNext();
            setupPWDView();
            SDMAnalytics.getInstance(this).event("Activation Step 2 Verify", "Tap", "Step 2 Complete");
        }
    }

    /**
     * Every field is checked, none skipped, so all bad fields get a warning icon in one pass.
     * Valid values are written into mProfile as they are checked, even when the overall result is
     * false.
     */
    private boolean validate() {
        boolean validSuccess = true;

        // An empty promo field clears any promo code loaded from the server.
        if (!TextUtils.isEmpty(promoCodeEdit.getText().toString())) {
            mProfile.PromoCode = promoCodeEdit.getText().toString();
        } else {
            mProfile.PromoCode = null;
        }

        // Names are checked after trimming but stored untrimmed.
        if (SDMUtils.checkNameFormat(firstNameEdit.getText().toString().trim())) {
            firstNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mProfile.Name.FirstName = firstNameEdit.getText().toString();
        } else {
            firstNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            validSuccess = false;
        }

        if (SDMUtils.checkNameFormat(lastNameEdit.getText().toString().trim())) {
            lastNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mProfile.Name.LastName = lastNameEdit.getText().toString();
        } else {
            lastNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            validSuccess = false;
        }

        String strBirthday = (String) brithDayText.getTag();
        TextView dobTitle = (TextView) findViewById(R.id.dob_title);
        // A birthday needs a tag from the picker or prefill. When PersonalInformation exists, the
        // stored date must also be present and not after now.
        if (TextUtils.isEmpty(strBirthday)) {
            dobTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            validSuccess = false;
        } else {
            if (mProfile.PersonalInformation != null) {
                Date birthday = mProfile.PersonalInformation.DateOfBirth;
                if (birthday != null && !birthday.after(new Date())) {
                    dobTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    dobTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                    validSuccess = false;
                }
            }
        }

        TextView genderTitle = (TextView) findViewById(R.id.gender_title);
        // An unchecked group returns -1, which falls to the default case and flags gender as
        // missing.
        switch (((RadioGroup) findViewById(R.id.gender)).getCheckedRadioButtonId()) {
            case R.id.radio_female:
                if (mProfile.PersonalInformation != null) {
                    mProfile.PersonalInformation.Gender = Gender.Female.name();
                }
                genderTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case R.id.radio_male:
                if (mProfile.PersonalInformation != null) {
                    mProfile.PersonalInformation.Gender = Gender.Male.name();
                }
                genderTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            default:
                genderTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                validSuccess = false;
        }

        // A new "Home" address is built each time, with lines in the order street number, street
        // name, then unit if filled in. City, province and postal code are separate fields.
        Address address = mProfile.new Address();
        address.AddressLine = new ArrayList<Profile.Address.AddressLine>();
        address.AddressType = "Home";

        if (TextUtils.isEmpty(streetNum.getText().toString().trim())) {
            streetNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            validSuccess = false;
        } else {
            streetNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            AddressLine streetNumLine = address.new AddressLine();
            streetNumLine.AddressLineType = LineType.StreetNumber.toString();
            streetNumLine.AddressLineValue = streetNum.getText().toString();
            address.AddressLine.add(streetNumLine);
        }

        if (TextUtils.isEmpty(streetName.getText().toString().trim())) {
            streetName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            validSuccess = false;
        } else {
            streetName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            AddressLine streetNameLine = address.new AddressLine();
            streetNameLine.AddressLineType = LineType.StreetName.toString();
            streetNameLine.AddressLineValue = streetName.getText().toString();
            address.AddressLine.add(streetNameLine);
        }

        if (!TextUtils.isEmpty(unitNum.getText().toString().trim())) {
            AddressLine unitLine = address.new AddressLine();
            unitLine.AddressLineType = LineType.Unit.toString();
            unitLine.AddressLineValue = unitNum.getText().toString();
            address.AddressLine.add(unitLine);
        }

        if (!TextUtils.isEmpty(cityName.getText().toString().trim())) {
            cityName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            address.City = (cityName.getText().toString());
        } else {
            cityName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            validSuccess = false;
        }

        // Rejects an empty province or the placeholder string. The displayed code is converted to
        // its English form before storing.
        if (!TextUtils.isEmpty(provinceText.getText()) && !provinceText.getText().equals(getString(R.string.province))) {
            provinceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            address.Province = getProvinceCodeEnglish(provinceText.getText().toString());
        } else {
            provinceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            validSuccess = false;
        }

        String zipCode = postalCode.getText().toString();

        if (TextUtils.isEmpty(zipCode) || !SDMUtils.checkPostcodeFormat(zipCode)) {
            postalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            validSuccess = false;
        } else {
            postalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            address.PostalCode = (postalCode.getText().toString());
        }

        // The new address replaces the profile's address even when validation fails, so a partial
        // address is held until the next attempt.
        mProfile.Address = address;
        return validSuccess;
    }

    //Password Page Setup
    private void setupPWD() {
        // Three outcomes. A password failing the rules turns red with the invalid hint. A valid,
        // non-empty password that matches its confirmation is saved with mIdentityToken, the
        // contact page is prefilled, and the flipper advances. Otherwise both fields turn red, and
        // the mismatch hint shows if they differ.
        String pwd = pwdEditText.getText().toString();
        String strConfirmPwd = confirmEditText.getText().toString();

        if (!passwordValid) {
            pwdEditText.setTextColor(Color.RED);
            mPWDHint.setText(getString(R.string.pwd_is_invalid));
            mConfirmHint.setText("");
            confirmEditText.setTextColor(getResources().getColor(R.color.black));
        } else if (!TextUtils.isEmpty(pwd) && TextUtils.equals(pwd, strConfirmPwd)) {
            pwdEditText.setTextColor(getResources().getColor(R.color.gray));
            confirmEditText.setTextColor(getResources().getColor(R.color.gray));
            mProfile.Password = pwd;
            mProfile.IdentityToken = mIdentityToken;
            setupProfile(mProfile);
            mViewFlipper.showNext();
        } else {
            pwdEditText.setTextColor(Color.RED);
            confirmEditText.setTextColor(Color.RED);
            if (!TextUtils.equals(pwd, strConfirmPwd)) {
                mConfirmHint.setText(getString(R.string.pwd_dont_match));
            }
        }

    }

    /**
     * Binds the two hint views that pwdWatcher and confirmWatcher write to, then attaches the
     * watchers. It runs each time rememberProfile succeeds.
     */
    private void setupPWDView() {
        TextView cardNumTV = (TextView) findViewById(R.id.text_card_num2);
        if (maskedCardNumber.length() > 1) {
            cardNumTV.setText(maskedCardNumber);
        } else {
            cardNumTV.setText(SDMUtils.formatCardNumber(mCardNumber));
        }

        pwdEditText = (EditText) findViewById(R.id.edit_pwd);
        confirmEditText = (EditText) findViewById(R.id.edit_confirm_pwd);
        mPWDHint = (TextView) findViewById(R.id.pwd_hint);
        mConfirmHint = (TextView) findViewById(R.id.hint_confirm);
        pwdEditText.addTextChangedListener(pwdWatcher);
        confirmEditText.addTextChangedListener(confirmWatcher);
        SDMAnalytics.getInstance(this).screen("Activation Step 3 Password");
    }


    @Override
    public void onPasswordChecked(final String score) {
        // The strength callback may arrive off the main thread, so the hint is updated through
        // runOnUiThread. A score that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PasswordStrength pwdStrength = PasswordStrength.getPasswordStrength(Integer.parseInt(score));
                mPWDHint.setText(getString(R.string.pwd_strength, pwdStrength.getDescription()));
                mPWDHint.setTextColor(getResources().getColor(pwdStrength.getColor()));
            }
        });
    }

    //Setup Basic Profile View Page
    private void setupBasicProfileView(Profile profile) {
        SDMAnalytics.getInstance(this).screen("Activation Step 2 Verify");
        // Prefills only fields the server supplied, trimming each value. Gender is matched against
        // the localized male and female strings, and address lines by their LineType name. The
        // province is converted to its display code, and spaces are removed from the postal code.
        if (!TextUtils.isEmpty(profile.PromoCode)) {
            promoCodeEdit.setText(profile.PromoCode.trim());
        }

        if (profile.Name != null && !TextUtils.isEmpty(profile.Name.FirstName)) {
            firstNameEdit.setText(profile.Name.FirstName.trim());
        }

        if (profile.Name != null && !TextUtils.isEmpty(profile.Name.LastName)) {
            lastNameEdit.setText(profile.Name.LastName.trim());
        }

        if (profile.PersonalInformation != null && profile.PersonalInformation.DateOfBirth != null) {
            if (profile.PersonalInformation.DateOfBirth != null) {
                String strBirthday = formatDate(profile.PersonalInformation.DateOfBirth);
                brithDayText.setTag(strBirthday);
                String dob = getDisplayDateFormat(strBirthday);
                brithDayText.setText(dob);
            }
        }

        if (profile.PersonalInformation != null && profile.PersonalInformation.Gender != null && !TextUtils.isEmpty(profile.PersonalInformation.Gender)) {
            String gender = profile.PersonalInformation.Gender;
            if (TextUtils.equals(gender, getString(R.string.male))) {
                maleRadio.performClick();
            } else if (TextUtils.equals(gender, getString(R.string.female))) {
                femaleRadio.performClick();
            }
        }

        if (profile.Address != null && profile.Address.AddressLine != null && !profile.Address.AddressLine.isEmpty()) {
            for (AddressLine line : profile.Address.AddressLine) {
                if (TextUtils.equals(line.AddressLineType, LineType.StreetNumber.name())) {
                    streetNum.setText(line.AddressLineValue.trim());
                } else if (TextUtils.equals(line.AddressLineType, LineType.StreetName.name())) {
                    streetName.setText(line.AddressLineValue.trim());
                } else if (TextUtils.equals(line.AddressLineType, LineType.Unit.name())) {
                    unitNum.setText(line.AddressLineValue.trim());
                }
            }
        }

        if (profile.Address != null && !TextUtils.isEmpty(profile.Address.City)) {
            cityName.setText(profile.Address.City.trim());
        }

        if (profile.Address != null && !TextUtils.isEmpty(profile.Address.Province)) {
            provinceText.setText(getProvinceCode(profile.Address.Province.trim()));
            provinceText.setTextColor(getResources().getColor(R.color.text_dark));
        }

        if (profile.Address != null && !TextUtils.isEmpty(profile.Address.PostalCode)) {
            postalCode.setText(profile.Address.PostalCode.replace(" ", ""));
        }

        // The consent choice appears only when the profile has not already opted in to digital
        // notifications; activateProfile then requires a yes or no.
        if (profile.DigitalNotifications) {
            caslContent.setVisibility(View.GONE);
        } else {
            caslContent.setVisibility(View.VISIBLE);
        }

        this.showPromo();
        // Always advances one page, so callers must be on the verify page for this to land on the
        // personal page.
        mViewFlipper.showNext();
    }

    /**
     * Prefills the contact page. The first phone whose type matches the home value
     * (case-insensitive) wins, or the first entry when none does. Area code and local number are
     * joined with a space, then stripSeparators removes it.
     */
    public void setupProfile(Profile profile) {
        EditText emailEdit = (EditText) findViewById(R.id.edit_email);
        if (profile.Email != null) {
            emailEdit.setText(profile.Email.trim());
        }

        if (profile.Telephone != null && profile.Telephone.size() > 0) {
            String phoneNum = "";
            for (Telephone t : profile.Telephone) {
                if (t.TelephoneType.equalsIgnoreCase(getString(R.string.home_api_value))) {
                    phoneNum = t.AreaCode + " " + t.LocalNumber;
                    telephoneUsed = t;
                    break;
                }
            }
            if (phoneNum.isEmpty()) {
                phoneNum = profile.Telephone.get(0).AreaCode + " " + profile.Telephone.get(0).LocalNumber;
                telephoneUsed = profile.Telephone.get(0);
            }

            phoneEdit.setText(PhoneNumberUtils.stripSeparators(phoneNum));
        }
        SDMAnalytics.getInstance(this).screen("Activation Step 4 Opt In");

    }

    private void showTermsAndConditionsDialog() {
        Intent intent = new Intent(this, BeaconWebViewActivity.class);
        intent.putExtra("WEBVIEW_URL", getString(R.string.terms_and_conditions_url));
        intent.putExtra("SHOW_TOOLBAR_LOGO", false);
        intent.putExtra("SHOW_TOOLBAR", false);
        intent.putExtra("SHOW_CLOSE_BUTTON", true);
        // Starts the web view in a new task with the terms URL and toolbar options passed as
        // extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    private void showPrivacyPolicyDialog() {
        dialogShowing = true;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.layout_privacy_policy, null);
        final SDMDialog callDialog = new SDMDialog(this);
        callDialog.setContent(dialogView);
        dialogView.findViewById(R.id.pp_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callDialog.dismiss();
            }
        });
        callDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        callDialog.show();
    }

    public void activateProfile() {

        boolean success = true;

        // Validation mirrors validate: each problem gets a warning icon, and the request is sent
        // only if every check passes.
        EditText emailEdit = (EditText) findViewById(R.id.edit_email);
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !FormatValidator.validateEmail(email)) {
            emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            success = false;
        } else {
            emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mProfile.Email = email;
        }

        String telephone = phoneEdit.getText().toString();
        telephone = PhoneNumberUtils.stripSeparators(telephone);

        String telephoneType;
        if (((RadioGroup) findViewById(R.id.radio_phone)).getCheckedRadioButtonId() == R.id.radio_home) {
            telephoneType = getString(R.string.home_api_value).toUpperCase();
        } else {
            telephoneType = getString(R.string.work_api_value).toUpperCase();
        }

        // After separators are stripped, exactly 10 digits are required. The first 3 become the
        // area code and the rest the local number; for example, 1234567890 gives 123 and 4567890.
        if (telephone.length() != 10) {
            phoneEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            success = false;
        } else {
            phoneEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            boolean isNeedToAdd = true;
            // Updates the existing phone of the chosen type (home or work) in place. A new entry
            // is added only when none matches.
            if (mProfile.Telephone != null && mProfile.Telephone.size() > 0) {
                for (Telephone telephones : mProfile.Telephone) {
                    if (telephones.TelephoneType.equalsIgnoreCase(telephoneType)) {
                        telephones.AreaCode = telephone.substring(0, 3);
                        telephones.LocalNumber = telephone.substring(3, telephone.length());
                        isNeedToAdd = false;
                        break;
                    }
                }
            }

            if (isNeedToAdd) {
                // The Profile instance exists only to build the inner Telephone object.
                Profile profile = new Profile();
                Telephone telephones = profile.new Telephone();
                telephones.TelephoneType = telephoneType;
                telephones.AreaCode = telephone.substring(0, 3);
                telephones.LocalNumber = telephone.substring(3, telephone.length());

                if (mProfile.Telephone == null)
                    mProfile.Telephone = new ArrayList<Profile.Telephone>();
                mProfile.Telephone.add(telephones);
            }

        }
        caslOptionYes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // When the profile has not already opted in, one of the consent options must be checked.
        if (!mProfile.DigitalNotifications && !caslOptionYes.isChecked() && !caslOptionNo.isChecked()) {
            caslOptionYes.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            success = false;
        }
        // Sends "FR" when the device language is French, otherwise "EN".
        mProfile.LanguagePreference = (java.util.Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN");

        if (mProfile.Telephone != null) {
            // Works on a copy because removing from mProfile.Telephone while iterating it would
            // throw ConcurrentModificationException. Entries missing a number, area code or type
            // are dropped even when validation fails.
            List<Profile.Telephone> tempTelephones = new ArrayList<Profile.Telephone>();
            for (Profile.Telephone t : mProfile.Telephone) {
                tempTelephones.add(t);
            }

            for (Profile.Telephone t : tempTelephones) {
                if (TextUtils.isEmpty(t.LocalNumber) || TextUtils.isEmpty(t.AreaCode) || TextUtils.isEmpty(t.TelephoneType)) {
                    mProfile.Telephone.remove(t);
                }

            }
        }


        if (success) {
            progressDialog.show();
            // Set before sending so error recovery calls activateProfile again.
            requestType = 3;

            mProfile.SuppressEmailConfirmation = true;

            // A profile that already opted in stays opted in; otherwise the consent choice
            // decides.
            if (!mProfile.DigitalNotifications) {
                if (caslOptionYes.isChecked()) {
                    mProfile.DigitalNotifications = true;
                } else {
                    mProfile.DigitalNotifications = false;
                }
            }


            ActivateAccountRequest activateRequest = new ActivateAccountRequest();
            activateRequest.setupProfile(mProfile);
            if (IsCardNumberSecureL2C)
                activateRequest.setIsCardNumberSecureL2C(true);

            activateRequest.request(new APIResponseListener() {
                @Override
                public void onResponse(String body) {
                    requestType = -1;
                    JsonParser jsonParser = new JsonParser(AuthResponse.class);
                    final AuthResponse authResponse = (AuthResponse) jsonParser.parse(body);

                    // On success it stores the auth token, profile, login state, card number and
                    // password, then starts the fetches that lead to the home screen. The
                    // response's card number is used unless empty, in which case mCardNumber is
                    // used.
                    if (authResponse != null && TextUtils.equals(authResponse.ResponseState.ResponseCode, "OK")) {
                        SDMAnalytics.getInstance(ActivateActivity.this).event("Activation Step 4 Opt In", "Tap", "Activation Complete");
                        mProfile.AuthToken = authResponse.AuthToken;
                        ((SDMApplication) getApplication()).setProfile(mProfile);
                        SDMPreference sdmPref = SDMPreference.getInstance(ActivateActivity.this);
                        sdmPref.login(true);
                        sdmPref.setAuthToken(authResponse.AuthToken);
                        if (authResponse.CardNumber == null || authResponse.CardNumber.isEmpty()) {
                            sdmPref.setCardNumber(mCardNumber);
                        } else {
                            sdmPref.setCardNumber(authResponse.CardNumber);
                        }
                        sdmPref.setPassword(mProfile.Password);
                        getRequiredData();
                    } else {
                        progressDialog.dismiss();
                        if (authResponse == null) {
                            SDMUtils.showMessage(ActivateActivity.this, getString(R.string.error_server));
                            return;
                        }
                        SDMUtils.showServerError(ActivateActivity.this, authResponse.ResponseState.MsgCode, new SDMDialog.SDMDialogListener() {

                            @Override
                            public void onDialogPositiveClick(SDMDialog dialog) {
                                // For MsgCode 4043009, two steps back lead from the communication
                                // page to the personal page, where the promo field gets focus.
                                if (authResponse.ResponseState.MsgCode.equals("4043009")) {
                                    mViewFlipper.showPrevious();
                                    mViewFlipper.showPrevious();
                                    promoCodeEdit.requestFocus();
                                }
                            }

                            @Override
                            public void onDialogNegativeClick(SDMDialog dialog) {
                            }
                        });

                    }
                }
            }, this);
        }
    }

    /**
     * The promo field shows only when the PROMO_FIELD config exists with the value "on", in any
     * case; a missing config hides it.
     */
    private void showPromo() {
        promoLayout = (LinearLayout) findViewById(R.id.promo_layout);
        Config config = DatabaseUtils.getConfig(this, ConfigKey.PROMO_FIELD.toString());
        if (config != null) {
            boolean isVisible = config.Value.equalsIgnoreCase("on");
            promoLayout = (LinearLayout) findViewById(R.id.promo_layout);
            if (isVisible) {
                promoLayout.setVisibility(View.VISIBLE);
            } else {
                promoLayout.setVisibility(View.GONE);
            }
        } else {
            promoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Login is stored just before this runs on the activation path. Coupons and points are fetched
     * only when logged in; otherwise their flags are set at once. Slides are always requested. The
     * 60,000 ms task sets all three flags and calls finishProcess on the UI thread, since
     * TimerTask runs on a background thread.
     */
    public void getRequiredData() {
        if (SDMPreference.getInstance(ActivateActivity.this).isLogin()) {
            requestCouponList();
            requestPoints();
        } else {
            isGetCouponsComplete = true;
            isGetPointsComplete = true;
        }
        requestSlideList();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isGetCouponsComplete = true;
                        isGetPointsComplete = true;
                        isGetSlidesComplete = true;
                        finishProcess();
                    }
                });
            }
        };
        timer.schedule(timerTask, 60 * 1000l);
    }

    private void requestSlideList() {
        SlideContentRequest slideContent = new SlideContentRequest();
        slideContent.request(new APIResponseListener() {
            @Override
            public void onResponse(String body) {
                JsonParser jsonParser = new JsonParser(SlideContentResponse.class);
                SlideContentResponse flyerCatResp = (SlideContentResponse) jsonParser.parse(body);
                // Only a non-empty slide list sets the flag, replacing the stored slides. Any
                // other reply leaves the flag false, so the timer is what ends the wait.
                if (body != null && flyerCatResp != null && flyerCatResp.SlideList != null && flyerCatResp.SlideList.size() > 0) {
                    isGetSlidesComplete = true;
                    ((SDMApplication) getApplication()).deleteSlidesDatabase();
                    DatabaseUtils.saveSlides(ActivateActivity.this, flyerCatResp.SlideList);
                    finishProcess();
                }
            }
        }, this);
    }

    private void requestCouponList() {
        SDMPreference preference = SDMPreference.getInstance(this);
        Calendar localTimeNow = Calendar.getInstance();
        localTimeNow.setTimeZone(TimeZone.getDefault());
        AllCouponRequest couponRequest = new AllCouponRequest();
        couponRequest.setAuthToken(preference.getAuthToken());
        couponRequest.setLocalTimeStamp(localTimeNow.getTime());
        couponRequest.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                JsonParser jParser = new JsonParser(CouponResponse.class);
                CouponResponse couponResp = (CouponResponse) jParser.parse(response);
                // A non-empty list replaces the stored coupons, marks them seen, and adds every
                // clipped coupon to the shopping list.
                if (response != null && couponResp != null && couponResp.CouponList != null && couponResp.CouponList.size() > 0) {
                    isGetCouponsComplete = true;
                    isTPRsAvaiable = couponResp.TPRsAvaiable;
                    SDMUtils.updateSeenStatus(ActivateActivity.this, couponResp.CouponList);
                    ((SDMApplication) getApplication()).deleteCouponDatabase();
                    DatabaseUtils.saveCoupons(ActivateActivity.this, couponResp.CouponList);
                    for (Coupon coupon : couponResp.CouponList) {
                        if (coupon.Clipped) {
                            DatabaseUtils.addShoppingItem(ActivateActivity.this, coupon);
                        }
                    }
                    finishProcess();
                } else {
                    // Any other reply still sets the flag. Stored coupons are cleared only when
                    // the server says OK with an empty list, so a failed reply keeps the old ones.
                    isGetCouponsComplete = true;
                    if (couponResp != null && TextUtils.equals(couponResp.ResponseState.ResponseCode, "OK")
                            && (couponResp.CouponList == null || couponResp.CouponList.size() == 0)) {
                        ((SDMApplication) getApplication()).deleteCouponDatabase();
                    }
                    finishProcess();

                }
            }
        }, this);
    }

    private void requestPoints() {
        final SDMPreference preference = SDMPreference.getInstance(this);
        Calendar localTimeNow = Calendar.getInstance();
        localTimeNow.setTimeZone(TimeZone.getDefault());

        GetPointsRequest request = new GetPointsRequest();
        request.setAuthToken(preference.getAuthToken());
        request.setLocalTimeStamp(localTimeNow.getTime());
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                // The flag is set on any reply so a failed points call cannot hold up
                // finishProcess.
                isGetPointsComplete = true;
                JsonParser jParser = new JsonParser(GetPointsResponse.class);
                GetPointsResponse pointsResp = (GetPointsResponse) jParser.parse(response);
                if (pointsResp != null && TextUtils.equals(pointsResp.ResponseState.ResponseCode, "OK")) {
                    if (mProfile != null) {
                        mProfile.TotalPoints = "" + pointsResp.PointBalance;
                        mProfile.PointsValue = "" + pointsResp.PointValue;
                        preference.setProfilePoints("" + pointsResp.PointBalance);
                    }

                }
                finishProcess();
            }
        }, this);
    }

    /**
     * Called by every fetch callback and by the timer. It acts only when all three flags are set,
     * passing the card number, the TPRs flag and a home-dialog marker, then finishing and
     * cancelling the timer.
     */
    private void finishProcess() {
        if (isGetCouponsComplete && isGetPointsComplete && isGetSlidesComplete) {
            progressDialog.dismiss();
            Intent intent = new Intent(ActivateActivity.this, HomeActivity.class);
            intent.putExtra("EXTRA_HOME_DIALOG", 1);
            intent.putExtra("EXTRA_CARD_NUMBER", mCardNumber);
            intent.putExtra("EXTRA_TPRS_AVAIABLE", isTPRsAvaiable);
            SDMUtils.launchActivityWithTabEffect(ActivateActivity.this, intent);
            finish();
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Maps an English province code to the code at the same index in province_codes, so that array
     * must follow the order AB, BC, MB, NB, NL, NS, NU, ON, PE, QC, SK, NT, YT. For example, "QC"
     * returns entry 9. Input not in the list comes back unchanged.
     */
    public String getProvinceCode(String codeInEnglish) {
        String proviceCode = codeInEnglish;
        String[] proviceCodes = this.getResources().getStringArray(R.array.province_codes);
        if (codeInEnglish.equals("AB")) {
            proviceCode = proviceCodes[0];
        } else if (codeInEnglish.equals("BC")) {
            proviceCode = proviceCodes[1];
        } else if (codeInEnglish.equals("MB")) {
            proviceCode = proviceCodes[2];
        } else if (codeInEnglish.equals("NB")) {
            proviceCode = proviceCodes[3];
        } else if (codeInEnglish.equals("NL")) {
            proviceCode = proviceCodes[4];
        } else if (codeInEnglish.equals("NS")) {
            proviceCode = proviceCodes[5];
        } else if (codeInEnglish.equals("NU")) {
            proviceCode = proviceCodes[6];
        } else if (codeInEnglish.equals("ON")) {
            proviceCode = proviceCodes[7];
        } else if (codeInEnglish.equals("PE")) {
            proviceCode = proviceCodes[8];
        } else if (codeInEnglish.equals("QC")) {
            proviceCode = proviceCodes[9];
        } else if (codeInEnglish.equals("SK")) {
            proviceCode = proviceCodes[10];
        } else if (codeInEnglish.equals("NT")) {
            proviceCode = proviceCodes[11];
        } else if (codeInEnglish.equals("YT")) {
            proviceCode = proviceCodes[12];
        }
        return proviceCode;
    }

    /**
     * Does the reverse of getProvinceCode: finds the index of the displayed code and returns the
     * English code for that index. For example, the code at index 7 returns "ON". A code that is
     * not found returns "AB".
     */
    public String getProvinceCodeEnglish(String codeInFR) {
        String proviceCode = "AB";
        String[] proviceCodes = this.getResources().getStringArray(R.array.province_codes);
        int index = 0;
        boolean flagFound = false;
        for (String code : proviceCodes) {
            if (code.equals(codeInFR)) {
                flagFound = true;
                break;
            }
            index++;
        }

        if (flagFound && index < proviceCodes.length) {
            switch (index) {
                case 0:
                    proviceCode = "AB";
                    break;
                case 1:
                    proviceCode = "BC";
                    break;
                case 2:
                    proviceCode = "MB";
                    break;
                case 3:
                    proviceCode = "NB";
                    break;
                case 4:
                    proviceCode = "NL";
                    break;
                case 5:
                    proviceCode = "NS";
                    break;
                case 6:
                    proviceCode = "NU";
                    break;
                case 7:
                    proviceCode = "ON";
                    break;
                case 8:
                    proviceCode = "PE";
                    break;
                case 9:
                    proviceCode = "QC";
                    break;
                case 10:
                    proviceCode = "SK";
                    break;
                case 11:
                    proviceCode = "NT";
                    break;
                case 12:
                    proviceCode = "YT";
                    break;
            }
        }
        return proviceCode;
    }

    // requestType: 0 card validation, 2 password setup, 3 profile activation
    private void recoverFronError() {
        // Because each response resets requestType to -1, recovery does nothing once a reply has
        // arrived.
        switch (requestType) {
            case 0:
                checkActivate();
                break;

            case 2:
                setupPWD();
                break;
            case 3:
                activateProfile();
                break;
            default:
                break;
        }

    }

    @Override
    public void recoverFromNetworkError() {
        recoverFronError();
    }

    @Override
    public void recoverFromServerError() {
        recoverFronError();
    }

    @Override
    public void onBackPressed() {
        switch (mViewFlipper.getDisplayedChild()) {
            case PAGE_VERIFY:
                super.onBackPressed();
                break;
            // From the personal page, a token entry exits the activity because the verify page was
            // skipped; otherwise it goes back to verify.
            case PAGE_PERSONAL:
                if (IdentityToken != null)
                    super.onBackPressed();
                else
                    mViewFlipper.showPrevious();
                break;
            case PAGE_PASSWORD:
                mViewFlipper.showPrevious();
                break;
            case PAGE_COMMUNICATION:
                mViewFlipper.showPrevious();
                break;
            default:
                break;
        }
    }

    /**
     * Shared click handler for the layout's buttons, chosen by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_step1:
                checkActivate();
                break;
            case R.id.btn_step2:
                rememberProfile();
                break;
            case R.id.btn_step3:
                setupPWD();
                break;
            case R.id.btn_step4:
                activateProfile();
                break;
            case R.id.call:
                SDMAnalytics.getInstance(ActivateActivity.this).event("Activation", "Tap", "Customer Care");
                call(getString(R.string.shoppers_phone_number));
                break;
            case R.id.dont_know:
                SDMAnalytics.getInstance(this).event("Activation Step 1 Validate", "Tap", "Next Question");
                handleClicks();
                break;
            case R.id.show_pwd:
                CheckedTextView checkView = (CheckedTextView) view;
                // Checked shows the passwords as plain text by removing the transformation;
                // unchecked masks them again.
                checkView.setChecked(!checkView.isChecked());
                if (!checkView.isChecked()) {
                    pwdEditText.setTransformationMethod(new PasswordTransformationMethod());
                    confirmEditText.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    pwdEditText.setTransformationMethod(null);
                    confirmEditText.setTransformationMethod(null);
                }
                break;
            case R.id.tnc_title:
            case R.id.btn_tnc_info:
                showTermsAndConditionsDialog();
                break;
            case R.id.btn_privacy_policy:
                if (!dialogShowing) {
                    showPrivacyPolicyDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(boolean isNetwork, String action, int operator, String description) {
        // Only server errors show a dialog here, keyed by the operator code; network errors show
        // nothing in this method.
        if (!isNetwork) {
            SDMUtils.showServerError(this, Integer.toString(operator));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((SDMApplication) getApplication()).setCardViewEnabled(true);
    }

    @Override
    public void onDialogPositiveClick(SDMAlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(SDMAlertDialog dialog) {
        Button negativeButton = dialog.getNegativeButton();
        // The call is placed only when both selection offsets of the negative button are -1.
        if ((negativeButton.getSelectionStart() == -1) && (negativeButton.getSelectionEnd() == -1)) {
            call(getString(R.string.shoppers_phone_number));
        }

        dialog.dismiss();
    }

    @Override
    public void onDialogNeutralClick(SDMAlertDialog dialog) {
        SDMAnalytics.getInstance(this).event("Activation", "Tap", "Customer Care");
        dialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the fallback timer so it cannot open the home screen after the activity stops. It
        // is nulled so finishProcess does not cancel it again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
