/*
 * List adapter that shows one row per quote in the list it is given. It uses the view-holder
 * pattern, so a recycled row looks up its views only once. Each row shows the creation date,
 * reference, client, status label and total with tax, plus an actions button that opens a quote
 * popup menu. The go-to-sale action passed in is handed to that menu, with onBackPressed as the
 * fallback when it is null.
 */
package fr.zalritia.commons.activities.devis;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.client.PopupMenuDevisBuilder;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMBDevis;

import java.util.List;

public class DevisAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<LMBDevis> lstDevis;
    private final Runnable onGoToVente;

    public DevisAdapter(Activity activity, List<LMBDevis> lstDevis, Runnable goToVente) {
        this.activity = activity;
        this.lstDevis = lstDevis;
        this.onGoToVente = goToVente;
    }

    @Override
    public int getCount() {
        return lstDevis.size();
    }

    @Override
    public Object getItem(int i) {
        return lstDevis.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each quote's key value rather than from its position.
        return lstDevis.get(i).getKeyValue();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        final LMBDevis devis = lstDevis.get(i);

        final DevisHolder holder;
        // A null convertView means there is no row to recycle: inflate one and cache its views in
        // a DevisHolder tag. Otherwise reuse the cached tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.devis_line, parent, false);
            holder = new DevisHolder();

            holder.date = convertView.findViewById(R.id.txt_date);
            holder.ref = convertView.findViewById(R.id.txt_ref_commande);
            holder.client = convertView.findViewById(R.id.txt_client);
            holder.statut = convertView.findViewById(R.id.txt_statut);
            holder.montant = convertView.findViewById(R.id.txt_montant);
            holder.btnActions = convertView.findViewById(R.id.btn_actions);

            convertView.setTag(holder);
        } else {
            holder = (DevisHolder) convertView.getTag();
        }

        // A quote without a creation date shows a localized placeholder instead.
        if(devis.getCreationDate() != null){
            holder.date.setText(LMBDateDisplay.getDisplayableDate(devis.getCreationDate()));
        } else {
            holder.date.setText(CommonsCore.getResourceString(activity, R.string.date_non_renseignee));
        }

        holder.ref.setText(devis.getReference());
        holder.client.setText(devis.getClientName(activity));
        holder.statut.setText(devis.getStatut().getDisplayableLib(activity));
        holder.montant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(devis.getMontantTTC()));

        // The listener is set again on every bind, so a recycled row acts on its current quote.
        // The button turns 180 degrees when the menu opens and again on dismiss, so it returns to
        // its starting angle after each open and close.
        holder.btnActions.setOnClickListener((view) -> {
            holder.btnActions.setRotation(holder.btnActions.getRotation() + 180);
            PopupMenuDevisBuilder menuActionDevis = new PopupMenuDevisBuilder(activity, holder.btnActions, devis, new Runnable() {
                @Override
                public void run() {
                    if(onGoToVente != null){
                        onGoToVente.run();
                    } else {
                        activity.onBackPressed();
                    }
                }
            });
            menuActionDevis.setDefaultOnMenuItemClickListener();
            menuActionDevis.setOnDismissListener((menu) -> {
                holder.btnActions.setRotation(holder.btnActions.getRotation() + 180);
            });
            menuActionDevis.show();
        });

        return convertView;
    }

    private class DevisHolder {
        TextView date;
        TextView ref;
        TextView client;
        TextView statut;
        TextView montant;
        ImageView btnActions;
    }
}
