package com.valdedex.emitter.richpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.valdedex.emitter.push.R1CommandListener;
import com.valdedex.emitter.richpush.activity.R1RichPushActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use this class for Rich Push
 */
public class R1RichPushManager {

    /**
     * One instance is created at class load and shared by every caller.
     */
    private static R1RichPushManager instance = new R1RichPushManager();

    /**
     * Held weakly, so the caller must keep its own strong reference or commands are silently
     * dropped.
     */
    private WeakReference<R1CommandListener> commandListenerRef;
    private Class<?> richPushActivity;

    private R1InboxManager.OnInboxUpdateListener inboxUpdateListener;

    /**
     * One listener per task id, each held weakly. A later addListener for the same id replaces the
     * earlier one.
     */
    private final Map<String, WeakReference<OnMessageReceivedListener>> listenersMap =
            new HashMap<String, WeakReference<OnMessageReceivedListener>>();

    /**
     * Serializes database reads and the bulk list store. mapLock guards only writes to
     * listenersMap.
     */
    private final Object lock = new Object();

    private final Object mapLock = new Object();

    private R1RichPushManager() {
        // Empty
    }

    public static R1RichPushManager getR1RichPushManager() {
        return instance;
    }

    /**
     * Status 0 or 1 calls onResult, and 2 or 3 calls onError. Any other status, or a listener that
     * was collected, notifies nobody.
     */
    private void notifyUpdateMessage(R1RichPushMessage message) {
        WeakReference<OnMessageReceivedListener> weakListener = listenersMap.get(message.getTaskId());
        if (weakListener != null) {
            OnMessageReceivedListener listener = weakListener.get();
            if (listener != null) {
                if (message.getStatus() == 0 || message.getStatus() == 1) {
                    listener.onResult(message);
                } else if (message.getStatus() == 2 || message.getStatus() == 3) {
                    listener.onError(message);
                }
            }
        }
    }

    /**
     * Remember command listener for the next using (it uses a single listener only)
     * @param commandListener R1CommandListener for receiving custom commands
     */
    public void addCommandListener(R1CommandListener commandListener) {
        commandListenerRef = new WeakReference<R1CommandListener>(commandListener);
    }

    /**
     * Remember update listener for a specific task id
     *
     * @param taskId   String
     * @param listener OnMessageReceivedListener for receiving message
     */
    public void addListener(String taskId, OnMessageReceivedListener listener) {
        if (listener != null) {
            synchronized (mapLock) {
                this.listenersMap.put(taskId, new WeakReference<OnMessageReceivedListener>(listener));
            }
        }
    }

    /**
     * Delete R1RichPushMessage from database
     * @param context           Context
     * @param r1RichPushMessage R1RichPushMessage
     */
    public void deleteR1RichPushMessage(Context context, R1RichPushMessage r1RichPushMessage) {
        if (r1RichPushMessage != null) {
            r1RichPushMessage.delete(R1InboxDBHelper.getDBHelper(context));
            if (inboxUpdateListener != null) {
                inboxUpdateListener.inboxUpdated();
            }
        }
    }

    /**
     * Get full R1RichPushMessage from database for a specified rich push id
     *
     * @param context Context
     * @param taskId  String: the rich push id for which you want to load a message
     * @return R1RichPushMessage
     */
    public R1RichPushMessage getR1RichPushMessage(Context context, String taskId) {
        // A null context returns null without touching the database.
        synchronized (lock) {
            if (context != null) {
                return R1InboxDBHelper.getR1RichPushDBMessage(R1InboxDBHelper.getDBHelper(context.getApplicationContext()), taskId);
            }
        }
        return null;
    }

