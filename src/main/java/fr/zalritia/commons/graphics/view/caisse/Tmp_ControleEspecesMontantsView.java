/*
 * Shows one row per active currency from the devises table, each with the cash amount counted so
 * far, plus the theoretical cash total for the selected currency. Row amounts come from the
 * CashMoneySelector's totals. While the selector reports typed input, the selected currency's row
 * shows that raw text instead. Tapping a row commits any pending typed value to the previously
 * selected currency, then selects the tapped one and refreshes the theoretical total.
 * setControleCaisse must run before any row tap or selector update, since both read
 * controleCaisse; setCashMoneySelector must run before clear or getDetailsDevise.
 */
package fr.zalritia.commons.graphics.view.caisse;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.componants.CashMoneySelector;
import fr.zalritia.commons.activities.caisse.componants.Tmp_ControleEspecesView;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

public  class Tmp_ControleEspecesMontantsView extends LinearLayout {
    private List<LMBDevise> devises;
    private FondAdapter adapter;
    private ListView listView;
    private LayoutInflater inflater;
    private ControlledAmtListener listener;
    /**
     * Selected currency: its row is bold, it receives committed typed amounts, and the theoretical
     * total is shown for it; it starts as the holder's current currency.
     */
    private LMBDevise currentDevise;
    /**
     * While true, the selected currency's row shows editionValue verbatim rather than the
     * formatted total; a row tap or clear turns it off.
     */
    private boolean editMode = false;
    /**
     * Raw text last pushed by the selector's valueToDisplay callback, not yet parsed into an
     * amount.
     */
    private String editionValue;
    private CashMoneySelector cashMoneySelector;
    private ControleDeCaisse controleCaisse;

    public Tmp_ControleEspecesMontantsView(Context context) {
        super(context);
        editionValue = "";
        init();
    }

