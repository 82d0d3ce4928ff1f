/*
 * Shows a feedback page in a JavaScript-enabled WebView, using the URL read from the config store
 * under the FEEDBACK_URL key. A progress dialog is shown for each page load and dismissed when it
 * finishes. Links that are not http or https are passed to other apps, and JavaScript alerts
 * appear as an SDMDialog. The action bar Cancel button and the back key both log a "Cancel"
 * analytics event before closing.
 */
package ca.telmefen.android.shoppers.sdm.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;
import ca.telmefen.android.shoppers.sdm.views.ActionBar;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMProgressDialog;

import com.lanneto.joomo.utils.LogUtility;

public class FeedbackActivity extends BaseActivity {

    private RelativeLayout parent;
    private WebView webView;
    private WebView webViewHolder;
    private final String TAG = "FeedbackActivity";

	@Override
	public void onBackPressed() {
        // The action bar Cancel path calls this method too, so both ways out log the same event.
        SDMAnalytics.getInstance(this).event("Feedback", "Tap", "Cancel");
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.feedback));
		actionBar.setLeftTextBtn(R.string.cancel);
		actionBar.setActionBarClickListener(new ActionBar.ActionBarClickListener() {
			@Override
			public void onActionBarButtonClick(int buttonId) {
				// Matches on R.string.cancel, the id passed to setLeftTextBtn above; any other id
				// is ignored.
				switch (buttonId) {
				case R.string.cancel:
					onBackPressed();
					break;

				default:
					break;
				}
			}
		});

		progressDialog = new SDMProgressDialog(this);

		webView = (WebView) findViewById(R.id.webView1);

		webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtility.i("TEST", "Finished loading URL: " +url);
                // onPageStarted shows the dialog for every load, including the about:blank load
                // below, so each finished load dismisses it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The toast shows only the numeric error code; the description and failing URL go
                // to the log.
                Toast.makeText(FeedbackActivity.this, "error "+errorCode, Toast.LENGTH_LONG).show();
                LogUtility.d(TAG, ""+errorCode);
                LogUtility.d(TAG, description);
                LogUtility.d(TAG, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https itself. Any other scheme
                // becomes an ACTION_VIEW intent, and true is returned even when no app can handle
                // it, so the WebView never tries to load such a URL.
                boolean isHandled = false;
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    isHandled = false;
                }
                // Otherwise allow the OS to handle it
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtility.d(TAG, "No activity to handle URL: " + url);
                    }
                    isHandled = true;
                }
                return isHandled;
            }

        });

        webView.setWebChromeClient(new MyWebChromeClient());

        // Cache and history are cleared and a blank page is loaded first, so the feedback page is
        // fetched anew rather than shown from an earlier session's copy.
        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl("about:blank");
        webView.loadUrl(DatabaseUtils.getConfig(this, ConfigKey.FEEDBACK_URL.toString()).Value);

        SDMAnalytics.getInstance(this).screen("Feedback");
	}

    /**
     * Replaces the default alert with an app-styled dialog. Returning true tells the WebView that
     * the alert is handled, and result.confirm() must then be called to resume the page's script.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            final SDMDialog dialog = new SDMDialog(FeedbackActivity.this);
            dialog.setContentText(message);
            // Only the negative button is labelled, with OK; both callbacks confirm, so whichever
            // one fires unblocks the page.
            dialog.setNegativeButton(getString(R.string.ok));
            dialog.setSDMDialogListener(new SDMDialog.SDMDialogListener() {
                @Override
                public void onDialogPositiveClick(SDMDialog clickedDialog) {
                    result.confirm();
                }

                @Override
                public void onDialogNegativeClick(SDMDialog clickedDialog) {
                    result.confirm();
                }
            });
            // With cancel disabled, the dialog can only be closed through its button, which
            // guarantees that confirm() is reached.
            dialog.setCancelable(false);
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            LogUtility.d(TAG, "onJsConfirm");
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            LogUtility.d(TAG, "onJsPrompt");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
