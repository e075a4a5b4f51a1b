/*
 * Shows document lines in a ListView, each with its label, unsigned quantity, price and a
 * plus/minus counter that edits how many of that line are selected. The adapter reads the
 * component's own list, so each counter change is written straight into those LineAndQtes objects,
 * and the optional onChanged callback runs after it. getLinesAndQte then returns the edited list,
 * while getFullLinesAndQte first overwrites every selected quantity with its maximum. display must
 * be called to attach the adapter; onChanged is read at click time, so setOnChanged may come
 * before or after display.
 */
package fr.zalritia.commons.composantView.lineSelection;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.LessOrMoreCase;
import fr.zalritia.commons.graphics.componants.LessOrMoreCaseNew;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.objectTools.LineAndQtes;

import java.math.BigDecimal;
import java.util.List;

public class DocLineSelectionComposant {

    private List<LineAndQtes> linesAndQte;
    private Runnable onChanged;

    public DocLineSelectionComposant(List<LineAndQtes> linesAndQte) {
        this.linesAndQte = linesAndQte;
    }

    public List<LineAndQtes> getLinesAndQte() {
        return linesAndQte;
    }

    /**
     * Renvoie une liste de lignes avec les quantités max comme quantités sélectionnées
     */
    public List<LineAndQtes> getFullLinesAndQte() {
        // Changes the shared objects themselves, not copies, so an adapter already bound to this
        // list sees the maximum values the next time it binds its rows.
        for (LineAndQtes lineAndQtes : linesAndQte) {
            lineAndQtes.selectedQte = lineAndQtes.maxQte;
        }
        return linesAndQte;
    }

    public void display(ListView view){
        // Each call builds a new adapter over the same list; the ListView is kept only for its
        // context when rows are inflated.
        view.setAdapter(new LineToSelectedAdapter(view));
    }

    public void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /**
     * Rows are built by position straight from linesAndQte; getItem and getItemId are not used to
     * reach the data.
     */
    private class LineToSelectedAdapter extends BaseAdapter{

        ListView listView;

        private LineToSelectedAdapter(ListView listView) {
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return linesAndQte.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LineHolder holder;
            View currentView = convertView;
            // A recycled view with no tag is inflated again because the holder is the only path to
            // its child views; tablet mode picks the landscape layout.
            if(currentView == null || currentView.getTag() == null){
                currentView = LayoutInflater.from(listView.getContext())
                        .inflate(CommonsCore.isTabMode() ? R.layout.retour_produit_item_article_and_qte_paysage
                                : R.layout.retour_produit_item_article_and_qte_portrait, parent, false);
                holder = new LineHolder();
                holder.txtLib = (TextView) currentView.findViewById(R.id.retour_lib);
                holder.txtQte = (TextView) currentView.findViewById(R.id.retour_qte);
                holder.txtPrix = (PriceTextView) currentView.findViewById(R.id.retour_prix_promo);
                holder.txtPrixBarre = (PriceTextView) currentView.findViewById(R.id.retour_prix_barre);
                holder.lessMore = (LessOrMoreCaseNew) currentView.findViewById(R.id.retour_less_more);
                currentView.setTag(holder);
            } else {
                holder = (LineHolder) currentView.getTag();
            }

            final LineAndQtes lineAndQtes = linesAndQte.get(position);
            holder.txtLib.setText(lineAndQtes.docLine.getLibelle());
            // abs() drops the sign, so a line quantity of -3 is shown as 3.
            holder.txtQte.setText(lineAndQtes.docLine.getQuantity().abs().toPlainString());

            // With a discount, the struck-through field shows the line's normal price and txtPrix
            // shows the discount per unit, in TTC or HT to match the document.
            if(lineAndQtes.docLine.haveRemise()){
                boolean ttc = DocHolder.getInstance().isTTC();
                holder.txtPrixBarre.setVisibility(View.VISIBLE);
                holder.txtPrixBarre.setText(lineAndQtes.docLine, false);
                holder.txtPrixBarre.setPaintFlags(holder.txtPrixBarre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                BigDecimal amtTTC = ttc ? lineAndQtes.docLine.getTotalRemiseAmtTTC() : lineAndQtes.docLine.getTotalRemiseHt();
                BigDecimal amtTTCSansRemise = ttc ? lineAndQtes.docLine.getMontantTtcSansRemise() : lineAndQtes.docLine.getMontantHtSansRemise();
                // Example: 30 before discount, 24 after, quantity 3 gives (30 - 24) / 3 = 2 per
                // unit.
                BigDecimal amtRemisePrixUnitaire = Arrondis.divide(Arrondis.substract(amtTTCSansRemise, amtTTC), lineAndQtes.docLine.getQuantity());
                holder.txtPrix.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(amtRemisePrixUnitaire));
            } else {
                // Hiding the struck field matters because a recycled row may have shown one for a
                // discounted line.
                holder.txtPrixBarre.setVisibility(View.GONE);
                holder.txtPrix.setText(lineAndQtes.docLine, false);
            }

            // The counter is bounded to 0..maxQte, and the listener is replaced on each bind, so a
            // recycled row writes only to the line it currently shows.
            holder.lessMore.setNb(lineAndQtes.selectedQte);
            holder.lessMore.setMax(lineAndQtes.maxQte);
            holder.lessMore.setMin(0);
            holder.lessMore.setOnValueEditedListener(new LessOrMoreCase.OnValueEditedListener() {
                @Override
                public void onIncremented(int count) {
                    lineAndQtes.selectedQte = count;
                    if(onChanged != null){
                        onChanged.run();
                    }
                }

                @Override
                public void onDecremented(int count) {
                    lineAndQtes.selectedQte = count;
                    if(onChanged != null){
                        onChanged.run();
                    }
                }
            });

            return currentView;
        }
    }

    private class LineHolder{
        TextView txtLib;
        TextView txtQte;
        PriceTextView txtPrix;
        PriceTextView txtPrixBarre;
        LessOrMoreCaseNew lessMore;
    }
}
