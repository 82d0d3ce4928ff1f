package ca.telmefen.android.shoppers.sdm;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test is a fresh install: the app's singletons made by an earlier test's
 * Application (preferences, database helper, location and SDK managers) are
 * dropped, as a new process would have them. The device has no Play services,
 * so the advertising-id service the Facebook SDK asks for can't be bound.
 */
public class FreshApp extends ExternalResource {

    /**
     * Each pair is a class name and the static field that holds its instance. Class.forName throws
     * if a class is renamed or moved, which fails every test using this rule.
     */
    private static final String[][] SINGLETONS = {
            {"ca.telmefen.android.shoppers.sdm.SDMPreference", "mPref"},
            {"ca.telmefen.android.shoppers.sdm.analytics.RSDMAnalytics", "mAnalytics"},
            {"ca.telmefen.android.shoppers.sdm.analytics.SDMAnalytics", "mAnalytics"},
            {"com.lanneto.joomo.location.LocationManager", "sLocationManager"},
            {"co.elsavia.estimote.Rover", "sRover"},
            {"co.elsavia.core.model.RVCustomer", "sCustomer"},
            {"co.elsavia.core.ui.UiManager", "sUiManager"},
    };

    @Override
    protected void before() throws Throwable {
        for (String[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
        }
        // These static fields are written while the app runs, so they go back to the values a new
        // process would start with.
        ReflectionHelpers.setStaticField(SDMConstants.class, "EXTRA_STORE_OBJECT", null);
        ReflectionHelpers.setStaticField(SDMConstants.class, "EXTRA_ALREADY_ACTIVATED", false);
        ReflectionHelpers.setStaticField(SDMConstants.class, "EXTRA_DIALOG", false);
        // ORMLite's helper and its use count are reset together, so no test gets a helper opened
        // on an earlier test's Application.
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
        // bindService returns false for this action, as on a device without Play services.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
