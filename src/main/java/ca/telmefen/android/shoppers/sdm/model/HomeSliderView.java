/*
 * Empty marker interface implemented by Coupon and Slide, so both can be treated as one type.
 */
package ca.telmefen.android.shoppers.sdm.model;

public interface HomeSliderView {
}
