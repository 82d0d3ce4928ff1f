/*
 * A singleton that joins the visit manager to the app's experience. The visit manager reports
 * every visit event to this listener. shouldCreateVisit asks the experience, posts the visit to
 * the Rover service, and lets the visit start only when the service answers. The other events go
 * to the experience along with the context and the visit's location. setup must run first, and
 * setExperience must run before visits can start, because shouldCreateVisit refuses every visit
 * while no experience is set.
 */
package co.elsavia.estimote;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import co.elsavia.core.IRoverExperience;
import co.elsavia.core.IVisitManager;
import co.elsavia.core.RoverConfig;
import co.elsavia.core.model.RVTouchpoint;
import co.elsavia.core.model.RVVisit;

/**
 * Rover's entry point: it watches beacons and geofences (through the visit
 * manager), asks the Rover service what each visited location offers, and hands
 * the visit's events to the app's experience.
 */
public class Rover implements IVisitManager.IVisitListener {

    public static final String TAG = Rover.class.getSimpleName();

    private static Rover sRover;

    private final Context mContext;
    private final VisitManager mVisitManager;
    private IRoverExperience mExperience;

    private Rover(Context context) {
        mContext = context.getApplicationContext();
        mVisitManager = new VisitManager((Application) mContext);
        // The listener is set once here, so every visit event of this manager comes back to this
        // instance.
        mVisitManager.setVisitListener(this);
    }

    public static synchronized Rover setup(Context context, RoverEstimoteConfig config) {
        // The configuration is saved on every call, but the Rover is built only on the first call;
        // later calls store their settings and return that first instance.
        config.save(context);
        if (sRover == null) {
            sRover = new Rover(context);
        }
        return sRover;
    }

    public void setExperience(IRoverExperience experience) {
        mExperience = experience;
    }

    public void start() {
        mVisitManager.startMonitoring();
    }

    public void stop() {
        mVisitManager.stopMonitoring();
    }

    // ------------------------------------------------------------------ visit events

    /**
     * A visit starts when the experience wants it and the Rover service knows the
     * location of its beacon or geofence; the service's answer fills the visit.
     */
    @Override
    public boolean shouldCreateVisit(IVisitManager manager, RVVisit visit) {
        // Without an experience, or when the experience declines, no request is made and no visit
        // starts.
        if (mExperience == null || !mExperience.shouldCreateVisit(mContext, visit)) {
            return false;
        }
        // postVisit does blocking network I/O inside the visit manager's callback.
        RVVisit served = postVisit(visit);
        if (served == null) {
            return false;
        }
        // The answer is applied to the visit the manager holds, so the experience sees that object
        // rather than the parsed copy.
        visit.update(served);
        mExperience.onCreateVisit(mContext, visit);
        // A new visit also counts as entering its location, so the experience gets onCreateVisit
        // and then onEnterLocation.
        mExperience.onEnterLocation(mContext, visit, visit.getLocation());
        return true;
    }

    @Override
    public void onEnterLocation(IVisitManager manager, RVVisit visit) {
        mExperience.onEnterLocation(mContext, visit, visit.getLocation());
    }

    @Override
    public void onEnterTouchpoint(IVisitManager manager, RVTouchpoint touchpoint, RVVisit visit) {
        mExperience.onEnterTouchpoint(mContext, visit, touchpoint);
    }

    @Override
    public void onExitTouchpoint(IVisitManager manager, RVTouchpoint touchpoint, RVVisit visit) {
        mExperience.onExitTouchpoint(mContext, visit, touchpoint);
    }

    @Override
    public void onPotentiallyExitLocation(IVisitManager manager, RVVisit visit) {
        // The keep-alive time is taken in minutes: a keep-alive of 5 gives a time 300000 ms after
        // now.
        mExperience.onPotentiallyExitLocation(mContext, visit, visit.getLocation(),
                System.currentTimeMillis() + visit.getKeepAliveTime() * 60000);
    }

    @Override
    public void onVisitExpire(IVisitManager manager, RVVisit visit) {
        mExperience.onVisitExpire(mContext, visit);
    }

    // ------------------------------------------------------------------ the Rover service

    /**
     * Posts the visit (customer, time, beacon region or geofence) to the Rover
     * service; it answers with the location, its touchpoints and decks, or with
     * an error when it knows no location there.
     */
    private RVVisit postVisit(RVVisit visit) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // UTC zone and the literal Z write the time in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject body = new JsonObject();
        // A missing customer or timestamp is added as a JSON null rather than left out.
        body.addProperty("customerId", visit.getCustomer() == null ? null : visit.getCustomer().getCustomerId());
        body.addProperty("timestamp", visit.getTimeStamp() == null ? null : format.format(visit.getTimeStamp()));
        if (visit.getBeaconRegion() != null) {
            body.addProperty("beaconRegion", visit.getBeaconRegion().getId());
        }
        body.addProperty("touchpointId", visit.getTouchpointId());
        try {
            // The "visits" path is appended to the configured API URL with no separator.
            HttpURLConnection connection = (HttpURLConnection) new URL(RoverConfig.getApiUrl(mContext) + "visits").openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-Rover-Application-Id", RoverConfig.getAppId(mContext));
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // Any status other than 200 gives null, which refuses the visit.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return new Gson().fromJson(read(connection.getInputStream()), RVVisit.class);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A network failure also refuses the visit; there is no retry.
            Log.w(TAG, "Could not reach the Rover service: " + e.getMessage());
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
        // across two 4096-byte reads still decodes whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
