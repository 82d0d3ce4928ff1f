/*
 * Owns the single SQLite table r1_rich_messages, which holds rich push messages, and exposes one
 * process-wide helper instance. Each static query builds SQL and runs it through the nested cursor
 * factory. It fills message objects from rows with fillFromCursor and closes the cursor in
 * finally. On any exception it returns null or an empty array. getUnreadCount counts unread inbox
 * rows, and trimToLimit prunes the table down to the newest MAX_NUMBER_OF_MESSAGES rows by
 * date_time.
 */
package com.valdedex.emitter.richpush;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.text.TextUtils;

/**
 * r1_rich_mobile_connect
 */
public class R1InboxDBHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "r1_rich_mobile_connect.db";
    private static final int DB_VER = 1;
    /**
     * Created lazily by getDBHelper from the application context, so it never holds an Activity.
     */
    private static R1InboxDBHelper mobileConnectDBHelper;
    private static final int MAX_NUMBER_OF_MESSAGES = 300;

    private R1InboxDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. It returns null if no
     * helper exists yet and context is null, and every static query treats a null helper as "no
     * result".
     */
    public synchronized static R1InboxDBHelper getDBHelper(Context context) {
        if (mobileConnectDBHelper == null && context != null) {
            mobileConnectDBHelper = new R1InboxDBHelper(context.getApplicationContext());
        }
        return mobileConnectDBHelper;
    }

    /**
     * Returns the row with the largest date_time. It returns null when dbHelper is null, when the
     * table is empty, or when the query throws.
     */
    public static R1InboxMessage getLastMessage(R1InboxDBHelper dbHelper) {
        R1InboxDbCursor cursor = null;
        R1InboxMessage message = null;
        if (dbHelper == null) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("r1_rich_messages");
        sql.append(" ORDER BY ").append("date_time").append(" DESC LIMIT 1");
        try {
            cursor = (R1InboxDbCursor) dbHelper.getWritableDatabase().rawQueryWithFactory(new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return null;
                }
                message = new R1InboxMessage("");
                // If getCount is non-zero but moveToFirst fails, the blank message built just
                // above is returned instead of null.
                if (cursor.moveToFirst()) {
                    message = new R1InboxMessage("");
                    message.fillFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Matches task_id with LIKE and a bound argument. Under SQLite's LIKE rules, '%' and '_' in
     * taskId act as wildcards and ASCII case is ignored. Only the first matching row is read.
     */
    static R1InboxMessage getR1InboxDBMessage(R1InboxDBHelper dbHelper, String taskId) {
        R1InboxDbCursor cursor = null;
        R1InboxMessage message = null;
        if (dbHelper == null || TextUtils.isEmpty(taskId)) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("r1_rich_messages");
        sql.append(" WHERE ").append("task_id").append(" LIKE ?");
        try {
            cursor = (R1InboxDbCursor) dbHelper.getWritableDatabase().rawQueryWithFactory(new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), new String[]{taskId}, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return null;
                }
                cursor.moveToFirst();
                message = new R1InboxMessage("");
                message.fillFromCursor(cursor);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Only rows with show_in_inbox=1 are returned, newest date_time first. A non-empty richPushId
     * is inserted as-is as an extra WHERE condition, and params are bound to any '?' in it. For
     * example, "read_state=?" with {"0"} yields the unread inbox messages. With no helper or on
     * error, the result is an empty array.
     */
    static R1InboxMessage[] getR1InboxMessages(R1InboxDBHelper dbHelper, String richPushId, String[] params) {
        R1InboxDbCursor cursor = null;
        int index = 0;
        if (dbHelper == null) {
            return new R1InboxMessage[0];
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("r1_rich_messages");
        if (!TextUtils.isEmpty(richPushId)) {
            sql.append(" WHERE ").append(richPushId).append(" AND ").append("show_in_inbox").append("=1").append(" ORDER BY ").append("date_time").append(" DESC");
        } else {
            sql.append(" WHERE ").append("show_in_inbox").append("=1").append(" ORDER BY ").append("date_time").append(" DESC");
        }
        try {
            cursor = (R1InboxDbCursor) dbHelper.getWritableDatabase().rawQueryWithFactory(new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), params, null);
            if (cursor != null) {
                // Sized from getCount, so the loop below fills exactly that many slots.
                R1InboxMessage[] arrayOfMsgs = new R1InboxMessage[cursor.getCount()];
                while (cursor.moveToNext()) {
                    arrayOfMsgs[index] = new R1InboxMessage("");
                    arrayOfMsgs[index].fillFromCursor(cursor);
                    index++;
                }
                return arrayOfMsgs;
            }
        } catch (Exception e) {
            return new R1InboxMessage[0];
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return new R1InboxMessage[0];
    }

    /**
     * Same lookup as getR1InboxDBMessage, but the row fills the base R1RichPushMessage type
     * instead of R1InboxMessage.
     */
    static R1RichPushMessage getR1RichPushDBMessage(R1InboxDBHelper dbHelper, String taskId) {
        R1InboxDbCursor cursor = null;
        R1RichPushMessage message = null;
        if (dbHelper == null || TextUtils.isEmpty(taskId)) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("r1_rich_messages");
        sql.append(" WHERE ").append("task_id").append(" LIKE ?");
        try {
            cursor = (R1InboxDbCursor) dbHelper.getWritableDatabase().rawQueryWithFactory(new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), sql.toString(), new String[]{taskId}, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return null;
                }
                cursor.moveToFirst();
                message = new R1RichPushMessage("");
                message.fillFromCursor(cursor);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Counts rows with show_in_inbox=1 and read_state=0. It returns 0 on any failure, including a
     * null helper from a null context, since the exception is caught.
     */
    public static int getUnreadCount(Context context) {
        int unreadCount = 0;
        Cursor cursor = null;
        try {
            cursor = getDBHelper(context).getWritableDatabase().rawQuery("SELECT count(*) FROM r1_rich_messages WHERE show_in_inbox=1 AND read_state=0", null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                unreadCount = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unreadCount;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            try {
                // task_id is NOT NULL UNIQUE, so at most one row exists per task. read_state,
                // status and date_time must be supplied on every insert. show_in_inbox defaults to
                // 1, so a row appears in the inbox unless it says otherwise. trimToLimit relies on
                // _id to pick which rows to keep.
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS r1_rich_messages ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
                        + "url VARCHAR , "
                        + "task_id VARCHAR NOT NULL UNIQUE, "
                        + "alert VARCHAR, "
                        + "title VARCHAR, "
                        + "read_state INTEGER NOT NULL, "
                        + "status INTEGER NOT NULL, "
                        + "show_in_inbox BOOLEAN DEFAULT 1, "
                        + "data1 VARCHAR, "
                        + "data2 VARCHAR, "
                        + "expiration_date INTEGER, "
                        + "date_time INTEGER NOT NULL);");
            } catch (SQLException e) {
            }
        }
    }

    /**
     * DB_VER is 1, so no upgrade steps run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
    }

    /**
     * Collects the _id values of the MAX_NUMBER_OF_MESSAGES newest rows and deletes every row not
     * in that set. For example, with 305 rows the 300 newest ids are kept and the 5 oldest are
     * deleted. An empty table deletes nothing, and errors are swallowed.
     */
    public void trimToLimit() {
        R1InboxDbCursor cursor = null;
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append("r1_rich_messages");
        query.append(" ORDER BY ").append("date_time").append(" DESC LIMIT ").append(MAX_NUMBER_OF_MESSAGES);
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = (R1InboxDbCursor) db.rawQueryWithFactory(new R1InboxDbCursor.R1richPushMessageDbCursorFactory(), query.toString(), null, null);
            if (cursor != null) {
                int idx = 0;
                int len = cursor.getCount();
                if (len != 0) {
                    StringBuilder ids = new StringBuilder();
                    while (cursor.moveToNext()) {
                        ids.append(cursor.getInt(cursor.getColumnIndex("_id")));
                        // Puts a comma between ids but not after the last one, so ids 7 and 9
                        // become "7,9", which gives the clause "_id NOT IN (7,9)".
                        if (++idx < len) {
                            ids.append(",");
                        }
                    }
                    if (ids.length() > 0) {
                        db.delete("r1_rich_messages", "_id NOT IN (" + ids.toString() + ")", null);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * A cursor subtype that the factory below produces, so the rawQueryWithFactory results can be
     * cast to R1InboxDbCursor.
     */
    private static class R1InboxDbCursor extends SQLiteCursor {
        public R1InboxDbCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String query, SQLiteQuery sqLiteQuery) {
            super(db, driver, query, sqLiteQuery);
        }

        public static class R1richPushMessageDbCursorFactory implements SQLiteDatabase.CursorFactory {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String query, SQLiteQuery sqLiteQuery) {
                return new R1InboxDbCursor(db, driver, query, sqLiteQuery);
            }
        }
    }
}
