/*
 * Builds the blocs of the catalogue display window for subclasses to pick from and assemble, each
 * bloc bound to a RoverCash config variable. Most blocs are check lines made from a list of
 * allowed string values of one variable, each value paired with a localized label; the others use
 * a spinner, a toggle or an interval line. The reference, image size, label and add-to-cart blocs
 * report changes to the window manager with code 102. The variant and photo blocs only refresh
 * themselves.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigIntervalTimeLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigSpinnerLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableInteger;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract: it supplies bloc factories and leaves the choice of which blocs appear to subclasses.
 */
public abstract class PreferencesCatalogue extends ConfigurationVariableBlocWindow {

    public PreferencesCatalogue(Activity activity, ConfigurationWindowManager windowManager, int mainIcon) {
        // The window title and the Appium id of its button are fixed here; subclasses only choose
        // the icon.
        super(activity, R.string.config_catalogue_display_articles, windowManager, mainIcon, Appium.AppiumId.CONFIG_PREFERENCES_BTN_CATALOGUE);
    }

    protected ConfigBloc getRefDisplay() {
        // In each ConfigVariableString, the first argument is the value stored in
        // ROVERCASH_AFFICHAGE_REFERENCE_MODE and the second is the label shown.
        List<ConfigVariable> refs = new ArrayList<>();
        refs.add(new ConfigVariableString("rovercash_reference_fabricant", activity.getResources().getString(R.string.config_catalogue_reference_fabricant)));
        refs.add(new ConfigVariableString("rovercash_reference_interne", activity.getResources().getString(R.string.config_catalogue_reference_interne)));
        refs.add(new ConfigVariableString("rovercash_reference_lmb", activity.getResources().getString(R.string.config_catalogue_reference_lmb)));
        // Hiding references is one more value of the same variable, not a separate toggle.
        refs.add(new ConfigVariableString("rovercash_affichage_reference_none", activity.getResources().getString(R.string.config_catalogue_reference_none)));

        // setRefreshOnChanged returns the bloc itself, which is why it can be chained into the
        // assignment.
        ConfigBloc refBloc = new ConfigBloc(activity.getResources().getString(R.string.config_catalogue_reference), ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE, refs)).setRefreshOnChanged();
        // 102 : rafraîchissement du catalogue
        refBloc.setOnListener(() -> windowManager.notifyConfigUpdate(102));
        return refBloc;
    }

    protected ConfigBloc getImageDisplay() {
        List<ConfigVariable> image = new ArrayList<>();
        // The no-image choice shares the size variable, so these five options are alternative
        // values of ROVERCASH_ARTICLE_IMAGE_SIZE.
        image.add(new ConfigVariableString("rovercash_no_article_image", activity.getResources().getString(R.string.config_catalogue_display_no_image)));
        image.add(new ConfigVariableString("rovercash_article_image_size_very_small", activity.getResources().getString(R.string.config_catalogue_display_image_size_very_small)));
        image.add(new ConfigVariableString("rovercash_article_image_size_small", activity.getResources().getString(R.string.config_catalogue_display_image_size_small)));
        image.add(new ConfigVariableString("rovercash_article_image_size_medium", activity.getResources().getString(R.string.config_catalogue_display_image_size_medium)));
        image.add(new ConfigVariableString("rovercash_article_image_size_big", activity.getResources().getString(R.string.config_catalogue_display_image_size_big)));

        ConfigBloc imgBloc = new ConfigBloc(activity.getResources().getString(R.string.config_catalogue_display_image_size), ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_ARTICLE_IMAGE_SIZE, image)).setRefreshOnChanged();
        // Uses the same code as the reference bloc, so an image size change triggers the same
        // catalogue handling.
        imgBloc.setOnListener(() -> windowManager.notifyConfigUpdate(102));
        return imgBloc;
    }

    protected ConfigBloc getLibelleDisplay() {
        List<ConfigVariable> libs = new ArrayList<>();
        libs.add(new ConfigVariableString("rovercash_article_libelle_truncate_middle", activity.getResources().getString(R.string.config_catalogue_truncate_lib_center)));
        libs.add(new ConfigVariableString("rovercash_article_libelle_truncate_end", activity.getResources().getString(R.string.config_catalogue_truncate_lib_end)));

        List<ConfigVariable> nbLins = new ArrayList<>();
        // getQuantityString picks the plural form for the count and formats that same count into
        // it; for example, 2 selects the plural form with 2 inserted. The stored value is the
        // integer 1, 2 or 3.
        nbLins.add(new ConfigVariableInteger(1, getActivity().getResources().getQuantityString(R.plurals.nb_lignes, 1, 1)));
        nbLins.add(new ConfigVariableInteger(2, getActivity().getResources().getQuantityString(R.plurals.nb_lignes, 2, 2)));
        nbLins.add(new ConfigVariableInteger(3, getActivity().getResources().getQuantityString(R.plurals.nb_lignes, 3, 3)));
        List<ConfigLine> lines = new ArrayList<>();
        // The spinner is added before the truncation check lines, so it shows first, and both
        // kinds of line share this one bloc and its listener.
        lines.add(new ConfigSpinnerLine(R.string.config_catalogue_lib_num_lign, RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN, nbLins));
        lines.addAll(ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE, libs));

        ConfigBloc libBloc = new ConfigBloc(activity.getResources().getString(R.string.config_catalogue_display_lib), lines).setRefreshOnChanged();
        libBloc.setOnListener(() -> windowManager.notifyConfigUpdate(102));
        return libBloc;
    }

    protected ConfigBloc getShowAddButton() {
        // A single toggle bound to ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE; this bloc is not
        // set to refresh on change and only notifies the manager.
        ConfigToggleLine printNF = new ConfigToggleLine(activity, R.string.config_catalogue_active_display_add_to_cart, RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_ADD_TO_CART_ACTIVE);
        ConfigBloc bloc = new ConfigBloc(activity.getResources().getString(R.string.config_catalogue_display_add_to_cart), printNF);
        bloc.setOnListener(() -> windowManager.notifyConfigUpdate(102));
        return bloc;

    }

    protected ConfigBloc getDeclinaisonDisplay() {
        List<ConfigVariable> declinaison = new ArrayList<>();
        declinaison.add(new ConfigVariableString("rovercash_affichage_article_parent", activity.getResources().getString(R.string.config_catalogue_articles_parents)));
        declinaison.add(new ConfigVariableString("rovercash_affichage_articles_enfants", activity.getResources().getString(R.string.config_catalogue_articles_enfants)));
        // No listener is set here, so choosing a variant mode refreshes the bloc but sends no
        // notification to the manager.
        return new ConfigBloc(activity.getResources().getString(R.string.config_catalogue_article_decline), ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.AFFICHAGE_DECLINAISON_ARTICLE, declinaison)).setRefreshOnChanged();
    }

    protected ConfigBloc getPrefFicheArticlePhoto() {
        List<ConfigVariable> configs = new ArrayList<>();
        configs.add(new ConfigVariableString("fiche_article_display_portrait", activity.getResources().getString(R.string.config_fiche_article_portrait)));
        configs.add(new ConfigVariableString("fiche_article_display_square", activity.getResources().getString(R.string.config_fiche_article_carre)));
        // Stores one of the two photo display values in ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY,
        // again refreshing on change without notifying the manager.
        return new ConfigBloc(activity.getResources().getString(R.string.config_fiche_article_aff), ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_FICHE_ARTICLE_PHOTO_DISPLAY, configs)).setRefreshOnChanged();
    }

    protected ConfigBloc getNewArticleDelay() {
        // ARTICLE_NEWEST_DELAY is edited through an interval line; the 9 is passed through as is,
        // and the days label is set as its prefix.
        ConfigIntervalTimeLine inLine = new ConfigIntervalTimeLine(R.string.config_catalogue_delai_nouveau_popup, RoverCashVariableInstance.ARTICLE_NEWEST_DELAY, 9);
        inLine.setPrefix(activity.getResources().getString(R.string.config_jours));
        return new ConfigBloc(activity.getResources().getString(R.string.config_annuaire_nouveautes), inLine);
    }
}
