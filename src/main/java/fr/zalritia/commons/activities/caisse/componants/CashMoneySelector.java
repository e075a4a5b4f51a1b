/*
 * Keeps per-currency cash counts for a till check, keyed by each currency's key value, and shows
 * one child at a time: a pin pad for typing a single amount, or a details view for counting. Both
 * child views write into the shared details and totals maps under the current currency, then
 * notify the listener. setDevise changes which key later input lands in and resets or reloads the
 * child views. showFondDeCaisseSimplifie or showFondDeCaisseDetaille must run before any input,
 * since each creates its child view on first use, and refresh needs the details view to exist.
 */
package fr.zalritia.commons.activities.caisse.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.graphics.view.CashMoneyDetailsView;
import fr.zalritia.commons.graphics.view.PinPadView;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashMoneySelector extends LinearLayoutCompat {

    private PinPadView pinPadView;
    private CashMoneyDetailsView countMoneyView;

    private LMBDevise currentDevise  ;
    /**
     * The default listener does nothing, so callbacks can be invoked before setOnCashMoneyListener
     * without null checks.
     */
    private CashMoneyListener listener = new CashMoneyListener() {
        @Override
        public void onUpdated() {

        }

        @Override
        public void valueToDisplay(String value) {

        }
    };

    /**
     * Counted elements per currency key; fullInit and setDetails swap in the caller's map, and
     * getDetails hands out this live map.
     */
    private Map<Long, List<ControleReglementElement>> details = new HashMap<>();
    /**
     * Sum per currency key, kept alongside details; getTotals also returns the live map.
     */
    private Map<Long, BigDecimal> totals = new HashMap<>();

    public CashMoneySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Seeds the current currency so the key comparison in setDevise has a value to compare
        // against.
        currentDevise = DeviseHolder.getInstance().getCurrentDevise();
    }

    public interface CashMoneyListener{

        void onUpdated();
        void valueToDisplay(String value);
    }

    public void setOnCashMoneyListener(CashMoneyListener listener){
        this.listener = listener;
    }

    public void setDevise(LMBDevise devise) {
        setDevise(devise, new ArrayList<>());
    }

    public void setDevise(LMBDevise devise, List<ControleReglementElement> details){
        setDevise(devise, details, false);
    }

    public void setDevise(LMBDevise devise, List<ControleReglementElement> details, boolean force){
        // Same key and no force means nothing changes; for example, calling setDevise twice with
        // the same currency only resets the views once, unless force is true.
        if(devise.getKeyValue() == currentDevise.getKeyValue() && !force){
            return;
        }
        currentDevise = devise;
        // Either child view may not have been created yet, so each is updated only if present.
        if(countMoneyView != null){
            countMoneyView.setDevise(currentDevise, details);
        }
        if(pinPadView != null){
            pinPadView.reset();
        }
    }

    public void setDetails(Map<Long, List<ControleReglementElement>> details){
        this.details = details;
    }

    public void clear(){
        if(countMoneyView != null){
            countMoneyView.clear();
        }
    }

    public  Map<Long, BigDecimal> getTotals(){
        return totals;
    }

    public Map<Long, List<ControleReglementElement>> getDetails(){
        return details;
    }

    public ControleReglementType getControle(){
        ControleReglementType type = new ControleReglementType(ReglementType.getEspeceEntrantID());
        type.setControle(getDetails());
        return type ;
    }

    public List<ControleReglementElement> getDetailsDevise(long idDevise){
        // An unknown key yields a new empty list that is not put into the map, so adding to it
        // leaves details unchanged.
        if(details.containsKey(idDevise)){
            return details.get(idDevise);
        }else{
            return new ArrayList<>();
        }
    }

    public CaisseDetails generateCaisseDeviseDetails() {
        CaisseDetails toReturn = new CaisseDetails();
        for(Map.Entry<Long, List<ControleReglementElement>> entry : details.entrySet()){
            toReturn.addDeviseDetail(DeviseDetail.fromList(entry.getKey(), entry.getValue()));
        }
        return toReturn;
    }

    public DeviseDetail generateDeviseDetails(Long idDevise) {
        // Passes the stored list as is; unlike getDetailsDevise there is no empty-list fallback
        // for an absent key.
        return DeviseDetail.fromList(idDevise, details.get(idDevise));
    }

    private void resetCurrentDevise(){
        // Clears only the current currency's entries; counts for other currencies stay in both
        // maps.
        totals.put(currentDevise.getKeyValue(), BigDecimal.ZERO);
        details.put(currentDevise.getKeyValue(), new ArrayList<>());
    }

    public void showFondDeCaisseSimplifie(){
        if(pinPadView == null){
            pinPadView = new PinPadView(getContext());
            pinPadView.setModeC(PinPadView.CMode.RESET);
            pinPadView.setOnListener(new PinPadView.PinPadValueListener() {
                @Override
                public void newValue(String value) {
                    // A typed amount replaces the total outright; typing 150 stores total 150 and
                    // a single element of 150 × 1.
                    BigDecimal montant = GetterUtil.getBigDecimal(value);
                    totals.put(currentDevise.getKeyValue(), montant);

                    /** The whole amount is stored as a single element **/
                    List<ControleReglementElement> controles = new ArrayList<>();
                    controles.add(new ControleReglementElement(montant, Integer.valueOf(1)));
                    details.put(currentDevise.getKeyValue(), controles);

                    listener.valueToDisplay(value);
                }
            });
            pinPadView.setMinusText("C");
        }else{
            pinPadView.reset();
        }

        // Runs on every call, so switching to this mode discards whatever was counted for the
        // current currency.
        resetCurrentDevise();

        listener.onUpdated();
        removeAllViews();
        addView(pinPadView);
    }

    public void showFondDeCaisseDetaille(){
        if(countMoneyView == null){
            countMoneyView = new CashMoneyDetailsView(getContext());
            int p32dp = DisplayUtils.convertDpToPixelInt(32, getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.setMargins(p32dp, 0, p32dp, 0);
            countMoneyView.setLayoutParams(lp);
            countMoneyView.setOnListener(new CashMoneyDetailsView.CountMoneyListener() {
                @Override
                public void totalUpdated(BigDecimal total) {
                    totals.put(currentDevise.getKeyValue(), total);
                    // The details view is the source of truth here: its values replace the stored
                    // list each time its total changes.
                    details.put(currentDevise.getKeyValue(), countMoneyView.getValues());
                    listener.onUpdated();
                }
            });
        }
        countMoneyView.setDevise(currentDevise);

        resetCurrentDevise();

        removeAllViews();
        addView(countMoneyView);
    }

    public void fullInit(Map<Long, List<ControleReglementElement>> details, Map<Long, BigDecimal> totals){

        this.details = details;
        this.totals = totals;
        if(countMoneyView != null){
            // The list may be null when the current currency has no entry in the new maps.
            countMoneyView.setDevise(currentDevise, details.get(currentDevise.getKeyValue()));
        }

    }

    public void setAmt(LMBDevise devise, BigDecimal amt) {
        List<ControleReglementElement> controles = new ArrayList<>();
        controles.add(new ControleReglementElement(amt, Integer.valueOf(1)));
        details.put(devise.getKeyValue(), controles);
        // The total is rebuilt from the single element just stored, so it equals amt; for amt 20
        // it is 20 × 1 = 20.
        BigDecimal total = BigDecimal.ZERO;
        for(ControleReglementElement element : details.get(devise.getKeyValue())){
            total = total.add(element.getMontant().multiply(new BigDecimal(element.getQuantite().intValue())));
        }
        totals.put(devise.getKeyValue(), total);
    }

    public void refresh() {
        // Reloads the details view from the stored list for the current currency, then recomputes
        // its displayed total.
        countMoneyView.setDevise(currentDevise, details.get(currentDevise.getKeyValue()));
        countMoneyView.refreshTotal();
    }
}
