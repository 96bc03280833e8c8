/*
 * Runs BeaconScanner.updateScan with the given enable and restart flags on AsyncTask's background
 * thread instead of the caller's, and returns no result.
 */
package unnamed;

import android.os.AsyncTask;

final class ScanUpdateTask extends AsyncTask{
    private BeaconScanner scanner;
    private boolean restart;
    private boolean enable;

    ScanUpdateTask(BeaconScanner scanner, boolean enable, boolean restart) {
        this.scanner = scanner;
        this.enable = enable;
        this.restart = restart;
    }

    protected final Object doInBackground(Object[] params) {
        scanner.updateScan(enable, restart);
        return null;
    }
}
