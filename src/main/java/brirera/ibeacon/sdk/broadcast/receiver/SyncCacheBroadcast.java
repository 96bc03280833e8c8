/*
 * Throttles a download of all beacon contents, then hands the broadcast on to
 * SyncAnalyticsService. The throttle reads last_sync_time and last_sync_result from a private
 * preferences file. The request goes out only when the retry interval has passed and the cache
 * directory exists, and its JSON reply goes to the BeaconSyncCallback held in jsonCallback.
 */
package brirera.ibeacon.sdk.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;

import java.io.File;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.service.SyncAnalyticsService;
import brirera.ibeacon.sdk.settings.Debug;

import unnamed.ApiCallback;
import unnamed.BeaconCache;
import unnamed.BeaconScanner;
import unnamed.BeaconSyncCallback;
import unnamed.ReceiverManager;
import unnamed.StringConcat;

/**
 * Broadcast that syncs cached beacon data and starts analytics sync.
 */
public class SyncCacheBroadcast extends BroadcastReceiver {

    private static final String tag = SyncCacheBroadcast.class.getSimpleName();
    private final ApiCallback jsonCallback;

    public SyncCacheBroadcast() {
        jsonCallback = new BeaconSyncCallback();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        // A missing EXTRA_NO_CONNECTIVITY counts as connected; a null intent or a reported loss of
        // connectivity stops here, before the analytics service is started.
        if (intent == null || intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            return;
        }

        SharedPreferences prefs = getPreferences();
        // The defaults of 0 and false make the first run sync at once, since the current time
        // minus 0 exceeds either interval.
        long lastSyncTime = prefs.getLong("last_sync_time", 0l);
        boolean lastResult = prefs.getBoolean("last_sync_result", false);

        // The wait is 12 hours (43,200,000 ms) after a successful sync and 30 minutes (1,800,000
        // ms) after a failed one. For example, a failure 20 minutes ago gives 1,200,000, which is
        // not above 1,800,000, so no request is made.
        if ((System.currentTimeMillis() - lastSyncTime) > (lastResult ? (12 * 60 * 60 * 1000) : (30 * 60 * 1000))) {

            if (Debug.isLog()) {
                Log.i(tag, "Start sync beacons data");
            }

            BeaconScanner.getInstance();
            final File cacheDirectory = BeaconCache.getCacheDirectory();
            if (cacheDirectory != null && cacheDirectory.exists()) {
                final String url = StringConcat.concat(StringConcat.getBaseUrl(), "/api/bcontents/all");
                final AsyncHttpGet get = new AsyncHttpGet(url);
                final AsyncHttpClient httpClient = AsyncHttpClient.getDefaultInstance();
                // executeJSONObject runs asynchronously, so onReceive returns before the response
                // reaches jsonCallback.
                httpClient.executeJSONObject(ReceiverManager.prepareRequest(get), jsonCallback);
            } else {
                // no cache storage: record a failed sync
                getPreferences().edit().putBoolean("last_sync_result", false).putLong("last_sync_time", System.currentTimeMillis()).commit();
            }
        }

        // Reached on every call that passed the version and connectivity checks, whether or not a
        // sync was started.
        Intent serviceIntent = new Intent(context, SyncAnalyticsService.class);
        serviceIntent.setAction(intent.getAction());

        context.startService(serviceIntent);
    }

    /**
     * Goes through BrireraApplication.getInstance, so it throws if called before the application's
     * onCreate.
     */
    public static SharedPreferences getPreferences() {
        // The file name is this class's simple name.
        return BrireraApplication.getInstance().getSharedPreferences(SyncCacheBroadcast.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static String getTag() {
        return tag;
    }

}