    /**
     * Get full R1RichPushMessage from database for a specified rich push id
     * If R1RichPushMessage from database is absent (or its status is 3) then R1RichPushService will be started
     * to load
     *
     * @param context  Context
     * @param taskId   String the rich push id for which you want to load a message
     * @param listener OnMessageReceivedListener
     * @return R1RichPushMessage
     */
    public R1RichPushMessage getR1RichPushMessage(Context context, String taskId, OnMessageReceivedListener listener) {
        R1RichPushMessage richPushMessage;
        synchronized (lock) {
            richPushMessage = R1InboxDBHelper.getR1RichPushDBMessage(R1InboxDBHelper.getDBHelper(context), taskId);
        }
        // A missing row or status 3 triggers a fetch. The listener is registered before the
        // service starts, so the result can reach it. The returned value may be null or the status
        // 3 message.
        if (richPushMessage == null || richPushMessage.getStatus() == 3) {
            addListener(taskId, listener);
            R1RichPushService.inboxRequest(context, taskId);
        }
        return richPushMessage;
    }

    /**
     * Get rich push activity class which is used for displaying html pages
     * @return Class rich push activity or R1RichPushActivity by default
     */
    public Class<?> getRichPushActivity() {
        return richPushActivity == null ? R1RichPushActivity.class : richPushActivity;
    }

    /**
     * Mark R1RichPushMessage as read
     * @param ctx               Context
     * @param r1RichPushMessage R1RichPushMessage
     */
    public void markR1RichPushMessageAsRead(Context ctx, R1RichPushMessage r1RichPushMessage) {
        if (r1RichPushMessage != null) {
            // 1 marks the message read. getUnreadCount counts read_state=0, so the unread count
            // drops by one.
            r1RichPushMessage.setReadState(1);
            r1RichPushMessage.insertOrUpdate(R1InboxDBHelper.getDBHelper(ctx));
            if (inboxUpdateListener != null) {
                inboxUpdateListener.inboxUpdated();
            }
        }
    }

    /**
     * Notify rich push listener for a rich push id
     * @param ctx    Context
     * @param taskId the rich push id
     * @param status for R1RichPushMessage
     */
    public void notifyListener(Context ctx, String taskId, int status) {
        R1RichPushMessage r1RichPushMessage = getR1RichPushManager().getR1RichPushMessage(ctx, taskId);
        // With no stored row, a placeholder carries the given status, so the listener still gets
        // onResult or onError.
        if (r1RichPushMessage == null) {
            r1RichPushMessage = new R1RichPushMessage(taskId);
            r1RichPushMessage.setTaskId(taskId);
            r1RichPushMessage.setStatus(status);
        }
        notifyUpdateMessage(r1RichPushMessage);
    }

    public void notifyRichPushUpdated() {
        if (inboxUpdateListener != null) {
            inboxUpdateListener.inboxUpdated();
        }
    }

    /**
     * Insert or update full R1RichPushMessage in database
     *
     * @param ctx               Context
     * @param r1RichPushMessage R1RichPushMessage
     */
    public void putR1RichPushMessage(Context ctx, R1RichPushMessage r1RichPushMessage) {
        if (r1RichPushMessage != null) {
            r1RichPushMessage.insertOrUpdate(R1InboxDBHelper.getDBHelper(ctx));
            notifyUpdateMessage(r1RichPushMessage);
        }
    }

    /**
     * Insert or update all R1RichPushMessage from list in database
     *
     * @param ctx                   Context
     * @param r1RichPushMessageList List&lt;R1RichPushMessage&gt;
     */
    public void putR1RichPushMessagesList(Context ctx, List<R1RichPushMessage> r1RichPushMessageList) {
        // A non-empty list ends with inboxUpdated, an empty list with no callback, and a null list
        // with inboxUpdateError.
        if (r1RichPushMessageList != null) {
            synchronized (lock) {
                for (R1RichPushMessage message : r1RichPushMessageList) {
                    // Each store also notifies that task's listener.
                    putR1RichPushMessage(ctx, message);
                }
                // The newest stored task id by date_time is saved as "last_rich_id", not
                // necessarily the last item in the list.
                R1RichPushMessage message = R1InboxDBHelper.getLastMessage(R1InboxDBHelper.getDBHelper(ctx));
                SharedPreferences preferences = ctx.getSharedPreferences("r1_emitter_pref", Context.MODE_PRIVATE);
                if (preferences != null && message != null) {
                    String taskId = message.getTaskId();
                    if (!TextUtils.isEmpty(taskId)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("last_rich_id", taskId);
                        // commit writes synchronously, so the id is persisted before inboxUpdated
                        // fires.
                        editor.commit();
                    }
                }
                if (inboxUpdateListener != null) {
                    if (r1RichPushMessageList.size() > 0) {
                        inboxUpdateListener.inboxUpdated();
                    }
                }
            }
        } else {
            if (inboxUpdateListener != null) {
                inboxUpdateListener.inboxUpdateError();
            }
        }
    }

