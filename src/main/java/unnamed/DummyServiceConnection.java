/*
 * Logs the connect and disconnect events when debug logging is on and keeps no binder or other
 * state; with logging off, both callbacks do nothing.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import brirera.ibeacon.sdk.settings.Debug;

/**
 * The application's binding to DummyService; it holds nothing.
 */
public final class DummyServiceConnection implements ServiceConnection {
    private static final String tag = DummyServiceConnection.class.getSimpleName();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (Debug.isLog()) {
            Log.i(tag, "connected to " + name);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (Debug.isLog()) {
            Log.i(tag, "disconnected from " + name);
        }
    }
}
