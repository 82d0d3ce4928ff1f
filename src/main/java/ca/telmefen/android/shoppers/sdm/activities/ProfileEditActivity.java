/*
 * Edit screen for the signed-in user's profile. On resume it fills the form from the profile
 * cached on the application object, or fetches it from the server when none is cached.
 * mCurrentProfile is kept as the baseline, and mUpdateProfile is a working copy that validate()
 * rebuilds from the form fields. Save on the action bar and the back key both run validate(); back
 * then compares the two profiles with isModified() and offers save or discard through an SDMDialog
 * whose callbacks this activity implements. requestUpdate sends mUpdateProfile and, on an "OK"
 * response, makes it the new baseline and caches it on the application. The password fields are
 * checked live by two text watchers and an asynchronous strength checker, and the birth date and
 * province come from picker dialogs.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ReAuthInterface;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.GetProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.UpdateProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.GetProfileResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.PasswordStrength;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.AddPhoneRow;
import ca.telmefen.android.shoppers.sdm.views.PasswordStrengthChecker;
import ca.telmefen.android.shoppers.sdm.views.SDMDatePickerDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;
import ca.telmefen.android.shoppers.sdm.views.SDMToast;
import ca.telmefen.android.shoppers.sdm.views.ViewUtils;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.FormatValidator;
import com.lanneto.joomo.utils.LogUtility;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the dialog, date-picker, password-checker and API error callbacks itself, so this
 * instance is passed as the listener for each; the error listener is also handed as the second
 * argument to both server requests.
 */
