/*
 * Receives each Bluetooth LE advertisement, reports the device to the crash resolver, parses the
 * record with the signal strength and adds any resulting Beacon to the owning scanner's registry.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.settings.Debug;

final class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {
     private BeaconScanner owner;

    BeaconScanCallback(BeaconScanner owner) {
        this.owner = owner;
    }

    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            BrireraApplication.getInstance().getCrashResolver().onDeviceScanned(device, this);
            BeaconParser parsed = BeaconParser.parse(scanRecord, rssi);
            // Records the parser cannot turn into a beacon are dropped without touching the
            // registry.
            if (parsed == null) {
                return;
            }

            Beacon beacon = new Beacon(parsed);

            this.owner.beacons.addBeacon(beacon);
        } catch (Exception e) {
            if (Debug.isLog()) {
                e.printStackTrace();
            }
        }

    }
}
