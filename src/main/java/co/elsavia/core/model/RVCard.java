package co.elsavia.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A card of a deck: its title and the views it shows.
 */
public class RVCard extends RVObject {

  @SerializedName("title")
  private String mTitle;

  @SerializedName("views")
  private List<RVView> mViews;

  public RVCard() {
    mObjectName = "card";
  }

  public String getTitle() {
    return mTitle;
  }

  public List<RVView> getViews() {
    return mViews;
  }
}
