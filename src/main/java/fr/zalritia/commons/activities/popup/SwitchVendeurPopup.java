/*
 * Shows a dialog listing every vendeur from the database, with a search field that narrows the
 * list by pseudo prefix as the user types. Tapping a row marks it as the selection. The validate
 * button dismisses the dialog and passes the selection to OnSwitchVendeur; that selection may
 * still be the one given to show, or null. The cross only hides the keyboard and dismisses.
 */
package fr.zalritia.commons.activities.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class SwitchVendeurPopup extends IPopup {
	private LMBVendeur vendeurSelected;
	protected LayoutInflater inflater;
	protected ViewGroup mainView;
	private OnSwitchVendeur onSwitchVendeur;
	private VendeurAdapter vendeurAdapter;

	/**
	 * Builds the popup around the starting selection and callback, then shows it.
	 * createAlertDialog builds the views.
	 */
	public static SwitchVendeurPopup show(Context context, LMBVendeur vendeurSelected, OnSwitchVendeur onSwitchVendeur) {
		SwitchVendeurPopup switchVendeurPopup = new SwitchVendeurPopup(vendeurSelected, onSwitchVendeur);
		switchVendeurPopup.show(context);
		return switchVendeurPopup;
	}

	public SwitchVendeurPopup(LMBVendeur vendeurSelected, OnSwitchVendeur onSwitchVendeur) {
		this.vendeurSelected = vendeurSelected;
		this.onSwitchVendeur = onSwitchVendeur;
	}


	@Override
	public AlertDialog createAlertDialog(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = (ViewGroup) inflater.inflate(CommonsCore.isTabMode() ? R.layout.popup_switch_vendeur : R.layout.p_popup_switch_vendeur, null, false);
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(mainView, 0, 0, 0, 0);
		((TextView) mainView.findViewById(R.id.popup_title)).setText(CommonsCore.getResourceString(context, R.string.changer_de_vendeur));
		final EditText search = (EditText) mainView.findViewById(R.id.edt_search_vendeur);
		search.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				launchSearch(search.getText().toString());
			}
		});

		// The dialog opens with the full, unfiltered list until the search field is first edited.
		List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
		vendeurAdapter = new VendeurAdapter((LinearLayout) mainView.findViewById(R.id.container_vendeurs));
		vendeurAdapter.setItems(vendeurs);
		vendeurAdapter.notifyDataSetChanged();

		// Dismisses first, then hands over vendeurSelected, which stays the initial vendeur if no
		// row was tapped.
		mainView.findViewById(R.id.btn_valider).setOnClickListener(view -> {
			alertDialog.dismiss();
			onSwitchVendeur.onSwitchVendeur(vendeurSelected);
		});

		mainView.findViewById(R.id.cross).setOnClickListener(view -> {
			KeyboardUtils.hideKeyboard(context, search);
			alertDialog.dismiss();
		});

		return alertDialog;
	}


	/**
	 * Each edit queries the database again for pseudos starting with the typed text; empty text
	 * gives the pattern '%'. When nothing matches, a toast is shown and the list is emptied.
	 */
	private void launchSearch(String search) {
		// quotes doubled so the typed text stays inside the SQL literal
		List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class, "pseudo LIKE '" + search.replace("'", "''") + "%'"));
		if(vendeurs.size() == 0 ){
			RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.vendeur_not_found));
		}
		vendeurAdapter.setItems(vendeurs);
		vendeurAdapter.notifyDataSetChanged();
	}

	public interface OnSwitchVendeur {
		void onSwitchVendeur(LMBVendeur vendeur);
	}

	private class VendeurAdapter extends LinearLayoutAdapter {
		public VendeurAdapter(LinearLayout contentView) {
			super(contentView);
			contentView.removeAllViews();
		}

		@Override
		public View createView(Object item, int position) {
			return getLayoutInflater().inflate(R.layout.switch_item_line, null);
		}

		@Override
		public void populateView(Object item, View view, int position) {
			final LMBVendeur vendeur = (LMBVendeur) item;
			TextView name = view.findViewById(R.id.txt_label_item);
			name.setText(vendeur.toString());

			View selected = view.findViewById(R.id.img_selected_item);
			// Rows are matched by key value rather than by object, so the initial vendeur is
			// marked even though the list comes from a separate query. GONE removes the mark's
			// space from unselected rows.
			if (vendeurSelected != null && vendeur.getKeyValue() == vendeurSelected.getKeyValue()) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}

			view.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					// Only a click on a different row changes the selection and redraws the list.
					if (vendeurSelected != vendeur) {
						vendeurSelected = vendeur;
						notifyDataSetChanged();
					}
				}
			});

			DisplayUtils.addRippleEffect(R.color.gris_clair, view);
		}
	}
}
