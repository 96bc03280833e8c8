/*
 * Stand-in for the DummyService of Radius Networks' Bluetooth crash-resolver module, which no
 * registry serves: a service that only lets itself be bound.
 */
package com.radiusnetworks.bluetoothcrashresolver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DummyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
