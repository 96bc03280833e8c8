/*
 * Handles the response to an analytics upload. Only a JSON object whose "success" field is true
 * clears the stored beacon events and then calls onEventsSubmitted on BeaconEventTable. A false or
 * missing field leaves the events stored. A non-boolean value or a request error is only logged in
 * debug mode.
 */
package unnamed;

import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpResponse;

import brirera.ibeacon.sdk.service.SyncAnalyticsService;
import brirera.ibeacon.sdk.settings.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubmitAnalyticsCallback extends ApiCallback {
    private String errorMessage = "Submit analytics failed";

    @Override
    public void onResult(Exception e, AsyncHttpResponse response, Object result) {
        if (result instanceof JSONObject)
        {
            JSONObject json = (JSONObject)result;
            if (json.has("success")) {
                try {
                    if (json.getBoolean("success")) {
                        BeaconEventTable.getInstance().clearEvents();
                        BeaconEventTable.getInstance().onEventsSubmitted();
                        if (Debug.isLog()) {
                            Log.i(SyncAnalyticsService.getLogTag(), "Submit analytics success");
                        }
                    }
                } catch (JSONException e1) {
                    if (Debug.isLog()) {
                        Log.e(SyncAnalyticsService.getLogTag(), errorMessage);
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onError(Exception e, AsyncHttpResponse response, Object data) {
        if (Debug.isLog()) {
            Log.i(SyncAnalyticsService.getLogTag(), errorMessage);
        }
    }
}
