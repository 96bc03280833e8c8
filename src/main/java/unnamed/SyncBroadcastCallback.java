/*
 * After an automatic login, success broadcasts the sync action and starts the Bluetooth LE
 * service, while failure stops that service.
 */
package unnamed;

import android.content.Intent;

import com.koushikdutta.async.http.AsyncHttpResponse;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.service.BluetoothLeService;

final class SyncBroadcastCallback implements ResponseCallback {
    @Override
    public final void onResult(Exception exception, AsyncHttpResponse response, Object result) {
        // Sent without extras; the action string alone identifies it.
        Intent intent = new Intent("brirera.ibeacon.sdk.network.utils.SYNC");
        BrireraApplication.getContext().sendBroadcast(intent);
        BluetoothLeService.start(BrireraApplication.getContext());
    }

    @Override
    public final void onError(Exception exception, AsyncHttpResponse response, Object result) {
        BluetoothLeService.stop(BrireraApplication.getContext());
    }
}
