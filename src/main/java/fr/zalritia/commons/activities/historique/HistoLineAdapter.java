/*
 * Binds history rows (HistoLine entries) into a list view, each row laid out from the
 * histo_basic_line layout with six text columns, a day header and a refund button. getView reuses
 * recycled rows through a Holder stored as the view tag, then fills the columns from the line and
 * compares it with the previous line in the list to decide whether to repeat the time and whether
 * to open a new day header. The HistoQueryManager supplies the current search type and the per-day
 * TTC total shown in that header. Each row and its action buttons also get Appium ids built from
 * the line's document.
 */
package fr.zalritia.commons.activities.historique;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMBVente;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HistoLineAdapter extends BaseAdapter {

    /**
     * The backing list is read by position on every call, so it must not change size without
     * notifying the adapter.
     */
    private List<HistoLine> lineList;
    private LayoutInflater inflater;
    private HistoQueryManager queryManager;
    private boolean modeAssistance;

    public HistoLineAdapter(List<HistoLine> lineList, LayoutInflater inflater, HistoQueryManager queryManager) {
        this(lineList, inflater, queryManager, false);
    }

    public HistoLineAdapter(List<HistoLine> lineList, LayoutInflater inflater, HistoQueryManager queryManager, boolean modeAssistance){
        super();
        this.lineList = lineList;
        this.inflater = inflater;
        this.queryManager = queryManager;
        this.modeAssistance = modeAssistance;
    }

    @Override
    public int getCount() {
        return lineList.size();
    }

    @Override
    public Object getItem(int position) {
        return lineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the document's key value, which getView sets from idDoc when the row is bound.
        return lineList.get(position).doc.getKeyValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A fresh row looks up every child once and caches them in a Holder tag, so recycled rows
        // skip findViewById for these columns.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.histo_basic_line, parent, false);
            holder = new Holder();
            holder.colStart = (TextView) convertView.findViewById(R.id.col_start);
            holder.colLeft = (TextView) convertView.findViewById(R.id.col_left);
            holder.colMidLeft = (TextView) convertView.findViewById(R.id.col_mid_left);
            holder.colMid = (TextView) convertView.findViewById(R.id.col_mid);
            holder.colMidRight = (TextView) convertView.findViewById(R.id.col_mid_right);
            holder.colRight = (TextView) convertView.findViewById(R.id.col_right);
            holder.header = convertView.findViewById(R.id.line_header);
            holder.date = (TextView) convertView.findViewById(R.id.header_left);
            holder.total = (TextView) convertView.findViewById(R.id.header_right);
            holder.doRetour = convertView.findViewById(R.id.do_retour);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        // Both expandable panels are collapsed on every bind, so a recycled row never shows a
        // panel opened for another line.
        AnimationUtils.expandOrCollapse(convertView.findViewById(R.id.histo_action_line), false);
        AnimationUtils.expandOrCollapse(convertView.findViewById(R.id.histo_assistance_vente), false);

        HistoLine line = lineList.get(position);

        if (position > 0 && lineList.get(position -1) != null && lineList.get(position -1).date.equals(line.getDate())) {
            holder.colStart.setText("");
        }
        else{
            holder.colStart.setText(LMBDateDisplay.getDisplayableTime(line.getDate(), false));
        }

        holder.colLeft.setText(line.leftTxt);
        // Blank or null middle texts hide their column entirely (GONE) instead of leaving an empty
        // gap.
        if(StringUtils.isNotBlank(line.midLeftTxt)){
            holder.colMidLeft.setVisibility(View.VISIBLE);
            holder.colMidLeft.setText(line.midLeftTxt);
        }else{
            holder.colMidLeft.setVisibility(View.GONE);
        }
        if(StringUtils.isNotBlank(line.mid)){
            holder.colMid.setVisibility(View.VISIBLE);
            holder.colMid.setText(line.mid);
        }else{
            holder.colMid.setVisibility(View.GONE);
        }
        holder.colMidRight.setText(line.midRightTxt);
        holder.colRight.setText(line.rightTxt);


        // A header opens when the day differs from the previous line's, except for TVA searches;
        // position 0 never gets a header here. The previous day is used as a regular expression by
        // matches.
        if (position > 0 && !line.day.matches(lineList.get(position - 1).day) && !queryManager.getSearchType().equals(HistoQueryManager.SearchType.TVA)) {
            holder.header.setVisibility(View.VISIBLE);
            holder.date.setText(line.day);
            // The header total is the day's TTC sum from the query manager, formatted with its
            // currency.
            String sumTotalTTC = LMBPriceDisplay.getDisplayablePriceWithDevise(queryManager.getSumTTCOfDay(line.date));
            holder.total.setText(sumTotalTTC);
        } else {
            holder.header.setVisibility(View.GONE);
        }

        // The refund button is shown only for sales (LMBVente) when running as RoverCash.
        if(RCCommons.isRoverCash() && line.doc instanceof LMBVente){
            holder.doRetour.setVisibility(View.VISIBLE);
        }else{
            holder.doRetour.setVisibility(View.GONE);
        }

        // The document key is set from idDoc before the Appium ids below are derived from the
        // document.
        line.doc.setKeyValue(line.idDoc);

        Appium.setId(convertView, Appium.AppiumId.HISTORIQUE_LIGNE, line.doc.getNiceId());
        Appium.setId(holder.doRetour, Appium.AppiumId.HISTORIQUE_LIGNE_REMBOURSER, line.doc.getNiceId());
        Appium.setId(convertView.findViewById(R.id.show_tickets), Appium.AppiumId.HISTORIQUE_LIGNE_CONSULTER, line.doc.getNiceId());
        Appium.setId(convertView.findViewById(R.id.resend_tickets), Appium.AppiumId.HISTORIQUE_LIGNE_ENVOYER, line.doc.getNiceId());
        Appium.setId(convertView.findViewById(R.id.print_tickets), Appium.AppiumId.HISTORIQUE_LIGNE_IMPRIMER, line.doc.getNiceId());
        Appium.setId(convertView.findViewById(R.id.pay_ticket), Appium.AppiumId.HISTORIQUE_LIGNE_PAYER, line.doc.getNiceId());
        return convertView;
    }

    private static  class Holder{
        TextView colStart;
        TextView colLeft;
        TextView colMidLeft;
        TextView colMid;
        TextView colMidRight;
        TextView colRight;
        View header;
        TextView date;
        TextView total;
        View doRetour;
    }
}
