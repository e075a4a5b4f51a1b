/*
 * Abstract cash check screen that inflates a subclass layout and links a CashMoneySelector with a
 * ControleEspecesMontantsView. The amounts view drives currency switching and validation through
 * its listener; on each switch the selector is loaded with that view's stored details for the
 * chosen currency. Counted data is read back from the selector, either as CaisseDetails or as a
 * JSON object holding details and totals. The layout must contain the ids looked up in init, and
 * the show methods set the layout weights of the selector and the amounts container.
 */
package fr.zalritia.commons.activities.caisse.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.caisse.ControleEspecesMontantsView;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.model.caisseControle.ControleCaisseManager;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class ControleEspecesView extends LinearLayoutCompat {


    protected CashMoneySelector cashMoneySelector;
    protected ControleEspecesMontantsView controlledAmtView;
    protected ControleCaisseManager controleCaisse;

    private ControleEspecesListener listener;
    private ViewGroup montantDeCaisseContainer;
    private LMBDevise currentDevise;
    protected LayoutInflater inflater;

    public ControleEspecesView(Context context) {
        super(context);
        init();
    }

    public ControleEspecesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControleEspecesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so getLayoutID is called before subclass fields are
     * initialized; an override must not depend on them.
     */
    protected void init(){
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentDevise = DeviseHolder.getInstance().getCurrentDevise();
        // Clearing first leaves the inflated layout as the only child.
        removeAllViews();
        addView(inflater.inflate(getLayoutID(), this, false));

        cashMoneySelector = findViewById(R.id.cashMoneySelectorView);
        montantDeCaisseContainer = findViewById(R.id.montantDeCaisseContainer);

        // Must come after the selector lookup, because the amounts view is handed that selector.
        initControlleAmtView();
    }

    protected abstract int getLayoutID();

    public void setListener(ControleEspecesListener listener) {
        this.listener = listener;
    }

    public void setLib(String lib){
        controlledAmtView.setLib(lib);
    }

    public void setMessage(String message){
        controlledAmtView.setMessage(message);
    }

    public CaisseDetails generateCaisseDeviseDetails() {
        return cashMoneySelector.generateCaisseDeviseDetails();
    }

    public void setDeviseAvailable(LMBDevise deviseAvailable){
        this.currentDevise = deviseAvailable;
        controlledAmtView.setDeviseAvailable(currentDevise);
        // The selector gets the amounts view's list for the new currency, which may be null if
        // none was recorded.
        cashMoneySelector.setDevise(currentDevise, controlledAmtView.getDetails().get(currentDevise.getKeyValue()));
    }

    public JSONObject getJsonDetails(){
        JSONObject toReturn = new JSONObject();
        // The selector's maps are serialized under the keys "details" and "totals".
        Utils.JSONUtils.put(toReturn, "details", JsonUtils.mapToJSON(cashMoneySelector.getDetails()));
        Utils.JSONUtils.put(toReturn, "totals", JsonUtils.mapToJSON(cashMoneySelector.getTotals()));
        return toReturn;
    }

    private void initControlleAmtView(){
        controlledAmtView = findViewById(R.id.fond_de_caisse_controlled_view);
        controlledAmtView.setCashMoneySelector(cashMoneySelector);
        controlledAmtView.setOnSwitchDevise(new ControleEspecesMontantsView.ControlledAmtListener() {
            @Override
            public void deviseSelected(LMBDevise devise) {
                currentDevise = devise;
                cashMoneySelector.setDevise(currentDevise, controlledAmtView.getDetails().get(currentDevise.getKeyValue()));
            }

            @Override
            public void onValidate() {
                if(listener != null){
                    // Hands the listener the selector's live details map, not a copy.
                    listener.onValidate(cashMoneySelector.getDetails());
                }
            }
        });
    }

    public void setMode(ControleCaisseManager controleCaisse, ControleEspecesMontantsView.ControlleMode mode) {
        this.controleCaisse = controleCaisse;
        controlledAmtView.setMode(controleCaisse, mode);
    }

    /**
     * Rebuilds both maps keyed by currency id; if the list holds the same id twice, the later
     * entry wins. The maps go to the amounts view, and the selector is then reloaded from it for
     * the current currency.
     */
    public void fullInit(List<DeviseDetail> listDevise){
        Map<Long, List<ControleReglementElement>> details = new HashMap<>();
        Map<Long, BigDecimal> totals = new HashMap<>();
        for(DeviseDetail deviseDetail : listDevise){
            details.put(deviseDetail.getIdDevise(), deviseDetail.getMouvsAsDetails());
            totals.put(deviseDetail.getIdDevise(), deviseDetail.getTotalEspeces());
        }
        controlledAmtView.fullInit(details, totals);
        cashMoneySelector.setDevise(currentDevise, controlledAmtView.getDetails().get(currentDevise.getKeyValue()));
    }

    public void showFondDeCaisseSimplifie(){
        // Sets both weights to 1, so the selector and the amounts container split the space
        // evenly, before switching the selector to its pin pad.
        controlledAmtView.clear();
        ((LinearLayout.LayoutParams)cashMoneySelector.getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams)montantDeCaisseContainer.getLayoutParams()).weight = 1;
        cashMoneySelector.showFondDeCaisseSimplifie();
    }

    public void showFondDeCaisseDetaille(){
        showFondDeCaisseDetaille(null);
    }

    public void showFondDeCaisseDetaille(DeviseDetail deviseDetail){
        // Weights 2 and 1 give the selector two thirds of the space for the counting view.
        controlledAmtView.clear();
        ((LinearLayout.LayoutParams)cashMoneySelector.getLayoutParams()).weight = 2;
        ((LinearLayout.LayoutParams)montantDeCaisseContainer.getLayoutParams()).weight = 1;
        cashMoneySelector.showFondDeCaisseDetaille();

        // A given detail replaces the selector's whole details map with that single currency.
        // refresh is only safe after showFondDeCaisseDetaille has created the details view.
        if(deviseDetail != null){

            Map<Long, List<ControleReglementElement>> details = new HashMap<>();
            details.put(deviseDetail.getIdDevise(), deviseDetail.getMouvsAsDetails());
            cashMoneySelector.setDetails(details);
            cashMoneySelector.refresh();

        }
    }

    /**
     * Receives the selector's per-currency details when the amounts view validates.
     */
    public interface ControleEspecesListener{

        void onValidate(Map<Long, List<ControleReglementElement>> controle);

    }
}
