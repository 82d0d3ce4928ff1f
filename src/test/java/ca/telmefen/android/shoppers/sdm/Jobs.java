/*
 * Drives the app's screens the way a user would in Robolectric tests, finding views by id or by
 * shown text. It then either calls their click directly or sends MotionEvents through the window
 * root. Every action ends with host.settle(), so the next step sees its results. touch, dragUp and
 * swipeItem build gestures from each view's window location, while tap, tapText and tapItem skip
 * hit testing. The private find and under walk the view tree, for text and for the clickable view
 * at a point. logIn and logInNearYongeAndBloor chain these steps into the logins that jobs share.
 */
package ca.telmefen.android.shoppers.sdm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ca.telmefen.android.shoppers.sdm.activities.IntroActivity;
import ca.telmefen.android.shoppers.sdm.activities.LoginActivity;

/** The user's steps that several jobs start with, done on the app's own screens. */
public final class Jobs {

    private Jobs() {
    }

    /** Taps a view of the screen shown. */
    public static void tap(AppHost host, int id) {
        // findViewById searches only the current activity, not a dialog, and a missing or hidden
        // view fails with its resource entry name instead of a NullPointerException.
        View view = host.current().findViewById(id);
        if (view == null || !view.isShown()) {
            throw new AssertionError("no view " + host.current().getResources().getResourceEntryName(id) + " shown on "
                    + host.current().getClass().getSimpleName());
        }
        // performClick calls the click handling directly, so overlap, size and position are never
        // checked here; touch checks them.
        view.performClick();
        host.settle();
    }

