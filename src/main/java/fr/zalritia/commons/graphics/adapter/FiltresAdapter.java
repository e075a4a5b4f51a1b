/*
 * Lists article filters as checkbox rows and keeps each filter's selected flag in step with its
 * checkbox. A tap on either the checkbox or the whole row writes the new state into the filter
 * held in the list, then hands it to the OnFiltreChecked callback. The list is kept by reference,
 * so these writes land in the caller's list. Every bind and every click also refreshes the row's
 * Appium id to the filter label plus "_on" or "_off".
 */
package fr.zalritia.commons.graphics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.BigCheckbox;
import fr.zalritia.core.model.MetaFilter.LMBArticleFilter;

import java.util.List;

public class FiltresAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<LMBArticleFilter> lstFiltres;
    private OnFiltreChecked onFiltreChecked;

    public FiltresAdapter(Context context, List<LMBArticleFilter> marques, OnFiltreChecked onFiltreChecked) {
        super();
        // The inflater is resolved once here and reused for every row inflation.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lstFiltres = marques;
        this.onFiltreChecked = onFiltreChecked;
    }

    @Override
    public int getCount() {
        return lstFiltres.size();
    }

    @Override
    public LMBArticleFilter getItem(int position) {
        return lstFiltres.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The filter's own id, not its position, identifies the row.
        return lstFiltres.get(position).getId();
    }

    private class FiltreHolder {
        View view;
        BigCheckbox chk;
        TextView lib;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final FiltreHolder holder;
        // Rows are reused only when they carry the holder tag, which saves repeated findViewById
        // lookups.
        if ((vi != null && vi.getTag() != null)) {
            holder = (FiltreHolder) vi.getTag();
        } else {
            vi = inflater.inflate(R.layout.marque_filtre_adapter, parent, false);
            holder = new FiltreHolder();
            holder.view = vi;
            holder.chk = (BigCheckbox) vi.findViewById(R.id.marque_check);
            holder.lib = (TextView) vi.findViewById(R.id.marque_libelle);
            vi.setTag(holder);
        }

        // The checkbox is reset from the model on every bind, because a recycled row still shows
        // the previous filter's state.
        boolean isChecked = lstFiltres.get(position).isSelected();
        holder.chk.setChecked(isChecked);
        holder.lib.setText(lstFiltres.get(position).getLibelle().toUpperCase());
        // Both listeners are replaced on every bind so that they capture the current position, not
        // the one the recycled row was first built for.
        holder.chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the checkbox's state as it stands after the click, whereas the row click
                // below inverts it itself.
                final boolean newState = holder.chk.isChecked();
                // The third argument is the raw label plus a suffix; for example, label "Rouge"
                // when checked gives "Rouge_on".
                Appium.setId(holder.view, Appium.AppiumId.CATALOGUE_FILTRE_ITEM, lstFiltres.get(position).getLibelle()
                                                                                    + (newState ? "_on" : "_off"));
                onFiltreChecked(position, newState);
            }
        });
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row background leaves the checkbox alone, so the state is flipped
                // and pushed to the checkbox by hand.
                boolean newState = !holder.chk.isChecked();
                holder.chk.setChecked(newState);
                Appium.setId(holder.view, Appium.AppiumId.CATALOGUE_FILTRE_ITEM, lstFiltres.get(position).getLibelle()
                                                                                    + (newState ? "_on" : "_off"));
                onFiltreChecked(position, newState);
            }
        });
        //On ajoute l'état de la case à l'id Appium.
        Appium.setId(vi, Appium.AppiumId.CATALOGUE_FILTRE_ITEM, lstFiltres.get(position).getLibelle()
                                                                + (holder.chk.isChecked() ? "_on" : "_off"));
        return vi;
    }

    /**
     * The model is updated before the callback runs, so the callback already sees the new
     * isSelected value.
     */
    private void onFiltreChecked(int position, boolean checkStatus) {
        lstFiltres.get(position).setSelected(checkStatus);
        onFiltreChecked.onChecked(checkStatus, lstFiltres.get(position));
    }

    /**
     * Receives the new check state together with the filter it applies to.
     */
    public interface OnFiltreChecked {
        void onChecked(boolean status, LMBArticleFilter filtre);
    }
}
