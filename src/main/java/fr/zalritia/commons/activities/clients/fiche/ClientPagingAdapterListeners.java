/*
 * Declares callbacks through which a client paging adapter reports showing no client or an
 * external client, and asks to select or view a client by ID or as an object.
 */
package fr.zalritia.commons.activities.clients.fiche;

import fr.zalritia.core.model.clients.LMBClient;

/**
 * Interface de callbacks du ClientPagingAdapter
 */
public interface ClientPagingAdapterListeners {
    void onAfficheNoClient();

    void onAfficheClientExterne();

    void onClickSelectClient(long clientID);

    void onClickVoirClient(long clientID);

    void onClickVoirClientExterne(LMBClient client);
}
