package unnamed;

import android.os.AsyncTask;

/**
 * Runs the scanner's scan update off the main thread. The task's params are ignored.
 */
final class CacheSyncTask extends AsyncTask{
    private BeaconScanner cache;
    private boolean clearStale;
    private boolean forceRefresh;

    CacheSyncTask(BeaconScanner cache, boolean forceApiCall, boolean clearStale) {
        this.cache = cache;
        this.forceRefresh = forceApiCall;
        this.clearStale = clearStale;
    }

    protected final Object doInBackground(Object[] params) {
        cache.updateScan(forceRefresh, clearStale);
        return null;
    }
}
