/*
 * Forwards every shared-preference change to BluetoothLeService.onPreferencesChanged for the
 * service it was built with; the changed key is ignored, so any change triggers the same handling.
 */
package unnamed;

import android.content.SharedPreferences;

import brirera.ibeacon.sdk.service.BluetoothLeService;

public final class ServicePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private BluetoothLeService service;

    public ServicePreferenceListener(BluetoothLeService service){
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        BluetoothLeService.onPreferencesChanged(service);
    }
}
