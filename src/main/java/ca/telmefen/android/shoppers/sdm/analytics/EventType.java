/*
 * Holds the event label strings used for analytics as compile-time String constants. Labels shared
 * by buttons on many screens sit at class level, and the rest sit in one nested interface per
 * screen or feature area. Nothing here has behaviour, and the compiler copies each value into any
 * class that reads it, so an edited value takes effect only where those classes are rebuilt.
 * SDMAnalytics.event sends its eventType argument unchanged as the Google Analytics event action,
 * so a value passed there becomes the action text exactly as spelled, including case, spaces and
 * punctuation. The same text appears in several groups, so for such events only the category tells
 * them apart.
 */
package ca.telmefen.android.shoppers.sdm.analytics;

/**
 * This class centralizes all of our event types to avoid duplication/make it easier to view existing values.
 * 
 * 
 */
public class EventType {

	/** Events that occur on buttons that appear on multiple screens */
	public final static String OK_BTN = "OK Button";

	/**
	 * Like the other class-level labels, this one names only the control and no screen, so the
	 * action string is identical wherever the button sits; the screen can only come from the
	 * separate category argument.
	 */
	public final static String NO_BTN = "No Button";

	public final static String YES_BTN = "Yes Button";

	public final static String DONE_BTN = "Done Button";

	public final static String SEND_BTN = "Send Button";

	public final static String SAVE_BTN = "Save Button";

	public final static String CLOSE_BTN = "Close Button";

	public final static String NEXT_BTN = "Next Button";

	public final static String BACK_BTN = "Back Button";

	public final static String CANCEL_BTN = "Cancel Button";

	public final static String DISMISS_BTN = "Dismiss Button";

	public final static String SUBMIT_BTN = "Submit Button";

	public final static String UPDATE_BTN = "Update Button";

	/**
	 * This one names a message rather than a control, but it is still class-level, so any screen
	 * can record it under the same text.
	 */
	public final static String ERROR_MSG = "Error Message";

	/**
	 * Launch Screen Events
	 * 
	 */
	public interface Launch {

		public final static String TURN_ON_PUSH_BTN = "Turn On Push Button";

		public final static String DONT_ALLOW_BTN = "Don't Allow Button";

		/**
		 * The value is "Log In Button", with a space, while Login.LOGIN_BTN is "Login Button", so
		 * these two constants with the same name produce two distinct action strings.
		 */
		public final static String LOGIN_BTN = "Log In Button";

		public final static String JOIN_BTN = "Join Shoppers Optimum Button";

		public final static String GET_STARTED = "Get Started";

		public final static String CONTINUE_AS_GUEST = "Continue as Guest";
	}

	/**
	 * Upgrade Screen Events
	 * 
	 */
	public interface Upgrade {
		/**
		 * Same text as Install.VERSION_NUMBER, so both produce the action "Version #" and only the
		 * category can separate an upgrade from an install.
		 */
		public final static String VERSION_NUMBER = "Version #";
	}

	/**
	 * Install Screen Events
	 * 
	 */
	public interface Install {
		public final static String VERSION_NUMBER = "Version #";
	}

	/**
	 * Sign Up Screen Events
	 * 
	 */
	public interface SignUp {
		public final static String PROMO_CODE = "Promo Code";

		public final static String UNIT_FIELD = "Enter Unit/Suite # Field";

		public final static String PROMO_CODE_FIELD = "Promo Code Field";

		/**
		 * STEP_1_COMPLETE to STEP_3_COMPLETE repeat, word for word, the step-complete values in
		 * Activation and the VIB step values in MyOptimum, so the action alone does not say which
		 * flow finished a step.
		 */
		public final static String STEP_1_COMPLETE = "Step 1 Complete";

		public final static String STEP_2_COMPLETE = "Step 2 Complete";

		public final static String STEP_3_COMPLETE = "Step 3 Complete";

		/**
		 * Unlike the step-complete labels, this one and STEP_3_OPTIN carry the flow name before a
		 * colon, so their text is unique across all groups.
		 */
		public final static String STEP_2_SET_PASSWORD = "Sign Up: Step 2 (Set Password)";

		public final static String STEP_3_OPTIN = "Sign Up: Step 3 (Opt Ins)";

