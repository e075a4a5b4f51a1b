/*
 * Builds a paged list of customer credit records (clients_avoirs rows matching LMBClientAvoir's
 * availability condition), each joined to its client's name, plus a total of their amounts shown
 * below the list. getContentLayout inflates the layout and keeps the list and total views.
 * refreshCreanceList then builds the SQL and hands it to a paging adapter that fetches 30 rows per
 * page, starting with the first page in its constructor. Each row either calls openFicheClient,
 * which is empty here, or, when no client name is found, copies the credit code to the clipboard
 * through utiliserAvoir; both are protected so a subclass can replace them.
 */
package fr.zalritia.commons.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class CreanceClientActivity {

    protected final FragmentActivity activity;
    private  ListView creanceList;
    private  TextView total;

    /**
     * Columns for the list query. The amount is aliased so that ORDER BY and the row binding can
     * refer to it as amt, and nom_complet comes through the LEFT JOIN, so it is null for rows with
     * no matching client.
     */
    private static final String[] avoirsCols = new String[]{"clients.id_client", "clients_avoirs.montant as amt", "nom_complet", "id_client_avoir", "code_avoir", "clients_avoirs.date_creation"};

    /**
     * Must equal the alias in avoirsCols, because generateLine reads the row amount under this
     * key.
     */
    private static final String amtAlias     = "amt";

    public CreanceClientActivity(FragmentActivity activity) {
        this.activity = activity;
    }


    public String getPageTitle() {
        return activity.getResources().getString(R.string.titre_creance_client);
    }


    /**
     * Must run before any refresh, since refreshCreanceList dereferences creanceList and total,
     * which are only assigned here.
     */
    public View getContentLayout(FragmentManager fragmentManager, LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.activity_creance_client, container, false);
        creanceList = layout.findViewById(R.id.creance_client_list);
        total = layout.findViewById(R.id.solde_total);
        refreshCreanceList();
        return layout;
    }

    private void refreshCreanceList() {
        // For example, the six columns become "clients.id_client, clients_avoirs.montant as amt,
        // nom_complet, ..." as one comma-separated list.
        String selection = StringUtils.join(avoirsCols, ", ");
        String conditions = " WHERE " + LMBClientAvoir.getConditionDisponible() + " AND (clients_avoirs.id_client IS NOT NULL OR clients_avoirs.id_client > 0)";

        creanceList.setVisibility(View.VISIBLE);
        // Rows are sorted by amount ascending, so the most negative balances come first, and the
        // adapter fetches 30 rows per page.
        CreanceListAdapter adapter = new CreanceListAdapter(creanceList, "SELECT " + selection + " FROM clients_avoirs LEFT JOIN clients ON clients_avoirs.id_client = clients.id_client" + conditions + " " + " ORDER BY amt ASC", 30);
        creanceList.setAdapter(adapter);

        // The total sums montant over every row matching the availability condition, without the
        // client condition used for the list, and is returned as a double.
        double soldeTotal = QueryExecutor.getSum("montant", " FROM clients_avoirs WHERE " + LMBClientAvoir.getConditionDisponible());
        // A negative total is drawn in red; zero or positive uses the colour from RCCommons.
        total.setTextColor(ActivityCompat.getColor(activity, soldeTotal < 0 ? R.color.red : RCCommons.getColor()));
        // The double is wrapped in a BigDecimal so it can be formatted with the currency text.
        total.setText(activity.getResources().getString(R.string.encaissement_partage_total, LMBPriceDisplay.getDisplayablePriceWithTextDevise(new BigDecimal(soldeTotal))));
    }

    /**
     * View holder stored in each row's tag, so recycled rows skip the findViewById lookups.
     */
    private class CreanceLineHolder {
        TextView refTicket;
        TextView codeBarre;
        TextView date;
        TextView nomClient;
        TextView solde;
        TextView show;
    }

    /**
     * Paging adapter over the query above; each row arrives in generateLine as a map keyed by
     * column name or alias.
     */
    private class CreanceListAdapter extends PagingListAdapter {

        private CreanceListAdapter(AbsListView itemsView, String sqlQuery, int pageSize) {
            super(itemsView, sqlQuery, pageSize);
            // Loads the first page at once, so the list has rows as soon as the adapter is set.
            getNextPage();
        }

        @Override
        public View generateLine(HashMap<String, Object> data, int position, View convertView, ViewGroup parent) {

            CreanceLineHolder lineHolder;
            View layoutLine;
            boolean hasClient = false;

            // convertView is null only for fresh rows. Recycled rows reuse the holder from the
            // tag, so each field below must be rewritten to replace the previous row's values.
            if (convertView == null) {
                lineHolder = new CreanceLineHolder();
                layoutLine = activity.getLayoutInflater().inflate(R.layout.creance_client_avoir_line, parent, false);
                lineHolder.refTicket = layoutLine.findViewById(R.id.creance_client_line_tic);
                lineHolder.codeBarre = layoutLine.findViewById(R.id.creance_client_line_code_barre);
                lineHolder.date = layoutLine.findViewById(R.id.creance_client_line_date);
                lineHolder.nomClient = layoutLine.findViewById(R.id.creance_client_line_nom);
                lineHolder.solde = layoutLine.findViewById(R.id.creance_client_line_solde);
                lineHolder.show = layoutLine.findViewById(R.id.creance_client_line_show);
                layoutLine.setTag(lineHolder);
            } else {
                layoutLine = convertView;
                lineHolder = (CreanceLineHolder) layoutLine.getTag();
            }

            // hasClient becomes true only if these setters all complete and the joined name is
            // non-blank; a NullPointerException leaves it false.
            try {
                String nomComplet = GetterUtil.getString(data.get("nom_complet"));
                lineHolder.codeBarre.setText(GetterUtil.getString(data.get("code_avoir")));
                lineHolder.date.setText(LMBDateDisplay.getDisplayableDateFormatted((String) data.get("date_creation")));
                lineHolder.nomClient.setText(nomComplet);
                hasClient = StringUtils.isNotBlank(nomComplet);
            }catch(NullPointerException e){
                e.getMessage();
            }

            // Rows with no client name show the placeholder string instead of an empty name.
            if(!hasClient){
                lineHolder.nomClient.setText(activity.getResources().getString(R.string.client_nom_nd));
            }

            BigDecimal soldeValue = GetterUtil.getBigDecimal(data.get(amtAlias));
            lineHolder.solde.setText(LMBPriceDisplay.getDisplayablePriceWithTextDevise(soldeValue));

            // Zero and positive balances get the app colour and negative ones red. compareTo is
            // used because BigDecimal.equals would treat 0 and 0.00 as different.
            if(soldeValue.compareTo(BigDecimal.ZERO) == 0){
                lineHolder.solde.setTextColor(ActivityCompat.getColor(activity, RCCommons.getColor()));
            } else {
                lineHolder.solde.setTextColor(ActivityCompat.getColor(activity, soldeValue.compareTo(BigDecimal.ZERO) < 0 ? R.color.red : RCCommons.getColor()));
            }

            // Only rows with a client open the client record; rows without one relabel the button
            // and copy the credit code instead.
            if(hasClient) {
                lineHolder.show.setOnClickListener(new OpenFicheClientListener(new LMBClient(data)));
            } else {
                lineHolder.show.setText(activity.getResources().getString(R.string.utiliser));
                lineHolder.show.setOnClickListener(v -> utiliserAvoir(GetterUtil.getString(data.get("code_avoir"))));
            }

            return layoutLine;
        }

        private String getRefTicket(String code, String idDoc){
            LMDocument blankDocument = DocumentUtils.docTypeToBlankDocument(code);
            blankDocument.setKeyValue(GetterUtil.getLong(idDoc));
            return QueryExecutor.rawSelectValue(select(blankDocument));
        }

        private String select(LMDocument document) {
            return "SELECT " +document.getRefColName() + " FROM " + document.getSQLTable() + " WHERE " + document.getKeyName() + " = " + document.getKeyValue();
        }
    }

    /**
     * Copies the code as plain text labelled "barcode" and confirms with a popup; if the clipboard
     * service is unavailable, an error popup is shown instead.
     */
    protected void utiliserAvoir(String codeBarre) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard != null) {
            ClipData clip = ClipData.newPlainText("barcode", codeBarre);
            clipboard.setPrimaryClip(clip);
            MessagePopupNice.show(activity, activity.getResources().getString(R.string.creances_code_barre_copie), "");
        }else{
            MessagePopupNice.show(activity, activity.getResources().getString(R.string.creances_erreur_code_barre_copie), activity.getResources().getString(R.string.error));
        }
    }

    /**
     * Captures the client built from the row's data when the row is bound, so the click acts on
     * that row's client.
     */
    private class OpenFicheClientListener implements View.OnClickListener {

        private final LMBClient client;

        private OpenFicheClientListener(LMBClient client) {
            this.client = client;
        }

        @Override
        public void onClick(View v) {
            openFicheClient(client);
        }
    }

    /**
     * Does nothing in this class; a subclass can override it to react to the show button on rows
     * that have a client.
     */
    protected void openFicheClient(Client client) {}
}
