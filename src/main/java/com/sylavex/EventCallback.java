/*
 * Callback with one no-argument hook, the element type CallbackRegistry stores.
 */
package com.sylavex;

public interface EventCallback {
    void onEvent();
}
