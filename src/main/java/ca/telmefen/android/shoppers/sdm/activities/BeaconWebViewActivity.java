/*
 * Opens the page in WEBVIEW_URL in a WebView with JavaScript on, inside a screen whose action bar,
 * logo, title and close button are set by intent extras. Both the back arrow and the close button
 * just finish the screen. When ROVER_WEBVIEW_CALLER is present, the stored rover data is
 * overwritten as the page opens.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;

/**
 * Shows a web page: the terms and conditions, a slide's link, or the deck of an
 * in-aisle beacon (ROVER_WEBVIEW_CALLER), which is then seen and not offered again.
 * Extras: WEBVIEW_URL, WEBVIEW_TITLE, SHOW_TOOLBAR, SHOW_TOOLBAR_LOGO, SHOW_CLOSE_BUTTON.
 */
public class BeaconWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_webview);
        Intent intent = getIntent();

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The toolbar shows by default; only an explicit false hides it.
        actionBar.setVisibility(intent.getBooleanExtra("SHOW_TOOLBAR", true) ? View.VISIBLE : View.GONE);
        String title = intent.getStringExtra("WEBVIEW_TITLE");
        // The logo defaults to showing only when no title was passed, so a titled page shows its
        // title instead unless SHOW_TOOLBAR_LOGO says otherwise.
        actionBar.showLogo(intent.getBooleanExtra("SHOW_TOOLBAR_LOGO", title == null));
        if (title != null) {
            actionBar.setTitle(title);
        }
        actionBar.setLeftImgBtn(R.drawable.arrow_white_left);
        actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
            @Override
            public void onActionBarButtonClick(int resID) {
                finish();
            }
        });

        View close = findViewById(R.id.btn_close);
        // Hidden unless the caller asks for it.
        close.setVisibility(intent.getBooleanExtra("SHOW_CLOSE_BUTTON", false) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("WEBVIEW_URL"));

        // Any non-null value of the extra triggers this; the value itself is not read.
        if (intent.getStringExtra("ROVER_WEBVIEW_CALLER") != null) {
            SDMPreference.getInstance(this).setRoverData("", "", "", "", "", "");
        }
    }
}
