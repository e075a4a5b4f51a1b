/*
 * Builds the blocs of the client preferences window for subclasses to assemble. These are buttons
 * that open editors for client categories and client characteristics, an interval line for
 * CLIENT_NEWEST_DELAY in days, and toggles for reading loyalty and Cofinoga cards through the TPE.
 * Each bloc is built fresh on each call, and the editor windows are created at that moment with
 * this window's activity and manager.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigButtonLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigIntervalTimeLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleCaracsV2;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleCategClient;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferencesClients extends ConfigurationVariableBlocWindow {

    public PreferencesClients(Activity activity, ConfigurationWindowManager windowManager, int mainIcon) {
        super(activity, R.string.clients, windowManager, mainIcon, Appium.AppiumId.CONFIG_PREFERENCES_BTN_CLIENTS);
    }

    protected ConfigBloc getHandleCategs() {
        // The ConfigHandleCategClient is constructed here, before any press, so it shares this
        // window's activity and manager.
        ConfigButtonLine clientCategs = new ConfigButtonLine(R.string.config_client_categ, new ConfigHandleCategClient(activity, windowManager));
        return new ConfigBloc(clientCategs, false);
    }

    protected ConfigBloc getNewClients() {
        // Same kind of interval line as the catalogue's new-article delay, here bound to
        // CLIENT_NEWEST_DELAY with the days label as prefix.
        ConfigIntervalTimeLine inLine = new ConfigIntervalTimeLine(R.string.config_annuaire_delai_nouveau, RoverCashVariableInstance.CLIENT_NEWEST_DELAY, 9);
        inLine.setPrefix(activity.getResources().getString(R.string.config_jours));
        return new ConfigBloc(activity.getResources().getString(R.string.config_pref_clients_nouveaux), inLine);
    }

    protected ConfigBloc getHandleCaracsClient() {
        // An anonymous ConfigHandleCaracsV2 subclass adapts the shared characteristics editor to
        // clients; the 2 is passed through as is, along with the title and add-button strings.
        ConfigButtonLine showCaracs = new ConfigButtonLine(R.string.caracteristiques_client, new ConfigHandleCaracsV2(activity, windowManager, 2, R.string.caracteristiques_client, R.string.ajouter_caracteristique) {
            @Override
            protected boolean isAddElement() {
                // Adding characteristics is reported as allowed only when the active profile is
                // not LMB.
                return !ProfileHolder.isActiveProfileLMB();
            }


            @Override
            protected LMBCaracteristique.Usages getUsage() {
                // Restricts the editor to characteristics whose usage is client.
                return LMBCaracteristique.Usages.client;
            }
        });

        return new ConfigBloc(showCaracs, false);
    }

    protected ConfigBloc getPrefCards() {
        List<ConfigLine> cards = new ArrayList<>();

        // Both card toggles sit in one bloc under the TPE card title, each bound to its own
        // variable.
        cards.add(new ConfigToggleLine(activity, R.string.configuration_preference_card_fidelite, RoverCashVariableInstance.READ_CLIENT_CARD_FIDELITE));
        cards.add(new ConfigToggleLine(activity, R.string.configuration_preference_card_cofinoga, RoverCashVariableInstance.READ_CLIENT_CARD_COFINOGA));

        return new ConfigBloc(activity.getResources().getString(R.string.configuration_preference_card_tpe), cards);
    }
}
