/*
 * Holds one rich push message and maps it to a row of a local SQLite table, along with the table
 * schema, the read-state constants and the fetch-result codes. fillFromCursor loads the fields
 * from a queried row. insertOrUpdate writes the fields back: it inserts while _id is -1 and keeps
 * the generated id, so later calls update that same row. delete removes the row by _id. Both write
 * methods are synchronized on the instance, catch every exception and then return 0 rows affected.
 */
package com.valdedex.emitter.richpush;

import android.content.ContentValues;
import android.database.Cursor;

public class R1RichPushMessage {
	/**
	 * Values for readState, stored as the integer read_state column.
	 */
	public static final int UNREAD = 0;
	public static final int READ = 1;
	/**
	 * Values for status: the inbox service sets RESULT_OK_WRONG_URL when the URL is empty or
	 * invalid and is replaced with about:blank, and it reports RESULT_ERROR to the listener when a
	 * fetch fails.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_OK_WRONG_URL = 1;
	public static final int RESULT_ERROR = 2;
	public static final int RESULT_NO_CONNECTION = 3;
	public static final String TABLE = "r1_rich_messages";
	public static final class COLUMNS {
		public static final String ID = "_id";
		public static final String DATETIME = "date_time";
		public static final String TASK_ID = "task_id";
		public static final String READ_STATE = "read_state";
		public static final String ALERT = "alert";
		public static final String DATA1 = "data1";
		public static final String DATA2 = "data2";
		public static final String TITLE = "title";
		public static final String URL = "url";
		public static final String STATUS = "status";
		public static final String SHOW_IN_INBOX = "show_in_inbox";
		public static final String EXPIRATION_DATE = "expiration_date";
	}
	/**
	 * task_id is NOT NULL UNIQUE, so inserting a second row for an existing task id, or a row with
	 * a null task id, makes the insert fail. show_in_inbox defaults to 1.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMNS.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , " + COLUMNS.URL + " VARCHAR , " + COLUMNS.TASK_ID + " VARCHAR NOT NULL UNIQUE, " + COLUMNS.ALERT + " VARCHAR, " + COLUMNS.TITLE + " VARCHAR, " + COLUMNS.READ_STATE + " INTEGER NOT NULL, " + COLUMNS.STATUS + " INTEGER NOT NULL, " + COLUMNS.SHOW_IN_INBOX + " BOOLEAN DEFAULT 1, " + COLUMNS.DATA1 + " VARCHAR, " + COLUMNS.DATA2 + " VARCHAR, " + COLUMNS.EXPIRATION_DATE + " INTEGER, " + COLUMNS.DATETIME + " INTEGER NOT NULL);";
	/**
	 * -1 means the message has not been stored yet; both write methods branch on it.
	 */
	protected long _id = -1;
	protected String taskId;
	protected long dateTime;
	protected String alert;
	protected String title;
	protected String url;
	protected int readState;
	protected int status;
	/**
	 * Defaults to true, matching the column default.
	 */
	protected boolean showInInbox = true;
	protected long expirationDate;

	public R1RichPushMessage(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Returns the number of rows deleted, which is 0 or 1 because _id is the primary key. Returns
	 * 0 without touching the database when the helper is null or the message was never stored. _id
	 * is not reset afterwards.
	 */
	synchronized int delete(R1InboxDBHelper dbHelper) {
		int res = 0;
		try {
			if (dbHelper != null) {
				if (_id != -1) {
					res = dbHelper.getWritableDatabase().delete(TABLE, COLUMNS.ID + "=?", new String[] { String.valueOf(_id) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Reads the cursor's current row, so the cursor must already be positioned on a row and its
	 * query must include every column read here. A null cursor leaves all fields unchanged.
	 */
	protected void fillFromCursor(Cursor cursor) {
		if (cursor != null) {
			_id = cursor.getLong(cursor.getColumnIndex(COLUMNS.ID));
			taskId = cursor.getString(cursor.getColumnIndex(COLUMNS.TASK_ID));
			alert = cursor.getString(cursor.getColumnIndex(COLUMNS.ALERT));
			title = cursor.getString(cursor.getColumnIndex(COLUMNS.TITLE));
			url = cursor.getString(cursor.getColumnIndex(COLUMNS.URL));
			status = cursor.getInt(cursor.getColumnIndex(COLUMNS.STATUS));
			readState = cursor.getInt(cursor.getColumnIndex(COLUMNS.READ_STATE));
			dateTime = cursor.getLong(cursor.getColumnIndex(COLUMNS.DATETIME));
			expirationDate = cursor.getLong(cursor.getColumnIndex(COLUMNS.EXPIRATION_DATE));
			// The flag is stored as 1 or 0, so any other value reads back as false.
			showInInbox = cursor.getLong(cursor.getColumnIndex(COLUMNS.SHOW_IN_INBOX)) == 1;
		}
	}

	public String getAlert() {
		return alert;
	}

	public long getDateTime() {
		return dateTime;
	}

	public long getId() {
		return _id;
	}

	public int getReadState() {
		return readState;
	}

	public int getStatus() {
		return status;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns 1 after a successful insert, the updated row count after an update, and 0 on failure
	 * or when the helper is null.
	 */
	synchronized int insertOrUpdate(R1InboxDBHelper dbHelper) {
		int res = 0;
		try {
			if (dbHelper != null) {
				ContentValues values = new ContentValues();
				values.put(COLUMNS.DATETIME, dateTime);
				values.put(COLUMNS.EXPIRATION_DATE, expirationDate);
				values.put(COLUMNS.ALERT, alert);
				values.put(COLUMNS.TASK_ID, taskId);
				values.put(COLUMNS.READ_STATE, readState);
				values.put(COLUMNS.STATUS, status);
				values.put(COLUMNS.TITLE, title);
				values.put(COLUMNS.URL, url);
				values.put(COLUMNS.SHOW_IN_INBOX, showInInbox ? 1 : 0);
				if (_id != -1) {
					res = dbHelper.getWritableDatabase().update(TABLE, values, COLUMNS.ID + "=?", new String[] { String.valueOf(_id) });
				} else {
					// SQLiteDatabase.insert returns -1 on failure, so _id stays unsaved and the
					// next call tries the insert again.
					_id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
					res = _id != -1 ? 1 : 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return res;
	}

	public boolean isShowInInbox() {
		return showInInbox;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public void setShowInInbox(boolean showInInbox) {
		this.showInInbox = showInInbox;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
