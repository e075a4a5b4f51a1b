/*
 * Shows a form of company details (name, address, postal code, city, country, phone, mail,
 * website, SIREN, APE, VAT), read from and written back to MappingManager variables, and decides
 * through static helpers whether to prompt the user to fill it. open checks the active profile,
 * the license, the static isShowed flag and needFillCompanyInfos, then shows either an NF warning
 * popup or a message popup whose validation starts a screen with the form. onCreate binds the
 * views, fills them from stored values, starts a background load of countries and wires the two
 * buttons. Validation rebuilds the variable-to-view map, checks required fields, saves them and,
 * for LMB profiles, queues an update event.
 */
package fr.zalritia.commons.activities.informations;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.NFWarningPopup;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBEntrepriseConfigurations;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.task.RCAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Cette activité s'occupe d'afficher les informations d'entreprise conformément à la loi NF.
 */
public class InformationsEntrepriseActivity extends RCActivity {
    private EditText edtNom;
    private EditText edtAdresse;
    private EditText edtCP;
    private EditText edtVille;
    private Spinner spinnerPays;

    private EditText edtPhone;
    private EditText edtMail;
    private EditText edtSite;

    private EditText edtSiren;
    private EditText edtAPE;
    private EditText edtTVA;

    /**
     * Variable-to-view pairs filled by setMap on each validation; checkChamps and setChamps both
     * iterate it, so it must be filled before either runs. Keys are fixed, so repeated puts
     * replace entries rather than add new ones.
     */
    private HashMap<RoverCashVariable, View> mapEntrepriseNF = new HashMap<>();

    /**
     * Shortcut for open(activity, true). Once isShowed is true, no later call shows anything,
     * since nothing here sets it back to false.
     */
    public static void open(Activity activity){
        open(activity, true);
    }

