/*
 * Holds one beacon's identity and its latest reading, and owns the two content lists that the
 * registry feeds each reading to. The constructor builds the key from uuid, major and minor. It
 * also derives the proximity class from the advertised txPower and the measured rssi. update
 * copies only the changing values from a newer reading. The stored beacon's key, txPower,
 * first-seen time and content lists therefore stay as they were.
 */
package unnamed;

import brirera.ibeacon.sdk.content.data.Proximity;

/**
 * One iBeacon as it was last seen, with the contents that the server assigned to it.
 */
public class Beacon {
    private final String brireraId;
    private int rssi;
    private final int txPower;
    private Proximity proximity;
    private final long firstSeenTime;
    private long lastSeenTime;
    private boolean hasContent;
    private ImmediateContentList movementContent = new ImmediateContentList();
    private PresenceContentList timeTriggeredContent = new PresenceContentList();

    public Beacon(BeaconParser parsed) {
        // The key has the form uuid:major:minor, so major 1 and minor 2 end in ":1:2"; readings
        // with the same three values map to one entry.
        brireraId = StringConcat.concat(parsed.uuid, ":", parsed.major, ":", parsed.minor);
        rssi = parsed.rssi;
        txPower = parsed.txPower;
        proximity = proximityOf(txPower, rssi);
        // Both times start equal, and only lastSeenTime moves with later readings.
        firstSeenTime = lastSeenTime = System.currentTimeMillis();
    }

    /**
     * distance = 10^((txPower - rssi) / 20) metres; an rssi of 0 gives no reading.
     */
    private static Proximity proximityOf(int txPower, int rssi) {
        if (rssi == 0) {
            return Proximity.UNKNOWN;
        }
        // For example, txPower -59 and rssi -65 give 10^(6/20) ≈ 2.0 m, which is NEAR; rssi -50
        // gives about 0.35 m, which is IMMEDIATE. Exactly 4 m still counts as NEAR.
        double distance = Math.pow(10, (txPower - rssi) / 20.0);
        return distance < 0.5 ? Proximity.IMMEDIATE : distance <= 4 ? Proximity.NEAR : Proximity.FAR;
    }

    /**
     * Takes a new reading of this beacon.
     */
    final void update(Beacon reading) {
        // txPower is kept from the first reading, and proximity is taken from the new reading
        // rather than recomputed.
        rssi = reading.rssi;
        proximity = reading.proximity;
        lastSeenTime = reading.lastSeenTime;
    }

    public final String getBrireraId() {
        return brireraId;
    }

    public final int getRssi() {
        return rssi;
    }

    public final Proximity getProximity() {
        return proximity;
    }

    public final long getFirstSeenTime() {
        return firstSeenTime;
    }

    public final long getLastSeenTime() {
        return lastSeenTime;
    }

    public final boolean hasContent() {
        return hasContent;
    }

    public final void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public final ImmediateContentList getMovementContent() {
        return movementContent;
    }

    public final void setMovementContent(ImmediateContentList movementContent) {
        this.movementContent = movementContent;
    }

    public final PresenceContentList getTimeTriggeredContent() {
        return timeTriggeredContent;
    }

    public final void setTimeTriggeredContent(PresenceContentList timeTriggeredContent) {
        this.timeTriggeredContent = timeTriggeredContent;
    }
}
