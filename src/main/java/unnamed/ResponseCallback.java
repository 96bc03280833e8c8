/*
 * Receives an API request's outcome through onResult on success or onError on failure.
 */
package unnamed;

import com.koushikdutta.async.http.AsyncHttpResponse;

public interface ResponseCallback {
    void onResult(Exception exception, AsyncHttpResponse response, Object result);

    void onError(Exception exception, AsyncHttpResponse response, Object result);
}
