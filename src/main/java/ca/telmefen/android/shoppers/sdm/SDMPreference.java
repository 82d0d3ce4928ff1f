/*
 * Stores the app's persisted settings and session data in one preference file named "sdm_pref",
 * using the get/put helpers inherited from PreferenceHelper. Each stored item has a string key
 * constant and a getter/setter pair. Card number, profile points, password and auth token go
 * through AES256Encrypt with a key loaded once in the constructor before being written, and are
 * decrypted on read. Other values are stored as given. A single shared instance is handed out by
 * getInstance, so every caller reads and writes the same object, and logout() depends on the
 * remember-me flag being set beforehand.
 */
package ca.telmefen.android.shoppers.sdm;

import android.content.Context;

import ca.telmefen.android.shoppers.sdm.utils.EncodedStringProvider;

import com.lanneto.joomo.security.AES256Encrypt;
import com.lanneto.joomo.utils.PreferenceHelper;

public class SDMPreference extends PreferenceHelper {
	
	/**
	 * Shared instance created lazily by getInstance; it lives for the whole process once created.
	 */
	private static SDMPreference mPref;

	/**
	 * The Context is used only on the first call, when the instance is built; later calls ignore
	 * the argument and return the existing object.
	 */
	public static SDMPreference getInstance(Context activity) {
		if (mPref == null)
			mPref = new SDMPreference(activity);
		return mPref;
	}

	/**
	 * Field initializers such as ENCRYPT_KEY = "" run after super(...) returns and before the next
	 * two lines, so the key assigned here is the one every encrypt and decrypt call later uses.
	 */
	public SDMPreference(Context activity) {
		super(activity, "sdm_pref");
		mEncryptor = new AES256Encrypt();
		ENCRYPT_KEY = EncodedStringProvider.getDecodedValue();
	}

	/**
	 * Each constant below is the literal key under which a value is saved. Changing a string
	 * leaves any value saved under the old key unread, so getters fall back to their defaults.
	 */
	private final String NEW_SHOWN_INTRO = "new_shown_intro";
	private final String SHOWN_INTRO = "shown_intro";
	// Login
	private final String IS_LOGIN = "is_login";
	private final String CARD_NUMBER = "card_number";
	private final String SECURED_CARD_NUMBER = "secured_card_number";
	private final String PROFILE_FIRST_NAME = "profile_first_name";
	private final String PROFILE_POINTS = "profile_points";
	private final String LOGIN_PWD = "LOGIN_PWD";
	private final String LOGIN_REMEMBER_ME = "LOGIN_REMEMBER_ME";
	private final String AUTH_TOKEN = "auth_token";
	private final String ASK_OPTIONAL_UPDATE = "ask_optional_update";
	private final String COUPON_NOTIFICATION_ADDED = "coupon_notification_added";
	private final String IS_FRENCH_START = "is_french_start";
	/**
	 * isFirstRun reads this exact key with a default of true, so any install that has never
	 * written this string counts as a first run.
	 */
	private final String FIRST_RUN = "first_run_v50";
	// Pharma
	private final String PHARMA_STORE_NUM = "pharma_store_num";
	private final String PHARMA_REMINDER = "pharma_reminder";

	// Push Notifications
	private final String PUSH_NEW_RELEASE_TIME = "push_eflyer_release_time";
	private final String PUSH_COUPON_RELEASE_TIME = "push_coupon_release_time";

	// Settings page
	private final String SETTINGS_NOTIFICATION_ALL = "settings_notification_all";
	private final String SETTINGS_NOTIFICATION_NEW_RELEASE = "settings_notification_coupon";
	private final String SETTINGS_NOTIFICATION_POINT = "settings_notification_point";
	private final String SETTINGS_NOTIFICATION_EFLYER = "settings_notification_eflyer";

	// Tooltips
	private final String TOOLTIP_LOAD_TO_CARD = "tooltip_load_to_card";
	private final String TOOLTIP_OPEN_DIGITAL_CARD = "tooltip_open_digital_card";
	private final String TOOLTIP_SCAN_DIGITAL_CARD = "tooltip_scan_digital_card";
	private final String TOOLTIP_LOAD_TO_LIST = "tooltip_load_to_list";
	private final String TOOLTIP_OPEN_DIGITAL_CARD_SL = "tooltip_open_digital_card_sl";
	private final String TOOLTIP_SHOPPING_LIST = "tooltip_shopping_list";
	private final String TOOLTIP_PHARMACY = "tooltip_pharmacy";

