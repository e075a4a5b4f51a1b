/*
 * Callback pair receiving either a failure status with its message, or a response.
 */
package fr.zalritia.core.internet.httpRequest;

public interface httpResponseListenerNew {
    void onFailed(int httpStatus, String message);
    void onSuccess(HttpResponseNew response);
}
