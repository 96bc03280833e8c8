/*
 * Lazily created singleton that relays each content event to the listener set through setListener
 * or, when none is set, to a default NearbyContentListener. It also tracks the data objects of
 * items that have appeared and not yet disappeared. Every exception from a handler is caught and
 * printed, so a failing listener never reaches the caller.
 */
package brirera.ibeacon.sdk.content;

import java.util.ArrayList;

import brirera.ibeacon.sdk.content.data.NearbyContent;
import brirera.ibeacon.sdk.content.data.Proximity;

/**
 * Nearby Content Manager.
 *
 * @see OnNearbyContentItemListener
 */
public final class NearbyContentManager implements OnNearbyContentItemListener {
    private static NearbyContentManager instance;

    private final NearbyContentListener defaultListener = new NearbyContentListener();
    private NearbyContentListener listener;
    /**
     * Entries are added on appear and removed on disappear; two appear events with the same data
     * add two entries, and one disappear removes only one of them.
     */
    private final ArrayList availableData = new ArrayList();

    private NearbyContentManager() {
    }

    /**
     * Singleton for NearbyContentManager.
     *
     * @return concrete instance of {@link NearbyContentManager}.
     */
    public static NearbyContentManager getInstance() {
        if (instance == null) {
            instance = new NearbyContentManager();
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void contentAppeared(NearbyContent nearbyContentItem, Proximity proximity) {
        try {
            // Added before dispatch, so the entry stays even if the listener throws; a null item
            // throws here and no listener is called.
            availableData.add(nearbyContentItem.getData());
            if (listener == null) {
                defaultListener.contentAppeared(nearbyContentItem, proximity);
            } else {
                listener.contentAppeared(nearbyContentItem, proximity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void contentProximityChanged(NearbyContent nearbyContentItem, Proximity proximity) {
        try {
            if (listener == null) {
                defaultListener.contentProximityChanged(nearbyContentItem, proximity);
            } else {
                listener.contentProximityChanged(nearbyContentItem, proximity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void contentDisappeared(NearbyContent nearbyContentItem) {
        try {
            // ArrayList.remove(Object) drops the first equal entry and does nothing when none
            // matches.
            availableData.remove(nearbyContentItem.getData());
            if (listener == null) {
                defaultListener.contentDisappeared(nearbyContentItem);
            } else {
                listener.contentDisappeared(nearbyContentItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the live list itself, so changes a caller makes alter the tracked data.
     */
    public final ArrayList getAvailableData() {
        return this.availableData;
    }

    public final NearbyContentListener getListener() {
        return this.listener;
    }

    /**
     * Passing null brings back the default listener.
     */
    public final void setListener(final NearbyContentListener listener) {
        this.listener = listener;
    }
}
