/*
 * Checks three display paths for nearby contents: the listener that starts an activity and posts a
 * notification when a content appears, ScreenActivity loading a content's image over HTTP and
 * animating in and out, and the ongoing notification helper. Main-looper work is run explicitly
 * with idle(), which advances the shadow clock so animations can finish. A local HTTP server on a
 * random port serves the image so the activity's real download path runs.
 */
package brirera.ibeacon.sdk.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brirera.ibeacon.sdk.R;
import brirera.ibeacon.sdk.TestSupport;
import brirera.ibeacon.sdk.content.NearbyContentListener;
import brirera.ibeacon.sdk.content.data.Image;
import brirera.ibeacon.sdk.content.data.NearbyContent;
import brirera.ibeacon.sdk.content.data.Proximity;
import brirera.ibeacon.sdk.ui.view.AnimationView;
import brirera.ibeacon.sdk.utils.NotificationUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A content that appears reaches the manifest receiver, which opens it and notifies; ScreenActivity
 * shows it inside an AnimationView.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyContentDisplayTest {
    @Before
    public void setUp() throws Exception {
        // Singletons from earlier tests are dropped so the notification helper and managers start
        // fresh.
        TestSupport.reset();
    }

    /**
     * Every test content has the same title and an HTML body, so text and notification assertions
     * can share expectations.
     */
    private static NearbyContent item(String type, int notificationId, String url) {
        NearbyContent item = new NearbyContent();
        item.setType(type);
        item.setNotificationId(notificationId);
        item.setTitle("Coffee");
        item.setBody("<b>Hot</b> today");
        item.setUrl(url);
        return item;
    }

    private static void idle(long millis) {
        // With 0 ms this only runs tasks already due; larger values also let animations of up to
        // that length complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void receiverOpensContentsAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        NearbyContentListener listener = new NearbyContentListener();

        // A url content opens the url directly and posts notification 11, whose tap intent opens
        // the same url.
        listener.contentAppeared(item("url", 11, "http://shop.example/offer"), Proximity.NEAR);
        idle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://shop.example/offer"), started.getData());
        Intent tapped = shadowOf(notifications.getNotification(11).contentIntent).getSavedIntent();
        assertEquals(Uri.parse("http://shop.example/offer"), tapped.getData());

        NearbyContent html = item("html", 12, null);
        // An html content is handed to ScreenActivity as the very same item object, and its
        // notification carries the item's title.
        listener.contentAppeared(html, Proximity.IMMEDIATE);
        idle(0);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), started.getComponent().getClassName());
        assertSame(html, started.getParcelableExtra("nearbyContentItem"));
        Notification note = notifications.getNotification(12);
        assertEquals("Coffee", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Disappearing cancels the notification posted under the item's own id.
        listener.contentDisappeared(html);
        idle(0);
        assertNull(notifications.getNotification(12));

        // A url content without a url starts no activity and posts nothing.
        listener.contentAppeared(item("url", 13, null), Proximity.NEAR);
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(notifications.getNotification(13));
    }

    @Test
    public void screenShowsContentWithImageAndHidesOnBack() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 4 PNG encoded in memory, so the displayed bitmap's size proves it came from this
        // download.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the system choose a free port, which is then read back for the cdn uri.
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The image url is built as cdnUri + /detail/ + file name, so this path matches the file
        // set below.
        cdn.createContext("/cdn/detail/offer.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        cdn.start();
        ActivityController<ScreenActivity> controller = null;
        try {
            NearbyContent html = item("html", 21, null);
            Image image = new Image();
            image.setCdnUri("http://127.0.0.1:" + cdn.getAddress().getPort() + "/cdn");
            image.setFiles(Arrays.asList("offer.png"));
            html.setImage(image);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class)
                    .putExtra("nearbyContentItem", (Parcelable) html);
            // setup() runs the activity through create, start and resume, which starts the image
            // load.
            controller = Robolectric.buildActivity(ScreenActivity.class, intent).setup();
            ScreenActivity activity = controller.get();
            assertEquals("Coffee", ((TextView) activity.findViewById(R.id.screen_title)).getText().toString());
            // The HTML body is rendered to plain text, with its tags removed.
            assertEquals("Hot today", ((TextView) activity.findViewById(R.id.screen_body)).getText().toString());

            // The downloaded image is delivered through the main looper, so it is idled on every
            // poll.
            TestSupport.await(true, () -> activity.contentImageView.getDrawable() != null);
            Bitmap shown = ((BitmapDrawable) activity.contentImageView.getDrawable()).getBitmap();
            assertEquals(6, shown.getWidth());
            assertEquals(4, shown.getHeight());
            assertEquals(View.GONE, activity.loadingIndicator.getVisibility());

            View content = activity.findViewById(R.id.screen_animation_view);
            // 400 ms of shadow time lets the show animation complete.
            idle(400);
            assertEquals(View.VISIBLE, content.getVisibility());
            // Back first starts the hide animation; the activity finishes only when that animation
            // ends.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            idle(400);
            assertTrue(activity.isFinishing());
            assertEquals(View.GONE, content.getVisibility());
        } finally {
            cdn.stop(0);
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    @Test
    public void animationViewRunsItsHooksInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnimationView view = new AnimationView(activity);
        activity.setContentView(view);
        final List<String> calls = new ArrayList<String>();
        // Each hook appends its name, so the list records the order in which the view calls them.
        view.setOnShowAnimationStart(record(calls, "show start"));
        view.setOnShowAnimationEnd(record(calls, "show end"));
        view.setOnHideAnimationStart(record(calls, "hide start"));
        view.setOnHideAnimationEnd(record(calls, "hide end"));

        view.playAnimation(true);
        idle(400);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The hide is started only after the show has finished, so the four hooks cannot
        // interleave.
        view.playAnimation(false);
        idle(400);
        assertEquals(Arrays.asList("show start", "show end", "hide start", "hide end"), calls);
        assertEquals(View.GONE, view.getVisibility());
    }

    private static Runnable record(final List<String> calls, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                calls.add(name);
            }
        };
    }

    @Test
    public void ongoingNotificationIsPostedAndCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationUtils utils = NotificationUtils.getInstance();

        // ScreenActivity is the activity the notification opens; building alone posts nothing
        // until updateNotification.
        Notification built = utils.getNotification(app, ScreenActivity.class, android.R.drawable.stat_sys_data_bluetooth, "Beacons", "Scanning");
        utils.updateNotification();
        // The helper posts under id 1, and the posted object is the very one it built.
        Notification posted = notifications.getNotification(1);
        assertSame(built, posted);
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Scanning", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Cancelling removes notification 1 again.
        utils.cancelNotification();
        assertNull(notifications.getNotification(1));
    }
}
