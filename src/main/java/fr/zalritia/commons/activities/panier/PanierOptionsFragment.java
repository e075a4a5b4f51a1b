/*
 * Base class for the cart's options panel. It inflates a layout holding an options container, and
 * on every refresh it empties that container and refills it with the views of the subclass options
 * that ask to be displayed.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;

import java.util.List;

public abstract class PanierOptionsFragment extends LMBRefreshFragments {

    /**
     * Stays null until initView runs. initListOptions uses this to skip refreshes that arrive
     * before the view exists.
     */
    private View layout;
    private LinearLayout layoutOptions;

    public PanierOptionsFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, 1, onDataRefresh);
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // The refresh code is ignored here, and every refresh rebuilds the whole list.
        initListOptions();
    }

    @Override
    public View initView() {
        layout = getLayoutInflater().inflate(R.layout.fragment_panier_options, container, false);
        layoutOptions = layout.findViewById(R.id.layout_liste_options);
        return layout;
    }

    @Override
    public Integer getIdFragment() {
        return ACCUEIL_OPTIONS_FRAGMENT_ID;
    }

    private void initListOptions() {
        if (layout == null)
            return;

        // Options are created anew by each getOptions call, so without this clear every refresh
        // would append duplicates.
        layoutOptions.removeAllViews();

        for (OptionLine option : getOptions()) {
            // Options that fail mustBeDisplayed are left out. Each view gets the option's
            // description name.
            if (option.mustBeDisplayed())
                layoutOptions.addView(option.getView(getActivity(), layoutOptions, option.getDescriptionName()));
        }
    }

    protected abstract List<OptionLine> getOptions();

    /**
     * Forwards a bare int code, whereas the quote subclass passes LMBRefreshData objects straight
     * to the listener.
     */
    protected void onDataRefresh(int code) {
        onDataRefresh.onDataRefresh(code);
    }
}
