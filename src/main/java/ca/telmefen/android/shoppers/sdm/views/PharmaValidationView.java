/*
 * Drives a pharmacy refill web form inside a WebView by injecting JavaScript snippets and reacting
 * to the results the page reports back. The snippets come from a per-language JSON string in
 * preferences, keyed by step name; each step method wraps one snippet as the argument of a call to
 * the bridge object "JSInterface", and the matching bridge callback picks the next step on the UI
 * thread. Page loads start the chain: refill.html checks availability, finishedRefill.html runs
 * validation, and the results lead to re-submitting, reporting errors, opening error_help.html or
 * confirming the refill. The patient fields are kept between steps so a re-submission or the help
 * page can reuse them, and outcomes reach the optional listener.
 */
package ca.telmefen.android.shoppers.sdm.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.utils.ConfigKey;

import com.lanneto.joomo.utils.LogUtility;
import com.lanneto.joomo.utils.Utils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PharmaValidationView extends WebView {
	private final String TAG = PharmaValidationView.class.getSimpleName();

	private Context mContext;

	private PharmaValidationListener listener;

	private String storeNum;
	private String firstName;
	private String lastName;
	private String yearOfBirth;
	private String prescriptionNum;

	/**
	 * Parsed snippet table, or null when the preference is missing or is not valid JSON; while it
	 * is null every step method returns without doing anything, so the chain stops silently.
	 */
	private JSONObject javascriptObj;

	/**
	 * Receives the outcomes of the script chain on the UI thread; every call is skipped while no
	 * listener is set, including those from the first page load, which starts during construction.
	 */
	public interface PharmaValidationListener {

		void onGetErrorMessage(String message);

		void onPageStarted();

		void onRefilled();

		void onPageFinished();

		void onGetTimeOutError();

		void onSystemUnavailable();
	}

	/**
	 * Bridge exposed to page scripts as window.JSInterface. Its methods are called off the UI
	 * thread, so each hands its work to the Activity's UI thread before touching the WebView or
	 * the listener; this needs mContext to be an Activity, or the cast throws.
	 */
	final class OrderValidateJavaScriptInterface {

		public OrderValidateJavaScriptInterface() {
		}

		/**
		 * Only a false result is reported; true ends the availability step with no further action.
		 */
		@JavascriptInterface
		public void onCheckSystemAvailable(final boolean result) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!result && listener != null) {
						// System not available
						listener.onSystemUnavailable();
					}
				}
			});
		}

		/**
		 * True leads to reading the validation messages (ValidationError snippet); false leads to
		 * problem detection (CheckProblem snippet).
		 */
		@JavascriptInterface
		public void onCheckValidation(final boolean result) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result) {
						getValidationErrorMsgs();
					} else {
						checkProblem();
					}
				}
			});
		}

		/**
		 * A detected problem loads the help page for the stored prescription number, and that
		 * page's onPageFinished then reads the problem detail; otherwise the final result is
		 * checked. With prescriptionNum "123" the page is the refill base URL followed by
		 * error_help.html?presid=123.
		 */
		@JavascriptInterface
		public void onDetectProblem(final boolean result) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result) {
						String url = mContext
								.getString(R.string.pharma_refill_url) + "error_help.html?presid=" + prescriptionNum;
						LogUtility.i(TAG, "go to ::: " + url);
						loadUrl(url);
					} else {
						checkSuccessfullyRefilled();
					}
				}
			});
		}

		/**
		 * Passes the text from the ProblemDetail snippet straight to the listener, whatever it
		 * holds.
		 */
		@JavascriptInterface
		public void onGetErrorMessage(final String message) {
			LogUtility.e(TAG, "onGetErrorMessage) result :: " + message);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onGetErrorMessage(message);
					}
				}
			});
		}

		@JavascriptInterface
		public void onGetValidationErrorMessage(final String message) {
			LogUtility.e(TAG, "onGetValidationErrorMessage) result :: "
					+ message);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null or empty message is taken as no validation error, so the form is
					// filled and submitted again with the stored fields; any text goes to the
					// listener instead.
					if (message != null && !TextUtils.isEmpty(message)) {
						if (listener != null) {
							listener.onGetErrorMessage(message);
						}
					} else {
						requestPrescriptionRefill(firstName, lastName, yearOfBirth,
								storeNum, prescriptionNum);
					}
				}
			});
		}

		/**
		 * Only true is reported as a refill; false is logged and dropped.
		 */
		@JavascriptInterface
		public void onRefilled(final boolean id) {
			LogUtility.e(TAG, "onRefilled) result :: " + id);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (id) {
						if (listener != null) {
							listener.onRefilled();
						}
					}
				}
			});
		}

	}

	public PharmaValidationView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public PharmaValidationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// JavaScript must be on for both the page and the injected snippets; pop-up windows,
		// plugins, zoom and multiple windows are turned off.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		getSettings().setPluginState(WebSettings.PluginState.OFF);
		getSettings().setSupportMultipleWindows(false);
		getSettings().setSupportZoom(false);
		getSettings().setUseWideViewPort(true);
		setVerticalScrollBarEnabled(false);

		// Registered before loadFirstPage, since an interface added to a WebView only becomes
		// visible to pages loaded afterwards.
		addJavascriptInterface(new OrderValidateJavaScriptInterface(),
				"JSInterface");
		loadFirstPage();
		// WebViewClient callbacks arrive later on the UI thread, so setting the client and loading
		// the snippets after the first load has started still catches that page's onPageFinished.
		setWebViewClient(new SSLTolerentWebViewClient());
		setScripts();
	}

	/**
	 * Reads the snippet table for the device language code, for example "fr"; a parse failure is
	 * printed and leaves javascriptObj null.
	 */
	private void setScripts() {
		String strJson = SDMPreference.getInstance(mContext).getPharmaJson(
				Locale.getDefault().getLanguage());
		if (strJson != null) {
			try {
				javascriptObj = new JSONObject(strJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each of the six step methods follows one pattern: fetch a snippet by key, return if the key
	 * is absent, log it, and evaluate window.JSInterface.<callback>(<snippet>) so the snippet's
	 * value becomes the callback argument; the snippet must therefore be usable as a call
	 * argument.
	 */
	public void checkProblem() {
		if (javascriptObj != null) {
			String checkProblemJs;
			try {
				checkProblemJs = javascriptObj.get("CheckProblem").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			final String finalCheckProblemJs = checkProblemJs;
			LogUtility.d(TAG,
					"=================\n   Javascript ::::::   "
							+ finalCheckProblemJs + "\n================");
			// evaluateJavascript exists only from API 19 and must run on the UI thread, hence the
			// post; the other branch runs the same call through a javascript: URL.
			if (Utils.hasKitkat()) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript("javascript:window.JSInterface.onDetectProblem("
								+ finalCheckProblemJs + ");", null);
					}
				});
			} else {
				loadUrl("javascript:window.JSInterface.onDetectProblem("
						+ finalCheckProblemJs + ");");
			}
		}
	}

	/**
	 * The FinalResult value goes to onRefilled, which reports only true.
	 */
	public void checkSuccessfullyRefilled() {
		if (javascriptObj != null) {
			String finalResultJs;
			try {
				finalResultJs = javascriptObj.get("FinalResult").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			final String finalFinalResultJs = finalResultJs;
			LogUtility.d(TAG,
					"=================\n   Javascript ::::::   "
							+ finalFinalResultJs + "\n================");
			if (Utils.hasKitkat()) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript("javascript:window.JSInterface.onRefilled("
								+ finalFinalResultJs + ");", null);
					}
				});

			} else {
				loadUrl("javascript:window.JSInterface.onRefilled("
						+ finalFinalResultJs + ");");
			}
		}
	}

	/**
	 * Looks up the key exactly as spelled, "CheckSystemAvaliable", so the JSON must use that
	 * spelling; the value goes to onCheckSystemAvailable, where only false reaches the listener.
	 */
	public void checkSystemAvailable() {
		if (javascriptObj != null) {
			String checkSystemAvailableJs;
			try {
				checkSystemAvailableJs = javascriptObj.get(
						"CheckSystemAvaliable").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			final String finalCheckSystemAvailableJs = checkSystemAvailableJs;
			LogUtility.d(TAG,
					"=================\n   Javascript ::::::   "
							+ finalCheckSystemAvailableJs + "\n================");
			if (Utils.hasKitkat()) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript("javascript:window.JSInterface.onCheckSystemAvailable("
								+ finalCheckSystemAvailableJs + ");", null);
					}
				});
			} else {
				loadUrl("javascript:window.JSInterface.onCheckSystemAvailable("
						+ finalCheckSystemAvailableJs + ");");
			}
		}
	}

	/**
	 * Runs on finishedRefill.html; the CheckMandatoryField value picks between reading validation
	 * messages and problem detection in onCheckValidation.
	 */
	public void checkValidation() {
		if (javascriptObj != null) {
			String checkValidationJs;
			try {
				checkValidationJs = javascriptObj
						.get("CheckMandatoryField").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			final String finalCheckValidationJs = checkValidationJs;
			LogUtility.d(TAG,
					"=================\n   Javascript ::::::   "
							+ finalCheckValidationJs + "\n================");
			if (Utils.hasKitkat()) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript("javascript:window.JSInterface.onCheckValidation("
								+ finalCheckValidationJs + ");", null);
					}
				});
			} else {
				loadUrl("javascript:window.JSInterface.onCheckValidation("
						+ finalCheckValidationJs + ");");
			}
		}
	}

	/**
	 * Runs on error_help.html; the ProblemDetail value is handed to the listener unchanged.
	 */
	public void getErrorMessage() {
		if (javascriptObj != null) {
			String getErrorMessageJs;
			try {
				getErrorMessageJs = javascriptObj.get("ProblemDetail").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			final String finalGetErrorMessageJs = getErrorMessageJs;
			LogUtility.d(TAG,
					"=================\n   Javascript ::::::   "
							+ finalGetErrorMessageJs + "\n================");
			if (Utils.hasKitkat()) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript("javascript:window.JSInterface.onGetErrorMessage("
								+ finalGetErrorMessageJs + ");", null);
					}
				});
			} else {
				loadUrl("javascript:window.JSInterface.onGetErrorMessage("
						+ finalGetErrorMessageJs + ");");
			}
		}
	}

	/**
	 * The ValidationError value should be a string; null or empty triggers a re-submission with
	 * the stored fields.
	 */
	public void getValidationErrorMsgs() {
		if (javascriptObj != null) {
			String getValidationErrorMsgsJs;
			try {
				getValidationErrorMsgsJs = javascriptObj
						.get("ValidationError").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			final String finalGetValidationErrorMsgsJs = getValidationErrorMsgsJs;
			LogUtility.d(
					TAG,
					"=================\n   Javascript ::::::   "
							+ finalGetValidationErrorMsgsJs + "\n================");
			if (Utils.hasKitkat()) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript("javascript:window.JSInterface.onGetValidationErrorMessage("
								+ finalGetValidationErrorMsgsJs + ");", null);
					}
				});
			} else {
				loadUrl("javascript:window.JSInterface.onGetValidationErrorMessage("
						+ finalGetValidationErrorMsgsJs + ");");
			}
		}
	}

	/**
	 * Unlike the step methods, nothing is reported back: the script's result is discarded, and a
	 * semicolon is appended to the given text.
	 */
	public void injectJavaScript(final String js) {
		LogUtility.d(TAG, "=================\n   Javascript ::::::   " + js
				+ "\n================");
		if (Utils.hasKitkat()) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					evaluateJavascript("javascript:" + js + ";", null);
				}
			});
		} else {
			loadUrl("javascript:" + js + ";");
		}
	}

	/**
	 * Clears the stored patient fields so nothing from an earlier request reaches the help-page
	 * URL or a re-submission, then loads the configured start page in the device language.
	 */
	public void loadFirstPage() {
		firstName = "";
		lastName = "";
		yearOfBirth = "";
		storeNum = "";
		prescriptionNum = "";
		String firstPagePath = DatabaseUtils.getConfig(mContext,
				ConfigKey.PHARMACY_REQUEST_URL.toString()).Value;
		// Only the locale segment is swapped: a path containing /en_CA/ becomes /fr_CA/ when the
		// language is French, and the reverse otherwise, so the config value may hold either.
		if (Locale.getDefault().getLanguage().toUpperCase().equals("FR")) {
			String fistPath = firstPagePath.replace("/en_CA/", "/fr_CA/");
			firstPagePath = fistPath;
		} else {
			String fistPath = firstPagePath.replace("/fr_CA/", "/en_CA/");
			firstPagePath = fistPath;
		}
		LogUtility.d(TAG, firstPagePath);
		loadUrl(firstPagePath);
	}

	/**
	 * Stores the fields first because later callbacks reuse them when validation passes; when no
	 * snippet table is loaded nothing is stored or sent.
	 */
	public void requestPrescriptionRefill(String firstName, String lastName,
			String yearOfBirth, String storeNum, String prescriptionNum) {
		if (javascriptObj != null) {
			this.firstName = firstName;
			this.lastName = lastName;
			this.yearOfBirth = yearOfBirth;
			this.storeNum = storeNum;
			this.prescriptionNum = prescriptionNum;
			String InfomationInjector;
			String SubmitForm;
			// A first name a"b is emitted as var fName = "a\"b"; ahead of the InfomationInjector
			// snippet, which can then read the five variables; a missing key aborts before
			// anything is injected.
			try {
				// values are emitted as escaped JS string literals
				InfomationInjector = "var fName = " + JSONObject.quote(this.firstName)
						+ ";var lName = " + JSONObject.quote(this.lastName)
						+ ";var birthYear = " + JSONObject.quote(this.yearOfBirth)
						+ ";var storeNum = " + JSONObject.quote(this.storeNum)
						+ ";var prescriptionNum = " + JSONObject.quote(this.prescriptionNum)
						+ ";"
						+ javascriptObj.get("InfomationInjector").toString();
				SubmitForm = javascriptObj.get("SubmitForm").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// The injector runs first so its variables and filled fields exist when SubmitForm
			// runs.
			injectJavaScript(InfomationInjector);
			injectJavaScript(SubmitForm);
		}
	}

	public void setListener(PharmaValidationListener listener) {
		this.listener = listener;

	}

	private class SSLTolerentWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
		}

		/**
		 * Each finished load is reported to the listener, then the URL picks the next step.
		 * Matching is case-sensitive, so finishedRefill.html, with its capital R, does not match
		 * "refill.html" and reaches the second branch; any other page starts no step.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (listener != null) {
				listener.onPageFinished();
			}
			if (url.contains("refill.html")) {
				LogUtility.d(TAG, "refill.html");
				checkSystemAvailable();
			} else if (url.contains("finishedRefill.html")) {
				LogUtility.d(TAG, "finishedRefill.html");
				checkValidation();
			} else if (url.contains("error_help.html")) {
				LogUtility.d(TAG, "error_help.html");
				getErrorMessage();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (listener != null) {
				listener.onPageStarted();
			}
		}

		/**
		 * Every load error, whatever its code, is reported to the listener as a time-out.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (listener != null) {
				listener.onGetTimeOutError();
			}
			LogUtility.d(TAG, "" + errorCode);
			LogUtility.d(TAG, description);
			LogUtility.d(TAG, failingUrl);
		}
	}
}
