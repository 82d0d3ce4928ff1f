/*
 * Holds the screen name strings for analytics as compile-time String constants, three at class
 * level and the rest in one nested interface per app area. SDMAnalytics.screen sets its argument
 * as the tracker's screen name before sending a screen view, and SDMAnalytics.event sends its
 * screenType argument as the event category, so a value here may appear in either role exactly as
 * spelled. The compiler copies these values into the classes that read them, so an edited value
 * takes effect only where those classes are rebuilt.
 */
package ca.telmefen.android.shoppers.sdm.analytics;

/**
 * This class centralizes all of our screen types to avoid duplication/make it easier to view existing values.
 * 
 * 
 */
public class ScreenType {
    
    public final static String Feedback = "Feedback";
    public final static String RatingsAndReviews = "Ratings and Reviews";
    /**
     * The text equals EventType's "Shopping List" labels, so the same string can be a category
     * here and an action there.
     */
    public final static String ShoppingList = "Shopping List";

	/**
	 * Home Screen Types
	 * 
	 */
	public interface Home {

		/**
		 * The value ends with a space after the closing parenthesis; the space is part of the
		 * screen name, so anything matching it must include it.
		 */
		public final static String LOGGED_OUT = "Home Screen (not logged in) ";

		public final static String LOGGED_IN = "Home Screen";

		public final static String NAVIGATION = "Navigation";
	}

	/**
	 * Pharmacy Screen Types
	 * 
	 */
	public interface Pharmacy {

		public final static String PHARMACY = "Pharmacy";

		/**
		 * The non-member variant is its own screen name, separate from REFILL_STEP_2, and is
		 * declared ahead of the numbered steps.
		 */
		public final static String REFILL_STEP_2_NON_MEMBER = "Pharmacy Refill Step 2 (non member)";

		public final static String REFILL_STEP_3 = "Pharmacy Refill Step 3";

		public final static String REFILL_STEP_2 = "Pharmacy Refill Step 2";

		public final static String REFILL_STEP_1 = "Pharmacy Refill Step 1";

		public final static String REMINDER = "Set Refill Reminder";
	}

	/**
	 * Store Finder Screen Types
	 * 
	 */
	public interface StoreFinder {

		/**
		 * Value is "Store Finder (Search)", distinct from the plain "Store Finder" event labels.
		 */
		public final static String STORE_FINDER = "Store Finder (Search)";

		public final static String DETAIL_VIEW = "Store Detail View";

		public final static String RESULT_MAP_VIEW = "Store Finder Results Map View";

		public final static String RESULT_FILTER = "Store Finder Results Filter";

		public final static String RESULT_LIST_VIEW = "Store Finder Results List View";

	}

	/**
	 * Coupon Screen Types
	 * 
	 */
	public interface Coupons {

		/**
		 * The logged-out marker is spelled differently in each group: "(Not Logged-in)" here,
		 * "(not logged in) " on Home and "(non logged in)" in Settings.
		 */
		public final static String LOGGED_OUT = "Coupons (Not Logged-in)";

		public final static String DETAIL_VIEW = "Coupons Detail View";

		public final static String LOGGED_IN = "Coupons";

	}

	/**
	 * E-Flyer Screen Types
	 * 
	 */
	public interface Flyer {

		public final static String DETAIL_VIEW = "eFlyer Offer Detail";

		public final static String PAGE_VIEW = "Flyer Page View";

		public final static String CATEGORY_VIEW = "Flyer Category View";

	}

	/**
	 * Activation Screen Types
	 * 
	 */
	public interface Activation {

		/**
		 * ACTIVATION is a general name beside four numbered steps, while Join has three.
		 */
		public final static String ACTIVATION = "Activation";

		public final static String STEP_1 = "Activation Step 1 Validate";

		public final static String STEP_2 = "Activation Step 2 Verify";

		public final static String STEP_3 = "Activation Step 3 Password";

		public final static String STEP_4 = "Activation Step 4 Opt In";

	}

	/**
	 * Login Screen Types
	 * 
	 */
	public interface Login {

		public final static String LOGIN = "Login";

	}

	/**
	 * Join Screen Types
	 * 
	 */
	public interface Join {

		/**
		 * These values use "Join:", whereas EventType.SignUp's step labels use "Sign Up:", so
		 * screen and event text for the same flow differ.
		 */
		public final static String STEP_1 = "Join: Step 1";

		public final static String STEP_2 = "Join: Step 2";

		public final static String STEP_3 = "Join: Step 3";

	}

