/*
 * Builds two blocs of numeric goal lines, one daily and one monthly, each with the same five goals
 * bound to separate RoverCashVariableInstance keys and Log_User elements. The current currency is
 * read on each call. Its decimal count sets the precision of the two revenue lines, and its
 * abbreviation is the prefix for the revenue and margin lines. The concrete subclass chooses which
 * blocs to show and in what order.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigNumberLine;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferencesStatistiques extends ConfigurationVariableBlocWindow {
    /**
     * Passes the statistics title and the Appium id of the statistics preferences button to the
     * base window.
     */
    public PreferencesStatistiques(Activity activity, ConfigurationWindowManager windowManager, int windowIndex) {
        super(activity, R.string.statistiques, windowManager, windowIndex, Appium.AppiumId.CONFIG_PREFERENCES_BTN_STATS);
    }

    protected ConfigBloc getQuotGoals(){
        // The currency is read on every call, so reopening the bloc after a currency change uses
        // the new decimals and abbreviation.
        LMBDevise devise = LMBDevise.getCurrentDevise();
        int nbDecimals = devise.getNbDecimals();
        String prefix = devise.getAbrev();
        List<ConfigLine> clObjectifsDaily = new ArrayList<>();
        // The two revenue goals accept as many decimals as the currency has. For example, with two
        // decimals a goal such as 1500.50 can be entered.
        ConfigNumberLine nlCAht = new ConfigNumberLine(R.string.ca_ht, RoverCashVariableInstance.GOAL_CA_HT_DAYLY, nbDecimals, Log_User.Element.CONFIG_NUMBER_LINE_CA_HT_DAYLY);
        nlCAht.setPrefix(prefix);
        ConfigNumberLine nlCATTTC = new ConfigNumberLine(R.string.ca_ttc, RoverCashVariableInstance.GOAL_CA_TTC_DAYLY, nbDecimals, Log_User.Element.CONFIG_NUMBER_LINE_CA_TTC_DAYLY);
        nlCATTTC.setPrefix(prefix);
        // The margin goal takes 0 decimals but still shows the currency prefix, unlike the two
        // count lines below, which have no prefix.
        ConfigNumberLine nlMarges = new ConfigNumberLine(R.string.margins, RoverCashVariableInstance.GOAL_MARGES_DAYLY, 0, Log_User.Element.CONFIG_NUMBER_LINE_MARGES_DAYLY);
        nlMarges.setPrefix(prefix);
        // Ticket and client counts are whole numbers with no prefix.
        ConfigNumberLine nlNbTickets = new ConfigNumberLine(R.string.nb_tickets, RoverCashVariableInstance.GOAL_NB_TIC_DAYLY, 0, Log_User.Element.CONFIG_NUMBER_LINE_NB_TIC_DAYLY);
        ConfigNumberLine nlNbClients = new ConfigNumberLine(R.string.stat_nb_client, RoverCashVariableInstance.GOAL_NB_CLIENTS_DAYLY, 0, Log_User.Element.CONFIG_NUMBER_LINE_NB_CLIENT_DAYLY);
        // The lines are added in the order in which they appear in the bloc.
        clObjectifsDaily.add(nlCAht);
        clObjectifsDaily.add(nlCATTTC);
        clObjectifsDaily.add(nlMarges);
        clObjectifsDaily.add(nlNbTickets);
        clObjectifsDaily.add(nlNbClients);
        return new ConfigBloc<>(activity.getResources().getString(R.string.config_stat_obj_quotidiens), clObjectifsDaily);
    }

    /**
     * Same layout as getQuotGoals, bound to the MENSUAL variables and log elements, so daily and
     * monthly goals are stored apart.
     */
    protected ConfigBloc getMensGoals(){
        LMBDevise devise = LMBDevise.getCurrentDevise();
        int nbDecimals = devise.getNbDecimals();
        String prefix = devise.getAbrev();

        List<ConfigLine> clObjectifsMensuels = new ArrayList<>();
        ConfigNumberLine nlCAhtMensuels = new ConfigNumberLine(R.string.ca_ht, RoverCashVariableInstance.GOAL_CA_HT_MENSUAL, nbDecimals, Log_User.Element.CONFIG_NUMBER_LINE_CA_HT_MENSUAL);
        nlCAhtMensuels.setPrefix(prefix);
        ConfigNumberLine nlCATTCMensuels = new ConfigNumberLine(R.string.ca_ttc, RoverCashVariableInstance.GOAL_CA_TTC_MENSUAL, nbDecimals, Log_User.Element.CONFIG_NUMBER_LINE_CA_TTC_MENSUAL);
        nlCATTCMensuels.setPrefix(prefix);
        // As in the daily bloc, margins take 0 decimals but keep the currency prefix.
        ConfigNumberLine nlMargesMensuelles = new ConfigNumberLine(R.string.margins, RoverCashVariableInstance.GOAL_MARGES_MENSUAL, 0, Log_User.Element.CONFIG_NUMBER_LINE_MARGES_MENSUAL);
        nlMargesMensuelles.setPrefix(prefix);
        ConfigNumberLine nlNbTicketsMensuels = new ConfigNumberLine(R.string.nb_tickets, RoverCashVariableInstance.GOAL_NB_TIC_MENSUAL, 0, Log_User.Element.CONFIG_NUMBER_LINE_NB_TIC_MENSUAL);
        ConfigNumberLine nlNbClientsMensuels = new ConfigNumberLine(R.string.stat_nb_client, RoverCashVariableInstance.GOAL_NB_CLIENTS_MENSUAL, 0, Log_User.Element.CONFIG_NUMBER_LINE_NB_CLIENTS_MENSUAL);
        clObjectifsMensuels.add(nlCAhtMensuels);
        clObjectifsMensuels.add(nlCATTCMensuels);
        clObjectifsMensuels.add(nlMargesMensuelles);
        clObjectifsMensuels.add(nlNbTicketsMensuels);
        clObjectifsMensuels.add(nlNbClientsMensuels);
        // The monthly title comes from config_stat_obj_mensuels, which sets this bloc apart from
        // the daily one built from the same labels.
        return new ConfigBloc<>(activity.getResources().getString(R.string.config_stat_obj_mensuels), clObjectifsMensuels);
    }
}
