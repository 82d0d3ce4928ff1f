package co.elsavia.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A view of a card: its background ("#AARRGGBB"), rounded corners and margin
 * (dp, [top, right, bottom, left]) around its blocks.
 */
public class RVView {

  @SerializedName("backgroundColor")
  private String mBackgroundColor;

  @SerializedName("blocks")
  private List<RVBlock> mBlocks;

  @SerializedName("borderRadius")
  private int mBorderRadius;

  @SerializedName("margin")
  private List<Integer> mMargin;

  public String getBackgroundColor() {
    return mBackgroundColor;
  }

  public List<RVBlock> getBlocks() {
    return mBlocks;
  }

  public int getBorderRadius() {
    return mBorderRadius;
  }

  public List<Integer> getMargin() {
    return mMargin;
  }
}
