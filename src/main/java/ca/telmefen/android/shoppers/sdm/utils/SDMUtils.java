/*
 * Static helpers for the app's screens, grouped into a few kinds. Some validate and format
 * user-facing text such as names, emails, postcodes, card numbers, point values and dates. Some
 * launch intents for the browser, the app store, login and tab-style navigation. Some build and
 * show SDMDialog and SDMAlertDialog boxes. A few read state from SDMPreference, DatabaseUtils
 * config rows or the application's Profile, and only savePointInfo and updateSeenStatus write
 * anything back. Nothing is cached between calls, so each method works only on its arguments and
 * whatever it reads during that call.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.SDMApplication;
import ca.telmefen.android.shoppers.sdm.SDMPreference;
import ca.telmefen.android.shoppers.sdm.activities.LoginActivity;
import ca.telmefen.android.shoppers.sdm.core.responses.GetPointsResponse;
import ca.telmefen.android.shoppers.sdm.database.DatabaseUtils;
import ca.telmefen.android.shoppers.sdm.model.Config;
import ca.telmefen.android.shoppers.sdm.model.Coupon;
import ca.telmefen.android.shoppers.sdm.model.Profile;
import ca.telmefen.android.shoppers.sdm.model.Slide;
import ca.telmefen.android.shoppers.sdm.views.SDMAlertDialog;
import ca.telmefen.android.shoppers.sdm.views.SDMDialog;

import com.lanneto.joomo.utils.LogUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;

public class SDMUtils {

    /**
     * Log tag used by redirectToMarket.
     */
    private static final String TAG = "Utils";

    /**
     * Groups digits using the default locale's NumberFormat, so 1234567 becomes "1,234,567" in an
     * English locale.
     */
    public static String addCommaAsNumber(int originalValue) {
        NumberFormat myFormatter = NumberFormat.getInstance();
        String commaAddedValue = myFormatter.format(originalValue);
        return commaAddedValue;
    }


    /**
     * Parses the text as a float and truncates it toward zero before grouping, so "1234.9" becomes
     * "1,234". Non-numeric text is returned unchanged because the NumberFormatException is
     * swallowed, and null stays null.
     */
    public static String addCommaAsNumber(String originalValue) {
        String commaAddedValue = originalValue;

        try {
            if (commaAddedValue != null) {
                commaAddedValue = addCommaAsNumber((int) Float.parseFloat(commaAddedValue));
            }
        } catch (NumberFormatException e) {
        }

        return commaAddedValue;
    }


    /**
     * Returns the Seen flag of the first coupon whose id equals couponId, or false when no coupon
     * has that id.
     */
    private static boolean checkCouponSeenStatus(String couponId, List<Coupon> coupons) {
        for (Coupon coupon : coupons) {
            if (coupon.CouponId.equals(couponId)) {
                return coupon.Seen;
            }
        }
        return false;
    }


    /**
     * The pattern is one or more letters, digits, underscores, hyphens or dots, then '@', then a
     * domain made of letters, digits, dots or hyphens ending in a dot and letters only. The input
     * must be non-null because Pattern.matcher rejects null.
     */
    public static boolean checkEmailFormat(String input) {
        boolean result = false;

        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Pattern p = Pattern.compile(regex);

        Matcher m = p.matcher(input);

        if (m.matches()) {
            result = true;
        }

        return result;
    }


    public static void checkForCrashes(Context context) {

        // The boolean resource chooses which of two HockeyApp ids is used, so each brand variant
        // reports crashes to its own app entry.
        String hockeyAppId = context.getResources().getBoolean(R.bool.isPharmaprix)
                ? context.getString(R.string.hockeyapp_id_phm)
                : context.getString(R.string.hockeyapp_id);

        CrashManager.register(context, hockeyAppId);
    }


    /**
     * Valid only when the value is non-empty and no longer than valueLength characters. Null and
     * "" both fail.
     */
    public static boolean checkFormat(String value, int valueLength) {
        boolean valid = false;

        if (!TextUtils.isEmpty(value) && value.length() <= valueLength) {
            valid = true;
        }

        return valid;
    }


    /**
     * Accepts 2 to 35 characters made of ASCII letters, French accented letters in either case,
     * spaces, periods and hyphens. A 36-character name fails before the regex is even run.
     */
    public static boolean checkLNameFormat(String name) {
        boolean validFirstName = false;

        if (!TextUtils.isEmpty(name) && name.length() >= 2 && name.length() <= 35) {
            String idExpression = "^[a-zA-Z ùûüàâçéèêëïîôœÙÛÜÀÂÇÉÈÊËÏÎÔŒ.-]+$";
            Pattern idPattern = Pattern.compile(idExpression);
            Matcher idMatcher = idPattern.matcher(name);
            if (idMatcher.matches()) {
                validFirstName = true;
            }
        }

        return validFirstName;
    }


    /**
     * Uses the same character set as checkLNameFormat but only enforces the minimum length of 2,
     * with no upper bound.
     */
    public static boolean checkNameFormat(String name) {
        boolean validFirstName = false;

        if (!TextUtils.isEmpty(name) && name.length() >= 2) {
            String idExpression = "^[a-zA-Z ùûüàâçéèêëïîôœÙÛÜÀÂÇÉÈÊËÏÎÔŒ.-]+$";
            Pattern idPattern = Pattern.compile(idExpression);
            Matcher idMatcher = idPattern.matcher(name);
            if (idMatcher.matches()) {
                validFirstName = true;
            }
        }

        return validFirstName;
    }


    /**
     * Expects letter, digit, letter, an optional single whitespace, then digit, letter, digit, so
     * both the six-character and the seven-character spaced forms match. Null input throws.
     */
    public static boolean checkPostcodeFormat(String input) {
        boolean result = false;

        String regex = "[a-zA-z][0-9][a-zA-z][\\s]?[0-9][a-zA-z][0-9]";
        Pattern p = Pattern.compile(regex);

        Matcher m = p.matcher(input);

        if (m.matches()) {
            result = true;
        }

        return result;
    }


    public static Date converToDateWithLocalization(Context context) {
        // The date text comes from the config table. When no row exists, a built-in default string
        // is used instead.
        Config config = DatabaseUtils.getConfig(context, ConfigKey.PC_OPTIMUM_DATE.toString());
        String givenTime = (config == null) ? "May 2, 2018" : config.Value;

        Date endTime = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat();

        // The pattern and locale follow the stored French preference rather than the device
        // locale, so the config text must be written in the matching language and order.
        if (SDMPreference.getInstance(context).getIsFrenchStarted()) {
            dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.FRENCH);
        } else {
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        }

        // Pre-set to the current time so that an unparseable string results in "now" instead of
        // null.
        endTime = new Date();

        try {
            endTime = dateFormat.parse(givenTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return endTime;
    }


    /**
     * Converts density-independent pixels with the display's density, e.g. 10 dips becomes 20.0
     * pixels on a device whose density is 2.0.
     */
    public static float convertDipToPixel(Context context, int dips) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }


    public static Date convertStringToDate(String dtStart) {

        // The pattern has no zone field, so the text is read in the device's default time zone,
        // and the milliseconds part is required.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        // This is what gets returned when parsing fails, so bad input yields the current time.
        Date dateObj = new Date();

        try {
            dateObj = format.parse(dtStart);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateObj;
    }


    /**
     * No Locale is passed, so month names come from the default locale. isFrench only picks the
     * field order, day-month-year versus month-day-year.
     */
    public static String convertStringToDateWithLocalization(Date given) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();

        if (isFrench()) {
            dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        } else {
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        }

        return dateFormat.format(given);
    }

    public static String convertToUserTime(Context context, Date given) {
        String time;

        // A null time is treated the same as midnight.
        if (given == null) {
            time = context.getString(R.string.midnight);
        } else {
            // French uses the 24-hour form, for example "21:05". Otherwise the 12-hour form is
            // used, for example "09:05 PM". The text is upper-cased so the AM/PM marker compares
            // consistently.
            if (isFrench()) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                time = format.format(given).toUpperCase();
            } else {
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                time = format.format(given).toUpperCase();
            }

            // Both 12:00 AM and 00:00 are replaced by the localized midnight string.
            if (time.equalsIgnoreCase("12:00 AM") || time.equals("00:00")) {
                time = context.getString(R.string.midnight);
            }
        }

        return time;

    }


    public static void downloadPCPlusFromPlayStore(Context context) {
        String url = "https://play.google.com/store/apps/details?id=com.sap.mdc.loblaw.nativ";

        // getDisplayLanguage names the default language in that same language, so a French default
        // locale gives "français", which contains "fran" and adds the French store-language
        // parameter.
        String language = Locale.getDefault().getDisplayLanguage();
        if (language != null && language.trim().toLowerCase().contains("fran")) {
            url += "&hl=fr";
        }

        Intent mapIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        context.startActivity(mapIntent);
    }


    /**
     * Inserts a space after the 3rd and 6th characters, so "123456789" becomes "123 456 789". Null
     * or empty input returns null.
     */
    public static String formatCardNumber(String rawCardNumber) {

        String formatedCardnumber = null;

        if (!TextUtils.isEmpty(rawCardNumber)) {

            StringBuffer temp = new StringBuffer();
            temp.append(rawCardNumber);

            // Insert positions are 3 and then 7. The second position already counts the first
            // space, so the input needs at least six characters for the second insert to stay in
            // range.
            for (int i = 0; i < 2; i++) {
                temp.insert(((i + 1) * 3) + i, ' ');
            }

            formatedCardnumber = temp.toString();
        }

        return formatedCardnumber;
    }


    /**
     * Returns "" when the package lookup fails or yields no info; otherwise it returns the
     * installed package name.
     */
    public static String getAppPackageName(Context context) {
        String projectPackage = "";

        PackageManager manager = context.getPackageManager();
        ApplicationInfo info;

        try {
            info = manager.getApplicationInfo(context.getPackageName(), 0);
            if (info == null) {
                return projectPackage;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return projectPackage;
        }

        projectPackage = info.packageName;

        return projectPackage;
    }


    /**
     * Maps a point balance to a fixed cash tier by lower bounds. Below 8000 gives 0, 8000 to 21999
     * gives 10, 22000 to 37999 gives 30, 38000 to 49999 gives 60, 49999 to 94999 gives 85, and
     * 95000 or more gives 170. For example, 25000 points gives 30.
     */
    public static float getCashFromPoint(float points) {

        float value = 0;

        if (points < 8000) {
            value = 0;

        } else if (points < 22000) {
            value = 10;

        } else if (points < 38000) {
            value = 30;

        } else if (points < 50000) {
            value = 60;

        } else if (points < 95000) {
            value = 85;

        } else {
            value = 170;

        }

        return value;
    }


    public static float getCurrentBrightness(Activity activity) {

        // Stays 1.0f when the system brightness setting cannot be found. Otherwise it holds the
        // system's integer setting widened to float.
        float currentBrightness = 1.0f;

        try {
            currentBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return currentBrightness;
    }


    /**
     * Returns the current display width in physical pixels, which changes with orientation.
     */
    public static float getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    public static String getFormatedCardNumber(Context context) {
        String cardNumber = SDMPreference.getInstance(context).getCardNumber();

        return formatCardNumber(cardNumber);
    }


    /**
     * Encodes each byte of the string in the platform default charset as two upper-case hex
     * digits, zero-padded, so "AB" becomes "4142". An empty string gives "".
     */
    public static String getHexEncoded(String name) {
        String encodedStr = "";

        byte[] ch = name.getBytes();

        for (int i = 0; i < ch.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255 so toHexString does not emit a
            // sign-extended "ffffff..." value.
            int in = ch[i] & 0xFF;
            String k = Integer.toHexString(in);
            if (k.length() < 2) {
                k = "0" + k;
            }
            k = k.toUpperCase();
            encodedStr += k;
        }

        return encodedStr;
    }


    /**
     * Returns the first logged-in slide, in list order, whose EndDate is still after the current
     * moment, or null when there is none.
     */
    public static Slide getLoggedInSlide(List<Slide> loggedInSlides) {

        Date tile = new Date();

        for (Slide slide : loggedInSlides) {
            if (slide.LoggedIn) {
                if (slide.EndDate.after(tile)) {
                    return slide;
                }
            }
        }

        return null;
    }


    /**
     * Mirror of getLoggedInSlide that picks the first unexpired slide flagged as not logged in.
     */
    public static Slide getLoggedOutSlide(List<Slide> loggedInSlides) {

        Date tile = new Date();

        for (Slide slide : loggedInSlides) {
            if (!slide.LoggedIn) {
                if (slide.EndDate.after(tile)) {
                    return slide;
                }
            }
        }

        return null;
    }


    /**
     * Masks before spacing, so a 9-digit number becomes "******789" and then "*** *** 789".
     */
    public static String getRedactedCardNumber(Context context) {
        String cardNumber = SDMPreference.getInstance(context).getCardNumber();
        cardNumber = redactNumber(cardNumber);

        return formatCardNumber(cardNumber);
    }

    /**
     * Builds an InputFilter in which returning "" drops the typed or pasted text and returning
     * null keeps it as entered.
     */
    public static InputFilter getRestrictedFilter() {

        return new InputFilter() {

            @Override
            public CharSequence filter(CharSequence arg0, int arg1, int arg2, Spanned arg3, int arg4, int arg5) {

                // A single typed character from this set is rejected. Empty source text also lands
                // here, because every string contains "".
                if (arg0 != null && "~!@#$%^*()[]{}+=:;<>?|\\_".contains(arg0 + "")) {
                    return "";
                }

                // Rejects the exact two-character sequence space followed by dollar sign.
                if (arg0 != null && " $".equals(arg0 + "")) {
                    return "";
                }

                // Rejects the whole inserted text if any character in it is outside 7-bit ASCII,
                // such as an accented letter.
                if (arg0 != null && !arg0.toString().matches("[\\x00-\\x7F]+")) {
                    return "";
                }

                return null;
            }

        };
    }


    /**
     * The top of the decor view's visible frame equals the status bar height only once the window
     * has been laid out; before that it is usually 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }


    /**
     * Decided from the default locale's display-language name, using the same "fran" test as the
     * other language checks in this class.
     */
    public static boolean isFrench() {
        String language = Locale.getDefault().getDisplayLanguage();

        boolean isFrench = (language != null && language.trim().toLowerCase().contains("fran"));

        return isFrench;
    }


    public static boolean isNetworkWorking(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network. Being connected does not guarantee the
        // internet is reachable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null ? info.isConnected() : false;
    }


    public static void launchActivityWithTabEffect(Context context, Intent intent) {
        intent.putExtra("EXTRA_TAB_EFFECT", true);
        // setFlags replaces any flags the caller already put on the intent. REORDER_TO_FRONT
        // brings an existing instance of the activity forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        context.startActivity(intent);
    }

    public static void launchActivityWithTabEffect(Context context, Class<?> c) {
        Intent intent = new Intent(context, c);

        intent.putExtra("EXTRA_TAB_EFFECT", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        context.startActivity(intent);
    }


    /**
     * The context must be an Activity, because the login screen is started for a result with
     * request code 0.
     */
    public static boolean launchReAuthentication(Context context) {
        boolean isReAuthenticated = false;
        SDMPreference prefs = SDMPreference.getInstance(context);
        Date reAuthTime = new Date();

        reAuthTime.setTime(prefs.getReAuthenticationTime());

        Date now = new Date();

        // Integer division gives whole minutes elapsed since the stored re-authentication time.
        // For example, 25 min 59 s gives 25, which is at least 20, so login is shown.
        long minutes = (now.getTime() - reAuthTime.getTime()) / (1000 * 60);
        boolean showLogin = minutes >= 20.0F;

        if (showLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("EXTRA_LOGIN_MODE", 2);
            ((Activity) context).startActivityForResult(intent, 0);

            // True means a login screen was launched; false means the last authentication is still
            // recent.
            isReAuthenticated = true;
        }

        return isReAuthenticated;
    }


    public static void openPharmacyUrl(Context context) {
        String language = Locale.getDefault().getDisplayLanguage();
        String linkUrl = null;
        if (language != null && language.trim().toLowerCase().contains("fran")) {
            linkUrl = "https://mypharmacy.shoppersdrugmart.ca/fr?src=SDM_APP";
        } else {
            linkUrl = "https://mypharmacy.shoppersdrugmart.ca/en?src=SDM_APP";
        }

        openWebURL(context, linkUrl);

    }


    /**
     * Throws ActivityNotFoundException when no app can handle the URL.
     */
    public static void openWebURL(Context context, String inURL) {

        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));

        context.startActivity(browse);
    }


    /**
     * Reads the entire response body into one string, 1024 characters at a time, using the default
     * charset. IOExceptions propagate to the caller after the reader is closed. On Android this
     * must run off the main thread.
     */
    public static String readJsonFromUrl(String url) throws IOException {
        URL json;
        BufferedReader reader = null;

        try {
            json = new URL(url);
            reader = new BufferedReader(new InputStreamReader(json.openStream()));

            StringBuffer back = new StringBuffer();

            char[] chunk = new char[1024];
            int read;

            while ((read = reader.read(chunk)) != -1) {
                back.append(chunk, 0, read);
            }

            return back.toString();
        } finally {

            if (reader != null) {
                reader.close();
            }
        }
    }


    /**
     * Only 9-character numbers are masked, as "123456789" to "******789". Other non-empty lengths
     * pass through unchanged, and null or empty input gives null.
     */
    public static String redactNumber(String originalNumber) {

        String redactedNumber = originalNumber;

        if (TextUtils.isEmpty(originalNumber)) {
            redactedNumber = null;

        } else {
            if (originalNumber.length() == 9) {
                redactedNumber = "******" + originalNumber.substring(originalNumber.length() - 3);
            }
        }

        return redactedNumber;
    }


    /**
     * The store URL comes from the config table, and an empty URI is used when the row is missing.
     */
    public static void redirectToMarket(Context context) {
        try {
            String url = "";

            Config item = DatabaseUtils.getConfig(context, ConfigKey.GOOGLE_PLAY_URL.toString());

            if (item != null) {
                url = item.Value;
            }

            LogUtility.d(TAG, "redirect to Google Play... url :: " + url);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));

            // Any failure here, such as no handler for the URI, is silently swallowed.
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * The context must be an Activity whose application is SDMApplication. The method only updates
     * the in-memory Profile as strings and does nothing when no profile is loaded.
     */
    public static void savePointInfo(Context context, GetPointsResponse response) {
        SDMApplication application = (SDMApplication) ((Activity) context).getApplication();

        Profile profile = application.getProfile();

        if (profile != null) {
            profile.TotalPoints = response.PointBalance + "";
            profile.PointsValue = response.PointValue + "";
        }
    }


    /**
     * A null activity or the value -1 leaves the window untouched. Any other value becomes this
     * window's brightness override and does not change the system setting.
     */
    public static void setBrightness(Activity activity, float brightness) {
        if (activity == null) {
            return;

        } else if (brightness == -1) {
            return;
        }

        WindowManager.LayoutParams layoutpars = activity.getWindow().getAttributes();
        layoutpars.screenBrightness = brightness;

        activity.getWindow().setAttributes(layoutpars);
    }


    public static String setEmailMasked(String email) {
        String maskedEmail = email;

        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            String[] parts = email.split("[@]");
            if (parts.length == 2) {
                String encryption = parts[0].charAt(0) + "*****" + parts[0].charAt(parts[0].length() - 1);
                maskedEmail = encryption + "@" + parts[1];
            }
        }

        return maskedEmail;
    }


    /**
     * Any exception while showing the dialog, for example from a finishing activity, is printed
     * and ignored.
     */
    public static void showMessage(Activity activity, String message) {

        try {
            SDMDialog alertDialog = new SDMDialog(activity);
            alertDialog.setContentText(message);
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showMessageLocked(Activity activity, String message)
    {

        try {
            SDMDialog alertDialog = new SDMDialog(activity);
            alertDialog.setTitle(activity.getString(R.string.error_account_locked));
            alertDialog.setContentText(message);
            alertDialog.setPositiveButton(activity.getString(R.string.close));
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The retry button is added only when show is true, while the edit-and-retry and close buttons
     * are always present. Both listeners are attached to the SDMAlertDialog.
     */
    public static void showNoEmailServerError(Activity activity, String message, String title, String editAndRetry, String retry, SDMAlertDialog.SDMAlertDialogListener listener, SDMAlertDialog.SDMAlertNeutralDialogListener listenerNeutral, boolean show) {
        try {
            SDMAlertDialog alertDialog = new SDMAlertDialog(activity);
            alertDialog.setTitle(title);
            alertDialog.setContentText(message);

            if (show) {
                alertDialog.setPositiveButton(retry);
            }

            alertDialog.setNegativeButton(editAndRetry);
            alertDialog.setNeutralButton(activity.getString(R.string.close));
            alertDialog.setSDMAlertDialogListener(listener);
            alertDialog.setSDMNeutralDialogListener(listenerNeutral);
            alertDialog.dismissDialogOnBtnClicked(false);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The message text is looked up from the database by the server response code.
     */
    public static void showServerError(Activity activity, String code) {

        try {
            String errorMessage = DatabaseUtils.getResponseMessage(activity, code);

            SDMDialog alertDialog = new SDMDialog(activity);
            alertDialog.setTitle(activity.getString(R.string.error));
            alertDialog.setContentText(errorMessage);
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each of the positive and negative buttons is included only when its flag is set, and a close
     * button is always added.
     */
    public static void showServerError(Activity activity, String message, String title, String negativeText, String positiveText, SDMAlertDialog.SDMAlertDialogListener listener, SDMAlertDialog.SDMAlertNeutralDialogListener listenerNeutral, boolean showPositiveBot, boolean showNegativeBot) {

        try {
            SDMAlertDialog alertDialog = new SDMAlertDialog(activity);
            alertDialog.setTitle(title);
            alertDialog.setContentText(message);

            if (showPositiveBot) {
                alertDialog.setPositiveButton(positiveText);
            }

            if (showNegativeBot) {
                alertDialog.setNegativeButton(negativeText);
            }

            alertDialog.setNeutralButton(activity.getString(R.string.close));
            alertDialog.setSDMAlertDialogListener(listener);
            alertDialog.setSDMNeutralDialogListener(listenerNeutral);
            alertDialog.dismissDialogOnBtnClicked(false);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as the code-only overload, but the listener receives the dialog's button events.
     */
    public static void showServerError(Activity activity, String code, SDMDialog.SDMDialogListener listener) {

        try {
            String errorMessage = DatabaseUtils.getResponseMessage(activity, code);

            SDMDialog alertDialog = new SDMDialog(activity);
            alertDialog.setTitle(activity.getString(R.string.error));
            alertDialog.setContentText(errorMessage);
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setSDMDialogListener(listener);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The message is shown as given, with OK plus a caller-labelled negative button.
     */
    public static void showServerError(Activity activity, String message, String negativeText, SDMDialog.SDMDialogListener listener) {

        try {
            SDMDialog alertDialog = new SDMDialog(activity);
            alertDialog.setTitle(activity.getString(R.string.error));
            alertDialog.setContentText(message);
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(negativeText);
            alertDialog.setSDMDialogListener(listener);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showServerError(Activity activity, String title, String message) {

        try {
            SDMDialog alertDialog = new SDMDialog(activity);
            alertDialog.setTitle(title);
            alertDialog.setContentText(message);
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showServerError(Activity activity, String title, String message, String negativeText, SDMDialog.SDMDialogListener listener) {

        try {
            SDMDialog alertDialog = new SDMDialog(activity);
            alertDialog.setTitle(title);
            alertDialog.setContentText(message);
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.setNegativeButton(negativeText);
            alertDialog.setSDMDialogListener(listener);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showServerErrorMessage(Activity activity, String message) {

        try {
            SDMDialog alertDialog = new SDMDialog(activity);
            alertDialog.setTitle(activity.getString(R.string.error));
            alertDialog.setContentText(message);
            alertDialog.setPositiveButton(activity.getString(R.string.ok));
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies each coupon's Seen flag from the stored coupons with the same id. Coupons not yet
     * stored get false. Each coupon scans the whole stored list, so the cost grows as new count
     * times stored count.
     */
    public static void updateSeenStatus(Context context, List<Coupon> coupons) {
        List<Coupon> currentCoupons = DatabaseUtils.getCoupons(context);

        for (Coupon coupon : coupons) {
            boolean seen = checkCouponSeenStatus(coupon.CouponId, currentCoupons);
            coupon.Seen = seen;
        }

    }
}
