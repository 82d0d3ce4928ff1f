/*
 * An IntentService fetches the inbox for this device from a remote HTTPS endpoint and parses the
 * JSON array it returns into messages. It hands the resulting list to R1RichPushManager. Callers
 * use inboxRequest, which starts the service only if it is declared in the package. onHandleIntent
 * then runs handleInboxRequest on the service's worker thread. When the fetch gives up, the
 * manager receives a null list and, if a task id came with the request, a RESULT_ERROR
 * notification for it.
 */
package com.valdedex.emitter.richpush;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class R1RichPushService extends IntentService {
	public static final String TASK_ID = "task_id";
	private static final String ACTION_REQUEST_INBOX = "com.valdedex.emitter.richpush.action.REQUEST_INBOX";
	/**
	 * The %s placeholder is filled with the push identifier from R1PushConfig.
	 */
	private static final String PATH_INBOX = "/inbox/%s";
	private static final String ACTION_REQUEST_PAGE = "com.valdedex.emitter.richpush.action.REQUEST_PAGE";
	private static final String PAGE_ID = "com.valdedex.emitter.richpush.extra.RICH_PAGE_ID";

	public R1RichPushService() {
		super("R1RichPushService");
	}

	/**
	 * Sends a GET with 15-second connect and read timeouts. The caller owns the returned
	 * connection and must disconnect it.
	 */
	private HttpURLConnection getHttpURLConnectionAndConnect(URL url, String authHeader) throws IOException {
		HttpURLConnection urlConnection;
		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setConnectTimeout(15000);
		urlConnection.setReadTimeout(15000);
		urlConnection.setRequestMethod("GET");
		urlConnection.setRequestProperty("Authorization", authHeader);
		urlConnection.setRequestProperty("Content-Type", "application/json");
		urlConnection.setDoInput(true);
		urlConnection.connect();
		return urlConnection;
	}

	/**
	 * Reads the optional task id from the extras and builds the URL. It then makes up to three
	 * attempts, each accepting only a 2xx JSON array. On success it returns early with the list;
	 * every path that falls through ends in the failure handling after the loop.
	 */
	private void handleInboxRequest(Intent intent) {
		String task_id = null;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				task_id = extras.getString(TASK_ID);
			}
		}
		if (NetworkUtils.checkInternetConnection(this)) {
			Context applicationContext = this.getApplicationContext();
			String appKey = R1Emitter.getInstance().getApplicationId();
			String secretKey = R1PushConfig.getInstance(applicationContext).getClientKey();
			String source_num = R1PushConfig.getInstance(applicationContext).getIdentifier();
			// A missing identifier or missing keys return a null list without the RESULT_ERROR
			// notification sent at the end.
			if (TextUtils.isEmpty(source_num)) {
				R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(this, null);
				return;
			}
			if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
				R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(this, null);
				return;
			}
			URL pageUrl;
			StringBuilder result = new StringBuilder("https://api.inbox-service.example").append(String.format(PATH_INBOX, source_num));
			SharedPreferences pref = getSharedPreferences("r1_emitter_pref", MODE_PRIVATE);
			String last_id = null;
			if (pref != null) {
				last_id = pref.getString("last_rich_id", null);
			}
			// A non-empty last_rich_id from preferences is sent as the task_id query parameter.
			if (!TextUtils.isEmpty(last_id)) {
				result.append("?task_id=").append(last_id);
			}
			try {
				pageUrl = new URL(result.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				pageUrl = null;
			}
			if (pageUrl != null) {
				// NO_WRAP keeps the Base64 credentials on one line, as a header value requires.
				String authHeader = "Basic " + Base64.encodeToString((appKey + ":" + secretKey).getBytes(), Base64.NO_WRAP);
				InputStream inputStream;
				HttpURLConnection urlConnection;
				int counter = 0;
				int timeout = 2000;
				// The timeout doubles before each sleep, giving waits of 4000, 8000 and 16000 ms
				// after attempts one to three, about 28 s in all, since the sleep also follows the
				// last attempt. The loop ends early if connectivity is lost.
				while (counter < 3 && NetworkUtils.checkInternetConnection(this)) {
					BufferedReader reader = null;
					urlConnection = null;
					try {
						urlConnection = getHttpURLConnectionAndConnect(pageUrl, authHeader);
						// A non-2xx response closes the connection and falls through to the next
						// attempt.
						if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() < 300) {
							inputStream = urlConnection.getInputStream();
							reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
							StringBuilder contentData = new StringBuilder();
							String line;
							while ((line = reader.readLine()) != null) {
								contentData.append(line);
							}
							// A body that is not a JSON array throws JSONException, which is
							// caught below and retried like a network error.
							final JSONArray jsonArray = new JSONArray(contentData.toString());
							// An empty array yields an empty list rather than null, so "no
							// messages" stays distinct from a failed fetch.
							if (jsonArray.length() > 0) {
								int array_size = jsonArray.length();
								List<R1RichPushMessage> messageList = new ArrayList<R1RichPushMessage>(array_size);
								// created_at is parsed as a UTC timestamp with a literal ' UTC'
								// suffix; the Locale.US setting keeps the digits and format
								// independent of the device locale.
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
								dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
								for (int x = 0; x < array_size; x++) {
									JSONObject imsObj = jsonArray.optJSONObject(x);
									if (imsObj != null) {
										String taskId = imsObj.optString("task_id");
										// Entries without a task_id are skipped, so the list can
										// be shorter than the array.
										if (!TextUtils.isEmpty(taskId)) {
											// Reusing a stored message keeps the fields not set
											// below, such as _id, readState and expirationDate. A
											// new message starts with _id -1.
											R1InboxMessage n_imgs = R1InboxDBHelper.getR1InboxDBMessage(R1InboxDBHelper.getDBHelper(this), taskId);
											if (n_imgs == null) {
												n_imgs = new R1InboxMessage(taskId);
											}
											// A missing or unparseable created_at falls back to
											// the current time.
											long datetime = 0;
											String date_time = imsObj.optString("created_at");
											if (!TextUtils.isEmpty(date_time)) {
												try {
													datetime = dateFormat.parse(date_time).getTime();
													n_imgs.setDateTime(datetime);
												} catch (ParseException e) {
													n_imgs.setDateTime(System.currentTimeMillis());
												}
											} else {
												n_imgs.setDateTime(System.currentTimeMillis());
											}
											n_imgs.setTitle(imsObj.optString("title"));
											n_imgs.setAlert(imsObj.optString("alert"));
											n_imgs.setShowInInbox(imsObj.optBoolean("inbox", true));
											String imgURL = imsObj.optString("url");
											if (TextUtils.isEmpty(imgURL) || !Patterns.WEB_URL.matcher(imgURL).matches()) {
												imgURL = "about:blank";
												n_imgs.setStatus(R1RichPushMessage.RESULT_OK_WRONG_URL);
											} else {
												if (Uri.parse(imgURL).getScheme() == null) {
													imgURL = "https://" + imgURL;
												}
												n_imgs.setStatus(R1RichPushMessage.RESULT_OK);
											}
											n_imgs.setUrl(imgURL);
											messageList.add(n_imgs);
										}
									}
								}
								// The return still runs the finally block, which closes the reader
								// and disconnects.
								R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(this, messageList);
								return;
							}
							R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(this, new ArrayList<R1RichPushMessage>());
							return;
						} else {
							if (reader != null) {
								try {
									reader.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								reader = null;
							}
							if (urlConnection != null) {
								urlConnection.disconnect();
								urlConnection = null;
							}
						}
					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (urlConnection != null) {
							urlConnection.disconnect();
							urlConnection = null;
						}
					}
					timeout *= 2;
					SystemClock.sleep(timeout);
					counter++;
				}
			}
		}
		// Reached when retries are exhausted, there is no connectivity, or the URL could not be
		// built.
		R1RichPushManager.getR1RichPushManager().putR1RichPushMessagesList(this, null);
		if (!TextUtils.isEmpty(task_id)) {
			R1RichPushManager.getR1RichPushManager().notifyListener(this, task_id, R1RichPushMessage.RESULT_ERROR);
		}
	}

	/**
	 * Returns true only after starting the service. It returns false when the context or package
	 * manager is null, or when the service is not declared for this package. The fetch itself runs
	 * later on the service thread.
	 */
	public static boolean inboxRequest(Context context, String task_id) {
		boolean result;
		if (context != null) {
			Intent msgIntent = new Intent(context, R1RichPushService.class);
			msgIntent.setAction(ACTION_REQUEST_INBOX);
			if (!TextUtils.isEmpty(task_id)) {
				msgIntent.putExtra(TASK_ID, task_id);
			}
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			ComponentName componentName = new ComponentName(packageName, R1RichPushService.class.getCanonicalName());
			if (pm != null) {
				try {
					pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
					context.startService(msgIntent);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String intentAction = intent.getAction();
			if (ACTION_REQUEST_INBOX.equals(intentAction)) {
				handleInboxRequest(intent);
			}
		}
	}
}