    /**
     * Shows the missing-company-info prompt only if an active profile exists and is not demo, the
     * license is not free, isShowed is false and needFillCompanyInfos finds a blank field.
     */
    public static void open(Activity activity, boolean openOnlyOnce) {
        RoverCashLicense.Licences license = RoverCashLicense.getInstance().getLicense();
        // With openOnlyOnce true the flag is left false here, so the check below can pass; with
        // openOnlyOnce false and the flag still false, it becomes true and the check below fails,
        // so no popup appears.
        if(!isShowed) {
            isShowed = !openOnlyOnce;
        }

        RoverCashProfile activeProfile = RoverCashProfile.getActiveProfile();
        if(activeProfile != null && !activeProfile.isDemo() && !license.isFreeLicence() && !isShowed && InformationsEntrepriseActivity.needFillCompanyInfos()){
            // Set before either popup is shown, so a second call made while it is displayed does
            // nothing.
            isShowed = true;
            // Under active legislation the NF warning popup is shown instead of the message popup
            // that leads to the form.
            if(Legislation.isActive()) {
                new NFWarningPopup().show(activity);
            } else {
                isShowed = true;
                String certification_impose_starter = CommonsCore.getResourceString(activity, R.string.certification_impose_starter);
                // The license label and the certification notice are formatted into the popup's
                // main message.
                String licence_nf = CommonsCore.getResourceString(activity, R.string.licence_nf, license.getLib(activity), certification_impose_starter);
                final MessagePopupNice messagePopupNice = new MessagePopupNice(licence_nf, CommonsCore.getResourceString(activity, R.string.info_manquant), CommonsCore.getResourceString(activity, R.string.remplir_infos_manquant));
                messagePopupNice.setOnValidateListener(new Runnable() {
                    @Override
                    public void run() {
                        // In tab mode InformationsActivity is started instead of this activity.
                        RCFragmentActivity.startActivityWithFadeOut(activity, CommonsCore.isTabMode() ? InformationsActivity.class : InformationsEntrepriseActivity.class);
                    }
                });
                messagePopupNice.show(activity);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and locked orientation both follow tab mode: sensor landscape for tablets, sensor
        // portrait for phones.
        setContentView(CommonsCore.isTabMode() ? R.layout.layout_informations_entreprise_nf : R.layout.phone_layout_informations_entreprise_nf);
        this.setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Order matters: loadContent writes into the fields initContent looks up, and the button
        // listeners read those same fields.
        initContent();
        loadContent();
        initListeners();
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Logs the back action, then returns false to the RCActivity hook.
        Log_User.logClick(Log_User.Element.INFO_ENTREPRISE_RETOUR);
        return false;
    }

    private void initContent(){
        edtNom = (EditText) findViewById(R.id.edt_nom_informations_entreprise);
        edtAdresse = (EditText) findViewById(R.id.edt_adresse_informations_entreprise);
        edtCP = (EditText) findViewById(R.id.edt_cp_informations_entreprise);
        edtVille = (EditText) findViewById(R.id.edt_ville_informations_entreprise);
        spinnerPays = (Spinner) findViewById(R.id.spinner_pays_informations_entreprise);

        edtPhone = (EditText) findViewById(R.id.edt_phone_informations_entreprise);
        edtMail = (EditText) findViewById(R.id.edt_mail_informations_entreprise);
        edtSite = (EditText) findViewById(R.id.edt_site_informations_entreprise);

        edtSiren = (EditText) findViewById(R.id.edt_siren_informations_entreprise);
        edtAPE = (EditText) findViewById(R.id.edt_ape_informations_entreprise);
        edtTVA = (EditText) findViewById(R.id.edt_tva_informations_entreprise);

        // Each LMLogSaisie attaches entry logging to one field under its own log element; the
        // objects are created once and not kept in fields.
        new LMLogSaisie(edtNom, Log_User.Element.INFO_ENTREPRISE_NOM);
        new LMLogSaisie(edtSiren, Log_User.Element.INFO_ENTREPRISE_SIREN);

        new LMLogSaisie(edtTVA, Log_User.Element.INFO_ENTREPRISE_NUM_TVA);
        new LMLogSaisie(edtAPE, Log_User.Element.INFO_ENTREPRISE_APE);
        new LMLogSaisie(edtAdresse, Log_User.Element.INFO_ENTREPRISE_ADRESSE);
        new LMLogSaisie(edtCP, Log_User.Element.INFO_ENTREPRISE_CODE_POSTALE);
        new LMLogSaisie(edtVille, Log_User.Element.INFO_ENTREPRISE_VILLE);

        new LMLogSaisie(edtMail, Log_User.Element.INFO_ENTREPRISE_EMAIL);
        new LMLogSaisie(edtPhone, Log_User.Element.INFO_ENTREPRISE_TELEPHONE);
        new LMLogSaisie(edtSite, Log_User.Element.INFO_ENTREPRISE_SITE_INTERNET);
    }

    private void loadContent(){
        // GetValue turns the stored text "null" into an empty field; any other value passes
        // through unchanged.
        edtNom.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_NAME)));
        edtAdresse.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS)));
        edtCP.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CP)));
        edtVille.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CITY)));
        edtPhone.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_PHONE)));
        edtMail.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_MAIL)));
        edtSite.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_WEBSITE)));

        edtSiren.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_SIRET)));
        edtAPE.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_APE)));
        edtTVA.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_TVA)));

        // Countries load off the main thread; the spinner has no adapter until the callback sets
        // one, so validating before then stores no country.
        new LoadCountryTask(new LoadCountryCallback()).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    /**
     * Example: GetValue("null") returns "", GetValue("Paris") returns "Paris".
     */
    private String GetValue(String value){
        if("null".equals(value))
            return "";
        else
            return value;
    }

    private void initListeners(){
        findViewById(R.id.cancel_button).setOnClickListener(onCancelListener);
        findViewById(R.id.validate_button).setOnClickListener(onValidateListener);
    }

    /**
     * Cancel logs the 'later' element and then behaves like the back button.
     */
    private View.OnClickListener onCancelListener = new LMOnClickListener(Log_User.Element.INFO_ENTREPRISE_PLUS_TARD) {
        @Override
        public void onClickDone(View v) {
            InformationsEntrepriseActivity.this.onBackPressed();
        }
    };

    private View.OnClickListener onValidateListener = new LMOnClickListener(Log_User.Element.INFO_ENTREPRISE_VALIDER) {
        @Override
        public void onClickDone(View v) {
            // The map is rebuilt first because checkChamps and setChamps read only the map, not
            // the view fields.
            setMap();
            // On failure the form stays open with the error text shown and empty fields outlined
            // in red; nothing is saved.
            if(!checkChamps()){
                findViewById(R.id.txt_erreur_msg).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.txt_erreur_msg).setVisibility(View.GONE);

                setChamps();

                // Only LMB profiles push the new company configuration as an UPDATE event through
                // the connector queue.
                if(ProfileHolder.isActiveProfileLMB())
                    ConnecteurManager.queueIn(new LMBEntrepriseConfigurations(), LMBEvent.Type.UPDATE);
                InformationsEntrepriseActivity.this.finish();
            }
        }
    };

    private void setMap(){
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_NAME, edtNom);
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_ADDRESS, edtAdresse);
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_CP, edtCP);
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_CITY, edtVille);
        // The spinner is mapped too, but the loops in checkChamps and setChamps skip it because it
        // is not an EditText.
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_COUNTRY, spinnerPays);

        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_PHONE, edtPhone);
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_MAIL, edtMail);
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_WEBSITE, edtSite);

        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_SIRET, edtSiren);
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_APE, edtAPE);
        mapEntrepriseNF.put(RoverCashVariableInstance.COMPANY_TVA, edtTVA);
    }

    /**
     * Returns true only if every mapped EditText except the website field is non-empty. Each
     * field's border is set red when empty and grey otherwise, so all errors show at once. A field
     * holding only spaces counts as filled.
     */
    private boolean checkChamps() {
        boolean ret = true;
        for (Map.Entry<RoverCashVariable, View> infosEntrepriseEntry : mapEntrepriseNF.entrySet()) {
            View champInfos = infosEntrepriseEntry.getValue();
            if (champInfos instanceof EditText && !champInfos.equals(edtSite)) {
                EditText champDeSaisie = (EditText)champInfos;
                if (champDeSaisie.getText().toString().isEmpty()) {//si vide, bord rouge
                    champDeSaisie.setBackground(ContextCompat.getDrawable(this, R.drawable.dr_border_rounded_red_nf));
                    ret = false;
                } else {
                    champDeSaisie.setBackground(ContextCompat.getDrawable(this, R.drawable.dr_border_rounded_grey_nf));
                }
            }
        }
        return ret;
    }

    /**
     * Saves the text of each EditText under its variable. Country is saved apart from the loop, as
     * the label of the selected LMBPays. It is skipped if the country list has not loaded yet and
     * nothing is selected.
     */
    private void setChamps() {
        Set<Map.Entry<RoverCashVariable, View>> es = mapEntrepriseNF.entrySet();
        for (Map.Entry<RoverCashVariable, View> entry : es) {
            View view = entry.getValue();
            if (view instanceof EditText) {
                // Text is saved as typed, untrimmed; an empty website is stored as an empty
                // string.
                MappingManager.getInstance().setVariableValue(entry.getKey(), ((EditText)view).getText().toString());
            }
        }
        LMBPays currentSelectedCountry = (LMBPays) spinnerPays.getSelectedItem();
        if (currentSelectedCountry != null) {
            // The country is stored as its getLib(this) label, the same form initDefaultCountry
            // compares with the profile country.
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY, currentSelectedCountry.getLib(this));
        }
    }

    /**
     * Static, so it is shared by every call to open for as long as the class stays loaded.
     */
    private static boolean isShowed = false;
    /**
     * Returns true when any of ten profile fields is blank or the text "null"; the website is not
     * among them. Any exception while loading or reading the profile, a missing active profile
     * included, makes it return false, so no prompt appears.
     */
    private static boolean needFillCompanyInfos() {
        try {
            String[] infosEntreprise;
            RoverCashProfile profile = ProfileHolder.getActive();
            // Loads company data into the profile before the getters below read it.
            profile.loadInfosEntreprise();

            infosEntreprise = new String[10];
            infosEntreprise[0] = profile.getDisplayableLabel();
            infosEntreprise[1] = profile.getSiret();
            infosEntreprise[2] = profile.getTvaIntra();
            infosEntreprise[3] = profile.getCodeApe();
            infosEntreprise[4] = profile.getAddress();
            infosEntreprise[5] = profile.getPostalCode();
            infosEntreprise[6] = profile.getCity();
            infosEntreprise[7] = profile.getCountry();
            infosEntreprise[8] = profile.getEmail();
            infosEntreprise[9] = profile.getPhone();

            for (String infosEntrepriseSttring : infosEntreprise) {
                // Example: a profile with city "null" and all else filled returns true at index 6
                // without checking the rest.
                if (StringUtils.isBlank(infosEntrepriseSttring) || infosEntrepriseSttring.equals("null")) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Lets the static task class hand its result to code that can reach the activity's spinner.
     */
    private interface ILoadCountryCallback {
        void initCountries(List<LMBPays> countryList);
    }

    /**
     * Inner class, so it keeps a reference to the activity and its spinner.
     */
    private class LoadCountryCallback implements ILoadCountryCallback {
        @Override
        public void initCountries(final List<LMBPays> countryList) {
            // Installs the adapter, a logging listener and then the default selection;
            // setSelection comes last because it needs the adapter in place.
            LMBAdvancedSpinnerAdapter<LMBPays> countryAdapter = new LMBAdvancedSpinnerAdapter<>(countryList);
            countryAdapter.setBaseLayoutID(R.layout.spinner_base3);
            spinnerPays.setAdapter(countryAdapter);
            spinnerPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Logs the selected LMBPays itself, looked up by position in the same list the
                    // adapter was built from.
                    Log_User.logClick(Log_User.Element.INFO_ENTREPRISE_PAYS, countryList.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            initDefaultCountry(countryList);
        }

        /**
         * Picks the first country whose label equals the profile country, else the first entry
         * whose key LMBPays.isFranceOnly accepts. Example: a profile country matching entry 2
         * selects 2; with no match and the first France-only key at 1, it selects 1. If neither is
         * found, -1 is passed to setSelection.
         */
        private void initDefaultCountry(List<LMBPays> countryList) {
            int defaultIdx = -1;
            int franceIdx = -1;
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getLib(InformationsEntrepriseActivity.this).equals(ProfileHolder.getInstance().getActiveProfile().getCountry())) {//in company infos
                    defaultIdx = i;
                    break;
                }
                // Checked after the profile match, so an entry that is both ends the loop there;
                // the franceIdx == -1 test keeps the earliest France-only hit.
                if (LMBPays.isFranceOnly(countryList.get(i).getKeyValue()) && franceIdx == -1) {//first france in list
                    franceIdx = i;
                }
            }
            if (defaultIdx == -1) {
                defaultIdx = franceIdx;
            }
            spinnerPays.setSelection(defaultIdx);
        }
    }

    /**
     * Loads every LMBPays row in doInBackground and hands the list to the callback in
     * onPostExecute.
     */
    private static class LoadCountryTask extends RCAsyncTask<Void, Void, List<LMBPays>> {

        private LoadCountryCallback loadCountryCallback;

        LoadCountryTask(LoadCountryCallback loadCountryCallback) {
            super("Chargement des pays");
            this.loadCountryCallback = loadCountryCallback;
        }

        @Override
        protected List<LMBPays> doInBackground(Void... params) {
            // Unfiltered select of all LMBPays rows; the order of this list is the order the
            // spinner shows.
            return UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));
        }

        @Override
        protected void onPostExecute(List<LMBPays> countryList) {
            loadCountryCallback.initCountries(countryList);
        }
    }
}
