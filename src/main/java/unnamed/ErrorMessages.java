/*
 * Maps the server error codes "-1" to "-5" to localized strings, looked up by the resource names
 * error_1 to error_5 in the app package. The map is filled once, on the first getErrorMessage
 * call, under a lock on the map itself; later lookups read it outside the lock. The getters expose
 * some of the codes so callers can compare responses against them.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.settings.Debug;

public final class ErrorMessages {
    private final static Map<String, Integer> messageIds = new HashMap<String, Integer>();

    public static String getErrorMessage(String key) {
        Integer i;
        synchronized (messageIds) {
            if (messageIds.isEmpty()) {
                Application app = BrireraApplication.getInstance();
                // getIdentifier returns 0 when the app has no string with that name, and that 0 is
                // stored like any other id.
                messageIds.put(WrongApiKeyCode, app.getResources().getIdentifier("error_1", "string", app.getPackageName()));
                messageIds.put(NoAccessTokenCode, app.getResources().getIdentifier("error_2", "string", app.getPackageName()));
                messageIds.put(AccessTokenExpiredCode, app.getResources().getIdentifier("error_3", "string", app.getPackageName()));
                messageIds.put(BadRequestCode, app.getResources().getIdentifier("error_4", "string", app.getPackageName()));
                messageIds.put(UnknownAccessTokenCode, app.getResources().getIdentifier("error_5", "string", app.getPackageName()));
            }
        }
        // Unknown keys, including the unknown-error code "-999", which is never put in the map,
        // return the fixed text "error not found".
        i = messageIds.get(key);
        if (i == null) {
            if (Debug.isLog()) {
                Log.e("DEBUG", new StringBuilder().append("Not found error for the message-").append(key).toString());
            }
            return "error not found";
        }
        return BrireraApplication.getInstance().getString(i);
    }

    /**
     * These are compile-time constants, so the method above can use them even though they are
     * declared after it.
     */
    final private static String WrongApiKeyCode = "-1";
    final private static String NoAccessTokenCode = "-2";
    final private static String AccessTokenExpiredCode = "-3";
    final private static String BadRequestCode = "-4";
    final private static String UnknownAccessTokenCode = "-5";
    final private static String UnknownErrorCode = "-999";

    public static String getUnknownAccessTokenCode() {
        return UnknownAccessTokenCode;
    }
    public static String getAccessTokenExpiredCode() {
        return AccessTokenExpiredCode;
    }
    public static String getNoAccessTokenCode() {
        return NoAccessTokenCode;
    }
    public static String getUnknownErrorCode() {
        return UnknownErrorCode;
    }
}
