/*
 * Drives the application start under Robolectric against a local ContentServer set up by
 * TestSupport. The first pass checks that onCreate registered the Bluetooth state receiver and
 * started DummyService. Once the main looper runs, it checks that only the analytics sync started
 * and that all contents were fetched exactly once. The second pass turns on the Bluetooth LE
 * feature and calls onCreate again. It then expects the scanning service to start after
 * DummyService, and finally checks the toast helper.
 */
package brirera.ibeacon.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.radiusnetworks.bluetoothcrashresolver.DummyService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import brirera.ibeacon.sdk.service.BluetoothLeService;
import brirera.ibeacon.sdk.service.SyncAnalyticsService;
import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the SDK under Robolectric: the host creates BrireraApplication from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void applicationCreatedFromManifestStartsTheSdk() throws Exception {
        TestSupport.reset();
        BrireraApplication app = (BrireraApplication) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // The server is stopped in finally, so a failed assertion does not leave it running.
        ContentServer server = TestSupport.startServer("host-app-key", new JSONObject());
        try {
            assertSame(app, BrireraApplication.getInstance());
            assertTrue(shadowApp.hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
            // Started services are read as a queue in start order, and each getNextStartedService
            // call consumes one entry.
            assertEquals(DummyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

            // The SYNC broadcast of onCreate reaches SyncCacheBroadcast, which asks the server
            // and starts the analytics sync; no Bluetooth LE, so no scanning service.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SyncAnalyticsService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
            // Null here shows that BluetoothLeService was not started while the feature is
            // missing.
            assertNull(shadowApp.getNextStartedService());
            // The request may arrive later, so the count is polled until it is positive before
            // being checked to be exactly one.
            TestSupport.await(false, () -> server.getRequestCount("/api/bcontents/all") > 0);
            assertEquals(1, server.getRequestCount("/api/bcontents/all"));

            shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
            // Calling onCreate a second time repeats the whole start sequence, now with Bluetooth
            // LE reported.
            app.onCreate();
            assertEquals(DummyService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
            assertEquals(BluetoothLeService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

            app.showToast("Beacon nearby");
            assertEquals("Beacon nearby", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
