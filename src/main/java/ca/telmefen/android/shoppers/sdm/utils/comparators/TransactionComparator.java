/*
 * Orders transactions newest first: an earlier TransactionDate yields 1 so it sorts after a later
 * one, equal dates give 0, and both dates must be non-null.
 */
package ca.telmefen.android.shoppers.sdm.utils.comparators;

import ca.telmefen.android.shoppers.sdm.model.Transaction;

import java.util.Comparator;

public class TransactionComparator implements Comparator<Transaction> {

	@Override
	public int compare(Transaction lhs, Transaction rhs) {
		return compareTransactions(lhs, rhs);
	}
	 public int compareTransactions(Transaction lhs, Transaction rhs) {
    	
        if (lhs.TransactionDate.before(rhs.TransactionDate)) {
            return 1;
        } else if (lhs.TransactionDate.after(rhs.TransactionDate)) {
            return -1;
        } else {
            return 0;
        }
    } 
}