public class ProfileEditActivity extends BaseActivity implements ReAuthInterface,
        PasswordStrengthChecker.PasswordChecker, SDMDatePickerDialog.OnDateSetListener,
        SDMDialog.SDMDialogListener, APIResponseErrorListener{

    /**
     * Log tag used by requestUpdate when it logs the raw server response.
     */
    private final String TAG = "ProfileEditActivity";
    // Views
    private EditText firstNameEdit, lastNameEdit;
    /**
     * The text shows the birth date in a display format, while the view's tag holds the same date
     * as a year-month-day string; validate() decides whether a date was chosen by reading the tag,
     * not the text.
     */
    private TextView brithDayText;
    private RadioButton femaleRadio, maleRadio;
    private EditText emailEdit;
    private RadioButton langEnRadio, langFrRadio;
    private ToggleButton digitalNotifications;
    private EditText unitEdit, streetNumEdit, streetNameEdit;
    private EditText cityEdit;
    private SDMTextView provinceText;
    private EditText postcodeEdit;
    private EditText homePhone, mobilePhone;
    private TextView mPWDHint;
    private EditText pwdEditText, confirmEditText;
    private TextView mConfirmHint;
    private PasswordStrengthChecker mPasswordStrengthChecker;
    private ImageView phoneWarning;
    /**
     * mCurrentProfile is the last profile loaded or saved and is the baseline for isModified().
     * mUpdateProfile is the working copy that validate() writes the form into and requestUpdate()
     * sends.
     */
    private Profile mCurrentProfile, mUpdateProfile;

    /**
     * Read from the intent in onCreate. When true, saving from the action bar also closes the
     * screen, and a successful save returns RESULT_OK to the caller.
     */
    private boolean isViaVib = false;

    /**
     * Supplies the auth token for both requests and the card number shown by setupProfile.
     */
    private SDMPreference preference = SDMPreference.getInstance(this);
    /**
     * Set by pwdWatcher after each edit of the password field: true when ViewUtils reports no
     * error hint for the text. Read by checkPassword().
     */
    private boolean passwordValid = false;
    private LinearLayout promoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // initView must follow setContentView because it looks up every view by id; the profile
        // values themselves are filled later, from onResume.
        initView();

        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        if (null != intent) {
            // Defaults to false when the extra is absent.
            isViaVib = intent.getBooleanExtra("EXTRA_VIA_VIB", false);
        }
    }

    /**
     * Positive button of the "we've noticed" dialog built in onBackPressed, which is labelled
     * discard. It logs the choice and leaves without saving.
     */
    @Override
    public void onDialogPositiveClick(SDMDialog dialog) {
        SDMAnalytics.getInstance(this).event("My Optimum: Edit Profile",
                "Tap", "Discard Changes Prompt");
        // Calls the superclass directly, so this class's onBackPressed does not run validate() or
        // show the dialog again.
        super.onBackPressed();
    }

    /**
     * Negative button of that same dialog, which is labelled save. Passing true makes
     * requestUpdate finish the activity once the server answers OK.
     */
    @Override
    public void onDialogNegativeClick(SDMDialog dialog) {
        SDMAnalytics.getInstance(this).event("My Optimum: Edit Profile",
                "Tap", "Save Changes Prompt");
        requestUpdate(true);
    }

    /**
     * Listener attached to the notifications toggle. Its callback does nothing, so the toggle's
     * state is only read when validate() copies isChecked() into mUpdateProfile.
     */
    class DigitalNotificationsCheckedChangeListener implements
            CompoundButton.OnCheckedChangeListener{
        public DigitalNotificationsCheckedChangeListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    }

    /**
     * Looks up and configures every form view, and wires the action bar, input filters, password
     * watchers, strength checker and phone formatters. It also prepares an empty mUpdateProfile.
     * No profile values are set here; setupProfile does that once a profile is available.
     */
    private void initView(){
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        // The action bar reports the id each button was configured with: R.string.save for the
        // save button, and the drawable id set just above for the left arrow.
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {

            @Override
            public void onActionBarButtonClick(int id) {
                if (id == R.string.save) {
                    // Nothing is sent unless every field passes validate(); the warning icons that
                    // validate() sets show the user which fields failed.
                    if (validate()) {
                        // When isViaVib is set, a successful save closes the screen; otherwise the
                        // user stays and sees a "save complete" toast.
                        if(isViaVib){
                            requestUpdate(true);
                        } else {
                            requestUpdate(false);
                        }
                    }
                } else if (id == R.drawable.arrow_white_left) {
                    onBackPressed();
                }
            }
        });

        progressDialog = new SDMProgressDialog(ProfileEditActivity.this);
        // Not cancelable, so the user can't dismiss it while a request is in flight; each response
        // handler dismisses it.
        progressDialog.setCancelable(false);

        firstNameEdit = (EditText) findViewById(R.id.edit_firstname);
        lastNameEdit = (EditText) findViewById(R.id.edit_lastname);

        // The same restricting filter from SDMUtils is applied to the names, address lines, city,
        // province and postcode.
        firstNameEdit.setFilters(new InputFilter[] {SDMUtils.getRestrictedFilter()});
        lastNameEdit.setFilters(new InputFilter[] {SDMUtils.getRestrictedFilter()});

        brithDayText = (TextView) findViewById(R.id.select_date);

        femaleRadio = (RadioButton) findViewById(R.id.radio_female);
        maleRadio = (RadioButton) findViewById(R.id.radio_male);

        emailEdit = (EditText) findViewById(R.id.edit_email);

        langEnRadio = (RadioButton) findViewById(R.id.radio_lang_english);
        langFrRadio = (RadioButton) findViewById(R.id.radio_lang_french);
        digitalNotifications = (ToggleButton) findViewById(R.id.toggle_all_comm);

        unitEdit = (EditText) findViewById(R.id.edit_unit);
        streetNumEdit = (EditText) findViewById(R.id.edit_street_num);
        streetNameEdit = (EditText) findViewById(R.id.edit_street_name);

        unitEdit.setFilters(new InputFilter[] {SDMUtils.getRestrictedFilter()});
        streetNumEdit.setFilters(new InputFilter[] {SDMUtils.getRestrictedFilter()});
        streetNameEdit.setFilters(new InputFilter[] {SDMUtils.getRestrictedFilter()});

        cityEdit = (EditText) findViewById(R.id.edit_city);
        provinceText = (SDMTextView) findViewById(R.id.province_text);
        cityEdit.setFilters(new InputFilter[] {SDMUtils.getRestrictedFilter()});
        provinceText.setFilters(new InputFilter[] {SDMUtils.getRestrictedFilter()});

        postcodeEdit = (EditText) findViewById(R.id.edit_postcode);

        postcodeEdit.setFilters(new InputFilter[]{SDMUtils.getRestrictedFilter()});

        homePhone = (EditText) findViewById(R.id.edit_home_phone);
        mobilePhone = (EditText) findViewById(R.id.edit_mobile_phone);
        phoneWarning = (ImageView) findViewById(R.id.phone_warning);

        // Gives validate() objects to write names and gender into if it runs, for example from
        // onBackPressed, before a profile has been loaded to replace this object.
        mUpdateProfile = new Profile();
        mUpdateProfile.Name = mUpdateProfile.new Name();
        mUpdateProfile.PersonalInformation = mUpdateProfile.new PersonalInformation();

        pwdEditText = (EditText) findViewById(R.id.edit_pwd);
        confirmEditText = (EditText) findViewById(R.id.edit_confirm_pwd);

        // Copies the first-name typeface onto the password fields so they match the rest of the
        // form.
        pwdEditText.setTypeface(firstNameEdit.getTypeface());
        confirmEditText.setTypeface(firstNameEdit.getTypeface());

        mPWDHint = (TextView) findViewById(R.id.hint);
        mConfirmHint = (TextView) findViewById(R.id.hint_confirm);

        // The watchers refresh the hints on every edit; the decisive password check happens in
        // checkPassword() during validate().
        pwdEditText.addTextChangedListener(pwdWatcher);
        confirmEditText.addTextChangedListener(confirmWatcher);

        mPasswordStrengthChecker = new PasswordStrengthChecker(this);
        // Strength results come back through onPasswordChecked.
        mPasswordStrengthChecker.setPasswordChecker(this);

        // Formats the digits as the user types. validate() strips the separators again with
        // PhoneNumberUtils.stripSeparators before counting digits.
        homePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mobilePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        digitalNotifications.setOnCheckedChangeListener(new DigitalNotificationsCheckedChangeListener());

        showPromo();

    }

    /**
     * Shows the promo-code section only when a PROMO_FIELD config row exists in the local database
     * and its value equals "on", ignoring case. A missing row or any other value hides it with
     * GONE, so it takes no space.
     */
    private void showPromo(){
        promoLayout = (LinearLayout)findViewById(R.id.promo_layout);
        Config config = DatabaseUtils.getConfig(this, ConfigKey.PROMO_FIELD.toString());
        if(null != config){
            boolean isPromoFieldOn = config.Value.equalsIgnoreCase("on") ? true : false;
            promoLayout = (LinearLayout)findViewById(R.id.promo_layout);
            if(isPromoFieldOn){
                promoLayout.setVisibility(View.VISIBLE);
            }else{
                promoLayout.setVisibility(View.GONE);
            }
        }else{
            promoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from validate(), when the password field is non-empty and every other field has
     * passed. Returns true only if pwdWatcher last judged the password valid and the confirmation
     * matches it exactly; on success it also stores the password in mUpdateProfile. An invalid
     * password turns its field red and clears the confirm hint. A mismatch or an empty password
     * turns both fields red, and a mismatch also shows the "don't match" hint.
     */
    private boolean checkPassword(){
        boolean result = false;
        String pwd = pwdEditText.getText().toString();
        String confirmPwd = confirmEditText.getText().toString();

        if(!passwordValid){
            pwdEditText.setTextColor(Color.RED);
            mPWDHint.setText(R.string.pwd_is_invalid);
            mConfirmHint.setText("");
            confirmEditText.setTextColor(getResources().getColor(R.color.black));
        }else if(!TextUtils.isEmpty(pwd)
                && TextUtils.equals(pwd, confirmPwd)){
            mUpdateProfile.Password = pwd;
            pwdEditText.setTextColor(getResources().getColor(R.color.black));
            confirmEditText.setTextColor(getResources().getColor(R.color.black));
            result = true;
        } else {
            pwdEditText.setTextColor(Color.RED);
            confirmEditText.setTextColor(Color.RED);

            if (!TextUtils.equals(pwd, confirmPwd)) {
                mConfirmHint.setText(getString(R.string.pwd_dont_match));
            }
        }
        return result;
    }

    /**
     * Re-evaluates the password after each edit. An error hint from ViewUtils is shown in the weak
     * colour and marks the password invalid. Otherwise the asynchronous strength check is started
     * and the password is marked valid before that result returns.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String errorStr = ViewUtils.getPWDErrorHint(ProfileEditActivity.this, s.toString(), false);
            if(null != errorStr){
                mPWDHint.setText(errorStr);
                mPWDHint.setTextColor(getResources().getColor(R.color.password_weak));
                passwordValid = false;
            } else {
                mPasswordStrengthChecker.CheckPassword(s.toString());
                passwordValid = true;
            }
            // The mismatch hint is set only once the password has at least 6 characters and the
            // confirmation is non-empty. For example, password "abcdef" with confirm "abc" shows
            // the hint; with confirm empty the hint is left as it was. A match or a shorter
            // password clears it.
            if (pwdEditText.getText().toString().length() >= 6
                    && !s.toString().equals(confirmEditText.getText().toString())) {

                if(confirmEditText.getText().toString().length() > 0){
                    mConfirmHint.setText(R.string.pwd_dont_match);
                }
            } else {
                mConfirmHint.setText("");
            }

            // Resets any red colour left by a failed checkPassword(), so the error look disappears
            // as soon as the user edits either field.
            pwdEditText.setTextColor(Color.BLACK);
            confirmEditText.setTextColor(Color.BLACK);
        }
    };

    /**
     * Mirrors the mismatch check from the confirmation side, using the confirmation's own length.
     * For example, confirm "abcdeg" against password "abcdef" shows the hint, while any
     * confirmation under 6 characters clears it.
     */
    private TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() >= 6
                    && !s.toString().equals(pwdEditText.getText().toString())) {

                mConfirmHint.setText(R.string.pwd_dont_match);
            } else {
                mConfirmHint.setText("");
            }

            pwdEditText.setTextColor(Color.BLACK);
            confirmEditText.setTextColor(Color.BLACK);
        }
    };

    /**
     * Compares the working copy with the baseline and returns true at the first difference; when
     * either profile is null it reports no change. It checks names, email, birth date, gender,
     * notifications flag, language, city, postal code and province, in that order, then the
     * address lines and telephones. It relies on validate() having just rebuilt mUpdateProfile
     * from the form, as onBackPressed does before calling it.
     */
    private boolean isModified(){

        boolean result = false;

        if(mUpdateProfile == null || mCurrentProfile == null){

        } else {
            if (!TextUtils.equals(mCurrentProfile.Name.FirstName, mUpdateProfile.Name.FirstName)) {
                result = true;
            } else if (!TextUtils.equals(mCurrentProfile.Name.LastName, mUpdateProfile.Name.LastName)) {
                result = true;
            } else if (!TextUtils.equals(mCurrentProfile.Email, mUpdateProfile.Email)) {
                result = true;
            } else {
                // Check PersonalInformation
                if (mCurrentProfile.PersonalInformation == null
                        || mUpdateProfile.PersonalInformation == null) {
                    result = true;
                } else if (!TextUtils.equals(formatDate(mCurrentProfile.PersonalInformation.DateOfBirth),
                        formatDate(mUpdateProfile.PersonalInformation.DateOfBirth))) {
                    result = true;
                } else if (mCurrentProfile.PersonalInformation == null
                        || mUpdateProfile.PersonalInformation == null) {
                    result = true;
                } else if (!TextUtils.equals(mCurrentProfile.PersonalInformation.Gender,
                        mUpdateProfile.PersonalInformation.Gender)) {
                    result = true;
                } else if (mCurrentProfile.DigitalNotifications != mUpdateProfile.DigitalNotifications) {
                    result = true;
                } else if (!TextUtils.equals(mCurrentProfile.LanguagePreference, mUpdateProfile.LanguagePreference)) {
                    result = true;
                } else if (!TextUtils.equals(mCurrentProfile.Address.City, mUpdateProfile.Address.City)) {
                    result = true;
                } else if (!TextUtils.equals(mCurrentProfile.Address.PostalCode.replace(" ", ""), mUpdateProfile.Address.PostalCode.replace(" ", ""))) {
                    result = true;
                } else if (!TextUtils.equals(mCurrentProfile.Address.Province, mUpdateProfile.Address.Province)) {
                    result = true;
                } else {
                    // A different number of address lines counts as a change, for example adding a
                    // unit to a profile that had none.
                    int addressLineNumber = mUpdateProfile.Address.AddressLine.size();
                    if (mCurrentProfile.Address.AddressLine.size() != addressLineNumber) {
                        result = true;
                    } else {
                        for (int i = 0; i < addressLineNumber; i++) {
                            Profile.Address.AddressLine lineUpdate = mUpdateProfile.Address.AddressLine.get(i);
                            Profile.Address.AddressLine lineCurrent = mCurrentProfile.Address.AddressLine.get(i);
                            // Lines are compared by index. A value difference counts only where
                            // both lines at that index have the same type.
                            if (TextUtils.equals(lineCurrent.AddressLineType, lineUpdate.AddressLineType)
                                    && !TextUtils.equals(lineCurrent.AddressLineValue, lineUpdate.AddressLineValue)) {
                                return true;
                            }
                        }

                        // Telephones are compared first by count, then index by index on type,
                        // area code and local number, ignoring case.
                        int tNumberUpdate = mUpdateProfile.Telephone.size();
                        if (tNumberUpdate != mCurrentProfile.Telephone.size()) {
                            result = true;
                        } else {
                            for (int i = 0; i < tNumberUpdate; i++) {

                                Profile.Telephone tUpdate = mUpdateProfile.Telephone.get(i);
                                Profile.Telephone tCurrent = mCurrentProfile.Telephone.get(i);

                                if (!TextUtils.equals(tUpdate.TelephoneType.toUpperCase(),
                                        tCurrent.TelephoneType.toUpperCase())) {
                                    return true;
                                }

                                if (!TextUtils.equals(tUpdate.AreaCode.toUpperCase(),
                                        tCurrent.AreaCode.toUpperCase())) {
                                    return true;
                                }

                                if (!TextUtils.equals(tUpdate.LocalNumber.toUpperCase(),
                                        tCurrent.LocalNumber.toUpperCase())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * Rebuilds mUpdateProfile from the form and returns true only if every required field is
     * valid. Each check sets or clears the warning icon on its own field and keeps going, so one
     * call marks all problems at once. Promo code, names, gender and language are written into the
     * existing objects, while the address and telephone list are replaced with new ones on every
     * call. An empty password field leaves mUpdateProfile.Password untouched.
     */
    private boolean validate(){
        boolean result = true;
        EditText mPromoEdit = (EditText) findViewById(R.id.edit_promo);

        // An empty promo field sets PromoCode to null rather than to an empty string.
        if(!TextUtils.isEmpty(mPromoEdit.getText())){
            mUpdateProfile.PromoCode = mPromoEdit.getText().toString();
        }else{
            mUpdateProfile.PromoCode = null;
        }
        // first name
        mUpdateProfile.Name.FirstName = firstNameEdit.getText().toString().trim();
        if(SDMUtils.checkNameFormat(mUpdateProfile.Name.FirstName)){
            firstNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            firstNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        }

        // Last name
        mUpdateProfile.Name.LastName = lastNameEdit.getText().toString().trim();
        if(SDMUtils.checkNameFormat(mUpdateProfile.Name.LastName)){
            lastNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            lastNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        }

        //gender
        RadioGroup gender = (RadioGroup) findViewById(R.id.gender);
        int genderRadioId = gender.getCheckedRadioButtonId();

        SDMTextView genderView = (SDMTextView)findViewById(R.id.vib_gender);

        // With no button checked, the id is -1 and falls to the warning branch, leaving Gender
        // unchanged.
        switch (genderRadioId) {
            case R.id.radio_male:
                mUpdateProfile.PersonalInformation.Gender = Profile.Gender.Male.name();
                genderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case R.id.radio_female:
                mUpdateProfile.PersonalInformation.Gender = Profile.Gender.Female.name();
                genderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            default:
                genderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                result = false;
                break;
        }
        // A new Address is built on each call, so nothing from the loaded address carries over;
        // only the fields entered below end up in it.
        Profile.Address address = mUpdateProfile.new Address();
        address.AddressLine = new ArrayList<Profile.Address.AddressLine>();
        address.AddressType = "Home";

        // language preference
        RadioGroup languagePreference = (RadioGroup) findViewById(R.id.choose_language);
        int languageRadioId = languagePreference.getCheckedRadioButtonId();
        // There is no default case: with neither language checked, LanguagePreference keeps its
        // previous value and validation does not fail.
        switch (languageRadioId) {
            case R.id.radio_lang_english:
                mUpdateProfile.LanguagePreference = Profile.Languages.EN.name();
                break;
            case R.id.radio_lang_french:
                mUpdateProfile.LanguagePreference = Profile.Languages.FR.name();
                break;
        }
        // street number
        if (TextUtils.isEmpty(streetNumEdit.getText().toString().trim())) {
            streetNumEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        } else {
            streetNumEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // Lines are added in the order street number, street name, unit, and only for
            // non-empty trimmed values. isModified compares lines by index, so it depends on this
            // order.
            Profile.Address.AddressLine addressLine = address.new AddressLine();
            addressLine.AddressLineType = Profile.LineType.StreetNumber.toString();
            addressLine.AddressLineValue = streetNumEdit.getText().toString().trim();
            address.AddressLine.add(addressLine);
        }

        // street name
        if (TextUtils.isEmpty(streetNameEdit.getText().toString().trim())) {
            streetNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        } else {
            streetNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            Profile.Address.AddressLine addressLine = address.new AddressLine();
            addressLine.AddressLineType = Profile.LineType.StreetName.toString();
            addressLine.AddressLineValue = streetNameEdit.getText().toString().trim();
            address.AddressLine.add(addressLine);
        }

        // The unit is optional, so no warning icon is set either way.
        if (!TextUtils.isEmpty(unitEdit.getText().toString().trim())) {
            Profile.Address.AddressLine addressLine = address.new AddressLine();
            addressLine.AddressLineType = Profile.LineType.Unit.toString();
            addressLine.AddressLineValue = unitEdit.getText().toString().trim();
            address.AddressLine.add(addressLine);
        }

        // address city
        if (!TextUtils.isEmpty(cityEdit.getText().toString().trim())) {
            cityEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            address.City = cityEdit.getText().toString().trim();
        } else {
            cityEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        }

        //province
        if (!TextUtils.isEmpty(provinceText.getText())) {
            provinceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The displayed value is turned back into a code by getProvinceCodeEnglish, which
            // returns "AB" for text it does not find.
            address.Province = getProvinceCodeEnglish(provinceText.getText().toString());
        } else {
            provinceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        }

        // address postal code
        String postCode = postcodeEdit.getText().toString();
        // The raw text, spaces included, is passed to SDMUtils.checkPostcodeFormat and, if
        // accepted, stored as entered.
        if ((!TextUtils.isEmpty(postCode)) && SDMUtils.checkPostcodeFormat(postCode)) {
            postcodeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            address.PostalCode = postcodeEdit.getText().toString();
        } else {
            postcodeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        }

        // Assigned even when some address checks failed. isModified is reached only after a
        // passing validate(), when city, province and postcode are all set.
        mUpdateProfile.Address = address;

        // email
        String email = emailEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(email)) {
            if (FormatValidator.validateEmail(email)) {
                emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mUpdateProfile.Email = email;
            } else {
                emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                result = false;
            }
        } else {
            emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        }


        // phone
        mUpdateProfile.Telephone = new ArrayList<Profile.Telephone>();

        // The telephone list has just been replaced with an empty one, so any failing phone branch
        // leaves it empty.
        String homePhoneNum = PhoneNumberUtils.stripSeparators(homePhone.getText().toString());
        String mobilePhoneNum = PhoneNumberUtils.stripSeparators(mobilePhone.getText().toString());

        // At least one number is required, and any number given must have exactly 10 digits once
        // separators are stripped. Both length checks come before the branches that store numbers,
        // so nothing is added for a bad number. For example, a 10-digit home number with a 9-digit
        // mobile fails here.
        if(TextUtils.isEmpty(homePhoneNum) && TextUtils.isEmpty(mobilePhoneNum)){
            //If both phone number empty
            phoneWarning.setVisibility(View.VISIBLE);
            result = false;

        }else if(!TextUtils.isEmpty(mobilePhoneNum) && mobilePhoneNum.length() != 10) {
            result = false;
            phoneWarning.setVisibility(View.VISIBLE);

        }else if(!TextUtils.isEmpty(homePhoneNum) && homePhoneNum.length() != 10) {
            result = false;
            phoneWarning.setVisibility(View.VISIBLE);
        }else if(TextUtils.isEmpty(mobilePhoneNum)
                && !TextUtils.isEmpty(homePhoneNum)
                && homePhoneNum.length() == 10){
            //If mobile phone number empty and home phone valid
            String areacode = PhoneNumberUtils.stripSeparators(homePhone.getText().toString());
            // A 10-digit number is split into a 3-digit area code and a 7-digit local number; for
            // example, 6135550000 becomes 613 and 5550000.
            String area = areacode.substring(0, 3);
            String local = areacode.substring(3, 10);

            Profile.Telephone phone = mUpdateProfile.new Telephone();
            phone.AreaCode = area;
            phone.LocalNumber = local;
            // A home number is sent with the type string from the home_api_value resource.
            phone.TelephoneType = getString(R.string.home_api_value);
            mUpdateProfile.Telephone.add(phone);

            homePhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mobilePhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            phoneWarning.setVisibility(View.INVISIBLE);

        }else if (TextUtils.isEmpty(homePhoneNum)
                && !TextUtils.isEmpty(mobilePhoneNum)
                && mobilePhoneNum.length() == 10){
            //If home phone number empty and mobile phone valid
            String mobileCode = PhoneNumberUtils.stripSeparators(mobilePhone.getText().toString());

            String mobileArea = mobileCode.substring(0, 3);
            String mobileLocal = mobileCode.substring(3, 10);

            Profile.Telephone mobilePhone = mUpdateProfile.new Telephone();
            mobilePhone = mUpdateProfile.new Telephone();

            mobilePhone.AreaCode = mobileArea;
            mobilePhone.LocalNumber = mobileLocal;
            // The mobile field is sent with the work_api_value type. setupProfile puts any
            // telephone whose type is not home back into the mobile field.
            mobilePhone.TelephoneType = getString(R.string.work_api_value);
            mUpdateProfile.Telephone.add(mobilePhone);

            // The qualified this is needed because a local variable named mobilePhone shadows the
            // field in this block.
            ProfileEditActivity.this.homePhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ProfileEditActivity.this.mobilePhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            phoneWarning.setVisibility(View.INVISIBLE);

        }else if(!TextUtils.isEmpty(homePhoneNum)
                && homePhoneNum.length() == 10
                && !TextUtils.isEmpty(mobilePhoneNum)
                && mobilePhoneNum.length() == 10) {
            //both phone valid
            String homeCode = PhoneNumberUtils.stripSeparators(homePhone.getText().toString());
            String homeArea = homeCode.substring(0, 3);
            String homeLocal = homeCode.substring(3, 10);
            // With both numbers valid, the home entry is added first and the mobile entry second;
            // isModified compares telephones in list order.
            Profile.Telephone homePhone = mUpdateProfile.new Telephone();
            homePhone.AreaCode = homeArea;
            homePhone.LocalNumber = homeLocal;
            homePhone.TelephoneType = getString(R.string.home_api_value);

            mUpdateProfile.Telephone.add(homePhone);

            String mobileCode = PhoneNumberUtils.stripSeparators(mobilePhone.getText().toString());

            String mobileArea = mobileCode.substring(0, 3);
            String mobileLocal = mobileCode.substring(3, 10);

            Profile.Telephone mobilePhone = mUpdateProfile.new Telephone();
            mobilePhone = mUpdateProfile.new Telephone();

            mobilePhone.AreaCode = mobileArea;
            mobilePhone.LocalNumber = mobileLocal;
            mobilePhone.TelephoneType = getString(R.string.work_api_value);

            mUpdateProfile.Telephone.add(mobilePhone);

            ProfileEditActivity.this.homePhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ProfileEditActivity.this.mobilePhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            phoneWarning.setVisibility(View.INVISIBLE);
        }

        // personal Information

        String dateOfBirth = (String) brithDayText.getTag();

        // The date is required. A profile loaded without a date of birth leaves the tag null, so
        // validation fails until a date is picked.
        TextView questionTip = (TextView) findViewById(R.id.question_title);
        if (TextUtils.isEmpty(dateOfBirth)) {
            questionTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            result = false;
        } else {
            questionTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The toggle is copied only once a baseline profile exists; before that,
        // DigitalNotifications keeps its default.
        if(mCurrentProfile != null && mUpdateProfile != null){
            mUpdateProfile.DigitalNotifications = digitalNotifications.isChecked();
        }

        // The password is checked last and only if everything else passed, so a password problem
        // is reported only when every other field is valid.
        if(result){
            String pwd = pwdEditText.getText().toString();
            if(!TextUtils.isEmpty(pwd)){
                if(checkPassword()){
                    mUpdateProfile.Password = pwd;
                }else{
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Fetches the profile with the stored auth token while the progress dialog is showing. On an
     * "OK" response it makes the result the baseline and fills the form from it. A non-OK code
     * shows the server message for MsgCode, and a response that does not parse shows the generic
     * server error.
     */
    private void requestGetProfile(){
        GetProfileRequest getPrfileRequest = new GetProfileRequest();
        preference.getPassword();
        getPrfileRequest.setAuthToken(preference.getAuthToken());

        progressDialog.show();
        getPrfileRequest.request(new APIResponseListener() {
            @Override
            public void onResponse(String o) {
                progressDialog.dismiss();
                JsonParser parser = new JsonParser(GetProfileResponse.class);
                GetProfileResponse response = (GetProfileResponse) parser.parse(o);
                if(response != null){
                    if (TextUtils.equals(response.ResponseState.ResponseCode, "OK")) {
                        mCurrentProfile = response.ProfileInfo;
                        if(mCurrentProfile != null){

                            // Replaces the empty object created by initView with copy() of the
                            // loaded profile before the form is filled.
                            mUpdateProfile = mCurrentProfile.copy();
                            setupProfile(mCurrentProfile);
                        }
                    } else {
                        SDMUtils.showServerError(ProfileEditActivity.this, response.ResponseState.MsgCode);
                    }
                }else{
                    SDMUtils.showMessage(ProfileEditActivity.this, getString(R.string.error_server));
                }
            }
        }, this);
    }

    /**
     * Sends mUpdateProfile with the current auth token. On "OK" it logs a save event, makes a copy
     * of the sent profile the new baseline, and caches that on the application. leaveIt then
     * decides whether to finish, returning RESULT_OK when isViaVib is set, or to stay and show a
     * toast. A non-OK code shows the server error and logs its MsgCode as an analytics event.
     */
    private void requestUpdate(final boolean leaveIt){
        progressDialog.show();
        UpdateProfileRequest request = new UpdateProfileRequest();

        mUpdateProfile.AuthToken = preference.getAuthToken();
        request.setupProfile(mUpdateProfile);
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(String o) {
                LogUtility.d(TAG, "response ::::: "+o);
                progressDialog.dismiss();
                JsonParser parser = new JsonParser(BaseResponse.class);
                BaseResponse response = (BaseResponse) parser.parse(o);
                if(response != null){
                    if (TextUtils.equals(response.ResponseState.ResponseCode, "OK")) {
                        SDMAnalytics.getInstance(ProfileEditActivity.this).event("My Optimum: Edit Profile",
                                "Tap", "Save");

                        // With the sent profile as the new baseline, a later back press finds no
                        // changes unless the form is edited again.
                        mCurrentProfile = mUpdateProfile.copy();
                        Profile mProfile = ((SDMApplication)getApplication()).getProfile();
                        if(mProfile != null){
                            // The points totals are taken from the application's cached profile
                            // rather than from the edited copy.
                            mCurrentProfile.TotalPoints = mProfile.TotalPoints;
                            mCurrentProfile.PointsValue = mProfile.PointsValue;
                        }
                        ((SDMApplication)getApplication()).setProfile(mCurrentProfile);

                        if(leaveIt){
                            if(isViaVib){
                                setResult(RESULT_OK);
                            }
                            finish();
                        }else{
                            SDMToast.makeText(ProfileEditActivity.this,
                                    R.string.save_complete,
                                    R.drawable.adm_toast_check,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        SDMUtils.showServerError(ProfileEditActivity.this, response.ResponseState.MsgCode);

                        SDMAnalytics.getInstance(ProfileEditActivity.this).event("My Optimum: Edit Profile",
                                "Device Response", response.ResponseState.MsgCode);
                    }
                }else{
                    SDMUtils.showMessage(ProfileEditActivity.this, getString(R.string.error_server));
                }
            }
        }, this);
    }

    /**
     * Use ProfileObj set up reandering of view
     */
    private void setupProfile(Profile profileObj){

        // Used only by the telephone loop below.
        int size;
        TextView mCardNum = (TextView) findViewById(R.id.opt_num);
        // The card number comes from preferences, not from the profile object.
        mCardNum.setText(getString(R.string.opt_number, SDMUtils.formatCardNumber(preference.getCardNumber())));

        EditText mPromoEdit = (EditText) findViewById(R.id.edit_promo);

        // FirstName, LastName and the Address with its City, Province and PostalCode are read
        // without null checks. Email, PersonalInformation, address lines and telephones are each
        // checked before use.
        firstNameEdit.setText(profileObj.Name.FirstName.trim());
        lastNameEdit.setText(profileObj.Name.LastName.trim());
        if(profileObj.PersonalInformation!=null){
            String dateOfBirth = formatDate(profileObj.PersonalInformation.DateOfBirth);
            // The tag keeps the yyyy-MM-dd string that validate() checks, and the text shows the
            // locale-specific form of the same date.
            brithDayText.setTag(dateOfBirth);

            brithDayText.setText(getDisplayDateFormat(dateOfBirth));

            String gender = profileObj.PersonalInformation.Gender;
            if (TextUtils.equals(gender, Profile.Gender.Male.name())) {
                // performClick checks the button through the normal click path, so its RadioGroup
                // reports it as the checked id.
                maleRadio.performClick();
            } else if (TextUtils.equals(gender, Profile.Gender.Female.name())) {
                femaleRadio.performClick();
            }
        }
        if(profileObj.Email!=null)
            emailEdit.setText(profileObj.Email.trim());

        String language = profileObj.LanguagePreference;
        if (TextUtils.equals(language, Profile.Languages.EN.name())) {
            langEnRadio.performClick();
        } else if (TextUtils.equals(language, Profile.Languages.FR.name())) {
            langFrRadio.performClick();
        } else {
            // Any language value other than EN or FR, including null, selects French.
            langEnRadio.setChecked(false);
            langFrRadio.setChecked(true);
        }

        if (profileObj.DigitalNotifications) {
            digitalNotifications.setChecked(true);
        } else {
            digitalNotifications.setChecked(false);
        }

        List<Profile.Address.AddressLine> list = profileObj.Address.AddressLine;

        if (list != null) {

            // Each line fills the field for its type. Lines of other types are ignored, and a
            // repeated type overwrites the earlier value.
            for (Profile.Address.AddressLine addressLine : list) {
                if (TextUtils.equals(addressLine.AddressLineType, Profile.LineType.Unit.name())) {
                    unitEdit.setText(addressLine.AddressLineValue.trim());
                } else if (TextUtils.equals(addressLine.AddressLineType, Profile.LineType.StreetName.name())) {
                    streetNameEdit.setText(addressLine.AddressLineValue.trim());
                } else if (TextUtils.equals(addressLine.AddressLineType, Profile.LineType.StreetNumber.name())) {
                    streetNumEdit.setText(addressLine.AddressLineValue.trim());
                }
            }
        }

        cityEdit.setText(profileObj.Address.City.trim());
        provinceText.setText(getProvinceCode(profileObj.Address.Province));
        // Spaces are removed for display, matching the space-insensitive postcode comparison in
        // isModified.
        postcodeEdit.setText(profileObj.Address.PostalCode.replace(" ", ""));

        List<Profile.Telephone> phoneList = profileObj.Telephone;
        if (phoneList != null) {
            size = phoneList.size();

            // Only the first two telephones are shown. An entry whose type matches home_api_value,
            // ignoring case, fills the home field, and any other type fills the mobile field. Two
            // entries of the same kind leave the later one in that field.
            for (int i = 0; i < 2; i++) {
                if (i < size) {
                    Profile.Telephone phone = phoneList.get(i);
                    if (phone.TelephoneType.equalsIgnoreCase(getString(R.string.home_api_value))) {
                        if(!TextUtils.isEmpty(phone.AreaCode) && !TextUtils.isEmpty(phone.LocalNumber)){
                            // On API level 21 the two-argument formatNumber is used with the "CA"
                            // region; other levels use the one-argument form.
                            if(Build.VERSION.SDK_INT == 21){
                                homePhone.setText(PhoneNumberUtils.formatNumber(phone.AreaCode + phone.LocalNumber, "CA"));
                            }else{
                                homePhone.setText(PhoneNumberUtils.formatNumber(phone.AreaCode + phone.LocalNumber));
                            }

                        }
                    } else {
                        if(!TextUtils.isEmpty(phone.AreaCode) && !TextUtils.isEmpty(phone.LocalNumber)){
                            if(Build.VERSION.SDK_INT == 21){
                                mobilePhone.setText(PhoneNumberUtils.formatNumber(phone.AreaCode + phone.LocalNumber, "CA"));
                            }else{
                                mobilePhone.setText(PhoneNumberUtils.formatNumber(phone.AreaCode + phone.LocalNumber));
                            }


                        }
                    }
                }

            }
        }
    }

    /**
     * Builds an AddPhoneRow with an empty number, passing false to setPhoneType.
     */
    private AddPhoneRow createEmptyPhoneEntry() {

        AddPhoneRow newItemView = new AddPhoneRow(ProfileEditActivity.this);
        newItemView.setEmptyPhoneNumber();
        newItemView.setPhoneType(false);
        return newItemView;
    }

    /**
     * Handles clicks by view id; only show_pwd is handled. Each tap flips its checked state, then
     * shows both password fields as plain text with a null transformation, or masks both again.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_pwd:
                CheckedTextView checkedView = (CheckedTextView) view;
                checkedView.setChecked(!checkedView.isChecked());
                if (checkedView.isChecked()) {
                    pwdEditText.setTransformationMethod(null);
                    confirmEditText.setTransformationMethod(null);
                } else {
                    pwdEditText.setTransformationMethod(new PasswordTransformationMethod());
                    confirmEditText.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
        }
    }

    /**
     * Opens the date picker at the current birth date if one is set, otherwise at today's month
     * and day twenty years back. The latest selectable day is the same calendar day thirteen years
     * ago.
     */
    public void onDatePickerClick(View view) {
        int year, month, day;

        // Falls back to the twenty-years-back default both when PersonalInformation is missing and
        // when it has no DateOfBirth.
        if (mUpdateProfile.PersonalInformation != null) {
            if(mUpdateProfile.PersonalInformation.DateOfBirth == null){
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR) - 20;
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

            }else{
                Calendar c = Calendar.getInstance();
                c.setTime(mUpdateProfile.PersonalInformation.DateOfBirth);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

        } else {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR) - 20;
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(new Date());
        maxCal.add(Calendar.YEAR, -13);


        SDMDatePickerDialog dialog = new SDMDatePickerDialog(this, this, year, month, day,
                false, true);
        dialog.getDatePicker().setMaxDate(maxCal.getTime().getTime());
        dialog.show();
    }

    /**
     * Stores the chosen date at midnight local time in mUpdateProfile when PersonalInformation
     * exists, then updates the label and its tag, and clears the birth-date warning.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are zeroed but milliseconds keep their current value; formatDate and isModified
        // compare only the day, so this has no effect on them.
        calendar.set(year, month, day, 0, 0, 0);

        if (mUpdateProfile.PersonalInformation != null) {
            mUpdateProfile.PersonalInformation.DateOfBirth = calendar.getTime();
        }

        new DateFormatSymbols();

        // month is 0-based as in Calendar, so 1 is added: a month index of 0 is written as 1.
        // Parts are not zero-padded, which the yyyy-MM-dd parser in getDisplayDateFormat still
        // accepts.
        String dayStr = String.format("%d-%d-%d", year, month + 1, day);
        String showStr = getDisplayDateFormat(dayStr);

        brithDayText.setText(showStr);
        brithDayText.setTag(dayStr);

        // Clears the warning icon that validate() may have set for a missing date.
        TextView questionTip = (TextView) findViewById(R.id.question_title);
        questionTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Returns the date as yyyy-MM-dd in the default time zone, or null for a null date;
     * TextUtils.equals treats two nulls as equal.
     */
    private String formatDate(Date date) {
        String result = null;

        if(date != null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf.format(date);
        }

        return result;
    }

    /**
     * Parses a yyyy-MM-dd string and reformats it for display in the default locale. Any parse
     * failure, including a null input, is caught and gives an empty string.
     */
    private String getDisplayDateFormat(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String result = "";
        try {
            Date realDate = sdf.parse(date);

            Locale l = Locale.getDefault();
            // A default locale starting with "fr" gets day, full month name and year; any other
            // locale gets short month, day and year.
            if(l.toString().startsWith("fr")){
                sdf = new SimpleDateFormat("dd MMMM yyyy");
            }else{
                sdf = new SimpleDateFormat("MMM dd, yyyy");
            }

            result = sdf.format(realDate);

        } catch (Exception e) {
            // Nothing to do.
        }
        return result;
    }

    /**
     * The hint is updated inside runOnUiThread, so it runs on the main thread whichever thread
     * delivers the score. score must parse as an integer; PasswordStrength maps it to the
     * description and colour shown.
     */
    @Override
    public void onPasswordChecked(final  String score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PasswordStrength passwordStrength = PasswordStrength.getPasswordStrength(Integer.parseInt(score));
                mPWDHint.setText(getString(R.string.pwd_strength, passwordStrength.getDescription()));
                mPWDHint.setTextColor(getResources().getColor(passwordStrength.getColor()));
            }
        });
    }

    /**
     * Back first runs validate(), which also rebuilds mUpdateProfile. If the form is invalid, a
     * dialog offers to go back to editing, whose negative button does nothing, or to discard and
     * leave. If the form is valid and differs from the baseline, the save/discard dialog reports
     * to this activity's own onDialogPositiveClick and onDialogNegativeClick. With no changes the
     * screen closes at once.
     */
    @Override
    public void onBackPressed() {
        if (!validate()) {
            SDMDialog dialog = new SDMDialog(this);
            dialog.setTitle(R.string.oops);
            dialog.setContentText(getString(R.string.would_you_like_go_back));
            dialog.setNegativeButton(getString(R.string.go_back));
            dialog.setPositiveButton(getString(R.string.discard));
            dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                @Override
                public void onDialogPositiveClick(SDMDialog dialog) {
                    // The qualified super call leaves without re-entering this override.
                    ProfileEditActivity.super.onBackPressed();
                }

                @Override
                public void onDialogNegativeClick(SDMDialog dialog) {

                }
            });
            dialog.show();
        } else {
            if(isModified()) {
                SDMDialog dialog = new SDMDialog(ProfileEditActivity.this);
                dialog.setTitle(R.string.weve_noticed);
                dialog.setContentText(getString(R.string.would_you_like_save));
                dialog.setNegativeButton(getString(R.string.save));
                dialog.setPositiveButton(getString(R.string.discard));
                dialog.setSDMDialogListener(ProfileEditActivity.this);
                dialog.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Loads the profile only while no baseline exists. Once one does, the form keeps the user's
     * edits across pauses. Otherwise the application's cached profile is used, or the profile is
     * fetched from the server when nothing is cached.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentProfile != null) {
            // The form already holds the profile being edited.
        } else if (((SDMApplication)getApplication()).getProfile()==null){
            requestGetProfile();
        }else{
            mCurrentProfile = ((SDMApplication)getApplication()).getProfile();
            mUpdateProfile = mCurrentProfile.copy();
            setupProfile(mCurrentProfile);
        }

        SDMAnalytics.getInstance(this).screen("My Optimum: Edit Profile");
    }

    /**
     * get Province code from name
     * @param provinceName
     * @return
     */
    public String getProvinceCodeEnglish(String provinceName){
        String[] provinceNames = getResources().getStringArray(R.array.province_codes);

        // Finds the index of provinceName in the province_codes array and maps indexes 0 to 12 to
        // fixed two-letter codes, in the same order that getProvinceCode uses; for example, a
        // match at index 7 yields "ON".
        int i = 0;
        boolean found = false;

        while(i < provinceNames.length && found == false){
            if(provinceNames[i].equals(provinceName)){
                found = true;
            } else {
                i++;
            }
        }


        // Returned when the text is not found in the array.
        String provinceCode = "AB";
        if(found == true && i < provinceNames.length){
            switch (i) {
                case 0:
                    provinceCode = "AB";
                    break;
                case 1:
                    provinceCode = "BC";
                    break;
                case 2:
                    provinceCode = "MB";
                    break;
                case 3:
                    provinceCode = "NB";
                    break;
                case 4:
                    provinceCode = "NL";
                    break;
                case 5:
                    provinceCode = "NS";
                    break;
                case 6:
                    provinceCode = "NU";
                    break;
                case 7:
                    provinceCode = "ON";
                    break;
                case 8:
                    provinceCode = "PE";
                    break;
                case 9:
                    provinceCode = "QC";
                    break;
                case 10:
                    provinceCode = "SK";
                    break;
                case 11:
                    provinceCode = "NT";
                    break;
                case 12:
                    provinceCode = "YT";
                    break;
                default:
                    provinceCode = "AB";

            }
        }
        return provinceCode;
    }

    /**
     * get Province name from code
     * @param provinceCode
     * @return
     */
    public String getProvinceCode(String provinceCode){
        String[] provinceNames = getResources().getStringArray(R.array.province_codes);

        // Maps each of the thirteen codes to the province_codes entry at the matching index, the
        // reverse of getProvinceCodeEnglish. An unrecognised code is returned unchanged.
        // provinceCode must not be null, because equals is called on it.
        String province = provinceCode;

        if(provinceCode.equals("AB")){
            province = provinceNames[0];
        }else if(provinceCode.equals("BC")){
            province = provinceNames[1];
        }else if(provinceCode.equals("MB")){
            province = provinceNames[2];
        }else if(provinceCode.equals("NB")){
            province = provinceNames[3];
        }else if(provinceCode.equals("NL")){
            province = provinceNames[4];
        }else if(provinceCode.equals("NS")){
            province = provinceNames[5];
        }else if(provinceCode.equals("NU")){
            province = provinceNames[6];
        }else if(provinceCode.equals("ON")){
            province = provinceNames[7];
        }else if(provinceCode.equals("PE")){
            province = provinceNames[8];
        }else if(provinceCode.equals("QC")){
            province = provinceNames[9];
        }else if(provinceCode.equals("SK")){
            province = provinceNames[10];
        }else if(provinceCode.equals("NT")){
            province = provinceNames[11];
        }else if(provinceCode.equals("YT")){
            province = provinceNames[12];
        }

        return province;
    }

    /**
     * Shows the province picker.
     * @param v
     */
    public void onSelectProvince(View v){
        // The list shows the province_names entries, but the tapped position is used as an index
        // into province_codes. Both arrays therefore have to list the provinces in the same order.
        // The chosen entry becomes the province text that validate() reads.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.SDMAlert));
        dialog.setTitle(getString(R.string.vib_please_select));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.province_names, R.layout.row_single_choice);
        final String[] proviceCodes = getResources().getStringArray(R.array.province_codes);
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in the adapter built from province_names.
                final String code = proviceCodes[which];
                provinceText.setText(code);
                // Switches the province text to the dark colour once a choice is made.
                provinceText.setTextColor(getResources().getColor(R.color.text_dark));
            }
        });
        dialog.show();
    }


}