		/**
		 * Same text as Activation.VALIDATION.
		 */
		public final static String VALIDATION = "Validation";

	}

	/**
	 * Login Screen Events
	 * 
	 */
	public interface Login {

		public final static String LOCKOUT_OK = "Lockout OK";

		public final static String PASSWORD_FIELD = "Password Field";

		/**
		 * PASSWORD and PASSWORD_FIELD are different strings, so the field and the password action
		 * are recorded apart.
		 */
		public final static String PASSWORD = "Password";

		public final static String LOGIN_BTN = "Login Button";

		public final static String LOGIN = "Login";

		public final static String OPTIMUM_CARD_NUMBER = "Optimum Card Number";

	}

	/**
	 * Activation Screen Events
	 * 
	 */
	public interface Activation {

		/**
		 * These three labels embed the flow name and step id (2B.2, 2B.3, 2C) in the text;
		 * renaming a step means editing the string, not only the constant.
		 */
		public final static String STEP_2B_2_VERIFY_PROFILE = "Activation: Step 2B.2 (verify profile)";

		public final static String STEP_2B_3_PASSWORD = "Activation: Step 2B.3 (Password)";

		public final static String STEP_2C_OPTIN = "Activation: Step 2C (Opt ins)";

		/**
		 * The _BTN suffix in the name is not carried into the value, which has no word "Button".
		 */
		public final static String LEAVE_AS_IS_BTN = "Leave As Is";

		public final static String UPDATE = "Update";

		public final static String STEP_1_COMPLETE = "Step 1 Complete";

		public final static String STEP_2_COMPLETE = "Step 2 Complete";

		public final static String STEP_3_COMPLETE = "Step 3 Complete";

		public final static String ACTIVATION_BY_EMAIL = "Activation By Email";

		public final static String ACTIVATION_BY_SECURITY_QUESTIONS = "Activation By Security Questions";

		public final static String CUSTOMER_CARE = "Customer Care";

		public final static String ACTIVATION_COMPLETE = "Activation Complete";

		public final static String NEXT_QUESTION = "Next Question";

		public final static String VALIDATION = "Validation";

	}

	/**
	 * Home Screen Events
	 * 
	 */
	public interface Home {

		public final static String COUPONS_LOAD_TO_CARD = "Coupons Load to Card";

		public final static String IN_STORE_OPTIONS = "In Store Options";

		/**
		 * STORE_FINDER and DIGITAL_CARD hold the same text as the matching Navigation constants,
		 * so a home-screen tap and a menu pick yield one action string.
		 */
		public final static String STORE_FINDER = "Store Finder";

		public final static String DIGITAL_CARD = "Digital Card";

		public final static String POINTS_BAR = "Points Bar";

	}

	/**
	 * Navigation Events
	 * 
	 */
	public interface Navigation {

		public final static String HOME = "Home";

		public final static String DIGITAL_CARD = "Digital Card";

		public final static String STORE_FINDER = "Store Finder";

		public final static String OFFERS = "Offers";

		/**
		 * The value keeps the lower-case leading e, matching the interface name eFlyer.
		 */
		public final static String EFLYER = "eFlyer";

		public final static String COUPONS = "Coupons";

		public final static String SHOPPING_LIST = "Shopping List";

		public final static String PHARMACY = "Pharmacy";

		public final static String MORE = "More";

		public final static String OPTIMUM_ACCOUNT = "Optimum Account";

		public final static String LOG_OUT = "Log Out";

		public final static String SETTINGS = "Settings";

		public final static String OFFERS_FOR_YOU = "Offers for You";

	}

	/**
	 * Reset Password Events
	 * 
	 */
	public interface ResetPassword {

		public final static String EXPIRED_LINK = "Expired Link";

		/**
		 * The value reads "Account Already Activated"; the word LINK in the constant name does not
		 * appear in it.
		 */
		public final static String ALREADY_ACTIVATED_LINK = "Account Already Activated";

		public final static String PASSWORD_RESET_COMPLETE = "Password Reset Complete";

		public final static String EMAIL_CONFIRMATION = "Email Confirmation";

		public final static String ACCOUNT_LOCKED = "Account Locked";
	}

