/*
 * Extends BaseResponse with a single integer PointBalance.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

public class TransferPointsResponse extends BaseResponse {
    public int PointBalance;
}
