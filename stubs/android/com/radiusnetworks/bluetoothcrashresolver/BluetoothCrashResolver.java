/*
 * Stand-in for the crash resolver of Radius Networks' Bluetooth crash-resolver module, which no
 * registry serves, written from the SDK's calls. The Bluetooth LE stack keeps a list of the device
 * addresses it has seen and fails once that list is full; this class counts the distinct addresses
 * and, at the limit, stops the LE scan and starts a discovery, which empties the stack's list.
 */
package com.radiusnetworks.bluetoothcrashresolver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class BluetoothCrashResolver {
    private static final int DISTINCT_ADDRESS_LIMIT = 1990;

    public boolean recoveryInProgress = false;

    private final Context context;
    private final Set<String> addresses = new HashSet<String>();

    public BluetoothCrashResolver(Context context) {
        this.context = context;
    }

    public void onDeviceScanned(BluetoothDevice device, BluetoothAdapter.LeScanCallback callback) {
        synchronized (addresses) {
            addresses.add(device.getAddress());
            if (addresses.size() < DISTINCT_ADDRESS_LIMIT) {
                return;
            }
            addresses.clear();
        }
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.stopLeScan(callback);
        recoveryInProgress = true;
        adapter.startDiscovery();
    }
}
