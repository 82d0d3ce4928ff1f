/*
 * A WebView shows a rich push message page with JavaScript enabled and intercepts navigation. URLs
 * starting with certain scheme prefixes are handed to external apps through ACTION_VIEW. r1connect
 * URLs are parsed into an R1Command and executed: "open" launches its url parameter externally,
 * "close" finishes the hosting Activity, and anything else goes to the manager's unknownCommand.
 * loadR1RichPush marks the message as read and loads its URL.
 */
package com.valdedex.emitter.richpush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public class R1RichPushWebView extends WebView {
	private WebViewClient webWiewClient;

	public R1RichPushWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public R1RichPushWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public R1RichPushWebView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * A null command is reported as unknown. A null command name, or an "open" command without a
	 * url parameter, does nothing.
	 */
	private void executeComand(R1Command command) {
		String commandName, url;
		HashMap<String, String> params;
		if (command == null) {
			R1RichPushManager.getR1RichPushManager().unknownCommand(R1RichPushWebView.this, command);
			return;
		}
		commandName = command.getCommandName();
		params = command.getParameters();
		if (commandName != null) {
			if ("open".equals(commandName)) {
				if (params != null) {
					url = params.get("url");
					if (!TextUtils.isEmpty(url)) {
						externalOpen(url, getContext());
					}
				}
			} else if ("close".equals(commandName)) {
				// Outside an Activity context, "close" has no effect.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			} else {
				R1RichPushManager.getR1RichPushManager().unknownCommand(R1RichPushWebView.this, command);
			}
		}
	}

	/**
	 * Checking resolveActivity first avoids starting an intent no app can handle. Returning false
	 * then lets the WebView try to load the URL itself.
	 */
	private boolean externalOpen(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		// In the layout editor no client or JavaScript setup is done.
		if (!isInEditMode()) {
			getSettings().setJavaScriptEnabled(true);
			webWiewClient = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url != null) {
						Context context = view.getContext();
						if (url.startsWith("sms") || url.startsWith("mailto") || url.startsWith("tel") || url.startsWith("market")
								|| url.startsWith("maps")) {
							return externalOpen(url, context);
						} else if (url.startsWith("r1connect")) {
							R1Command command = R1Command.parse(url);
							executeComand(command);
							// r1connect URLs are always consumed, even when parsing yields no
							// command.
							return true;
						}
					}
					// Other URLs, including http and https, load inside this view.
					return false;
				}
			};
			this.setWebViewClient(webWiewClient);
		}
	}
	
	public void loadR1RichPush(final R1RichPushMessage message){
		if(message!=null && !TextUtils.isEmpty(message.getUrl())){
			// Posting defers the work to the view's UI thread, so this method may be called from
			// any thread. A message without a URL is ignored.
			this.post(new Runnable() {
				
				@Override
				public void run() {
					R1RichPushManager.getR1RichPushManager().markR1RichPushMessageAsRead(getContext(), message);
					R1RichPushWebView.this.loadUrl(message.getUrl());
				}
			});
		}
	}

	@Override
	public void onPause() {
		// WebView.onPause and onResume only exist from API 11, so older versions skip the super
		// call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			super.onResume();
		}
	}

}
