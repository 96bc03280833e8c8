/*
 * Turns the nearby-content broadcasts sent by NearbyContentListener into user-facing actions,
 * reading the item from the "nearbyContentItem" extra. On the appeared action it opens either a
 * viewer for the item's URL or ScreenActivity, and posts a notification under the item's
 * notification id. On the disappeared action it cancels that id, and the updated action does
 * nothing. Any exception, such as one from a missing extra, is swallowed and printed only in debug
 * logging.
 */
package brirera.ibeacon.sdk.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import brirera.ibeacon.sdk.content.data.NearbyContent;
import brirera.ibeacon.sdk.settings.Debug;
import brirera.ibeacon.sdk.ui.activity.ScreenActivity;
import brirera.ibeacon.sdk.utils.NotificationUtils;

/**
 * Base broadcast receiver for nearby content notifications.
 */
public class NearbyContentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive (final Context context, final Intent intent) {
        try {
            String action = intent.getAction();
            NearbyContent nearbyContentItem = intent.getParcelableExtra("nearbyContentItem");

            if ("brirera.ibeacon.sdk.NEARBY_CONTENT_APPEARED".equals(action)) {
                Intent activityIntent = null;
                // A null type goes to ScreenActivity; only the exact string "url" opens the URL,
                // and a url type with a null URL leaves activityIntent null.
                if ("url".equals(nearbyContentItem.getType())) {
                    if (nearbyContentItem.getUrl() != null) {
                        activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nearbyContentItem.getUrl()));
                    } else {
                        if (Debug.isLog()) {
                            Log.e(NearbyContentReceiver.class.getSimpleName(), "empty url");
                        }
                    }
                } else {
                    activityIntent = new Intent(context, ScreenActivity.class);
                    activityIntent.putExtra("nearbyContentItem", (Parcelable) nearbyContentItem);
                }

                if (activityIntent != null) {
                    // Required because the activity is started from the application context, not
                    // an Activity; without it startActivity throws.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(activityIntent);
                    // The same intent becomes the notification's target, and the item's
                    // notification id is what the disappeared branch later cancels.
                    NotificationUtils.getInstance().createNotification(activityIntent, nearbyContentItem.getNotificationId(), android.R.drawable.ic_lock_idle_alarm, nearbyContentItem.getTitle(), nearbyContentItem.getBody(), true);
                } else {
                    if (Debug.isLog()) {
                        Log.e(NearbyContentReceiver.class.getSimpleName(), "something wrong with NearbyContent");
                    }
                }
            } else if ("brirera.ibeacon.sdk.NEARBY_CONTENT_UPDATED".equals(action)) {

            } else if ("brirera.ibeacon.sdk.NEARBY_CONTENT_DISAPPEARED".equals(action)) {
                NotificationUtils.getInstance().cancelNotification(nearbyContentItem.getNotificationId());
            }
        } catch (Exception e) {
            if (Debug.isLog()) {
                e.printStackTrace();
            }
        }
    }
}
