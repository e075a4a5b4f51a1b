/*
 * Manages the list of brands in the configuration screens. The base window gets the title and
 * add-button texts, loads rows through selectAll, and receives the add listener and the per-row
 * edit listeners defined here. Adding and editing both go through a PopUpGestionConfig. Each
 * validated change saves the brand with saveAndSend, and each validation or deletion is followed
 * by refreshList, so the list is reloaded after every change.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.ElementListHolder;
import fr.zalritia.commons.popup.PopUpGestionConfig;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.List;

public class ConfigHandleBrands extends ConfigHandleElementWindow<LMBConstructeur, ElementListHolder> {

    /**
     * Built once per window and reused for every add click. Each validation creates a fresh brand,
     * flagged active and named with the label as typed.
     */
    private PerformedClickListener onClickAddBrand = new PerformedClickListener.TodoPerformedClick() {
        @Override
        public void performClick(View v) {
            PopUpGestionConfig popUpGestionConfig = new PopUpGestionConfig(getActivity(), activity.getResources().getString(R.string.brand));
            popUpGestionConfig.setOnValidateListener(new PopUpGestionConfig.OnPopupGestionConfigValidatedListener() {
                @Override
                public void onValidated(String lib) {
                    LMBConstructeur marque = new LMBConstructeur();
                    marque.setLibelle(lib);
                    marque.setData("actif", true);
                    marque.saveAndSend();
                    refreshList();
                }
            });
            popUpGestionConfig.show();
        }
    };

    public ConfigHandleBrands(Activity activity, ConfigurationWindowManager parent, int profondeur) {
        super(activity, parent, profondeur, R.string.config_catalogue_liste_marques, R.string.config_add_marque);
    }

    @Override
    protected View.OnClickListener getOnClickAddListener() {
        return onClickAddBrand;
    }

    @Override
    protected boolean isAddElement() {
        return true;
    }

    @Override
    protected List<LMBConstructeur> selectAll() {
        LMBSimpleSelect<LMBConstructeur> select = new LMBSimpleSelect<>(LMBConstructeur.class);
        // Sorting on the lowered label with UNICODE collation makes the order ignore case: "brand
        // b", "Brand A" and "apple" come back as "apple", "Brand A", "brand b".
        select.setOrderByClause(" LOWER (lib_marque) COLLATE UNICODE ASC");
        return UIFront.getListOf(select);
    }

    @Override
    protected View.OnClickListener getOnClickEditListener(final LMBConstructeur element) {
        // A new listener is made for each row and captures that row's brand, so the popup edits
        // the element the row was built for.
        return new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                updateMarque(element);
            }
        };
    }

    /**
     * Opens the popup prefilled with the current label. Validation renames and saves the brand.
     * Deletion removes it through QueryExecutor with no saveAndSend call. Both reload the list
     * afterward.
     */
    private void updateMarque(final LMBConstructeur marque) {
        PopUpGestionConfig popUpGestionConfig = new PopUpGestionConfig(getActivity(), activity.getResources().getString(R.string.brand), marque, marque.getLibelle());
        // Supprimable is turned off only under the LMB profile; other profiles keep the popup's
        // default.
        if (ProfileHolder.isActiveProfileLMB())
            popUpGestionConfig.setSupprimable(false);
        popUpGestionConfig.setOnValidateListener(new PopUpGestionConfig.OnPopupGestionConfigValidatedListener() {
            @Override
            public void onValidated(String lib) {
                marque.setLibelle(lib);
                marque.saveAndSend();
                refreshList();
            }
        });
        popUpGestionConfig.setOnDeletedListener(new PopUpGestionConfig.OnPopupGestionConfigDeletedListener() {
            @Override
            public void onDeleted(LMBMetaModel objectToDelete) {
                QueryExecutor.delete(marque);
                refreshList();
            }
        });
        popUpGestionConfig.show();
    }
}