	/**
	 * Key passed to every mEncryptor call. Values written with one key can only be read back with
	 * the same key, so the getters below return null when decryption fails.
	 */
	private String ENCRYPT_KEY = "";
	/**
	 * The same encryptor instance is used for card number, profile points, password and auth
	 * token.
	 */
	private AES256Encrypt mEncryptor;


	public final String COUPON_FIRST_CLIPPED = "coupon_first_clipped";
	public final String OFFER_FIRST_ADDED = "offer_first_added";
	public final String RATING_REMIND_REPEAT = "rating_remind_repeat_v_5_0";
	public final String RATING_RATED = "rating_asked";
	public final String RE_AUTHENTICATION_TIME = "RE_AUTHENTICATION_TIME";

	// Pharma JSON
	public final String PHARMA_JSON_UPDATED_TIME = "PHARMA_JSON_UPDATED_TIME";
	public final String PHARMA_JSON = "PHARMA_JSON";
	public final String PHARMA_JSON_FR_UPDATED_TIME = "PHARMA_JSON_FR_UPDATED_TIME";
	public final String PHARMA_JSON_FR = "PHARMA_JSON_FR";

	// l2c param
	public final String COUPON_LOADED = "coupon_loaded";
	public final String COUPON_LOAD_COMPLETE = "coupon_load_complete";
	public final String COUPON_REVISITED = "coupon_revisited";
	public final String L2C_SAVED_CARD_NUM = "l2c_saved_card_num";
	public final String L2C_IDENTITY_TOKEN = "l2c_identity_token";
	public final String L2C_COUPON_ID = "l2c_couponid";
	public final String L2C_SECURE_CARD = "l2c_secure_card";
	public final String L2C_MASKED_CARD_NUM = "l2c_masked_card_num";


	// Activity Email
	public final String IN_ACTIVITY_EMAIL = "in_activity_email";

	//App Version
	public final String APP_VERSION = "APP_VERSION";

	//Rover Visit Track
	public final String WEBVIEW_URL = "WEBVIEW_URL";
	public final String WEBVIEW_TITLE = "WEBVIEW_TITLE";
	public final String ROVER_VISITED_DECK_NOTIFICATION = "ROVER_VISITED_DECK_NOTIFICATION";
	public final String ROVER_VISITED_DECK_TITLE = "ROVER_VISITED_DECK_TITLE";
	public final String ROVER_VISITED_DECK_AVATAR = "ROVER_VISITED_DECK_AVATAR";
	public final String ROVER_VISITED_DECK_ID = "ROVER_VISITED_DECK_ID";
	public final String ROVER_HAS_STARTED = "ROVER_HAS_STARTED";
	
	// Reward Coupon
	public final String SHOWN_REWARD_COUPON_ID = "SHOWN_REWARD_COUPON_ID";

	// Upgrade to v5.4.0
	public final String APP_UPGRADED_TO_540 = "APP_UPGRADED_TO_540";
	


	public void introShown(boolean bool) {
		putBoolean(SHOWN_INTRO, bool);
	}

	public boolean introShown() {
		return getBoolean(SHOWN_INTRO, false);
	}

	public void newIntroShown(boolean flag) {
		putBoolean(NEW_SHOWN_INTRO, flag);
	}

	public boolean newIntroShown() {
		return getBoolean(NEW_SHOWN_INTRO, false);
	}

	//-----------------------------------------------------------------------------------------
	// Login
	public void login(boolean login) {
		putBoolean(IS_LOGIN, login);
	}

	public boolean isLogin() {
		return getBoolean(IS_LOGIN, false);
	}

	/**
	 * Clears the login flag and the auth token in every case. The card number is cleared only when
	 * getRememberMe() is false, so setRememberMe must be called before logout for the number to
	 * survive.
	 */
	public void logout() {
		login(false);
		putString(AUTH_TOKEN, null);
		
		// the card number is kept only when remember me is checked
		if (!getRememberMe()) {
			putString(CARD_NUMBER, null);
		}
	}

