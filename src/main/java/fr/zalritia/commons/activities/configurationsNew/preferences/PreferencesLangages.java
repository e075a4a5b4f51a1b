/*
 * Shows a configuration window with three spinners (country, interface language and default VAT
 * rate) and, outside the demo profile, a list of the available VAT rates. getView inflates the
 * layout and initContent fills each spinner from the current mapped values before attaching its
 * listener. Changing the country writes the new country id, but leaving France or DOM-TOM while
 * Legislation is active first needs a confirmation, storage permissions and a successful send of
 * the saves. Changing the language asks to restart, then switches language and restarts the app.
 * Each tax selection is stored as JSON in the default VAT variable.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.Manifest;
import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ListConfigAdapter;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.graphics.spinners.AdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.RoverCashLanguage;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PreferencesLangages extends ConfigurationWindow {

    private Spinner spinnerPays;
    private Spinner spinnerLangage;
    private Spinner spinnerTaxe;

    private List<LMBPays> listPays;
    private List<RoverCashLanguage.ROVERCASH_LANGUAGES> listLangages;

    /**
     * The spinner reports its initial, programmatic selection through onItemSelected as well, so
     * this flag skips the click log for that first callback and logs only the later ones.
     */
    private boolean firstPaysSelection = false;
    /**
     * Compares the chosen country with the mapped one and either applies the change at once or
     * asks for confirmation first; when they are equal it does nothing, which covers the initial
     * callback and the reselection made by initPaysSpinner.
     */
    private AdapterView.OnItemSelectedListener onPaysClick = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (firstPaysSelection) {
                Log_User.logClick(Log_User.Element.CONFIG_LANGUAGE_SPINNER_COUNTRY, ((LMBPays) spinnerPays.getSelectedItem()).getLib(activity));
            }
            firstPaysSelection = true;
            LMBPays paysSelected = (LMBPays) spinnerPays.getSelectedItem();
            long mappedCountry = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY);
            // The current country is loaded before anything is written, so changePays can still
            // record its old name after the mapped id changes.
            LMBPays paysActuel = UIFront.getById(new LMBSimpleSelectById<>(LMBPays.class, mappedCountry));
            if (paysSelected.getKeyValue() != mappedCountry) {
                // Confirmation is needed only when Legislation is active, the current country is
                // France or DOM-TOM, and the selected country is not; every other change is
                // applied directly.
                if (Legislation.isActive() && LMBPays.isFranceOuDomTom(mappedCountry) && !LMBPays.isFranceOuDomTom(paysSelected.getKeyValue())) {
                    String lMessage = activity.getResources().getString(R.string.config_entreprise_popup_changement_pays_message, paysSelected.getLib(activity));
                    String lTitle = activity.getResources().getString(R.string.config_entreprise_popup_changement_pays_titre);
                    YesNoPopupNice popup = new YesNoPopupNice(lMessage, lTitle);
                    popup.setYesButtonText(activity.getResources().getString(R.string.yes_confirmer));
                    popup.setNoButtonText(activity.getResources().getString(R.string.cancel));
                    popup.setOnValidateListener(isYes -> {
                        if (isYes) {
                            // Both external storage permissions must be granted before the saves
                            // are sent; if they are refused the visible selection is reset to the
                            // mapped country.
                            AndroidUtils.requestPermissions(activity, new ActivityRequestPermissions.OnPermissionsResult() {
                                @Override
                                public void onPermissionsGranted() {
                                    final LMBSVProgressHUD hud = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.loading));
                                    hud.showInView();
                                    // The country changes only after the saves have been sent
                                    // successfully; on error only the message is shown and the
                                    // mapped country stays as it was.
                                    Legislation.SendSavesTask.send(activity, new Legislation.SendSavesTask.PostArchiveListener() {
                                        @Override
                                        public void onSuccess() {
                                            hud.dismiss();
                                            changePays(paysActuel, paysSelected);
                                        }

                                        @Override
                                        public void onError(String pMessage) {
                                            hud.dismiss();
                                            MessagePopupNice.show(activity, pMessage, activity.getResources().getString(R.string.error));
                                        }
                                    });
                                }

                                @Override
                                public void onPermissionsRefused() {
                                    // Reapplies the adapter and selects the mapped country again,
                                    // so the spinner drops the refused choice; listPays is cached,
                                    // so the countries are not loaded again.
                                    initPaysSpinner();
                                }
                            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            initPaysSpinner();
                        }
                    });
                    popup.show(activity);
                } else {
                    changePays(paysActuel, paysSelected);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private boolean firstLanguageSelection = false;
    /**
     * Offers a restart when the chosen locale differs from the stored one, except on the first
     * callback, which comes from initialisation.
     */
    private AdapterView.OnItemSelectedListener onLanguageSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if (firstLanguageSelection) {
                Log_User.logClick(Log_User.Element.CONFIG_LANGUAGE_SPINNER_LANGUAGE, ((RoverCashLanguage.ROVERCASH_LANGUAGES) spinnerLangage.getSelectedItem()).getLib(activity));
            }
            firstLanguageSelection = true;
            RoverCashLanguage.ROVERCASH_LANGUAGES ROVERCASH_language = (RoverCashLanguage.ROVERCASH_LANGUAGES) spinnerLangage.getSelectedItem();
            // isSpinnerInitialisation is set just before the initial selection, so that callback
            // goes to the else branch, which clears the flag; only the selections after it can
            // open the popup.
            if (!ROVERCASH_language.getLocale().toString().equals(currentLocale) && !isSpinnerInitialisation) {
                YesNoPopupNice popup = new YesNoPopupNice(activity.getResources().getString(R.string.restart), ROVERCASH_language.getLib(activity));
                popup.setOnValidateListener(isYes -> {
                    if (isYes) {
                        // Order matters: the language is switched and stored in the database
                        // before restartApp, so the restarted app starts with the new language.
                        RoverCashLanguage.switchCurrentLanguage(activity, ROVERCASH_language);
                        RCCommons.updateBDDLanguage(activity, ROVERCASH_language);
                        CommonsCore.restartApp(activity);
                    }
                });
                popup.setYesButtonText(activity.getResources().getString(R.string.yes));
                popup.setNoButtonText(activity.getResources().getString(R.string.no));
                popup.show(activity);
            } else {
                isSpinnerInitialisation = Boolean.FALSE;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Writes the selected tax on every callback, the initial one included, so opening the window
     * rewrites the default VAT with the value it already selected.
     */
    private final Spinner.OnItemSelectedListener onTaxeSelectedListener = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            if (firstTaxeSelection) {
                Log_User.logClick(Log_User.Element.CONFIG_LANGUAGE_SPINNER_TVA, ((LMBTaxe) spinnerTaxe.getSelectedItem()).getLibelle());
            }
            firstTaxeSelection = true;
            JSONObject jsonTVA = LMBTaxe.toJSONObject(((LMBTaxe) spinnerTaxe.getSelectedItem()));
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.DEFAUT_TVA, jsonTVA.toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

    };
    /**
     * Declared after the listener that reads it; this works because the field is read only when a
     * callback runs, not when the listener is created.
     */
    private boolean firstTaxeSelection = false;
    private ListView listViewTaux;
    /**
     * Holds the value of CURRENT_LANGUAGE_ISO, which is compared with each language's
     * Locale.toString().
     */
    private String currentLocale;
    private boolean isSpinnerInitialisation;

    /**
     * The window's title is the config_langages string resource.
     */
    public PreferencesLangages(Activity activity, ConfigurationWindowManager cwm, int position) {
        super(activity, R.string.config_langages, cwm, position);
    }

    @Override
    public View getView() {
        // The layout depends on tab mode; it is inflated without attaching to a parent, and the
        // caller adds the returned view.
        ViewGroup inflatedView = (ViewGroup) inflater.inflate(CommonsCore.isTabMode() ? R.layout.config_preferences_langages : R.layout.p_config_preferences_langages, null,false);
        initContent(inflatedView);
        return inflatedView;
    }

    /**
     * Finds every view before initialising any spinner, and sets the Appium ids only after that;
     * in the demo profile the list of VAT rates is never filled and its section is hidden.
     */
    public void initContent(ViewGroup inflatedView) {

        spinnerPays = inflatedView.findViewById(R.id.config_pref_locales_spinner_pays);
        spinnerLangage = inflatedView.findViewById(R.id.config_pref_locales_spinner_langage);
        spinnerTaxe = inflatedView.findViewById(R.id.config_taxes_spinner_taxe);
        listViewTaux = inflatedView.findViewById(R.id.config_annuaire_list_taux);

        initPaysSpinner();
        initLangageSpinner();
        initTaxeSpinner();
        initAppiumIds();
        if (!ProfileHolder.isActiveProfileDemo()) {
            initListTaux();
        } else {
            inflatedView.findViewById(R.id.config_taxes_layout_taux_TVA_dispo).setVisibility(View.GONE);
        }
    }

    private void initPaysSpinner() {

        // The countries are loaded only once; the reset made after a cancel or a permission
        // refusal reuses this list.
        if (listPays == null) {
            LMBSimpleSelect<LMBPays> paysSelectAvecNull = new LMBSimpleSelect<>(LMBPays.class);
            listPays = UIFront.getListOf(paysSelectAvecNull);
        }
        // Stays the selected index only if no country's key equals the mapped country id.
        int indexDefaut = 77;
        //initialisation selection du pays
        for (int i = 0; i < listPays.size(); i++) {
            if (listPays.get(i).getKeyValue() == MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY)) {
                indexDefaut = i;
                break;
            }
        }

        // The adapter and selection are set before the listener, so the first callback sees the
        // mapped country and changes nothing.
        spinnerPays.setAdapter(new LMBAdvancedSpinnerAdapter<>(listPays));
        spinnerPays.setSelection(indexDefaut);
        spinnerPays.setOnItemSelectedListener(onPaysClick);
    }

    /**
     * Writes the new country id before refreshing Legislation, so the rebuilt instance can take on
     * the norm of the new country.
     */
    private void changePays(LMBPays paysActuel, LMBPays paysSelectionne) {
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY, paysSelectionne.getKeyValue());
        if (Legislation.isActive()) {
            String oldPays = paysActuel.getLib(activity);
            // The old norm name must be read before refreshInstance; afterwards getInstance
            // returns the new instance, so both norm names can be recorded with the change event.
            String oldNorme = Legislation.getInstance().getNormeName();
            Legislation.refreshInstance();
            Legislation.getInstance().enregistrerJetChangerPays(oldPays, paysSelectionne.getLib(activity), oldNorme, Legislation.getInstance().getNormeName());
        }
    }

    private void initLangageSpinner() {
        // Offers every language enum value, in declaration order; the index of this list is the
        // spinner position.
        listLangages = Arrays.asList(RoverCashLanguage.ROVERCASH_LANGUAGES.values());
        AdvancedSpinnerAdapter.ConfigureSpinnerInterface configureSpinner = new AdvancedSpinnerAdapter.ConfigureSpinnerInterface<RoverCashLanguage.ROVERCASH_LANGUAGES>() {

            @Override
            public String getStringForDropDown(RoverCashLanguage.ROVERCASH_LANGUAGES o) {
                return o.getLib(activity);
            }

            @Override
            public String getStringForBaseView(RoverCashLanguage.ROVERCASH_LANGUAGES o) {
                return o.getLib(activity);
            }
        };
        // The base view and the dropdown both show getLib for each language, each with its own
        // layout.
        AdvancedSpinnerAdapter adapter = new AdvancedSpinnerAdapter<>(LayoutInflater.from(activity), spinnerLangage, listLangages, configureSpinner);
        adapter.setBaseLayout(R.layout.spinner_base2, R.id.spinner_base_text);
        adapter.setDropdownLayout(R.layout.spinner_dropdown2, R.id.spinner_dropdown_text);
        adapter.build();

        // Order matters: the stored locale and the initialisation flag must be set before a
        // selection is made or the listener is attached, because the listener reads both.
        this.currentLocale = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_LANGUAGE_ISO);
        isSpinnerInitialisation = Boolean.TRUE;
        initLanguageSpinnerOnLocaleLanguage();
        spinnerLangage.setOnItemSelectedListener(onLanguageSelectedListener);
    }

    private void initLanguageSpinnerOnLocaleLanguage() {
        for (int i = 0; i < listLangages.size(); i++) {
            // A locale string such as fr_FR contains no regex metacharacters, so matches acts as
            // an exact whole-string comparison here; if no language matches, the spinner stays on
            // its default first item and the initialisation flag still prevents a popup.
            if (this.currentLocale.matches(listLangages.get(i).getLocale().toString())) {
                spinnerLangage.setSelection(i);
                return;
            }
        }
    }

    private void initTaxeSpinner() {
        // TvaUtils returns the tax list together with the index to preselect, so the index always
        // refers to this same list.
        Pair<List<LMBTaxe>, Integer> tvaListAndDefaultIndex = TvaUtils.getTvaListAndDefaultIndex();
        spinnerTaxe.setAdapter(new LMBAdvancedSpinnerAdapter<>(tvaListAndDefaultIndex.first));
        spinnerTaxe.setSelection(tvaListAndDefaultIndex.second);
        spinnerTaxe.setOnItemSelectedListener(onTaxeSelectedListener);
    }

    private void initListTaux() {
        // Shows every VAT rate from LMBTaxe.getTVAS, then sets the list view's height from its
        // items so that all rows are displayed.
        List<LMBTaxe> lListTva = LMBTaxe.getTVAS();
        ListConfigAdapter adapter = new ListConfigAdapter(activity, lListTva, false);
        listViewTaux.setAdapter(adapter);
        UiUtils.setListViewHeightBasedOnChildren(listViewTaux);
    }

    /**
     * Gives each spinner a fixed Appium id so automated UI tests can find it.
     */
    private void initAppiumIds() {
        Appium.setId(spinnerPays, Appium.AppiumId.CONFIG_PREF_LOCAL_PAYS);
        Appium.setId(spinnerLangage, Appium.AppiumId.CONFIG_PREF_LOCAL_LANGAGE);
        Appium.setId(spinnerTaxe, Appium.AppiumId.CONFIG_PREF_LOCAL_TAUX_TVA_DEFAUT);
    }
}
