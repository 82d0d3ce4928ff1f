/*
 * Names the configuration keys and pairs each with its string form. toString returns that string
 * instead of the constant name, so LOAD_ALL_BUTTON prints as "load-all-btn" and FEEDBACK_URL
 * prints as "FormDesk".
 */
package ca.telmefen.android.shoppers.sdm.utils;

/**
 * Possible configuration keys
 */
public enum ConfigKey {

    LAYOUT("layout"),
    PROMO_FIELD("promo-field"),
    SECOND_LEVEL_AUTHORIZATION("second-level-autorization"),
    MINIMUM_VERSION("minimum-version"),
    OPTIONAL_VERSION("optional-version"),
    COUPON_FILTERS("coupon-filters"),
    LOAD_ALL_BUTTON("load-all-btn"),
    LOCAL_PUSH_OFF_INDIVIDUALLY("local-push-off-individually"),
    PUSH_NOTIFICATION_TIME("push-notification-time"),
    APP_RATING_FREQUENCY("app-rating-frequency"),
    FEEDBACK_URL("FormDesk"),
    PHARMACY_REQUEST_URL("PharmacyRequestURL"),
    PHARMACY_RESPONSE_URL("PharmacyResponseURL"),
    GOOGLE_PLAY_URL("GooglePlayURL"),
    ITUNES_URL("iTunesURL"),
    UPGRADE_MESSAGE("UpgradeMessage"),
    ENABLE_PC_OPTIMUM("enable-brooklyn"),
    PC_OPTIMUM_DATE("PCOptimumDate");

    /**
     * Set once by the constructor and returned unchanged by toString.
     */
    private String Key;

    ConfigKey(String key) {
        Key = key;
    }

    @Override
    public String toString() {
        return Key;
    }
}
