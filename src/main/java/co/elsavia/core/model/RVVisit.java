/*
 * Holds one visit: the touchpoints and decks the served location lists, the ids of the ones the
 * customer is currently at or shown, and the times that decide whether the visit still lives.
 * update copies in the served content and then rebuilds each touchpoint's beacon regions from its
 * ids. getLatestVisit does the same rebuild after reading the stored JSON, so region lists come
 * from ids, not from what was stored. Current touchpoints and decks are kept as id sets and
 * resolved against the lists on each read, so an id whose touchpoint or deck is gone is skipped.
 * isAlive combines the current touchpoints with the keep-alive window.
 */
package co.elsavia.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A customer's visit to a location: the touchpoints and decks the location
 * offers, which of them the customer is at, and when the visit started and was
 * last seen by a beacon. The latest visit is kept in the preferences.
 */
public class RVVisit extends RVObject {

  /**
   * Preference file name. The file holds only the latest visit, under KEY_LATEST.
   */
  private static final String PREFS = "co.elsavia.core.model.RVVisit";
  private static final String KEY_LATEST = "latestVisit";
  /**
   * Used until a served value replaces it. isAlive counts it in minutes.
   */
  private static final long DEFAULT_KEEP_ALIVE_MINUTES = 30;

  @SerializedName("customer")
  private RVCustomer mCustomer;

  @SerializedName("timestamp")
  private Date mTimeStamp;

  @SerializedName("beaconRegion")
  private RVBeaconRegion mBeaconRegion;

  @SerializedName("touchpointId")
  private String mTouchpointId;

  @SerializedName("location")
  private RVLocation mLocation;

  @SerializedName("organization")
  private RVOrganization mOrganization;

  @SerializedName("touchpoints")
  private List<RVTouchpoint> mTouchpoints = new ArrayList<>();

  @SerializedName("decks")
  private List<RVDeck> mDecks = new ArrayList<>();

  @SerializedName("keepAlive")
  private long mKeepAlive = DEFAULT_KEEP_ALIVE_MINUTES;

  /**
   * Gson also writes these unannotated, non-transient fields under their field names, so a stored
   * visit keeps its current ids and its last detection time. Insertion order is kept for
   * getCurrentTouchpoints.
   */
  private Set<String> mCurrentTouchpointIds = new LinkedHashSet<>();
  private Set<String> mCurrentDeckIds = new LinkedHashSet<>();
  private Date mLastBeaconDetectionTime;

  public RVVisit() {
    mObjectName = "visit";
  }

  // -------------------------------------------------------------- storage

