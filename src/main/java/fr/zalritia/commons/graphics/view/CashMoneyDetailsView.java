/*
 * Cash counting panel listing a currency's banknote and coin values, each row with a quantity
 * field and a line total. Counts live in listValues, one ControleReglementElement per value,
 * shared by both adapters. Tapping a value or its total adds one; typing a quantity then pressing
 * enter or leaving the field sets it. After each change refreshTotal sums value times quantity and
 * reports it to the listener. setDevise replaces the currency and counts and rebuilds both lists.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashMoneyDetailsView extends LinearLayoutCompat {

    /**
     * Optional; refreshTotal checks for null before calling it.
     */
    private CountMoneyListener listener;
    /**
     * The same list is handed in by setDevise and out by getValues, so caller and rows share one
     * set of counts.
     */
    private List<ControleReglementElement> listValues;
    private LMBDevise currentDevise;
    private AdapterMonnaie billetList;
    private AdapterMonnaie piecesList;

    public CashMoneyDetailsView(Context context) {
        super(context);
        init();
    }

    public CashMoneyDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CashMoneyDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnListener(CountMoneyListener listener){
        this.listener = listener;
    }

    /**
     * Run by every constructor; both adapters must exist before setDevise, since refreshing pushes
     * the currency's values into them. Counting starts from the holder's current currency with no
     * counts.
     */
    private void init(){
        removeAllViews();
        addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.count_money_layout, this, false));

        View expandedBillet = findViewById(R.id.containerBillets);
        ((TextView)expandedBillet.findViewById(R.id.txtTitre)).setText(getContext().getResources().getString(R.string.detail_billets).toUpperCase());

        View expandedPieces = findViewById(R.id.containerPieces);
        ((TextView)expandedPieces.findViewById(R.id.txtTitre)).setText(getContext().getResources().getString(R.string.detail_pieces).toUpperCase());

        // The type string goes into the click log and, in refreshMontant, only "billet" selects
        // the banknote log entry; anything else logs as a coin.
        billetList = new AdapterMonnaie(expandedBillet.findViewById(R.id.containerMonnaies), "billet");
        piecesList = new AdapterMonnaie(expandedPieces.findViewById(R.id.containerMonnaies), "pièce");

        setDevise(DeviseHolder.getInstance().getCurrentDevise());
        refreshDevise();
    }

    /**
     * Empties the counts and rebuilds the rows so each shows zero; no total is reported to the
     * listener here.
     */
    public void clear(){
        this.listValues = new ArrayList<>();
        refreshDevise();
    }

    public void setDevise(LMBDevise currentDevise){
        setDevise(currentDevise, new ArrayList<ControleReglementElement>());
    }

    public void setDevise(LMBDevise currentDevise, List<ControleReglementElement> initialValue){
        this.currentDevise = currentDevise;
        // A null initial list becomes an empty one so populateView can add entries to it.
        this.listValues = initialValue != null ? initialValue : new ArrayList<ControleReglementElement>();
        refreshDevise();
    }

    public List<ControleReglementElement> getValues(){
        return listValues;
    }

    /**
     * Rebuilding the rows runs populateView for each value, which adds a zero-count entry for any
     * value not yet in listValues.
     */
    private void refreshDevise(){
        billetList.setItems(currentDevise.getBillets());
        billetList.notifyDataSetChanged();

        piecesList.setItems(currentDevise.getPieces());
        piecesList.notifyDataSetChanged();
    }

    /**
     * Hides the container when the list is empty, otherwise shows it and rebuilds the adapter with
     * the new values.
     */
    private void update(List<BigDecimal> list, View callingContainer, LinearLayoutAdapter adapter){
        callingContainer.setVisibility(list.size() > 0 ? VISIBLE : GONE);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter for one list of values; its rows read and write the outer listValues and
     * currentDevise.
     */
    private class AdapterMonnaie extends LinearLayoutAdapter{

        private final LayoutInflater inflater;
        private final String type;

        public AdapterMonnaie(LinearLayout container, String type) {
            super(container);
            container.removeAllViews();
            this.inflater = LayoutInflater.from(CashMoneyDetailsView.this.getContext());
            this.type = type;
        }

        @Override
        public View createView(Object item, int position) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied at inflation.
            return inflater.inflate(R.layout.etat_caisse_activity_layout_item_details_monnaies, null);
        }

        @Override
        public void populateView(Object item, View view, int position) {
            final BigDecimal value = (BigDecimal) item;

            // Every shown value gets an entry here, so the click handler's get(...).getQuantite()
            // finds one.
            if(!ControleReglementElement.contains(listValues, value)){
                listValues.add(new ControleReglementElement(value, 0));
            }
            final TextView totalView = (TextView) view.findViewById(R.id.txtTotal);
            DisplayUtils.addRippleEffect(totalView);
            final TextView qtyView = (TextView) view.findViewById(R.id.txtNb);
            qtyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if( KeyboardUtils.pressedEnter(actionId, event)){
                        // Returning false lets the default editor action still run after the count
                        // is committed.
                        refreshMontant(qtyView, value, totalView);
                    }
                    return false;
                }
            });
            qtyView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus commits the typed count too, covering edits left without
                    // pressing enter.
                    if(!hasFocus){
                        refreshMontant(qtyView, value, totalView);
                    }

                }
            });

            TextView valueView = (TextView) view.findViewById(R.id.txtValue);
            valueView.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(value, currentDevise));
            DisplayUtils.addRippleEffect(valueView);

            View.OnClickListener addValueListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log_User.logClick(Log_User.Element.CAISSE_CLICK_ADD_MONEY, type, value);
                    // Adds one to the stored count, for example 3 becomes 4, then redraws this row
                    // and reports the new total.
                    int nb = ControleReglementElement.get(listValues, value).getQuantite() + 1;

                    ControleReglementElement.put(listValues, value, nb);
                    updateValue(value, qtyView, totalView);
                    refreshTotal();
                }
            };
            valueView.setOnClickListener(addValueListener);
            totalView.setOnClickListener(addValueListener);
            // Content description uses the value in minor units: with 2 decimals, 0.50 gives
            // "monnaie_item_50".
            valueView.setContentDescription("monnaie_item_" + value.movePointRight(currentDevise.getNbDecimals()).intValue());
            updateValue(value, qtyView, totalView);
        }

        /**
         * Parses the typed text into a count and acts only when it differs from the stored count,
         * or none is stored: it logs the entry, stores the count, redraws the row, reports the
         * total and hides the keyboard. Typing the same count again does nothing.
         */
        private void refreshMontant(TextView qtyView, BigDecimal value, TextView totalView) {
            String montantTxt = qtyView.getText().toString();
            int nbMontant = GetterUtil.getInt(montantTxt);
            ControleReglementElement current = ControleReglementElement.get(listValues, value);
            if (current == null || nbMontant != current.getQuantite()) {
                if(type.equals("billet")){
                    Log_User.logSaisie(Log_User.Element.CAISSE_CLICK_ADD_BILLET, nbMontant, value);
                } else {
                    Log_User.logSaisie(Log_User.Element.CAISSE_CLICK_ADD_PIECE, nbMontant, value);
                }

                qtyView.clearFocus();
                ControleReglementElement.put(listValues, value, nbMontant);
                updateValue(value, qtyView, totalView);
                refreshTotal();
                KeyboardUtils.hideKeyboard(qtyView.getContext(), qtyView);
            }
        }

        /**
         * The count shows bold when nonzero; the line total is value times count rounded half-up
         * to the currency's decimals, for example 0.20 times 7 gives 1.40 with 2 decimals.
         */
        private void updateValue(BigDecimal value, TextView qtyView, TextView totalView){
            ControleReglementElement currentItem = ControleReglementElement.get(listValues, value);
            int nb = 0;
            if(currentItem != null) {
                nb = GetterUtil.getInt(currentItem.getQuantite());
            }
            qtyView.setTypeface(qtyView.getTypeface(), nb == 0 ? Typeface.NORMAL : Typeface.BOLD);
            qtyView.setText(String.valueOf(nb));
            totalView.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(value.multiply(new BigDecimal(nb)).setScale(currentDevise.getNbDecimals(), BigDecimal.ROUND_HALF_UP), currentDevise));
            totalView.setTypeface(totalView.getTypeface(), nb != 0 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Sums amount times quantity over every entry of both lists, for example 2 × 10 + 3 × 0.50 =
     * 21.50, and passes it to the listener; without a listener the sum is discarded.
     */
    public void refreshTotal(){
        BigDecimal result = BigDecimal.ZERO;
        for(ControleReglementElement item : listValues){
            result = result.add(item.getMontant().multiply(new BigDecimal(item.getQuantite())));
        }
        if (listener != null)
            listener.totalUpdated(result);
    }


    public interface CountMoneyListener{
        void totalUpdated(BigDecimal newTotal);
    }

}
