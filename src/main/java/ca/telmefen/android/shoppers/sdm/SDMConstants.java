/*
 * Gathers shared keys and codes: string names for intent extras, broadcast filters and deep links,
 * and integer codes for errors, dialogs, alarms, flyer views and activity requests. It also holds
 * three mutable static fields that act as process-wide state. EXTRA_STORE_OBJECT is written by
 * SDMApplication.setClosestStore, and the two booleans are plain flags that other code can read
 * and set. These static fields live only as long as the process, so they return to their initial
 * values whenever it restarts.
 */
package ca.telmefen.android.shoppers.sdm;

import ca.telmefen.android.shoppers.sdm.model.Store;

public class SDMConstants {

    /**
     * Mutable despite its constant-style name; it starts false in each process.
     */
    public static boolean EXTRA_ALREADY_ACTIVATED = false;

    /**
     * Deep link targets; each value is a distinct lowercase token, so matching code must compare
     * exact strings.
     */
    public static final String DEEP_LINK_MASS_OFFERS = "massoffers";
    public static final String DEEP_LINK_REWARDS_LEVEL = "rewardslevel";
    public static final String DEEP_LINK_ACC_HISTORY = "acchistory";
    public static final String DEEP_LINK_TRANSFER_POINTS = "transferpoints";
    public static final String DEEP_LINK_SHOPPING_LIST = "shoppinglist";
    public static final String DEEP_LINK_SCAN_CARD = "scancard";
    public static final String DEEP_LINK_DIGITAL_CARD = "digitalcard";
    public static final String DEEP_LINK_COUPONS_TAB = "coupons";
    public static final String DEEP_LINK_FLYER_TAB = "flyers";
    public static final String DEEP_LINK_FLYER_CATEGORIES = "flyerscategories";

    /**
     * Intent and filter keys; each value equals the constant's name except where noted.
     */
    public static final String INTENT_FILTER_COUPONS = "INTENT_FILTER_COUPONS";
    public static final String EXTRA_L2C_COUPON_ID = "EXTRA_L2C_COUPON_ID";
    public static final String EXTRA_COUPON = "EXTRA_COUPON";
    public static final String EXTRA_PRESCRIPTION = "EXTRA_PRESCRIPTION";
    public static final String EXTRA_L2C_CARD_NUM = "EXTRA_L2C_CARD_NUM";
    public static final String EXTRA_OFFER_ID = "EXTRA_OFFER_ID";
    public static final String EXTRA_CARD_NUMBER = "EXTRA_CARD_NUMBER";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_TOOLTIP_SHOPPING_LIST = "EXTRA_TOOLTIP_SHOPPING_LIST";
    public static final String EXTRA_FLYER_PAGE = "EXTRA_FLYER_PAGE";
    public static final String EXTRA_FLYER_PAGE_URL = "EXTRA_FLYER_PAGE_URL";
    public static final String EXTRA_STORE_ID = "EXTRA_STORE_ID";
    /**
     * Holds the latest closest store set through SDMApplication.setClosestStore, and is null until
     * then.
     */
    public static Store EXTRA_STORE_OBJECT = null;
    public static final String EXTRA_LATITUDE = "EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "EXTRA_LONGITUDE";
    public static final String EXTRA_FILTER_BY = "EXTRA_FILTER_BY";
    public static final String EXTRA_SORT_BY = "EXTRA_SORT_BY";
    public static final String EXTRA_COUPON_SCREEN_MODE = "EXTRA_COUPON_SCREEN_MODE";
    public static final String EXTRA_PUSH_TYPE = "EXTRA_PUSH_TYPE";
    public static final String EXTRA_HOME_DIALOG = "EXTRA_HOME_DIALOG";
    public static final String EXTRA_REMINDER_FIRED = "EXTRA_REMINDER_FIRED";
    /**
     * Mutable flag that is false at process start.
     */
    public static boolean EXTRA_DIALOG = false;
    public static final String EXTRA_LOGIN_MODE = "EXTRA_LOGIN_MODE";
    public static final String EXTRA_LOGIN_DEEPLINK = "EXTRA_LOGIN_DEEPLINK";
    public static final String EXTRA_GO_HOME_AFTER_LOGIN = "EXTRA_GO_HOME_AFTER_LOGIN";
    public static final String EXTRA_GO_FLYER_AFTER_LOGIN = "EXTRA_GO_FLYER_AFTER_LOGIN";
    public static final String EXTRA_REMEMBER_ME = "EXTRA_REMEMBER_ME";
    public static final String EXTRA_TPRS_AVAIABLE = "EXTRA_TPRS_AVAIABLE";
    public static final String EXTRA_TRANSFER_MODE = "EXTRA_TRANSFER_MODE";
    public static final String EXTRA_OFFLINE_MODE = "EXTRA_OFFLINE_MODE";
    public static final String EXTRA_OFFLINE_AUTO_RECOVER = "EXTRA_OFFLINE_AUTO_RECOVER";
    public static final String EXTRA_RE_AUTHENTICATION = "EXTRA_RE_AUTHENTICATION";
    public static final String EXTRA_START_TAB = "EXTRA_START_TAB";
    public static final String EXTRA_TAB_EFFECT = "EXTRA_TAB_EFFECT";
    public static final String EXTRA_FLAYER_TYPE = "EXTRA_FLAYER_TYPE";

