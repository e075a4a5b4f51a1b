/*
 * Defines the basket preference blocs that a concrete subclass assembles into its configuration
 * window, each bloc binding check, toggle, spinner or button lines to a RoverCashVariableInstance
 * key. Selection blocs turn a list of ConfigVariableString options into check lines and attach
 * listeners that push the change to other parts of the app. The image and favourites toggles are
 * kept in fields so each one's listener can flip the other. The search mode bloc is kept in a
 * field so its own toggle listener can ask it to redraw. The favourites button delegates to the
 * abstract openConfigFavoris.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigButtonLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigSpinnerLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableModel;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.SystemRefreshManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.CategArticleUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferencesPanier extends ConfigurationVariableBlocWindow {


    /**
     * Passes the basket title and the Appium id of the preferences button to the base window.
     */
    public PreferencesPanier(Activity activity, ConfigurationWindowManager windowManager, int windowIndex) {
        super(activity, R.string.config_pref_panier, windowManager, windowIndex, Appium.AppiumId.CONFIG_PREFERENCES_BTN_PANIER);
    }

    /**
     * The first argument of each option is the value written to ROVERCASH_SELLIN_MODE, and the
     * second is the label shown. One check line is built per option.
     */
    protected ConfigBloc getPrefAjout(){
        List<ConfigVariable> variables = new ArrayList<>();
        variables.add(new ConfigVariableString("rovercash_drag_mode", CommonsCore.getResourceString(activity, R.string.rovercash_mode_drag)));
        variables.add(new ConfigVariableString("rovercash_tap_mode", CommonsCore.getResourceString(activity, R.string.rovercash_mode_tap)));
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_pref_mode),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_SELLIN_MODE, variables)
        ).setRefreshOnChanged().setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
            @Override
            public void onConfigUpdated() {
                // Articles are notified after the mode changes, so article views can pick up the
                // new drag or tap mode.
                SystemRefreshManager.getInstance().notifyArticles();
            }
        });
    }

    protected ConfigBloc getPrefAmount(){
        List<ConfigVariable> variables = new ArrayList<>();
        // Options are stored as the enum's toString form, so the stored value matches the TTC and
        // HT constants of MODE_CALCUL.
        variables.add(new ConfigVariableString(LMDocument.MODE_CALCUL.TTC.toString(), CommonsCore.getResourceString(activity, R.string.config_tarif_ttc)));
        variables.add(new ConfigVariableString(LMDocument.MODE_CALCUL.HT.toString(), CommonsCore.getResourceString(activity, R.string.config_tarif_ht)));

        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_display_tarifs),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.DOCUMENT_BASE_CALCUL, variables)
        ).setRefreshOnChanged().setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
            @Override
            public void onConfigUpdated() {
                // MODE_CALCUL.refresh runs after the stored variable has changed, so the
                // calculation mode in use follows the new choice.
                LMDocument.MODE_CALCUL.refresh();
            }
        });
    }

    protected ConfigBloc getPrefPanierDisplay(){
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_panier_display), getPrefPanierConfigLines());
    }

    /**
     * Assigned only in getPrefPanierConfigLines; they stay null until that method has run, and
     * both update listeners dereference them.
     */
    private ConfigToggleLine configLineAffichageImage;
    private ConfigToggleLine configLineAffichageFavoris;

    /**
     * Both fields are assigned and given their listeners before the lines are returned, so a
     * listener never runs against an unset field.
     */
    private List<ConfigLine> getPrefPanierConfigLines() {
        List<ConfigLine> toggles = new ArrayList<>();
        configLineAffichageImage = new ConfigToggleLine(CommonsCore.getResourceString(activity, R.string.config_panier_image_activated), RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED);
        configLineAffichageImage.setOnVariableUpdated(onAffichageImageUpdated);
        configLineAffichageFavoris = new ConfigToggleLine(CommonsCore.getResourceString(activity, R.string.config_panier_favoris_activated), RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED);
        configLineAffichageFavoris.setOnVariableUpdated(onAffichageFavorisUpdated);
        toggles.add(configLineAffichageImage);
        toggles.add(configLineAffichageFavoris);

        // The spinner's choices come from getCategList, and the chosen entry is stored in
        // PANIER_DEFAULT_CATEG.
        ConfigSpinnerLine spinnerLineDefaultTaxe = new ConfigSpinnerLine(R.string.config_panier_default_categ, RoverCashVariableInstance.PANIER_DEFAULT_CATEG, getCategList());
        toggles.add(spinnerLineDefaultTaxe);
        return toggles;
    }


    /**
     * Keeps the image and favourites displays exclusive while keeping at least one active, judged
     * against the favourites value currently stored. Turning image on while favourites is on
     * switches favourites off. Turning image off while favourites is already off shows a toast and
     * switches image back on. Any other combination is left as chosen.
     */
    private ConfigVariableLine.OnVariableUpdated onAffichageImageUpdated = new ConfigVariableLine.OnVariableUpdated() {
        @Override
        public void onUpdated(Object newValue) {
            Boolean newBoolean = (Boolean) newValue;
            if (newBoolean && MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED)) {
                configLineAffichageFavoris.setToggle(false);
            } else if(!newBoolean && !MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED)){
                RCToast.makeText(getActivity(), activity.getResources().getString(R.string.config_pref_activer_au_moins_un_affichage_panier), Toast.LENGTH_SHORT);
                configLineAffichageImage.setToggle(true);
            }
        }
    };
    /**
     * Mirror of the image listener with the roles swapped: favourites on turns image off, and
     * favourites off while image is off is refused with the same toast.
     */
    private ConfigVariableLine.OnVariableUpdated onAffichageFavorisUpdated = new ConfigVariableLine.OnVariableUpdated() {
        @Override
        public void onUpdated(Object newValue) {
                Boolean newBoolean = (Boolean) newValue;
                if (newBoolean && MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED)) {
                    configLineAffichageImage.setToggle(false);
                } else if(!newBoolean && !MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED)){
                    RCToast.makeText(getActivity(), activity.getResources().getString(R.string.config_pref_activer_au_moins_un_affichage_panier), Toast.LENGTH_SHORT);
                    configLineAffichageFavoris.setToggle(true);
                }
        }
    };

    /**
     * One ConfigVariableModel per low-level category, in the order CategArticleUtils returns them.
     * If no category is returned, the list is empty.
     */
    protected List<ConfigVariable> getCategList() {
        List<ConfigVariable> configSousCategs = new ArrayList<>();
        for (LMBCategArticle categArticle : CategArticleUtils.getLowLevelCategs(activity)) {
            configSousCategs.add(new ConfigVariableModel(categArticle));
        }
        return configSousCategs;
    }

    /**
     * Assigned when getPrefSearchMode returns. The display toggle's lambda reads it only when the
     * user changes that toggle, which is after the assignment.
     */
    private ConfigBloc configBlocSearchMode;
    protected ConfigBloc getPrefSearchMode(){
        List<ConfigLine> clDisplayMode = new ArrayList<>();

        ConfigToggleLine tlDisplayMode = new ConfigToggleLine(activity, R.string.config_panier_recherche_mode_display, RoverCashVariableInstance.ACCUEIL_DISPLAY_SEARCH);
        // Turning the display toggle on or off writes the same value into EPC_SEARCH_MODE. For
        // example, enabling the search display also enables EPC search.
        tlDisplayMode.setOnVariableUpdated(value -> {
            boolean isChecked = (boolean) value;

            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.EPC_SEARCH_MODE, isChecked);
            // Sends code 102 to the window manager, the same code getNavPref sends, then redraws
            // this bloc so the EPC toggle shows the value just written.
            windowManager.notifyConfigUpdate(102);
            configBlocSearchMode.notifyChanged();
        });
        clDisplayMode.add(tlDisplayMode);

        // Bound directly to EPC_SEARCH_MODE, so after the display toggle has set it, the user can
        // still change it on its own.
        ConfigToggleLine tlEpcSearchMode = new ConfigToggleLine(activity, R.string.config_panier_recherche_epc, RoverCashVariableInstance.EPC_SEARCH_MODE);
        clDisplayMode.add(tlEpcSearchMode);

        return configBlocSearchMode = new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_panier_recherche_mode), clDisplayMode);
    }

    /**
     * Single toggle bound to SHOW_HEADER_MODE, with no listener beyond the line's own variable
     * update.
     */
    protected ConfigBloc getHeaderMode(){
        List<ConfigLine> clDisplayMode = new ArrayList<>();
        ConfigToggleLine tlDisplayMode = new ConfigToggleLine(activity, R.string.config_panier_show_header_contenu, RoverCashVariableInstance.SHOW_HEADER_MODE);
        clDisplayMode.add(tlDisplayMode);
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_panier_show_header), clDisplayMode);
    }

    /**
     * Three navigation options written to ROVERCASH_CATALOGUE_MODE_NAVIGATION; any change sends
     * code 102 to the window manager.
     */
    protected ConfigBloc getNavPref(){
        List<ConfigVariable> variables = new ArrayList<>();
        variables.add(new ConfigVariableString("rovercash_catalogue_mode_navigation_categs", CommonsCore.getResourceString(activity, R.string.config_catalogue_navigation_categ)));
        variables.add(new ConfigVariableString("rovercash_catalogue_mode_navigation_icones", CommonsCore.getResourceString(activity, R.string.config_catalogue_navigation_icones)));
        variables.add(new ConfigVariableString("rovercash_catalogue_mode_navigation_favoris", CommonsCore.getResourceString(activity, R.string.config_catalogue_navigation_favoris)));
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_catalogue_mode_navigation),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_CATALOGUE_MODE_NAVIGATION, variables)
        ).setRefreshOnChanged().setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
            @Override
            public void onConfigUpdated() {
                windowManager.notifyConfigUpdate(102);
            }
        });
    }

    /**
     * Button line opening the favourites grid editor of the subclass.
     */
    protected ConfigBloc getConfigFavoris(){
        // The wrapped window has no view of its own because getView returns null. Selecting it
        // only calls setCurrent, which hands over to openConfigFavoris.
        ConfigButtonLine favoris = new ConfigButtonLine(R.string.articles_favoris, new ConfigurationWindow(activity, R.string.articles_favoris, windowManager, 1) {
            @Override
            public void setCurrent(Log_User.Element elementCatched) {
                openConfigFavoris();
            }

            @Override
            public View getView() {
                return null;
            }
        });
        return new ConfigBloc(favoris, false);
    }

    /**
     * Called each time the favourites button line's window is made current.
     */
    protected abstract void openConfigFavoris();

}
