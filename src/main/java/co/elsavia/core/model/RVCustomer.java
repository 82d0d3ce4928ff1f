/*
 * Keeps one process-wide customer whose id is loaded from and saved to a private preference file.
 */
package co.elsavia.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

/**
 * The customer of this device; its id is kept in the preferences.
 */
public class RVCustomer {

  private static final String PREFS = "co.elsavia.core.model.RVCustomer";
  private static final String KEY_ID = "customerId";

  private static RVCustomer sCustomer;

  /**
   * Transient, so Gson leaves it out; a customer read from JSON has none, and setCustomerId on it
   * changes only memory.
   */
  private transient SharedPreferences mPreferences;

  @SerializedName("id")
  private String mCustomerId;

  public static synchronized RVCustomer getCustomer(Context context) {
    // The first caller's context binds the preferences; later contexts are ignored.
    if (sCustomer == null) {
      sCustomer = new RVCustomer();
      sCustomer.mPreferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
      sCustomer.mCustomerId = sCustomer.mPreferences.getString(KEY_ID, null);
    }
    return sCustomer;
  }

  public String getCustomerId() {
    return mCustomerId;
  }

  public void setCustomerId(String customerId) {
    mCustomerId = customerId;
    if (mPreferences != null) {
      // Saving null clears the stored id.
      mPreferences.edit().putString(KEY_ID, customerId).apply();
    }
  }
}
