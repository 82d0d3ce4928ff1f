package co.elsavia.core.model;

import java.util.Locale;

/**
 * An iBeacon region: a proximity UUID with a major and a minor number. Its id
 * is "UUID:major:minor", the form touchpoints name their beacons in.
 */
public class RVBeaconRegion extends RVRegion {

  public RVBeaconRegion() {
    mObjectName = "beacon-region";
  }

  public RVBeaconRegion(String uuid, int major, int minor) {
    this();
    mId = uuid.toUpperCase(Locale.US) + ":" + major + ":" + minor;
  }

  /**
   * The region a touchpoint names as "UUID:major:minor", or null if malformed.
   */
  public static RVBeaconRegion fromId(String id) {
    String[] parts = id == null ? new String[0] : id.split(":");
    if (parts.length != 3) {
      return null;
    }
    try {
      return new RVBeaconRegion(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public String getUuid() {
    return mId.split(":")[0];
  }

  public int getMajor() {
    return Integer.parseInt(mId.split(":")[1]);
  }

  public int getMinor() {
    return Integer.parseInt(mId.split(":")[2]);
  }

  @Override
  public int hashCode() {
    return mId == null ? 0 : mId.hashCode();
  }
}