    // VIB
    public static final String EXTRA_VIB_REFERRED = "EXTRA_VIB_REFERRED";
    public static final String EXTRA_VIB_REFERRAL_LIST = "EXTRA_VIB_REFERRAL_LIST";
    public static final String EXTRA_VIB_CHILD_INFO = "EXTRA_VIB_CHILD_INFO";
    public static final String EXTRA_VIB_RELATION = "EXTRA_VIB_RELATION";
    public static final String EXTRA_VIB_RELATION_LIST = "EXTRA_VIB_RELATION_LIST";

    public static final String EXTRA_VIA_VIB = "EXTRA_VIA_VIB";
    /**
     * The key's value is "FLIP_CARD", not the constant's name, so senders and readers must both
     * use this constant.
     */
    public static final String EXTRA_FLIP_CARD = "FLIP_CARD";

    public static final String EXTRA_VIA_PUSH = "EXTRA_VIA_PUSH";

    public static final String INTENT_FILTER_ACTION_LOGOUT = "INTENT_FILTER_ACTION_LOGOUT";

    /**
     * Distinct IDs for the two alarms.
     */
    public static final int PHARMA_ALARM_ID = 0;
    public static final int NEW_RELEASE_ALARM_ID = 1;

    // for language
    public static final String LANGUAGE_FRENCH = "fran";

    // Error type
    public static final int ERROR_NO_RESULT = 0;
    /**
     * Error types use the consecutive codes 0 to 3, with ERROR_NO_RESULT at 0.
     */
    public static final int ERROR_SERVER = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_LOGIN = 3;

    /**
     * Dialog codes and flyer view codes each start at 1.
     */
    public static final int DIALOG_CARD_ACTIVATE = 1;
    public static final int DIALOG_WELCOME_OPTIMUM = 2;

    public static final int FLAYER_CATEGORY = 1;
    public static final int FLAYER_FLYER_PAGES = 2;

    // Request code
    public static final int REQUEST_CODE_LOGIN = 0;
    /**
     * Request codes 0 to 7 are for screens launched for a result; the reload codes 10 and 11 sit
     * outside that range, so their results can be told apart.
     */
    public static final int REQUEST_CODE_EDIT_PROFILE = 1;
    public static final int REQUEST_CODE_TRANSFER_POINTS = 2;
    public static final int REQUEST_CODE_JOIN_VIB = 3;
    public static final int REQUEST_CODE_COUPON_FILTER = 4;
    public static final int REQUEST_CODE_COUPON_DETAIL = 5;
    public static final int REQUEST_CODE_PHARMA_REFILL = 6;
    public static final int REQUEST_CODE_DIGITAL_CARD = 7;

    public static final int REQUEST_CODE_RELOAD_NETWORK = 10;
    public static final int REQUEST_CODE_RELOAD_SERVER = 11;
}
