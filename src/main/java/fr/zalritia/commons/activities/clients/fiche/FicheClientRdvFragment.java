/*
 * Inflates the client appointment tab's layout and reports its fragment id; refresh is empty, so
 * nothing is loaded or updated after the view is built.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;

public class FicheClientRdvFragment extends LMBRefreshFragments {

    private View mainLayout;

    public FicheClientRdvFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public View initView() {
        // attachToRoot is false: container only provides layout parameters, and the view reaches
        // the caller through the return value.
        mainLayout = getLayoutInflater().inflate(R.layout.fragment_fiche_client_rdv, container, false);

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_RDV_FRAGMENT_ID;
    }

    @Override
    public void refresh(LMBRefreshData data) {

    }
}
