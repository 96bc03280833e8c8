/*
 * Static helpers that check for Bluetooth LE support and fetch the system Bluetooth adapter,
 * answering false or null below API 18 instead of calling the LE APIs.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class BluetoothHelper {
    private static final String TAG = BluetoothHelper.class.getSimpleName();

    private BluetoothHelper() {
    }

    public static boolean isBluetoothLeSupported(Context context) {
        // Returns false for a null context, a device below API 18, a null PackageManager or a
        // NullPointerException while getting it.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    return false;
                } else {
                    return packageManager.hasSystemFeature("android.hardware.bluetooth_le");
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Problem with the context! NullPointerExcaption in getPackageManager");
                return false;
            }
        } else {
            return false;
        }
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        // On API 18 and up the context must be non-null; a missing Bluetooth service gives null
        // rather than an exception.
        BluetoothManager manager = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? null : (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return null;
        } else {
            return manager.getAdapter();
        }
    }
}
