/*
 * Runs a background thread that every 10 seconds removes beacons not seen for more than
 * timeoutMillis from the scanner's beacon map. Each removed beacon has its content saved to
 * BeaconCache and its loss reported through BeaconExitNotifier, and then its content lists are
 * reset. The thread runs until it is interrupted; any other exception in a pass is swallowed, so
 * the loop continues.
 */
package unnamed;

import android.util.Log;

import java.util.ConcurrentModificationException;

import brirera.ibeacon.sdk.settings.Debug;

public class BeaconLossWatcher extends Thread
{
    /**
     * A beacon last seen exactly 40000 ms ago is kept. With 10 s between passes, a beacon is
     * removed 40 to 50 s after its last sighting: seen at 0 s and checked at 35 s and 45 s, it is
     * removed at 45 s.
     */
    private long timeoutMillis = 40000L;

    @Override
    public void run()
    {
        setName(BeaconLossWatcher.class.getSimpleName());

        if (Debug.isLog()) {
            Log.i(getName(), getName() + " started");
        }

        while(true) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                if (Debug.isLog()) {
                    Log.i(getName(), getName() + " finished");
                }
                return;
            }

            try {
                BeaconScanner beaconScanner = BeaconScanner.getInstance();
                if (beaconScanner != null) {
                    // Iterates over a copy of the keys, so removing entries inside the loop does
                    // not disturb this iteration.
                    for(Object beaconObj: beaconScanner.getBeacons().getMap().keySet().toArray())
                    {
                        Beacon beacon = beaconScanner.getBeacons().getMap().get(beaconObj);
                        if(System.currentTimeMillis() - beacon.getLastSeenTime() > timeoutMillis)
                        {
                            beaconScanner.getBeacons().getMap().remove(beacon.getBrireraId());
                            // Saving happens before the reset below, so the cache file holds the
                            // content as it was when the beacon was lost.
                            BeaconCache.saveBeacon(beacon);
                            BeaconExitNotifier.onBeaconLost(beacon);
                            if (Debug.isLog()) {
                                Log.i(getName(), "Lose iBeacon, BrireraID = " + beacon.getBrireraId());
                            }
                            beacon.getMovementContent().reset();
                            beacon.getTimeTriggeredContent().reset();
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
