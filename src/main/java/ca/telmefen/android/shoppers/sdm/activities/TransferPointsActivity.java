/*
 * Lets the user send loyalty points either to another card number typed in (transfer mode) or to a
 * charity picked from a list fetched from the server (donate mode), with the mode read from the
 * "EXTRA_TRANSFER_MODE" intent extra. onCreate picks the layout and analytics screen name, then
 * init wires the views and listeners. Each submit path runs validate and, if it passes,
 * showConfirmDialog, whose confirm button calls requestTransferPoints. The response listener then
 * refreshes the balance and resets the inputs. State shared across these steps is mMode,
 * totalPoints parsed from the profile, the cached charityList and selectedCharity; local and
 * server errors all end in showErrorDialog through integer codes.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.ReAuthInterface;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.CharityListRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.TransferPointsRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.CharityListResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.TransferPointsResponse;
import ca.telmefen.android.shoppers.sdm.model.Charity;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * onError is the APIResponseErrorListener callback that the requests in this class receive through
 * the second argument of request(...).
 */
public class TransferPointsActivity extends BaseActivity implements ReAuthInterface, APIResponseErrorListener {
    /**
     * These mode values are also passed to the TransferPointsRequest constructor, so they tie the
     * screen mode to the request kind.
     */
    public static final int MODE_TRANSFER_POINTS = 0;
    public static final int MODE_DONATE_POINTS = 1;
    private final String TAG = "TransferPointsActivity";
    /**
     * Local error codes for showErrorDialog, kept clear of codes 1 and 2, which that method uses
     * for server and network errors.
     */
    private final int ERROR_OVER_TOTAL = 10;
    private final int ERROR_TOO_SMALL = 11;
    private final int ERROR_NO_CHARITIES = 12;
    private final int ERROR_SAME_CARD = 13;
    private SDMTextView nameText, balanceText, toCharityText;
    private SDMTextView submitBtn;
    private EditText toEditText, amountEditText;

    /**
     * Set once in onCreate; the transfer/donate branches throughout the class read it.
     */
    private int mMode;
    /**
     * Filled by mCharityListListener with addAll; the charity field's click handler fetches only
     * while the list is empty, so later taps reuse the cached names.
     */
    private List<Charity> charityList = new ArrayList<>();
    /**
     * Set when a charity is tapped in the picker and cleared after a confirmed donation; validate
     * in donate mode fails while it is null.
     */
    private Charity selectedCharity;
    /**
     * Supplies the user's own card number for the same-card check and the auth token sent with the
     * transfer.
     */
    private SDMPreference preference = SDMPreference.getInstance(this);
    /**
     * Upper bound for the amount in validate; it stays 0 when there is no profile or the balance
     * text does not parse, and then any positive amount is rejected with ERROR_OVER_TOTAL.
     */
    private int totalPoints = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to transfer mode.
        mMode = getIntent().getIntExtra("EXTRA_TRANSFER_MODE", MODE_TRANSFER_POINTS);

        if (mMode == MODE_TRANSFER_POINTS) {
            setContentView(R.layout.activity_transfer_points);

            // analytics - screen name
            SDMAnalytics.getInstance(this).screen("My Optimum: Transfer Points");
        } else {
            setContentView(R.layout.activity_donate_points);

            // analytics - screen name
            SDMAnalytics.getInstance(this).screen("My Optimum: Donate Points");
        }

