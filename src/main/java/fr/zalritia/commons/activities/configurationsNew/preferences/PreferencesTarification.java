/*
 * Builds the configuration blocks for the pricing preferences window. The abstract subclass
 * supplies its own layout of these blocks, and each protected method returns one ready-made
 * ConfigBloc. The first block is a set of check lines bound to one stored display setting. The
 * second is a read-only line naming the default sale price list. The third is a set of toggles for
 * every other price list. Two of the blocks ask to be refreshed when their values change.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigDisplayLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleColumnLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableInteger;
import fr.zalritia.core.config.variable.instance.RoverCashConfigConstants;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBTarifs;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferencesTarification extends ConfigurationVariableBlocWindow{


	public PreferencesTarification(Activity activity, ConfigurationWindowManager windowManager, int index) {
		super(activity, R.string.config_tarification_gestion_tarification, windowManager, index, Appium.AppiumId.CONFIG_PREFERENCES_BTN_TARIFICATION);
	}

	/**
	 * The options are listed in this order: first a "default" choice, then one choice per system
	 * price list. Each option carries an integer value. The value is written to
	 * DISPLAY_TARIF_CATALOGUE when its check line is selected. With an empty list, only the
	 * default choice is offered.
	 */
	protected ConfigBloc getAffichageTarifOld(List<LMBTarifs> systemTarifs){
		List<ConfigVariable> listVVariable = new ArrayList<>();

		int roottTarif = RoverCashConfigConstants.DISPLAY_TARIF_PAR_DEFAUT;
		String titre = activity.getResources().getString(R.string.config_tarification_par_defaut);
		listVVariable.add(new ConfigVariableInteger(roottTarif, titre ));
		for(LMBTarifs tarifs : systemTarifs){
			// The price list key is narrowed to int, because the option values of
			// ConfigVariableInteger are ints.
			int displayTarif = Long.valueOf(tarifs.getKeyValue()).intValue();
			String title = activity.getResources().getString(R.string.config_tarification_toujours_afficher_tarif, tarifs.toString());
			listVVariable.add(new ConfigVariableInteger(displayTarif, title));
		}

		String title = activity.getResources().getString(R.string.config_tarification_affichage_prix_vignete_article);
		// The raw List is handed unchanged to the ConfigBloc built below.
		List changeTarifLines = ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.DISPLAY_TARIF_CATALOGUE, listVVariable, true);

		return new ConfigBloc<>(title, changeTarifLines).setRefreshOnChanged();
	}

	protected ConfigBloc getDefautTarif(){
		List<ConfigDisplayLine> bloc = new ArrayList<>();

		// The default price list is looked up by its id, and its toString() fills the placeholder
		// of the displayed sentence.
		LMBTarifs defaut = LMBTarifs.get(LMBTarifs.getDefautId());
		String s = activity.getResources().getString(R.string.config_tarification_defaut_vente,  defaut.toString());
		bloc.add(new ConfigDisplayLine(s));

		// The empty title gives this block no heading of its own.
		return new ConfigBloc<ConfigDisplayLine>("", bloc);
	}

	protected ConfigBloc getListTarifs(){
		List<ConfigToggleColumnLine> autreTarifs = new ArrayList<>();

		List<LMBTarifs> list = LMBTarifs.getListTarifs();
		for(LMBTarifs tarifs : list){
			// The default price list is skipped here, since it is already shown by getDefautTarif.
			// Every other list gets a toggle bound to its "actif" column.
			if(tarifs.getKeyValue() != LMBTarifs.getDefautId()){
				ConfigToggleColumnLine line = new ConfigToggleColumnLine(tarifs.toString(), tarifs, "tarifs", "actif", Log_User.Element.CONFIG_TOGGLE_LINE_OTHER_TARIF);
				autreTarifs.add(line);
			}
		}

		// The plural title is chosen from the number of toggles actually built. For example, with
		// one default list and two others, the count passed is 2.
		return new ConfigBloc<ConfigToggleColumnLine>(activity.getResources().getQuantityString(R.plurals.config_tarification_autre_tarifs, autreTarifs.size()), autreTarifs).setRefreshOnChanged();
	}
}
