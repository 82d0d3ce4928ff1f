package ca.telmefen.android.shoppers.sdm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ca.telmefen.android.pharmaprix.phx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pharmaprixGM";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "5.5.0";
  public static final int PILOT_NUM = 3;
  public static final String BASE_URL = "sdm-api-prod";
  // Fields from product flavor: pharmaprix
  public static final String FLAVOR_brand = "pharmaprix";
  // Fields from product flavor: GM
  public static final String FLAVOR_env = "GM";
}
