package com.valdedex.emitter.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The push settings of the SDK, kept in its preferences: the sender id and the
 * credentials (application id and client key) from r1connect.properties, the
 * notification icon, and this install's identifier in the push services.
 */
public class R1PushConfig {

	private static final String PREFERENCES = "r1_push_config";
	private static final String SENDER_ID = "sender_id";
	private static final String APP_ID = "app_id";
	private static final String CLIENT_KEY = "client_key";
	private static final String NOTIFICATION_RESOURCE_ID = "notification_resource_id";
	private static final String IDENTIFIER = "identifier";

	private static R1PushConfig instance;

	private final SharedPreferences preferences;

	private R1PushConfig(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized R1PushConfig getInstance(Context context) {
		if (instance == null) {
			instance = new R1PushConfig(context);
		}
		return instance;
	}

	/**
	 * @return the icon of the push notifications, or -1 for the application's icon
	 */
	public int getNotificationResourceId() {
		return preferences.getInt(NOTIFICATION_RESOURCE_ID, -1);
	}

	public String getAppId() {
		return preferences.getString(APP_ID, null);
	}

	public String getClientKey() {
		return preferences.getString(CLIENT_KEY, null);
	}

	/**
	 * @return the identifier of this install, made the first time it is asked for
	 */
	public synchronized String getIdentifier() {
		String identifier = preferences.getString(IDENTIFIER, null);
		if (identifier == null) {
			identifier = UUID.randomUUID().toString();
			preferences.edit().putString(IDENTIFIER, identifier).apply();
		}
		return identifier;
	}

	/**
	 * @param overwrite false to keep a sender id already set
	 */
	public void setSenderId(String senderId, boolean overwrite) {
		if (overwrite || !preferences.contains(SENDER_ID)) {
			preferences.edit().putString(SENDER_ID, senderId).apply();
		}
	}

	/**
	 * @param overwrite false to keep credentials already set
	 */
	public void setCredentials(Context context, String appId, String clientKey, boolean overwrite) {
		SharedPreferences.Editor editor = preferences.edit();
		if (appId != null && (overwrite || !preferences.contains(APP_ID))) {
			editor.putString(APP_ID, appId);
		}
		if (clientKey != null && (overwrite || !preferences.contains(CLIENT_KEY))) {
			editor.putString(CLIENT_KEY, clientKey);
		}
		editor.apply();
	}
}
