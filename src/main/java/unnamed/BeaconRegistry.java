package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The beacons in range by beacon key, shared by the scan callback, the loss watcher and the sync.
 */
public final class BeaconRegistry {
    private final Map<String, Beacon> map = new ConcurrentHashMap<String, Beacon>();

    public Map<String, Beacon> getMap() {
        return map;
    }

    /**
     * Stores a new beacon with its cached contents, or takes the reading into the stored one, then
     * applies the reading to the beacon's contents.
     */
    public void addBeacon(Beacon seen) {
        Beacon beacon = map.get(seen.getBrireraId());
        if (beacon == null) {
            // Cached contents are restored only when the beacon is not yet in the map.
            BeaconCache.restoreBeacon(seen);
            map.put(seen.getBrireraId(), seen);
            beacon = seen;
        } else {
            beacon.update(seen);
        }
        // Contents get the stored beacon's proximity and time, both on first sight and on later
        // readings.
        beacon.getMovementContent().update(beacon.getProximity(), beacon.getLastSeenTime());
        beacon.getTimeTriggeredContent().update(beacon.getProximity(), beacon.getLastSeenTime());
    }
}
