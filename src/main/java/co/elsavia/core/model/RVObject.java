/*
 * Base for every model type: it holds a Gson-mapped id and a string meta map, plus an object name
 * that each subclass constructor sets. Identity is the id alone, so equals and hashCode agree, and
 * two objects that both have a null id count as equal.
 */
package co.elsavia.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public abstract class RVObject {

  public final static String TAG = RVObject.class.getSimpleName();

  protected String mObjectName;

  @SerializedName("id")
  protected String mId;

  @SerializedName("meta")
  protected Map<String, String> mMeta = new HashMap<>();


  @Override
  public boolean equals(Object object) {
    boolean sameId;

    if (this == object) return true;
    // Comparing getClass means a subclass instance never equals an instance of a different
    // subclass, even when the ids match.
    if (object == null || getClass() != object.getClass()) return false;

    RVObject that = (RVObject) object;

    //Attempt to match by Id, always
    sameId = mId != null ? mId.equals(that.getId()) : that.getId() == null;
    return sameId;
  }

  @Override
  public int hashCode() {
    return mId != null ? mId.hashCode() : 0;
  }

  public String getId() {
    return mId;
  }

  public Map<String, String> getMeta() {
    return mMeta;
  }

  public String getObjectName() {
    return mObjectName;
  }

  public void setId(String id) {
    mId = id;
  }

  public void setMeta(Map<String, String> meta) {
    mMeta = meta;
  }

  /**
   * Updates this object with data from another object
   */
  public void update(RVObject rvObject) {
    // Copies only the id and meta. mObjectName and subclass fields keep their values, and the meta
    // map reference is taken over without being copied.
    mId = rvObject.getId();
    mMeta = rvObject.getMeta();
  }
}
