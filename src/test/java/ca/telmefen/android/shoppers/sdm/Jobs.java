package ca.telmefen.android.shoppers.sdm;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ca.telmefen.android.shoppers.sdm.activities.IntroActivity;
import ca.telmefen.android.shoppers.sdm.activities.LoginActivity;

/** The user's steps that several jobs start with, done on the app's own screens. */
public final class Jobs {

    private Jobs() {
    }

    /** Taps a view of the screen shown. */
    public static void tap(AppHost host, int id) {
        View view = host.current().findViewById(id);
        if (view == null || !view.isShown()) {
            throw new AssertionError("no view " + host.current().getResources().getResourceEntryName(id) + " shown on "
                    + host.current().getClass().getSimpleName());
        }
        view.performClick();
        host.settle();
    }

    /** Types into a text field of the screen shown (within the view given, if any). */
    public static void type(AppHost host, int id, String text) {
        Activity activity = host.current();
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Logs in with a card number and a password from the screen the app shows. */
    public static AppHost logIn(AppHost host, String card, String password) {
        if (host.current() instanceof IntroActivity) {
            tap(host, R.id.get_started);
        }
        LoginActivity login = host.current(LoginActivity.class);
        EditText cardField = (EditText) login.findViewById(R.id.card_view_number).findViewById(R.id.edit_card_num);
        if (cardField.isShown()) {
            cardField.setText(card);
            tap(host, R.id.btn_login);
        }
        type(host, R.id.edit_pwd, password);
        tap(host, R.id.btn_login);
        return host;
    }
}
