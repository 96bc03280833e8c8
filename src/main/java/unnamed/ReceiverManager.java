package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.koushikdutta.async.http.AsyncHttpRequest;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.service.BluetoothLeService;

/**
 * Holds the application's Bluetooth state receiver and prepares requests to the server.
 */
public final class ReceiverManager {
    public final Context context;

    /**
     * A finished discovery ends the crash resolver's recovery; Bluetooth switched on starts the
     * scanning service and switched off stops it.
     */
    public final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                BrireraApplication.getInstance().getCrashResolver().recoveryInProgress = false;
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR as the default means a missing extra matches neither ON nor OFF.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Intermediate states such as turning on and turning off are ignored.
                if (state == BluetoothAdapter.STATE_ON) {
                    // start checks for Bluetooth LE itself, so no check is needed here.
                    BluetoothLeService.start(context);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    BluetoothLeService.stop(context);
                }
            }
        }
    };

    public ReceiverManager(BrireraApplication application) {
        // The application context, so this holder does not keep an activity alive.
        context = application;
    }

    /**
     * Adds the access token, when there is one, and returns the same request.
     */
    public static AsyncHttpRequest prepareRequest(AsyncHttpRequest request) {
        UserData userData = UserManager.getInstance().getUserData();
        if (userData.hasAccessToken()) {
            request.setHeader("x-access-token", userData.accessToken);
        }
        return request;
    }
}
