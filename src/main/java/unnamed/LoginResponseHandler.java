/*
 * Completes a login: it frees the login permit, stores the returned access token or clears user
 * data on failure, and forwards the outcome to the client's callback.
 */
package unnamed;

import com.koushikdutta.async.http.AsyncHttpResponse;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.service.BluetoothLeService;
import brirera.ibeacon.sdk.settings.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Обработчик результата авторизации
 */
final class LoginResponseHandler extends ApiCallback {
    private LoginClient client;

    LoginResponseHandler(LoginClient client) {
        this.client = client;
    }

    @Override
    public final void onResult(Exception exception, AsyncHttpResponse response, Object result) {
        // Released before any check, so a later login can run even when this response is unusable.
        LoginClient.loginSemaphore.release();
        // A non-object result returns without telling the callback.
        if (!(result instanceof JSONObject)) return;

        JSONObject json = (JSONObject) result;

        try {
            // A missing accesstoken throws here, which skips the service start and the token save
            // and reports onError instead.
            String accessToken = json.getString("accesstoken");
            // if our login response is OK, then start bluetooth service and pass the response
            BluetoothLeService.start(BrireraApplication.getContext());
            // The user data is reset before the new token is written and saved.
            UserManager.getInstance().reset();
            UserManager.getInstance().getUserData().accessToken = accessToken;
            UserManager.getInstance().save();
            if (client.callback != null)
                client.callback.onResult(exception, response, result);
        } catch (JSONException e) {
            if (Debug.isLog()) e.printStackTrace();
            if (client.callback != null)
                client.callback.onError(exception, response, result);
        }
    }

    @Override
    public final void onError(Exception exception, AsyncHttpResponse response, Object result) {
        LoginClient.loginSemaphore.release();
        UserManager.getInstance().reset();
        UserManager.getInstance().save();
        if (client.callback != null)
            client.callback.onError(exception, response, result);
    }
}
