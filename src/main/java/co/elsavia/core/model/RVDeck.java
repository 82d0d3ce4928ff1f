/*
 * A Gson-filled deck record; the only state the app changes is the delivered flag.
 */
package co.elsavia.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A deck of cards a touchpoint delivers, with the notification that announces it.
 */
public class RVDeck extends RVObject {

  @SerializedName("title")
  private String mTitle;

  @SerializedName("notification")
  private String mNotification;

  @SerializedName("avatarUrl")
  private String mAvatarUrl;

  /**
   * Starts empty, but a JSON null replaces it, which is why hasCards checks for null.
   */
  @SerializedName("cards")
  private List<RVCard> mCards = new ArrayList<>();

  /**
   * Sent by the service and also set locally through setDelivered.
   */
  @SerializedName("delivered")
  private boolean mDelivered;

  public RVDeck() {
    mObjectName = "deck";
  }

  public String getTitle() {
    return mTitle;
  }

  public String getNotification() {
    return mNotification;
  }

  public String getAvatarUrl() {
    return mAvatarUrl;
  }

  public List<RVCard> getCards() {
    return mCards;
  }

  /**
   * False both for null and for empty.
   */
  public boolean hasCards() {
    return mCards != null && !mCards.isEmpty();
  }

  public boolean isDelivered() {
    return mDelivered;
  }

  public void setDelivered(boolean delivered) {
    mDelivered = delivered;
  }
}
