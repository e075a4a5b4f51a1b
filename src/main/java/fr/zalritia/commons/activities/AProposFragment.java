/*
 * Builds the about screen as a refreshable fragment: initView inflates the layout, fills the texts
 * with the application name and version, and wires click listeners that open web pages in
 * LMBWebView. The logo reuses AboutFragment.AccessMaintenance as its route to the maintenance
 * menu, while ten clicks on the version text open a developer popup that reads and writes the
 * save-log variable through the MappingManager singleton. The listener fields look up their
 * address strings only when clicked, not when the fragment is built.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.communication.CheckPopupNice;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DebugHolder;

public class AProposFragment extends LMBRefreshFragments {

    public AProposFragment(Activity activity, ViewGroup base, OnDataRefresh todoOnRefresh) {
        super(activity, base, todoOnRefresh);
    }

    private final View.OnClickListener goToLm = v -> LMBWebView.startForUrl(getActivity(), this.activity.getResources().getString(R.string.site_zalritia_address));
    private final View.OnClickListener giveMark = v -> LMBWebView.startForUrl(getActivity(), this.activity.getResources().getString(R.string.lien_store));
    /**
     * The policy address is passed as the url parameter of an embedded document viewer, so the web
     * view shows the PDF through that viewer page.
     */
    private final View.OnClickListener goToPolicy = v -> LMBWebView.startForUrl(getActivity(), "http://docs.google.com/gview?embedded=true&url=" + this.activity.getResources().getString(R.string.regles_confidentialite_pdf_adresse));

    @Override
    public View initView() {
        String nomAppli = activity.getResources().getString(R.string.appname);
        ViewGroup basePopup = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_a_propos, container, false);
        TextView propos = basePopup.findViewById(R.id.txt_about);
        TextView appreciation = basePopup.findViewById(R.id.txt_appreciation);
        TextView versionTxt = basePopup.findViewById(R.id.txt_version);
        TextView policy = basePopup.findViewById(R.id.txt_regles_confidentialite);
        View logo = basePopup.findViewById(R.id.about_logo);
        // A new AccessMaintenance is created for each inflated view, so each view has its own
        // click counter and timestamp.
        logo.setOnClickListener(new AboutFragment.AccessMaintenance(activity));

        propos.setText(CommonsCore.getResourceString(getActivity(), R.string.about_rc, nomAppli));
        appreciation.setText(CommonsCore.getResourceString(getActivity(), R.string.about_rc_appreciation, nomAppli));

        basePopup.findViewById(R.id.txt_site).setOnClickListener(goToLm);
        basePopup.findViewById(R.id.layout_colored_etoiles).setOnClickListener(giveMark);

        // The version string resource takes the app version name as its format argument, and debug
        // builds get " [debug]" appended to the result.
        String version = activity.getResources().getString(R.string.version_holder, AndroidUtils.getAppVersionName());
        StringBuilder txt = new StringBuilder(version);
        if (DebugHolder.DEBUG.get()) {
            txt.append(" [debug]");
        }
        versionTxt.setText(txt.toString());
        // Ten clicks on the version open the developer options
        versionTxt.setOnClickListener(new View.OnClickListener() {
            // The counter lives in this anonymous listener, so it persists across clicks but
            // starts from zero whenever initView builds a new view; unlike AccessMaintenance there
            // is no time window, so ten clicks spread over any duration count.
            private int nbClick = 0;

            @Override
            public void onClick(View v) {
                nbClick++;
                if (nbClick == 10) {
                    // Resetting before opening means another ten clicks are needed before the
                    // popup opens again.
                    nbClick = 0;
                    openDeveloperPopup();
                }
            }
        });
        policy.setOnClickListener(goToPolicy);
        return basePopup;
    }

    /**
     * Offers one checkable item whose current state comes from the LOGS_SAUVEGARDE variable; on
     * validation the popup hands back the items to switch on and off, and each item's get()
     * returns its variable so it can be cast back and written.
     */
    private void openDeveloperPopup() {
        MappingManager mappingManager = MappingManager.getInstance();
        CheckPopupNice popupNice = new CheckPopupNice("Options Développeur");
        popupNice.addCheckableItem(new CheckPopupNice.Checkable() {
            @Override
            public String getLibelle() {
                return "Activer les logs de sauvegarde";
            }

            @Override
            public boolean isChecked() {
                return mappingManager.getVariableValue(RoverCashVariableInstance.LOGS_SAUVEGARDE);
            }

            @Override
            public Object get() {
                return RoverCashVariableInstance.LOGS_SAUVEGARDE;
            }
        });
        popupNice.setOnValidateListener((toCheck, toUncheck) -> {
            // The cast relies on every added item returning a RoverCashVariable from get(), which
            // holds for the single item added above.
            for (CheckPopupNice.Checkable c : toCheck) {
                mappingManager.setVariableValue((RoverCashVariable) c.get(), true);
            }
            for (CheckPopupNice.Checkable c : toUncheck) {
                mappingManager.setVariableValue((RoverCashVariable) c.get(), false);
            }
        });
        popupNice.show(getActivity());
    }

    @Override
    public Integer getIdFragment() {
        return ABOUT_FRAGMENT_ID;
    }
}
