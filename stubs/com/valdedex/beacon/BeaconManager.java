/*
 * Stand-in for the iBeacon library the R1 geofence SDK ships, which can't be had: it monitors
 * regions with Android's own Bluetooth LE scanner. A region is entered when one of its iBeacons
 * is first heard and left when none has been heard for ten seconds. Ranging is not offered.
 */
package com.valdedex.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Monitors regions with Android's Bluetooth LE scanner, which runs only while a consumer is bound
 * and Bluetooth is on. Scans use low-power mode in the background and low-latency otherwise. Each
 * iBeacon heard is matched against the monitored regions. A region's first match reports entry,
 * and a check every five seconds reports exit once it has gone unheard for ten.
 */
public class BeaconManager {

    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final long EXIT_MILLIS = 10000;

    private static BeaconManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BeaconConsumer> mConsumers = new ArrayList<>();
    private final List<Region> mMonitored = new ArrayList<>();
    private final Map<Region, Long> mInside = new HashMap<>();
    private MonitorNotifier mNotifier;
    private BluetoothLeScanner mScanner;
    private boolean mBackground;

    private final ScanCallback mCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            heard(result.getScanRecord());
        }
    };

    private final Runnable mExitCheck = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            for (Region region : new ArrayList<>(mInside.keySet())) {
                if (now - mInside.get(region) >= EXIT_MILLIS) {
                    mInside.remove(region);
                    if (mNotifier != null) {
                        mNotifier.didExitRegion(region);
                        mNotifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
                    }
                }
            }
            if (!mInside.isEmpty()) {
                mHandler.postDelayed(this, EXIT_MILLIS / 2);
            }
        }
    };

    private BeaconManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (sInstance == null) {
            sInstance = new BeaconManager(context);
        }
        return sInstance;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /** Whether Bluetooth is on. */
    public boolean checkAvailability() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean isDeviceSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void bind(final BeaconConsumer consumer) {
        if (!mConsumers.contains(consumer)) {
            mConsumers.add(consumer);
            restartScan();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    consumer.onIBeaconServiceConnect();
                }
            });
        }
    }

    public void unBind(BeaconConsumer consumer) {
        mConsumers.remove(consumer);
        if (mConsumers.isEmpty()) {
            stopScan();
        }
    }

    public boolean isBound(BeaconConsumer consumer) {
        return mConsumers.contains(consumer);
    }

    /** In the background the scan saves power. */
    public void setBackgroundMode(BeaconConsumer consumer, boolean background) {
        if (mBackground != background) {
            mBackground = background;
            restartScan();
        }
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        mNotifier = notifier;
    }

    public Collection<Region> getMonitoredRegions() {
        return new ArrayList<>(mMonitored);
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        if (!mMonitored.contains(region)) {
            mMonitored.add(region);
        }
    }

    public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        mMonitored.remove(region);
        mInside.remove(region);
    }

    /**
     * Has an empty body, as ranging isn't offered in this stub; in the library it stops ranging
     * the region.
     */
    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
    }

    public void removeAllMonitoredRegions() throws RemoteException {
        mMonitored.clear();
        mInside.clear();
    }

    private void restartScan() {
        stopScan();
        BluetoothAdapter adapter = adapter();
        if (mConsumers.isEmpty() || adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(
                mBackground ? ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        try {
            mScanner = adapter.getBluetoothLeScanner();
            mScanner.startScan(null, settings, mCallback);
        } catch (SecurityException e) {
            mScanner = null;
        }
    }

    private void stopScan() {
        if (mScanner != null) {
            try {
                mScanner.stopScan(mCallback);
            } catch (SecurityException e) {
                // the scan ends with the permission
            }
            mScanner = null;
        }
    }

    /** An iBeacon advertisement: Apple's manufacturer data 0x02 0x15, the UUID, the major and the minor. */
    private void heard(ScanRecord record) {
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
        String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString();
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        for (Region region : new ArrayList<>(mMonitored)) {
            if (region.matches(uuid, major, minor)) {
                boolean entered = !mInside.containsKey(region);
                mInside.put(region, SystemClock.elapsedRealtime());
                if (entered) {
                    mHandler.removeCallbacks(mExitCheck);
                    mHandler.postDelayed(mExitCheck, EXIT_MILLIS / 2);
                    if (mNotifier != null) {
                        mNotifier.didEnterRegion(region);
                        mNotifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
                    }
                }
            }
        }
    }
}