	/**
	 * Digital Card Events
	 * 
	 */
	public interface DigitalCard {

		/**
		 * Name and value differ: the recorded action is "Scan Intent", so any report lookup must
		 * use that text rather than the constant name.
		 */
		public final static String TAP_TO_SCAN = "Scan Intent";

		public final static String TILT_TO_SCAN = "Tilt to Display Barcode";

		public final static String SHOPPING_LIST = "Shopping List";

		public final static String GET_COUPONS = "Get Coupons";

		public final static String SCAN_COMPLETE = "Scan Complete";

		/**
		 * Same text as Coupons.REMOVE.
		 */
		public final static String REMOVE_FROM_CARD = "Remove from Card";
	}

	/**
	 * Shopping List Menu Events
	 * 
	 */
	public interface ShoppingList {

		public final static String CHECK_OFF = "Check Off";

		public final static String DELETE_ITEM = "Delete Item";

		public final static String ADD_ITEM_CONFIRM = "Add Item Confirm";

		public final static String SHARE = "Share";

		/**
		 * EMAIL and SMS both start with "Share as", so the share channel is carried inside the
		 * action text rather than as a separate label.
		 */
		public final static String EMAIL = "Share as Email";

		public final static String SMS = "Share as Message";

		public final static String PREVIOUS_WEEK = "Previous Week";

		public final static String ADD_TO_SHOPPING_LIST = "Add to Shopping List";

		public final static String MANUAL_ENTRY = "Manual Entry";

		public final static String OPTIMUM_CARD = "Optimum Card";
	}

	/**
	 * My Optimum Events
	 * 
	 */
	public interface MyOptimum {

		public final static String EDIT_ACCOUNT = "Edit Account";

		public final static String SAVE = "Save";

		public final static String REWARD_LEVELS = "Reward Levels";

		public final static String BACK = "Back";

		/**
		 * The transfer and donate actions are single words; the matching screens use the longer
		 * names in ScreenType.MyOptimum.
		 */
		public final static String TRANSFER_POINTS = "Transfer";

		public final static String TRANSFER_POINTS_COMPLETE = "Transfer Points Complete";

		public final static String DONATE_POINTS = "Donate";

		public final static String DONATE_POINTS_COMPLETE = "Transfer Points Complete";

		public final static String COUPON_HISTORY_TAB = "Coupon History";

		public final static String TRANSACTION_HISTORY = "Transaction History";

		public final static String TRANSACTION_TAB = "Transactions";

		public final static String DISPUTE = "Dispute";

		public final static String CANCEL_DISPUTE_EMAIL = "Cancel Dispute Email";

		/**
		 * The word SEND is upper-case inside the value, and the text is sent exactly as written.
		 */
		public final static String SEND_DISPUTE_PROMPT = "SEND Dispute Prompt";

		public final static String NO_DISPUTE_PROMPT = "No Dispute Prompt";

		public final static String CANCEL_LOG_OUT = "Cancel Log Out";

		public final static String COMPLETE_LOG_OUT = "Complete Log Out";

		/**
		 * The dots are part of the value, so "Join v.i.b." must be matched with them.
		 */
		public final static String JOIN_VIB = "Join v.i.b.";

		public final static String VIB_COMM_OPT_IN_PROMPT = "Comm Opt In Prompt";

		public final static String VIB_COMM_OPT_OUT = "Comm Opt Out";

		/**
		 * The three VIB step values have no v.i.b. marker in their text and equal the SignUp and
		 * Activation step-complete strings.
		 */
		public final static String VIB_STEP1_COMPLETE = "Step 1 Complete";

		public final static String VIB_STEP2_COMPLETE = "Step 2 Complete";

		public final static String VIB_STEP2_EDIT_PROFILE = "Edit Profile";

		public final static String VIB_STEP3_COMPLETE = "Step 3 Complete";

		public final static String VIB_COMPLETE = "VIB Sign Up Complete";

		public final static String DISCARD_CHANGES_PROMPT = "Discard Changes Prompt";

		public final static String SAVE_CHANGES_PROMPT = "Save Changes Prompt";

	}

	/**
	 * Coupon Menu Events
	 * 
	 */
	public interface Coupons {

		public final static String LOAD_TO_CARD = "Load to Card";

