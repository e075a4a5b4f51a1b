/*
 * Lets a client with an active fidelity account spend points through a slider whose positions
 * index the list of consumption advantages returned by FideliteUtils, reversed. Moving the slider
 * replaces the selection with the single advantage at that position and shows its value on the
 * thumb. The end labels show the values of the first and last list entries. On validation each
 * selected advantage becomes a ReglementFidelite and the list is finished directly, with no
 * intermediate check or stored list.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup.fidelite;

import android.widget.SeekBar;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.ThumbTextSeekBar;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.fidelity.FideliteUtils;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoAdvantage;
import fr.zalritia.core.model.fidelity.fideliteConsoAdvantage.ConsoArticleAdvantage;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementFidelite;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopupPayFidelite extends PopupSelectAdvantage<ConsoAdvantage> {

    @Override
    protected PopupSelectAdvantage<ConsoAdvantage>.AdvantageViewHolder getAdvantageHolder() {
        return new PointsAdvantageHolder();
    }

    private class PointsAdvantageHolder extends PopupSelectAdvantage<ConsoAdvantage>.AdvantageViewHolder {

        TextView txtMontantPointsMax, txtMontantPointsMin;
        ThumbTextSeekBar seekBarPointsFidelite;

        @Override
        protected void init() {
            txtMontantPointsMax = (TextView) PopupPayFidelite.this.findViewById(R.id.txt_points_max_fidelite);
            txtMontantPointsMin = (TextView) PopupPayFidelite.this.findViewById(R.id.txt_points_min_fidelite);
            seekBarPointsFidelite = (ThumbTextSeekBar) PopupPayFidelite.this.findViewById(R.id.seek_bar_points_fidelite);
        }

        @Override
        protected void fillContent() {
            // A missing client and a missing fidelity account get separate warnings before the
            // popup closes.
            if(client == null){
                new MessagePopupNice(getString(R.string.client_requise), getString(R.string.attention)).show(getBaseContext());
                finish();
            }else if(!client.hasActiveFidelityAccount()){
                new MessagePopupNice(getString(R.string.no_fidelity_account), getString(R.string.attention)).show(getBaseContext());
                finish();
            }else {
                lstAdvantages = initListAdvantages();
                // getMaxAvantage and getMinAvantage read the first and last entries of this
                // reversed list for the two end labels.
                Collections.reverse(lstAdvantages);

                // A fresh list replaces any earlier selection, and entry 0 is preselected to match
                // the thumb text set below from getMaxAvantage.
                selectedAdvantages = new ArrayList<>();
                if(lstAdvantages.size() > 0){
                    selectedAdvantages.add(lstAdvantages.get(0));
                }

                txtMontantPointsMax.setText(LMBPriceDisplay.getDisplayablePrice(getMaxAvantage(), true));
                txtMontantPointsMin.setText(LMBPriceDisplay.getDisplayablePrice(getMinAvantage(), true));
                // Slider positions map straight to list indices, e.g. 4 advantages give positions
                // 0 to 3.
                seekBarPointsFidelite.setMax(lstAdvantages.size() - 1);

                seekBarPointsFidelite.setThumbText(LMBPriceDisplay.getDisplayablePrice(getMaxAvantage(), true));
                seekBarPointsFidelite.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int position, boolean isSeekBarWrittenDueToChange) {
                        // Each move discards the previous selection, so at most one advantage is
                        // selected and getSelectedAmt equals its value.
                        seekBarPointsFidelite.setThumbText(LMBPriceDisplay.getDisplayablePrice(lstAdvantages.get(position).getAdvantageValue(), true));
                        selectedAdvantages = new ArrayList<>();
                        selectedAdvantages.add(lstAdvantages.get(position));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.layout_fidelite_points;
        }

        /**
         * Nothing is pending here because finishForAdvantage hands its payments over itself.
         */
        @Override
        protected void onFinishWithReglementToAdd() {
        }
    }

    @Override
    protected BigDecimal getSelectedAmt() {
        BigDecimal totalSelect = BigDecimal.ZERO;
        for (ConsoAdvantage consoAdvantage : selectedAdvantages) {
            totalSelect = totalSelect.add(consoAdvantage.getAdvantageValue());
        }
        return totalSelect;
    }

    @Override
    protected List<ConsoAdvantage> initListAdvantages() {
        // The cast requires an LMBClient; open sends documents whose client is a GLClient to
        // PopupPayCoupons instead.
        return FideliteUtils.getUsefullConsoAdvantageFor(document, (LMBClient) client);
    }

    @Override
    protected void finishForAdvantage(List<ConsoAdvantage> consoAdvantages) {
        List<Reglement> lstPayment = new ArrayList<>();
        for (ConsoAdvantage consoAdvantage : consoAdvantages){
            // One payment per advantage, all using the popup's payment mode.
            lstPayment.add(new ReglementFidelite(reglementMode, consoAdvantage));
        }
        finishWithListPaymentAdded(lstPayment);
    }

    @Override
    protected void initDatas(ConsoAdvantage advantage, ItemHolder holder) {
        holder.lib.setText(reglementMode.getLibelle());
        // Article advantages show the article label and leave the amount text untouched; the
        // others show the point quantity and the monetary value.
        if (advantage instanceof ConsoArticleAdvantage){
            holder.number.setText(((ConsoArticleAdvantage) advantage).getLibArticle());
        }else {
            // toPlainString keeps the point quantity free of exponent notation, e.g. 1E+2 shows as
            // 100.
            holder.number.setText(CommonsCore.getResourceString(getActivity(), R.string.x_pts, advantage.getQteMove().toPlainString()));
            holder.amt.setText(LMBPriceDisplay.getDisplayablePrice(advantage.getAdvantageValue(), true));
        }
    }

    @Override
    protected BigDecimal getMaxAvantage() {
        // With an empty list both end labels show zero.
        return lstAdvantages.size() > 0 ? lstAdvantages.get(0).getAdvantageValue() : BigDecimal.ZERO;
    }

    protected BigDecimal getMinAvantage(){
        return lstAdvantages.size() > 0 ? lstAdvantages.get(lstAdvantages.size() - 1).getAdvantageValue() : BigDecimal.ZERO;
    }

}
