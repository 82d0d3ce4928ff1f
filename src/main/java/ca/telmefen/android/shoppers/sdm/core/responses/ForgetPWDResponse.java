/*
 * Extends BaseResponse with a single Email string field.
 */
package ca.telmefen.android.shoppers.sdm.core.responses;

public class ForgetPWDResponse extends BaseResponse {
    public String Email;
}
