/*
 * Callback reporting a successful activation with its serial, or a failure.
 */
package fr.zalritia.commons.process.articleEffet.coffretSmartbox;

public interface ActivationSmartboxListener {
    void onSuccess(String serial);
    void onFail();
}
