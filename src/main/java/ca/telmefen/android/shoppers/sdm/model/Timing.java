/*
 * Serializable opening hours for one day: a day index, an IsOpen flag and a nested Time with open
 * and close instants or a 24-hour flag.
 */
package ca.telmefen.android.shoppers.sdm.model;

import java.io.Serializable;
import java.util.Date;

public class Timing implements Serializable {

	private static final long serialVersionUID = -2348323772999554308L;

	/**
	 * Store.isOpen() matches this against a 0 to 6 index where Monday is 0 and Sunday is 6.
	 */
	public int Day;

	public boolean IsOpen;

	public Time Time;

	public class Time implements Serializable {
		private static final long serialVersionUID = 4066677235642948882L;

		public Date OpenTime;

		public Date CloseTime;

		public boolean TwentyFourHours;
	}
}
