/*
 * Lets a member whose card is not yet active ask the server for an activation e-mail, or move on
 * to ActivateActivity to verify their identity instead. onCreate reads the card number, the
 * address to show masked, and the flags that decide whether the verify button appears and what
 * ActivateActivity receives; the send button calls requestActivationEmail. That method sends
 * ActivateEmailRequest with the stored card number and turns the parsed reply into a success
 * dialog, a server error message or a generic error. Failures reported to the API error listener
 * go to BaseActivity.onGlobalError, which also dismisses the progress dialog.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.core.requests.ActivateEmailRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.ActivateEmailResponse;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;

import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

/**
 * Activates a card by e-mail: the member asks for an activation e-mail sent to
 * the address on file, or (when the card allows it) verifies their identity
 * instead on the activation screen.
 */
public class ActivateByEmailActivity extends BaseActivity {

    /**
     * Card number from the launching intent, kept so the e-mail request and the hand-off to
     * ActivateActivity both send the same value.
     */
    private String mCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_by_email);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.new_account_activation));
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int resID) {
                onBackPressed();
            }
        });
        // Created before any request, because requestActivationEmail shows it and
        // BaseActivity.onGlobalError dismisses it on failure.
        progressDialog = new SDMProgressDialog(this);

        final Intent intent = getIntent();
        mCardNumber = intent.getStringExtra("EXTRA_CARD_NUMBER");
        ((TextView) findViewById(R.id.activate_email)).setText(SDMUtils.setEmailMasked(intent.getStringExtra("EXTRA_EMAIL")));

        findViewById(R.id.btn_send_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestActivationEmail();
            }
        });

        View verify = findViewById(R.id.btn_verify_identity);
        // Hidden unless the caller passed security_enabled as true; a missing extra counts as
        // false.
        verify.setVisibility(intent.getBooleanExtra("security_enabled", false) ? View.VISIBLE : View.GONE);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activate = new Intent(ActivateByEmailActivity.this, ActivateActivity.class);
                activate.putExtra("EXTRA_CARD_NUMBER", mCardNumber);
                // The three IS_HAVING flags are passed on unchanged, each defaulting to false when
                // the caller left it out, so ActivateActivity gets the same answers this screen
                // received.
                activate.putExtra(ActivateActivity.IS_HAVING_DOB, intent.getBooleanExtra(ActivateActivity.IS_HAVING_DOB, false));
                activate.putExtra(ActivateActivity.IS_HAVING_POSTALCODE, intent.getBooleanExtra(ActivateActivity.IS_HAVING_POSTALCODE, false));
                activate.putExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, intent.getBooleanExtra(ActivateActivity.IS_HAVING_SECURITY_HINT, false));
                Utils.launchActivity(ActivateByEmailActivity.this, activate);
                // Finishing here takes this screen off the back stack, so going back from
                // ActivateActivity does not return to it.
                finish();
            }
        });
    }

    private void requestActivationEmail() {
        // Shown before the request and dismissed first thing in onResponse, whatever the outcome.
        progressDialog.show();
        ActivateEmailRequest request = new ActivateEmailRequest();
        request.setCardNumbaer(mCardNumber);
        request.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                ActivateEmailResponse sent = new JsonParser<>(ActivateEmailResponse.class).parse(response);
                // TextUtils.equals accepts null, so a reply without a ResponseCode counts as a
                // failure instead of throwing; only the exact code OK is success.
                if (sent != null && TextUtils.equals(sent.ResponseState.ResponseCode, "OK")) {
                    // Records in preferences, as the string Y, that an activation e-mail was
                    // requested.
                    SDMPreference.getInstance(ActivateByEmailActivity.this).setIN_ACTIVITY_EMAIL("Y");
                    SDMDialog dialog = new SDMDialog(ActivateByEmailActivity.this);
                    dialog.setTitle(R.string.new_account_activation);
                    // The address in the dialog comes from the server's reply, not from the intent
                    // extra shown on the screen.
                    dialog.setContentText(getString(R.string.an_email_to_activate, SDMUtils.setEmailMasked(sent.Email)));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                        @Override
                        public void onDialogPositiveClick(SDMDialog dialog) {
                            // Only the positive button finishes the screen; the negative callback
                            // does nothing.
                            finish();
                        }

                        @Override
                        public void onDialogNegativeClick(SDMDialog dialog) {
                        }
                    });
                    dialog.show();
                } else if (sent != null) {
                    // The server answered but not with OK, and its MsgCode picks the message
                    // shown.
                    SDMUtils.showServerError(ActivateByEmailActivity.this, sent.ResponseState.MsgCode);
                } else {
                    // The reply could not be parsed into an ActivateEmailResponse.
                    SDMUtils.showMessage(ActivateByEmailActivity.this, getString(R.string.error_server));
                }
            }
        }, this);
    }
}
