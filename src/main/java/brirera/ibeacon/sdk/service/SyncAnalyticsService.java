/*
 * Runs on the IntentService worker thread and turns every row of the beacon event table into a
 * JSON array that is posted to /api/analytics. Without an access token it only starts a login,
 * whose SyncAnalyticsCallback receives this service and the intent. With a token it copies six
 * visit columns from each row and skips the request when there are no rows. Otherwise it sends the
 * body asynchronously, with the token header added by ReceiverManager.prepareRequest.
 */
package brirera.ibeacon.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.body.JSONObjectBody;

import brirera.ibeacon.sdk.settings.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BeaconEventTable;
import unnamed.LoginClient;
import unnamed.ReceiverManager;
import unnamed.StringConcat;
import unnamed.SubmitAnalyticsCallback;
import unnamed.SyncAnalyticsCallback;
import unnamed.Table;
import unnamed.UserManager;

/**
 * Submits the recorded beacon visits to the server, logging in first where there is no token.
 */
public class SyncAnalyticsService extends IntentService {
    private static final String TAG = SyncAnalyticsService.class.getSimpleName();
    /**
     * These are the column names of the event rows written by BeaconExitNotifier, and each one
     * becomes a key of an event object.
     */
    private static final String[] columns = {"bid", "uid", "at", "aut", "dt", "dut"};

    public SyncAnalyticsService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (!UserManager.getInstance().getUserData().hasAccessToken()) {
            // The table is not read in this pass; the request depends on the login that is started
            // here.
            new LoginClient(new SyncAnalyticsCallback(this, intent)).login();
            return;
        }

        JSONArray events = new JSONArray();
        Cursor cursor = Table.query("select * from " + BeaconEventTable.getInstance().getTableName());
        try {
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject();
                for (String column : columns) {
                    int index = cursor.getColumnIndex(column);
                    // SQL NULL becomes JSON null rather than being left out, so every event
                    // carries all six keys.
                    event.put(column, cursor.isNull(index) ? JSONObject.NULL : cursor.getString(index));
                }
                events.put(event);
            }
            // An empty table sends nothing, and the finally block still closes the cursor.
            if (events.length() == 0) {
                return;
            }
            AsyncHttpPost post = new AsyncHttpPost(StringConcat.concat(StringConcat.getBaseUrl(), "/api/analytics"));
            post.setBody(new JSONObjectBody(new JSONObject().put("events", events)));
            AsyncHttpClient.getDefaultInstance().executeJSONObject(ReceiverManager.prepareRequest(post), new SubmitAnalyticsCallback());
        } catch (JSONException e) {
            if (Debug.isLog()) {
                Log.e(TAG, "Analytics request not built", e);
            }
        } finally {
            // The cursor is closed on every path, including the early return and a JSON failure.
            cursor.close();
        }
    }

    public static String getLogTag() {
        return TAG;
    }
}
