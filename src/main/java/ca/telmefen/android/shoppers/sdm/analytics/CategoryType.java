/*
 * Collects the fixed category strings for analytics events: one constant sits on the class and
 * nested interfaces group the rest by screen or flow. Interface fields are implicitly public,
 * static and final, so each is a compile-time constant reached as CategoryType.Group.NAME.
 * Changing a value changes the category text for every caller of that constant.
 */
package ca.telmefen.android.shoppers.sdm.analytics;

public class CategoryType {


    /**
     * The shopping list category sits directly on the class rather than in a nested group.
     */
    public static final String SHOPPING_LIST = "Shopping List";

    public interface ContinuityOffer {
        public static final String CONTINUITY_OFFER = "Continuity Offer";
    }

    /**
     * These two categories split the email load-to-card flow by whether the user is logged in.
     */
    public interface LoadToCard {
        public static final String EMAIL_L2C_LOGGED_IN = "Email Load to Card Logged In";
        public static final String EMAIL_L2C_NOT_LOGGED_IN = "Email Load to Card Not Logged In";
    }

    public interface PushNotification {
        public static final String PUSH_NOTIFICATION = "Push Notification";
    }

    public interface Feedback {
        public static final String FEEDBACK = "Feedback";
    }

    public interface Ratings {
        public static final String RATINGS_AND_REVIEWS = "Ratings and Reviews";
    }

    public interface Settings {
        public static final String SETTINGS = "Settings";
    }

    /**
     * The refill flow is tracked with one category per step, plus a separate step-two category for
     * non-members.
     */
    public interface Pharmacy {
        public static final String PHARMACY      = "Pharmacy";
        /**
         * Pharmacy, Coupons, Flyer, MyOptimum and Home each declare NAVIGATION with the same value
         * "Navigation", so these constants give identical category text.
         */
        public static final String NAVIGATION    = "Navigation";
        public static final String REMINDER      = "Set Refill Reminder";
        public static final String REFILL_STEP_1 = "Pharmacy Refill Step 1";
        public static final String REFILL_STEP_2 = "Pharmacy Refill Step 2";
        public static final String REFILL_STEP_2_NON_MEMBER = "Pharmacy Refill Step 2 (non member)";
        public static final String REFILL_STEP_3 = "Pharmacy Refill Step 3";
    }

    /**
     * The list, map and filter categories cover the views of a store search result, while
     * DETAIL_VIEW covers a single store.
     */
    public interface StoreFinder {
        public static final String STORE_FINDER       = "Store Finder";
        public static final String RESULT_LIST_VIEW   = "Store Finder Results List View";
        public static final String RESULT_MAP_VIEW    = "Store Finder Results Map View";
        public static final String RESULT_FILTER      = "Store Finder Results Filter";
        public static final String DETAIL_VIEW        = "Store Detail View";
    }

    public interface Coupons {
        public static final String DETAIL_VIEW = "Coupons Detail View";
        /**
         * LOGGED_IN and LOGGED_OUT pick the coupon category by login state, and the logged-in
         * value is just "Coupons".
         */
        public static final String LOGGED_IN = "Coupons";
        public static final String LOGGED_OUT = "Coupons (Not Logged-in)";
        public static final String NAVIGATION = "Navigation";
        public static final String COUPON_SORTING = "Coupons Sorting Filtering";
    }

    public interface Flyer {
        public static final String NAVIGATION = "Navigation";
        public static final String DETAIL_VIEW = "Flyer Offer Detail";
        public static final String PAGE_VIEW = "Flyer: Page View";
        public static final String CATEGORY_VIEW = "Flyer: Category View";
    }

    /**
     * Each account screen has its own category prefixed "My Optimum: ". VIB_STEP_1 to VIB_STEP_3
     * and VIB_COMPLETE form an ordered sequence.
     */
    public interface MyOptimum {
        public static final String HOME              = "My Optimum";
        public static final String NAVIGATION        = "Navigation";
        public static final String EDIT_PROFILE      = "My Optimum: Edit Profile";
        public static final String ACCOUNT_HISTORY   = "My Optimum: Account History";
        public static final String ACCOUNT_HISTORY_DISPUTE = "My Optimum: Account History Dispute";
        public static final String REWARD_LEVELS     = "My Optimum: Reward Levels";
        public static final String TRANSFER_POINTS   = "My Optimum: Transfer Points";
        public static final String LOG_OUT           = "My Optimum: Log Out";
        public static final String DONATE_POINTS     = "My Optimum: Donate Points";
        public static final String VIB_STEP_1         = "My Optimum: vib1";
        public static final String VIB_STEP_2        = "My Optimum: vib2";
        public static final String VIB_STEP_3        = "My Optimum: vib3";
        public static final String VIB_COMPLETE       = "My Optimum: vib Complete";
    }

    /**
     * The card view and its scan mode are reported under separate categories.
     */
    public interface DigitalCard {
        public static final String OPTIMUM_CARD = "Optimum Card View";
        public static final String SCAN_MODE = "Optimum Card Scan Mode";
    }

    /**
     * The reset start and the set-password screen are tracked separately.
     */
    public interface ResetPassword {
        public static final String RESET = "Password Reset";
        public static final String SET_PASSWORD = "Password Reset: Set Password";
    }

    /**
     * As with Coupons, the home category is chosen by whether the user is logged in.
     */
    public interface Home {
        public static final String LOGGED_IN = "Home Screen";
        public static final String LOGGED_OUT = "Home Screen (not logged in) ";
        public static final String NAVIGATION = "Navigation";
    }

    /**
     * ACTIVATION_FLOW and ACTIVATION sit beside four numbered steps, each naming its stage.
     */
    public interface Activation {
        public static final String ACTIVATION_FLOW = "Activation Flow";
        public static final String ACTIVATION = "Activation";
        public static final String STEP_1 = "Activation Step 1 Validate";
        public static final String STEP_2 = "Activation Step 2 Verify";
        public static final String STEP_3 = "Activation Step 3 Password";
        public static final String STEP_4 = "Activation Step 4 Opt In";
    }

    /**
     * Login is split into a general category and its card-check and password screens.
     */
    public interface Login {
        public static final String LOGIN = "Login";
        public static final String LOGIN_CARD_CHECK = "Login: Card Check";
        public static final String LOGIN_PASSWORD = "Login: Password";
    }

    /**
     * Join steps follow the "Join: Step N" pattern, with N from 1 to 3.
     */
    public interface Join {
        public static final String STEP_1 = "Join: Step 1";
        public static final String STEP_2 = "Join: Step 2";
        public static final String STEP_3 = "Join: Step 3";
    }

    /**
     * Launch and Application each hold a single category.
     */
    public interface Launch {
        public static final String LAUNCH_FIRST_TIME = "Launch First Time";
    }

    public interface Application {
        public static final String APPLICATION_CATEGORY = "Application";
    }

}
