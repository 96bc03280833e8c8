/*
 * Decodes each JSON response of the async HTTP client and routes it to the subclass's onResult or
 * onError. A transport exception goes straight to onError. A body with "error": true is logged
 * code by code, and access-token or unknown-error codes trigger an automatic login. After that, a
 * "result" member is passed on alone; otherwise the whole object goes to onResult or onError
 * according to the error flag.
 */
package unnamed;

import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import brirera.ibeacon.sdk.settings.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCallback extends AsyncHttpClient.JSONObjectCallback implements ResponseCallback {

    private static final String TAG = ApiCallback.class.getSimpleName();

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject object) {
        boolean error = false;
        if (e != null) {
            if (Debug.isLog()) e.printStackTrace();
            try {
                // Exceptions thrown by the subclass handler are logged and swallowed so they never
                // escape the HTTP callback.
                onError(e, response, object);
                return;
            } catch (Exception e1) {
                if (Debug.isLog()) e1.printStackTrace();
            }
            return;
        }

        if (object.has("error")) {
            try {
                error = object.getBoolean("error");
                if (error) {
                    Log.e(TAG, "Error request - " + response.getRequest().getUri());
                    JSONArray array = object.getJSONArray("messages");
                    Log.e(TAG, "Detect " + array.length() + " errors:");
                    for (int i = 0; i < array.length(); i++) {
                        String errorCode = array.getString(i);
                        Log.e(TAG, "Error " + (i + 1) + "(" + errorCode + "): " + ErrorMessages.getErrorMessage(errorCode));

                        if (ErrorMessages.getNoAccessTokenCode().equals(errorCode) || ErrorMessages.getUnknownAccessTokenCode().equals(errorCode) ||
                                ErrorMessages.getAccessTokenExpiredCode().equals(errorCode) || ErrorMessages.getUnknownErrorCode().equals(errorCode)) {
                            if (Debug.isLog()) {
                                Log.d(TAG, "Trying to login auto");
                            }
                            // Runs once per matching code, but LoginClient's shared semaphore
                            // makes repeat calls return at once while a login is pending.
                            LoginClient loginClient = new LoginClient(new SyncBroadcastCallback());
                            loginClient.login();
                        }
                    }
                }
            } catch (JSONException e1) {
                if (Debug.isLog()) e1.printStackTrace();
            }
        }

        if (object.has("result")) {
            try {
                // A present "result" is handed to onResult even when the error flag is true; if
                // onResult throws, control falls through to the whole-object fallback below.
                onResult(e, response, object.get("result"));
                return;
            } catch (JSONException e1) {
                if (Debug.isLog()) e1.printStackTrace();
            } catch (Exception e1) {
                if (Debug.isLog()) e1.printStackTrace();
            }
        } else {
            if (Debug.isLog()) Log.e(TAG, "result not found");
        }
        try {
            // Example: {"error":true,"messages":["x"]} with no result calls onError with the full
            // object, while {"ok":1} calls onResult with it.
            if (error) {
                onError(e, response, object);
            } else {
                onResult(e, response, object);
            }
        } catch (Exception e1) {
            if (Debug.isLog()) e1.printStackTrace();
        }
    }
}
