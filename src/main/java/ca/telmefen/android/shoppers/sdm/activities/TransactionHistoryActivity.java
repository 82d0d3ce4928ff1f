/*
 * Shows a signed-in user's purchase transactions and redeemed-coupon history on one screen,
 * switched by the two center buttons of the action bar. On creation it checks the login state: if
 * signed in, it requests transactions at once; otherwise it opens the login screen and requests
 * them on return. Each request first shows a loading dialog and hides both lists and the error
 * layout. The response listeners parse the JSON, append the entries to in-memory lists, then show
 * either the list or a full-page message. Loaded lists act as a cache, so switching tabs only
 * sends a request when the target list is still empty.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.adapters.CouponHistoryAdapter;
import ca.telmefen.android.shoppers.sdm.adapters.TransactionAdapter;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.core.requests.CouponRedeemedRequest;
import ca.telmefen.android.shoppers.sdm.core.requests.TransactionHistoryRequest;
import ca.telmefen.android.shoppers.sdm.core.responses.CouponResponse;
import ca.telmefen.android.shoppers.sdm.core.responses.TransactionHistoryResponse;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Transaction;
import ca.telmefen.android.shoppers.sdm.utils.comparators.TransactionComparator;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.LogUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class TransactionHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, APIResponseErrorListener {

    private final String TAG = "TransactionHistoryActivity";

    /**
     * The active tab is tracked as one of these two values, and the tab decides which no-result
     * message appears.
     */
    private final int STATE_TRANSACTIONS = 0;
    private final int STATE_COUPON_HISTORY = 1;

    /**
     * Starts on the transactions tab to match the button that init marks as selected.
     */
    private int mState = STATE_TRANSACTIONS;

    private ListView mTransactionListView;

    private ListView mCouponListView;

    /**
     * The response listener only ever appends to this list, and nothing here clears it, so a
     * non-empty list means the data is already loaded and setState reuses it.
     */
    private List<Transaction> mTransactionList;

    private List<Coupon> mCouponList;

    private TextView transactionBtn;
    private TextView couponUsageBtn;

    private TransactionAdapter mTransactionAdapter;
    private CouponHistoryAdapter mCouponAdapter;

    private LinearLayout errorLayout;
    private TextView errorMsg;

    /**
     * Set only by a tap on a transaction row and read by onBackPressed to decide whether back
     * stays on this screen.
     */
    private boolean isCouponListShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDMAnalytics.getInstance(this).screen("My Optimum: Account History");
    }

    private void init() {

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setCenterLeftBtn(R.string.transactions);
        actionBar.setCenterRightBtn(R.string.transaction_coupon_history);
        actionBar.showCenterBtn();
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int imgBtn) {
                // The listener tells the back arrow and the two tab buttons apart by the resource
                // ID it receives.
                if (imgBtn == R.drawable.arrow_white_left) {
                    onBackPressed();
                }

                // The analytics event fires only when the user moves from the other tab. Tapping
                // the tab already shown logs nothing but still runs setState, which re-shows the
                // cached list or requests it again if empty.
                if (imgBtn == R.string.transactions) {
                    if (mState == STATE_COUPON_HISTORY) {
                        SDMAnalytics.getInstance(TransactionHistoryActivity.this).event("My Optimum: Account History", "Tap", "Transactions");
                    }
                    setState(STATE_TRANSACTIONS);
                } else if (imgBtn == R.string.transaction_coupon_history) {
                    if (mState == STATE_TRANSACTIONS) {
                        SDMAnalytics.getInstance(TransactionHistoryActivity.this).event("My Optimum: Account History", "Tap", "Coupon History");
                    }
                    setState(STATE_COUPON_HISTORY);
                }
            }
        });

        progressDialog = new SDMProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog, for example with back, closes the whole activity rather
        // than leaving an empty screen behind. Touches outside the dialog do not cancel it.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // These are the action bar's center text views. Their selected state marks the active tab,
        // so each setState case sets one button and clears the other.
        transactionBtn = (TextView)findViewById(R.id.actionbar_center_left_btn);
        couponUsageBtn = (TextView)findViewById(R.id.actionbar_center_right_btn);

        transactionBtn.setSelected(true);

        mTransactionListView = (ListView) findViewById(R.id.transaction_listview);
        mTransactionListView.setOnItemClickListener(this);

        mCouponListView = (ListView) findViewById(R.id.transaction_coupon_listview);

        mTransactionList = new ArrayList<>();
        mCouponList = new ArrayList<>();
        errorLayout = (LinearLayout) findViewById(R.id.transaction_error_layout);
        errorMsg = (TextView) findViewById(R.id.fullpage_error_message);

        // The login screen starts with request code 0, which onActivityResult checks before
        // loading transactions.
        if (SDMPreference.getInstance(this).isLogin())
            requestTransactionList();
        else
            launchLogin();
    }

    private void launchLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("EXTRA_LOGIN_MODE", 0);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Transactions load only if the user actually signed in. Returning from login without
        // signing in sends no request.
        if (requestCode == 0 && SDMPreference.getInstance(this).isLogin())
            requestTransactionList();
    }

    private APIResponseListener mTransactionListener = new APIResponseListener() {

        @Override
        public void onResponse(String result) {

            JsonParser<TransactionHistoryResponse> parser = new JsonParser<TransactionHistoryResponse>(
                    TransactionHistoryResponse.class);

            // A null parse result is ignored, so nothing on screen changes.
            TransactionHistoryResponse response = parser.parse(result);

            if (response != null) {
                if (response.TransactionList != null && response.TransactionList.size() > 0) {

                    LogUtility.d(TAG, "response... transaction list size ::::: " + response.TransactionList.size());
                    // The entries are sorted with TransactionComparator before they are added, so
                    // the list keeps the comparator's order.
                    Collections.sort(response.TransactionList, new TransactionComparator());
                    mTransactionList.addAll(response.TransactionList);
                    showTransactionList();

                } else {
                    // no results
                    showFullPageErrorMessage(0);
                }
            }

        }

    };


    private APIResponseListener mCouponListener = new APIResponseListener() {
        @Override
        public void onResponse(String result) {

            LogUtility.i(TAG, "response ::::: " + result);

            JsonParser<CouponResponse> parser = new JsonParser<CouponResponse>(CouponResponse.class);
            CouponResponse response = parser.parse(result);

            if (response != null) {
                // A missing or empty coupon list leads to showFullPageErrorMessage(0), whose text
                // depends on mState being the coupon tab.
                if (response.CouponList != null && response.CouponList.size() > 0) {

                    LogUtility.d(TAG, "response... coupon list size ::::: " + response.CouponList.size());
                    mCouponList.addAll(response.CouponList);
                    showCouponList();

                } else {
                    // no results
                    showFullPageErrorMessage(0);
                }
            }

        }
    };

    private void requestCouponHistoryList() {
        showLoading();
        // The current time in the device's default time zone goes to the server as the request's
        // local timestamp.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());

        CouponRedeemedRequest request = new CouponRedeemedRequest();
        request.setAuthToken(SDMPreference.getInstance(this).getAuthToken());
        request.setLocalTimeStamp(cal.getTime());
        request.request(mCouponListener, this);
    }

    private void requestTransactionList() {
        showLoading();
        TransactionHistoryRequest request = new TransactionHistoryRequest();
        request.setAuthToken(SDMPreference.getInstance(this).getAuthToken());
        request.request(mTransactionListener, this);
    }

    /**
     * Shows cached data or fetches it. For example, the first tap on Coupon History with an empty
     * mCouponList calls requestCouponHistoryList, and a later tap after a successful load calls
     * showCouponList directly.
     */
    private void setState(final int state) {

        switch (state) {

            case STATE_COUPON_HISTORY:
                transactionBtn.setSelected(false);
                couponUsageBtn.setSelected(true);

                if (mCouponList.size() > 0) {
                    showCouponList();
                } else {
                    requestCouponHistoryList();
                }

                break;
            case STATE_TRANSACTIONS:
                transactionBtn.setSelected(true);
                couponUsageBtn.setSelected(false);

                if (mTransactionList.size() > 0) {
                    showTransactionList();
                } else {
                    requestTransactionList();
                }
                break;
        }

        // Assigned after the switch. The response listeners read it later when they show a
        // no-result message, so that message refers to the last tab chosen.
        mState = state;
    }

    private void showCouponList() {

        // The size is checked again here because onBackPressed and the listeners call this
        // directly.
        if (mCouponList.size() > 0) {
            mCouponListView.setVisibility(View.VISIBLE);
            mTransactionListView.setVisibility(View.GONE);

            progressDialog.dismiss();
            errorLayout.setVisibility(View.GONE);
            // A new adapter is built over the shared list on every call, so it always reflects
            // everything appended so far.
            mCouponAdapter = new CouponHistoryAdapter(getApplicationContext(), mCouponList);
            mCouponListView.setAdapter(mCouponAdapter);

        } else {

            showFullPageErrorMessage(0);
        }

    }

    // type: 0 = no result, 1 = server error, 2 = network error
    private void showFullPageErrorMessage(int type) {

        // Hides both lists, shows the error layout and dismisses the loading dialog. For type 0,
        // the text follows the current tab; type 1 shows a server error and type 2 a network
        // error. Any other type keeps the previous text.
        mTransactionListView.setVisibility(View.GONE);
        mCouponListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        progressDialog.dismiss();
        switch (type){
            case 0:
                switch (mState){
                    case STATE_COUPON_HISTORY:
                        errorMsg.setText(getString(R.string.transaction_no_coupon_result));
                        break;
                    case STATE_TRANSACTIONS:
                        errorMsg.setText(getString(R.string.transaction_no_result));
                        break;
                }
                break;
            case 2:
                errorMsg.setText(getString(R.string.error_network));
                break;
            case 1:
                errorMsg.setText(getString(R.string.error_server));
                break;
        }
    }

    /**
     * Hides every content view so that only the dialog shows while a request is pending. Each show
     * method reverses this by dismissing the dialog.
     */
    private void showLoading() {
        mTransactionListView.setVisibility(View.GONE);
        mCouponListView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        progressDialog.show();
    }

    private void showTransactionList() {

        // If the list is empty, the transactions no-result message appears, provided mState is the
        // transactions tab.
        if (mTransactionList.size() > 0) {
            mTransactionListView.setVisibility(View.VISIBLE);
            mCouponListView.setVisibility(View.GONE);

            progressDialog.dismiss();
            errorLayout.setVisibility(View.GONE);
            mTransactionAdapter = new TransactionAdapter(getApplicationContext(), mTransactionList);
            mTransactionListView.setAdapter(mTransactionAdapter);

        } else {

            showFullPageErrorMessage(0);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Registered only on the transaction list view. A tap does nothing except record that the
        // next back press should stay on this screen.
        isCouponListShowing = true;
    }


    @Override
    public void onBackPressed() {
        // With the flag set, back hides the coupon list and shows transactions instead of leaving,
        // and clears the flag so the next back press exits. An empty transaction list shows the
        // no-result message instead.
        if (isCouponListShowing) {
            mCouponListView.setVisibility(View.GONE);
            isCouponListShowing = false;
            showTransactionList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onError(boolean isNetworkError, String apiName, int errorCode, String errorMsg) {
        // Only isNetworkError decides the message: true maps to type 2, network, and false maps to
        // type 1, server, whatever the API name or code.
        if (!isNetworkError)
            showFullPageErrorMessage(1);
        else
            showFullPageErrorMessage(2);
    }
}
