/*
 * Serializable pair of English and French text for a department, with a fixed serialVersionUID.
 */
package ca.telmefen.android.shoppers.sdm.model;

import java.io.Serializable;

public class Department implements Serializable {

	private static final long serialVersionUID = 3440841111414419305L;

	public String EN;

	public String FR;

}
