/*
 * Shows a popup for picking one validated sale from the local database, filtered by day, seller
 * and a fragment of the ticket reference. getView sets the starting filters (today and the current
 * seller) and wires each filter so that any change reruns refreshVentes. refreshVentes replaces
 * the shared ventes rows, and the list adapter reads those rows. Tapping a row loads the full
 * sale, passes it to the listener and closes the popup. The tablet and phone holders supply the
 * layout and view ids, and both return the same resources.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.RCDatePicker;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.SimpleSpinnerAdapter;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.popup.popupView.PopupViewHolder;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelectVenteView extends PopupView<SelectVenteView.SelectVenteViewHolder> {
    protected Context context;
    private VenteSelectedListener listener;

    /**
     * Rows of the latest query, replaced as a whole on each refresh; the adapter takes its count
     * and row data from this list.
     */
    private List<HashMap<String, Object>> ventes = new ArrayList<>();
    private ListView lstView;
    private Runnable dismissListener;
    private View view;
    /**
     * Any instant of the chosen day; refreshVentes widens it to that day's first and last hour.
     */
    private Date selectedDate;
    /**
     * A null value means no seller filter; spinner position 0 sets it to null.
     */
    private LMBVendeur selectedVendeur;
    private Spinner spinner;
    private EditText edtRef;
    private View noResult;

    public SelectVenteView(VenteSelectedListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public View getView(Context context, ViewGroup container, Runnable dismissListener) {
        this.context = context;
        this.dismissListener = dismissListener;

        // The popup opens on today's sales for the current seller.
        selectedDate = Calendar.getInstance().getTime();
        selectedVendeur = VendeurHolder.getCurrentVendeur();

        this.view = LayoutInflater.from(context).inflate(holder.getResLayoutId(), container, false);
        view.findViewById(holder.getCrossResId()).setOnClickListener(v -> dismissListener.run());

        // refreshVentes reads edtRef, noResult and lstView, so all three are assigned before the
        // first refresh below.
        initDatePicker();
        initVendeurSpinner();
        initEdtRef();
        noResult = view.findViewById(holder.getNoResultViewResId());
        lstView = view.findViewById(holder.getVenteListResId());
        lstView.setAdapter(ventesAdapter);
        refreshVentes();
        return view;
    }

    @Override
    protected SelectVenteViewHolder getTabletHolder() {
        return new SelectVenteViewHolderTablette();
    }

    @Override
    protected SelectVenteViewHolder getPhoneHolder() {
        return new SelectVenteViewHolderPhone();
    }

    private void refreshVentes(){
        // With a selected time of 14:30, the range runs from that day's first hour to its last,
        // and both bounds and date_validation are compared through SQLite Datetime.
        Date debut = DateUtils.getDateAtFirstHourOfDay(selectedDate);
        Date fin = DateUtils.getDateAtLastHourOfDay(selectedDate);

        String query = "SELECT id_vente, date_validation, code_barre, nom_client, montant_ttc"
                + " FROM ventes"
                + " WHERE Datetime(date_validation) BETWEEN Datetime('"+ LMBDateFormatters.getFormatterForRequest().format(debut) +"')"
                + " AND Datetime('"+ LMBDateFormatters.getFormatterForRequest().format(fin) +"')";
        // Only sales with the validee status are listed.
        query+= " AND vente_statut = "+ DatabaseUtils.sqlEscapeString(LMBVente.VenteStatus.validee.name());
        if(selectedVendeur != null){
            query+= " AND id_vendeur = "+selectedVendeur.getKeyValue();
        }

        if(edtRef.getText().toString().length() > 0){
            // The reference filter matches anywhere in ref_ticket, so typing 12 matches A120 and
            // 312. The fragment is quoted by sqlEscapeString, but % and _ typed into it still act
            // as LIKE wildcards.
            query+= " AND ref_ticket LIKE "+DatabaseUtils.sqlEscapeString("%"+edtRef.getText().toString()+"%");
        }

        ventes = QueryExecutor.rawSelect(query);
        // An empty result swaps the list for the no-result view. The adapter is notified only when
        // there are rows, since the list is hidden otherwise.
        if(ventes.isEmpty()){
            noResult.setVisibility(View.VISIBLE);
            lstView.setVisibility(View.GONE);
        }else {
            noResult.setVisibility(View.GONE);
            lstView.setVisibility(View.VISIBLE);
            ventesAdapter.notifyDataSetChanged();
        }
    }

    private void initEdtRef() {
        this.edtRef = this.view.findViewById(holder.getEdtRefResId());
        edtRef.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reruns the query, so the list follows the field as it is typed.
                refreshVentes();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initDatePicker() {
        TextView tvDate = view.findViewById(holder.getTvDateResId());
        // The picker starts on selectedDate, and each chosen date reruns the query.
        new RCDatePicker(context, tvDate, selectedDate, new RCDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                selectedDate = date;
                refreshVentes();
            }
        });
    }

    private void initVendeurSpinner() {
        spinner = this.view.findViewById(holder.getVendeurSpinnerResId());
        final List<LMBVendeur> vendeurs = UIFront.getListOf(LMBVendeur.class);
        LMBAdvancedSpinnerAdapter<LMBVendeur> adapter =
                new LMBAdvancedSpinnerAdapter<>(context.getString(R.string.vendeur), vendeurs);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SimpleSpinnerAdapter.SimpleSelectedItemSelected() {
            @Override
            protected void onItemSelected(int pos) {
                // Position 0 is the adapter's leading entry labelled with the vendeur string, so
                // item i of vendeurs sits at position i+1. Choosing position 0 removes the seller
                // filter.
                selectedVendeur = pos==0 ? null : vendeurs.get(pos - 1);
                refreshVentes();
            }
        });
        // Preselects the current seller, offsetting by one for that first entry. With no current
        // seller, nothing is preselected.
        for (int i = 0; selectedVendeur != null && i < vendeurs.size(); i++) {
            if (vendeurs.get(i).getKeyValue() == selectedVendeur.getKeyValue()) {
                spinner.setSelection(i + 1);
                break;
            }
        }
    }

    /**
     * Rows are recycled through a LineHolder tag, so the four findViewById calls run only when a
     * new row is inflated.
     */
    private BaseAdapter ventesAdapter = new BaseAdapter() {
        public View getView(int position, View convertView, ViewGroup parent) {
            LineHolder lineHolder;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.histo_basic_line, parent, false);
                lineHolder = new LineHolder();
                lineHolder.colLeft = convertView.findViewById(R.id.col_left);
                lineHolder.colMidLeft = convertView.findViewById(R.id.col_mid_left);
                lineHolder.colMidRight = convertView.findViewById(R.id.col_mid_right);
                lineHolder.colRight = convertView.findViewById(R.id.col_right);
                convertView.setTag(lineHolder);
            }else {
                lineHolder = (LineHolder) convertView.getTag();
            }

            final HashMap<String, Object> vente = ventes.get(position);
            // Every column is read as a string. The date is parsed with the request formatter and
            // shown as a time only. If parsing fails, the left column keeps whatever text the
            // recycled row already had.
            String date = (String) vente.get("date_validation");
            String code = (String) vente.get("code_barre");
            String clientname = (String) vente.get("nom_client");
            String montant = (String) vente.get("montant_ttc");

            try {
                Date d = LMBDateFormatters.getFormatterForRequest().parse(date);
                lineHolder.colLeft.setText(LMBDateFormatters.getTimeFormatter().format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lineHolder.colMidLeft.setText(LMBCodeBarreIndex.getCodeBarreNumber(code));
            // A null or empty client name shows the counter-client label instead.
            lineHolder.colMidRight.setText(clientname == null || clientname.isEmpty() ? CommonsCore.getResourceString(context, R.string.client_comptoir) : clientname);
            lineHolder.colRight.setText(LMBPriceDisplay.getDisplayablePrice(GetterUtil.getBigDecimal(montant)));

            // The click listener is rebound on every bind, so a recycled row always opens the sale
            // it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full sale is loaded by id only when the row is tapped, and the listener
                    // receives it before the popup closes.
                    LMBVente venteSelected = (LMBVente) UIFront.getById(LMBVente.class, GetterUtil.getLong(vente.get("id_vente")), true);
                    listener.onVenteSelected(venteSelected);
                    dismissListener.run();
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            return ventes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    };

    private static class LineHolder{
        TextView colLeft;
        TextView colMidLeft;
        TextView colMidRight;
        TextView colRight;
    }

    /**
     * Lists the view ids each layout variant must provide; getResLayoutId comes from
     * PopupViewHolder.
     */
    public interface SelectVenteViewHolder extends PopupViewHolder{
        int getCrossResId();
        int getTvDateResId();
        int getVendeurSpinnerResId();
        int getVenteListResId();
        int getEdtRefResId();
        int getNoResultViewResId();
    }

    private static class SelectVenteViewHolderTablette implements SelectVenteViewHolder{
        @Override
        public int getResLayoutId() {
            return R.layout.select_vente_popup;
        }

        @Override
        public int getCrossResId() {
            return R.id.select_vente_cross;
        }

        @Override
        public int getTvDateResId() {
            return R.id.select_vente_date;
        }

        @Override
        public int getVendeurSpinnerResId() {
            return R.id.select_vente_vendeur;
        }

        @Override
        public int getVenteListResId() {
            return R.id.select_vente_list;
        }

        @Override
        public int getEdtRefResId() {
            return R.id.select_vente_doc_ref;
        }

        @Override
        public int getNoResultViewResId() {
            return R.id.select_vente_no_result;
        }
    }

    private static class SelectVenteViewHolderPhone implements SelectVenteViewHolder{

        @Override
        public int getResLayoutId() {
            return R.layout.select_vente_popup;
        }

        @Override
        public int getCrossResId() {
            return R.id.select_vente_cross;
        }

        @Override
        public int getTvDateResId() {
            return R.id.select_vente_date;
        }

        @Override
        public int getVendeurSpinnerResId() {
            return R.id.select_vente_vendeur;
        }

        @Override
        public int getVenteListResId() {
            return R.id.select_vente_list;
        }

        @Override
        public int getEdtRefResId() {
            return R.id.select_vente_doc_ref;
        }

        @Override
        public int getNoResultViewResId() {
            return R.id.select_vente_no_result;
        }
    }

    /**
     * Called once with the chosen sale, just before the popup is dismissed.
     */
    public interface VenteSelectedListener {
        void onVenteSelected(LMBVente vente);
    }
}
