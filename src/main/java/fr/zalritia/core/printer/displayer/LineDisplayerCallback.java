/*
 * Reports whether a displayer managed to show a message.
 */
package fr.zalritia.core.printer.displayer;

public interface LineDisplayerCallback {
    void onSuccess();
    void onFailed();
}
