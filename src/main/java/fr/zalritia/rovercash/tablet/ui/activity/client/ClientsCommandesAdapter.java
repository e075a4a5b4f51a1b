/*
 * Fills a ListView with a client's orders, one row each with date, reference, status, total with
 * currency and an actions button. Rows are reused through a holder kept in the view tag. The
 * button opens a popup menu for that order, and a menu action can bring the user back to the home
 * screen.
 */
package fr.zalritia.rovercash.tablet.ui.activity.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.popup.client.PopupMenuClientCommandeBuilder;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

import java.util.List;

class ClientsCommandesAdapter extends BaseAdapter {

	private Activity activity;
	private List<GLClientCommande> lstClientCommandes;

	public ClientsCommandesAdapter(Activity activity, List<GLClientCommande> lstClientCommandes) {
		this.activity = activity;
		this.lstClientCommandes = lstClientCommandes;
	}

	@Override
	public int getCount() {
		return lstClientCommandes.size();
	}

	@Override
	public Object getItem(int position) {
		return lstClientCommandes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report the same id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GLClientCommande clientCommande = lstClientCommandes.get(position);
		ClientCommandeHolder holder;

		// A new row is inflated and its views are looked up once; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.commande_client_line, parent, false);

			holder = new ClientCommandeHolder();
			holder.date = (TextView) convertView.findViewById(R.id.txt_date);
			holder.ref = (TextView) convertView.findViewById(R.id.txt_ref_commande);
			holder.statut = (TextView) convertView.findViewById(R.id.txt_statut);
			holder.montant = (TextView) convertView.findViewById(R.id.txt_montant);
			holder.btnActions = (ImageView) convertView.findViewById(R.id.btn_actions);

			convertView.setTag(holder);
		} else {
			holder = (ClientCommandeHolder) convertView.getTag();
		}

		// Orders without a date show a placeholder text instead.
		if (clientCommande.getDate() != null) {
			holder.date.setText(LMBDateDisplay.getDisplayableDate(clientCommande.getDate()));
		} else {
			holder.date.setText(activity.getString(R.string.date_non_renseignee));
		}
		holder.ref.setText(clientCommande.getRef());
		holder.statut.setText(clientCommande.getStatutClientCommande().getLibelle(activity));
		holder.montant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(clientCommande.getMontantTotal()));

		final ClientCommandeHolder finalHolder = holder;
		// The listener is set again on every call so that, after recycling, it acts on the order
		// now in this row.
		holder.btnActions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon turns 180 degrees when the menu opens and another 180 on dismiss, so it
				// ends at its starting angle.
				finalHolder.btnActions.setRotation(finalHolder.btnActions.getRotation() + 180);
				// The Runnable passed to the menu opens the home screen.
				PopupMenuClientCommandeBuilder popup = new PopupMenuClientCommandeBuilder(activity, finalHolder.btnActions, clientCommande, new Runnable() {
					@Override
					public void run() {
						AccueilActivity.open(activity);
					}
				});
				popup.setDefaultOnMenuItemClickListener();
				popup.setOnDismissListener(menu -> {
					finalHolder.btnActions.setRotation(finalHolder.btnActions.getRotation() + 180);
				});
				popup.show();
			}
		});

		return convertView;
	}


	private class ClientCommandeHolder {
		TextView date;
		TextView ref;
		TextView statut;
		TextView montant;
		ImageView btnActions;
	}
}
