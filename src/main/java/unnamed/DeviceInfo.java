/*
 * Builds a readable device name from Build.MANUFACTURER and Build.MODEL once and logs it in debug
 * mode; initialize always ends with ready set to true, and later calls return the stored flag
 * without repeating the work.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import brirera.ibeacon.sdk.settings.Debug;

public class DeviceInfo
{
    private DeviceInfo() {}

    private static final String tag = DeviceInfo.class.getSimpleName();

    private static final String[] knownModels = {
        "Asus Nexus 7",
        "LGE Nexus 4",
        "LG G PAD 8.3"
    };

    private static boolean initialized = false;
    private static boolean ready;

    public static boolean initialize()
    {
        if (initialized) {
            return ready;
        }

        initialized = true;

        //================== Device info reading =============================

        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        String deviceName;

        // The prefix test is case-sensitive: manufacturer "maker" with model "maker M1" gives
        // "Maker M1", and with model "M1" it also gives "Maker M1", built from both parts.
        if (model.startsWith(manufacturer))
        {
            deviceName = capitalize(model);
        }
        else
        {
            deviceName = capitalize(manufacturer) + " " + model;
        }

        if (Debug.isLog()) {
            Log.d(tag, "Device Name = " + deviceName);
        }

        //====================================================================

        return (ready = true);
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
     * an empty string.
     */
    private static String capitalize(String str)
    {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
}
