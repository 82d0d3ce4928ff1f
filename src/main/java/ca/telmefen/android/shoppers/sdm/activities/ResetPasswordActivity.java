/*
 * Lets a user set a new password from a reset link or from an auth_token extra. On start it sends
 * the token to the server for validation. If validation fails, a dialog asks for a card number and
 * requests a fresh reset email. Two text watchers give live feedback while the user types, and the
 * strength checker calls back into onPasswordChecked with a score. The continue button runs
 * CheckPWD, which reads the passwordValid flag set by the password watcher, before sending the new
 * password with the token.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.ForgetPwdRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.SetPasswordRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.ValidateIdentityTokenRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.AuthResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.BaseResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.ForgetPWDResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.PasswordStrength;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.PasswordStrengthChecker;
import ca.telmefen.android.shoppers.sdm.views.PasswordStrengthChecker.PasswordChecker;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog.SDMDialogListener;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.ViewUtils;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

public class ResetPasswordActivity extends BaseActivity implements PasswordChecker, SDMDialogListener, APIResponseErrorListener {
	
	/**
	 * Intent extra key for the reset token; it is read only when the launching intent carries no
	 * data URI.
	 */
	public static String AUTH_TOKEN = "auth_token";
	private final String TAG = ResetPasswordActivity.class.getSimpleName();
	private EditText pwdEditText, confirmEditText, hiddenEditText;
	private TextView mPWDHint, mConfirmHint;
	/**
	 * Reset token read once in onCreate and sent with both the validation request and the
	 * set-password request; null if neither a URI nor the extra supplies one.
	 */
	private String IdentityToken;
	private PasswordStrengthChecker mPasswordStrengthChecker;

	/**
	 * Set by the password watcher and true only while ViewUtils reports no error for the current
	 * text; CheckPWD refuses to continue while it is false.
	 */
	private boolean passwordValid = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		
		((SDMApplication) getApplication()).setCardViewEnabled(false);

		// Card view is turned off just above and back on in onDestroy. When the PC Optimum flag is
		// set, the user goes to LoadingActivity and the method returns before any view, watcher or
		// request is set up.
		if (DatabaseUtils.IsEnabledPCOptimumFlag(this))
		{
			Intent loading = new Intent(this, LoadingActivity.class);
			startActivity(loading);
			finish();
			return;
		}
				
		// A deep link carries the token as its last path segment, so a URI ending in /abc123
		// yields abc123; without a URI the AUTH_TOKEN extra is used.
		Uri uri = getIntent().getData();
		if (uri != null) {
			IdentityToken = uri.getLastPathSegment();
	    } 
		else
		{
			IdentityToken = getIntent().getStringExtra(AUTH_TOKEN);
		}
		
		hiddenEditText = (EditText)findViewById(R.id.editText);
		
		pwdEditText = (EditText)findViewById(R.id.edit_pwd);
		confirmEditText = (EditText)findViewById(R.id.edit_confirm_pwd);
		
		pwdEditText.setTypeface(hiddenEditText.getTypeface());
		confirmEditText.setTypeface(hiddenEditText.getTypeface());
				
		mPWDHint = (TextView) findViewById(R.id.hint);		
		mConfirmHint = (TextView) findViewById(R.id.hint_confirm);
		
		pwdEditText.addTextChangedListener(pwdWatcher);
		confirmEditText.addTextChangedListener(confirmWatcher);
		
		// The progress dialog must exist before validateIdentityTokenValid below, which shows it
		// at once; it cannot be cancelled, so the screen stays blocked until a response dismisses
		// it.
		progressDialog = new SDMProgressDialog(this);
		progressDialog.setCancelable(false);
		
		mPasswordStrengthChecker = new PasswordStrengthChecker(this);
        mPasswordStrengthChecker.setPasswordChecker(this);
        
        SDMAnalytics.getInstance(this).screen("Password Reset");
        
        // validate the reset token before a new password can be set
 		validateIdentityTokenValid(IdentityToken);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		((SDMApplication) getApplication()).setCardViewEnabled(true);
	}

	/**
	 * Final check before submitting. Returns true only when passwordValid is set, the password is
	 * non-empty and it equals the confirmation. An invalid password turns its field red and shows
	 * the invalid hint. A mismatch turns both fields red and shows the mismatch hint. An empty
	 * password matching an empty confirmation turns both red with no new hint.
	 */
	private boolean CheckPWD()
	{
		String pwd = pwdEditText.getText().toString();
		String confirm_pwd = confirmEditText.getText().toString(); 
		
		boolean result = false;
		
		if (!passwordValid)
		{
			pwdEditText.setTextColor(Color.RED);
			mPWDHint.setText(R.string.pwd_is_invalid);
			mConfirmHint.setText("");
			confirmEditText.setTextColor(getResources().getColor(R.color.black));
		}
		else if (TextUtils.isEmpty(pwd) || !TextUtils.equals(pwd, confirm_pwd) )
		{
			pwdEditText.setTextColor(Color.RED);
			confirmEditText.setTextColor(Color.RED);
			if (!TextUtils.equals(pwd, confirm_pwd)) 
			{
				mConfirmHint.setText(getString(R.string.pwd_dont_match));
			}
		}
		else
		{
			pwdEditText.setTextColor(getResources().getColor(R.color.black));
			confirmEditText.setTextColor(getResources().getColor(R.color.black));
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Runs on every edit of the password field: it records validity, starts a strength check when
	 * the text passes ViewUtils, and refreshes the mismatch hint. Colours are reset to black last,
	 * which clears any red left by CheckPWD.
	 */
	private TextWatcher pwdWatcher = new TextWatcher() {			
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		 
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
		}
		 
		public void afterTextChanged(Editable s) {
			String errorMsg = ViewUtils.getPWDErrorHint(ResetPasswordActivity.this, s.toString(), false);
			 
			if( errorMsg != null )
			{
				mPWDHint.setText(errorMsg);
				mPWDHint.setTextColor(getResources().getColor(R.color.password_weak));
				passwordValid = false;
			}
			else
			{
				// check the password strength
				mPasswordStrengthChecker.CheckPassword(s.toString()); 
				 
				// Here, valid means only that ViewUtils found no error; the strength text arrives
				// later through onPasswordChecked and overwrites the hint.
				passwordValid = true;
			}
			 
			// The mismatch hint appears only when the password has at least 6 characters and the
			// confirmation is non-empty. For example, password abcdef with confirmation abc shows
			// it, while password abc clears it. If the texts differ but the confirmation is empty,
			// the hint is left unchanged.
			if(pwdEditText.getText().toString().length() >= 6 )
			{
				// check if password matches
				if(!s.toString().equals(confirmEditText.getText().toString()))
				{
					// not matching.
					if(confirmEditText.getText().toString().length() > 0)
						mConfirmHint.setText(R.string.pwd_dont_match);
				}
				else
					mConfirmHint.setText("");
			}
			else
				mConfirmHint.setText("");

			pwdEditText.setTextColor(Color.BLACK);
			confirmEditText.setTextColor(Color.BLACK);
			
		}
	};
	
	/**
	 * Checks the match from the confirmation side and compares only once the confirmation has 6 or
	 * more characters. With password abcdef, typing abcde clears the hint and abcdeg shows the
	 * mismatch.
	 */
	private TextWatcher confirmWatcher = new TextWatcher() {			
       public void onTextChanged(CharSequence s, int start, int before, int count) {
       }
       
       public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
       }
       
       public void afterTextChanged(Editable s) {
    	   if(s.toString().length() >= 6 )
			{
				// compare only once at least 6 chars are typed
				if(!s.toString().equals(pwdEditText.getText().toString()))
				{
					// not matching.
					mConfirmHint.setText(R.string.pwd_dont_match);
				}
				else
					mConfirmHint.setText("");
			}
			else
				mConfirmHint.setText("");

    	   pwdEditText.setTextColor(Color.BLACK);
    	   confirmEditText.setTextColor(Color.BLACK);
       }
	};
	
	/**
	 * Requests a new reset email for the given card number. An OK response shows the masked email,
	 * and its OK button closes this screen and opens login. A null parse shows a generic server
	 * error. Any other response shows the server's message code, and its positive button also
	 * returns to login.
	 */
	private void forgetPW(String cardNO){
		
		progressDialog.show();
	
		ForgetPwdRequest mRequest = new ForgetPwdRequest();
		mRequest.setCardNumber(cardNO);
		mRequest.request(new APIResponseListener() {
			
			@Override
			public void onResponse(String response) {
				ForgetPWDResponse mResponse = (ForgetPWDResponse) new JsonParser(ForgetPWDResponse.class).parse(response);
				progressDialog.dismiss();
				if (mResponse != null && TextUtils.equals(mResponse.ResponseState.ResponseCode, "OK"))
				{
					SDMDialog dialog = new SDMDialog(ResetPasswordActivity.this);
					dialog.setTitle(R.string.pwd_reset);
					dialog.setContentText(getString(R.string.an_email_with_pwd, SDMUtils.setEmailMasked(mResponse.Email)));
					dialog.setPositiveButton(getString(R.string.ok));
					dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
						
						@Override
						public void onDialogPositiveClick(SDMDialog dialog) {
							finish();
							
							Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
							SDMUtils.launchActivityWithTabEffect(ResetPasswordActivity.this, intent);
						}
						
						@Override
						public void onDialogNegativeClick(SDMDialog dialog) {
							
						}
					});
					dialog.show();
					
					SDMAnalytics.getInstance(ResetPasswordActivity.this).event("Password Reset", "Tap", "Email Confirmation");
				}
				else if (mResponse == null)
				{
					SDMUtils.showMessage(ResetPasswordActivity.this, getString(R.string.error_server));
				}
				else
				{	
					SDMUtils.showServerError(ResetPasswordActivity.this, mResponse.ResponseState.MsgCode, new SDMDialogListener() {
						
						@Override
						public void onDialogPositiveClick(SDMDialog dialog) {
							finish();
							
							Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
							SDMUtils.launchActivityWithTabEffect(ResetPasswordActivity.this, intent);
						}
						
						@Override
						public void onDialogNegativeClick(SDMDialog dialog) {

						}
					});	
				}
			}
		}, this);
	}
	
	/**
	 * Asks the server whether the reset token is still usable; the request reads the IdentityToken
	 * field, which onCreate also passes as the argument. An OK response leaves the form open. Any
	 * other parsed response opens a retry dialog where the user can enter a card number for a new
	 * reset email.
	 */
	private void validateIdentityTokenValid(String IdentityToken){

		progressDialog.show();
		
		ValidateIdentityTokenRequest mRequest = new ValidateIdentityTokenRequest();
		mRequest.setIdentityToken(this.IdentityToken);
		mRequest.request(new APIResponseListener() {
			
			@Override
			public void onResponse(String response) {
				// Parsed as AuthResponse, but only the BaseResponse state is read.
				BaseResponse mAuthResponse = (BaseResponse) new JsonParser(AuthResponse.class).parse(response);
				progressDialog.dismiss();
				if (mAuthResponse != null)
				{
					// The empty statement makes OK a no-op, so only non-OK codes reach the else
					// branch.
					if (TextUtils.equals(mAuthResponse.ResponseState.ResponseCode, "OK"));
						// continue reset pwd
					else
					{
						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        	View requestView = inflater.inflate(R.layout.view_sdm_reset_password_retry, null);
			        	final EditText optimumNumber = (EditText)requestView.findViewById(R.id.pwd_reset_optimum_number);

			        	optimumNumber.addTextChangedListener(new TextWatcher() {
								
			        		public void onTextChanged(CharSequence s, int start, int before, int count) {
			        			String txt = optimumNumber.getText().toString();
			        			int len = optimumNumber.getText().length();
			        			// Inserts a space before the last typed character when the length
			        			// reaches 4 or 8, so typing 1234 becomes 123 4 and continuing to
			        			// 123 4567 becomes 123 456 7. setText re-enters this listener, but
			        			// the new length is then 5 or 9, so no second space is inserted.
			        			// The cursor is then moved to the end.
			        			if (!txt.endsWith(" ") && (len == 4 || len == 8)) {
			        				txt = new StringBuilder(txt).insert(txt.length() - 1, " ").toString();
			        				optimumNumber.setText(txt);
			        				optimumNumber.setSelection(optimumNumber.getText().length());
			        			}
			        		}
			                       
			                public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			                }
			                       
			                public void afterTextChanged(Editable s) {
			                }
							});

			        	SDMDialog dialog = new SDMDialog(ResetPasswordActivity.this);
						dialog.setTitle(R.string.pwd_reset_failed);
						dialog.setContent(requestView);
						// The buttons act against their labels: the positive button, labelled
						// cancel, closes this screen and opens login, while the negative button,
						// labelled ok, sends the card number for a new reset email.
						dialog.setPositiveButton(getString(R.string.cancel));
						dialog.setNegativeButton(getString(R.string.ok));
						dialog.setSDMDialogListener(new SDMDialogListener() {
							
							@Override
							public void onDialogPositiveClick(SDMDialog dialog) {
								finish();
								
								Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
								SDMUtils.launchActivityWithTabEffect(ResetPasswordActivity.this, intent);
							}
							
							@Override
							public void onDialogNegativeClick(SDMDialog dialog) {
								SDMAnalytics.getInstance(ResetPasswordActivity.this).event("Password Reset", "Tap", "Expired Link");
								
								// Spaces added by the formatter are stripped, so 123 456 7 is sent
								// as 1234567.
								String safeCardNo = optimumNumber.getText().toString().replaceAll(" ", "");
								
								forgetPW(safeCardNo);

							}
						});
						dialog.show();

					}
				}	
				else
					SDMUtils.showMessage(ResetPasswordActivity.this, getString(R.string.error_server));
			}
		}, this);
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.show_pwd:
			CheckedTextView isChecked = (CheckedTextView) v;
			// The toggle flips its own checked state. When checked, the transformation is removed
			// so both fields show plain text; when unchecked, both fields are masked again.
			isChecked.setChecked(!isChecked.isChecked());
			
			if (!isChecked.isChecked()) {
				pwdEditText.setTransformationMethod(new PasswordTransformationMethod());
				confirmEditText.setTransformationMethod(new PasswordTransformationMethod());
			} else {
				pwdEditText.setTransformationMethod(null);
				confirmEditText.setTransformationMethod(null);
			}
			break;

		case R.id.btn_continue:
			// The password is read before validation, and the request is sent only when CheckPWD
			// passes; the call is tagged as a reset together with the token.
			String pwd = pwdEditText.getText().toString();
			
			if (CheckPWD())
			{
				progressDialog.show();

				SetPasswordRequest mRequest = new SetPasswordRequest();
				mRequest.setPassword(pwd);
				mRequest.setIdentityToken(IdentityToken);
				mRequest.setCalledFrom(SetPasswordRequest.CALLED_FROM.RESET.toString());
				mRequest.request(new APIResponseListener() {
					@Override
					public void onResponse(String response) {
						
						AuthResponse mAuthResponse = (AuthResponse) new JsonParser(AuthResponse.class).parse(response);
						progressDialog.dismiss();
						if (mAuthResponse != null)
						{
							// On success, a confirmation dialog opens; its OK button opens login
							// with EXTRA_HOME_DIALOG set to 1. Any other code is logged to
							// analytics with its message code and shown as a server error.
							if (TextUtils.equals(mAuthResponse.ResponseState.ResponseCode, "OK"))
							{
								SDMAnalytics.getInstance(ResetPasswordActivity.this).event("Password Reset: Set Password", "Tap", "Password Reset Complete");
								
								SDMDialog dialog = new SDMDialog(ResetPasswordActivity.this);
								dialog.setTitle(getString(R.string.success));
								dialog.setContentText(getString(R.string.password_reset_done));
								dialog.setPositiveButton(getString(R.string.ok));
								dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
									
									@Override
									public void onDialogPositiveClick(SDMDialog dialog) {
										Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
										intent.putExtra("EXTRA_HOME_DIALOG", 1);
										SDMUtils.launchActivityWithTabEffect(ResetPasswordActivity.this, intent);
									}
									
									@Override
									public void onDialogNegativeClick(SDMDialog dialog) {
										
									}
								});
								dialog.show();
							}
							else
							{
								SDMAnalytics.getInstance(ResetPasswordActivity.this).event("Password Reset: Set Password", "Device Response", mAuthResponse.ResponseState.MsgCode);
								SDMUtils.showServerError(ResetPasswordActivity.this, mAuthResponse.ResponseState.MsgCode);
							}
						}	
						else
							SDMUtils.showMessage(ResetPasswordActivity.this, getString(R.string.error_server));
					}
				}, this);
			}
			break;
		}
	}
	
	/**
	 * Used by dialogs that take the activity itself as their listener: it opens HomeActivity and
	 * then closes this screen.
	 */
	@Override
	public void onDialogPositiveClick(SDMDialog dialog) {
		SDMUtils.launchActivityWithTabEffect(this, HomeActivity.class);		
		finish();
	}

	@Override
	public void onDialogNegativeClick(SDMDialog dialog) {
		
	}

	/**
	 * Strength callback from PasswordStrengthChecker. The hint update is posted to the UI thread.
	 * The score must be an integer string, since Integer.parseInt throws NumberFormatException
	 * otherwise, and it maps to a PasswordStrength that supplies the hint text and colour.
	 */
	@Override
	public void onPasswordChecked(final String score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	PasswordStrength strength = (PasswordStrength.getPasswordStrength(Integer.parseInt(score)));
            	
                mPWDHint.setText(getString(R.string.pwd_strength, strength.getDescription()));
                mPWDHint.setTextColor(getResources().getColor(strength.getColor()));
            }
        });
		
	}
}
