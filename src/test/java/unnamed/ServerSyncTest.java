/*
 * Runs the SDK's sync, login and analytics under Robolectric against a local ContentServer that
 * TestSupport starts, or against a refused port. Each test first calls TestSupport.reset(), then
 * lets the app's background work run, polling with TestSupport.await until an expected state
 * appears. Results are read from the server's request counts and received events, the sync
 * preferences, the beacon cache files, the user data and the BeaconEventTable. Helpers build one
 * beacon in range, insert two visit rows, and render content lists as bracketed ids so that one
 * string comparison checks several lists at once.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.TestSupport;
import brirera.ibeacon.sdk.service.BluetoothLeService;
import brirera.ibeacon.sdk.service.SyncAnalyticsService;
import contentserver.ContentServer;

import static brirera.ibeacon.sdk.broadcast.receiver.SyncCacheBroadcast.getPreferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync, login and analytics; the SYNC of BrireraApplication.onCreate waits for a main looper idle. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    private static final String KEY = "f7826da6-4fa2-4e98-8024-bc5b71e0893e:100:7";
    /**
     * OTHER differs from KEY only in the last segment, so no beacon in range matches it; the first
     * test uses it to show that the sync also caches contents of beacons not in range.
     */
    private static final String OTHER = KEY.replace(":7", ":8");

    @Test
    public void firstStartLogsInAndSyncs() throws Exception {
        TestSupport.reset();
        // KEY gets the two items of contents() and OTHER gets one url item with no presenceTime,
        // which is why the cache of OTHER reads "[b][]".
        ContentServer server = TestSupport.startServer("key", new JSONObject().put(KEY, contents())
                .put(OTHER, new JSONArray("[{'_id':'b','type':'url','url':'u','proximity':[1]}]")));
        try {
            Beacon beacon = beaconInRange();
            // A sync result stored before this moment would fail the time check on the next line,
            // so the await must have seen a sync of this test.
            long before = System.currentTimeMillis();
            TestSupport.await(true, () -> getPreferences().getBoolean("last_sync_result", false));
            assertTrue(getPreferences().getLong("last_sync_time", 0) >= before);
            assertEquals(1, server.getRequestCount("/api/auth/login"));
            // Reads as the in-range beacon's movement and time-triggered lists, then the cache
            // pairs of KEY and OTHER: "[a][p]" + " " + "[a][p]" + "[b][]".
            assertEquals("[a][p] [a][p][b][]", lists(beacon) + " " + cached(KEY) + cached(OTHER));

            BrireraApplication.getInstance().sendBroadcast(new Intent("brirera.ibeacon.sdk.network.utils.SYNC"));
            idleFor(300);
            // Two fetches: one from the sync at startup, one from the broadcast above, delivered
            // during idleFor.
            assertEquals(2, server.getRequestCount("/api/bcontents/all"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wrongApiKeyClearsUserAndStopsScanning() throws Exception {
        TestSupport.reset();
        BrireraApplication app = BrireraApplication.getInstance();
        ContentServer server = TestSupport.startServer("key", new JSONObject());
        // The server only accepts "key", so changing the app's meta-data key makes every login
        // answer error -1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("brirera.ibeacon.sdk.api", "wrong-key");
        try {
            // A token the server never issued: the GET is answered -5, which logs in again.
            UserManager.getInstance().getUserData().accessToken = "stale";
            UserManager.getInstance().save();
            // The one-element array lets the lambda keep the intent it took, because
            // getNextStoppedService removes the entry it returns.
            Intent[] stopped = new Intent[1];
            TestSupport.await(true, () -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
            assertEquals(BluetoothLeService.class.getName(), stopped[0].getComponent().getClassName());
            // The rejected key clears the token both in memory and in the stored "accessToken"
            // preference.
            assertNull(UserManager.getInstance().getUserData().accessToken);
            assertNull(app.getSharedPreferences("brirera_user_preferences", 0).getString("accessToken", null));
            idleFor(300);
            // Still one login after 300 ms: the -1 answer leads to no further login in that time.
            assertEquals(1, server.getRequestCount("/api/auth/login"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void analyticsLogsInThenSubmitsTheRows() throws Exception {
        TestSupport.reset();
        ContentServer server = TestSupport.startServer("key", new JSONObject());
        try {
            String rows = insertRows();
            // Not create(): it idles the main looper, whose SYNC would log in at the same time.
            Robolectric.buildService(SyncAnalyticsService.class).get().onHandleIntent(new Intent());
            // The table is empty only after the service has removed the submitted rows, so both
            // conditions together show a completed submit.
            TestSupport.await(false, () -> server.getEvents().size() == 2 && rowCount() == 0);
            // The server's list prints its events with ", " between them, which is the separator
            // insertRows writes into its expected string.
            assertEquals(rows, server.getEvents().toString());
            // No token was set in this test, so the service logs in once before posting.
            assertEquals(1, server.getRequestCount("/api/auth/login"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerChangesNothing() throws Exception {
        TestSupport.reset();
        // Binding to port 0 and closing again gives a port that was just free, so connections to
        // it are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // Kept so the finally block can restore the URL for the tests that follow.
        String baseUrl = System.getProperty("brirera.ibeacon.sdk.url");
        System.setProperty("brirera.ibeacon.sdk.url", "http://127.0.0.1:" + socket.getLocalPort());
        try {
            Beacon beacon = beaconInRange();
            // Beacon, cache, token and rows are all set up first, so a sync or submit that cleared
            // or replaced any of them would show in the assertions below.
            ContentParser.parseAll(contents(), beacon.getMovementContent(), beacon.getTimeTriggeredContent());
            beacon.setHasContent(true);
            BeaconCache.saveBeacon(beacon);
            UserManager.getInstance().getUserData().accessToken = "token";
            insertRows();

            Robolectric.buildService(SyncAnalyticsService.class).get().onHandleIntent(new Intent());
            idleFor(300); // delivers the SYNC; a refused connection fails within milliseconds
            // Both rows remain because the submit could not reach the server.
            assertEquals(2, rowCount());
            assertEquals("token", UserManager.getInstance().getUserData().accessToken);
            assertEquals("[a][p] [a][p]", lists(beacon) + " " + cached(KEY));
        } finally {
            System.setProperty("brirera.ibeacon.sdk.url", baseUrl);
        }
    }

    @Test
    public void apiCallbackRoutesByErrorAndResultAndErrorMessages() throws Exception {
        TestSupport.reset();
        assertEquals("Wrong API key", ErrorMessages.getErrorMessage("-1"));
        // A code with no message gives the fixed text "error not found".
        assertEquals("error not found", ErrorMessages.getErrorMessage("-999"));
        List<String> calls = new ArrayList<String>();
        ApiCallback callback = new ApiCallback() {
            public void onResult(Exception e, AsyncHttpResponse r, Object result) {
                calls.add("result " + result);
            }

            public void onError(Exception e, AsyncHttpResponse r, Object result) {
                calls.add("error " + result);
            }
        };
        AsyncHttpResponse response = (AsyncHttpResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AsyncHttpResponse.class}, (proxy, method, args) -> new AsyncHttpGet("http://h/"));
        // Routing as the assertion shows: "error" with a "result" goes to onResult with that
        // result (1); "error" without "result" goes to onError with the whole object; no "error"
        // goes to onResult with the whole object.
        callback.onCompleted(null, response, new JSONObject("{'error':true,'messages':['-4'],'result':1}"));
        callback.onCompleted(null, response, new JSONObject("{'error':true,'messages':['-4']}"));
        callback.onCompleted(null, response, new JSONObject("{'n':2}"));
        assertEquals("[result 1, error {\"error\":true,\"messages\":[\"-4\"]}, result {\"n\":2}]", calls.toString());

        // A login answer without a token fails the login and starts no scanning.
        BrireraApplication app = BrireraApplication.getInstance();
        // With LE support reported and the started list empty, any scanning service a login starts
        // would appear at the check on the last line.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        shadowOf(app).clearStartedServices();
        LoginClient.loginSemaphore.acquire();
        new LoginResponseHandler(new LoginClient(callback)).onCompleted(null, response, new JSONObject("{'result':{}}"));
        // Index 3 is the first call after the three above; the answer has no accesstoken, so
        // onError receives the empty result object.
        assertEquals("error {}", calls.get(3));
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static JSONArray contents() throws Exception {
        // 'a' has no presenceTime and lands in the movement list; 'p' has presenceTime 30 and
        // lands in the time-triggered list, giving "[a][p]".
        return new JSONArray("[{'_id':'a','type':'t','proximity':[2]},{'_id':'p','type':'t','proximity':[2],'presenceTime':30}]");
    }

    /** The beacon KEY (txPower -59) read at rssi -61, put among the beacons in range. */
    private static Beacon beaconInRange() {
        // The first byte is below 0x80, so toByteArray adds no sign byte and returns exactly the
        // hex bytes.
        byte[] record = new BigInteger("0201061AFF4C000215F7826DA64FA24E988024BC5B71E0893E00640007C5", 16).toByteArray();
        Beacon beacon = new Beacon(BeaconParser.parse(record, -61));
        // Putting the beacon into the scanner's map makes the SDK treat it as in range without any
        // scan.
        BeaconScanner.getInstance().getBeacons().getMap().put(beacon.getBrireraId(), beacon);
        return beacon;
    }

    /** Inserts two visits; returns them as the server should hold them. */
    private static String insertRows() throws Exception {
        JSONArray rows = new JSONArray();
        // One row with uid "d" and one with a null uid, written to the JSON as JSONObject.NULL so
        // that the server's copy prints null.
        for (String uid : new String[]{"d", null}) {
            ContentValues values = new ContentValues();
            JSONObject row = new JSONObject();
            for (String column : new String[]{"bid", "uid", "at", "aut", "dt", "dut"}) {
                // Every column other than bid and uid gets "t" plus the row index, so all of them
                // are "t0" in the first row and "t1" in the second.
                String value = column.equals("bid") ? KEY : column.equals("uid") ? uid : "t" + rows.length();
                values.put(column, value);
                row.put(column, value == null ? JSONObject.NULL : value);
            }
            BeaconEventTable.getInstance().insert(values);
            rows.put(row);
        }
        // JSONArray joins its elements with a bare comma; the replace gives the ", " that
        // List.toString uses in getEvents().toString().
        return rows.toString().replace(",{", ", {");
    }

    private static long rowCount() {
        return DatabaseUtils.queryNumEntries(DatabaseManager.getInstance(null).getDatabase(), "BeaconEventTable");
    }

    private static String lists(Beacon beacon) {
        return ids(beacon.getMovementContent()) + ids(beacon.getTimeTriggeredContent());
    }

    /** The ids in the key's cache file pair. */
    private static String cached(String key) {
        // Movement list first, then time-triggered, in the same order as lists(), so the two
        // outputs can be compared directly.
        return ids(BeaconCache.loadMovement(key)) + ids(BeaconCache.loadTimeTriggered(key));
    }

    /**
     * Ids keep the list's order, e.g. "[a]"; an empty list gives "[]".
     */
    private static String ids(ContentList<?> list) {
        List<String> ids = new ArrayList<String>();
        for (ApiModel item : list.getItems()) {
            ids.add(item.getId());
        }
        return ids.toString();
    }

    private static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition only turns true once the wall clock passes end, so await keeps running for
        // at least millis ms and pending work gets that time.
        TestSupport.await(true, () -> System.currentTimeMillis() > end);
    }
}
