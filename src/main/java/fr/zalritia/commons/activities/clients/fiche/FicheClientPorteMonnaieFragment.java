/*
 * Displays a client's wallet: its balance and its list of account movements, fetched through
 * ReglementCompteClient. loadData resets the balance to "-", shows the loading view and searches
 * the client's accounts. When accounts are found, it uses the first account UUID to request the
 * balance and the movements separately. Each remote call is retried on NOT_AUTHORIZED errors, and
 * other failures fall back to a zero balance or an empty list. Screen updates go through helpers
 * that post to the UI thread, and refresh simply reruns loadData.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.display.LinearLayoutAdapter;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FicheClientPorteMonnaieFragment extends LMBRefreshFragments {

    private Client client;

    private View loading;
    /**
     * Adapter over the containerMouvements layout, filled with the JSON movement objects once they
     * arrive.
     */
    private LinearLayoutAdapter lstMouvements;
    private TextView txtSolde;

    public FicheClientPorteMonnaieFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client client) {
        super(activity, container, onDataRefresh);
        this.client = client;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        loadData();
    }

    @Override
    public View initView() {
        View mainLayout = getLayoutInflater().inflate(R.layout.fragment_fiche_client_porte_monnaie, container, false);

        txtSolde = (TextView) mainLayout.findViewById(R.id.txt_fiche_client_solde);
        lstMouvements = new MouvementsAdapter((LinearLayout) mainLayout.findViewById(R.id.containerMouvements));
        loading = mainLayout.findViewById(R.id.loading);

        // Loading starts as soon as the view exists, so txtSolde, lstMouvements and loading must
        // be assigned before this call.
        loadData();

        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_PORTE_MONNAIE_FRAGMENT_ID;
    }

    private void loadData() {
        txtSolde.setText("-");
        loading.setVisibility(View.VISIBLE);
        ReglementCompteClient.search(client.getLmUuid(), new ReglementCompteClient.SearchListener() {
            // The attempt counter belongs to this listener instance, and retries pass the same
            // listener, so the count carries over: essai goes 0 then 1 then 2, and a third
            // NOT_AUTHORIZED error falls through to the zero balance.
            private int essai = 0;
            @Override
            public void onResult(List<String> compteUUIDs) {
                // No account is known for this client, so the wallet shows zero and no movements
                // are requested; the movement list is not touched.
                if(compteUUIDs.isEmpty()){
                    // aucun compte connu
                    hideLoading();
                    setSolde(BigDecimal.ZERO);
                }else{
                    // Only the first returned account is used.
                    String compteUUID = compteUUIDs.get(0);
                    // Balance and movements are requested independently; the loading view is
                    // hidden by the movements callback, not by the balance one.
                    initSolde(compteUUID);
                    initMouvements(compteUUID);
                }
            }

            @Override
            public void onError(ReglementCompteClient.Error error) {
                if(error.getType() == ReglementCompteClient.Error.Type.NOT_AUTHORIZED && essai < 2){
                    essai++;
                    ReglementCompteClient.search(client.getLmUuid(), this);
                }else{
                    hideLoading();
                    setSolde(BigDecimal.ZERO);
                }
            }
        });
    }

    private void initSolde(String compteUUID) {
        ReglementCompteClient.compte(client.getLmUuid(), compteUUID, new ReglementCompteClient.SoldeListener() {

            private int essai = 0;

            @Override
            public void onResult(BigDecimal solde) {
                setSolde(solde);
            }

            @Override
            public void onError(ReglementCompteClient.Error error) {
                if(error.getType() == ReglementCompteClient.Error.Type.NOT_AUTHORIZED && essai < 2){
                    essai++;
                    ReglementCompteClient.compte(client.getLmUuid(), compteUUID, this);
                }else{
                    // Any error other than NOT_AUTHORIZED, or a third NOT_AUTHORIZED, shows a zero
                    // balance.
                    setSolde(BigDecimal.ZERO);
                }
            }

        });
    }

    private void initMouvements(String compteUUID){
        ReglementCompteClient.mouvements(client.getLmUuid(), compteUUID, new ReglementCompteClient.MouvementsListener() {

            private int essai = 0;

            @Override
            public void onResult(List<JSONObject> mouvements) {
                // Both updates are queued on the UI thread in this order, so the loader is hidden
                // before the list is refilled.
                hideLoading();
                FicheClientPorteMonnaieFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lstMouvements.setItems(mouvements);
                        lstMouvements.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(ReglementCompteClient.Error error) {
                if(error.getType() == ReglementCompteClient.Error.Type.NOT_AUTHORIZED && essai < 2){
                    essai++;
                    ReglementCompteClient.mouvements(client.getLmUuid(), compteUUID, this);
                }else{
                    // The failure is routed through onResult with an empty list, so the loader is
                    // hidden and the list emptied exactly as for an empty successful answer.
                    onResult(new ArrayList<JSONObject>());
                }
            }
        });
    }

    /**
     * Can be called from the remote callbacks because the text is only set inside a runnable on
     * the UI thread.
     */
    private void setSolde(final BigDecimal montant){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtSolde.setText(LMBPriceDisplay.getDisplayablePrice(montant, true));
            }
        });
    }

    private void hideLoading(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
            }
        });
    }

    private class MouvementsAdapter extends LinearLayoutAdapter{

        public MouvementsAdapter(LinearLayout v){
            super(v);
        }

        @Override
        public View createView(Object item, int position) {
            // Inflated without a parent, so root layout attributes in the item XML get no parent
            // LayoutParams.
            return getLayoutInflater().inflate(R.layout.fragment_fiche_client_porte_monnaie_item, null);
        }

        @Override
        public void populateView(Object oItem, View view, int position) {
            JSONObject item = (JSONObject) oItem;
            TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtDate.setText(Utils.JSONUtils.getString(item, "date"));


            TextView txtMontant = (TextView) view.findViewById(R.id.txtMontant);
            // The amount is read from the JSON as a string and converted by GetterUtil before it
            // is compared.
            BigDecimal montant = GetterUtil.getBigDecimal(Utils.JSONUtils.getString(item, "montant"));
            // Sign and colour follow compareTo zero: 12.50 shows "+" in green, -3 shows in red
            // with no added sign, and 0 also shows in red with no plus.
            txtMontant.setText((montant.compareTo(BigDecimal.ZERO) > 0 ? "+" : "")+LMBPriceDisplay.getDisplayablePrice(montant, true));
            txtMontant.setTextColor(ContextCompat.getColor(FicheClientPorteMonnaieFragment.this.activity, montant.compareTo(BigDecimal.ZERO) > 0 ? R.color.green : R.color.red));

            TextView txtDoc = (TextView) view.findViewById(R.id.txtDocument);
            txtDoc.setText(Utils.JSONUtils.getString(item, "code_barre_document"));
        }
    }
}
