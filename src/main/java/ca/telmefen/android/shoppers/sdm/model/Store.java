/*
 * ORMLite entity for the Store table, keyed by StoreId, with address, contact details, coordinates
 * and service flags. Timings and Departments are in-memory lists; the columns TimingJSON and
 * DepartmentsJSON sit beside them, and nothing here converts between the two. isOpen() walks
 * Timings to decide whether the store is open at the current moment.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Store")
public class Store implements Serializable {

	private static final long serialVersionUID = -9119721062524356045L;

	@DatabaseField(id = true)
	public String StoreId;

	@DatabaseField
	public String StoreType;

	@DatabaseField
	public String Name;

	@DatabaseField
	public String Address;

	@DatabaseField
	public String City;

	@DatabaseField
	public String Province;

	@DatabaseField
	public String PostalCode;

	@DatabaseField
	public String Phone;

	@DatabaseField
	public String Fax;

	@DatabaseField
	public float Latitude;

	@DatabaseField
	public float Longitude;

	@DatabaseField
	public String Distance;

	public List<Timing> Timings;

	public boolean SellsFood;

	public boolean PostalService;

	public boolean PhotoService;

	public boolean ATMAvailable;

	public boolean ParkingAvailable;

	public boolean BeautyBoutique;

	public List<String> Departments;

	public boolean OpenTillMidnight;

	public boolean TwentyFourHours;

	@DatabaseField
	public String TimingJSON;

	@DatabaseField
	public String DepartmentsJSON;

	public boolean isOpen() {
		// Maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) onto 0 to 6 with Monday as 0: Monday
		// gives 2+5=7, 7%7=0; Sunday gives 1+5=6; Saturday gives 12%7=5.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5;
		day = day % 7;

		if (Timings != null) {
			for (Timing timing : Timings) {
				if (day == timing.Day) {
					if (timing.Time != null && timing.Time.OpenTime != null && timing.Time.CloseTime != null) {
						// Whole Date instants are compared, not times of day: the store is open
						// only when the current time falls strictly between OpenTime and
						// CloseTime.
						return timing.Time.OpenTime.before(new Date()) && timing.Time.CloseTime.after(new Date());
					} else if (timing.Time != null) {
						// When either the open or the close time is missing, the TwentyFourHours
						// flag of that entry decides the result.
						return timing.Time.TwentyFourHours;
					}
				}
			}
		}
		// The first entry for today that has a Time decides the result; if Timings is null or no
		// such entry exists, the store counts as closed.
		return false;
	}
}
