package ca.telmefen.android.shoppers.sdm;

/** The user's steps that several jobs start with, done through the app's own screens. */
public final class Jobs {

    private Jobs() {
    }

    /** Logs in from wherever the app landed. */
    public static AppHost logIn(AppHost host, String card, String password) {
        throw new UnsupportedOperationException("not yet");
    }
}
