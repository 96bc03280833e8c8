/*
 * Sends the login request to the API with the key read from the app manifest's meta-data. The
 * response goes to a LoginResponseHandler, which reports to the caller's ResponseCallback.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;

import java.util.concurrent.Semaphore;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.settings.Debug;

public class LoginClient {
    /**
     * One permit shared by all clients: login takes it, and LoginResponseHandler releases it in
     * both onResult and onError, so only one login request is in flight at a time.
     */
    final static Semaphore loginSemaphore = new Semaphore(1);
    private final ApiCallback responseHandler = new LoginResponseHandler(this);
    ResponseCallback callback;

    public LoginClient(ResponseCallback cb) {
        callback = cb;
    }

    /**
     * Авторизироваться на сервере по ключу из манифеста
     */
    public boolean login() {
        // if we're already in the process of logging in, no need to do it again
        if (!loginSemaphore.tryAcquire())
            return false;

        String loginUrl = StringConcat.concat(StringConcat.getBaseUrl(), "/api/auth/login");

        final AsyncHttpPost postAuth = new AsyncHttpPost(loginUrl);
        // The key travels in the x-client header; getApiKey reads the manifest again for the log
        // line below.
        postAuth.addHeader("x-client", getApiKey());

        if (Debug.isLog()) {
            Log.i(LoginClient.class.getSimpleName(), "Api-Key found = " + (getApiKey() != null));
        }

        AsyncHttpClient.getDefaultInstance().executeJSONObject(postAuth, responseHandler);

        return true;
    }

    /**
     * Получить ключ из манифеста
     */
    private static String getApiKey() {
        String msg = "API KEY not found, add API KEY to the manifest, like this <meta-data android:name=\"brirera.ibeacon.sdk.api\" android:value=\"YOUR_API_KEY\"/>";
        String value = null;
        try {
            ApplicationInfo appInfo = BrireraApplication.getContext().getPackageManager().getApplicationInfo(BrireraApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Null when the manifest has no meta-data bundle or no brirera.ibeacon.sdk.api entry;
            // a missing package also yields null.
            value = bundle != null ? bundle.getString("brirera.ibeacon.sdk.api") : null;
        } catch (PackageManager.NameNotFoundException e) {
            if (Debug.isLog()) e.printStackTrace();
            return null;
        }
        if (value == null && Debug.isLog()) {
            Log.e(LoginClient.class.getSimpleName(), msg);
        }
        return value;
    }
}
