package com.valdedex.emitter.push;

import android.webkit.WebView;

import com.valdedex.emitter.richpush.R1Command;

/**
 * Handles the r1connect: commands of a rich push page that the SDK doesn't know.
 */
public interface R1CommandListener {

	void onCommand(WebView webView, R1Command command);
}