  private static SharedPreferences preferences(Context context) {
    // Goes through the application context so that the same preference file is reached from any
    // caller's context.
    return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public static RVVisit getLatestVisit(Context context) {
    String json = preferences(context).getString(KEY_LATEST, null);
    // A missing key gives null rather than an empty visit. After parsing, the beacon regions are
    // rebuilt from the stored ids.
    return json == null ? null : new Gson().fromJson(json, RVVisit.class).linkBeaconRegions();
  }

  public static void setLatestVisit(Context context, RVVisit visit) {
    // Stores the whole object with a fresh default Gson. apply writes in the background, but the
    // in-memory preferences change at once, so a getLatestVisit right after sees the new value.
    preferences(context).edit().putString(KEY_LATEST, new Gson().toJson(visit)).apply();
  }

  public static void clearLatestVisit(Context context) {
    preferences(context).edit().remove(KEY_LATEST).apply();
  }

  /**
   * Fills the visit with what the location offers (as the Rover service answers it).
   */
  public void update(RVVisit served) {
    // Only content fields are copied. This visit's customer, timestamp, beacon region, touchpoint
    // id and current id sets stay as they are.
    super.update(served);
    mLocation = served.mLocation;
    mOrganization = served.mOrganization;
    // Null lists become empty ones, so the loops over touchpoints and decks need no null check.
    mTouchpoints = served.mTouchpoints != null ? served.mTouchpoints : new ArrayList<RVTouchpoint>();
    mDecks = served.mDecks != null ? served.mDecks : new ArrayList<RVDeck>();
    // A served keep-alive of zero or less keeps the current value, so this path never sets a
    // window of zero or less.
    if (served.mKeepAlive > 0) {
      mKeepAlive = served.mKeepAlive;
    }
    linkBeaconRegions();
  }

  /** Each touchpoint gets the beacon regions its beacon ids name. */
  private RVVisit linkBeaconRegions() {
    // Replaces each touchpoint's list rather than appending to it, so running this twice gives the
    // same result. Ids that fromId turns into null are dropped, and a touchpoint without ids gets
    // an empty list.
    for (RVTouchpoint touchpoint : mTouchpoints) {
      List<RVBeaconRegion> regions = new ArrayList<>();
      if (touchpoint.hasBeaconRegions()) {
        for (String id : touchpoint.getBeaconRegionIds()) {
          RVBeaconRegion region = RVBeaconRegion.fromId(id);
          if (region != null) {
            regions.add(region);
          }
        }
      }
      touchpoint.setBeaconRegions(regions);
    }
    return this;
  }

  // -------------------------------------------------------------- setup

  public RVCustomer getCustomer() {
    return mCustomer;
  }

  public void setCustomer(RVCustomer customer) {
    mCustomer = customer;
  }

  public Date getTimeStamp() {
    return mTimeStamp;
  }

  public void setTimeStamp(Date timeStamp) {
    mTimeStamp = timeStamp;
  }

  public RVBeaconRegion getBeaconRegion() {
    return mBeaconRegion;
  }

  public void setBeaconRegion(RVBeaconRegion beaconRegion) {
    mBeaconRegion = beaconRegion;
  }

  public String getTouchpointId() {
    return mTouchpointId;
  }

  public void setTouchpointId(String touchpointId) {
    mTouchpointId = touchpointId;
  }

  public RVLocation getLocation() {
    return mLocation;
  }

  // -------------------------------------------------------------- touchpoints

  public List<RVTouchpoint> getTouchpointsWithRegion(RVRegion region) {
    List<RVTouchpoint> touchpoints = new ArrayList<>();
    for (RVTouchpoint touchpoint : mTouchpoints) {
      if (touchpoint.hasRegion(region)) {
        touchpoints.add(touchpoint);
      }
    }
    return touchpoints;
  }

  /**
   * The first match wins. Touchpoints without an id never match, and a null argument matches
   * nothing.
   */
  public RVTouchpoint getTouchpointWithId(String id) {
    for (RVTouchpoint touchpoint : mTouchpoints) {
      if (touchpoint.getId() != null && touchpoint.getId().equals(id)) {
        return touchpoint;
      }
    }
    return null;
  }

  public List<RVTouchpoint> getCurrentTouchpoints() {
    List<RVTouchpoint> current = new ArrayList<>();
    // Resolved on each call, in the order the ids were added. Ids left over from before an update
    // that no longer match a touchpoint are skipped but stay in the set.
    for (String id : mCurrentTouchpointIds) {
      RVTouchpoint touchpoint = getTouchpointWithId(id);
      if (touchpoint != null) {
        current.add(touchpoint);
      }
    }
    return current;
  }

  public void addToCurrentTouchpoints(RVTouchpoint touchpoint) {
    if (touchpoint != null) {
      // Because this is a set, adding the same touchpoint twice changes nothing.
      mCurrentTouchpointIds.add(touchpoint.getId());
    }
  }

  public void removeFromCurrentTouchpoints(RVTouchpoint touchpoint) {
    if (touchpoint != null) {
      mCurrentTouchpointIds.remove(touchpoint.getId());
    }
  }

  public boolean hasRegion(RVRegion region) {
    // Builds the full filtered list only to test whether it is empty.
    return !getTouchpointsWithRegion(region).isEmpty();
  }

  // -------------------------------------------------------------- state

  public boolean isBeaconTriggered() {
    return mBeaconRegion != null;
  }

  public void setLastBeaconDetectionTime(Date time) {
    mLastBeaconDetectionTime = time;
  }

  /** Minutes a visit lasts after its last beacon was seen. */
  public long getKeepAliveTime() {
    return mKeepAlive;
  }

  /**
   * A visit lives while the customer is at one of its touchpoints, and for the
   * keep-alive time after its beacons were last seen.
   */
  public boolean isAlive() {
    // Being at any touchpoint keeps the visit alive whatever the time.
    if (!mCurrentTouchpointIds.isEmpty()) {
      return true;
    }
    // Falls back to the visit's start when no beacon was seen since. Example: with a keep-alive of
    // 30 and the last sighting 20 minutes ago, 1,200,000 < 1,800,000 ms, so the visit is alive; at
    // 31 minutes it is not. With neither time set, the visit is not alive.
    Date last = mLastBeaconDetectionTime != null ? mLastBeaconDetectionTime : mTimeStamp;
    return last != null && System.currentTimeMillis() - last.getTime() < TimeUnit.MINUTES.toMillis(mKeepAlive);
  }

  // -------------------------------------------------------------- decks

  public List<RVDeck> getDecks() {
    return mDecks;
  }

  public boolean hasDeckWithId(String id) {
    return getDeckWithId(id) != null;
  }

  public RVDeck getDeckWithId(String id) {
    for (RVDeck deck : mDecks) {
      if (deck.getId() != null && deck.getId().equals(id)) {
        return deck;
      }
    }
    return null;
  }

  public boolean isCurrentDeck(RVDeck deck) {
    // A null deck, or one never added, is not current.
    return deck != null && mCurrentDeckIds.contains(deck.getId());
  }

  public void addToCurrentDecks(RVDeck deck) {
    if (deck != null) {
      mCurrentDeckIds.add(deck.getId());
    }
  }

  public void removeFromCurrentDecks(RVDeck deck) {
    if (deck != null) {
      mCurrentDeckIds.remove(deck.getId());
    }
  }

  /** Whether a touchpoint the customer is at still delivers the deck. */
  public boolean isDeckReferencedByTouchpoints(String deckId) {
    // Only touchpoints the customer is at count, so a deck delivered only by absent touchpoints
    // gives false. A null id is never referenced.
    for (RVTouchpoint touchpoint : getCurrentTouchpoints()) {
      if (deckId != null && deckId.equals(touchpoint.getDeckId())) {
        return true;
      }
    }
    return false;
  }

  public List<RVCard> getCardsForDeck(String deckId) {
    RVDeck deck = getDeckWithId(deckId);
    // An unknown id gives a new empty list. A known deck returns whatever getCards gives, with no
    // copy made here.
    return deck == null ? new ArrayList<RVCard>() : deck.getCards();
  }
}
