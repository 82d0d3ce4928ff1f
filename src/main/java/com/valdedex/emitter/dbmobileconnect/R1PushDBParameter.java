package com.valdedex.emitter.dbmobileconnect;

/**
 * Whether the push parameters' change listeners are told of changes; they are
 * off while the properties file is loaded in bulk.
 */
public class R1PushDBParameter {

	private static volatile boolean listenersEnabled = true;

	public static void disableListeners() {
		listenersEnabled = false;
	}

	public static void enableListeners() {
		listenersEnabled = true;
	}
}