    /**
     * The finger taps the middle of a view where it shows: it must lie whole on its window, not be 0 px, and
     * take the touch itself (not a view over it).
     */
    public static void touch(AppHost host, View view) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String name = nameOf(view);
        // The view must fit wholly inside the root: a 100x40 view at 300,710 in a 360x740 window
        // fails, since 710 + 40 > 740.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || at[0] < 0 || at[1] < 0
                || at[0] + view.getWidth() > window.getWidth() || at[1] + view.getHeight() > window.getHeight()) {
            throw new AssertionError(name + " is not on the screen of " + host.current().getClass().getSimpleName() + ": "
                    + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1]);
        }
        // A one-element array lets the anonymous delegate set a flag that the method reads after
        // dispatch; performClick sends TYPE_VIEW_CLICKED, so the flag shows that this view's own
        // click ran.
        boolean[] clicked = {false};
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View clickedView, int eventType) {
                clicked[0] |= eventType == android.view.accessibility.AccessibilityEvent.TYPE_VIEW_CLICKED;
                super.sendAccessibilityEvent(clickedView, eventType);
            }
        });
        // Aims at the centre: a 200x48 view at 80,300 is touched at 180,324.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        // Both events go to the root so normal dispatch picks the target, and a view drawn over
        // this one takes them instead; the UP comes 50 ms after the DOWN, well short of a long
        // press.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
        // The delegate is removed only after settle, so clicks posted during the gesture still
        // count and none after it do.
        view.setAccessibilityDelegate(null);
        if (!clicked[0]) {
            // Names the clickable view lying at the point, so a failure shows what covered the
            // target.
            View over = under(window, x, y);
            throw new AssertionError(name + " did not take the touch on " + host.current().getClass().getSimpleName() + ", "
                    + (over == null ? "nothing" : nameOf(over)) + " lies over it");
        }
    }

    /**
     * Views without a positive id fall back to toString, since getResourceEntryName needs a real
     * resource id.
     */
    private static String nameOf(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
    }

    private static View under(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Bounds are half-open: a point exactly on the right or bottom edge lies outside, and an
        // INVISIBLE or GONE view hides nothing.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are checked last to first, matching the default drawing order, so the
            // top-most branch wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = under(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns the deepest clickable view in the top-most branch under the point, or null when
        // nothing there is clickable.
        return view.isClickable() ? view : null;
    }

    public static void touch(AppHost host, int id) {
        // A showing dialog is searched first, so an id present in both dialog and activity
        // resolves to the dialog's view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        touch(host, view != null ? view : host.current().findViewById(id));
    }

    /** The finger drags a view up by the distance given, as it pulls up the bottom bar's menu. */
    public static void dragUp(AppHost host, int id, int distance) {
        View view = host.current().findViewById(id);
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // The grip point is the middle of the part of the view inside the window: a 400-px-high
        // view at y=600 in a 740-px window is held at 600 + 140/2 = 670.
        float y = at[1] + Math.min(view.getHeight(), window.getHeight() - at[1]) / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, spread the distance evenly: with 300, each step rises 30 px to
        // end at y - 300, which the UP at 110 ms repeats.
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y - distance * step / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y - distance, 0));
        host.settle();
    }

    /** Taps the first view, top to bottom, that shows the text on the screen shown. */
    public static void tapText(AppHost host, String text) {
        // Searching from the decor view includes every shown view of the window, depth-first in
        // child order.
        View view = find(host.current().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + host.current().getClass().getSimpleName() + ": " + host.screenTexts());
        }
        // A matching text view is often not clickable itself, so the click climbs to the nearest
        // clickable ancestor; with none, it stops at the root view and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle();
    }

    /** The item of a list (or grid) on the screen shown that shows the text. */
    public static View item(AppHost host, int listId, String text) {
        android.widget.AbsListView list = (android.widget.AbsListView) host.current().findViewById(listId);
        // Only the children the list has laid out are checked, so an item scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item \"" + text + "\" in the list on " + host.current().getClass().getSimpleName());
    }

    /** Taps the item of a list (or grid) that shows the text. */
    public static void tapItem(AppHost host, int listId, String text) {
        android.widget.AbsListView list = (android.widget.AbsListView) host.current().findViewById(listId);
        View row = item(host, listId, text);
        // performItemClick reports the position and id to the list's item-click handling, which a
        // plain click on the row would not.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    /** The finger drags the item of a list that shows the text sideways across the screen. */
    public static void swipeItem(AppHost host, int listId, String text) {
        android.widget.AbsListView list = (android.widget.AbsListView) host.current().findViewById(listId);
        View row = item(host, listId, text);
        // getTop is relative to the list, and the events go to the list itself, so all coordinates
        // are in its space.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves every 30 px from x=40 to 10 px short of the right edge, timed at x ms: a 360-px
        // list gets moves at 40, 70 … 340.
        for (int x = 40; x <= list.getWidth() - 10; x += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + list.getWidth(), MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        // The swipe counts as done once the text is gone from the screen; otherwise waitUntil
        // fails after its time limit.
        waitUntil(host, () -> !host.screenTexts().contains(text));
    }

    private static View find(View view, String text) {
        // isShown is false under any hidden ancestor, so a hidden branch is skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals needs the whole text to match exactly, so a partial match is not found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app run (its clock moving) until the condition holds. */
    public static void waitUntil(AppHost host, java.util.function.BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, not the app's clock, so a condition that never
        // holds fails after as many settle calls as fit in it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + host.current().getClass().getSimpleName() + ": " + host.screenTexts());
            }
            host.settle();
        }
    }

    /** Types into a text field of the screen shown (within the view given, if any). */
    public static void type(AppHost host, int id, String text) {
        // setText replaces the text outright, with no key events, and no settle follows.
        Activity activity = host.current();
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a button of the dialog the screen shows. */
    public static void tapDialog(AppHost host, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog shows on " + host.current().getClass().getSimpleName());
        }
        // The button is clicked directly, with no hit test.
        dialog.findViewById(id).performClick();
        host.settle();
    }

    /** The text of the dialog shown, if one shows. */
    public static String dialogText(AppHost host) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null, not an empty text, when no dialog shows.
        return dialog != null && dialog.isShowing() ? AppHost.visibleTexts(dialog.getWindow().getDecorView()).toString() : null;
    }

    /** Logs in with a card number and a password from the screen the app shows. */
    public static AppHost logIn(AppHost host, String card, String password) {
        return logIn(host, card, password, false);
    }

    public static AppHost logIn(AppHost host, String card, String password, boolean rememberMe) {
        // From the intro screen, get_started leads to login first.
        if (host.current() instanceof IntroActivity) {
            tap(host, R.id.get_started);
        }
        LoginActivity login = host.current(LoginActivity.class);
        EditText cardField = (EditText) login.findViewById(R.id.card_view_number).findViewById(R.id.edit_card_num);
        // When the card field shows, the card and remember-me go in, and a first login tap moves
        // on to the password; when it is hidden, only the password step runs.
        if (cardField.isShown()) {
            cardField.setText(card);
            ((CheckBox) login.findViewById(R.id.login_remember_me)).setChecked(rememberMe);
            tap(host, R.id.btn_login);
        }
        type(host, R.id.edit_pwd, password);
        tap(host, R.id.btn_login);
        return host;
    }

    /** Logs in with the device located near Yonge and Bloor, once the app knows its closest store. */
    public static AppHost logInNearYongeAndBloor() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and an enabled GPS provider are set before the app launches, so they hold
        // from its first location request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost host = logIn(AppHost.launchApp(), "123456789", "Optimum2018!");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.6700);
        here.setLongitude(-79.3870);
        // The fix is given only after login; the wait then runs the app until getClosestStore
        // returns a store.
        shadowOf(locations).simulateLocation(here);
        waitUntil(host, () -> ((SDMApplication) app).getClosestStore() != null);
        return host;
    }
}
