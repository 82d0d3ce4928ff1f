/*
 * Runs a prescription refill flow across three panels: an entry panel for one prescription number
 * and a store number, a review list with patient details and a terms checkbox, and a completion
 * panel with reminder and call buttons. validatePrescriptionAndStore checks the entry, fills the
 * list and hides the entry panel. Once that panel's slide-down ends, a PharmaValidationView is
 * built. The submit button then runs validateStep1 and validateStep2, which hand the details to
 * that view. Its listener callbacks drive what follows: loading states, error dialogs, and on
 * success showCompleteLayout, which saves each prescription through a DAO and resolves the store
 * phone. State is shared through fields and a static isActive flag, which is set once the cached
 * pharmacy JSON is known to be present and cleared in onDestroy.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.adapters.PrescriptionRefillAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.PharmaRefillRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.StoreDetailRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.StoreInfoResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.listener.SwipeDismissListViewTouchListener;
import ca.telmefen.android.shoppers.sdm.model.Prescription;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.Store;
import ca.telmefen.android.shoppers.sdm.utils.PharmaReminder;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.PharmaValidationView;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PharmaRefillActivity extends BaseActivity implements View.OnClickListener, APIResponseErrorListener {

    private final String TAG = "PharmaRefillActivity";

    /**
     * Static, so one value is shared by every instance of this activity. It gates the
     * system-unavailable and server-message dialogs so they appear only after checkPharmacyJson
     * has found or fetched the JSON, and onDestroy resets it.
     */
    static boolean isActive = false;

    /**
     * Codes passed to showErrorDialog. DIALOG_TYPE_TNC gets an accept/cancel dialog, and every
     * other code gets an OK-only dialog whose text is chosen by code. Only
     * DIALOG_TYPE_JAVASCRIPT_UNAVAILABLE closes the activity when its dialog is confirmed or
     * cancelled.
     */
    private final int DIALOG_TYPE_TNC = 0;
    private final int DIALOG_TYPE_EMPTY_PRESCRIPTION_NUMBER = 1;
    private final int DIALOG_TYPE_STORE_TOO_SHORT = 2;
    private final int DIALOG_TYPE_JAVASCRIPT_UNAVAILABLE = 3;
    private final int DIALOG_TYPE_PRESCRIPTION_INVALID = 4;
    private final int DIALOG_TYPE_REFILL_OPERATION_FAILED = 5;

    private EditText numEdit;
    private EditText storeEdit;

    private RelativeLayout profileLayout;
    private LinearLayout profileChangeLayout;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText yearEdit;
    private SDMTextView nameText;
    private SDMTextView yearText;
    private SDMTextView addNumBtn;
    private SDMTextView submitBtn;
    private ListView prescriptionListView;
    private SDMTextView storeNumText;

    private SDMTextView changeInfoBtn;
    private SDMTextView cancelInfoBtn;
    private CheckBox tncCheckbox;
    private ImageView tncInfo;

    private FrameLayout refillSubmitBtnLayout;

    private ScrollView addLayout;
    private LinearLayout completeLayout;
    private LinearLayout tncLayout;

    private LinearLayout footerLayout;
    private LinearLayout loadingLayout;
    private SDMTextView reminderBtn;
    private SDMTextView callBtn;

    /**
     * Shows the pickup time picker from the completion panel; its callback, set in onCreate,
     * updates the reminder button through setReminderBtn.
     */
    private PharmaReminder mReminder;
    /**
     * Set once a reminder time is chosen. When the completion panel is left by back or by the
     * action bar's done button, true makes the activity return RESULT_OK.
     */
    private boolean hasReminderSet = false;

    /**
     * True while the dialog from showTermsAndConditionsDialog is open, so repeated taps on the
     * info icon do not stack dialogs; the dialog's dismiss listener clears it.
     */
    private boolean dialogShowing = false;

    private PharmaRefillRequest mRefillRequest;

    /**
     * Created anew by initValidationView each time the entry panel slides away, or directly in
     * onCreate when a prescription arrives in the intent; validateStep2 sends the refill through
     * it.
     */
    private PharmaValidationView mValidateView;

    /**
     * Patient details used while the read-only profile summary is showing. They are filled from
     * the signed-in profile in setPrescriptionInfo or from the intent extra in onCreate, and
     * showCompleteLayout copies them into saved prescriptions.
     */
    private String firstName;
    private String lastName;
    private String yearOfBirth;
    private String optimumCardNum;

    /**
     * Backs the review list. addPrescriptionIntoList and onCreate each replace it with a new
     * adapter holding a single Prescription, and the validation and completion code read its items
     * by index.
     */
    private PrescriptionRefillAdapter prescriptionListAdapter;

    /**
     * Initialised during field setup with this activity as the context argument, which happens
     * before onCreate runs.
     */
    private SDMPreference preference = SDMPreference.getInstance(this);
    /**
     * Results of the last validateStep1 pass. Both are reset to true at its start; isValid falls
     * on any failed field, and isPrescriptionListValid falls only on an empty prescription number,
     * the one failure that brings up an error dialog.
     */
    private boolean isValid = true;
    private boolean isPrescriptionListValid = true;

    /**
     * Phone of the chosen store, set after a refill from the local store table or from
     * requestStoreDetail. call falls back to the fixed phone string resource when it is empty or
     * null.
     */
    private String storePhoneNum;

    /**
     * Lets one page load skip the progress dialog. The OK button of a server-message dialog clears
     * it before reloading the first page, and onPageStarted sets it back to true after every
     * start.
     */
    private boolean showLoadingProgress = true;


    /**
     * Builds a fresh adapter around a one-item list rather than appending. After this call the
     * review list holds only prescriptionNum; entering 1234567 after 7654321 leaves just 1234567.
     */
    private void addPrescriptionIntoList(String prescriptionNum) {
        List<Prescription> items = new ArrayList<>();
        items.add(new Prescription(prescriptionNum));
        prescriptionListAdapter = new PrescriptionRefillAdapter(getApplicationContext(), items);
        prescriptionListView.setAdapter(prescriptionListAdapter);
    }

    /**
     * Dials directly with ACTION_CALL rather than opening the dialer. An empty or null number is
     * replaced by the fixed phone string resource, then trimmed and prefixed, so " 5550100 "
     * becomes "tel:5550100".
     */
    private void call(String phoneNumber) {
        if(TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = getString(R.string.shoppers_phone_number);
        }
        phoneNumber = "tel:" + phoneNumber.trim();
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(phoneNumber));
        startActivity(callIntent);
    }

    /**
     * Makes sure the pharmacy JSON is cached for the device language before marking the flow
     * active. With a cached copy it only logs the step 1 screen and sets isActive. Otherwise it
     * shows the progress dialog and downloads the JSON on the thread pool executor, so the
     * progress dialog's cancel-to-finish applies while waiting.
     */
    private void checkPharmacyJson() {
        String json = preference.getPharmaJson(Locale.getDefault().getLanguage());
        if (TextUtils.isEmpty(json)) {
            progressDialog.show();

            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String json = null;
                    try {
                        // Runs off the main thread. Any exception is printed and turned into a
                        // null result, so onPostExecute treats a failed fetch like an empty one.
                        json = SDMUtils.readJsonFromUrl(String.format(getString(R.string.pharma_json_url), "sdm-api-prod"));
                        LogUtility.w(TAG, "---- Pharma json ---- \n" + json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = null;
                    }
                    return json;
                }

                @Override
                protected void onPostExecute(String json) {
                    progressDialog.dismiss();
                    // Runs on the main thread. A non-empty result is stored under the current
                    // language together with its fetch time in milliseconds, and only then is
                    // isActive set. An empty result opens the unavailable dialog, whose OK or
                    // cancel closes the activity.
                    if (!TextUtils.isEmpty(json)) {
                        preference.setPharmaJson(json, Locale.getDefault().getLanguage());
                        Date now = new Date();
                        preference.setPharmaJsonUpdatedTime(now.getTime(), Locale.getDefault().getLanguage());
                        SDMAnalytics.getInstance(PharmaRefillActivity.this).screen("Pharmacy Refill Step 1");
                        isActive = true;
                    } else {
                        showErrorDialog(DIALOG_TYPE_JAVASCRIPT_UNAVAILABLE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            SDMAnalytics.getInstance(this).screen("Pharmacy Refill Step 1");
            isActive = true;
        }
    }

    /**
     * Hides the soft keyboard from whichever view has focus; with no focused view there is no
     * window token to pass, so nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Creates a new PharmaValidationView and wires the listener through which it reports page
     * loads, errors, timeouts and a completed refill back to this activity.
     */
    private void initValidationView() {
        mValidateView = new PharmaValidationView(this);
        mValidateView.setListener(new PharmaValidationView.PharmaValidationListener() {

            @Override
            public void onSystemUnavailable() {
                // Only shown once isActive is true; both OK and cancel close the activity, since
                // nothing else can be done from here.
                if(isActive) {
                    SDMDialog dialog = new SDMDialog(PharmaRefillActivity.this);
                    dialog.setTitle(getString(R.string.error));
                    dialog.setContentText(getString(R.string.pharma_error_system_unavailable));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

                        @Override
                        public void onDialogPositiveClick(SDMDialog dialog) {
                            finish();
                        }

                        @Override
                        public void onDialogNegativeClick(SDMDialog dialog) {

                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onRefilled() {
                LogUtility.i(TAG, "~~~ It's refilled!!!!! ~~~");
                // Posted with runOnUiThread so the view changes and database work below run on the
                // main thread, whichever thread delivers the callback.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showCompleteLayout();

                        if (preference.isLogin()) {
                            SDMAnalytics.getInstance(PharmaRefillActivity.this).event("Pharmacy Refill Step 2", "Tap", "Prescription Refill Complete");
                        } else {
                            SDMAnalytics.getInstance(PharmaRefillActivity.this).event("Pharmacy Refill Step 2 (non member)", "Tap", "Prescription Refill Complete");
                        }

                        // Looks the entered store up in the local store table first, and makes the
                        // network request only on a miss. requestStoreDetail saves what it gets,
                        // so a later refill at the same store is found locally.
                        Store store = DatabaseUtils.getStoreById(PharmaRefillActivity.this, storeEdit.getText().toString());
                        if(store != null) {
                            storePhoneNum = store.Phone;
                            if(!TextUtils.isEmpty(storePhoneNum)) {
                                // The local phone is formatted for display with PhoneNumberUtils;
                                // a blank phone shows the fixed number instead, while
                                // storePhoneNum keeps the blank value so call falls back too.
                                callBtn.setText(getString(R.string.pharma_call_pharmacy_at, PhoneNumberUtils.formatNumber(storePhoneNum)));
                            } else {
                                callBtn.setText(getString(R.string.pharma_call_pharmacy_at, getString(R.string.shoppers_phone_number)));
                            }
                        } else {
                            requestStoreDetail(storeEdit.getText().toString());
                        }
                    }
                });
            }

            @Override
            public void onPageStarted() {
                // The progress dialog is held back during the first load, while the footer's
                // inline loading row is still visible, and after an error-triggered reload that
                // cleared showLoadingProgress.
                if(loadingLayout.getVisibility() != View.VISIBLE) {
                    if(showLoadingProgress) {
                        progressDialog.show();
                    }
                }
                // Reset after every start, so the skip applies to exactly one page load.
                showLoadingProgress = true;
            }

            @Override
            public void onPageFinished() {
                progressDialog.dismiss();
                // The first finished page swaps the inline loading row for the submit button and
                // footer; later loads only dismiss the progress dialog.
                if(loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                    refillSubmitBtnLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGetTimeOutError() {
                // Shown whatever isActive is. OK and cancel both go through onBackPressed, so the
                // effect depends on which panel is visible at that moment, for example reopening
                // the entry panel from the review list.
                SDMDialog dialog = new SDMDialog(PharmaRefillActivity.this);
                dialog.setTitle(getString(R.string.error));
                dialog.setContentText(getString(R.string.timeout_error_message));
                dialog.setPositiveButton(getString(R.string.ok));
                dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

                    @Override
                    public void onDialogPositiveClick(SDMDialog dialog) {
                        onBackPressed();
                    }

                    @Override
                    public void onDialogNegativeClick(SDMDialog dialog) {

                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBackPressed();
                    }
                });
                dialog.show();
            }

            @Override
            public void onGetErrorMessage(final String message) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Shows the server's message trimmed. OK reloads the first page without
                        // the progress dialog, while cancel reloads it with the dialog. The same
                        // message is sent to analytics, labelled by sign-in state.
                        if(isActive) {
                            SDMDialog dialog = new SDMDialog(PharmaRefillActivity.this);
                            dialog.setTitle(getString(R.string.error));
                            dialog.setContentText(message.trim());
                            dialog.setPositiveButton(getString(R.string.ok));
                            dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

                                @Override
                                public void onDialogPositiveClick(SDMDialog dialog) {
                                    showLoadingProgress = false;
                                    mValidateView.loadFirstPage();
                                }

                                @Override
                                public void onDialogNegativeClick(SDMDialog dialog) {

                                }
                            });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mValidateView.loadFirstPage();
                                }
                            });
                            dialog.show();

                            if (preference.isLogin()) {
                                SDMAnalytics.getInstance(PharmaRefillActivity.this).event("Pharmacy Refill Step 2", "Device Response", message.trim());
                            } else {
                                SDMAnalytics.getInstance(PharmaRefillActivity.this).event("Pharmacy Refill Step 2 (non member)", "Device Response", message.trim());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds every view and listener, and must run before setPrescriptionInfo and the rest of
     * onCreate, which use these fields. Most profile, terms and loading controls live in a footer
     * inflated into the list, so they scroll with the prescription rows.
     */
    private void initView() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.pharma_enter_prescription_info));
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {

            @Override
            public void onActionBarButtonClick(int type) {
                // The action bar reports which button was hit by its resource id. That is either
                // the back arrow drawable, or the done string that showCompleteLayout puts in
                // place of the arrow.
                if(type == R.drawable.arrow_white_left) {
                    onBackPressed();
                } else if(type == R.string.done) {
                    if(hasReminderSet) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });

        // Shared by every background step. Cancelling it with back closes the whole activity,
        // while touches outside it are ignored.
        progressDialog = new SDMProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        numEdit = (EditText) findViewById(R.id.edit_precription_num);
        numEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Fires on the keyboard's search or done action, or on a hardware enter key going
                // down. With a store number already typed, this validates both fields. Otherwise
                // focus moves to the store field and false is returned, so the event is left to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    String store = storeEdit.getText().toString();
                    if(!TextUtils.isEmpty(store)) {
                        SDMAnalytics.getInstance(PharmaRefillActivity.this).event("Pharmacy Refill Step 1", "Tap", "Next");
                        result = validatePrescriptionAndStore();
                    } else {
                        storeEdit.requestFocus();
                    }
                }
                return result;
            }
        });

        storeEdit = (EditText) findViewById(R.id.edit_store_num);
        storeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    // The store field validates directly on the same actions;
                    // validatePrescriptionAndStore reports an empty store with its own dialog.
                    result = validatePrescriptionAndStore();
                }
                return result;
            }
        });

        prescriptionListView = (ListView) findViewById(R.id.refill_number_listview);

        submitBtn = (SDMTextView) findViewById(R.id.refill_submit_btn);
        submitBtn.setOnClickListener(this);

        refillSubmitBtnLayout = (FrameLayout) findViewById(R.id.refill_submit_btn_layout);

        // The footer is added before any adapter is set, so it shows beneath the prescription
        // rows.
        View footer = View.inflate(this, R.layout.layout_pharma_refill_footer, null);
        prescriptionListView.addFooterView(footer);

        storeNumText = (SDMTextView) footer.findViewById(R.id.refill_store_text);

        addNumBtn = (SDMTextView) footer.findViewById(R.id.refill_add_btn);
        addNumBtn.setOnClickListener(this);
        addNumBtn.setVisibility(View.GONE);

        changeInfoBtn = (SDMTextView) footer.findViewById(R.id.refill_profile_change_btn);
        changeInfoBtn.setOnClickListener(this);

        cancelInfoBtn = (SDMTextView) footer.findViewById(R.id.refill_profile_cancel_btn);
        cancelInfoBtn.setOnClickListener(this);

        tncCheckbox = (CheckBox) footer.findViewById(R.id.refill_tnc_checkbox);
        tncCheckbox.setOnClickListener(this);

        tncInfo = (ImageView) footer.findViewById(R.id.refill_tnc_btn);
        tncInfo.setOnClickListener(this);

        profileLayout = (RelativeLayout) footer.findViewById(R.id.refill_profile_layout);
        nameText = (SDMTextView) footer.findViewById(R.id.refill_profile_name);
        yearText = (SDMTextView) footer.findViewById(R.id.refill_profile_year);

        profileChangeLayout = (LinearLayout) footer.findViewById(R.id.refill_profile_change_layout);
        firstNameEdit = (EditText) footer.findViewById(R.id.refill_profile_edit_firstname);
        lastNameEdit = (EditText) footer.findViewById(R.id.refill_profile_edit_lastname);
        yearEdit = (EditText) footer.findViewById(R.id.refill_profile_edit_year);

        loadingLayout = (LinearLayout) footer.findViewById(R.id.refill_loading);
        footerLayout = (LinearLayout) footer.findViewById(R.id.refill_footer_layout);

        addLayout = (ScrollView) findViewById(R.id.refill_add_layout);
        completeLayout = (LinearLayout) findViewById(R.id.refill_complete_layout);
        tncLayout = (LinearLayout) findViewById(R.id.refill_tnc_layout);
        TextView tncText = (TextView) findViewById(R.id.tnc_contents);
        tncText.setText(getString(R.string.pharma_tnc_body));

        reminderBtn = (SDMTextView) findViewById(R.id.refill_complete_reminder_btn);
        reminderBtn.setOnClickListener(this);

        callBtn = (SDMTextView) findViewById(R.id.refill_complete_call_btn);
        callBtn.setOnClickListener(this);
    }

    /**
     * Fetches store details when the store is not in the local table. On a parsed response with
     * details, it shows the store's phone in the call button, or the fixed number if that phone is
     * blank, and saves the store locally. On anything else it falls back to the fixed number and
     * clears storePhoneNum. This activity is passed as the error listener.
     */
    private void requestStoreDetail(String storeId) {

        progressDialog.show();

        StoreDetailRequest request = new StoreDetailRequest();
        request.setStoreId(storeId);

        request.request(new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                JsonParser parser = new JsonParser(StoreInfoResponse.class);

                // Dismissed before parsing, so the dialog is gone whichever branch the parse
                // result takes.
                progressDialog.dismiss();

                StoreInfoResponse infoResponse = (StoreInfoResponse) parser.parse(response);
                if (infoResponse != null && infoResponse.StoreDetails != null) {
                    Store storeInfo = infoResponse.StoreDetails;
                    storePhoneNum = storeInfo.Phone;
                    if(!TextUtils.isEmpty(storePhoneNum)) {
                        callBtn.setText(getString(R.string.pharma_call_pharmacy_at, storePhoneNum));
                    } else {
                        callBtn.setText(getString(R.string.pharma_call_pharmacy_at, getString(R.string.shoppers_phone_number)));
                    }

                    DatabaseUtils.addStore(PharmaRefillActivity.this, storeInfo);
                } else {
                    callBtn.setText(getString(R.string.pharma_call_pharmacy_at, getString(R.string.shoppers_phone_number)));
                    storePhoneNum = null;
                }
            }
        }, this);
    }

    /**
     * Chooses how patient details are shown. A signed-in user with a loaded profile gets the
     * read-only summary built from the profile name and birth year. Anyone else gets the editable
     * form with its cancel button hidden, since there is no summary to go back to.
     */
    private void setPrescriptionInfo() {
        if (preference.isLogin()) {
            showProfileChangeLayout(false);

            Profile profile = ((SDMApplication) getApplication()).getProfile();
            if (profile != null) {
                firstName = profile.Name.FirstName;
                lastName = profile.Name.LastName;
                Calendar day = Calendar.getInstance();
                // Stays empty when the profile has no personal information or no birth date;
                // otherwise it is the Calendar.YEAR field of that date turned into a string.
                yearOfBirth = "";
                if(profile.PersonalInformation != null) {
                    if(profile.PersonalInformation.DateOfBirth != null) {
                        day.setTime(profile.PersonalInformation.DateOfBirth);
                        yearOfBirth = "" + day.get(Calendar.YEAR);
                    }
                }
                optimumCardNum = preference.getCardNumber();

                nameText.setText(firstName + " " + lastName);
                yearText.setText(getString(R.string.pharma_year_of_birth) + " " + yearOfBirth);
            } else {
                showProfileChangeLayout(true);
                cancelInfoBtn.setVisibility(View.GONE);
            }
        } else {
            showProfileChangeLayout(true);
            cancelInfoBtn.setVisibility(View.GONE);
        }

        // Prefills the store field with the last store saved by showCompleteLayout, when there is
        // one.
        String store = preference.getPharmaStoreNumber();
        if (store != null && !TextUtils.isEmpty(store)) {
            storeEdit.setText(store);
        }
    }

    /**
     * Labels the reminder button by the difference in day of year. A difference of 0 reads today,
     * 1 reads tomorrow, and anything else gives the date as full month name, day and year. For
     * example, reminder day 45 against today 44 gives tomorrow, while day 47 gives the formatted
     * date. It also records that a reminder exists, for the activity result.
     */
    private void setReminderBtn(Calendar reminder) {
        Calendar now = Calendar.getInstance();

        String dateLabel;
        if (reminder.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0) {
            dateLabel = getString(R.string.today);
        } else if (reminder.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 1) {
            dateLabel = getString(R.string.tomorrow);
        } else {
            dateLabel = new SimpleDateFormat("MMMM d, yyyy").format(reminder.getTime());
        }

        String msg = getString(R.string.pharma_reminder_msg, dateLabel);
        reminderBtn.setText(msg);

        hasReminderSet = true;
    }

    /**
     * Lets a list row be swiped away. Positions arrive in reverse sorted order, so removing from
     * the highest index down keeps the lower indices valid while the loop runs.
     */
    private void setupSwipeDismissListener() {
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        prescriptionListView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {

                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    Prescription item = (Prescription) prescriptionListAdapter.getItem(position);
                                    prescriptionListAdapter.remove(item);
                                }
                                // One notify after all removals, so the list redraws once.
                                prescriptionListAdapter.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Deleted Prescription", Toast.LENGTH_SHORT).show();
                            }
                        });

        prescriptionListView.setOnTouchListener(touchListener);
        prescriptionListView.setOnScrollListener(touchListener.makeScrollListener());
    }

    /**
     * Shows or hides the entry panel with a slide animation. Hiding it also schedules
     * initValidationView for the end of the slide-down, so each pass from entry to review builds a
     * new validation view. It also moves focus to the store field if that field is empty, and
     * otherwise hides the keyboard.
     */
    private void showAddNumberLayout(boolean show) {
        if (show) {
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.sliding_bottom_up);
            addLayout.startAnimation(slideUp);
            addLayout.setVisibility(View.VISIBLE);
            actionBar.setTitle(getString(R.string.pharma_enter_prescription_info));
        } else {
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.sliding_bottom_down);
            slideDown.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                // The validation view is built only once the slide-down finishes, not at the
                // moment the panel is set gone.
                @Override
                public void onAnimationEnd(Animation animation) {
                    initValidationView();
                }
            });
            addLayout.startAnimation(slideDown);
            addLayout.setVisibility(View.GONE);

            String storeNum = storeEdit.getText().toString();
            if(TextUtils.isEmpty(storeNum)) {
                storeEdit.requestFocus();
            } else {
                hideKeyboard();
            }
            actionBar.setTitle(getString(R.string.pharma_prescription_info));
        }
    }

    /**
     * Shows the completion panel and swaps the back arrow for a done button, then saves one
     * Prescription record per list row, stamped with the current time.
     */
    private void showCompleteLayout() {
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.sliding_bottom_up);
        completeLayout.startAnimation(slideUp);
        completeLayout.setVisibility(View.VISIBLE);
        actionBar.setLeftTextBtn(R.string.done);
        actionBar.setTitle("");


        LinearLayout completeListLayout = (LinearLayout) findViewById(R.id.pharma_complete_list_layout);

        try {
            Dao pharmaDao = getHelper().getDao(13);

            int listCount = prescriptionListAdapter.getCount();
            for(int i = 0; i < listCount; i ++) {
                Prescription prescription = new Prescription();
                prescription.PrescriptionNum = ((Prescription) prescriptionListAdapter.getItem(i)).PrescriptionNum;
                prescription.Date = new Date();
                // Which profile layout is visible decides the saved details. The summary's stored
                // fields are used when the form is hidden; otherwise the typed values are used,
                // with no card number.
                if(profileChangeLayout.getVisibility() != View.VISIBLE) {
                    prescription.FirstName = firstName;
                    prescription.LastName = lastName;
                    prescription.YearOfBirth = yearOfBirth;
                    prescription.OptimumCardNum = optimumCardNum;
                } else {
                    prescription.FirstName = firstNameEdit.getText().toString();
                    prescription.LastName = lastNameEdit.getText().toString();
                    prescription.YearOfBirth = yearEdit.getText().toString();
                    prescription.OptimumCardNum = null;
                }
                prescription.StoreNum = storeEdit.getText().toString();

                // The key joins number and store, so 1234567 at store 42 becomes 1234567.42, and a
                // later refill of the same pair updates that row instead of adding another.
                prescription.Id = prescription.PrescriptionNum + "." + prescription.StoreNum;

                // Queries by key first, because create on an existing key would collide; a match
                // is updated in place.
                QueryBuilder qb = pharmaDao.queryBuilder();
                qb.where().eq("Id", prescription.Id);
                List pharmaList = pharmaDao.query(qb.prepare());
                if(pharmaList != null && pharmaList.size() > 0) {
                    pharmaDao.update(prescription);
                } else {
                    pharmaDao.create(prescription);
                }

                View row = View.inflate(this, R.layout.row_prescription_refill, null);
                TextView prescriptionSTextView = (TextView) row.findViewById(R.id.prescription_num);
                prescriptionSTextView.setText(prescription.PrescriptionNum);
                completeListLayout.addView(row);
            }
        } catch (Exception e) {
            // An exception ends the loop early and is only printed. Rows already saved stay, and
            // the store number and step 3 screen below are still recorded.
            e.printStackTrace();
        }

        // Saved so setPrescriptionInfo can prefill the store field on the next visit.
        preference.setPharmaStoreNumber(storeEdit.getText().toString());
        SDMAnalytics.getInstance(PharmaRefillActivity.this).screen("Pharmacy Refill Step 3");
    }

    /**
     * Builds and shows a dialog for one of the DIALOG_TYPE codes. Accepting the terms dialog only
     * ticks the checkbox; the user still has to press submit again.
     */
    private void showErrorDialog(final int type) {
        SDMDialog dialog = new SDMDialog(PharmaRefillActivity.this);

        switch (type) {
            case DIALOG_TYPE_TNC:
                dialog.setContentText(getString(R.string.pharma_tnc_must_accept));
                dialog.setPositiveButton(getString(R.string.pharma_tnc_i_accept));
                dialog.setNegativeButton(getString(R.string.cancel));
                dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

                    @Override
                    public void onDialogPositiveClick(SDMDialog dialog) {
                        tncCheckbox.setChecked(true);
                    }

                    @Override
                    public void onDialogNegativeClick(SDMDialog dialog) {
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
                break;

            default:
                // A code with no case here leaves the dialog text empty.
                String contentTxt = "";
                switch (type) {
                    case DIALOG_TYPE_EMPTY_PRESCRIPTION_NUMBER:
                        contentTxt = getString(R.string.pharma_error_enter_prescription_num);
                        break;

                    case DIALOG_TYPE_STORE_TOO_SHORT:
                        contentTxt = getString(R.string.pharma_from_store_msg);
                        break;

                    case DIALOG_TYPE_JAVASCRIPT_UNAVAILABLE:
                        contentTxt = getString(R.string.pharma_error_system_unavailable);
                        break;

                    case DIALOG_TYPE_PRESCRIPTION_INVALID:
                        contentTxt = getString(R.string.pharma_error_invalid_prescription_num);
                        break;

                    case DIALOG_TYPE_REFILL_OPERATION_FAILED:
                        contentTxt = getString(R.string.pharma_error_refill_operation_failed);
                        break;

                    default:
                        break;
                }

                dialog.setContentText(contentTxt);
                dialog.setPositiveButton(getString(R.string.ok));
                dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {

                    @Override
                    public void onDialogPositiveClick(SDMDialog dialog) {
                        // Only the unavailable case closes the activity; for the other messages OK
                        // just closes the dialog.
                        if (type == DIALOG_TYPE_JAVASCRIPT_UNAVAILABLE) {
                            finish();
                        }
                    }

                    @Override
                    public void onDialogNegativeClick(SDMDialog dialog) {

                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (type == DIALOG_TYPE_JAVASCRIPT_UNAVAILABLE) {
                            finish();
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    private void showKeyboard(EditText editText) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Switches the footer between the read-only summary and the editable form. Which one is
     * visible decides, in validateStep1, validateStep2 and showCompleteLayout, whose details are
     * checked, sent and saved.
     */
    private void showProfileChangeLayout(boolean show) {
        if (show) {
            profileLayout.setVisibility(View.GONE);
            profileChangeLayout.setVisibility(View.VISIBLE);

            firstNameEdit.requestFocus();
            showKeyboard(firstNameEdit);
        } else {
            profileLayout.setVisibility(View.VISIBLE);
            profileChangeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the terms panel in or out; onBackPressed closes this panel before anything else.
     */
    private void showTermsAndConditions(boolean show) {
        if (show) {
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.sliding_bottom_up);
            tncLayout.startAnimation(slideUp);
            tncLayout.setVisibility(View.VISIBLE);
        } else {
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.sliding_bottom_down);
            tncLayout.startAnimation(slideDown);
            tncLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the terms dialog from its own layout, where the close button dismisses it. The
     * dismiss listener clears dialogShowing however the dialog is closed.
     */
    private void showTermsAndConditionsDialog() {
        dialogShowing = true;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_pharma_tnc, null);

        final SDMDialog dialog = new SDMDialog(PharmaRefillActivity.this);
        dialog.setContent(view);
        view.findViewById(R.id.tnc_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        dialog.setPositiveButton(getString(android.R.string.ok));
        dialog.show();
    }

    /**
     * Checks the entry panel. An empty number shows the empty-number dialog, and fewer than 7
     * characters shows the invalid dialog, so 123456 fails while 1234567 passes. An empty store
     * shows the store dialog. On success it hides the panel, lists the number, shows the store in
     * the footer, logs step 2 by sign-in state, and returns true so the editor action counts as
     * handled.
     */
    private boolean validatePrescriptionAndStore() {
        boolean result = false;
        String num = numEdit.getText().toString();
        if(TextUtils.isEmpty(num)) {
            showErrorDialog(DIALOG_TYPE_EMPTY_PRESCRIPTION_NUMBER);
        } else if(num.length() < 7) {
            showErrorDialog(DIALOG_TYPE_PRESCRIPTION_INVALID);
        } else {
            String store = storeEdit.getText().toString();
            if(!TextUtils.isEmpty(store)) {
                showAddNumberLayout(false);
                addPrescriptionIntoList(num);
                storeNumText.setText(store);
                if (preference.isLogin()) {
                    SDMAnalytics.getInstance(PharmaRefillActivity.this).screen("Pharmacy Refill Step 2");
                } else {
                    SDMAnalytics.getInstance(PharmaRefillActivity.this).screen("Pharmacy Refill Step 2 (non member)");
                }
                hideKeyboard();
                result = true;
            } else {
                showErrorDialog(DIALOG_TYPE_STORE_TOO_SHORT);
            }
        }
        return result;
    }

    /**
     * First half of submit. It checks the profile form only while that form is visible, then the
     * store field and each listed number, and puts a warning icon on each bad field. Only a full
     * pass reaches validateStep2.
     */
    private void validateStep1() {
        isValid = true;
        isPrescriptionListValid = true;

        if (profileChangeLayout.getVisibility() == View.VISIBLE) {
            // first name
            if (SDMUtils.checkNameFormat(firstNameEdit.getText().toString())) {
                firstNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                firstNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                isValid = false;
            }

            // last name
            if (SDMUtils.checkNameFormat(lastNameEdit.getText().toString())) {
                lastNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                lastNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                isValid = false;
            }

            // year
            String year = yearEdit.getText().toString();
            // The year is accepted when it parses as an int from currentYear minus 200 up to
            // currentYear. With current year C, both C-200 and C pass, while C+1 and C-201 fail.
            // If parsing throws, a value of exactly four characters is still accepted.
            if (year != null && !TextUtils.isEmpty(year)) {
                try {
                    int inputYear = Integer.parseInt(year);
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    if (inputYear <= currentYear && inputYear >= currentYear - 200) {
                        yearEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        yearEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                        isValid = false;
                    }
                } catch(Exception e) {
                    if(year.length() == 4) {
                        yearEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        yearEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                        isValid = false;
                    }
                }
            } else {
                yearEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
                isValid = false;
            }

        }

        // store
        String store = storeEdit.getText().toString();
        if (store != null && !TextUtils.isEmpty(store)) {
            storeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            storeEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warning, 0);
            isValid = false;
        }

        // prescription list
        int listCount = prescriptionListAdapter.getCount();
        // setWarningIcon gets true for a non-empty number and false for an empty one; an empty
        // number also fails the whole list.
        for (int i = 0; i < listCount; i++) {
            String pharmaNum = ((Prescription) prescriptionListAdapter.getItem(i)).PrescriptionNum;
            if (pharmaNum != null && !TextUtils.isEmpty(pharmaNum)) {
                prescriptionListAdapter.setWarningIcon(true, i);
            } else {
                prescriptionListAdapter.setWarningIcon(false, i);
                isValid = false;
                isPrescriptionListValid = false;
            }
        }

        // Only an empty prescription number gets a dialog; the other failures show just the field
        // icons.
        if (isValid) {
            validateStep2();
        } else {
            if(!isPrescriptionListValid) {
                showErrorDialog(DIALOG_TYPE_REFILL_OPERATION_FAILED);
            }
        }
    }

    /**
     * Second half of submit. Without the terms box ticked, it asks for acceptance. Otherwise it
     * sends the visible layout's patient details, the store field and the first list number to the
     * validation view, whose listener handles the outcome.
     */
    private void validateStep2() {
        if (!tncCheckbox.isChecked()) {
            showErrorDialog(DIALOG_TYPE_TNC);
        } else {
            String storeNum = storeEdit.getText().toString();
            if(profileChangeLayout.getVisibility() != View.VISIBLE) {
                mValidateView.requestPrescriptionRefill(firstName, lastName, yearOfBirth,
                        storeNum, ((Prescription) prescriptionListAdapter.getItem(0)).PrescriptionNum);
            } else {
                mValidateView.requestPrescriptionRefill(firstNameEdit.getText().toString(),
                        lastNameEdit.getText().toString(), yearEdit.getText().toString(),
                        storeNum, ((Prescription) prescriptionListAdapter.getItem(0)).PrescriptionNum);
            }
        }
    }

    /**
     * Back moves outward one panel at a time. The terms panel closes first. The completion panel
     * ends the activity, with RESULT_OK if a reminder was set. The entry panel uses the default
     * back, and from the review list back reopens the entry panel.
     */
    @Override
    public void onBackPressed() {
        if (tncLayout.getVisibility() == View.VISIBLE) {
            showTermsAndConditions(false);

        } else if (completeLayout.getVisibility() == View.VISIBLE) {
            if(hasReminderSet) {
                setResult(RESULT_OK);
            }
            finish();

        } else if(addLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            showAddNumberLayout(true);
        }
    }

    /**
     * Reminder and call taps are handled on every panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.refill_complete_reminder_btn) {
            SDMAnalytics.getInstance(this).event("Pharmacy Refill Step 3", "Tap", "Set Pickup Reminder");
            mReminder.showTimePickerDialog();

        } else if (id == R.id.refill_complete_call_btn) {
            SDMAnalytics.getInstance(this).event("Pharmacy Refill Step 3", "Tap", "Call Pharmacy");
            call(storePhoneNum);
        }

        // The remaining controls are ignored once the completion panel is showing, so the footer
        // controls behind it do nothing.
        if (completeLayout.getVisibility() != View.VISIBLE) {
            if (id == R.id.refill_add_btn) {
                showAddNumberLayout(true);

            } else if (id == R.id.refill_profile_change_btn) {
                showProfileChangeLayout(true);

            } else if (id == R.id.refill_profile_cancel_btn) {
                showProfileChangeLayout(false);

            } else if (id == R.id.refill_tnc_btn) {
                if (!dialogShowing) {
                    showTermsAndConditionsDialog();
                }
            } else if (id == R.id.refill_tnc_checkbox) {
                // The listener runs after the checkbox has toggled, so isChecked already reports
                // the new state.
                if(tncCheckbox.isChecked()) {
                    SDMAnalytics.getInstance(this).event("Pharmacy Refill Step 2", "Tap", "Accept Terms and Conditions Prompt");
                } else {
                    SDMAnalytics.getInstance(this).event("Pharmacy Refill Step 2", "Tap", "Cancel Terms and Conditions Prompt");
                }
            } else if (id == R.id.tnc_close_btn) {
                showTermsAndConditions(false);

            } else if (id == R.id.refill_submit_btn) {
                validateStep1();
            }
        }
    }

    /**
     * Sets up views and patient details, then the reminder helper and a hidden keyboard. It then
     * either opens at the review list from an intent prescription or at the entry panel, and
     * finally checks the pharmacy JSON.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharma_refill);

        // Must come first, because setPrescriptionInfo and everything below read the bound views.
        initView();
        setPrescriptionInfo();

        mReminder = new PharmaReminder(this);
        mReminder.setCallback(new PharmaReminder.ReminderListener() {

            @Override
            public void onSetAlarm(Calendar reminder) {
                setReminderBtn(reminder);
            }
        });

        // hide keyboard in the beginning
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard();

        // With a prescription extra that has a number, the flow starts at the review list. The
        // earlier patient details go into both the summary and the form, the cancel button is
        // shown, and the validation view is built at once because no slide-down will build it.
        // Without one, the entry panel slides up.
        Intent intent = getIntent();
        if (intent != null) {
            Prescription pharma = (Prescription) intent.getSerializableExtra("EXTRA_PRESCRIPTION");
            if (pharma != null && !TextUtils.isEmpty(pharma.PrescriptionNum)) {
                List<Prescription> items = new ArrayList<>();
                items.add(new Prescription(pharma.PrescriptionNum));
                prescriptionListAdapter = new PrescriptionRefillAdapter(getApplicationContext(), items);
                prescriptionListView.setAdapter(prescriptionListAdapter);
                // The footer shows the extra's store number; the store field itself keeps whatever
                // setPrescriptionInfo put there.
                storeNumText.setText(pharma.StoreNum);

                nameText.setText(pharma.FirstName + " " + pharma.LastName);
                yearText.setText(getString(R.string.pharma_year_of_birth) + " " + pharma.YearOfBirth);

                firstName = pharma.FirstName;
                lastName = pharma.LastName;
                yearOfBirth = pharma.YearOfBirth;

                firstNameEdit.setText(pharma.FirstName);
                lastNameEdit.setText(pharma.LastName);
                yearEdit.setText(pharma.YearOfBirth);

                showProfileChangeLayout(false);
                cancelInfoBtn.setVisibility(View.VISIBLE);

                addLayout.setVisibility(View.GONE);
                initValidationView();
            } else {
                showAddNumberLayout(true);
            }
        }

        // Runs on both paths, so isActive is set only once the pharmacy JSON is present.
        checkPharmacyJson();

    }

    /**
     * Clears the shared flag, so the isActive-gated dialogs in initValidationView no longer appear
     * after this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        isActive = false;
    }
}