    /**
     * Remove update listener for a specific task id
     *
     * @param taskId   String
     * @param listener OnMessageReceivedListener: removed if it is the remembered one, or if the remembered one was garbage collected.
     */
    public void removeListener(String taskId, OnMessageReceivedListener listener) {
        if (listenersMap.containsKey(taskId)) {
            WeakReference<OnMessageReceivedListener> weakListener = listenersMap.get(taskId);
            if (weakListener != null) {
                OnMessageReceivedListener oldListener = weakListener.get();
                // Removal happens only if the stored listener is this one or was collected. This
                // keeps a newer registration for the same task from being removed by an older
                // owner.
                if (oldListener == null || oldListener == listener) {
                    synchronized (mapLock) {
                        this.listenersMap.remove(taskId);
                    }
                }
            }
        }
    }

    /**
     * Set Listener for inbox updating
     * @param listener OnInboxUpdateListener
     */
    public synchronized void setInboxUpdateListener(R1InboxManager.OnInboxUpdateListener listener) {
        inboxUpdateListener = listener;
    }

    /**
     * Set custom rich push activity class for displaying html pages
     * @param richPushActivityClass Class
     */
    public void setRichPushActivity(final Class<?> richPushActivityClass) {
        richPushActivity = richPushActivityClass;
    }

    /**
     * Display R1RichPushMessage in Activity (open url of this R1RichPushMessage)
     * @param ctx               Context
     * @param r1RichPushMessage R1RichPushMessage
     */
    public void showR1RichPushMessage(Context ctx, R1RichPushMessage r1RichPushMessage) {
        if (r1RichPushMessage != null && !TextUtils.isEmpty(r1RichPushMessage.getTaskId())) {
            String taskId = r1RichPushMessage.getTaskId();
            // Nothing opens for an empty url or for status 1.
            if (!TextUtils.isEmpty(r1RichPushMessage.getUrl()) && r1RichPushMessage.getStatus() != 1) {
                Intent i = new Intent(ctx, getRichPushActivity());
                // Skipping an unresolved intent avoids ActivityNotFoundException when the activity
                // class is not declared.
                if (i.resolveActivity(ctx.getPackageManager()) != null) {
                    i.putExtra(R1RichPush.R1_RICH_PUSH_ID, taskId);
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP with CLEAR_TOP reuses an existing
                    // instance instead of stacking another.
                    if (!(ctx instanceof Activity)) {
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    ctx.startActivity(i);
                }
            }
        } else {
            Log.i("{R1Connect}", "Wrong rich message");
        }
    }

    /**
     * Forwards a command to the single registered command listener. It is dropped if none is set
     * or the listener was collected.
     */
    public void unknownCommand(final WebView webView, final R1Command command) {
        if (commandListenerRef != null) {
            R1CommandListener commandListener = commandListenerRef.get();
            if (commandListener != null) {
                commandListener.onCommand(webView, command);
            }
        }
    }

    /**
     * Use this interface for receiving updates in your app for a specific rich push id
     */
    public interface OnMessageReceivedListener {
        /**
         * Will be called if message was received. If message will be updated again, this method will be called too.
         *
         * @param r1RichPushMessage R1RichPushMessage
         */
        void onResult(R1RichPushMessage r1RichPushMessage);

        /**
         * Will be called if error happened during message updating. If after error message will be updated again,
         * onResult method will be called.
         *
         * @param r1RichPushMessage R1RichPushMessage
         */
        void onError(R1RichPushMessage r1RichPushMessage);
    }
}
