/*
 * Feeds hand-built scan records straight into the LE callback that the service registers, and
 * checks the beacon map, the lost-beacon watcher, the event table, the token switch, Bluetooth-off
 * handling and the record parser. startService resets the SDK singletons, enables the adapter,
 * claims the BLE feature and saves a token, then builds the service and captures its callback.
 * scan() calls that callback on the test thread, so the beacon map can be asserted right after it.
 * Background threads are awaited by polling, and beacons are aged by advancing Robolectric's
 * clock. The @After method destroys the service and waits until scanning and this test's restarter
 * have stopped.
 */
package brirera.ibeacon.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.*;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.TestSupport;
import brirera.ibeacon.sdk.content.NearbyContentManager;
import brirera.ibeacon.sdk.content.data.Proximity;
import unnamed.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanning service built as Android would, with the adapter on, Bluetooth LE and a token.
 * The SDK's classes read Robolectric's clock, so a test can let 41 s pass without waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed")
public class BluetoothLeServiceTest {
    /**
     * Map key prefix: the uuid and major 100 match what record() writes, so KEY + minor names the
     * beacon scanned with that minor.
     */
    private static final String KEY = "f7826da6-4fa2-4e98-8024-bc5b71e0893e:100:";
    private BrireraApplication app;
    private BluetoothAdapter adapter;
    /**
     * Captured in startService from the shadow adapter; scan() invokes it as the platform would
     * for each advertisement.
     */
    private BluetoothAdapter.LeScanCallback callback;
    /**
     * Restarter threads alive before this test built its service; threads left over from earlier
     * tests may still run, so restarterRuns compares against this set.
     */
    private Set<Thread> oldRestarters;
    private ServiceController<BluetoothLeService> service;

    @Test
    public void serviceScansBeaconsAndEveryDeviceReachesTheCrashResolver() throws Exception {
        startService();
        Map<String, Beacon> beacons = BeaconScanner.getInstance().getBeacons().getMap();
        // The first reading creates the beacon under KEY + 7.
        scan("00:11:22:33:AA:BB", -61, "4c00", 7);
        Beacon beacon = beacons.get(KEY + 7);
        assertEquals(Proximity.NEAR, beacon.getProximity()); // 10^(2/20) = 1.3 m
        long firstSeen = beacon.getLastSeenTime();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        scan("00:11:22:33:AA:BB", -40, "4c00", 7);
        // A second reading from the same beacon updates the existing object in place instead of
        // replacing it.
        assertSame(beacon, beacons.get(KEY + 7));
        assertEquals(Proximity.IMMEDIATE, beacon.getProximity()); // 0.1 m
        assertEquals(-40, beacon.getRssi());
        // The last-seen time moves by exactly the 1000 ms the shadow clock was advanced, so the
        // scanner reads Robolectric's clock.
        assertEquals(firstSeen + 1000, beacon.getLastSeenTime());

        // 1989 more devices, no iBeacons: the resolver's limit of 1990 addresses needs them all.
        for (int i = 0; i < 1989; i++) {
            // The index is split into two address bytes, e.g. i = 300 gives 00:11:22:44:01:2C, so
            // all 1989 addresses are distinct; company 5900 makes the parser reject each one.
            scan(String.format("00:11:22:44:%02X:%02X", i >> 8, i & 0xFF), -50, "5900", 7);
        }
        // None of the non-iBeacon devices enters the beacon map, yet together with the first
        // device they count 1990 addresses.
        assertEquals(1, beacons.size());
        assertTrue(adapter.isDiscovering());
        assertTrue(app.getCrashResolver().recoveryInProgress);
        // Broadcast delivery happens on the main looper, so it is idled before the resolver's flag
        // is checked.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getCrashResolver().recoveryInProgress);
    }

