/*
 * Manual entry of vouchers of a single face value. A pin pad sets the unit amount and a list of
 * quantities 1 to 7 sets how many vouchers there are. Each change is reported to the popup through
 * the OnChangeValeur callback as amount times quantity. getTicketsToAdd later expands that pair
 * into one unnumbered payment per voucher. The pad, cross and amount listeners exist only once the
 * view has been built through getView.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.OnItemSelectedListener;
import fr.zalritia.commons.activities.encaissement.ReglementLite;
import fr.zalritia.commons.graphics.view.PinPadView;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheqTicketInputMode extends AddCheqTicketsView {
    private final TicketsQtyAdapter ticketsQtyAdapter;
    /**
     * Unit amount typed on the pad; starts at zero and the cross resets it to zero.
     */
    private BigDecimal value = BigDecimal.ZERO;
    /**
     * Stays 0 until a row is selected, so until then the reported total is zero and
     * getTicketsToAdd produces nothing.
     */
    private int qte;

    private TextView amt;

    class TabletPayChequeTicketManuelViewHolder {
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_cheque_ticket_manuel;
        }

        protected int getTxtMontantResId() {
            return R.id.txt_montant_cheque_ticket;
        }

        protected int getImgCrossResId() {
            return R.id.img_cross_montant_cheque_ticket;
        }

        protected int getLayoutKeyboardResId() {
            return R.id.layout_keyboard_cheque_ticket;
        }

        protected int getLstViewQuantiteResId() {
            return R.id.list_view_quantite_cheque_ticket;
        }
    }



    /******************************************************************************
     *   _____             _
     *  / ____|           | |
     * | |     ___  _ __  | |_ _ __ _   _  ___| |_ ___ _   _ _ __
     * | |    / _ \| '_ \ | __| '__| | | |/ __| __/ _ \ | | | '__|
     * | |___| (_) | | | || |_| |  | |_| | (__| || (_) | |_| | |
     *  \_____\___/|_| |_| \__|_|   \__,_|\___|\__\___/ \__,_|_|
     *******************************************************************************/

    CheqTicketInputMode(ReglementMode reglementMode, PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur) {
        super(reglementMode, onChangeValeur);
        // Quantities offered to the cashier, one list row each.
        List<Integer> chillQte = Arrays.asList(1, 2, 3, 4, 5, 6, 7);

        OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(Object item) {
                // Choosing a quantity reports with fromScan true, but only once an amount was
                // typed. The popup's callback validates immediately on true while manual entry is
                // shown, so picking a quantity after the amount finishes the entry.
                qte = (Integer) item;
                if (value.compareTo(BigDecimal.ZERO) != 0){
                    onChangeValeur.onChangeValeur(true, getAmoutTickets());
                }

            }
        };
        ticketsQtyAdapter = new TicketsQtyAdapter(chillQte, onItemSelectedListener);

    }

    /******************************************************************************
     *  ____           _     _ _
     * |  _ \         | |   | (_)
     * | |_) |_ __  __| | __| |_ _ __   __ _
     * |  _ <| '_ \ / _` |/ _` | | '_ \ / _` |
     * | |_) | | | | (_| | (_| | | | | | (_| |
     * |____/|_| |_|\__,_|\__,_|_|_| |_|\__, |
     *                                   __/ |
     *                                  |___/
     *******************************************************************************/
    @Override
    protected View initView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contenu_reglement_cheque_ticket_manuel, parent, false);
        RecyclerView lstViewNB = view.findViewById(R.id.list_view_quantite_cheque_ticket);
        lstViewNB.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.VERTICAL, false));
        lstViewNB.setAdapter(ticketsQtyAdapter);


        amt = view.findViewById(R.id.txt_montant_cheque_ticket);
        // The first amount is shown before the watcher below is attached, so this display does not
        // notify the popup.
        amt.setText(LMBPriceDisplay.getDisplayablePrice(value, true));
        final PinPadView pad = view.findViewById(R.id.layout_keyboard_cheque_ticket);
        view.findViewById(R.id.img_cross_montant_cheque_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cross clears both the pad's own buffer and the amount; the resulting text
                // change then reports zero through the watcher.
                pad.reset();
                value = BigDecimal.ZERO;
                amt.setText(LMBPriceDisplay.getDisplayablePrice(value, true));
            }
        });
        pad.setOnListener(new PinPadView.PinPadValueListener() {
            @Override
            public void newValue(String strNewValue) {
                // Each pad change replaces the whole amount with the parsed pad string.
                value = GetterUtil.getBigDecimal(strNewValue);
                amt.setText(LMBPriceDisplay.getDisplayablePrice(value, true));
            }
        });
        amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every displayed amount change is reported with fromScan false, which only
                // updates the popup's total and validate lock.
                onChangeValeur.onChangeValeur(false, getAmoutTickets());
            }
        });
        return view;
    }

    /**
     * Example: 10.00 with qte 3 gives 30.00; any amount with qte 0 gives zero, and a null amount
     * also gives zero.
     */
    private BigDecimal getAmoutTickets() {
        if (value != null){
            return value.multiply(new BigDecimal(qte));
        }
        return BigDecimal.ZERO;
    }

    interface OnLoadFinished {
        void onLoadFinished(List<BigDecimal> values);
    }

    @Override
    public List<ReglementLite> getTicketsToAdd() {
        List<ReglementLite> list = new ArrayList<>();
        // A zero amount yields an empty list whatever the quantity. Otherwise 20 with qte 2 yields
        // two payments of 20, each with an empty number.
        if (value.compareTo(BigDecimal.ZERO) != 0) {
            for (int i = 0; i < qte; i++) {
                list.add(new ReglementLite("", value));
            }
        }
        return list;
    }
}
