/*
 * Runs the service's onHandleIntent again with the intent it was created with whenever a response
 * arrives, whatever the exception or result; errors are ignored, so a failed request starts no
 * further pass.
 */
package unnamed;

import android.content.Intent;

import com.koushikdutta.async.http.AsyncHttpResponse;

import brirera.ibeacon.sdk.service.SyncAnalyticsService;

public final class SyncAnalyticsCallback implements ResponseCallback {
    private SyncAnalyticsService service;
    private Intent intent;

    public SyncAnalyticsCallback(SyncAnalyticsService service, Intent intent){
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void onResult(Exception e, AsyncHttpResponse response, Object result) {
        service.onHandleIntent(intent);
    }

    @Override
    public void onError(Exception e, AsyncHttpResponse response, Object result) {

    }
}
