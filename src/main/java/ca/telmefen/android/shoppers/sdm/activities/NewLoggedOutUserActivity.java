/*
 * Shows the screen for users who are not signed in: HTML-formatted titles, a "discover benefits"
 * link that opens a web page, and a get-started layout switched into its logged-out mode. The
 * benefits link is hidden on the Pharmaprix build. The network state callbacks required by
 * OfflineCapableActivity do nothing here.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.OfflineCapableActivity;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.LetsGetStartedOptimumLayout;

public class NewLoggedOutUserActivity extends BaseActivity implements OfflineCapableActivity{
    private TextView mLoggedOutTitle;
    private TextView mLoggedOutTitleSecondText;
    private View mDiscoverBenefitsBtnLayout;
    private TextView mBetterTogetherBtnTextLoggedOut;
    private LetsGetStartedOptimumLayout mGetStartedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_logged_out_user);

        mLoggedOutTitle = (TextView) findViewById(R.id.logged_out_title_text);
        // The title strings contain HTML markup, so Html.fromHtml turns them into styled text
        // before display.
        mLoggedOutTitle.setText(Html.fromHtml(getString(R.string.logged_out_title)));
        mLoggedOutTitleSecondText = (TextView) findViewById(R.id.logged_out_title_second_text);
        mLoggedOutTitleSecondText.setText(Html.fromHtml(getString(R.string.logged_out_title_second)));

        mDiscoverBenefitsBtnLayout = findViewById(R.id.discover_benefits_btn_layout);

        // The benefits link is hidden on the Pharmaprix build; its click listener is still
        // attached, but a GONE view gets no clicks.
        if (getResources().getBoolean(R.bool.isPharmaprix)) {
            mDiscoverBenefitsBtnLayout.setVisibility(View.GONE);
        } else {
            mDiscoverBenefitsBtnLayout.setVisibility(View.VISIBLE);
        }

        mDiscoverBenefitsBtnLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens the URL stored in the discover_benefit_url string resource through
                // SDMUtils.openWebURL.
                SDMUtils.openWebURL(NewLoggedOutUserActivity.this,
                        getString(R.string.discover_benefit_url));
            }
        });

        mBetterTogetherBtnTextLoggedOut = (TextView) findViewById(R.id.better_together_btn_text_logged_out);
        mBetterTogetherBtnTextLoggedOut.setText(Html.fromHtml(getString(R.string.new_intro_better_together_btn_title_logged_out)));

        mGetStartedLayout = (LetsGetStartedOptimumLayout) findViewById(R.id.get_started_layout);
        // Posted so the logged-out mode is applied after onCreate returns rather than during
        // inflation, the same way NewDigitalCardActivity sets its logged-in modes.
        mGetStartedLayout.post(new Runnable() {
            @Override
            public void run() {
                mGetStartedLayout.setSDMLoggedOutMode();
            }
        });

    }

    @Override
    public void goOnline() {

    }

    @Override
    public void goOffline() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
