/*
 * Builds the about screen, choosing a tablet or phone layout from CommonsCore.isTabMode, filling
 * three text blocks with the application name and wiring four links that open in LMBWebView. As in
 * AProposFragment, ten clicks on the version text open a developer popup that toggles the save-log
 * variable through MappingManager. The nested AccessMaintenance listener, which AProposFragment
 * also uses on its logo, guards the test menu behind ten rapid clicks and, outside debug or
 * staging, a date-based code.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.maintenance.TestMenuActivity;
import fr.zalritia.commons.popup.communication.CheckPopupNice;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.utils.DateUtils;

public class AboutFragment extends LMBRefreshFragments {

    private View.OnClickListener goToLm = v -> LMBWebView.startForUrl(getActivity(), activity.getResources().getString(R.string.site_zalritia));
    private View.OnClickListener goToRc = v -> LMBWebView.startForUrl(getActivity(), "https://" + activity.getResources().getString(R.string.site));
    private View.OnClickListener goToPolicy = v -> LMBWebView.startForUrl(getActivity(), "http://docs.google.com/gview?embedded=true&url=" + activity.getResources().getString(R.string.regles_confidentialite_pdf_adresse));
    private View.OnClickListener giveMark = v -> LMBWebView.startForUrl(getActivity(), activity.getResources().getString(R.string.lien_store));

    public AboutFragment(Activity activity, ViewGroup base, OnDataRefresh todoOnRefresh) {
        super(activity, base, todoOnRefresh);
    }

    @Override
    public View initView() {
        String nomAppli = activity.getResources().getString(R.string.appname);
        ViewGroup basePopup = (ViewGroup) getLayoutInflater().inflate(
                CommonsCore.isTabMode() ? R.layout.tab_about_rc : R.layout.p_tab_about_rc, container, false);
        View logo = basePopup.findViewById(R.id.about_logo);
        logo.setOnClickListener(new AccessMaintenance(activity));

        TextView propos = basePopup.findViewById(R.id.txt_about_bloc_1);
        TextView appreciation = basePopup.findViewById(R.id.txt_about_bloc_2);
        TextView appreciation_bold = basePopup.findViewById(R.id.txt_about_bloc_3);

        propos.setText(activity.getResources().getString(R.string.about_rc_1, nomAppli));
        appreciation.setText(activity.getResources().getString(R.string.about_rc_2, nomAppli));
        appreciation_bold.setText(activity.getResources().getString(R.string.about_rc_appreciation, nomAppli));

        basePopup.findViewById(R.id.go_to_zalritia).setOnClickListener(goToLm);
        basePopup.findViewById(R.id.go_to_rc).setOnClickListener(goToRc);
        basePopup.findViewById(R.id.give_mark).setOnClickListener(giveMark);
        basePopup.findViewById(R.id.policy).setOnClickListener(goToPolicy);

        String version = activity.getResources().getString(R.string.version_holder, AndroidUtils.getAppVersionName());
        StringBuilder txt = new StringBuilder(version);
        TextView versionTxt = basePopup.findViewById(R.id.text_rc_version);

        if(DebugHolder.DEBUG.get()){
            txt.append(" [debug]");
        }

        versionTxt.setText(txt.toString());
        // Ten clicks on the version open the developer options
        versionTxt.setOnClickListener(new View.OnClickListener() {
            // This counter has no time window; it is reset to zero on the tenth click, so the
            // popup can be opened again after ten more clicks.
            private int nbClick = 0;

            @Override
            public void onClick(View v) {
                nbClick++;
                if(nbClick == 10){
                    nbClick = 0;
                    openDeveloperPopup();
                }
            }
        });
        return basePopup;
    }

    @Override
    public Integer getIdFragment() {
        return ABOUT_FRAGMENT_ID;
    }

    /**
     * Same single-item popup as in AProposFragment: the checkbox state is read from
     * LOGS_SAUVEGARDE, and validation writes true for the items in toCheck and false for those in
     * toUncheck.
     */
    private void openDeveloperPopup(){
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
            for(CheckPopupNice.Checkable c : toCheck){
                mappingManager.setVariableValue((RoverCashVariable) c.get(), true);
            }
            for(CheckPopupNice.Checkable c : toUncheck){
                mappingManager.setVariableValue((RoverCashVariable) c.get(), false);
            }
        });
        popupNice.show(getActivity());
    }

    /**
     * Opens the maintenance menu after ten clicks, each less than a second apart.
     * Outside debug/staging builds a code is asked first.
     */
    public static class AccessMaintenance implements View.OnClickListener {

        /**
         * Time of the previous counted click in milliseconds; because it starts at zero, the first
         * click is always more than a second after it.
         */
        private long last = 0;
        private int compteur = 0;
        private Activity activity;

        public AccessMaintenance(Activity activity){
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if(compteur >= 10){
                return;
            }
            // A gap of more than 1000 ms restarts the sequence, so clicks at 0, 400 and 1900 ms
            // count as 1, 2 and then 1 again, since 1900 - 400 = 1500.
            long actu = System.currentTimeMillis();
            if((actu - last) > 1000){
                compteur = 0;
            }
            compteur++;
            // last is updated on every counted click, so each gap is measured from the previous
            // click, not from the first one.
            last = actu;
            if(compteur == 10){
                // The counter returns to zero before the test menu or code popup opens, so
                // reaching it again takes another ten quick clicks.
                compteur = 0;
                if(DebugHolder.isDebugOrStaging() || DebugHolder.isDebugOrStagingTest()){
                    TestMenuActivity.open(activity);
                }else{
                    // The input popup starts empty; a result that does not match the code does
                    // nothing, and the user stays on the about screen.
                    InputPopupNice.show(activity, "").setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                        @Override
                        public void onValidated(String result) {
                            // Expected code: current day, month and year concatenated
                            StringBuilder pwd = new StringBuilder();
                            // The three parts are appended as DateUtils returns them, with no
                            // padding or separator, so the expected text depends on how those
                            // getters format their values.
                            pwd.append(DateUtils.getCurrentDayOfMonth());
                            pwd.append(DateUtils.getCurrentMonth());
                            pwd.append(DateUtils.getCurrentYear());
                            if(result.equals(pwd.toString())){
                                TestMenuActivity.open(activity);
                            }
                        }
                    });
                }
            }
        }
    }
}
