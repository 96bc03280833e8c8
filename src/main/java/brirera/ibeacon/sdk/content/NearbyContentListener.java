/*
 * Default listener that turns each content event into a broadcast with its own action and puts the
 * item under the "nearbyContentItem" extra, which NearbyContentReceiver reads; the proximity
 * argument is not sent.
 */
package brirera.ibeacon.sdk.content;

import android.content.Intent;
import android.os.Parcelable;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.content.data.NearbyContent;
import brirera.ibeacon.sdk.content.data.Proximity;

/**
 * Nearby Content Listener. Used to view data on the screen.
 *
 * @see OnNearbyContentItemListener
 */
public class NearbyContentListener implements OnNearbyContentItemListener {

    @Override
    public void contentAppeared(NearbyContent nearbyContentItem, Proximity proximity) {
        Intent intent = new Intent("brirera.ibeacon.sdk.NEARBY_CONTENT_APPEARED");
        // The cast picks the putExtra(String, Parcelable) overload; NearbyContent is also
        // Serializable, so the call would otherwise be ambiguous.
        intent.putExtra("nearbyContentItem", (Parcelable) nearbyContentItem);
        sendLocalBroadcast(intent);
    }

    @Override
    public void contentProximityChanged(NearbyContent nearbyContentItem, Proximity proximity) {
        Intent intent = new Intent("brirera.ibeacon.sdk.NEARBY_CONTENT_UPDATED");
        intent.putExtra("nearbyContentItem", (Parcelable) nearbyContentItem);
        sendLocalBroadcast(intent);
    }

    @Override
    public void contentDisappeared(NearbyContent nearbyContentItem) {
        Intent intent = new Intent("brirera.ibeacon.sdk.NEARBY_CONTENT_DISAPPEARED");
        intent.putExtra("nearbyContentItem", (Parcelable) nearbyContentItem);
        sendLocalBroadcast(intent);
    }

    private static void sendLocalBroadcast(Intent intent) {
        BrireraApplication application = BrireraApplication.getInstance();
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(application.getPackageName());
        application.sendBroadcast(intent);
    }
}
