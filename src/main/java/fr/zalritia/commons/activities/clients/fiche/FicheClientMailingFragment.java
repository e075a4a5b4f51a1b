/*
 * Inflates the client mailing tab's layout into the shared container and reports its fragment id;
 * refresh does nothing, so the view shows only what the layout itself contains.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;

public class FicheClientMailingFragment extends LMBRefreshFragments {

    private View mainLayout;

    public FicheClientMailingFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
    }

    @Override
    public void refresh(LMBRefreshData data) {

    }

    @Override
    public View initView() {
        // attachToRoot is false, so the view is not added to container here: container only
        // supplies layout parameters, and the caller receives the view as the return value.
        mainLayout = getLayoutInflater().inflate(R.layout.fragment_fiche_client_mailing, container, false);

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_MAILING_FRAGMENT_ID;
    }

}
