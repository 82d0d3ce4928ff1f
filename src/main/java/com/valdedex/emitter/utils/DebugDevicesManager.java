/*
 * Keeps one process-wide set of device ids, read from an asset file named "r1DebugDevices". The
 * file is looked up first at the asset root and then under "www". init marks the manager as
 * initialised and loads the file, and isAllowed then checks an advertising id against the set. A
 * single line equal to the superDevice constant makes every id allowed, empty ones included.
 */
package com.valdedex.emitter.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;

public class DebugDevicesManager {

    private static DebugDevicesManager instance = new DebugDevicesManager();

    private HashSet<String> allowedDevices;

    /**
     * Set once the superDevice line is seen and never cleared, so from then on it overrides the
     * set for the rest of the process.
     */
    private boolean alwaysAllowed;

    private boolean inited;

    private static final String superDevice = "12345678-1234-1234-1234-123456789012"; // have access from all devices

    public static DebugDevicesManager getInstance(){
        return instance;
    }

    private DebugDevicesManager() {
        allowedDevices = new HashSet<String>();
    }

    private void loadAllowedDevices(Context context){
        if (context != null) {
            BufferedReader r = null;
            InputStream src = null;
            try {
                // The root copy wins, and the "www" copy is read only when the root has none.
                if(Arrays.asList(context.getResources().getAssets().list("")).contains("r1DebugDevices")){
                    src = context.getAssets().open("r1DebugDevices");
                }
                else if(Arrays.asList(context.getResources().getAssets().list("www")).contains("r1DebugDevices")) {
                    src = context.getAssets().open("www/r1DebugDevices");
                }
                if(src != null) {
                    r = new BufferedReader(new InputStreamReader(src));
                    String s;
                    // Counts every line read, blank ones too. The loop stops after the 201st line,
                    // because i then becomes 201, which exceeds 200.
                    int i = 0;
                    while ((s = r.readLine()) != null) {
                        s = s.trim();
                        if (!TextUtils.isEmpty(s)){
                            // Duplicates collapse in the HashSet, and repeated init calls add to
                            // the entries already there.
                            allowedDevices.add(s);
                            if(superDevice.equals(s)){
                                alwaysAllowed = true;
                            }
                        }
                        i++;
                        if(i > 200)
                            break;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (r != null) {
                    try {
                        // Closing the reader also closes the asset stream it wraps.
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void init(Context context){
        // Set before loading, so isInited returns true even when the context is null or no file is
        // found.
        inited = true;
        loadAllowedDevices(context);
    }

    public boolean isAllowed(String advId){
        if(alwaysAllowed){
            return true;
        }
        else if(TextUtils.isEmpty(advId)){
            return false;
        }
        else {
            return allowedDevices.contains(advId);
        }
    }

    public boolean isInited() {
        return inited;
    }
}
