/*
 * Validates a first name, last name, e-mail and matching password, then sends them as a Profile in
 * RegisterProfileRequest. On an OK reply it saves the session in SDMPreference (logged in, token,
 * card number, password, first name and re-authentication time) and opens HomeActivity with the
 * new card number; other replies show the server's message or a generic error. Network and server
 * failures go through BaseActivity.onGlobalError, passed in as the error listener.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.core.requests.RegisterProfileRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.RegisterProfileResponse;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.ViewUtils;

import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.FormatValidator;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Joins Optimum: creates a member from a name, an e-mail address and a
 * password, logs the new member in and opens the home screen, which welcomes
 * the member and offers a plastic card.
 */
public class SignUpActivity extends BaseActivity {

    /**
     * Input fields found once in onCreate and read by signUp and checkFields.
     */
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.sign_up));
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int resID) {
                onBackPressed();
            }
        });

        progressDialog = new SDMProgressDialog(this);
        firstNameEdit = (EditText) findViewById(R.id.edit_firstname);
        lastNameEdit = (EditText) findViewById(R.id.edit_lastname);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        pwdEdit = (EditText) findViewById(R.id.edit_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edit_confirm_pwd);

        findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    /**
     * @return the first problem with what was entered, or null
     */
    private String checkFields(String firstName, String lastName, String email, String pwd) {
        // Checks run in the order name, e-mail, password rules, confirmation, and the first
        // failure wins: a bad name and a bad e-mail together report only the name.
        if (!SDMUtils.checkNameFormat(firstName) || !SDMUtils.checkLNameFormat(lastName)) {
            return getString(R.string.sign_up_invalid_name);
        }
        if (!FormatValidator.validateEmail(email)) {
            return getString(R.string.sign_up_invalid_email);
        }
        // getPWDErrorHint gives null when the password passes its rules, otherwise the hint to
        // show.
        String pwdError = ViewUtils.getPWDErrorHint(this, pwd, false);
        if (pwdError != null) {
            return pwdError;
        }
        // The confirmation is read untrimmed, like the password, so a trailing space in only one
        // of them makes them differ.
        if (!TextUtils.equals(pwd, confirmPwdEdit.getText().toString())) {
            return getString(R.string.pwd_dont_match);
        }
        return null;
    }

    private void signUp() {
        // Names and e-mail are trimmed before checking and sending, but the password is kept
        // exactly as typed; firstName and pwd are final because the response callback stores them.
        final String firstName = firstNameEdit.getText().toString().trim();
        String lastName = lastNameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        final String pwd = pwdEdit.getText().toString();
        String error = checkFields(firstName, lastName, email, pwd);
        if (error != null) {
            SDMUtils.showMessage(this, error);
            return;
        }

        Profile profile = new Profile();
        // Name is an inner class, so it has to be created through its Profile instance.
        profile.Name = profile.new Name();
        profile.Name.FirstName = firstName;
        profile.Name.LastName = lastName;
        profile.Email = email;
        profile.Password = pwd;
        // French when SDMUtils.isFrench says so, English otherwise.
        profile.LanguagePreference = SDMUtils.isFrench() ? Profile.Languages.FR.toString() : Profile.Languages.EN.toString();
        // Sent as an empty list, as the form collects no telephone.
        profile.Telephone = new ArrayList<>();

        progressDialog.show();
        RegisterProfileRequest request = new RegisterProfileRequest();
        request.setupProfile(profile);
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                RegisterProfileResponse registered = new JsonParser<>(RegisterProfileResponse.class).parse(response);
                if (registered != null && TextUtils.equals(registered.ResponseState.ResponseCode, "OK")) {
                    SDMPreference pref = SDMPreference.getInstance(SignUpActivity.this);
                    // All session values are stored before HomeActivity is launched.
                    pref.login(true);
                    pref.setAuthToken(registered.AuthToken);
                    pref.setCardNumber(registered.CardNumber);
                    pref.setPassword(pwd);
                    pref.setProfileFirstName(firstName);
                    // Starts the re-authentication clock at the moment of sign-up.
                    pref.setReAuthenticationTime(new Date().getTime());
                    Intent home = new Intent(SignUpActivity.this, HomeActivity.class);
                    home.putExtra("EXTRA_HOME_DIALOG", 2);
                    // The card number comes from the server's reply.
                    home.putExtra("EXTRA_CARD_NUMBER", registered.CardNumber);
                    Utils.launchActivity(SignUpActivity.this, home);
                    // Finishing removes the sign-up form from the back stack.
                    finish();
                } else if (registered != null) {
                    // The server answered but refused, and its MsgCode picks the message shown.
                    SDMUtils.showServerError(SignUpActivity.this, registered.ResponseState.MsgCode);
                } else {
                    SDMUtils.showMessage(SignUpActivity.this, getString(R.string.error_server));
                }
            }
        }, this);
    }
}
