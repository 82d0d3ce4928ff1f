package com.valdedex.emitter.richpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valdedex.emitter.R1Emitter;
import com.valdedex.emitter.utils.Utils;

import java.util.HashMap;

/**
 * Entry point for inbox screens. It delegates to R1RichPushManager and R1InboxDBHelper through one
 * instance created at class load.
 */
public class R1InboxManager {
    private static R1InboxManager inboxManager = new R1InboxManager();

    /**
     * Get R1InboxManager instance
     * @return R1InboxManager instance
     */
    public static R1InboxManager getInboxManager() {
        return inboxManager;
    }

    /**
     * Get unread rich push message count
     * @param context Context
     * @return count of unread rich push messages
     */
    public int getInboxUnreadCount(Context context) {
        return R1InboxDBHelper.getUnreadCount(context);
    }

    /**
     * Get array of all rich push messages shown in the inbox
     * @param context Context
     * @return array of R1InboxMessage with all inbox rich push messages
     */
    public R1InboxMessage[] getR1InboxMessages(Context context) {
        return R1InboxDBHelper.getR1InboxMessages(R1InboxDBHelper.getDBHelper(context), null, null);
    }

    /**
     * Emit "Inbox Message Deleted" event to Emitter and delete this R1InboxMessage from database
     * @param context application context
     * @param message R1InboxMessage which is deleted
     */
    public void inboxMessageDelete(Context context, R1InboxMessage message) {
        if (message != null) {
            HashMap<String, Object> properties = new HashMap<String, Object>();
            // The event carries the MD5 of the alert text, not the text itself. The "push" key is
            // left out when Utils.md5 returns empty.
            String md5 = Utils.md5(message.getAlert());
            if (!TextUtils.isEmpty(md5)) {
                properties.put("push", md5);
            }
            // The event is emitted before the row is deleted and before the inbox listener hears
            // of the change.
            R1Emitter.getInstance().emitEvent("Inbox Message Deleted", properties);
            R1RichPushManager.getR1RichPushManager().deleteR1RichPushMessage(context, message);
        } else {
            Log.i("{R1Connect}", "Wrong R1RichPushMessage");
        }
    }

    /**
     * Mark R1InboxMessage as read and emit "Inbox Message Open" event to Emitter.
     * Then open Activity with this rich push.
     * @param context application context
     * @param message R1InboxMessage which is opened
     */
    public void inboxMessageOpen(Context context, R1InboxMessage message) {
        if (message != null) {
            // Marking read comes first, so the stored read state and the inbox listener are
            // updated before the activity opens.
            R1RichPushManager.getR1RichPushManager().markR1RichPushMessageAsRead(context, message);
            HashMap<String, Object> properties = new HashMap<String, Object>();
            String md5 = Utils.md5(message.getAlert());
            if (!TextUtils.isEmpty(md5)) {
                properties.put("push", md5);
            }
            R1Emitter.getInstance().emitEvent("Inbox Message Open", properties);
            R1RichPushManager.getR1RichPushManager().showR1RichPushMessage(context, message);
        } else {
            Log.i("{R1Connect}", "Wrong R1RichPushMessage");
        }
    }

    /**
     * Set Listener for inbox updating
     * @param listener OnInboxUpdateListener
     */
    public void setInboxUpdateListener(OnInboxUpdateListener listener) {
        R1RichPushManager.getR1RichPushManager().setInboxUpdateListener(listener);
    }

    /**
     * inboxUpdated fires after deletes, read marks and non-empty list stores. inboxUpdateError
     * fires when a null list is stored.
     */
    public interface OnInboxUpdateListener {
        void inboxUpdated();
        void inboxUpdateError();
    }
}
