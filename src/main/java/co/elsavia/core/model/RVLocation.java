/*
 * Plain data holder for a named postal location: a title, address, city, province and postal code,
 * each a string that Gson reads from and writes to the matching JSON key. The constructor sets the
 * inherited object name to "location". The other fields stay null until they are set or
 * deserialized. Equality and hashing come from RVObject, so two locations match only on id.
 */
package co.elsavia.core.model;

import com.google.gson.annotations.SerializedName;

public class RVLocation extends RVObject {

  public final static String TAG = RVLocation.class.getSimpleName();

  @SerializedName("address")
  private String mAddress;

  @SerializedName("city")
  private String mCity;

  @SerializedName("postalCode")
  private String mPostalCode;

  @SerializedName("province")
  private String mProvince;

  @SerializedName("title")
  private String mTitle;


  public RVLocation() {
    mObjectName = "location";
  }


  public String getAddress() {
    return mAddress;
  }

  public String getCity() {
    return mCity;
  }

  public String getPostalCode() {
    return mPostalCode;
  }

  public String getProvince() {
    return mProvince;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setAddress(String address) {
    mAddress = address;
  }

  public void setCity(String city) {
    mCity = city;
  }

  public void setPostalCode(String postalCode) {
    mPostalCode = postalCode;
  }

  public void setProvince(String province) {
    mProvince = province;
  }

  public void setTitle(String title) {
    mTitle = title;
  }
}
