/*
 * Runs the first-launch introduction as a pager that advances only through the Next button. On the
 * last page it switches on all notification settings and marks the intro as shown. It then routes
 * the user by build flavour and login state: to the login screen, the logged-out screen or the
 * digital card. The sign-up button sends the user to the store listing for another app.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces.OfflineCapableActivity;
import ca.telmefen.android.shoppers.sdm.adapters.IntroAdapter;
import ca.telmefen.android.shoppers.sdm.utils.IntroPageEnum;
import ca.telmefen.android.shoppers.sdm.utils.SDMUtils;
import ca.telmefen.android.shoppers.sdm.views.UnscrollableViewPager;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.utils.Utils;

public class NewIntroActivity extends BaseActivity implements OfflineCapableActivity, APIResponseErrorListener{

    private UnscrollableViewPager mViewPager;
    private IntroAdapter mIntroAdapter;
    private Button mSignUp;
    private Button mNext;
    private SDMPreference preference = SDMPreference.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_intro);

        initView();
        initListener();
    }

    private void initView() {
        mViewPager = (UnscrollableViewPager) findViewById(R.id.new_intro_view_pager);
        mSignUp     = (Button) findViewById(R.id.new_intro_signup_btn);
        mNext       = (Button) findViewById(R.id.new_intro_next_btn);
    }

    private void initListener() {
        mIntroAdapter = new IntroAdapter(this);
        mViewPager.setAdapter(mIntroAdapter);
        // Keeps up to three pages on each side of the current one alive, so their views are not
        // rebuilt as the user steps through.
        mViewPager.setOffscreenPageLimit(3);

        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDMUtils.downloadPCPlusFromPlayStore(v.getContext());
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves one page ahead until the index reaches the last IntroPageEnum entry;
                // with four entries, pages 0 to 2 advance and page 3 finishes the intro.
                if (mViewPager.getCurrentItem() < IntroPageEnum.values().length-1){
                    int currentIdx = mViewPager.getCurrentItem();
                    mViewPager.setCurrentItem(currentIdx+1);
                } else{
                    preference.setAllNotificationSetting(true);
                    preference.newIntroShown(true);
                    // The adapter's animation listener is removed before leaving, because this
                    // activity may be finished right after.
                    mIntroAdapter.removeAnimationListener();

                    // pharmaprix
                    if (getResources().getBoolean(R.bool.isPharmaprix)) {
                        // Pharmaprix users who are not logged in go to the login screen, while
                        // other logged-out users go to the logged-out screen. Logged-in users on
                        // either build go to the digital card.
                        if (!preference.isLogin()) {
                            moveToLoginPage();
                        } else {
                            moveToNewDigitalWalletPage();
                        }
                    } else {
                        if (!preference.isLogin()) {
                            moveToNewLoggedOutPage();
                        } else {
                            moveToNewDigitalWalletPage();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void goOffline() {

    }

    @Override
    public void goOnline() {

    }

    /**
     * Starts the login screen in mode 0 with request code 0 and does not finish this activity, so
     * the intro stays under the login screen.
     */
    private void moveToLoginPage() {
        Intent intent = new Intent(this, NewLoginActivity.class);
        intent.putExtra("EXTRA_LOGIN_MODE", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivityForResult(intent, 0);
    }

    /**
     * Launches through the application context and then finishes, so Back from the card does not
     * return to the intro.
     */
    private void moveToNewDigitalWalletPage() {
        Utils.launchNewActivity(getApplicationContext(), NewDigitalCardActivity.class);
        finish();
    }
    private void moveToNewLoggedOutPage() {
        Utils.launchNewActivity(getApplicationContext(), NewLoggedOutUserActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
