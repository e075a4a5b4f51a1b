package com.sylavex;

/**
 * Listener that CallbackRegistry keeps in its list.
 */
public interface Callback2 {
    void onEvent();
}
