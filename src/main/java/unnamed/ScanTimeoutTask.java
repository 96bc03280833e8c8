/*
 * Runnable posted with a delay; when it runs, it stops scanning and clears all tracked beacons.
 */
package unnamed;

final class ScanTimeoutTask implements Runnable {
     private BeaconScanner owner;

    ScanTimeoutTask(BeaconScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.updateScan(false, true);
    }
}
