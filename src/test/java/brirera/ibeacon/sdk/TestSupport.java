package brirera.ibeacon.sdk;

import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import brirera.ibeacon.sdk.content.NearbyContentManager;
import contentserver.ContentServer;
import unnamed.BeaconScanner;
import unnamed.DatabaseManager;
import unnamed.LoginClient;
import unnamed.UserManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new application for each test, but the SDK's singletons are static: this
 * drops them, so that each test starts as a fresh app would.
 */
public final class TestSupport {
    /**
     * Dropped singletons stay referenced: UserManager saves its token when it is finalized, which
     * would write into a later test's preferences.
     */
    private static final List<Object> retired = new ArrayList<Object>();

    private TestSupport() {
    }

    /**
     * Order matters: the old scanner's loss watcher is interrupted before anything else is
     * dropped, and the database manager is rebuilt at once on the current application.
     */
    public static void reset() throws Exception {
        Object scanner = drop(BeaconScanner.class);
        if (scanner != null) {
            Thread watcher = (Thread) field(BeaconScanner.class, "lossWatcher").get(scanner);
            if (watcher != null) {
                watcher.interrupt();
            }
        }
        drop(UserManager.class);
        drop(NearbyContentManager.class);
        drop(DatabaseManager.class);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        Semaphore loginSemaphore = (Semaphore) field(LoginClient.class, "loginSemaphore").get(null);
        // Draining and then releasing leaves exactly one permit, whether an earlier test left
        // none, one or several.
        loginSemaphore.drainPermits();
        loginSemaphore.release();
    }

    /**
     * Starts the server stand-in with the given contents, points the SDK at it and gives the
     * application the API key, as the host app's manifest would.
     */
    public static ContentServer startServer(String apiKey, JSONObject contents) throws Exception {
        ContentServer server = new ContentServer(apiKey, contents).start();
        System.setProperty("brirera.ibeacon.sdk.url", server.getBaseUrl());
        Bundle metaData = new Bundle();
        metaData.putString("brirera.ibeacon.sdk.api", apiKey);
        BrireraApplication app = BrireraApplication.getInstance();
        // The SDK reads its API key from the application's meta-data, so the key is written into
        // the package manager's shadow.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return server;
    }

    /**
     * Polls, idling the main looper first if asked, until the condition holds, for at most 15 s:
     * AndroidAsync, AsyncTasks and the SDK's threads work off the test thread.
     */
    public static void await(boolean idleMainLooper, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        boolean done;
        // The last result is kept in done, so the assertion checks the final call instead of
        // calling again; the condition always runs at least once, even past the deadline.
        while (!(done = condition.call()) && System.currentTimeMillis() < deadline) {
            if (idleMainLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", done);
    }

    /**
     * Returns the previous instance, or null when none was made.
     */
    private static Object drop(Class<?> type) throws Exception {
        Field instance = field(type, "instance");
        Object old = instance.get(null);
        if (old != null) {
            retired.add(old);
        }
        instance.set(null, null);
        return old;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // The singleton fields are private.
        field.setAccessible(true);
        return field;
    }
}