        // Runs after setContentView because every findViewById in init needs the chosen layout.
        init();
    }

    private void init() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        if (mMode == MODE_TRANSFER_POINTS) {
            actionBar.setTitle(getString(R.string.transfer_points));
        } else {
            actionBar.setTitle(getString(R.string.donate_points));
        }
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int res) {
                // Only the left arrow set just above is handled, by comparing the drawable
                // resource id it reports.
                if (res == R.drawable.arrow_white_left) {
                    onBackPressed();
                }
            }
        });

        toEditText = (EditText) findViewById(R.id.transfer_points_to_edittext);
        toCharityText = (SDMTextView) findViewById(R.id.transfer_points_charity);
        amountEditText = (EditText) findViewById(R.id.transfer_points_amount_edittext);

        progressDialog = new SDMProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the progress dialog closes the whole screen rather than leaving it behind a
        // pending request.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // With no profile, nameText and balanceText stay null and totalPoints stays 0.
        Profile mProfile = ((SDMApplication) getApplication()).getProfile();
        if (mProfile != null) {
            nameText = (SDMTextView) findViewById(R.id.transfer_points_name);
            nameText.setText(mProfile.Name.FirstName + ",");

            balanceText = (SDMTextView) findViewById(R.id.transfer_points_balance);
            if (!TextUtils.isEmpty(mProfile.TotalPoints)) {
                // The singular label is used only when the raw text is exactly "1"; any other
                // value, including "01", gets the plural string.
                String pointStr = SDMUtils.addCommaAsNumber(mProfile.TotalPoints)
                        + " " + (mProfile.TotalPoints.equals("1") ? getString(R.string.point) : getString(R.string.points2));
                balanceText.setText(pointStr);

                // A balance that Integer.parseInt rejects, such as text containing a comma, is
                // only logged and leaves totalPoints at 0.
                try {
                    totalPoints = Integer.parseInt(mProfile.TotalPoints);
                } catch (Exception e) {
                    LogUtility.e(TAG, "integer parse exception...");
                }
            }
        }

        if (mMode == MODE_TRANSFER_POINTS) {
            toEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Accepts the keyboard's Next or Done action or a hardware Enter key-down.
                    // Returning false below leaves the event unconsumed, so the editor's default
                    // handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        // If the amount is still empty, focus moves to it instead of validating,
                        // so the user can finish both fields before any warning appears.
                        if (TextUtils.isEmpty(amountEditText.getText().toString())) {
                            amountEditText.requestFocus();
                        } else {
                            if (validate()) {
                                showConfirmDialog();
                            }
                        }
                    }
                    return false;
                }
            });
        } else if (mMode == MODE_DONATE_POINTS) {
            toCharityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is fetched only on the first tap; afterwards the picker opens
                    // straight from the cached entries.
                    if (charityList == null || charityList.size() <= 0) {
                        requestCharityList();
                    } else {
                        showCharityList();
                    }
                }
            });
        }

        amountEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The amount field accepts Search rather than Next, alongside Done and Enter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (validate()) {
                        showConfirmDialog();
                    }
                }
                return false;
            }
        });

        submitBtn = (SDMTextView) findViewById(R.id.transfer_points_submit_btn);
        // The button is the third way to submit and follows the same validate-then-confirm path as
        // the two keyboard handlers.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    showConfirmDialog();
                }
            }
        });
    }

    /**
     * Handles the charity list reply: it hides the spinner, parses the JSON, and either caches and
     * shows the list or reports that there are no charities. A null parse result shows nothing at
     * all.
     */
    private APIResponseListener mCharityListListener = new APIResponseListener() {
        @Override
        public void onResponse(String response) {
            LogUtility.i(TAG, "response ::::: " + response);
            progressDialog.dismiss();
            JsonParser jp = new JsonParser(CharityListResponse.class);
            CharityListResponse charityResponse = (CharityListResponse) jp.parse(response);

            if (charityResponse != null) {
                if (charityResponse.CharityList != null && charityResponse.CharityList.size() > 0) {
                    LogUtility.d(TAG, "response... charity list size ::::: " + charityResponse.CharityList.size());
                    charityList.addAll(charityResponse.CharityList);
                    // Opening the picker right away means the tap that started the fetch still
                    // ends with a choice dialog.
                    showCharityList();
                } else {
                    showErrorDialog(ERROR_NO_CHARITIES);
                }
            }
        }
    };
    /**
     * Handles the transfer or donation reply. A ResponseCode of "OK" counts as success: the
     * balance text is replaced with PointBalance and the inputs are reset for the current mode.
     * Any other code shows the server message for MsgCode and logs it to analytics. A reply that
     * fails to parse shows the generic server error.
     */
    private APIResponseListener mTransferPointsListener = new APIResponseListener() {
        @Override
        public void onResponse(String response) {
            LogUtility.i(TAG, "response ::::: " + response);
            progressDialog.dismiss();
            JsonParser jp = new JsonParser(TransferPointsResponse.class);
            TransferPointsResponse transferResponse = (TransferPointsResponse) jp.parse(response);

            if (transferResponse != null) {
                if (transferResponse.ResponseState.ResponseCode.equals("OK")) {
                    String pointStr = SDMUtils.addCommaAsNumber("" + transferResponse.PointBalance)
                            + " " + (transferResponse.PointBalance == 1 ? getString(R.string.point) : getString(R.string.points2));
                    balanceText.setText(pointStr);

                    if (mMode == MODE_TRANSFER_POINTS) {
                        SDMUtils.showMessage(TransferPointsActivity.this, getString(R.string.transfer_points_complete));

                        // analytics - transfer points complete
                        SDMAnalytics.getInstance(TransferPointsActivity.this).event("My Optimum: Transfer Points", "Tap", "Transfer Points Complete");

                        toEditText.setText("");
                        amountEditText.setText("");
                    } else if (mMode == MODE_DONATE_POINTS) {
                        SDMUtils.showMessage(TransferPointsActivity.this, getString(R.string.donate_points_complete));

                        // analytics - donate points complete
                        SDMAnalytics.getInstance(TransferPointsActivity.this).event("My Optimum: Donate Points", "Tap", "Transfer Points Complete");

                        // Restores the prompt text and grey colour, undoing the dark colour that
                        // showCharityList applies after a pick.
                        toCharityText.setText(getString(R.string.donate_points_select_charity));
                        toCharityText.setTextColor(getResources().getColor(R.color.text_gray_light));
                        amountEditText.setText("");
                    }
                    // Marks the screen's result as OK, so the launching screen can tell that at
                    // least one transfer succeeded once this screen closes.
                    setResult(RESULT_OK);
                } else {
                    SDMUtils.showServerError(TransferPointsActivity.this, transferResponse.ResponseState.MsgCode);
                    if (mMode == MODE_TRANSFER_POINTS) {
                        // analytics - device response
                        SDMAnalytics.getInstance(TransferPointsActivity.this).event("My Optimum: Transfer Points", "Device Response", transferResponse.ResponseState.MsgCode);
                    } else if (mMode == MODE_DONATE_POINTS) {
                        // analytics - device response
                        SDMAnalytics.getInstance(TransferPointsActivity.this).event("My Optimum: Donate Points", "Device Response", transferResponse.ResponseState.MsgCode);
                    }
                }
            } else {
                // Code 1 is the generic server error in showErrorDialog.
                showErrorDialog(1);
            }
        }
    };

    private void requestCharityList() {
        // The spinner is shown before sending; both response listeners and onError dismiss it.
        progressDialog.show();
        CharityListRequest charityListRequest = new CharityListRequest();
        charityListRequest.request(mCharityListListener, this);
    }

    private void requestTransferPoints() {
        progressDialog.show();
        TransferPointsRequest transferRequest = null;
        // Transfer mode sends the typed recipient text as entered, spaces included, while donate
        // mode sends the chosen charity's CardNumber. The confirm handler clears selectedCharity
        // only after this method has read it.
        if (mMode == MODE_TRANSFER_POINTS) {
            transferRequest = new TransferPointsRequest(MODE_TRANSFER_POINTS);
            transferRequest.setTransferTo(toEditText.getText().toString());
        } else if (mMode == MODE_DONATE_POINTS) {
            transferRequest = new TransferPointsRequest(MODE_DONATE_POINTS);
            transferRequest.setTransferTo(selectedCharity.CardNumber);
        }
        transferRequest.setAuthToken(preference.getAuthToken());
        // validate has already checked that this text parses to a value from 1 up to totalPoints.
        transferRequest.setPointsTransfered(Integer.parseInt(amountEditText.getText().toString()));
        transferRequest.request(mTransferPointsListener, this);
    }

    /**
     * Builds a single-choice dialog listing charity names in charityList order. Because the
     * adapter is filled in that same order, the tapped position indexes straight back into
     * charityList.
     */
    private void showCharityList() {
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.SDMAlert));

            builder.setTitle(getString(R.string.donate_points_dialog_title));

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.row_single_choice);

            for (Charity name : charityList) {
                arrayAdapter.add(name.Name);
            }

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    toCharityText.setText(arrayAdapter.getItem(position));
                    toCharityText.setTextColor(getResources().getColor(R.color.text_dark));
                    // Position p in the adapter is the name of charityList.get(p), so this picks
                    // the matching Charity object.
                    selectedCharity = charityList.get(position);
                    amountEditText.requestFocus();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm. The amount and recipient are shown exactly as they appear on
     * screen: the typed card text, or the charity name shown in the field.
     */
    private void showConfirmDialog() {
        SDMDialog dialog = new SDMDialog(this);

        if (mMode == MODE_TRANSFER_POINTS) {
            dialog.setContentText(getString(R.string.transfer_points_confirm,
                    amountEditText.getText().toString(),
                    toEditText.getText().toString()));
        } else if (mMode == MODE_DONATE_POINTS) {
            dialog.setContentText(getString(R.string.donate_points_confirm,
                    amountEditText.getText().toString(),
                    toCharityText.getText().toString()));
        }


        dialog.setNegativeButton(getString(R.string.cancel));
        dialog.setPositiveButton(getString(R.string.confirm));
        dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
            @Override
            public void onDialogNegativeClick(SDMDialog dialog) {

            }

            @Override
            public void onDialogPositiveClick(SDMDialog dialog) {
                requestTransferPoints();
                // Clearing the choice means that, after a donation that the server rejects, the
                // user must pick the charity again before validate will pass.
                selectedCharity = null;
            }
        });

        dialog.show();
    }

    /**
     * Checks the recipient first, then the amount. Recipient problems and an empty or unparsable
     * amount only set warning icons and collect hasError, so several fields can be flagged at
     * once. An amount out of range shows a dialog and returns false at once. Example with
     * totalPoints 300: "500" gives ERROR_OVER_TOTAL, "0" gives ERROR_TOO_SMALL, "abc" just shows
     * the icon, and "250" passes.
     */
    private boolean validate() {
        boolean validate = true, hasError = false;

        if (mMode == MODE_TRANSFER_POINTS) {
            String toEmail = toEditText.getText().toString();

            // Any recipient shorter than 9 characters is flagged, even though the variable name
            // says email.
            if (TextUtils.isEmpty(toEmail) || toEmail.length() < 9) {
                toEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                hasError = true;
            } else if (preference.getCardNumber().equals(toEditText.getText().toString().replace(" ", "").trim())) {
                showErrorDialog(ERROR_SAME_CARD);
                hasError = true;
                toEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            } else {
                toEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (mMode == MODE_DONATE_POINTS) {
            // In donate mode the warning icon goes on the "to" label, not on the charity field
            // itself.
            SDMTextView toText = (SDMTextView) findViewById(R.id.transfer_points_to);

            if (selectedCharity == null) {
                hasError = true;
                toText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            } else {
                toText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        String amount = amountEditText.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            hasError = true;
            amountEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
        } else {
            try {
                int tempAmount = Integer.parseInt(amount);
                // Integer.parseInt throws for text beyond int range, so such a number lands in the
                // catch and gets only the warning icon, without a dialog.
                if (tempAmount > totalPoints) {
                    amountEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                    showErrorDialog(ERROR_OVER_TOTAL);
                    return false;
                } else if (tempAmount <= 0) {
                    amountEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                    showErrorDialog(ERROR_TOO_SMALL);
                    return false;
                } else {
                    amountEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } catch (Exception e) {
                LogUtility.e(TAG, "integer parse exception...");
                amountEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                hasError = true;
            }

        }

        // The warning icons have already been set; this only turns the collected flag into the
        // return value.
        if (hasError) {
            validate = false;
        }
        return validate;
    }

    @Override
    public void onError(boolean flag, String err, final int transID, String status) {
        progressDialog.dismiss();
        if (!flag) {
            showErrorDialog(1);
        }
    }

    /**
     * Shows a one-button message chosen by type: 1 for server, 2 for network, and the local ERROR_
     * codes for validation or an empty charity list. A code not in the switch leaves the text
     * unset. Both OK and cancel just dismiss the dialog.
     */
    public void showErrorDialog(int type) {
        SDMDialog dialog = new SDMDialog(this);

        switch (type) {
            case 1:
                dialog.setContentText(getString(R.string.error_server));
                break;
            case 2:
                dialog.setContentText(getString(R.string.error_network));
                break;
            case ERROR_OVER_TOTAL:
                String transferStr = getString(R.string.transfer);
                String donateStr = getString(R.string.donate);
                // The over-total message is a format string filled with the word for the current
                // mode, either transfer or donate.
                dialog.setContentText(String.format(
                                getString(R.string.transfer_points_error_over_total),
                                (mMode == MODE_TRANSFER_POINTS) ? transferStr : donateStr)
                );
                break;
            case ERROR_TOO_SMALL:
                dialog.setContentText(getString(R.string.transfer_points_error_too_small));
                break;
            case ERROR_NO_CHARITIES:
                dialog.setContentText(getString(R.string.transfer_points_error_no_charities));
                break;
            case ERROR_SAME_CARD:
                dialog.setContentText(getString(R.string.transfer_points_error_same_card));
                break;
        }
        dialog.setPositiveButton(getString(R.string.ok));
        dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
            @Override
            public void onDialogNegativeClick(SDMDialog dialog) {

            }

            @Override
            public void onDialogPositiveClick(SDMDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
