package unnamed;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.settings.Debug;

public final class ErrorMessages {
    private final static Map messageIds = new HashMap();

    public static String getErrorMessage(String key) {
        Integer i;
        synchronized (messageIds) {
            if (messageIds.isEmpty()) {
                Application app = BrireraApplication.getInstance();
                messageIds.put(ErrorCode1, app.getResources().getIdentifier("error_1", "string", app.getPackageName()));
                messageIds.put(ErrorCode2, app.getResources().getIdentifier("error_2", "string", app.getPackageName()));
                messageIds.put(ErrorCode3, app.getResources().getIdentifier("error_3", "string", app.getPackageName()));
                messageIds.put(ErrorCode4, app.getResources().getIdentifier("error_4", "string", app.getPackageName()));
                messageIds.put(ErrorCode5, app.getResources().getIdentifier("error_5", "string", app.getPackageName()));
            }
        }
        i = (Integer) messageIds.get(key);
        if (i == null) {
            if (Debug.isLog()) {
                Log.e("DEBUG", new StringBuilder().append("Not found error for the message-").append(key).toString());
            }
            return "error not found";
        }
        return BrireraApplication.getInstance().getString(i);
    }

    final private static String ErrorCode1 = "-1";
    final private static String ErrorCode2 = "-2";
    final private static String ErrorCode3 = "-3";
    final private static String ErrorCode4 = "-4";
    final private static String ErrorCode5 = "-5";
    final private static String UnknownErrorCode = "-999";

    public static String getErrorCode5() {
        return ErrorCode5;
    }
    public static String getErrorCode3() {
        return ErrorCode3;
    }
    public static String getErrorCode2() {
        return ErrorCode2;
    }
    public static String getUnknownErrorCode() {
        return UnknownErrorCode;
    }
}
