/*
 * Lists one client's orders for a date range fetched from the OMS service. The client reference
 * comes from the "ref_interne" extra, and the range starts as today. Each date picker change moves
 * one bound and calls refresh again. refresh hides both panels and shows a loading state; when the
 * request ends, the result is shown either as the no-result panel or as a list with a new adapter.
 */
package fr.zalritia.rovercash.tablet.ui.activity.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.graphics.adapter.UIRecherche;
import fr.zalritia.commons.graphics.componants.RCDatePicker;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommandesClientActivity extends LMBTabletActivity {

	private ViewGroup mainLayout;

	protected UIRecherche uiRecherche;

	//Panels
	private View viewNoResult;
	private View viewListeCommandes;

	//List
	private ListView lstViewCommandes;

	//Params
	private String refInterneClient;
	private Date from;
	private Date to;

	@Override
	public String getPageTitle() {
		return CommonsCore.getResourceString(this, R.string.titre_clients_commandes);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup mainLayout) {
		this.mainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.commandes_clients_activity, mainLayout, false);
		// initContent has to run before refresh, which uses the panels, the loader and the date
		// bounds that it sets up.
		initContent();
		refresh();
		return this.mainLayout;
	}

	private void initContent() {
		Bundle params = getIntent().getExtras();
		if (params != null) {
			// With no extras, refInterneClient stays null and is sent as is.
			refInterneClient = params.getString("ref_interne");
		}

		viewNoResult = mainLayout.findViewById(R.id.commandes_clients_no_result);
		viewListeCommandes = mainLayout.findViewById(R.id.layout_liste_commandes);

		View dailyPickerFrom = mainLayout.findViewById(R.id.date_picker_from);
		View dailyPickerTo = mainLayout.findViewById(R.id.date_picker_to);

		TextView tvFrom = (TextView) dailyPickerFrom.findViewById(R.id.date_picker_text);
		TextView tvTo = (TextView) dailyPickerTo.findViewById(R.id.date_picker_text);

		// The default range covers today, from the day's first hour to its last second.
		from = DateUtils.getDateAtFirstHourOfDay(new Date());
		to = DateUtils.getDateAtLastSecondOfDay(new Date());

		new RCDatePicker(getActivity(), dailyPickerFrom, tvFrom, tvFrom, Calendar.getInstance().getTime(), date -> {
			// Picking a start date moves from to that day's first hour and reloads.
			from = DateUtils.getDateAtFirstHourOfDay(date);
			refresh();
		});
		new RCDatePicker(getActivity(), dailyPickerTo, tvTo, tvTo, Calendar.getInstance().getTime(), date -> {
			// Picking an end date moves to to that day's getDateAtLastHourOfDay value and reloads.
			to = DateUtils.getDateAtLastHourOfDay(date);
			refresh();
		});

		View loading = mainLayout.findViewById(R.id.layout_loading_client);
		uiRecherche = new UIRecherche(tvFrom, loading, (TextView) mainLayout.findViewById(R.id.txt_loading), false);
		lstViewCommandes = (ListView) mainLayout.findViewById(R.id.lst_view_commandes);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of RESULT_OK for request 772 sends the user to the home screen.
		if(requestCode == 772 && resultCode == Activity.RESULT_OK){
			AccueilActivity.open(this);
		}
	}

	private void refresh() {
		// Both panels stay hidden while loading, so an old list is not shown next to the loader.
		viewNoResult.setVisibility(View.GONE);
		viewListeCommandes.setVisibility(View.GONE);

		uiRecherche.setLoading(CommonsCore.getResourceString(this, R.string.recherche_en_cours));

				GLHttpRequest.OMS.getClientCommandes(refInterneClient, from, to, new GLHttpRequest
				.OMS.OMS_Commandes_listener() {
					@Override
					public void onFail() {
						uiRecherche.onEnd();
						refreshList(new ArrayList<GLClientCommande>());
					}

					@Override
					public void loadedCommandes(List<GLClientCommande> response) {
						uiRecherche.onEnd();
						refreshList(response);
					}
				});
	}

	private void refreshList(List<GLClientCommande> lstClientCommandes) {
		// Exactly one of the two panels becomes visible; a non-empty list always gets a fresh
		// adapter.
		if (lstClientCommandes.isEmpty()) {
			viewNoResult.setVisibility(View.VISIBLE);
		} else {
			viewListeCommandes.setVisibility(View.VISIBLE);
			lstViewCommandes.setAdapter(new ClientsCommandesAdapter(this, lstClientCommandes));
		}
	}
}
