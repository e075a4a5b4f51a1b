/*
 * Defines the article-display preference blocs for the tablet catalogue. It reuses the catalogue
 * base class's bloc getters and adds its own blocs: the parent/child variation choice, the
 * thumbnail-or-list layout choice, and toggles for category colour, stock and stars. The image and
 * stock blocs are added only when the current access rights allow them.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesCatalogue;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.rovercash.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses the shared catalogue preferences, so the activity, the window manager and the
 * inherited bloc getters all come from the base class.
 */
public class RCPreferencesArticlesDisplay extends PreferencesCatalogue {

    public RCPreferencesArticlesDisplay(Activity activity, ConfigurationWindowManager windowManager, int emptyColums) {
        super(activity, windowManager, emptyColums);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        // Blocs are shown in the order they are added here, so moving a line moves that bloc on
        // screen.
        List<ConfigBloc> blocs = new ArrayList<>();
        blocs.add(getDeclinaisonDisplay());
        blocs.add(getRefDisplay());
        blocs.add(getNewArticleDelay());
        blocs.add( getPrefCatalogueDisplay());
        // The image bloc is left out entirely when access is refused, not just disabled, so the
        // blocs after it move up.
        if(ActionAccess.getInstance().image()){
            blocs.add(getImageDisplay());
        }
        blocs.add(getLibelleDisplay());
        blocs.add(getDisplayCategColor());
        // The stock toggle is only offered when the stock right is granted, matching the image
        // check above.
        if(ActionAccess.getInstance().stock()){
            blocs.add(getDisplayStock());
        }

        blocs.add(getShowAddButton());

        blocs.add(getShowStars());
        blocs.add(getPrefFicheArticlePhoto());
        return blocs;
    }

    /**
     * Overrides the base class version so that both options are written to
     * AFFICHAGE_DECLINAISON_ARTICLE and any change is sent back to the window manager.
     */
    @Override
    protected ConfigBloc getDeclinaisonDisplay(){
        ConfigBloc config;
            // Each ConfigVariableString pairs a stored value key with the label shown for it, and
            // getConfigCheckLines turns the pairs into one check line per option tied to the given
            // variable.
            List configVariablesChecks = new ArrayList<>();
            configVariablesChecks.add(new ConfigVariableString("rovercash_affichage_article_parent", CommonsCore.getResourceString(activity, R.string.config_catalogue_articles_parents)));
            configVariablesChecks.add(new ConfigVariableString("rovercash_affichage_articles_enfants", CommonsCore.getResourceString(activity, R.string.config_catalogue_articles_enfants)));
            config = new ConfigBloc<>(
                    activity.getResources().getString(R.string.config_catalogue_article_decline),
                    ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.AFFICHAGE_DECLINAISON_ARTICLE, configVariablesChecks)
            )
                    .setRefreshOnChanged()
                    .setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
                @Override
                public void onConfigUpdated() {
                   // Any change to the variation setting is sent to the window manager with the
                   // code 102, so other windows relying on this setting can react.
                   windowManager.notifyConfigUpdate(102);
                }
            });
        return config;
    }

    /**
     * Uses the same check-line construction as the variation bloc to choose between the thumbnail
     * and list layouts stored in CATALOGUE_PREF_DISPLAY, but its listener notifies nobody, so only
     * the refresh from setRefreshOnChanged follows a change.
     */
    private ConfigBloc getPrefCatalogueDisplay() {
        ConfigBloc bloc;
        List configVariablesChecks = new ArrayList<>();
        configVariablesChecks.add(new ConfigVariableString("catalogue_pref_display_miniature", CommonsCore.getResourceString(activity, R.string.config_catalogue_miniature)));
        configVariablesChecks.add(new ConfigVariableString("catalogue_pref_display_liste", CommonsCore.getResourceString(activity, R.string.config_catalogue_liste)));
        bloc = new ConfigBloc<>(
                activity.getResources().getString(R.string.config_catalogue_affichage),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.CATALOGUE_PREF_DISPLAY, configVariablesChecks)
        )
                .setRefreshOnChanged()
                .setOnListener(new ConfigBloc.OnConfigUpdatedListener() {
                    @Override
                    public void onConfigUpdated() {
                    }
                });
        return bloc;
    }

    /**
     * A single toggle bound to ACTIVE_COULEURS, labelled by the bloc title and line text
     * resources.
     */
    private ConfigBloc getDisplayCategColor() {
        return new ConfigBloc<> (
                activity.getResources().getString(R.string.config_catalogue_categ_color),
                new ConfigToggleLine(activity, R.string.config_catalogue_active_display_categ_color, RoverCashVariableInstance.ACTIVE_COULEURS)
        );
    }

    /**
     * Toggle for showing stock on articles, reached only when the stock right passed in
     * getConfigBlocs.
     */
    private ConfigBloc getDisplayStock() {
        return new ConfigBloc<> (
                activity.getResources().getString(R.string.config_catalogue_display_stock),
                new ConfigToggleLine(activity, R.string.config_catalogue_active_display_stock, RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE)
        );
    }
    /**
     * Toggle bound to ROVERCASH_ARTICLE_DISPLAY_STAR_ACTIVE, built the same way as the other
     * single-toggle blocs.
     */
    private ConfigBloc getShowStars() {
        return new ConfigBloc<> (
                activity.getResources().getString(R.string.config_catalogue_display_star),
                new ConfigToggleLine(activity, R.string.config_catalogue_active_display_star, RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STAR_ACTIVE)
        );
    }
}
