/*
 * Android application that publishes itself as a static singleton at process start and wires up
 * the Bluetooth pieces: a crash resolver, a receiver for adapter state and discovery changes, a
 * bound DummyService, a sync broadcast and the BluetoothLe service. Other classes reach the shared
 * executor, toast, crash resolver and receiver manager through getInstance, which works only once
 * onCreate has run.
 */
package brirera.ibeacon.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.widget.Toast;

import com.radiusnetworks.bluetoothcrashresolver.BluetoothCrashResolver;
import com.radiusnetworks.bluetoothcrashresolver.DummyService;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import brirera.ibeacon.sdk.database.DatabaseApplication;
import brirera.ibeacon.sdk.service.BluetoothLeService;
import brirera.ibeacon.sdk.settings.Debug;

import unnamed.DummyServiceConnection;
import unnamed.ReceiverManager;

/**
 *
 * Implements base methods
 *
 */
public class BrireraApplication extends DatabaseApplication {

    private static String simpleName = BrireraApplication.class.getSimpleName();

    private ServiceConnection serviceConnection = new DummyServiceConnection();
    private static BrireraApplication instance = null;
    private ReceiverManager receiverManager = null;
    private BluetoothCrashResolver crashResolver;

    private Toast toast;
    /**
     * The core pool is ten threads per available processor, so a four-core device keeps up to 40
     * core threads for scheduled work.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(10 * Runtime.getRuntime().availableProcessors());

    public ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }

    public static BrireraApplication getInstance() {
        // instance stays null until onCreate assigns it, so any call made before the application
        // is created throws instead of returning null.
        if (instance == null) {
            throw new NullPointerException(BrireraApplication.class.getSimpleName() + ".instance == null");
        } else {
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned right after super.onCreate and before the later steps, so code those steps
        // trigger can already call getInstance.
        instance = this;
        crashResolver = new BluetoothCrashResolver(this);

        // One Toast is built with empty text and reused; showToast only swaps its text before each
        // show.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        receiverManager = new ReceiverManager(this);

        // listen for bluetooth adapter state and discovery changes
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        receiverManager.context.registerReceiver(receiverManager.bluetoothStateReceiver, filter);
        // BIND_AUTO_CREATE starts DummyService if it is not running and keeps it alive while this
        // binding lasts.
        bindService(new Intent(this, DummyService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        sendBroadcast(new Intent("brirera.ibeacon.sdk.network.utils.SYNC"));

        BluetoothLeService.start(this);
    }

    /**
     * Failures from setText or show are swallowed, with the stack trace printed only when
     * Debug.isLog() is true.
     */
    public final void showToast(final String message) {
        try {
            toast.setText(message);
            toast.show();
        } catch (Exception e) {
            if (Debug.isLog()) {
                e.printStackTrace();
            }
        }
    }

    public final BluetoothCrashResolver getCrashResolver() {
        return crashResolver;
    }

    public final ReceiverManager getReceiverManager() {
        return receiverManager;
    }

    public static String getTag() {
        return simpleName;
    }
}
