/*
 * Runs a thread that restarts beacon scanning every 3 seconds. After 1.5 s it stops the scanner if
 * Bluetooth discovery is not running, and after another 1.5 s it starts the scanner again under
 * the same condition. While the adapter reports discovery, the scanner state is left alone.
 * Interrupting the thread during either sleep ends the loop.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.settings.Debug;

public class BluetoothRestarter extends Thread {
    private static final String tag = BluetoothRestarter.class.getSimpleName();

    @Override
    public void run() {
        Thread.currentThread().setName("BluetoothLeService Restarter thread");
        if (Debug.isLog()) {
            Log.i(tag, Thread.currentThread().getName() + " started");
        }

        while (true) {
            if (Debug.isLog()) {
                Log.i(tag, Thread.currentThread().getName() + " update");
            }

            try {
                Thread.sleep(1500);
                BluetoothAdapter bluetoothAdapter = BluetoothHelper.getBluetoothAdapter(BrireraApplication.getInstance());
                // A null adapter counts as not discovering, so scanning is still toggled when no
                // Bluetooth adapter is available.
                if((bluetoothAdapter == null || !bluetoothAdapter.isDiscovering()) && BeaconScanner.getInstance().isScanning()) {
                    BeaconScanner.getInstance().setScanning(false);
                }
                Thread.sleep(1500);
                // The adapter state is read again because discovery may have started during the
                // sleep.
                bluetoothAdapter = BluetoothHelper.getBluetoothAdapter(BrireraApplication.getInstance());
                if((bluetoothAdapter == null || !bluetoothAdapter.isDiscovering())
                        && !BeaconScanner.getInstance().isScanning()) {
                    BeaconScanner.getInstance().setScanning(true);
                }
            } catch (InterruptedException e) {
                if (Debug.isLog()) {
                    Log.i(tag, "Interrupt");
                }
                break;
            }
        }

        if (Debug.isLog()) {
            Log.i(tag, Thread.currentThread().getName() + " finished");
        }
    }
}
