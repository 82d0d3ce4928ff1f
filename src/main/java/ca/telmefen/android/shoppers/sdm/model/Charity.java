/*
 * Plain holder for a charity's name and card number, both kept as strings.
 */
package ca.telmefen.android.shoppers.sdm.model;

public class Charity {

	public String Name;

	public String CardNumber;

	public Charity() {

	}

}
