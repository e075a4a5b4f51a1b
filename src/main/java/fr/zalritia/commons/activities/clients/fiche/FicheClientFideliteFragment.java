/*
 * Shows a client's loyalty tab: the loyalty card number, the point balance, the total benefits
 * received, a history list and a form to credit or debit points by hand. initView binds the views
 * and then calls loadData, which fills every field and attaches the listeners once, while refresh
 * reloads only the history, the balance and the points field. Points, benefits and history are
 * filled only when the client is an LMBClient, and the credit/debit form also needs an active
 * loyalty account. After a manual change, the host is told through onDataRefresh with
 * REFRESH_FIDELITE and the fragment then reloads itself.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.FideliteUtils;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.model.fidelity.LMBFideliteHisto;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FicheClientFideliteFragment extends LMBRefreshFragments {

    private Button btnValiderPoints;
    private EditText edtNumeroFidelite, edtPoints;
    private ListView lstViewHistoFidelite;
    private TextView txtPoints, txtAvantage;
    private ImageView imgEdit;
    private Spinner spinnerPoints;

    /**
     * Code passed to the host's onDataRefresh after a manual credit or debit, so the host can tell
     * a loyalty change from other refreshes.
     */
    public static final int REFRESH_FIDELITE = 256;

    private Client client;

    /**
     * Only stores the client; the views do not exist until initView runs, so nothing here may
     * touch them.
     */
    public FicheClientFideliteFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client _client) {
        super(activity, container, onDataRefresh);
        client = _client;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // Hides the keyboard, reloads the history, clears the typed amount and rereads the
        // balance; the benefits total is not recomputed here and is set only from loadData.
        KeyboardUtils.hideKeyboard(getActivity(), edtPoints);
        initHistoFidelite();
        edtPoints.setText("");
        initFidelityPoints();
    }

    @Override
    public View initView() {
        // The layout is inflated with attach set to false, and every view reference is cached
        // before loadData because loadData and the listeners read these fields directly.
        View mainLayout = getLayoutInflater().inflate(R.layout.fragment_fiche_client_fidelite, container, false);

        lstViewHistoFidelite = mainLayout.findViewById(R.id.lst_objects_fidelite);
        edtNumeroFidelite = mainLayout.findViewById(R.id.edt_fiche_client_numero_fidelite);
        imgEdit = mainLayout.findViewById(R.id.img_fiche_client_edit);
        txtPoints = mainLayout.findViewById(R.id.txt_fiche_client_points);
        txtAvantage = mainLayout.findViewById(R.id.txt_fiche_client_amount_avantage);
        spinnerPoints = mainLayout.findViewById(R.id.spinner_fiche_client_points_fidelite);
        edtPoints = mainLayout.findViewById(R.id.edt_fiche_client_points_fidelite);
        btnValiderPoints = mainLayout.findViewById(R.id.btn_fiche_client_points_valider);

        loadData();
        return mainLayout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_FIDELITE_FRAGMENT_ID;
    }

    private void loadData() {
        initHistoFidelite();
        // The number field is filled from the client, then the edit icon toggles whether it can be
        // typed into and losing focus saves it.
        edtNumeroFidelite.setText(client.getNum_fidelite());
        imgEdit.setOnClickListener(onClickEditNumeroFidelite);
        edtNumeroFidelite.setOnFocusChangeListener(onTextChangedNumeroFidelite);
        initFidelityPoints();
        initAmountAvantages();
        initSpinnerPoints();
        btnValiderPoints.setOnClickListener(onClickValiderPoints);
    }

    private final View.OnClickListener onClickEditNumeroFidelite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles edit mode: an enabled field is locked and the keyboard hidden, a locked
            // field is unlocked, focused and the keyboard shown.
            if (edtNumeroFidelite.isEnabled()) {
                edtNumeroFidelite.setEnabled(false);
                KeyboardUtils.hideKeyboard(getActivity(), edtNumeroFidelite);
            } else {
                edtNumeroFidelite.setEnabled(true);
                edtNumeroFidelite.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), edtNumeroFidelite);
            }
        }
    };

    private final View.OnFocusChangeListener onTextChangedNumeroFidelite = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Saves on every focus loss, even when the text did not change, by passing the raw
            // field text to updateNumFideliteCompte.
            if (!hasFocus) {
                client.updateNumFideliteCompte(edtNumeroFidelite.getText().toString());
            }
        }
    };

    private void initFidelityPoints(){
        if(client instanceof LMBClient){
            // intValue drops any fraction, so a balance of 12.7 points is shown as 12.
            txtPoints.setText(activity.getResources().getString(R.string.x_points, String.valueOf( ((LMBClient) client).getNbFidelityPoints().intValue() )));
        }
    }

    private void initHistoFidelite(){
        if(client instanceof LMBClient) {
            // History is loaded only for an active account; otherwise the list keeps whatever
            // adapter it already had.
            if (client.hasActiveFidelityAccount()) {
                new initHistoFideliteTask().execute();
            }
        }
    }

    private void initAmountAvantages(){
        if(client instanceof LMBClient) {
            if (((LMBClient) client).getCompteFidelite() != null) {
                // toPlainString keeps the amount out of exponent form, so a value such as 1E+2
                // reaches the price formatter as "100".
                BigDecimal montantAvantages = FideliteUtils.getSumAvantagesPercus(((LMBClient) client).getCompteFidelite());
                txtAvantage.setText(LMBPriceDisplay.getDisplayablePriceFrom(montantAvantages.toPlainString()));
            }
        }
    }

    /**
     * Reads the history and builds its adapter on a background thread, then attaches the adapter
     * to the list in onPostExecute on the UI thread.
     */
    private class initHistoFideliteTask extends AsyncTask<Void, Void, FideliteHistoAdapter> {
        @Override
        protected FideliteHistoAdapter doInBackground(Void... unusedParam) {
            List<LMBFideliteHisto> historique = FideliteUtils.getFidelityHistoOf(((LMBClient) client).getCompteFidelite(), false);
            return new FideliteHistoAdapter(getActivity(), historique);
        }

        @Override
        protected void onPostExecute(FideliteHistoAdapter histoFideliteAdapter) {
            lstViewHistoFidelite.setAdapter(histoFideliteAdapter);
        }
    }

    /**
     * List adapter over the fixed history list; each row's id is the history line's key value.
     */
    private class FideliteHistoAdapter extends BaseAdapter {

        final List<LMBFideliteHisto> lstHistoFidelite;
        private final Activity activity;

        private FideliteHistoAdapter(Activity _activity, List<LMBFideliteHisto> lstFideliteHisto) {
            activity = _activity;
            lstHistoFidelite = lstFideliteHisto;
        }

        @Override
        public int getCount() {
            return lstHistoFidelite.size();
        }

        @Override
        public Object getItem(int i) {
            return lstHistoFidelite.get(i);
        }

        @Override
        public long getItemId(int i) {
            return lstHistoFidelite.get(i).getKeyValue();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LMBFideliteHisto histo = lstHistoFidelite.get(i);
            FideliteHistoHolder holder;

            // A recycled row without a holder tag is treated like a new one, so a fresh row is
            // inflated and tagged with its holder.
            if (view == null || view.getTag() == null) {
                holder = new FideliteHistoHolder();
                view = activity.getLayoutInflater().inflate(R.layout.object_fiche_client_fidelite_line, viewGroup, false);

                holder.date = view.findViewById(R.id.fidelite_date);
                holder.qte = view.findViewById(R.id.fidelite_quantite);
                holder.liaison = view.findViewById(R.id.fidelite_liaison);

                view.setTag(holder);
            } else {
                holder = (FideliteHistoHolder) view.getTag();
            }

            holder.date.setText(LMBDateDisplay.getDisplayableDate(histo.getDate()));

            // A strictly positive gain is shown in green as an addition; otherwise a non-null
            // expenditure is shown in red as a removal, and a zero gain with a null expenditure
            // leaves the quantity text untouched.
            if(histo.getGainPoints() != null && histo.getGainPoints().compareTo(BigDecimal.ZERO) > 0){
                // The point count is truncated to an int and formatted with %s, so 1500 is shown
                // as "1500" without grouping.
                holder.qte.setText(activity.getResources().getString(R.string.fiche_client_points_histo_add, String.format(Locale.FRANCE, "%s", histo.getGainPoints().intValue())));
                holder.qte.setTextColor(ContextCompat.getColor(activity, R.color.green_check));
            }
            else if(histo.getDepensesPoints() != null){
                holder.qte.setText(activity.getResources().getString(R.string.fiche_client_points_histo_minus, String.format(Locale.FRANCE, "%s", histo.getDepensesPoints().intValue())));
                holder.qte.setTextColor(ContextCompat.getColor(activity, R.color.red));
            }

            LMBMetaModel source = histo.getSource();
            if (source != null) {
                String liaison = getDisplayableLiaison(source, histo.getSourceID());
                holder.liaison.setText(liaison);
            }

            return view;
        }
    }

    private class FideliteHistoHolder {
        TextView date;
        TextView qte;
        TextView liaison;
    }

    /**
     * Builds the label of what caused a history line; LMBVente is tested before LMDocument, so a
     * source that is both gets the sale number, and any other source type gives an empty label.
     */
    private String getDisplayableLiaison(LMBMetaModel source, long sourceID){
        String lib = "";

        if(source instanceof LMBVente){
            LMBVente vente = (LMBVente) source;
            lib = vente.getDisplayableNumber();
        }
        else if(source instanceof LMDocument){
            LMDocument doc = (LMDocument) source;
            lib = LMDocument.generateNiceId(doc, sourceID);
        } else if(source instanceof LMBVendeur){
            lib = ((LMBVendeur) source).getNomComplet();
        }

        return lib;
    }

    /**
     * The list order is the spinner order, so crediting comes first.
     */
    private List<actionFidelite> getListActionFidelite(){
        List<actionFidelite> liste = new ArrayList<>();
        liste.add(actionFidelite.ACTION_CREDITER);
        liste.add(actionFidelite.ACTION_DEBITER);
        return liste;
    }

    private void initSpinnerPoints(){
        spinnerPoints.setAdapter(new LMBAdvancedSpinnerAdapter(getListActionFidelite()));
    }

    /**
     * Each action keeps a string resource id, and toString looks the label up from the application
     * context at call time.
     */
    private enum actionFidelite {
        ACTION_CREDITER(R.string.crediter), ACTION_DEBITER(R.string.debiter);

        private final int idLabel;

        actionFidelite(int _idLabel) {
            idLabel = _idLabel;
        }

        @Override
        public String toString() {
            return CommonsCore.getContext().getResources().getString(idLabel);
        }
    }

    private final View.OnClickListener onClickValiderPoints = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works only for an LMBClient with an active account; otherwise an error popup is
            // shown, while an empty amount field does nothing at all.
            if(client instanceof LMBClient && client.hasActiveFidelityAccount()) {
                if (edtPoints.length() > 0) {
                    actionFidelite action = (actionFidelite) spinnerPoints.getSelectedItem();
                    BigDecimal nbPoints = GetterUtil.getBigDecimal(edtPoints.getText().toString());
                    LMBFideliteCompteClient compteFidelite = ((LMBClient) client).getCompteFidelite();

                    // Crediting adds the points and records a positive history line tagged with
                    // the current seller; debiting removes them and records the negated amount, so
                    // debiting 50 writes -50.
                    if(actionFidelite.ACTION_CREDITER.equals(action)){
                        compteFidelite.addFidelityPoints(nbPoints);
                        Toast.makeText(getActivity(),activity.getResources().getString(R.string.fiche_client_points_ajoutes),Toast.LENGTH_SHORT).show();
                        FideliteUtils.addHistoLineForManualEdit(compteFidelite, nbPoints, VendeurHolder.getInstance().getCurrent());
                        Log_Dev.client.d(FicheClientFideliteFragment.class, "onClickValiderPoints", "Crédit de point fidélité pour le client "+ client.getNom_complet()+ " : points ajoutés = "+ nbPoints.toPlainString() + " / nouveau total = "+compteFidelite.getNbFidelityPoints().toPlainString());
                    }
                    else if(actionFidelite.ACTION_DEBITER.equals(action)) {
                        compteFidelite.removeFidelityPoints(nbPoints);
                        Toast.makeText(getActivity(),activity.getResources().getString(R.string.fiche_client_points_retires),Toast.LENGTH_SHORT).show();
                        FideliteUtils.addHistoLineForManualEdit(compteFidelite, nbPoints.negate(), VendeurHolder.getInstance().getCurrent());
                        Log_Dev.client.d(FicheClientFideliteFragment.class, "onClickValiderPoints", "Débit de point fidélité pour le client "+ client.getNom_complet()+ " : points ajoutés = "+ nbPoints.toPlainString() + " / nouveau total = "+compteFidelite.getNbFidelityPoints().toPlainString());
                    }
                    // Runs after either branch: the host is told first, then refresh reloads the
                    // history, which now holds the new line, and the balance, and clears the
                    // amount field.
                    onDataRefresh.onDataRefresh(REFRESH_FIDELITE);
                    refresh();
                }
            }
            else {
                MessagePopupNice.show(getActivity(), activity.getResources().getString(R.string.fiche_client_message_no_compte), activity.getResources().getString(R.string.header_popup_erreur));
            }
        }
    };
}