    public Tmp_ControleEspecesMontantsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editionValue = "";
        init();
    }

    public Tmp_ControleEspecesMontantsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editionValue = "";
        init();
    }

    protected void init() {
        // Inflating with attachToRoot false, then removing all children before adding, leaves
        // exactly one inflated child however often init runs.
        inflater = (LayoutInflater ) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.currentDevise = DeviseHolder.getInstance().getCurrentDevise();
        // Currencies are read once here, so the row count and order are fixed until the view is
        // rebuilt.
        this.devises = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises WHERE active = 1");
        final View view = this.inflater.inflate(getLayoutID(), this, false);
        this.removeAllViews();
        this.addView(view);
        adapter = new FondAdapter();
        listView = (ListView) findViewById(R.id.fond_de_caisse_montant_container);
        listView.setAdapter(adapter);
        View validateView = findViewById(R.id.fond_de_caisse_validate);
        validateView.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {

            @Override
            public void performClick(View v) {
                Log_User.logClick(Log_User.Element.CAISSE_VALIDATE_APPORT);
                // Redraws the rows before notifying, so the displayed amounts are current when the
                // listener acts on validation.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onValidate();
                }
            }
        });
        DisplayUtils.addRippleEffect(validateView);
    }

    protected int getLayoutID() {
        return CommonsCore.isTabMode() ? R.layout.controle_especes_montants_layout : R.layout.p_controle_especes_montants_layout;
    }

    public void setOnSwitchDevise(ControlledAmtListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the amount in the selector, whose totals the adapter reads, then redraws so the row
     * shows it.
     */
    private void setAmt(LMBDevise devise, BigDecimal amt) {
        cashMoneySelector.setAmt(devise, amt);
        adapter.notifyDataSetChanged();
    }

    /**
     * editionValue is left as is, but with editMode off it is no longer displayed, and the next
     * valueToDisplay overwrites it.
     */
    public void clear() {
        cashMoneySelector.clear();
        editMode = false;
    }

    public interface ControlledAmtListener {
        void deviseSelected(LMBDevise devise);
        void onValidate();
    };

    /**
     * Switches the view into control mode: relabels the title and button, hides the theoretical
     * total unless the current seller may view cash amounts, and rebuilds the adapter so every row
     * is redrawn.
     */
    public void setControleCaisse(ControleDeCaisse controle) {
        this.controleCaisse = controle;
        findViewById(R.id.montant_theo_container).setVisibility(VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse() ? View.VISIBLE : View.GONE);
        TextView validateTitle = (TextView) findViewById(R.id.controlled_amt_view_title);
        validateTitle.setText(getContext().getResources().getString(R.string.resultat_controle));
        TextView validateAction = (TextView) findViewById(R.id.fond_de_caisse_validate);
        validateAction.setText(getContext().getResources().getString(R.string.valider_controle));
        refreshCurrentTotalTheo();
        adapter = new FondAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Replaces the selector's listener: typed input is mirrored into the selected row, and each
     * update is recorded in controleCaisse before the caller's listener is told.
     */
    public void setCashMoneySelector(final CashMoneySelector cashMoneySelector, final Tmp_ControleEspecesView.ControleEspecesListener controleEspecesListener) {
        this.cashMoneySelector = cashMoneySelector;
        cashMoneySelector.setOnCashMoneyListener(new CashMoneySelector.CashMoneyListener() {
            @Override
            public void valueToDisplay(String value) {
                editionValue = value;
                editMode = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onUpdated() {
                // Adds the selector's current control to the cash control before redrawing and
                // notifying, so the caller sees the recorded state.
                controleCaisse.addControle(cashMoneySelector.getControle());
                adapter.notifyDataSetChanged();
                controleEspecesListener.onUpdated();
            }
        });
    }

    private class FondAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devises.size();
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
            // Inflates a fresh row on every call without reusing convertView, so each row gets its
            // own click listener bound to its own currency.
            View view=inflater.inflate(R.layout.controlled_montant_line, null,false);
            TextView devise=(TextView) view.findViewById(R.id.montant_line_devise);
            TextView montant=(TextView) view.findViewById(R.id.montant_line_amt);
            final LMBDevise currentDeviseTmp=devises.get(position);

            int typeface = currentDeviseTmp.getKeyValue()==currentDevise.getKeyValue()?Typeface.BOLD:Typeface.NORMAL;
            BigDecimal amt= BigDecimal.ZERO;
            if (cashMoneySelector != null) {
                // Totals are keyed by currency key value; a currency with no entry shows zero.
                // Example: if only the euro key has 40, the other rows show zero in their own
                // currency format.
                amt = cashMoneySelector.getTotals().containsKey(currentDeviseTmp.getKeyValue()) ? cashMoneySelector.getTotals().get(currentDeviseTmp.getKeyValue()) : BigDecimal.ZERO;
            }

            devise.setText(currentDeviseTmp.getSymbole());
            // The raw edited text gets no typeface, so only formatted amounts are bolded or
            // un-bolded.
            if(editMode && currentDeviseTmp.getKeyValue()==currentDevise.getKeyValue()) {
                montant.setText(editionValue);
            } else {
                montant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(amt, currentDeviseTmp));
                montant.setTypeface(null,typeface);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pending value is committed to the old selection before switching.
                    // Example: typing 12,50 while euro is selected, then tapping the dollar row,
                    // stores the parsed value for euro and only then selects dollar.
                    if(editMode) {
                        setAmt(currentDevise,GetterUtil.getBigDecimal(editionValue));
                        editMode = false;
                        editionValue = "";
                    }
                    currentDevise = currentDeviseTmp;
                    refreshCurrentTotalTheo();
                    notifyDataSetChanged();
                    if(listener!=null){
                        listener.deviseSelected(currentDeviseTmp);
                    }
                }
            });
            // Builds a content description from the lowercased currency symbol, such as
            // devise_item_ followed by the symbol.
            view.setContentDescription("devise_item_" + currentDeviseTmp.getSymbole().toLowerCase());
            return view;
        }
    }

    /**
     * Reads the theoretical total of the incoming cash payment type for the selected currency and
     * shows it formatted in that currency.
     */
    private void refreshCurrentTotalTheo() {
        BigDecimal bigDecimal = controleCaisse.getTheoriqueReglementType(ReglementType.getEspeceEntrantID()).getTotalByDevise(currentDevise.getKeyValue());
        TextView tvMontantTheo = (TextView) findViewById(R.id.montant_theo_amt);

        tvMontantTheo.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(bigDecimal, currentDevise));
    }

    /**
     * Delegates to the selector, which holds the per-currency detail lines.
     */
    public List<ControleReglementElement> getDetailsDevise(long deviseKeyValue) {
        return cashMoneySelector.getDetailsDevise(deviseKeyValue);
    }

}
