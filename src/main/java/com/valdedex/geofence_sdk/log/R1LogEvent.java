/*
 * Log entry type that also holds the process-wide in-memory log. Every constructed event adds
 * itself to the static eventLog through addEvent, which writes the list to a temp file and empties
 * it once it grows past MAX_LOG_SIZE. Static getters expose the live list and a per-type filtered
 * view, and getFilterList supplies the type names, in order, for choosing a filter. toString gives
 * the line written to the file, while getDemoLogEvent gives only the title.
 */
package com.valdedex.geofence_sdk.log;


import com.valdedex.geofence_sdk.R1Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class R1LogEvent {

	private String mEventType;
	private String mEventTitle;
	private String mEventDetail;
	private String mTimeStamp;
	private static final int MAX_LOG_SIZE = 1000;
	/**
	 * Shared by all threads; add, remove, clear and flush lock on this list itself.
	 */
	private static ArrayList<R1LogEvent> eventLog = new ArrayList<R1LogEvent>();
	
	/**
	 * A single reused list: each getFilteredLogs call clears and refills it.
	 */
	private static ArrayList<R1LogEvent> filterLog = new ArrayList<R1LogEvent>();
	private static ArrayList<String> filterList = new ArrayList<String>();
	
	private static File eventFile = new File(System.getProperty("java.io.tmpdir") + File.separator +"geofence.txt");
	static {
	try {
		eventFile.createNewFile();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	filterList.add(R1LogEvent.EVENT_TYPE_ALL);
	filterList.add(R1LogEvent.EVENT_TYPE_SERVER);
	filterList.add(R1LogEvent.EVENT_TYPE_REGISTRATION);
	filterList.add(R1LogEvent.EVENT_TYPE_TRANSITION);
	filterList.add(R1LogEvent.EVENT_TYPE_ERROR);
	filterList.add(R1LogEvent.EVENT_TYPE_APP);
	}
	
	
	/**
	 * Each type name has a matching index, and the indexes follow the order of filterList.
	 */
	public static final String EVENT_TYPE_ALL = "All";
	public static final int EVENT_TYPE_ALL_0 = 0;
	
	public static final String EVENT_TYPE_SERVER = "Server";
	public static final int EVENT_TYPE_SERVER_1 = 1;
	
	public static final String EVENT_TYPE_REGISTRATION = "Registration";
	public static final int EVENT_TYPE_REGISTRATION_2 = 2;
	
	public static final String EVENT_TYPE_TRANSITION = "Transition";
	public static final int EVENT_TYPE_TRANSITION_3 = 3;
	
	public static final String EVENT_TYPE_ERROR = "Error";
	public static final int EVENT_TYPE_ERROR_4 = 4;
	
	public static final String EVENT_TYPE_APP = "App Events";
	public static final int EVENT_TYPE_APP_5 = 5;

	public static final String LOG_APP_LAUNCH_EVENT = "App Launch";

	public static final String LOG_BLUETOOTH_CONNECTED = "BLE Connected";
	public static final String LOG_BLUETOOTH_DISCONNECTED = "BLE Disconnected";
	public static final String LOG_NETWORK_CONNECTED = "Network Connected";
	public static final String LOG_NETWORK_DISCONNECTED = "Network Disconnected";
	public static final String LOG_BLE_CONNECTED = "Bluetooth Service Connected";
	public static final String LOG_BLE_DISCONNECTED = "Bluetooth Service Disconnected";
	public static final String LOG_LOCATION_CLIENT_CONNECTED = "Location Client Connected";
	public static final String LOG_LOCATION_CLIENT_DISCONNECTED = "Location Client Disconnected";
	public static final String LOG_POLICY_RECEIVED = "Received Policies";
	public static final String LOG_GEOFENCES_RECEIVED = "Received Geofences";
	public static final String LOG_FENCES_ADDED = "Region Registered";
	public static final String LOG_GEOFENCES_ADDED_SUCCESS = "Geofences Added Successful";
	public static final String LOG_FENCES_ADDED_FAILED = "Region Registered Failed";
	public static final String LOG_GEOFENCES_ADDED_FAILED = "Geofences Added Failed";
	public static final String LOG_POLICY_REG = "Policy Registered";
	public static final String LOG_FENCES_REMOVED = "Region Removed Sucess";
	public static final String LOG_FENCES_REMOVED_FAILED = "Error removing fences";
	public static final String LOG_LOCATION_UPDATED = "Location Updated";
	public static final String LOG_LOCATE_EVENT = "Locate Fired";
	public static final String LOG_ENTER_EVENT = "Enter Fired:";
	public static final String LOG_EXIT_EVENT = "Exit Fired:";
	public static final String LOG_SEND_EVENTS = "Send Events";
	public static final String LOG_QUEUE_FLUSH = "Flush queue";
	
	public static final String LOG_SERVER_SUCCESS = "200 Server Response";
	public static final String LOG_SERVER_ERROR = "Server Error";

	public R1LogEvent(String eventType, String eventTitle, String eventDetail) {
		mEventType = eventType;
		mEventTitle = eventTitle;
		mEventDetail = eventDetail;
		mTimeStamp = R1Utils.getFormattedLogTime();
		
		// Constructing an event is enough to record it; callers need not call addEvent.
		addEvent(this);
	}

	public static ArrayList<String> getFilterList() {
		return filterList;
	}
	
	public static void addEvent(R1LogEvent event) {
		synchronized (eventLog) {
			// With a limit of 1000, the flush happens on the add that finds 1001 entries: those go
			// to the file, the list empties, and the new event becomes its first entry.
			if(!isFlushToFileReq()){
				eventLog.add(event);
			}else{
				flushEventsToFile();
				eventLog.add(event);
			}
		}
	}
	
	private static void flushEventsToFile() {
		try {
			synchronized (eventLog) {
				// FileWriter without append mode replaces the file's contents on each flush. This
				// lock is on the same monitor addEvent already holds, which Java lets a thread
				// re-enter.
				FileWriter writer = new FileWriter(eventFile);
				
				for (R1LogEvent r1LogEvent : eventLog) {
					writer.append(r1LogEvent.toString());
				}
				writer.close();
				
				// The list is cleared only after a successful write; on an IOException the events
				// stay in memory.
				clearEventList();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getLogType() {
		return mEventType;
	}

	public String getLogTime() {
		return mTimeStamp;
	}

	public String getLogDetail() {
		return mEventDetail;
	}

	public static void clearEventList() {
		synchronized (eventLog) {
			eventLog.clear();
		}
	}
	
	private static boolean isFlushToFileReq() {
		boolean isFlushNeeded =  (eventLog.size() > MAX_LOG_SIZE ? true : false);
		return isFlushNeeded;
	}
	public static void removeEvent(R1LogEvent event) {
		synchronized (eventLog) {
			eventLog.remove(event);
		}
	}
	
	public static void removeEventFromIndex(int index) {
		synchronized (eventLog) {
			eventLog.remove(index);
		}
	}
	

	/**
	 * Returns the live list itself, so any change made through it alters the shared log.
	 */
	public static ArrayList<R1LogEvent> getLogEventList() {
		synchronized (eventLog) {
			return eventLog;
		}
	}
	
	/**
	 * Types must match exactly, so only events whose type equals the given string are kept.
	 */
	public static ArrayList<R1LogEvent> getFilteredLogs(String filteredString) {
		filterLog.clear();
		for (R1LogEvent r1LogEvent : eventLog) {
			if(r1LogEvent.mEventType.equals(filteredString)){
				filterLog.add(r1LogEvent);
			}
		}
		return filterLog;
	}
	
	/**
	 * Returns only the title plus one trailing space, which is the text R1EventLogger prints.
	 */
	public String getDemoLogEvent() {
		String ret = "";
		String temp = "";
		temp = mEventTitle + " ";
		ret += temp;
		return ret;
	}

	/**
	 * Timestamp, type, title and detail, each followed by a space; for example, an enter for fence
	 * A gives "<time> Transition Enter Fired: A ".
	 */
	@Override
	public String toString() {
		String ret = "";
		String temp = "";
		temp = mTimeStamp + " ";
		ret += temp;
		temp = mEventType + " ";
		ret += temp;
		temp = mEventTitle + " ";
		ret += temp;
		temp = mEventDetail + " ";
		ret += temp;
		return ret;
	}
}
