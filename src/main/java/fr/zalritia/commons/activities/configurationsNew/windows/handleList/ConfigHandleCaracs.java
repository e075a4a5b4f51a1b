/*
 * Lists the characteristics used for variants and lets the user add new ones; no edit listener is
 * given for existing rows. Adding opens a PopUpGestionConfig. A non-blank label is checked against
 * existing default-variant characteristics before DeclinaisonUtils creates it and the list is
 * reloaded.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.ElementListHolder;
import fr.zalritia.commons.popup.PopUpGestionConfig;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articlesDeclinaisons.DeclinaisonUtils;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigHandleCaracs extends ConfigHandleElementWindow<LMBCaracteristique, ElementListHolder> {

    public ConfigHandleCaracs(Activity activity, ConfigurationWindowManager parent, int profondeur) {
        super(activity, parent, profondeur, R.string.config_catalogue_carac_decli, R.string.config_catalogue_add_carac);
    }

    private final View.OnClickListener onClickAddCaracs = view -> {
        PopUpGestionConfig popUpGestionConfig = new PopUpGestionConfig(getActivity(), activity.getResources().getString(R.string.variante));
        popUpGestionConfig.setOnValidateListener(intitule -> {
            // Blank or whitespace-only labels are ignored without any feedback.
            if (StringUtils.isNotBlank(intitule)) {
                // Quotes are doubled so the label stays a single SQL string literal
                long nb = QueryExecutor.getCountOf(new LMBCaracteristique(),
                        "lib = '" + intitule.replace("'", "''") + "' AND defaut_declinaison = 1");
                // Duplicates are judged by label among rows with defaut_declinaison = 1. Typing
                // "Taille" when such a row exists shows the already-exists toast and creates
                // nothing. A characteristic with the same label outside variants does not block
                // the creation.
                if (nb == 0) {
                    DeclinaisonUtils.createNewCaracArticle(intitule);
                    refreshList();
                } else {
                    Toast.makeText(getActivity(), activity.getResources().getString(R.string.config_catalogue_carac_existe), Toast.LENGTH_LONG).show();
                }
            }
        });
        popUpGestionConfig.show();
    };

    @Override
    protected boolean isAddElement() {
        return true;
    }

    @Override
    protected List<LMBCaracteristique> selectAll() {
        // The list comes from DeclinaisonUtils rather than a direct select, so its filtering and
        // order follow that helper.
        return DeclinaisonUtils.getCaracForDeclinaisons();
    }

    @Override
    protected View.OnClickListener getOnClickAddListener() {
        return onClickAddCaracs;
    }

    @Override
    protected View.OnClickListener getOnClickEditListener(LMBCaracteristique element) {
        return null;
    }
}
