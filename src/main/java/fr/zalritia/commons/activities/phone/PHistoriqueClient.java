/*
 * Shows one client's sales history inside the shared history screen of PHistorique. startFor puts
 * the client in ClientUtils' static store before launching, and getContentLayout reads it back, so
 * storeClient must run before startActivity. initHistoView shows the loader and asks the client
 * for its documents between from and to, and the callback passes them to displayResults. The scan
 * field and the selector are hidden.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.List;

public class PHistoriqueClient extends PHistorique {

    protected Client client;

    public static void startFor(Activity activity, Client client) {
        Intent tmp = new Intent(activity, PHistoriqueClient.class);
        ClientUtils.storeClient(client);
        activity.startActivity(tmp);
    }

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(getApplicationContext(), R.string.historique_client);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // The client is read before the parent builds the content. It stays null when nothing was
        // stored.
        client = ClientUtils.getStoredClient();
        return super.getContentLayout(inflater, container);
    }

    @Override
    protected void initHistoView() {
        loading.setVisibility(View.VISIBLE);
        executeMouvSearch();
    }

    private void executeMouvSearch() {
        // With no stored client, an empty list goes to displayResults. The screen still gets a
        // result without a request.
        if (client != null) {
            client.getHistoriqueVentes(from, to, new Client.DocumentListResult() {
                @Override
                public void run(List<? extends LMDocument> result) {
                    displayResults(result);
                }
            });
        } else {
            displayResults(new ArrayList<>());
        }
    }

    @Override
    protected boolean showScan() {
        return false;
    }

    @Override
    protected boolean showSelector() {
        return false;
    }
}
