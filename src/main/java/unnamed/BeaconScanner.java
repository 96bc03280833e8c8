/*
 * Lazily created singleton that starts and stops Bluetooth LE scanning and owns the registry of
 * seen beacons. The public setters all end in updateScan. On the main thread updateScan passes the
 * request to a ScanUpdateTask; on other threads it changes the adapter scan directly, unless the
 * crash resolver reports a recovery. Starting also runs a BeaconLossWatcher thread. A stop with
 * restart ends that thread, saves every tracked beacon, reports it lost and empties the registry.
 * A delayed ScanTimeoutTask ends a timed scan the same way.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.settings.Debug;

public class BeaconScanner {
    private static final String TAG = BeaconScanner.class.getSimpleName();
    private static BeaconScanner instance;
    /**
     * Read and written directly by BeaconScanCallback in the same package.
     */
    final BeaconRegistry beacons = new BeaconRegistry();
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning;
    /**
     * A Handler built this way binds to the looper of the thread that creates the scanner, and
     * that thread runs the delayed ScanTimeoutTask.
     */
    private Handler handler = new Handler();
    private BeaconLossWatcher lossWatcher;
    /**
     * One callback instance is kept so that stopLeScan receives the same object that startLeScan
     * registered.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BeaconScanCallback(this);

    private BeaconScanner() {
        this.bluetoothAdapter = BluetoothHelper.getBluetoothAdapter(BrireraApplication.getInstance());
    }

    public static BeaconScanner getInstance() {
        // Below API 18 callers get null and must check for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        } else {
            if (instance == null) {
                instance = new BeaconScanner();
            }

            return instance;
        }
    }

    public final void stopScanning() {
        // With enable false the timeout is ignored, so this stops at once with a restart, clearing
        // every tracked beacon.
        this.setScanningWithTimeout(false, 10000L);
    }

    public final void setScanningWithTimeout(boolean enable, long timeoutMillis) {
        if (enable) {
            // If a scan is already running the call does nothing and posts no second timeout; e.g.
            // (true, 5000) while idle posts a stop for 5000 ms later, then starts with a fresh
            // loss watcher.
            if (!this.scanning) {
                if (timeoutMillis > 0L) {
                    this.handler.postDelayed(new ScanTimeoutTask(this), timeoutMillis);
                }

                this.updateScan(true, true);
            }
        } else {
            this.updateScan(false, true);
        }

    }

    public final void setScanning(boolean enable) {
        // Without restart, an existing loss watcher and the tracked beacons are left in place.
        this.updateScan(enable, false);
    }

    void updateScan(boolean enable, boolean restart) {
        // On the main thread the work is handed to a background task.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            (new ScanUpdateTask(this, enable, restart)).execute();
        } else {
            // While the crash resolver is recovering, the request is dropped and the scanning flag
            // is left unchanged.
            if (BrireraApplication.getInstance().getCrashResolver().recoveryInProgress) {
                if (Debug.isLog()) {
                    Log.w(TAG, "Bluetoothcrashresolver isRecoveryInProgress is true");
                }

            } else {
                if (this.bluetoothAdapter == null) {
                    this.bluetoothAdapter = BluetoothHelper.getBluetoothAdapter(BrireraApplication.getInstance());
                }

                try {

                // The flag is set before the adapter checks, so it reads true even when the
                // adapter is missing or off and no scan started.
                this.scanning = enable;
                if (enable) {
                    if (this.bluetoothAdapter != null) {
                        if (this.bluetoothAdapter.isEnabled()) {
                            this.bluetoothAdapter.startLeScan(this.leScanCallback);
                        }
                    }

                    if (restart || this.lossWatcher == null) {
                        // The previous watcher thread is interrupted before its replacement is
                        // started.
                        if (this.lossWatcher != null && this.lossWatcher.isAlive()) {
                            this.lossWatcher.interrupt();
                        }

                        this.lossWatcher = new BeaconLossWatcher();
                        this.lossWatcher.start();
                    }
                } else {
                    if (this.bluetoothAdapter != null) {
                        this.bluetoothAdapter.stopLeScan(this.leScanCallback);
                    }

                    if (restart) {
                        if (this.lossWatcher != null) {
                            this.lossWatcher.interrupt();
                            this.lossWatcher = null;
                        }

                        // A stop without restart skips this loop and keeps all beacons tracked.
                        Iterator<String> keys = this.beacons.getMap().keySet().iterator();

                        while(keys.hasNext()) {
                            String key = keys.next();
                            Beacon beacon = this.beacons.getMap().get(key);
                            if (beacon != null) {
                                BeaconCache.saveBeacon(beacon);
                                BeaconExitNotifier.onBeaconLost(beacon);
                                beacon.getMovementContent().reset();
                                beacon.getTimeTriggeredContent().reset();
                            }
                        }

                        if (Debug.isLog()) {
                            Log.i(TAG, "Lose all iBeacons");
                        }

                        this.beacons.getMap().clear();
                    }

                }

                } catch (Exception e) {
                    // Failures are printed and otherwise ignored, and the scanning flag keeps the
                    // value already set.
                    e.printStackTrace();
                }

            }
        }
    }

    public final boolean isScanning() {
        return this.scanning;
    }

    public final BeaconRegistry getBeacons() {
        return this.beacons;
    }
}
