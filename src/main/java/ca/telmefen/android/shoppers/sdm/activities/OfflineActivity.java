/*
 * Shows an offline screen whose message depends on two intent extras and on the stored login
 * state, with a reload check and offline shortcuts to the shopping list and the digital card. Back
 * is ignored, so the screen is left only through these buttons, and a reload that finds a working
 * network returns RESULT_OK to the caller.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.AutoResizeTextView;
import ca.telmefen.android.shoppers.sdm.views.SDMTextView;

import com.lanneto.joomo.utils.Utils;

/**
 * Provide a generic screen when the device does not have an Internet connection available or when
 * the server is not responding.
 */
public class OfflineActivity extends BaseActivity {

    private AutoResizeTextView txtNoInternetConnectionLabel;
    private SDMTextView txtNeed_internet;
    private SDMTextView txtNeed_internet_no_login;

    /**
     * Defaults to true; when true the screen reports a server error instead of a lost connection.
     */
    private boolean isInternetConnectionAvailable = true;

    /**
     * Empty body ignores the back key.
     */
    @Override
    public void onBackPressed() {
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reload:
                final ProgressBar reloadingBar = (ProgressBar) findViewById(R.id.reloading);
                reloadingBar.setVisibility(View.VISIBLE);

                // Keeps the spinner visible for 3000 ms as feedback; the network check below runs
                // at once, not after the delay, and isFinishing avoids touching a screen that is
                // already closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            reloadingBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 3000);

                // Check for network again.
                if (SDMUtils.isNetworkWorking(this)) {
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_to_bottom);
                }
                break;
            case R.id.shopping_list:
                Intent shoppingListIntent = new Intent(this, ShoppingListActivity.class);
                // Both shortcuts pass EXTRA_OFFLINE_MODE as true and finish this screen after
                // launching.
                shoppingListIntent.putExtra("EXTRA_OFFLINE_MODE", true);
                Utils.launchActivity(this, shoppingListIntent);
                finish();
                break;
            case R.id.scan_my_card:
                Intent barcodeActivityIntent = new Intent(this, DigitalCardActivity.class);
                barcodeActivityIntent.putExtra("EXTRA_OFFLINE_MODE", true);
                Utils.launchActivity(this, barcodeActivityIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        // For a logged-out user the scan-my-card button is hidden and the logged-out message shown
        // instead.
        if (!SDMPreference.getInstance(this).isLogin()) {
            TextView scanMyCard = (TextView) findViewById(R.id.scan_my_card);
            SDMTextView txtNeedInternetNotLoggedIn = (SDMTextView) findViewById(R.id.need_internet_no_login);
            scanMyCard.setVisibility(View.GONE);
            txtNeedInternetNotLoggedIn.setVisibility(View.VISIBLE);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to true when absent from the intent.
            offlineAutoRecover = intent.getBooleanExtra("EXTRA_OFFLINE_AUTO_RECOVER", true);
            isInternetConnectionAvailable = intent.getBooleanExtra("isInternetConnectionAvailable", true);
        }

        findViewById(R.id.offline_bar).setVisibility(View.VISIBLE);
        txtNeed_internet = (SDMTextView) findViewById(R.id.need_internet);
        txtNoInternetConnectionLabel = (AutoResizeTextView) findViewById(R.id.no_internet_connection);
        txtNeed_internet_no_login = (SDMTextView) findViewById(R.id.need_internet_no_login);

        // A true value means a connection exists, so the server-error text replaces the message
        // and both no-connection labels are hidden.
        if (isInternetConnectionAvailable) {
            txtNeed_internet.setText(getString(R.string.server_error));
            txtNoInternetConnectionLabel.setVisibility(View.GONE);
            txtNeed_internet_no_login.setVisibility(View.GONE);
        }
    }
}
