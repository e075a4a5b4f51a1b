/*
 * Phone client-directory paging adapter whose only change is what happens when a client is
 * selected. It attaches the client to the current sale through
 * ListenerUtils.setClientForCurrentVente, and on success it sends the activity to page 2 of
 * RCPhoneAccueilActivity.
 */
package fr.zalritia.rovercash.smartphone.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import fr.zalritia.commons.activities.phone.adapter.PAnnuairePagingAdapter;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.smartphone.ui.activity.accueil.RCPhoneAccueilActivity;

public class RCPAnnuairePagingAdapter extends PAnnuairePagingAdapter {

    public RCPAnnuairePagingAdapter(Activity activity, AbsListView listView, View viewLoader, String filtre){
        super(activity, listView, viewLoader, filtre);
    }

    @Override
    protected void initSelectClientListener(LMBClient client) {
        ListenerUtils.setClientForCurrentVente(activity, client, new ListenerUtils.SelectClientListener() {
            @Override
            public void onSuccess() {
                // Navigation happens only in the success callback, after the client has been
                // attached to the sale.
                RCPhoneAccueilActivity.goToPage(activity, 2);
            }

            // A failed assignment is ignored here: nothing is shown and no navigation happens.
            @Override
            public void onError(LMDocument.ResultSetClient result) {

            }
        });
    }
}
