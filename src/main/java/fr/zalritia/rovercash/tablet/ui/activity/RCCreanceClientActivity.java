/*
 * Hosts the shared customer-receivables screen inside the tablet activity frame, building its
 * content from a private CreanceClientActivity subclass tied to this activity and its fragment
 * manager. When the active seller changes and lacks the receivables admin right, the home screen
 * is opened. Opening a customer record stores the client through ClientUtils, then starts
 * FicheClientActivity.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import fr.zalritia.commons.activities.CreanceClientActivity;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.client.FicheClientActivity;

public class RCCreanceClientActivity extends LMBTabletActivity {
    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.titre_creance_client);
    }

    @Override
    protected void onVendeurSwitched() {
        if( !VendeurHolder.getCurrentVendeur().canAdminCreancesClients()){
            AccueilActivity.open(this);
        }
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        RCCreanceClient activity = new RCCreanceClient(this);
        return activity.getContentLayout(getSupportFragmentManager(), inflater, container);
    }

    private static class RCCreanceClient extends CreanceClientActivity {

        public RCCreanceClient(FragmentActivity activity) {
            super(activity);
        }

        /**
         * The client is not put in the intent, so FicheClientActivity has to read it back from
         * ClientUtils.
         */
        @Override
        protected void openFicheClient(Client lmbClient) {
            Intent intent = new Intent(activity, FicheClientActivity.class);
            // Storing must come before startActivity so the client is already held when the record
            // screen starts.
            ClientUtils.storeClient(lmbClient);
            activity.startActivity(intent);
        }
    }
}
