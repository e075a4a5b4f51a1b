/*
 * Lets the user count cash by tapping coin and note buttons built from a currency's denominations,
 * keeping a running total and a tally for each denomination. show() creates and displays the
 * dialog, then fills two grids with one Clicker per denomination. Each tap goes through
 * onClickValue, which increments the tally and the BigDecimal total, and then update() redraws the
 * total and the list of non-zero lines. The validate button runs the onValidate callback before
 * dismissing, so the callback can read getTotal(); the cross dismisses without running it.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PopupMoneyCount {
    private final Context context;
    private AlertDialog alertDialog;

    private BigDecimal total = BigDecimal.ZERO;
    private TextView txtTotal;
    private LMBDevise devise;
    private ViewGroup containerAddition;
    private Runnable onValidate = null;

    /**
     * Tally per denomination, kept in insertion order: coins first, then notes, each in reversed
     * list order. update() draws its lines in that order, and show() seeds every key with 0.
     */
    private Map<BigDecimal, Integer> values = new LinkedHashMap<>();


    private PopupMoneyCount(Context context, LMBDevise devise) {
        this.context = context;
        this.devise = devise;
    }

    public static PopupMoneyCount open(Context context, LMBDevise devise) {
        PopupMoneyCount popupMoneyCount = new PopupMoneyCount(context, devise);
        popupMoneyCount.show();
        return popupMoneyCount;
    }

    public void setOnValidate(Runnable onValidate) {
        this.onValidate = onValidate;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void show() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.money_count_popup, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(view, 0, 0, 0, 0);
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewGroup gridPieces = view.findViewById(R.id.gridPieces);
        gridPieces.removeAllViews();

        List<BigDecimal> pieces = devise.getPieces();
        // The list returned by the currency is reversed in place before iterating, so the grid
        // shows denominations in the opposite of that list's order.
        Collections.reverse(pieces);
        for (BigDecimal piece : pieces) {
            View layout = li.inflate(R.layout.money_count_popup_item_piece, null);
            TextView txtValue = layout.findViewById(R.id.txtValue);
            // Coins of 1 or more show as an integer (2.00 gives "2"). Smaller ones are padded to
            // the currency's decimal count: 0.5 with 2 decimals gives "0.50".
            txtValue.setText(String.valueOf(piece.compareTo(BigDecimal.ONE) >= 0 ? piece.intValue() : piece.setScale(devise.getNbDecimals()).toPlainString()));
            gridPieces.addView(layout);
            layout.setOnClickListener(new Clicker(piece));
            DisplayUtils.addRippleEffect(layout);
            values.put(piece, 0);
        }

        ViewGroup gridBillets = view.findViewById(R.id.gridBillets);
        gridBillets.removeAllViews();

        List<BigDecimal> billets = devise.getBillets();
        Collections.reverse(billets);
        for (BigDecimal billet : billets) {
            View layout = li.inflate(R.layout.money_count_popup_item_billet, null);
            TextView txtValue = layout.findViewById(R.id.txtValue);
            // Notes are labelled with their integer part only.
            txtValue.setText(String.valueOf(billet.intValue()));
            gridBillets.addView(layout);
            layout.setOnClickListener(new Clicker(billet));
            DisplayUtils.addRippleEffect(layout);
            values.put(billet, 0);
        }

        txtTotal = view.findViewById(R.id.txtTotal);
        containerAddition = view.findViewById(R.id.containerAddition);

        View btnValider = view.findViewById(R.id.btn_valider);
        btnValider.setOnClickListener(v -> {
            if(PopupMoneyCount.this.onValidate != null){
                PopupMoneyCount.this.onValidate.run();
            }
            alertDialog.dismiss();
        });

        View cross = view.findViewById(R.id.cross);
        cross.setOnClickListener(v -> alertDialog.dismiss());

        // Draws the initial zero total and an empty tally list.
        update();
    }

    private void update() {
        txtTotal.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(total, devise));

        // The list is rebuilt from scratch on every update. Only denominations tapped at least
        // once get a line, for example "3 x" beside the formatted value.
        containerAddition.removeAllViews();
        if (values.size() > 0) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (Map.Entry<BigDecimal, Integer> entry : values.entrySet()) {
                if(entry.getValue() > 0){
                    View layout = li.inflate(R.layout.money_count_popup_item_addition, null);
                    TextView txtNb = layout.findViewById(R.id.txtNb);
                    txtNb.setText(entry.getValue() + " x");
                    TextView txtValue = layout.findViewById(R.id.txtValue);
                    txtValue.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(entry.getKey(), devise));
                    containerAddition.addView(layout);
                }
            }
        }
    }

    private void onClickValue(BigDecimal value) {
        // The key is always present because show() seeded each Clicker's value with 0. Tapping 2
        // twice and 0.50 once gives the tally {2:2, 0.50:1} and a total of 4.50.
        values.put(value, values.get(value) + 1);
        total = total.add(value);
        update();
    }

    private class Clicker implements View.OnClickListener, View.OnTouchListener {
        private BigDecimal value;

        private Clicker(BigDecimal value) {
            this.value = value;
        }

        @Override
        public void onClick(View view) {
            onClickValue(value);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the touch unconsumed, so normal click handling still runs.
            return false;
        }
    }
}
