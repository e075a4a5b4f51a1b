/*
 * Callback for a result of type T: only onResponse is required, and an onFailed variant left
 * unoverridden just logs an error through Log_Dev.
 */
package fr.zalritia.core;

import fr.zalritia.core.logger.Log_Dev;

public interface GetResponse<T> {
    void onResponse(T response);
    default void onFailed() {
        Log_Dev.general.e(GetResponse.class, "onFailed", "NON implémenté");
    }
    default void onFailed(String msg) {
        Log_Dev.general.e(GetResponse.class, "onFailed#String", "NON implémenté");
    }
}
