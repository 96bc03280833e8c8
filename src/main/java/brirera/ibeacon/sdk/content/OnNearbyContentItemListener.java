package brirera.ibeacon.sdk.content;

import brirera.ibeacon.sdk.content.data.NearbyContent;
import brirera.ibeacon.sdk.content.data.Proximity;

/**
 * Nearby Content Listener. Used to receive information about content.
 * @see NearbyContent
 */
public interface OnNearbyContentItemListener {

    /**
     * Call when a nearby is appeared nearly the user.
     *
     * @param nearbyContentItem nearby content item.
     * @param proximity nearby proximity.
     */
    void contentAppeared(NearbyContent nearbyContentItem, Proximity proximity);

    /**
     * Call when a distance from a nearby has changed.
     *
     * @param nearbyContentItem nearby content item.
     * @param proximity nearby proximity.
     */
    void contentProximityChanged(NearbyContent nearbyContentItem, Proximity proximity);

    /**
     * Call when a nearby is disappeared.
     *
     * @param nearbyContentItem nearby content item.
     */
    void contentDisappeared(NearbyContent nearbyContentItem);

}
