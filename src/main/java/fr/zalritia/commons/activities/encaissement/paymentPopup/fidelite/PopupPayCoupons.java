/*
 * Lets the user pick purchase vouchers from the current client's list to pay the current document,
 * leaving out vouchers already used as payments on it. The holder fills a grid where tapping a
 * cell toggles it in selectedAdvantages and refreshes the selected and remaining totals. On
 * validation finishForAdvantage turns each chosen voucher into a ReglementFidelite, keeps them in
 * lstReglements and asks CheckBeforeAdding to check their summed value; onFinishWithReglementToAdd
 * then hands that stored list over, so it depends on finishForAdvantage having run first.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup.fidelite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.payment.BonAchat;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementFidelite;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopupPayCoupons extends PopupSelectAdvantage<BonAchat> {

    /**
     * Null until finishForAdvantage builds it; holds one payment per chosen voucher.
     */
    private List<Reglement> lstReglements;

    @Override
    protected PopupSelectAdvantage<BonAchat>.AdvantageViewHolder getAdvantageHolder() {
        return new CouponAdvantageHolder();
    }

    private class CouponAdvantageHolder extends PopupSelectAdvantage<BonAchat>.AdvantageViewHolder {

        GridView fidelityGrid;
        TextView txtMontantDispo, txtMontantSelectionne;

        @Override
        protected void init() {
            txtMontantDispo = (TextView) PopupPayCoupons.this.findViewById(R.id.txt_montant_disponible);
            txtMontantSelectionne = (TextView) PopupPayCoupons.this.findViewById(R.id.txt_montant_selectionne);
            fidelityGrid = (GridView) PopupPayCoupons.this.findViewById(R.id.fidelity_gridview);
        }

        @Override
        protected int getLayoutResId() {
            return CommonsCore.isTabMode() ? R.layout.payment_content_select_advantage : R.layout.p_payment_content_select_advantage;
        }

        @Override
        protected void fillContent() {

            // Without a client or an active fidelity account the popup closes and nothing is
            // loaded into the views.
            if(client == null || !client.hasActiveFidelityAccount()){
                finish();
            }else {
                lstAdvantages = initListAdvantages();
                // After reversing, the client's last eligible voucher comes first and is the one
                // preselected below; an empty list leaves nothing selected.
                Collections.reverse(lstAdvantages);

                if(!lstAdvantages.isEmpty()){
                    selectedAdvantages.add(lstAdvantages.get(0));
                }

                updateMontantDisponible();
                txtMontantSelectionne.setText(getString(R.string.montant_selectionne_value, LMBPriceDisplay.getDisplayablePrice(getSelectedAmt(), true)));

                NewFidelityGridAdapter adapter = new NewFidelityGridAdapter();
                fidelityGrid.setAdapter(adapter);
            }
        }

        /**
         * Shows the value still available, which is all listed vouchers minus the selected ones,
         * e.g. vouchers of 10 and 5 with the 10 selected give 5.
         */
        private void updateMontantDisponible() {
            txtMontantDispo.setText(getString(CommonsCore.isTabMode() ? R.string.montant_disponible_value_tiret : R.string.montant_disponible_value, LMBPriceDisplay.getDisplayablePrice(getMaxAvantage(), true)));
        }

        @Override
        protected void onFinishWithReglementToAdd() {
            finishWithListPaymentAdded(lstReglements);
        }

        class NewFidelityGridAdapter extends BaseAdapter {

            private LayoutInflater inflater;

            public NewFidelityGridAdapter() {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public int getCount() {
                return lstAdvantages.size();
            }

            @Override
            public Object getItem(int position) {
                return lstAdvantages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return -1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View itemView = inflater.inflate(R.layout.view_cellule_avoir_bon_achat, parent, false);
                BonAchat boName = lstAdvantages.get(position);

                ItemHolder holder = new ItemHolder(itemView);
                initDatas(lstAdvantages.get(position), holder);

                // Each cell is rebuilt with a fresh holder and listener, and its border colour is
                // taken from whether the voucher is currently selected.
                displayDependingOnCheck(itemView, selectedAdvantages.contains(boName));

                itemView.setOnClickListener(view -> {
                    // The new state is the opposite of current membership, worked out at tap time
                    // rather than captured when the cell was built.
                    boolean selected = !selectedAdvantages.contains(boName);
                    displayDependingOnCheck(itemView, selected);
                    if(selected){
                        selectedAdvantages.add(boName);
                    }else{
                        selectedAdvantages.remove(boName);
                    }
                    // Both totals are refreshed after each toggle, since the available amount
                    // subtracts the selection.
                    txtMontantSelectionne.setText(getString(R.string.montant_selectionne_value, LMBPriceDisplay.getDisplayablePrice(getSelectedAmt(), true)));
                    updateMontantDisponible();
                });

                return itemView;
            }

            private void displayDependingOnCheck(View itemView, boolean selected) {
                itemView.setBackground(ContextCompat.getDrawable(getActivity(),
                        selected ? R.drawable.dr_button_gris_clair_rounded_border_green : R.drawable.dr_button_gris_clair_rounded));
            }

        }

    }

    @Override
    protected List<BonAchat> initListAdvantages() {
        List<BonAchat> alreadyPaidBon = DocHolder.getInstance().getCurrentDoc().getReglements().getBonAchats();
        List<BonAchat> clientBon = client.getBonsAchats();

        List<BonAchat> finalList = new ArrayList<>(clientBon);
        // removeAll drops every client voucher equal to any already paid one, so vouchers already
        // recorded as payments on the current document are not offered again.
        finalList.removeAll(alreadyPaidBon);

        return finalList;
    }

    @Override
    protected void finishForAdvantage(List<BonAchat> boughtBons) {
        lstReglements = new ArrayList<>();
        // The total is the sum of the chosen voucher values, e.g. 10 and 5 give 15, and is what
        // CheckBeforeAdding checks against the payment mode and document.
        BigDecimal total = BigDecimal.ZERO;
        for (BonAchat bon : boughtBons) {
            total = total.add(bon.getValue());
            lstReglements.add(new ReglementFidelite(reglementMode, bon));
        }

        CheckBeforeAdding.checkAddReglement(this, DocHolder.getInstance().getCurrentDoc(), reglementMode, total, onCompleteNeedingListener);
    }

    @Override
    protected BigDecimal getMaxAvantage() {
        BigDecimal totalMax = BigDecimal.ZERO;
        for (BonAchat bon : lstAdvantages) {
            totalMax = totalMax.add(bon.getValue());
        }
        // Subtracting the selected sum means the figure shrinks as vouchers are chosen and equals
        // the full total when none are.
        return totalMax.subtract(getSelectedAmt());
    }

    @Override
    protected BigDecimal getSelectedAmt() {
        BigDecimal totalSelect = BigDecimal.ZERO;
        for (BonAchat bon : selectedAdvantages) {
            totalSelect = totalSelect.add(bon.getValue());
        }
        return totalSelect;
    }

    @Override
    protected void initDatas(BonAchat achat, ItemHolder holder) {
        // The label comes from the payment mode, so every cell shows the same label; only the
        // number and amount differ per voucher.
        holder.lib.setText(reglementMode.getLibelle());
        holder.number.setText(achat.getNum());
        holder.amt.setText(LMBPriceDisplay.getDisplayablePrice(achat.getValue(), true));
    }
}
