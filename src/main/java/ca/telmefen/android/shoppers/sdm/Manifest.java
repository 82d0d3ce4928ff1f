/*
 * Holds the custom Maps receive permission name as a constant.
 */
package ca.telmefen.android.shoppers.sdm;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="ca.telmefen.android.shoppers.sdm.MAPS_RECEIVE";
  }
}
