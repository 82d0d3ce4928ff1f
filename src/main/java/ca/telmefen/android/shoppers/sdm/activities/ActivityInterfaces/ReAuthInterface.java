/*
 * Declares no methods, so implementing it only marks a class with this type.
 */
package ca.telmefen.android.shoppers.sdm.activities.ActivityInterfaces;

public interface ReAuthInterface {
}
