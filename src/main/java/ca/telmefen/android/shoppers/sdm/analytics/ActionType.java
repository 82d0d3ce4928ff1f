/*
 * Holds fixed action strings for analytics events, grouped in a nested interface whose fields are
 * implicitly public static final constants.
 */
package ca.telmefen.android.shoppers.sdm.analytics;

public class ActionType
{
    /**
     * Action is one of the required parameters for google analytics
     */
    public interface Action
    {
        public static final String INSTALL = "Install";
        public static final String UPGRADE = "Upgrade";
        public static final String INITIAL_DISPLAY = "Initial Display";

        /**
         * The swipe and scroll constants both hold "Scroll", so the two are indistinguishable by
         * action alone.
         */
        public static final String HORIZONTAL_LEFT_SWIPE = "Scroll";
        public static final String VERTICAL_SCROLL = "Scroll";

        public static final String TAP = "Tap";

        public static final String ONFOCUS = "Onfocus";
        public static final String DEVICE_RESPONSE = "Device Response";
        public static final String TILT = "Tilt";
    }
}
