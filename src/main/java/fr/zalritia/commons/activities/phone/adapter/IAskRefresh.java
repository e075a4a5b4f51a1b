/*
 * Lets a caller request a full refresh or report a changed amount.
 */
package fr.zalritia.commons.activities.phone.adapter;

public interface IAskRefresh {

    void askRefreshAll();

    void onAmountChanged();
}
