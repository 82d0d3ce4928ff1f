/*
 * Opens LoginActivity for request 1 when the member taps log in, passing on the caller's login
 * mode and asking it not to go home afterwards. A RESULT_OK from login is handed back to the
 * caller as RESULT_OK; back, from the key or the action bar arrow, returns RESULT_CANCELED.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;

/**
 * Stands in front of a screen that needs a logged-in member: the member logs in
 * (RESULT_OK, back on that screen) or goes back (RESULT_CANCELED).
 */
public class NoAccessActivity extends BaseActivity {

    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_access);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int resID) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoAccessActivity.this, LoginActivity.class);
                // Defaults to 0 when the caller left EXTRA_LOGIN_MODE out.
                intent.putExtra("EXTRA_LOGIN_MODE", getIntent().getIntExtra("EXTRA_LOGIN_MODE", 0));
                intent.putExtra("EXTRA_GO_HOME_AFTER_LOGIN", false);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login that returns anything else leaves this screen open, so the member can try again
        // or go back.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
