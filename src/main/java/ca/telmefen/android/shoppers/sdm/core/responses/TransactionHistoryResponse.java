/*
 * Extends BaseResponse with one list of Transaction objects.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

import ca.telmefen.android.shoppers.sdm.model.Transaction;

import java.util.List;

public class TransactionHistoryResponse extends BaseResponse {
	public List<Transaction> TransactionList;
}