    @Test
    public void lostBeaconsLeaveCacheAndEventRowsAndTheirContentsDisappear() throws Exception {
        startService();
        // One text content with proximity [2], saved as cached movement content for minors 1 to 3,
        // so each beacon found below carries it.
        ImmediateContentList contents = new ImmediateContentList();
        ContentParser.parseAll(new JSONArray("[{\"_id\":\"c1\",\"type\":\"text\",\"proximity\":[2]}]"),
                contents, new PresenceContentList());
        for (int minor = 1; minor <= 3; minor++) {
            BeaconCache.saveMovement(contents, KEY + minor);
        }
        Map<String, Beacon> beacons = BeaconScanner.getInstance().getBeacons().getMap();
        // A live list: its size follows contents appearing and disappearing across the steps
        // below.
        List<?> shown = NearbyContentManager.getInstance().getAvailableData();
        scan("00:11:22:33:AA:01", -61, "4c00", 1);
        // Only beacon 1 is 41 s old after this advance; beacons 2 and 3 are first seen at the new
        // time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(41));
        scan("00:11:22:33:AA:02", -61, "4c00", 2);
        scan("00:11:22:33:AA:03", -61, "4c00", 3);
        assertEquals(3, shown.size());
        // Emptying the cache here makes the later loadMovement calls show only what the
        // lost-beacon path writes back.
        BeaconCache.clearCache();

        // The watcher's next check, at most 10 s away, finds beacon 1 unseen for 41 s.
        TestSupport.await(false, () -> eventBids().equals(Arrays.asList(KEY + 1)));
        assertEquals(new HashSet<String>(Arrays.asList(KEY + 2, KEY + 3)), beacons.keySet());
        // The lost beacon's movement content is saved back into the cache, while beacon 2, still
        // present, has nothing cached.
        assertEquals("c1", BeaconCache.loadMovement(KEY + 1).getItems().get(0).getId());
        assertNull(BeaconCache.loadMovement(KEY + 2));
        assertEquals(2, shown.size());

        // Stopping drops every remaining beacon, adds event rows for 2 and 3 after 1, caches their
        // contents and empties the shown list.
        BeaconScanner.getInstance().stopScanning();
        TestSupport.await(false, () -> beacons.isEmpty());
        assertEquals(Arrays.asList(KEY + 1, KEY + 2, KEY + 3), eventBids());
        assertNotNull(BeaconCache.loadMovement(KEY + 2));
        assertNotNull(BeaconCache.loadMovement(KEY + 3));
        assertEquals(0, shown.size());

        // Scanning again without restart: a new watcher finds the next lost beacon.
        BeaconScanner.getInstance().setScanning(true);
        // setScanning may act on another thread, so the new scan has to be running before beacon 4
        // is reported.
        TestSupport.await(false, () -> BeaconScanner.getInstance().isScanning());
        scan("00:11:22:33:AA:04", -61, "4c00", 4);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(41));
        // The fourth event row can only come from a watcher started by the renewed scan.
        TestSupport.await(false, () -> eventBids().size() == 4);
    }

    @Test
    public void tokenDecidesScanningAndBluetoothOffStopsTheService() throws Exception {
        startService();
        BeaconScanner scanner = BeaconScanner.getInstance();
        // Waits until this service's restarter thread has started, as opposed to leftovers from
        // earlier tests.
        TestSupport.await(false, () -> restarterRuns());
        scan("00:11:22:33:AA:BB", -61, "4c00", 7);

        // Saving the user after reset() makes the service drop its beacons, stop scanning, end its
        // restarter and unregister every scan callback.
        UserManager.getInstance().reset();
        UserManager.getInstance().save();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.await(false, () -> scanner.getBeacons().getMap().isEmpty() && !scanner.isScanning() && !restarterRuns()
                && shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Saving a token again brings back scanning, a restarter and a registered callback.
        UserManager.getInstance().getUserData().accessToken = "new-token";
        UserManager.getInstance().save();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.await(false, () -> scanner.isScanning() && restarterRuns() && !shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // A STATE_OFF broadcast makes the service stop itself; the stop request is recorded by the
        // shadow application.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void restarterKeepsCyclingScanningWithoutAnAdapter() throws Exception {
        // No service is built here: with the Bluetooth system service removed there is no adapter
        // to enable.
        TestSupport.reset();
        app = (BrireraApplication) RuntimeEnvironment.getApplication();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.BLUETOOTH_SERVICE);
        BeaconScanner scanner = BeaconScanner.getInstance();
        Thread restarter = new BluetoothRestarter();
        // The restarter still turns scanning on without an adapter and keeps running; it is
        // interrupted at the end because no @After destroy covers it.
        restarter.start();
        TestSupport.await(false, () -> scanner.isScanning());
        assertTrue(restarter.isAlive());
        restarter.interrupt();
    }

    @Test
    public void parserRejectsRecordsWithoutACompleteIBeacon() {
        assertNotNull(BeaconParser.parse(record("4c00", 7), -60));
        // The manufacturer structure declares length 6, far shorter than an iBeacon structure.
        assertNull(BeaconParser.parse(bytes("02010606ff4c00021501", 62), -60)); // short record
        assertNull(BeaconParser.parse(record("5900", 7), -60)); // other company id
        // Cut to 20 bytes, inside the 16-byte uuid that starts at index 9 (flags 0 to 2, length 3,
        // type 4, company 5 to 6, prefix 7 to 8).
        assertNull(BeaconParser.parse(Arrays.copyOf(record("4c00", 7), 20), -60)); // truncated
    }

    private void startService() throws Exception {
        // Drops singletons left by a previous test before anything reads them.
        TestSupport.reset();
        app = (BrireraApplication) RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        // The service scans only with a token, so it is saved before the service is created.
        UserManager.getInstance().getUserData().accessToken = "token";
        UserManager.getInstance().save();
        // Taken before create(), so any restarter the new service starts is absent from this set.
        oldRestarters = restarters();
        service = Robolectric.buildService(BluetoothLeService.class).create();
        // Registration happens off the test thread, so the callback is polled for before it is
        // read.
        TestSupport.await(false, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
    }

    @After
    public void stopService() throws Exception {
        if (service != null) {
            service.destroy();
            // Waiting here keeps this service's threads from running into the next test's
            // singletons.
            TestSupport.await(false, () -> !BeaconScanner.getInstance().isScanning() && !restarterRuns());
        }
    }

    /** Alive restarter threads; those of other tests are in oldRestarters. */
    private static Set<Thread> restarters() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BluetoothLeService Restarter thread") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private boolean restarterRuns() {
        // True when some alive restarter is missing from the set captured before the service was
        // built.
        return !oldRestarters.containsAll(restarters());
    }

    private static List<String> eventBids() {
        List<String> bids = new ArrayList<String>();
        // Ordered by _id, so the bids come back in the order the rows were inserted.
        Cursor cursor = Table.query("select bid from BeaconEventTable order by _id");
        while (cursor.moveToNext()) {
            bids.add(cursor.getString(0));
        }
        cursor.close();
        return bids;
    }

    private void scan(String address, int rssi, String company, int minor) {
        callback.onLeScan(adapter.getRemoteDevice(address), rssi, record(company, minor));
    }

    /** A 62-byte scan record: flags, then an iBeacon with the given company id, major 100, tx -59. */
    private static byte[] record(String company, int minor) {
        // Bytes 0 to 29 carry the data and the rest stays zero up to 62; the minor is written as
        // four hex digits, e.g. 7 becomes 0007, and major 0064 is 100.
        return bytes("0201061aff" + company + "0215f7826da64fa24e988024bc5b71e0893e0064"
                + String.format("%04x", minor) + "c5", 62);
    }

    private static byte[] bytes(String hex, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < hex.length(); i += 2) {
            // Each two hex digits fill one byte, and the cast wraps values above 127, e.g. c5 is
            // 197 and becomes -59.
            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return bytes;
    }
}
