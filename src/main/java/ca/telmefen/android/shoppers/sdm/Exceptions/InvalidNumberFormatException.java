/*
 * Checked exception that carries only a detail message, passed unchanged to Exception.
 */
package ca.telmefen.android.shoppers.sdm.Exceptions;

public class InvalidNumberFormatException extends Exception {
	
	public InvalidNumberFormatException(String detailMessage){
		super(detailMessage);
	}

}
