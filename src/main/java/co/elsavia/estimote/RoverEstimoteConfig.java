package co.elsavia.estimote;

import android.content.Context;

import co.elsavia.core.RoverConfig;

/**
 * Rover's settings for beacon detection: the proximity UUID of the beacons to look for.
 */
public class RoverEstimoteConfig extends RoverConfig {

    private String mUuid;

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    @Override
    protected android.content.SharedPreferences.Editor save(Context context) {
        android.content.SharedPreferences.Editor editor = super.save(context).putString("uuid", mUuid);
        editor.apply();
        return editor;
    }

    public static String getUuid(Context context) {
        return getString(context, "uuid");
    }
}