		public final static String REMOVE = "Remove from Card";

		/**
		 * Same text as StoreFinder.FILTER, although the name adds SORT.
		 */
		public final static String FILTER_SORT = "Filter";

		public final static String SORT_RELEVANCE = "Sort Relevance";

		public final static String SORT_VALUE = "Sort Value";

		public final static String SORT_EXPIRATION = "Sort Expiration";

		public final static String SORT_MOST_CLIPPED = "Sort Most Clipped";

		public final static String FILTER_DOLLARS = "Filter Dollars Off";

		public final static String FILTER_POINTS = "Filter Points Off";

		/**
		 * Value is "More Coupons", unlike Navigation.MORE which is just "More".
		 */
		public final static String MORE = "More Coupons";

		public final static String JOIN_BTN = "Join Button";

		/**
		 * Same text as Login.LOGIN_BTN, not as Launch.LOGIN_BTN.
		 */
		public final static String LOGIN_BTN = "Login Button";

		public final static String LOAD_ALL = "Load all";

		public final static String DIGITAL_CARD = "Digital Card";

		/**
		 * Name and value differ: the recorded action is "Exclusive Coupons".
		 */
		public final static String PERSONALIZED = "Exclusive Coupons";
	}

	/**
	 * E-Flyer Menu Events
	 * 
	 */
	public interface eFlyer {

		public final static String INDIVIDUAL_OFFER = "eFlyer Individual Offer";

		public final static String ADD_TO_LIST = "Add to List";

		public final static String BY_CATEGORY = "By Category";

		public final static String BY_FLYER_PAGE = "By Flyer";

		/**
		 * Each flyer category value ends in " Category", unlike StoreFinder's BEAUTY and FOOD,
		 * which are bare words, so the two sets never share an action string.
		 */
		public final static String FOOD = "Food Category";

		public final static String HOUSE = "House Category";

		public final static String SPECIALS = "Specials Category";

		public final static String BEAUTY = "Beauty Category";

		public final static String HEALTH = "Health Category";

		public final static String BABY = "Baby Category";
	}

	/**
	 * Store Finder Events
	 * 
	 */
	public interface StoreFinder {

		public final static String FIND_OTHER_STORES = "Find Other Stores";

		public final static String USE_CURRENT_LOCATION = "Use Current Location";

		public final static String FILTER = "Filter";

		public final static String MAP = "Map";

		public final static String STORE_LIST = "Store List";

		public final static String SELECT_STORE = "Select Store";

		public final static String STORES_OPEN_NOW = "Stores Open Now";

		public final static String DIRECTIONS = "Directions";

		public final static String CALL_STORE = "Call Store";

		public final static String FAVOURITE = "Favourite";

		public final static String DELETE = "Delete";

		public final static String DELETE_LOCATION = "Delete Location";

		public final static String OPEN_NOW = "Open Now";

		/**
		 * Value is "24 Hour", singular, not the wording of the constant name.
		 */
		public final static String TWENTY_FOUR_HOURS = "24 Hour";

		/**
		 * BEAUTY through PARKING name store-filter options; FILTER_COMPLETE below is a separate
		 * action from choosing any single option.
		 */
		public final static String BEAUTY = "Beauty";

		public final static String ATM = "ATM";

		public final static String MIDNIGHT = "Midnight";

		public final static String FOOD = "Food";

		public final static String PHOTO_SERVICES = "Photo Service";

		public final static String POSTAL_SERVICES = "Postal Service";

		public final static String PARKING = "Parking";

		public final static String FILTER_COMPLETE = "Filter Complete";
	}

	/**
	 * Pharmacy Events
	 * 
	 */
	public interface Pharmacy {

		public final static String CANCEL_REMINDER = "Cancel Reminder";

		public final static String PRESCRIPTION_REFILL_COMPLETE = "Prescription Refill Complete";

		public final static String SET_REMINDER = "Set Reminder";

		public final static String ADD_ANOTHER_PRESCRIPTION = "Add Another Prescription";

		public final static String REFILL_PRESCRIPTION = "Refill Prescription";

		public final static String NEXT = "Next";

		public final static String ACCEPT_TNC = "Accept Terms and Conditions Prompt";

