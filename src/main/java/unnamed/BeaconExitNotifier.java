/*
 * Hides every content still shown for a lost beacon, then inserts one visit row into the beacon
 * event table, which SyncAnalyticsService later uploads. The row holds the beacon key, the
 * device's ANDROID_ID, and the arrival and departure times. Each time is stored twice, in local
 * time and in UTC.
 */
package unnamed;

import android.content.ContentValues;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import brirera.ibeacon.sdk.BrireraApplication;

/**
 * Ends a beacon's visit: its shown contents disappear and the visit is recorded for analytics.
 */
public final class BeaconExitNotifier {
    private BeaconExitNotifier() {
    }

    public static void onBeaconLost(Beacon beacon) {
        beacon.getMovementContent().disappearShown();
        beacon.getTimeTriggeredContent().disappearShown();

        long lostTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("bid", beacon.getBrireraId());
        values.put("uid", Settings.Secure.getString(BrireraApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        values.put("at", format(beacon.getFirstSeenTime(), TimeZone.getDefault()));
        values.put("aut", format(beacon.getFirstSeenTime(), TimeZone.getTimeZone("UTC")));
        values.put("dt", format(lostTime, TimeZone.getDefault()));
        values.put("dut", format(lostTime, TimeZone.getTimeZone("UTC")));
        BeaconEventTable.getInstance().insert(values);
    }

    private static String format(long time, TimeZone timeZone) {
        // A new formatter is made per call, so no formatter is shared between callers; Locale.US
        // keeps the digits ASCII in every device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }
}
