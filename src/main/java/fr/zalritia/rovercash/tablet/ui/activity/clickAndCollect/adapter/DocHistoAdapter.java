/*
 * Lists documents as one-line history entries showing id, creation date and status, and reports a
 * tap to the SelectDocument listener. Rows are recycled through a holder kept in the view tag. On
 * a tap the adapter reloads the document from the database by its class and key. The listener
 * therefore receives the full stored record rather than the list entry.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.R;

import java.util.List;

public class DocHistoAdapter extends BaseAdapter {

    private final List<LMDocument> lstDocuments;
    private final SelectDocument listener;
    private final Context context;

    public DocHistoAdapter(Context context, List<LMDocument> lstDocuments, SelectDocument listener) {
        this.context = context;
        this.lstDocuments = lstDocuments;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return lstDocuments.size();
    }

    @Override
    public Object getItem(int i) {
        return lstDocuments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return lstDocuments.get(i).getKeyValue();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        HistoDocHolder holder;

        final LMDocument mDoc = lstDocuments.get(i);

        // A recycled view without a tag is not reused, and a new row is inflated instead.
        if (view != null && view.getTag() != null) {
            holder = (HistoDocHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.line_histo_doc, viewGroup, false);
            holder = new HistoDocHolder();
            holder.libelle = (TextView) view.findViewById(R.id.lib_histo_doc);
            holder.detail = (ImageView) view.findViewById(R.id.img_histo_doc);
            view.setTag(holder);
        }

        String textToDisplay = CommonsCore.getResourceString(context, R.string.id_du_date_tiret_statut, mDoc.getNiceId(), LMBDateDisplay.getDisplayableDate(mDoc.getCreationDate()), mDoc.getDisplayableStatut(context));

        holder.libelle.setText(textToDisplay);

        // The click listener is set again on each bind, replacing the one from the row's previous
        // position. It captures mDoc, so a tap opens the document the row currently shows.
        final View finalView = view;
        finalView.setOnClickListener(view1 -> {
            // Looks the document up by the entry's runtime class and key value.
            LMDocument docExhaustive = UIFront.getById(new LMBSimpleSelectById(mDoc.getClass(), mDoc.getKeyValue()));
            listener.onDocSelected(docExhaustive);
        });

        return view;
    }

    private class HistoDocHolder {
        TextView libelle;
        ImageView detail;
    }

    /**
     * Receives the document reloaded from the database, not the list entry.
     */
    public interface SelectDocument {
        void onDocSelected(LMDocument doc);
    }
}
