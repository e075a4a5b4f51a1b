/*
 * Callback contracts for the SSO bridge: service connection events and asynchronous
 * success-or-error results.
 */
package fr.zalritia.core.GL.SSO;

public class SSO_interfaces {
    public interface ServiceListener {
        void onServiceIn();

        void onServiceOut();
    }

    public interface SsoListener<T> {
        void onError(Throwable throwable);

        void onSuccess(T response);
    }
}
