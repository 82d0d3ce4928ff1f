/*
 * ORMLite entity for the Prescription table, keyed by Id, with prescription, store and card
 * numbers, the patient's name, year of birth and a date. StoreInfo and isValid carry no
 * @DatabaseField, so reloading a row gives a null StoreInfo and resets isValid.
 */
package ca.telmefen.android.shoppers.sdm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "Prescription")
public class Prescription implements Serializable {
	@DatabaseField(id=true)
	public String Id;
	
	@DatabaseField
	public String PrescriptionNum;
	
	@DatabaseField
	public String StoreNum;
	
	@DatabaseField
	public String OptimumCardNum;
	
	@DatabaseField
	public String LastName;
	
	@DatabaseField
	public String FirstName;
	
	@DatabaseField
	public String YearOfBirth;
	
	@DatabaseField
	public Date Date;

	
	public Store StoreInfo;
	
	/**
	 * Both constructors set this to true, and it is not persisted, so every object read back from
	 * the table starts out valid again.
	 */
	public boolean isValid;

	public Prescription() {
		this.isValid = true; // Set to true until the prescription become invalid
	};
	
	/**
	 * Sets only the prescription number; Id stays null until assigned.
	 */
	public Prescription(String prescriptionNum) {
		this.isValid = true; // Set to true until the prescription become invalid
		this.PrescriptionNum = prescriptionNum;
	}
}