	/**
	 * Launch Screen Types
	 * 
	 */
	public interface Launch {

		public final static String LAUNCH_FIRST_TIME = "Launch First Time";

	}

	/**
	 * Settings Screen Types
	 * 
	 */
	public interface Settings {

		public final static String LOGGED_IN = "Settings";

		public final static String LOGGED_OUT = "Settings (non logged in)";

	}

	/**
	 * Reset Password Screen Types
	 * 
	 */
	public interface ResetPassword {

		public final static String RESET = "Password Reset";

		public final static String SET_PASSWORD = "Password Reset: Set Password";

	}

	/**
	 * My Optimum Screen Types
	 * 
	 */
	public interface MyOptimum {

		public final static String HOME = "My Optimum: Home";

		public final static String REWARD_LEVELS = "Optimum Reward Levels";

		public final static String EDIT_PROFILE = "My Optimum: Edit Profile";

		public final static String TRANSFER_POINTS = "My Optimum: Transfer Points";

		public final static String DONATE_POINTS = "My Optimum: Donate Points";

		public final static String ACCOUNT_HISTORY = "My Optimum: Account History";

		public final static String ACCOUNT_HISTORY_DISPUTE = "My Optimum: Account History Dispute";

		/**
		 * Same text as EventType.Navigation.LOG_OUT.
		 */
		public final static String LOG_OUT = "Log Out";

		public final static String VIB_STEP_1 = "v.i.b. Step 1";

		public final static String VIB_STEP_2 = "v.i.b. Step 2";

		public final static String VIB_STEP_3 = "v.i.b. Step 3";

		/**
		 * The confirmation screen is a separate name after the three VIB steps.
		 */
		public final static String VIB_CONFIRMATION = "v.i.b. Confirmation";

		public final static String OPTIMUM_ACCOUNT_SAVE_CHANGES = "Optimum Account Save Changes";

	}

	/**
	 * Digital Card Screen Types
	 * 
	 */
	public interface DigitalCard {

		public final static String OPTIMUM_CARD = "Optimum Card View";

		public final static String SCAN_MODE = "Optimum Card Scan Mode";

	}

	/**
	 * Continuity offer screen names
	 * 
	 */
	public interface ContinuityOffer {

		/**
		 * HOME_SCREEN and COUPONS repeat Home.LOGGED_IN and Coupons.LOGGED_IN exactly, so screens
		 * named through either interface count as the same screen.
		 */
		public final static String HOME_SCREEN = "Home Screen";

		public final static String COUPONS = "Coupons";

		public final static String HOME_SCREEN_IN_STORE = "Home Screen - In Store This Week";

		/**
		 * One name covers four screens, so hits sent with it cannot tell those screens apart.
		 */
		public final static String HOME_COUPON_SHOPPING_CARD = "Home, Coupon, Shopping List, Card Screen";
	}

	/**
	 * Load To Card Screen Types
	 * 
	 */
	public interface LoadToCard {

		/**
		 * Names cross login state with coupon outcome; both sides have added, already loaded,
		 * unavailable and expired, and only the not-logged-in side adds the unactivated-account
		 * case.
		 */
		public final static String EMAIL_L2C_LOGGED_IN_COUPON_ADDED = "Email Load to Card Logged In Coupon Added";

		public final static String EMAIL_L2C_LOGGED_IN_COUPON_ALREADY_LOADED = "Email Load to Card Logged In Coupon Already Loaded";

		public final static String EMAIL_L2C_LOGGED_IN_COUPON_UNAVAILABLE = "Email Load to Card Logged In Coupon Unavailable";

		public final static String EMAIL_L2C_LOGGED_IN_COUPON_EXPIRED = "Email Load to Card Logged In Coupon Expired";

		public final static String EMAIL_L2C_NOT_LOGGED_IN_COUPON_ADDED = "Email Load to Card Not Logged In Coupon Added";

		public final static String EMAIL_L2C_NOT_LOGGED_IN_COUPON_ALREADY_LOADED = "Email Load to Card Not Logged In Coupon Already Loaded";

		public final static String EMAIL_L2C_NOT_LOGGED_IN_COUPON_UNAVAILABLE = "Email Load to Card Not Logged In Coupon Unavailable";

		public final static String EMAIL_L2C_NOT_LOGGED_IN_COUPON_EXPIRED = "Email Load to Card Not Logged In Coupon Expired";

		public final static String EMAIL_L2C_NOT_LOGGED_IN_UNACTIVATED_ACCOUNT = "Email Load to Card Not Logged In, Unactivated Account";

	}

}
