/*
 * Turns Bluetooth LE scan results into region enter and exit events. The scan callback parses each
 * advertisement into a region and hands it to onBeaconSeen, which stamps the region's last-seen
 * time in a shared map and reports an entry the first time. A check on the main thread's handler
 * runs every ten seconds, reporting an exit and dropping any region silent for thirty seconds. No
 * event arrives until startMonitoring has started a scan, and stopMonitoring empties the map
 * without reporting exits.
 */
package co.elsavia.estimote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import co.elsavia.core.RoverConfig;
import co.elsavia.core.model.RVBeaconRegion;

/**
 * Watches for the iBeacons of the configured UUID with Bluetooth LE scans: a
 * region is entered when one of its beacons is first heard, and left when none
 * has been heard for a while.
 */
public class RegionManager {

    public static final String TAG = RegionManager.class.getSimpleName();

    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final long EXIT_DELAY_MILLIS = 30000;

    public interface IRegionManagerListener {
        void onEnterRegion(RegionManager manager, RVBeaconRegion region);

        void onExitRegion(RegionManager manager, RVBeaconRegion region);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each region to the elapsedRealtime of its last advertisement. Its keys are the current
     * regions, and while it is non-empty the exit check keeps rescheduling itself.
     */
    private final Map<RVBeaconRegion, Long> mLastSeen = new HashMap<>();
    private IRegionManagerListener mListener;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            RVBeaconRegion region = toRegion(result.getScanRecord());
            if (region != null) {
                onBeaconSeen(region);
            }
        }
    };

    private final Runnable mExitCheck = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            Iterator<Map.Entry<RVBeaconRegion, Long>> entries = mLastSeen.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<RVBeaconRegion, Long> entry = entries.next();
                // Example: a region last heard at t=0 survives checks at 10 and 20 s and is
                // removed at the first check once 30 s have passed, so the exit comes 30 to 40 s
                // after its last advertisement.
                if (now - entry.getValue() >= EXIT_DELAY_MILLIS) {
                    // Removing through the iterator lets entries go during the loop without a
                    // ConcurrentModificationException.
                    entries.remove();
                    if (mListener != null) {
                        mListener.onExitRegion(RegionManager.this, entry.getKey());
                    }
                }
            }
            // The check stops once no region remains; onBeaconSeen restarts it at the next entry.
            if (!mLastSeen.isEmpty()) {
                mHandler.postDelayed(this, EXIT_DELAY_MILLIS / 3);
            }
        }
    };

    public RegionManager(Context context) {
        mContext = context;
    }

    public void setListener(IRegionManagerListener listener) {
        mListener = listener;
    }

    public List<RVBeaconRegion> getCurrentRegions() {
        return new ArrayList<>(mLastSeen.keySet());
    }

    public void startMonitoring() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // With no Bluetooth service, no adapter, Bluetooth off or no LE scanner, the call ends
        // quietly and leaves mScanner null.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            Log.i(TAG, "Bluetooth LE is off: no beacon monitoring");
            return;
        }
        try {
            mScanner = adapter.getBluetoothLeScanner();
            mScanner.startScan(mScanCallback);
        } catch (SecurityException e) {
            Log.i(TAG, "No permission to scan for beacons");
            // Reset so stopMonitoring does not try to stop a scan that never started.
            mScanner = null;
        }
    }

    public void stopMonitoring() {
        if (mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (SecurityException e) {
                Log.i(TAG, "No permission to stop the beacon scan");
            }
            mScanner = null;
        }
        mHandler.removeCallbacks(mExitCheck);
        // Regions are forgotten without onExitRegion, so listeners get no exit for regions that
        // are current at stop time.
        mLastSeen.clear();
    }

    private void onBeaconSeen(RVBeaconRegion region) {
        // Only a region missing from the map counts as an entry; later advertisements only refresh
        // its time.
        boolean entered = !mLastSeen.containsKey(region);
        mLastSeen.put(region, SystemClock.elapsedRealtime());
        if (entered) {
            // Removing first keeps a single pending check, which restarts ten seconds after each
            // new entry.
            mHandler.removeCallbacks(mExitCheck);
            mHandler.postDelayed(mExitCheck, EXIT_DELAY_MILLIS / 3);
            if (mListener != null) {
                mListener.onEnterRegion(this, region);
            }
        }
    }

    /**
     * The region of an iBeacon advertisement of the configured UUID (Apple's
     * manufacturer data: 0x02 0x15, the UUID, the major and the minor), or null.
     */
    private RVBeaconRegion toRegion(ScanRecord record) {
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        // The 22 bytes are the two prefix bytes, 16 bytes of UUID, and two bytes each for major
        // and minor.
        if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        // The buffer starts after the prefix and spans 20 bytes. ByteBuffer reads big-endian by
        // default, so the two longs give the UUID in advertised order.
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 20);
        String uuid = new UUID(buffer.getLong(), buffer.getLong()).toString().toUpperCase(Locale.US);
        // Masking makes the values unsigned: bytes FF FF read as -1 and become 65535.
        int major = buffer.getShort() & 0xFFFF;
        int minor = buffer.getShort() & 0xFFFF;
        String wanted = RoverEstimoteConfig.getUuid(mContext);
        // With no configured UUID every iBeacon is accepted. The comparison ignores case because
        // the parsed UUID is upper-cased.
        if (wanted != null && !wanted.equalsIgnoreCase(uuid)) {
            if (RoverConfig.isDebugLoggingEnabled(mContext)) {
                Log.d(TAG, "Ignoring beacon " + uuid);
            }
            return null;
        }
        return new RVBeaconRegion(uuid, major, minor);
    }
}
