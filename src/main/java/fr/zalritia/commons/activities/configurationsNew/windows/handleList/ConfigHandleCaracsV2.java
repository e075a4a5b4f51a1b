/*
 * Abstract list window for characteristics of one usage, which subclasses choose through getUsage.
 * Each row shows the characteristic's type and mandatory flag, followed by one nested line per
 * value. Whether the active profile is LMB is read once in the constructor into connectedToBO.
 * When it is set, adding a characteristic, the row actions and the editing of value lines are
 * hidden or ignored. Each handler that changes data ends with refreshList, which here also hides
 * the contour and dividers.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.CaracHolder;
import fr.zalritia.commons.popup.PopUpGestionConfig;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ConfigHandleCaracsV2 extends ConfigHandleElementWindow<LMBCaracteristique, CaracHolder> {

	/**
	 * Captured once at construction, so a later profile switch is not picked up by this window
	 * instance.
	 */
	private boolean connectedToBO;
	private PerformedClickListener onClickAddCarac = new PerformedClickListener.TodoPerformedClick() {
		@Override
		public void performClick(View v) {
			// Under the LMB profile the add click does nothing.
			if(!connectedToBO) {
				// The popup is given getUsage, so a created characteristic belongs to the usage
				// that selectAll lists. Its validation callback only reloads the list.
				PopupCreateOrEditCarac popupCreateOrEditCarac = new PopupCreateOrEditCarac(activity.getResources().getString(R.string.lib_carac), getUsage());
				popupCreateOrEditCarac.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
					@Override
					public void onValidated() {
						refreshList();
					}
				});
				popupCreateOrEditCarac.show(getActivity());
			}
		}
	};

	public ConfigHandleCaracsV2(Activity activity, ConfigurationWindowManager parent, int profondeur, int titleId, int addTextId) {
		super(activity, parent, profondeur, titleId, addTextId);
		connectedToBO = ProfileHolder.isActiveProfileLMB();
	}

	@Override
	protected int getResLayoutLineId() {
		if(CommonsCore.isTabMode()){
			return R.layout.config_handle_caracs_line;
		}

		return R.layout.p_config_handle_caracs_line;
	}

	@Override
	protected boolean isAddElement() {
		return true;
	}

	@Override
	protected View.OnClickListener getOnClickEditListener(LMBCaracteristique element) {
		// Unlike the add listener, this one does not check connectedToBO, so the edit popup opens
		// under either profile.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupCreateOrEditCarac popupCreateOrEditCarac = new PopupCreateOrEditCarac(activity.getResources().getString(R.string.lib_carac), element);
				popupCreateOrEditCarac.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
					@Override
					public void onValidated() {
						refreshList();
					}
				});
				popupCreateOrEditCarac.show(activity);
			}
		};
	}

	@Override
	protected void refreshList() {
		// hideContourAndDividers runs after the base refresh so that it applies to the rebuilt
		// list.
		super.refreshList();
		hideContourAndDividers();
	}

	@Override
	protected void manageUtilisations() {
		super.manageUtilisations();
		// After the base handling, an empty list makes txtComplementaire visible with the
		// empty-characteristics message.
		if(elements.size() == 0){
			txtComplementaire.setVisibility(View.VISIBLE);
			txtComplementaire.setText(activity.getResources().getString(R.string.config_carac_empty));
		}
	}

	@Override
	protected List<LMBCaracteristique> selectAll() {
		return LMBCaracteristique.getListOfCaracs(getUsage());
	}

	@Override
	protected View.OnClickListener getOnClickAddListener() {
		return onClickAddCarac;
	}

	@Override
	protected CaracHolder instanciateHolder(View view) {
		return new CaracHolder(view);
	}

	@Override
	protected void manageLine(int position, CaracHolder holder, final LMBCaracteristique carac) {

		// Only the three row actions are hidden here. The value lines built below still get click
		// listeners, which are guarded by the same flag.
		if(connectedToBO) {
			//On peut rien faire d'autre qu'exploiter les données récupérées
			holder.ajouter.setVisibility(View.GONE);
			holder.tvEdt.setVisibility(View.GONE);
			holder.remove.setVisibility(View.GONE);
		}else {
			// INPUT_SIMPLE rows get no add-value button. A null type falls to the else branch and
			// keeps the button visible.
			if(carac.getTypeCarac() != null && carac.getTypeCarac() == LMBCaracteristique.Type.INPUT_SIMPLE){
				holder.ajouter.setVisibility(View.GONE);
			}else {
				holder.ajouter.setVisibility(View.VISIBLE);
				holder.ajouter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askAddValueTo(carac);
					}
				});
			}
			// The delete click is set on the bouton_remove view found inside holder.remove.
			View delete = holder.remove.findViewById(R.id.bouton_remove);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					askRemoveCarac(carac);
				}
			});
		}

		// For a characteristic whose type label is T, the text set below reads " (T, " followed by
		// the mandatory text and ")".
		String obligatoire = carac.isObligatoire() ? activity.getResources().getString(R.string.obligatoire) :  activity.getResources().getString(R.string.non_obligatoire);
		// A null type shows only the mandatory flag.
		holder.caracType.setText(" ("+(carac.getTypeCarac() != null ? carac.getTypeCarac().getLib(activity)+", " : "")+obligatoire+")");

		// The container is cleared first, so rebinding the same holder rebuilds the value lines
		// instead of appending to the previous ones. It is hidden when there are no values.
		holder.childList.removeAllViews();
		holder.childList.setVisibility(!carac.getValues().isEmpty() ? View.VISIBLE : View.GONE);
		if (!carac.getValues().isEmpty()) {
			final List<String> values = carac.getValues();
			for (int i = 0; i < values.size(); i++) {
				final String venteContenuCaracChild = values.get(i);
				final View childContener = generateChildView(holder.childList, venteContenuCaracChild, i);

				// Each listener captures its own value string, so clicking the third line opens
				// the popup for the third value. Under the LMB profile these clicks do nothing.
				childContener.findViewById(R.id.element_line_edit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!connectedToBO) {
							openPopUpUpdate(carac, venteContenuCaracChild);
						}
					}
				});

				holder.childList.addView(childContener);
			}
		}
	}

	/**
	 * Edit popup for one value string: validation replaces the value, and deletion asks for a
	 * yes/no confirmation first.
	 */
	private void openPopUpUpdate(final LMBCaracteristique parent, final String value){
		PopUpGestionConfig popUpGestionConfig = new PopUpGestionConfig(
				activity,
				activity.getResources().getString(R.string.option),
				parent,
				value);
		popUpGestionConfig.setLibellePrefix(activity.getResources().getString(R.string.config_gestion_popup_lib_fem_apostrophe));
		popUpGestionConfig.setOnValidateListener(new PopUpGestionConfig.OnPopupGestionConfigValidatedListener() {
			@Override
			public void onValidated(String newValue) {
				updateValue(parent, value, newValue);
			}
		});
		popUpGestionConfig.setOnDeletedListener(new PopUpGestionConfig.OnPopupGestionConfigDeletedListener() {
			@Override
			public void onDeleted(LMBMetaModel objectToDelete) {
				// The deleted object is cast back to a characteristic; the popup was constructed
				// with parent as its object.
				askRemoveValueFrom(((LMBCaracteristique) objectToDelete), value);
			}
		});
		popUpGestionConfig.show();
	}

	private void updateValue(final LMBCaracteristique parent, String oldValue, String newValue) {
		// An edit removes the old string and then adds the new one, and both changes are saved by
		// a single saveAndSend.
		parent.removeValue(oldValue);
		parent.addValue(newValue);
		parent.saveAndSend();
		refreshList();
	}

	private void askRemoveValueFrom(final LMBCaracteristique parent, final String value){
		YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(activity.getResources().getString(R.string.config_remove, value));
		yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
			@Override
			public void onPopupValidated(boolean choice) {
				// Only a yes removes the value; a no leaves the characteristic untouched.
				if(choice){
					parent.removeValue(value);
					parent.saveAndSend();
					refreshList();
				}
			}
		});
		yesNoPopupNice.show(getActivity());
	}

	private View generateChildView(ViewGroup parent, Object value, int position){
		final View childContener = inflater.inflate(R.layout.config_handle_element_line, parent, false);
		// Every value line after the first gets a top separator: with three values, the second and
		// third lines show it.
		if(position > 0){
			childContener.findViewById(R.id.top_separator).setVisibility(View.VISIBLE);
		}
		((TextView)childContener.findViewById(R.id.element_line_lib)).setText(value.toString());

		return childContener;
	}

	private void askAddValueTo(final LMBCaracteristique carac){
		// The prompt embeds the characteristic label in lower case, so "Couleur" appears as
		// "couleur".
		String message = CommonsCore.getResourceString(activity, R.string.config_add_variante, carac.getLib().toLowerCase());
		String btnText = CommonsCore.getResourceString(activity, R.string.add);
		InputPopupNice popupNice = new InputPopupNice(message, btnText);
		popupNice.setLargeInput(true);
		popupNice.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
			@Override
			public void onValidated(String inputValue) {
				// Blank input is ignored. Otherwise the value is added to the characteristic, the
				// characteristic is saved and the list is reloaded.
				if (StringUtils.isNotBlank(inputValue)) {
					carac.addValue(inputValue);
					carac.saveAndSend();
					refreshList();
				}
			}
		});
		popupNice.show(activity);
	}

	private void askRemoveCarac(final  LMBCaracteristique carac) {
		String message = activity.getResources().getString(R.string.config_remove, carac.getLib());
		YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(message);
		yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
			@Override
			public void onPopupValidated(boolean choice) {
				if(choice){
					// On yes, the characteristic is deleted through QueryExecutor with no
					// saveAndSend call, and then the list reloads.
					QueryExecutor.delete(carac);
					refreshList();
				}
			}
		});
		yesNoPopupNice.show(getActivity());
	}

	/**
	 * Drives both selectAll and the create popup, so each subclass lists and creates
	 * characteristics of a single usage.
	 */
	protected abstract LMBCaracteristique.Usages getUsage();
}
