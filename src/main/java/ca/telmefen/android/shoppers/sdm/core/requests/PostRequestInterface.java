/*
 * Declares the single call that hands back a request's body parameter holder.
 */
package ca.telmefen.android.shoppers.sdm.core.requests;

public interface PostRequestInterface {

    public BasePostParams getPostParams();
}
