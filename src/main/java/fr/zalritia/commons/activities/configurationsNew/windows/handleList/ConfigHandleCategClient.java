/*
 * Lists client categories at a fixed depth of 2. When the active profile is not LMB, categories
 * can be added and renamed. Under LMB, isAddElement returns false and no edit listener is given.
 * Adding and renaming both go through PopUpGestionConfig, store the label under the "lib" data
 * key, save with saveAndSend and reload the list.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.ElementListHolder;
import fr.zalritia.commons.popup.PopUpGestionConfig;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.List;

public class ConfigHandleCategClient extends ConfigHandleElementWindow<LMBClientCategorie, ElementListHolder> {

	/**
	 * New categories are created active, with the typed label stored as their lib.
	 */
	private View.OnClickListener onClickAddCategClient = v -> {
		PopUpGestionConfig nouvelleCateg = new PopUpGestionConfig(getActivity(), activity.getResources().getString(R.string.category));
		nouvelleCateg.setOnValidateListener(lib -> {
			LMBClientCategorie nouvelle_categ = new LMBClientCategorie();
			nouvelle_categ.setData("lib", lib);
			nouvelle_categ.setActif(true);
			nouvelle_categ.saveAndSend();
			refreshList();
		});
		nouvelleCateg.show();
	};

	public ConfigHandleCategClient(Activity activity, ConfigurationWindowManager parent) {
		super(activity, parent, 2, R.string.config_client_categ, R.string.config_add_new_categ);
	}

	@Override
	protected boolean isAddElement() {
		return !ProfileHolder.isActiveProfileLMB();
	}

	@Override
	protected List<LMBClientCategorie> selectAll() {
		// There is no ordering clause, unlike the brands list, so rows come in whatever order the
		// query returns.
		return UIFront.getListOf(new LMBSimpleSelect<>(LMBClientCategorie.class));
	}

	@Override
	protected View.OnClickListener getOnClickAddListener() {
		return onClickAddCategClient;
	}

	@Override
	protected View.OnClickListener getOnClickEditListener(final LMBClientCategorie element) {
		if (!ProfileHolder.isActiveProfileLMB()) {
			return new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					updateClient(element);
				}
			};
		}
		return null;
	}

	private void updateClient(final LMBClientCategorie categorie) {
		PopUpGestionConfig popUpGestionConfig = new PopUpGestionConfig(getActivity(), activity.getResources().getString(R.string.category), categorie, categorie.getLib());
		// setSupprimable(false) applies for every profile here, and no delete listener is
		// registered, so validation is the popup's only callback.
		popUpGestionConfig.setSupprimable(false);
		popUpGestionConfig.setOnValidateListener(newValue -> {
			categorie.setData("lib", newValue);
			categorie.saveAndSend();
			refreshList();
		});
		popUpGestionConfig.show();
	}
}
