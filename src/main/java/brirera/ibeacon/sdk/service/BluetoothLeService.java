/*
 * Runs beacon scanning as a started service whose on and off state follows the user preferences.
 * onCreate registers ServicePreferenceListener on the brirera_user_preferences file and applies
 * the current state once, so scanning can begin without waiting for a change. onDestroy
 * unregisters the listener and stops scanning. onPreferencesChanged is the switch. With a token it
 * enables the scanner and starts one BluetoothRestarter thread. Without one it interrupts that
 * thread and stops the scanner. The restarter field is the state these paths share.
 */
package brirera.ibeacon.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import unnamed.BeaconScanner;
import unnamed.BluetoothHelper;
import unnamed.BluetoothRestarter;
import unnamed.DeviceInfo;
import unnamed.ServicePreferenceListener;
import unnamed.UserManager;

/**
 * Scans for beacons while the user holds an access token.
 */
public class BluetoothLeService extends Service {
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new ServicePreferenceListener(this);
    private Thread restarter;

    /**
     * Starts the service only where the device has Bluetooth LE.
     */
    public static void start(Context context) {
        // On a device without Bluetooth LE this does nothing, so the service is not started there.
        if (BluetoothHelper.isBluetoothLeSupported(context)) {
            context.startService(new Intent(context, BluetoothLeService.class));
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, BluetoothLeService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceInfo.initialize();
        getUserPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
        onPreferencesChanged(this);
    }

    @Override
    public void onDestroy() {
        getUserPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        stopScanning();
        super.onDestroy();
    }

    /**
     * Scans while UserManager holds an access token, and stops scanning without one.
     */
    public static void onPreferencesChanged(BluetoothLeService service) {
        if (UserManager.getInstance().getUserData().hasAccessToken()) {
            BeaconScanner.getInstance().setScanningWithTimeout(true, 0);
            // The null check keeps repeated preference changes from starting a second restarter
            // thread.
            if (service.restarter == null) {
                service.restarter = new BluetoothRestarter();
                service.restarter.start();
            }
        } else {
            service.stopScanning();
        }
    }

    private void stopScanning() {
        if (restarter != null) {
            // Interrupting is the only stop signal the thread gets; the field is cleared so a
            // later token starts a fresh thread.
            restarter.interrupt();
            restarter = null;
        }
        BeaconScanner.getInstance().stopScanning();
    }

    private SharedPreferences getUserPreferences() {
        return getSharedPreferences("brirera_user_preferences", MODE_PRIVATE);
    }
}
