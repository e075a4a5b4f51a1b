/*
 * Builds the company-information screen of the configuration windows. getView inflates a layout
 * chosen by the subclass and fills its text fields and country spinner from the active profile.
 * Depending on the license, editing is either blocked or watched. Any real text change, or a
 * change of country, arms the save button. Once every required field is non-blank, saving writes
 * the fields into the profile, persists it, may queue a connector update and disarms the button.
 * The old and new value of each field are collected by localized label and passed to the
 * legislation journal when it is active. getView must run before the other members are used,
 * because it creates the layout and every field reference.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.internet.BrowserOpener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBEntrepriseConfigurations;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses only choose the layout; the views that initContent looks up are dereferenced without
 * null checks, except the profit-centre text view.
 */
public abstract class ConfigEntrepriseWindow extends ConfigurationWindow {

    /**
     * Countries are loaded from the database on the first spinner setup and reused by later
     * refreshes of the same window.
     */
    private List<LMBPays> listPays;
    private EditText editEntreprise, editSiret, editTva, editApe, editAdresse, editCP, editTel, editWeb, editMail, editVille;
    private Button btnSaveInfos;
    private Spinner editPays;

    /**
     * The back-office button is added only when isActiveProfileLMB is true. Its click reads the
     * active profile's app URL at click time, not at construction.
     */
    public ConfigEntrepriseWindow(Activity activity, ConfigurationWindowManager configurationWindowManager) {
        super(activity, R.string.config_menu_infos_entreprise, configurationWindowManager);
        if(ProfileHolder.isActiveProfileLMB()){
            addButton(new WindowManagerButton(activity.getResources().getString(R.string.config_acces_back_office), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrowserOpener.openToUri(getActivity(), ProfileHolder.getInstance().getActiveProfile().getAppUrl());
                }
            }));
        }
    }

    /**
     * Root of the latest inflation; each getView call replaces it, so the field references always
     * point into the current layout.
     */
    private View layout;

    /**
     * Each call inflates a fresh layout and rebinds every field and listener. Only listPays,
     * selectedProfile and firstEditPays carry over from an earlier view.
     */
    @Override
    public View getView() {
        layout = inflater.inflate(getResLayoutId(), null);
        initContent();
        return layout;
    }

    /**
     * Layout resource inflated by getView; it must contain every id that initContent looks up.
     */
    protected abstract int getResLayoutId();

    /**
     * This listener is attached only by changeButtonAfterModifs; until then this class gives the
     * save button no click listener.
     */
    private View.OnClickListener onClickSaveInfos = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            confirmSaveInfos();
        }
    };

    private void initContent() {
        // One watcher instance serves all ten text fields, so its stored text is whichever field
        // last fired beforeTextChanged.
        OnEditEntreprise onEditEntreprise = new OnEditEntreprise();

        editEntreprise = (EditText) layout.findViewById(R.id.config_entreprise_nom);
        editSiret = (EditText) layout.findViewById(R.id.config_entreprise_siret);
        editTva = (EditText) layout.findViewById(R.id.config_entreprise_tva);
        editApe = (EditText) layout.findViewById(R.id.config_entreprise_ape);
        editAdresse = (EditText) layout.findViewById(R.id.config_entreprise_adresse);
        editCP = (EditText) layout.findViewById(R.id.config_entreprise_cp);
        editVille = (EditText) layout.findViewById(R.id.config_entreprise_ville);
        editPays = (Spinner) layout.findViewById(R.id.config_entreprise_pays);
        editMail = (EditText) layout.findViewById(R.id.config_entreprise_mail);
        editTel = (EditText) layout.findViewById(R.id.config_entreprise_tel);
        editWeb = (EditText) layout.findViewById(R.id.config_entreprise_web);
        btnSaveInfos = (Button) layout.findViewById(R.id.save_infos_entreprise);

        // The profile must be set before refreshInfos, because displayCompanyInfos does nothing
        // when it is null.
        selectedProfile = ProfileHolder.getInstance().getActiveProfile();
        // The fields are filled before the text watchers are attached below, so loading the stored
        // values does not arm the save button.
        refreshInfos();

        new LMLogSaisie(editEntreprise, Log_User.Element.INFO_ENTREPRISE_NOM);
        new LMLogSaisie(editSiret, Log_User.Element.INFO_ENTREPRISE_SIREN);
        new LMLogSaisie(editTva, Log_User.Element.INFO_ENTREPRISE_NUM_TVA);
        new LMLogSaisie(editApe, Log_User.Element.INFO_ENTREPRISE_APE);
        new LMLogSaisie(editAdresse, Log_User.Element.INFO_ENTREPRISE_ADRESSE);
        new LMLogSaisie(editCP, Log_User.Element.INFO_ENTREPRISE_CODE_POSTALE);
        new LMLogSaisie(editVille, Log_User.Element.INFO_ENTREPRISE_VILLE);
        new LMLogSaisie(editMail, Log_User.Element.INFO_ENTREPRISE_EMAIL);
        new LMLogSaisie(editTel, Log_User.Element.INFO_ENTREPRISE_TELEPHONE);
        new LMLogSaisie(editWeb, Log_User.Element.INFO_ENTREPRISE_SITE_INTERNET);
        new LMLogSaisie(btnSaveInfos, Log_User.Element.INFO_ENTREPRISE_SITE_INTERNET);

        // With a connected license the fields become read-only, the save button is hidden and no
        // watchers are attached, so text edits cannot arm it.
        if(RoverCashLicense.getInstance().isLicenseConnected()){
            handleEdit(false);
            this.btnSaveInfos.setVisibility(View.GONE);
        }else{
            handleEdit(true);
            this.btnSaveInfos.setVisibility(View.VISIBLE);

            editEntreprise.addTextChangedListener(onEditEntreprise);
            editSiret.addTextChangedListener(onEditEntreprise);
            editTva.addTextChangedListener(onEditEntreprise);
            editApe.addTextChangedListener(onEditEntreprise);
            editAdresse.addTextChangedListener(onEditEntreprise);
            editCP.addTextChangedListener(onEditEntreprise);
            editVille.addTextChangedListener(onEditEntreprise);
            editMail.addTextChangedListener(onEditEntreprise);
            editTel.addTextChangedListener(onEditEntreprise);
            editWeb.addTextChangedListener(onEditEntreprise);
            editWeb.setOnEditorActionListener(onEditorActionWeb);
            this.btnSaveInfos.setVisibility(View.VISIBLE);
        }

        //Centre de profit
        String ref_magasin = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_NAME);
        String ref_interne_caisse = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_REF_INTERNE);
        // Shown as "store / till reference"; for example, values "Centre" and "C01" give "Centre /
        // C01".
        String centre_profit = ref_magasin + " / " + ref_interne_caisse;
        TextView config_centre_profit = (TextView) layout.findViewById(R.id.config_entreprise_centre_profit);
        // This view is optional in the subclass layout.
        if (config_centre_profit != null)
            config_centre_profit.setText(centre_profit);

        //Nom de l'enseigne
        ((TextView) layout.findViewById(R.id.config_magasin)).setText(RoverCashVariableInstance.INFORMATION_ENSEIGNE.get().getRefInterne());

        initAppiumIds();
    }

    /**
     * Arms the save button only when a change really alters the text. Trace: beforeTextChanged
     * stores "abc", the user types "d", and afterTextChanged sees "abcd" differ. It then clears
     * the stored text and calls changeButtonAfterModifs. A change that leaves the text equal keeps
     * the stored text and does nothing.
     */
    private class OnEditEntreprise implements TextWatcher {
        private String before = null;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Null means nothing was recorded since the last armed change, so there is nothing to
            // compare.
            if (this.before == null) {
                return;
            }
            if (!editable.toString().equals(this.before)) {
                this.before = null;
                changeButtonAfterModifs();
            }
        }
    }

    /**
     * Arms the save button with the save listener and a rounded background; confirmSaveInfos
     * reverses both after a save. Repeated calls only reassign the same values.
     */
    private void changeButtonAfterModifs() {
        btnSaveInfos.setOnClickListener(onClickSaveInfos);
        btnSaveInfos.setBackgroundResource(RCCommons.getArrondiRounded(activity));
    }

    private RoverCashProfile selectedProfile;

    private void refreshInfos() {
        displayCompanyInfos();
    }

    /**
     * true makes the text fields focusable in touch mode and enables the spinner. false removes
     * focusability so the fields cannot be edited, and disables the spinner.
     */
    private void handleEdit(boolean bool) {
        if (bool) {
            editEntreprise.setFocusableInTouchMode(true);
            editSiret.setFocusableInTouchMode(true);
            editTva.setFocusableInTouchMode(true);
            editApe.setFocusableInTouchMode(true);
            editAdresse.setFocusableInTouchMode(true);
            editCP.setFocusableInTouchMode(true);
            editVille.setFocusableInTouchMode(true);
            editPays.setEnabled(true);
            editMail.setFocusableInTouchMode(true);
            editTel.setFocusableInTouchMode(true);
            editWeb.setFocusableInTouchMode(true);
        } else {
            editEntreprise.setFocusable(false);
            editSiret.setFocusable(false);
            editTva.setFocusable(false);
            editApe.setFocusable(false);
            editAdresse.setFocusable(false);
            editCP.setFocusable(false);
            editVille.setFocusable(false);
            editPays.setEnabled(false);
            editMail.setFocusable(false);
            editTel.setFocusable(false);
            editWeb.setFocusable(false);
        }
    }

    /**
     * loadInfosEntreprise runs first, so the getters return stored values. Nulls are shown as
     * empty strings. The spinner is rebuilt last so its selection follows the profile's country.
     */
    private void displayCompanyInfos() {
        if (selectedProfile != null) {
            selectedProfile.loadInfosEntreprise();
            editEntreprise.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getDisplayableLabel()));
            editSiret.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getSiret()));
            editTva.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getTvaIntra()));
            editApe.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getCodeApe()));
            editAdresse.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getAddress()));
            editCP.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getPostalCode()));
            editVille.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getCity()));
            editMail.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getEmail()));
            editTel.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getPhone()));
            editWeb.setText(DisplayUtils.replaceNullByEmptyString(selectedProfile.getWebsite()));
            initEditPaysSpinner();
        }
    }

    /**
     * Hides the keyboard as a side effect before checking. The website field is not in the list,
     * so it may stay empty, and the country comes from the spinner. isBlank also rejects
     * whitespace, so a field holding "  " fails.
     */
    private boolean isAllFilled() {
        KeyboardUtils.hideKeyboard(activity, editEntreprise);
        EditText[] images = new EditText[]{editEntreprise, editSiret, editTva, editApe, editAdresse, editCP, editVille, editMail, editTel};
        for (EditText editText : images) {
            if (StringUtils.isBlank(editText.getText())) return false;
        }
        return true;
    }

    private void confirmSaveInfos() {
        if (!isAllFilled()) {
            Toast.makeText(activity, activity.getResources().getString(R.string.remplir_toutes_infos), Toast.LENGTH_LONG).show();
        } else {
            // Stays empty when there is no profile, so the journal then receives an empty map.
            HashMap<String, Pair<Object, Object>> infoOld2NewMap = new HashMap<>();

            if (selectedProfile != null) {
                // The copy is taken before the setters run, so the old values survive for the
                // change map built below.
                RoverCashProfile profileCopy = RoverCashProfile.copy(selectedProfile);

                selectedProfile.setEntrepriseName(editEntreprise.getText().toString());
                selectedProfile.setSiret(editSiret.getText().toString());
                selectedProfile.setTva(editTva.getText().toString());
                selectedProfile.setCodeApe(editApe.getText().toString());
                selectedProfile.setAddress(editAdresse.getText().toString());
                selectedProfile.setPostalCode(editCP.getText().toString());
                selectedProfile.setCity(editVille.getText().toString());
                // The country is stored as the localized label of the selected LMBPays, the same
                // text initEditPaysSpinner compares when reselecting it.
                selectedProfile.setCountry(((LMBPays) editPays.getSelectedItem()).getLib(activity));
                selectedProfile.setEmail(editMail.getText().toString());
                selectedProfile.setPhone(editTel.getText().toString());
                selectedProfile.setWebsite(editWeb.getText().toString());

                // The profile is persisted through its own save and then through the profiles
                // registry, before any message or connector event.
                selectedProfile.saveInfosEntreprise();
                RoverCashProfiles.updateProfile(selectedProfile);

                Toast.makeText(activity, activity.getResources().getString(R.string.message_entreprise_save_infos), Toast.LENGTH_SHORT).show();
                // Only profiles for which isLMBProfile is true push an update event through the
                // connector queue.
                if (selectedProfile.isLMBProfile()) {
                    ConnecteurManager.queueIn(new LMBEntrepriseConfigurations(), LMBEvent.Type.UPDATE);
                }

                // Disarms the button: a grey background and no listener until another edit calls
                // changeButtonAfterModifs.
                btnSaveInfos.setBackgroundResource(R.drawable.dr_solid_grey_fonce_rounded);
                btnSaveInfos.setOnClickListener(null);

                // Each entry maps a localized field label to a pair (old, new). Unchanged fields
                // are included too, with equal values.
                infoOld2NewMap.put(activity.getResources().getString(R.string.config_entreprise_nom), new Pair<>(profileCopy.getDisplayableLabel(), selectedProfile.getDisplayableLabel()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.siret), new Pair<>(profileCopy.getSiret(), selectedProfile.getSiret()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.company_tva), new Pair<>(profileCopy.getTvaIntra(), selectedProfile.getTvaIntra()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.company_ape), new Pair<>(profileCopy.getCodeApe(), selectedProfile.getCodeApe()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.address), new Pair<>(profileCopy.getAddress(), selectedProfile.getAddress()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.postal_code), new Pair<>(profileCopy.getPostalCode(), selectedProfile.getPostalCode()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.city), new Pair<>(profileCopy.getCity(), selectedProfile.getCity()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.country), new Pair<>(profileCopy.getCountry(), selectedProfile.getCountry()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.lite_entreprise_email), new Pair<>(profileCopy.getEmail(), selectedProfile.getEmail()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.phone), new Pair<>(profileCopy.getPhone(), selectedProfile.getPhone()));
                infoOld2NewMap.put(activity.getResources().getString(R.string.lite_entreprise_website), new Pair<>(profileCopy.getWebsite(), selectedProfile.getWebsite()));

            } else {
                // With no profile nothing is written, and the same message as a save is shown.
                Toast.makeText(activity, activity.getResources().getString(R.string.message_entreprise_save_infos), Toast.LENGTH_SHORT).show();
            }

            // The journal gets the MODIF_INFO_ENTREPRISE event and the change map only when
            // Legislation.isActive() is true.
            if (Legislation.isActive()) {
                Legislation.getInstance().enregistrerJet(NFEvenement.MODIF_INFO_ENTREPRISE, null, infoOld2NewMap);
            }
        }
    }

    /**
     * Skips the click log on the first selection callback, which Android delivers for the
     * programmatic initial selection. The flag is never reset, so across later refreshes only the
     * very first callback is skipped.
     */
    boolean firstEditPays = true;
    private AdapterView.OnItemSelectedListener onEditPaysClick = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!firstEditPays) {
                Log_User.logClick(Log_User.Element.INFO_ENTREPRISE_PAYS);
            } else firstEditPays = false;

            // A blank stored country is filled in memory without arming the button; for example, a
            // new profile takes the default country silently. A different non-blank country arms
            // the save button, and an equal one changes nothing.
            String newCountry = ((LMBPays) editPays.getSelectedItem()).getLib(activity);
            String oldCountry = selectedProfile.getCountry();

            if (StringUtils.isBlank(oldCountry)) {
                selectedProfile.setCountry(newCountry);
            } else {
                if (!oldCountry.equals(newCountry)) {
                    changeButtonAfterModifs();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Si on appuie sur la touche done du clavier, on cache le clavier
     */
    private TextView.OnEditorActionListener onEditorActionWeb = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false keeps the editor's default handling of the action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(activity, editWeb);
            }
            return false;
        }
    };

    /**
     * The initial selection is the first country whose localized label equals the profile's
     * country, ignoring case. Otherwise it is a country whose key equals the current language's
     * country id, the last such one scanned. The loop stops at the first label match, and only
     * countries before that match are checked for the default.
     */
    private void initEditPaysSpinner() {
        // Cached across calls; only the first call queries UIFront.
        if (listPays == null)
            listPays = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));

        int position = -1;
        int defaultPosition = -1;

        for (int i = 0; i < listPays.size(); i++) {
            LMBPays pays = listPays.get(i);
            if (selectedProfile.getCountry() != null && pays.getLib(activity).toLowerCase().equals(selectedProfile.getCountry().toLowerCase())) {
                position = i;
                break;
            }
            if (RoverCashLanguage.getCurrentLanguage().getIdCountry() == pays.getKeyValue()) {
                defaultPosition = i;
            }
        }

        // A new adapter over the cached list, with the spinner_base3 row layout, is built on each
        // call.
        LMBAdvancedSpinnerAdapter<LMBPays> spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(listPays);

        spinnerAdapter.setBaseLayoutID(R.layout.spinner_base3);
        editPays.setAdapter(spinnerAdapter);
        if (position != -1)
            editPays.setSelection(position);
        else
            editPays.setSelection(defaultPosition);

        // Set after setSelection; firstEditPays covers the initial callback that the spinner can
        // still deliver.
        editPays.setOnItemSelectedListener(onEditPaysClick);
    }

    /**
     * Tags each widget with an Appium.AppiumId; this class only sets the ids and never reads them.
     */
    private void initAppiumIds() {
        Appium.setId(editEntreprise, Appium.AppiumId.CONFIG_ENTREPRISE_NOM);
        Appium.setId(editSiret, Appium.AppiumId.CONFIG_ENTREPRISE_SIRET);
        Appium.setId(editTva, Appium.AppiumId.CONFIG_ENTREPRISE_TVA);
        Appium.setId(editApe, Appium.AppiumId.CONFIG_ENTREPRISE_TVA);
        Appium.setId(editAdresse, Appium.AppiumId.CONFIG_ENTREPRISE_ADRESSE);
        Appium.setId(editCP, Appium.AppiumId.CONFIG_ENTREPRISE_CODE_POSTAL);
        Appium.setId(editVille, Appium.AppiumId.CONFIG_ENTREPRISE_VILLE);
        Appium.setId(editPays, Appium.AppiumId.CONFIG_ENTREPRISE_PAYS);
        Appium.setId(editMail, Appium.AppiumId.CONFIG_ENTREPRISE_MAIL);
        Appium.setId(editTel, Appium.AppiumId.CONFIG_ENTREPRISE_TELEPHONE);
        Appium.setId(editWeb, Appium.AppiumId.CONFIG_ENTREPRISE_SITE_WEB);
        Appium.setId(btnSaveInfos, Appium.AppiumId.CONFIG_ENTREPRISE_BUTTON_ENREGISTRER_MODIFICATIONS);
    }
}