		public final static String CANCEL_TNC = "Cancel Terms and Conditions Prompt";

		public final static String REFILL_AGAIN = "Refill Again";

		public final static String SET_PICKUP_REMINDER = "Set Pickup Reminder";

		public final static String SETUP_REFILL_REMINDER = "Setup Refill Reminder";

		public final static String CALL_PHARMACY = "Call Pharmacy";

		/**
		 * Value is "Delete Prescription", distinct from StoreFinder.DELETE's "Delete".
		 */
		public final static String DELETE = "Delete Prescription";
	}

	/**
	 * Settings Events
	 * 
	 */
	public interface Settings {

		public final static String ALL_PUSH_SWITCH = "All Push Notifications";

		public final static String POINTS_UPDATE = "Points Update";

		public final static String NEW_COUPON = "New Coupons";

		/**
		 * The name mentions flyers only, but the value covers both eFlyer and coupons.
		 */
		public final static String NEW_FLYERS = "New eFlyer and Coupons";
	}

	/**
	 * Ratings and Review screen event names
	 * 
	 */
	public interface Ratings {

		public final static String DISMISS_REVIEW = "Dismiss Review";

		public final static String YES_REVIEW = "Yes Review";

		public final static String NO_REVIEW = "No Review";
	}

	/**
	 * Feedback event names
	 * 
	 */
	public interface Feedback {

		/**
		 * Value is "Cancel", distinct from the class-level CANCEL_BTN text "Cancel Button".
		 */
		public final static String CANCEL = "Cancel";

	}

	/**
	 * Push Notification Events
	 * 
	 */
	public interface PushNotification {

		public final static String OPENED = "Opened Push Notification";
	}

	/**
	 * Continuity offer events
	 * 
	 */
	public interface ContinuityOffer {

		/**
		 * Each value in this group begins with "Continuity", which keeps these actions apart from
		 * the plain coupon load labels.
		 */
		public final static String CONTINUITY_OFFER_LOADED = "Continuity Offer Loaded";

		public final static String CONTINUITY_THRESHOLD_MET = "Continuity Threshold Met";

		public final static String CONTINUITY_LOAD_TO_CARD_REWARD = "Continuity Load to Card";

		/**
		 * The parenthesised suffix is the only difference between the loaded and not-loaded
		 * details values.
		 */
		public final static String CONTINUITY_OFFER_DETAILS_LOADED = "Continuity Offer Details (Loaded)";

		public final static String CONTINUITY_OFFER_DETAILS_NOT_LOADED = "Continuity Offer Details (Not Loaded)";
	}

	/**
	 * Email Load to Card Events
	 * 
	 */
	public interface LoadToCard {

		/**
		 * Values pair a coupon outcome (Loaded, Unavailable, Already Loaded, Expired) with the
		 * control pressed (Okay, Close, Login, View Now); only some pairings have a constant, for
		 * example Expired has no Okay.
		 */
		public final static String COUPON_LOADED_OK = "Coupon Loaded Okay";

		public final static String COUPON_LOADED_CLOSE = "Coupon Loaded Close";

		public final static String COUPON_LOADED_LOGIN = "Coupon Loaded Login";

		public final static String COUPON_UNAVAILABLE_CLOSE = "Coupon Unavailable Close";

		public final static String COUPON_UNAVAILABLE_LOGIN = "Coupon Unavailable Login";

		public final static String COUPON_ALREADY_LOADED_OK = "Coupon Already Loaded Okay";

		public final static String COUPON_ALREADY_LOADED_CLOSE = "Coupon Already Loaded Close";

		public final static String COUPON_ALREADY_LOADED_LOGIN = "Coupon Already Loaded Login";

		public final static String COUPON_EXPIRED_CLOSE = "Coupon Expired Close";

		public final static String COUPON_EXPIRED_LOGIN = "Coupon Expired Login";

		public final static String COUPON_UNAVAILABLE_VIEW_NOW = "Coupon Unavailable View Now";

		public final static String COUPON_EXPIRED_VIEW_NOW = "Coupon Expired View Now";

		/**
		 * Name and value differ: the recorded action is "User Not Activated".
		 */
		public final static String COUPON_UNACTIVATED_ACCOUNT = "User Not Activated";

	}

}
