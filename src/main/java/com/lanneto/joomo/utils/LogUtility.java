/*
 * Forwards log calls to android.util.Log only when the debuggable flag is on. The flag stays
 * false, which silences every method, until setupLogUtility is called with a Context.
 * printAllValue dumps an object's fields through the debug channel.
 */
package com.lanneto.joomo.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class LogUtility {
	private static boolean debuggable = false;

	public static final void d(String tag, String msg) {
		if (debuggable) {
			Log.d(tag, msg);
		}
	}

	public static final void e(String tag, String msg) {
		if (debuggable) {
			Log.e(tag, msg);
		}
	}

	public static final void e(String tag, String msg, Exception e) {
		if (debuggable) {
			Log.e(tag, msg, e);
		}
	}

	public static final void i(String tag, String msg) {
		if (debuggable) {
			Log.i(tag, msg);
		}
	}

	public static void printAllValue(String tag, Object obj) {
		if (obj == null) {
			LogUtility.d(tag, "The object is null.");
		} else {
			Class<?> cls = obj.getClass();
			try {
				// Only fields declared on the object's class and its direct superclass are read.
				// None is made accessible, so a field that cannot be read throws; the catch then
				// logs the error and skips the remaining fields.
				for (Field field : cls.getDeclaredFields()) {
					d(tag, "Value:" + field.getName() + "=" + field.get(obj));
				}

				Class<?> superCls = cls.getSuperclass();
				if (superCls != null) {
					for (Field field : superCls.getDeclaredFields()) {
						d(tag, "Value:" + field.getName() + "=" + field.get(obj));
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				e(tag, exception.getMessage());
			}
		}

	}

	public static void setupLogUtility(Context ctx) {
		debuggable = Utils.isDebuggable(ctx);
	}

	public static final void v(String tag, String msg) {
		if (debuggable) {
			Log.v(tag, msg);
		}
	}

	public static final void w(String tag, String msg) {
		if (debuggable) {
			Log.w(tag, msg);
		}
	}

	public static final void w(String tag, String msg, Exception e) {
		if (debuggable) {
			Log.w(tag, msg, e);
		}
	}
}
