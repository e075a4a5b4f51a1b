/*
 * List adapter that shows each client characteristic as a row with a label and a value. Rows come
 * from the list passed at construction, not from ArrayAdapter's own storage, because getCount and
 * getItem read that list directly. getView reuses rows through a view holder and converts
 * date-typed values from the request format into a displayable date. Values that are missing are
 * shown as a "not filled in" resource string.
 */
package fr.zalritia.commons.activities.clients.fiche.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class FicheClientCaracsAdapter extends ArrayAdapter<ClientCarac> {

    /**
     * Row views cached in the row's tag, so recycled rows skip findViewById.
     */
    private static class ClientCaracHolder {
        TypefaceTextView textViewLibcarac;
        TypefaceTextView textViewValeurCarac;
    }

    private final Activity activity;
    private final List<ClientCarac> clientCaracs;

    public FicheClientCaracsAdapter(Activity activity, List<ClientCarac> clientCaracs) {
        // Only the layout id reaches the super constructor; items live in clientCaracs, so changes
        // must go through that list for getCount and getItem to see them.
        super(activity, R.layout.fiche_client_carac_adapter);
        this.activity = activity;
        this.clientCaracs = clientCaracs;
    }

    @Override
    public int getCount() {
        return clientCaracs.size();
    }

    @Override
    public ClientCarac getItem(int position) {
        return clientCaracs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ClientCaracHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            holder = new ClientCaracHolder();
            rowView = LayoutInflater.from(activity).inflate(R.layout.fiche_client_carac_adapter, viewGroup, false);
            holder.textViewLibcarac = (TypefaceTextView) rowView.findViewById(R.id.txt_libele_caracs);
            holder.textViewValeurCarac = (TypefaceTextView) rowView.findViewById(R.id.txt_valeur_caracs);
            rowView.setTag(holder);
        } else {
            holder = (ClientCaracHolder) rowView.getTag();
        }

        ClientCarac currentCarac = getItem(i);
        holder.textViewLibcarac.setText(currentCarac.getLib());

        String affichable;

        affichable = currentCarac.getValue();

        // Only DATE characteristics that have a value are converted; others are shown as stored.
        if(currentCarac.getCarac().getTypeCarac().equals(LMBCaracteristique.Type.DATE) && currentCarac.getValue() != null){
            // If parsing fails, the exception is swallowed and affichable keeps the raw stored
            // string.
            try {
                String notForm = currentCarac.getValue();
                Date d = LMBDateFormatters.getFormatterForRequest(true).parse(notForm);
                affichable = LMBDateDisplay.getDisplayableDate(d, true);

            } catch (ParseException e) {
                e.getMessage();
            }
        }

        // Both a null value and the literal text "null" are treated as not filled in.
        if(affichable == null || affichable.equals("null")){
            affichable = CommonsCore.getResourceString(activity, R.string.non_renseigne_fem);
        }
        holder.textViewValeurCarac.setText(affichable);

        return rowView;
    }
}
