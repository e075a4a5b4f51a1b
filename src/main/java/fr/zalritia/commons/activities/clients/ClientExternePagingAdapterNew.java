/*
 * List adapter for clients found by the external directory search. Pages of 15 results are fetched
 * through ClientUtils.rechercheExterne, and this class is its result listener. Each row shows the
 * name, the postcode and city when present, and a dot for the selected client. Tapping a row marks
 * the client as external and hands it to the listener. An empty result page posts a "no client"
 * notice to the UI thread before the base adapter handles the list.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.fiche.ClientPagingAdapterListeners;
import fr.zalritia.commons.ui.adapter.UnlimitedAsyncBaseAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.List;

public class ClientExternePagingAdapterNew extends UnlimitedAsyncBaseAdapter<LMBClient> implements ClientUtils.ClientExterneListener {

    private final Activity activity;
    private SearchEngineParam searchEngineParam;
    private Log_Kpi logKpi;
    /**
     * Key of the highlighted client. Row clicks update it, and it is compared against each item's
     * key when drawing.
     */
    private long selectedClient;

    private final ClientPagingAdapterListeners listener;

    public ClientExternePagingAdapterNew(Activity activity, AbsListView absListView, int selectedClient, SearchEngineParam searchEngineParam, ClientPagingAdapterListeners listener){
        // The page size is given both to the base adapter and to the search parameters, so both
        // use 15. forcePageMax caps paging at 1000 pages, and the final call starts loading the
        // first page at once.
        super(absListView, 15);
        this.activity = activity;
        this.selectedClient = selectedClient;
        this.searchEngineParam = searchEngineParam;
        this.listener = listener;
        this.searchEngineParam.setMaxParPage(15);
        forcePageMax(1000);
        getNextPage();
    }

    @Override
    public View generateLine(LMBClient item, int position, View convertView, ViewGroup parent) {
        ClientHolder holder;
        // Rows without a ClientHolder tag are inflated fresh; otherwise the recycled view's holder
        // is reused.
        if(convertView == null || convertView.getTag() == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.element_liste_client, parent, false);
            holder = new ClientHolder();

            holder.selected = convertView.findViewById(R.id.oval_selected);

            holder.txtNomComplet = convertView.findViewById(R.id.txt_nom_complet_client);
            holder.txtAdresse = convertView.findViewById(R.id.txt_adresse_client);

            convertView.setTag(holder);
        }else{
            holder = (ClientHolder) convertView.getTag();
        }

        holder.txtNomComplet.setText(item.getNameToDisplayRC(activity, false));
        // The address line is shown when either the postcode or the city is non-empty and hidden
        // otherwise, so a recycled row never keeps an old address. Both getters must return
        // non-null.
        if(!item.getCp().isEmpty() || !item.getVille().isEmpty()) {
            holder.txtAdresse.setVisibility(View.VISIBLE);
            holder.txtAdresse.setText(CommonsCore.getResourceString(activity, R.string.text_space_text, item.getCp(), item.getVille()));
        }else
            holder.txtAdresse.setVisibility(View.GONE);

        if(selectedClient == item.getKeyValue())
            holder.selected.setVisibility(View.VISIBLE);
        else
            holder.selected.setVisibility(View.GONE);

        // The item is flagged as external before the listener receives it. notifyDataSetChanged
        // then redraws every row, so the dot moves to the new selection.
        convertView.setOnClickListener(v -> {
            selectedClient = item.getKeyValue();
            KeyboardUtils.hideKeyboard(activity);
            item.setExterne(true);
            listener.onClickVoirClientExterne(item);
            notifyDataSetChanged();
        });

        Appium.setId(convertView, Appium.AppiumId.CLIENTS_CLIENT_ITEM, position);

        return convertView;
    }

    @Override
    protected void getNextPage(int page) {
        // The page index passed in is one lower than the page the search expects, so index 0
        // requests page 1.
        searchEngineParam.setPage(page + 1);
        ClientUtils.rechercheExterne(searchEngineParam, true,this);
    }

    @Override
    public void onResult(List<LMBClient> list) {

        // Check if the result list is empty
        if (list.isEmpty()) {
            // Create a Handler associated with the Android main (UI) thread
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            // Post a Runnable to the main thread to execute UI-related operations
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Update the UI to indicate that no clients were found
                    listener.onAfficheNoClient();
                }
            });
        }
        super.onResult(list);
    }

    @Override
    protected void startLogKpi() {
        // A new KPI timer for the external directory search is created each time the base adapter
        // starts a measurement.
        logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.RECHERCHE_CLIENT_ANNUAIRE_EXTERNE);
    }

    private static class ClientHolder{
        View selected;
        TextView txtNomComplet;
        TextView txtAdresse;
    }

}
