/*
 * Organization model with a title under JSON key "title". Its object name is "organization", and
 * identity comes from the inherited id.
 */
package co.elsavia.core.model;

import com.google.gson.annotations.SerializedName;

public class RVOrganization extends RVObject {

  @SerializedName("title")
  private String mTitle;


  public RVOrganization() {
    mObjectName = "organization";
  }


  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

}
