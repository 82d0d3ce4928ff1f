/*
 * Holds a geofence as a latitude/longitude centre and an integer radius, each mapped to its JSON
 * key by Gson. It is an RVRegion whose object name is "geofence", and RVTouchpoint.hasRegion
 * matches it against a touchpoint by id alone.
 */
package co.elsavia.core.model;

import com.google.gson.annotations.SerializedName;

public class RVGeofence extends RVRegion {

  @SerializedName("latitude")
  private float mLatitude;

  @SerializedName("longitude")
  private float mLongitude;

  @SerializedName("radius")
  private int mRadius;


  public RVGeofence() {
    mObjectName = "geofence";
  }

  public float getLatitude() {
    return mLatitude;
  }

  public float getLongitude() {
    return mLongitude;
  }

  public int getRadius() {
    return mRadius;
  }

  public void setLatitude(float latitude) {
    mLatitude = latitude;
  }

  public void setLongitude(float longitude) {
    mLongitude = longitude;
  }

  public void setRadius(int radius) {
    mRadius = radius;
  }
}
