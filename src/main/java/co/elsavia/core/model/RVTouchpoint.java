/*
 * Models a touchpoint that ties a deck to regions: beacon region ids and an optional geofence from
 * JSON, with resolved beacon region and deck objects set separately through setters. hasRegion
 * tells whether a given region belongs to this touchpoint, and equality goes by id only.
 */
package co.elsavia.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RVTouchpoint extends RVObject {

  @SerializedName("beaconIds")
  private List<String> mBeaconRegionIds;

  /**
   * Resolved objects, kept apart from the serialized id list; the constructor starts this list
   * empty, and hasRegion searches it.
   */
  private List<RVBeaconRegion> mBeaconRegions;

  /**
   * Set through setDeck; hasDeck reads only mDeckId and never looks at this field.
   */
  private RVDeck mDeck;

  @SerializedName("deckId")
  private String mDeckId;

  @SerializedName("geofence")
  private RVGeofence mGeofence;

  @SerializedName("gimbalPlaceId")
  private String mGimbalPlaceId;


  public RVTouchpoint() {
    mObjectName = "touchpoint";
    mBeaconRegions = new ArrayList<RVBeaconRegion>();
  }


  @Override
  public boolean equals(Object object) {
    boolean sameId;

    if (this == object) return true;
    if (object == null || getClass() != object.getClass()) return false;

    RVTouchpoint that = (RVTouchpoint) object;

    //Attempt to match by Id, always
    sameId = mId != null ? mId.equals(that.getId()) : that.getId() == null;
    return sameId;
  }

  public List<String> getBeaconRegionIds() {
    return mBeaconRegionIds;
  }

  public List<RVBeaconRegion> getBeaconRegions() {
    return mBeaconRegions;
  }

  public RVDeck getDeck() {
    return mDeck;
  }

  public String getDeckId() {
    return mDeckId;
  }

  public RVGeofence getGeofence() {
    return mGeofence;
  }

  public String getGimbalPlaceId() {
    return mGimbalPlaceId;
  }


  public boolean hasBeaconRegions() {
    return null != mBeaconRegionIds && !mBeaconRegionIds.isEmpty();
  }

  public boolean hasDeck() {
    // An empty string counts as no deck: a deckId of "" gives false.
    return !TextUtils.isEmpty(mDeckId);
  }

  /**
   * Determines if this touchpoint has a beacon region or geofence
   */
  public boolean hasRegion(RVRegion rvRegion) {

    // Whether regions are present is judged from the id list, but matching walks mBeaconRegions,
    // so both lists must be filled for a true result.
    if (rvRegion instanceof RVBeaconRegion) {
      if (!hasBeaconRegions()) {
        return false;
      } else {
        //Iterate through regions, look for this one
        for (RVBeaconRegion br : mBeaconRegions) {
          if (br.equals((RVBeaconRegion) rvRegion)) {
            return true;
          }
        }
      }

    } else if (rvRegion instanceof RVGeofence) {
      // Geofences match by id alone; a touchpoint with no geofence returns false.
      return mGeofence != null && ((RVGeofence) rvRegion).getId().equals(mGeofence.getId());
    }

    return false;
  }

  @Override
  public int hashCode() {
    return null == mId ? 0 : mId.hashCode();
  }

  public boolean isGimbalPlaceTouchpoint() {
    // Any non-null id counts, an empty string included, unlike the check in hasDeck.
    return mGimbalPlaceId != null;
  }

  public void setBeaconRegionIds(List<String> beaconRegionIds) {
    mBeaconRegionIds = beaconRegionIds;
  }

  public void setBeaconRegions(List<RVBeaconRegion> beaconRegions) {
    mBeaconRegions = beaconRegions;
  }

  public void setDeck(RVDeck deck) {
    mDeck = deck;
  }

  public void setDeckId(String deckId) {
    mDeckId = deckId;
  }

  public void setGeofence(RVGeofence geofence) {
    mGeofence = geofence;
  }

  public void setGimbalPlaceId(String placeId) {
    mGimbalPlaceId = placeId;
  }

}