	/**
	 * Reads the encrypted string and decrypts it with ENCRYPT_KEY. If decryption throws for any
	 * reason, including a missing or unreadable stored value, the exception is printed and null is
	 * returned.
	 */
	public String getCardNumber() {
		String decryptText = null;
		try {
			String encryptText = getString(CARD_NUMBER, null);
			decryptText = mEncryptor.decrypt(ENCRYPT_KEY, encryptText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptText;
	}

	/**
	 * Encrypts before writing. If encryption throws, nothing is written and the previously stored
	 * value stays in place.
	 */
	public void setCardNumber(String number) {
		try {
			putString(CARD_NUMBER, mEncryptor.encrypt(ENCRYPT_KEY, number));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike getCardNumber, the stored string is returned exactly as written by
	 * setSecuredCardNumber, without passing through mEncryptor; the result is null when nothing
	 * was saved.
	 */
	public String getSecuredCardNumber() {
		String decryptText = null;
		try {
			String encryptText = getString(SECURED_CARD_NUMBER, null);
			return encryptText;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptText;
	}

	public void setSecuredCardNumber(String number) {
		try {
			putString(SECURED_CARD_NUMBER, number);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored as plain text; returns null when no name was saved.
	 */
	public String getProfileFirstName() {
		String first_name = null;
		try {
			first_name = getString(PROFILE_FIRST_NAME, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return first_name;
	}

	public void setProfileFirstName(String first_name) {
		try {
			putString(PROFILE_FIRST_NAME, first_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points are kept as an encrypted String; callers get the decrypted text, or null if it is
	 * missing or fails to decrypt, and must parse it themselves.
	 */
	public String getProfilePoints() {
		String decryptText = null;
		try {
			String encryptText = getString(PROFILE_POINTS, null);
			decryptText = mEncryptor.decrypt(ENCRYPT_KEY, encryptText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptText;
	}

	public void setProfilePoints(String points) {
		try {
			putString(PROFILE_POINTS, mEncryptor.encrypt(ENCRYPT_KEY, points));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same decrypt-or-null path as getCardNumber, using the LOGIN_PWD key.
	 */
	public String getPassword() {
		String decryptText = null;
		try {
            String encryptText = getString(LOGIN_PWD, null);
            decryptText = mEncryptor.decrypt(ENCRYPT_KEY, encryptText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptText;
	}

	public void setPassword(String pwd) {
		try {
			putString(LOGIN_PWD, mEncryptor.encrypt(ENCRYPT_KEY, pwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to false, so logout() clears the card number unless remember-me was explicitly set
	 * to true.
	 */
	public boolean getRememberMe() {
        boolean decryptBoolean = false;
        try {
            decryptBoolean = getBoolean(LOGIN_REMEMBER_ME, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptBoolean;
	}

	public void setRememberMe(boolean flag) {
        try {
            putBoolean(LOGIN_REMEMBER_ME, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Decrypted on read. After logout() the stored token is set to null, so a following call
     * decrypts nothing usable and the caller should expect null.
     */
    public String getAuthToken() {
		String decryptText = null;
		try {
			String encryptText = getString(AUTH_TOKEN, null);
			decryptText = mEncryptor.decrypt(ENCRYPT_KEY, encryptText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptText;
	}

	public void setAuthToken(String authToken) {
		try {
			putString(AUTH_TOKEN, mEncryptor.encrypt(ENCRYPT_KEY, authToken));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------------------

	public boolean getIsFrenchStarted() {
		return getBoolean(IS_FRENCH_START, false);
	}

	public void setIsFrenchStarted(boolean flag) {
		putBoolean(IS_FRENCH_START, flag);
	}

	// Push Notifications
	public void setNewReleaseTime(String time) {
		putString(PUSH_NEW_RELEASE_TIME, time);
	}

	public String getNewReleaseTime() {
		return getString(PUSH_NEW_RELEASE_TIME, null);
	}

	// Settings
	public boolean getAllNotificationSetting() {
		return getBoolean(SETTINGS_NOTIFICATION_ALL, true);
	}

	public void setAllNotificationSetting(boolean flag) {
		putBoolean(SETTINGS_NOTIFICATION_ALL, flag);
	}

	/**
	 * Also defaults to true. The key string it uses differs from the constant's name, so stored
	 * data follows the string value, not the name.
	 */
	public boolean getNewReleaseNotificationSetting() {
		return getBoolean(SETTINGS_NOTIFICATION_NEW_RELEASE, true);
	}

	public void setNewReleaseNotificationSetting(boolean flag) {
		putBoolean(SETTINGS_NOTIFICATION_NEW_RELEASE, flag);
	}

	// Pharma ////////////////////////////////////////
	
	// Default Pharma Store Number
	public String getPharmaStoreNumber() {
		return getString(PHARMA_STORE_NUM, null);
	}

	public void setPharmaStoreNumber(String number) {
		putString(PHARMA_STORE_NUM, number);
	}

	// Pharma reminder
	public long getPharmaReminderTime() {
		return getLong(PHARMA_REMINDER, -1);
	}
	
	public void setPharmaReminderTime(long timeInMillsecond) {
		putLong(PHARMA_REMINDER, timeInMillsecond);
	}
	
	public void removePharmaReminderTime() {
		removePref(PHARMA_REMINDER);
	}

	/**
	 * The language code is upper-cased before comparison, so "fr" or "Fr" selects the French key.
	 * Any other value, for example "en", selects the default key. A null language throws before
	 * any read.
	 */
	public long getPharmaJsonUpdatedTime(String language) {
		long pharmaJsonUpdatedTime = -1;
		if (language.toUpperCase().equals("FR"))
			pharmaJsonUpdatedTime = getLong(PHARMA_JSON_FR_UPDATED_TIME, -1);
		else
			pharmaJsonUpdatedTime = getLong(PHARMA_JSON_UPDATED_TIME, -1);
		return pharmaJsonUpdatedTime;
	}

	// Pharma JSON
	public void setPharmaJsonUpdatedTime(long time, String language) {
		if (language.toUpperCase().equals("FR"))
			putLong(PHARMA_JSON_FR_UPDATED_TIME, time);
		else
			putLong(PHARMA_JSON_UPDATED_TIME, time);
	}

	/**
	 * Returns the cached JSON for the chosen language, or null if none was stored. It is paired
	 * with getPharmaJsonUpdatedTime, which returns -1 when no time was saved.
	 */
	public String getPharmaJson(String language) {
		String pharmaJson= null;
		if (language.toUpperCase().equals("FR"))
			pharmaJson = getString(PHARMA_JSON_FR, null);
		else
			pharmaJson = getString(PHARMA_JSON, null);
		return pharmaJson;
	}

	public void setPharmaJson(String json, String language) {
		if (language.toUpperCase().equals("FR"))
			putString(PHARMA_JSON_FR, json);
		else
			putString(PHARMA_JSON, json);
	}
	
	// Pharma JSON////////////////////////////////////////

	public boolean isCompleteLoadToCardTooltip() {
		return getBoolean(TOOLTIP_LOAD_TO_CARD, false);
	}
	
	public boolean isCompleteOpenDigitalCardTooltip() {
		return getBoolean(TOOLTIP_OPEN_DIGITAL_CARD, false);
	}
	
	public boolean isCompleteScanDigitalCardTooltip() {
		return getBoolean(TOOLTIP_SCAN_DIGITAL_CARD, false);
	}
	
	public void setCompleteLoadToCardTooltip() {
		putBoolean(TOOLTIP_LOAD_TO_CARD, true);
	}
	
	public void setCompleteOpenDigitalCardTooltip() {
		putBoolean(TOOLTIP_OPEN_DIGITAL_CARD, true);
	}
	
	public void setCompleteScanDigitalCardTooltip() {
		putBoolean(TOOLTIP_SCAN_DIGITAL_CARD, true);
	}
	
	// Shopping List Tooltips ------------------------------------------------
	public boolean isCompleteLoadToListTooltip() {
		return getBoolean(TOOLTIP_LOAD_TO_LIST, false);
	}
	
	public boolean isCompleteOpenDigitalCardTooltipSL() {
		return getBoolean(TOOLTIP_OPEN_DIGITAL_CARD_SL, false);
	}
	
	public boolean isCompleteShoppingListTooltip() {
		return getBoolean(TOOLTIP_SHOPPING_LIST, false);
	}

	public void setCompleteLoadToListTooltip() {
		putBoolean(TOOLTIP_LOAD_TO_LIST, true);
	}
	
	public void setCompleteOpenDigitalCardTooltipSL() {
		putBoolean(TOOLTIP_OPEN_DIGITAL_CARD_SL, true);
	}
	
	public void setCompleteShoppingListTooltip() {
		putBoolean(TOOLTIP_SHOPPING_LIST, true);
	}

	public boolean isCompletePharmaTooltip() {
		return getBoolean(TOOLTIP_PHARMACY, false);
	}

	public void setCompletePharmaTooltip() {
		putBoolean(TOOLTIP_PHARMACY, true);
	}

	// Boot -start
	public boolean isFirstRun() {
		return getBoolean(FIRST_RUN, true);
	}

	public void setFirstRun(boolean flag) {
		putBoolean(FIRST_RUN, flag);
	}

	/**
	 * Defaults to false when nothing has been saved.
	 */
	public boolean getAskOptionalUpdate() {
		return getBoolean(ASK_OPTIONAL_UPDATE, false);
	}

	public void setAskOptionalUpdate(boolean flag) {
		putBoolean(ASK_OPTIONAL_UPDATE, flag);
	}
	// Boot -end

	// In activity Email ---------------------------------------------
	public String getIN_ACTIVITY_EMAIL() {
		return "Y";
	}

	public void setIN_ACTIVITY_EMAIL(String flag) {
		try {
			putString(IN_ACTIVITY_EMAIL, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// L2C ---------------------------------------------------

	public String getCouponLoadComplete() {
		String couponLC = "N";
		try {
			couponLC = getString(COUPON_LOAD_COMPLETE, "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return couponLC;
	}

	public void setCouponLoadComplete(String loadComplete) {
		try {
			putString(COUPON_LOAD_COMPLETE, loadComplete);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCouponLoaded() {
		String couponLoaded = "N";
		try {
			couponLoaded = getString(COUPON_LOADED, "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return couponLoaded;
	}

	public void setCouponLoaded(String loaded) {
		try {
			putString(COUPON_LOADED, loaded);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCouponRevisited() {
		String couponRv = "N";
		try {
			couponRv = getString(COUPON_REVISITED, "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return couponRv;
	}

	public void setCouponRevisited(String rv) {
		try {
			putString(COUPON_REVISITED, rv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "N" when no card number was saved, under the same convention as the other L2C
	 * getters.
	 */
	public String getL2C_SavedCardNum() {
		String savedCardNum = "N";
		try {
			savedCardNum = getString(L2C_SAVED_CARD_NUM, "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedCardNum;
	}

	public void setL2C_SavedCardNum(String saveCardNum) {
		try {
			putString(L2C_SAVED_CARD_NUM, saveCardNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored and returned as plain text, with "N" meaning unset.
	 */
	public String getL2C_IdentityToken() {
		String token = "N";
		try {
			token = getString(L2C_IDENTITY_TOKEN, "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	public void setL2C_IdentityToken(String token) {
		try {
			putString(L2C_IDENTITY_TOKEN, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getL2C_CouponId() {
		String couponID = "N";
		try {
			couponID = getString(L2C_COUPON_ID, "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return couponID;
	}

	public void setL2C_CouponId(String couponId) {
		try {
			putString(L2C_COUPON_ID, couponId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getL2C_SecureCard() {
		String secureCard = "N";
		try {
			secureCard = getString(L2C_SECURE_CARD, "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return secureCard;
	}

	public void setL2C_SecureCard(String card) {
		try {
			putString(L2C_SECURE_CARD, card);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getL2C_MaskedCardNumber() {
		String maskedCardNum = "N";
		try {
			maskedCardNum = getString(L2C_MASKED_CARD_NUM, "N");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maskedCardNum;
	}
	
	public void setL2C_MaskedCardNumber(String maskedCardNum) {
		try {
			putString(L2C_MASKED_CARD_NUM, maskedCardNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string, not null, when no version has been saved.
	 */
	public String getAppVersion() {
		String appVersion = null;
		try {
			appVersion = getString(APP_VERSION, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	public void setAppVersion(String version) {
		try {
			putString(APP_VERSION, version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wrapped in try/catch like the other setters, so a failure is printed and the flag is left
	 * unchanged.
	 */
	public void setCouponNotificationAdded(boolean flag) {
		try {
			putBoolean(COUPON_NOTIFICATION_ADDED, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean getCouponNotificationAdded() {
		boolean flag = false;
		try {
			flag = getBoolean(COUPON_NOTIFICATION_ADDED, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Returns 0 when the counter has never been written.
	 */
	public int getRatingRemindCount() {
		return getInteger(RATING_REMIND_REPEAT, 0);
	}

	/**
	 * Read-then-write increment: a stored 2 becomes 3. Two callers running at the same time could
	 * both read 2 and both write 3.
	 */
	public void increaseRatingRemindCount() {
		int count = getRatingRemindCount() + 1;
		putInteger(RATING_REMIND_REPEAT, count);
	}

	/**
	 * Defaults to false until setRatingDone(true) is called.
	 */
	public boolean hasRatingDone() {
		return getBoolean(RATING_RATED, false);
	}

	public void setRatingDone(boolean isDone) {
		putBoolean(RATING_RATED, isDone);
	}

	// ReAuthenticated date
	public long getReAuthenticationTime() {
		return getLong(RE_AUTHENTICATION_TIME, -1);
	}

	public void setReAuthenticationTime(long timeInMillsecond) {
		putLong(RE_AUTHENTICATION_TIME, timeInMillsecond);
	}

	//Rover Visit Track
	public void setRoverData(String url, String title, String deckNotification, String deckTitle, String deckAvatar, String deckId) {
		try {
			putString(WEBVIEW_URL, url);
			putString(WEBVIEW_TITLE, title);
			putString(ROVER_VISITED_DECK_NOTIFICATION, deckNotification);
			putString(ROVER_VISITED_DECK_TITLE, deckTitle);
			putString(ROVER_VISITED_DECK_AVATAR, deckAvatar);
			putString(ROVER_VISITED_DECK_ID, deckId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The deck and webview getters default to an empty string when nothing has been saved.
	 */
	public String getRover_Title() {
		String rv_title = "";
		try {
			rv_title = getString(WEBVIEW_TITLE, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv_title;
	}

	public String getRover_URL() {
		String rv_url = "";
		try {
			rv_url = getString(WEBVIEW_URL, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv_url;
	}

	public String getRover_DeckNotification() {
		String deck_notes = "";
		try {
			deck_notes = getString(ROVER_VISITED_DECK_NOTIFICATION, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deck_notes;
	}

	public String getRover_DeckTitle() {
		String deck_title = "";
		try {
			deck_title = getString(ROVER_VISITED_DECK_TITLE, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deck_title;
	}

	public String getRover_DeckAvatar() {
		String deck_avatar = "";
		try {
			deck_avatar = getString(ROVER_VISITED_DECK_AVATAR, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deck_avatar;
	}

	/**
	 * Unlike the other deck getters, this one defaults to "10" rather than an empty string when no
	 * id has been saved.
	 */
	public String getRover_DeckId() {
		String deck_id = "10";
		try {
			deck_id = getString(ROVER_VISITED_DECK_ID, "10");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deck_id;
	}

	/**
	 * Defaults to false when nothing has been saved.
	 */
	public boolean getRoverHasStarted() {
		return getBoolean(ROVER_HAS_STARTED, false);
	}

	public void setRoverHasStarted(boolean started) {
		putBoolean(ROVER_HAS_STARTED, started);
	}

	/**
	 * Returns an empty string when no coupon id has been recorded.
	 */
	public String getShownRewardCouponId() {
		String shownRewardCoupon = "";
		try {
			shownRewardCoupon = getString(SHOWN_REWARD_COUPON_ID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shownRewardCoupon;
	}

	public void setShownRewardCouponId(String couponId) {
		try {
			putString(SHOWN_REWARD_COUPON_ID, couponId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to false, so installs that never wrote this key read as not upgraded.
	 */
	public boolean getAppUpradedTo5_4_0() {
		boolean upgraded = false;
		upgraded = getBoolean(APP_UPGRADED_TO_540, false);
		return upgraded;
	}

	public void setAppUpradedTo5_4_0(boolean upgraded) {
		putBoolean(APP_UPGRADED_TO_540, upgraded);
	}
}
