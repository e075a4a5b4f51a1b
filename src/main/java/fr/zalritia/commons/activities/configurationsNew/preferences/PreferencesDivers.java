/*
 * Builds the miscellaneous preferences window: date display, time slot mode, start and end of the
 * day, sounds and, depending on licence and profile, seller-history and agenda toggles.
 * getConfigBlocs fixes the bloc order and cannot be overridden, but each bloc factory can. The
 * slot bloc and the day period bloc share the configBlocPeriodeJournee field: changing the slot
 * mode rebuilds the period spinners from a time table generated for the new mode.
 * getPrefPeriodeJournee must therefore run before any slot change is handled.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigSpinnerLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.commons.activities.historique.RCCreneaux;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public class PreferencesDivers extends ConfigurationVariableBlocWindow {

    public PreferencesDivers(Activity activity, ConfigurationWindowManager windowManager, int mainIcon) {
        super(activity, R.string.config_pref_divers, windowManager, mainIcon, Appium.AppiumId.CONFIG_PREFERENCES_BTN_DIVERS);
    }

    @Override
    final protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> cbs = new ArrayList<>();
        cbs.add(getDatesPref());
        cbs.add(getPrefCreneaux());
        cbs.add(getPrefPeriodeJournee());
        cbs.add(getSoundsParams());
        // The seller-history bloc appears only when that seller feature is licensed.
        if (Fonctionnalites.vendeur.vendeurHistorique.get()) {
            cbs.add(getHistoriqueVendeur());
        }
        if (ProfileHolder.isActiveProfileLMB()) {
            // The agenda toggle needs both an LMB profile and an LMB version that passes
            // LMBVersionning's check against 7.925; other profiles never reach the version check.
            if (LMBVersionning.LMBVersionIsUpperThan(new LMBVersionning.Version("7.925"))) {
                cbs.add(getAgendaParams());
            }
        }

        return cbs;
    }

    protected ConfigBloc getDatesPref(){
        List<ConfigVariable> dateDisplays = new ArrayList<>();
        dateDisplays.add(new ConfigVariableString("rovercash_display_only_date", activity.getResources().getString(R.string.config_pref_display_only_date)));
        dateDisplays.add(new ConfigVariableString("rovercash_date_and_time", activity.getResources().getString(R.string.config_pref_display_date_hour)));
        dateDisplays.add(new ConfigVariableString("rovercash_date_or_time", activity.getResources().getString(R.string.config_pref_date_systeme)));

        // The three values are alternatives of ROVERCASH_DATE_DISPLAY, and the bloc refreshes
        // itself when one is chosen.
        return new ConfigBloc(activity.getResources().getString(R.string.config_pref_dates), ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_DATE_DISPLAY, dateDisplays)).setRefreshOnChanged();
    }

    protected ConfigBloc getPrefCreneaux(){
        List<ConfigVariable> creneauxVar = new ArrayList<>();
        creneauxVar.add(new ConfigVariableString("rovercash_creneaux_heure", activity.getResources().getString(R.string.config_pref_creneaux_heure)));
        creneauxVar.add(new ConfigVariableString("rovercash_creneaux_demi_heure", activity.getResources().getString(R.string.config_pref_creneaux_demi_heure)));
        creneauxVar.add(new ConfigVariableString("rovercash_creneaux_quart", activity.getResources().getString(R.string.config_pref_creneaux_quart)));

        // Here setOnListener also returns the bloc, so the whole configured bloc can be returned
        // in one expression.
        return new ConfigBloc(activity.getResources().getString(R.string.config_pref_creneaux), ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_CRENEAUX_DISPLAY, creneauxVar)).setRefreshOnChanged().setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
            @Override
            public void onConfigUpdated() {
                // The listener builds fresh spinner lines rather than editing the old ones, then
                // calls notifyChanged so the period bloc picks them up. The field is read at event
                // time and stays null until getPrefPeriodeJournee has run.
                configBlocPeriodeJournee.setConfigLines(getPrefPeriodeJourneeConfigLines());
                configBlocPeriodeJournee.notifyChanged();
            }
        });
    }

    /**
     * Set by getPrefPeriodeJournee and read by the slot listener, which replaces its lines.
     */
    private ConfigBloc configBlocPeriodeJournee;

    protected ConfigBloc getPrefPeriodeJournee(){
        configBlocPeriodeJournee = new ConfigBloc(CommonsCore.getResourceString(activity, R.string.config_pref_heure_debut_fin), getPrefPeriodeJourneeConfigLines());
        return configBlocPeriodeJournee;
    }

    private List<ConfigLine> getPrefPeriodeJourneeConfigLines(){
        List<ConfigLine> cfl = new ArrayList<>();
        // One list is built and shared by both spinners, so start and end offer the same times.
        List<ConfigVariable> creneau = getCreneauxList();
        cfl.add(new ConfigSpinnerLine(R.string.config_pref_heure_debut, RoverCashVariableInstance.JOURNEE_HEURE_DEBUT, creneau));
        cfl.add(new ConfigSpinnerLine(R.string.config_pref_heure_fin, RoverCashVariableInstance.JOURNEE_HEURE_FIN, creneau));
        return cfl;
    }

    protected List<ConfigVariable> getCreneauxList() {
        // The time table follows the slot mode currently in config, which is why the lines are
        // rebuilt after that mode changes. Each generated time string serves as both the stored
        // value and the label.
        List<String> creneauxList = RCCreneaux.creatTimeTable(0, 0, RCCreneaux.getCreneauxModeParConfig());
        List<ConfigVariable> creneauxVar = new ArrayList<>();
        for (String str : creneauxList) {
            creneauxVar.add(new ConfigVariableString(str, str));
        }
        return creneauxVar;
    }

    /**
     * Paramètres. "Sons"
     */
    protected ConfigBloc getSoundsParams() {
        List<ConfigLine> cfl = new ArrayList<>();
        cfl.add(new ConfigToggleLine(activity, R.string.active_sounds, RoverCashVariableInstance.ACTIVE_SOUNDS));
        return new ConfigBloc("", cfl);
    }

    /**
     * Paramètres. "Activer les notifications"
     */
    protected ConfigBloc getNotificationsParams() {
        List<ConfigLine> cfl = new ArrayList<>();
        // This toggle takes a ready-made string: active_notifications is formatted with the app
        // name inserted.
        cfl.add(new ConfigToggleLine(activity.getResources().getString(R.string.active_notifications, activity.getResources().getString(R.string.appname)), RoverCashVariableInstance.ACTIVE_NOTIFICATIONS));
        return new ConfigBloc("", cfl);
    }

    /**
     * Paramètres. "Activer l'historique vendeur"
     */
    protected ConfigBloc getHistoriqueVendeur() {
        List<ConfigLine> cfl = new ArrayList<>();
        ConfigToggleLine activeVendeurHist = new ConfigToggleLine(activity, R.string.active_historique_vendeur, RoverCashVariableInstance.ACTIVE_HISTORIQUE_VENDEUR);
        // 120 : redémarrage de l'application nécessaire
        activeVendeurHist.setOnVariableUpdated(o -> windowManager.notifyEvent(120));
        cfl.add(activeVendeurHist);
        return new ConfigBloc("", cfl);
    }

    /**
     * Paramètres. "Activer l'agenda"
     */
    protected ConfigBloc getAgendaParams() {
        List<ConfigLine> cfl = new ArrayList<>();
        ConfigToggleLine agenda = new ConfigToggleLine(activity, R.string.active_agenda, RoverCashVariableInstance.ACTIVE_AGENDA);
        agenda.setOnVariableUpdated(o -> {

        });
        cfl.add(agenda);
        return new ConfigBloc("", cfl);
    }
}
