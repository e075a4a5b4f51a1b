/*
 * Paged list adapter for the local client directory. It loads 30 rows per page, and each row
 * arrives as a HashMap that is copied into an LMBClient for display. The selected client gets a
 * dot and the accent text color. Clicking a row selects it and passes its key to the listener. On
 * the last row, users with an LMB profile get a button that asks the listener to open the external
 * search.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.clients.fiche.ClientPagingAdapterListeners;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.HashMap;

public class ClientPagingAdapterNew extends PagingListAdapter {

    private final Activity activity;
    /**
     * Key of the highlighted client. It is compared with each row's client key, and row clicks
     * update it.
     */
    private long selectedClient;

    private final ClientPagingAdapterListeners listener;

    public ClientPagingAdapterNew(Activity activity, AbsListView absListView,  String q, int selectedClient, ClientPagingAdapterListeners adapterListeners){
        super(absListView, q, 30);
        this.activity = activity;
        this.selectedClient = selectedClient;
        this.listener = adapterListeners;
        // Loading starts at once, so the list fills as soon as the adapter is built.
        getNextPage();
    }

    public ClientPagingAdapterNew(Activity activity, AbsListView absListView, String queryOverride, String q,  int selectedClient, ClientPagingAdapterListeners adapterListeners){
        // getColumns runs before the object exists, which Java only allows for a static method.
        // The page size is 30, the same as the other constructor.
        super(absListView, 30, getColumns(), "clients", queryOverride, q, null);
        this.activity = activity;
        this.selectedClient = selectedClient;
        this.listener = adapterListeners;
        getNextPage();
    }

    @Override
    public View generateLine(HashMap<String, Object> data, int position, View convertView, ViewGroup parent) {
        // A new LMBClient is built on every bind, so the click handler below captures this row's
        // own client rather than a recycled one.
        final LMBClient client = new LMBClient();
        client.setDatas(data);
        ClientHolder holder;
        if(convertView == null || convertView.getTag() == null){
            convertView = activity.getLayoutInflater().inflate(R.layout.element_liste_client_with_research_externe, parent, false);
            holder = new ClientHolder();

            holder.selected = convertView.findViewById(R.id.oval_selected);

            holder.txtNomComplet = convertView.findViewById(R.id.txt_nom_complet_client);
            holder.txtAdresse = convertView.findViewById(R.id.txt_adresse_client);
            holder.researchExtend = convertView.findViewById(R.id.annuaire_extend_research);

            convertView.setTag(holder);
        }else{
            holder = (ClientHolder) convertView.getTag();
        }

        // Only the last loaded row shows the extend-research button, and only for an LMB profile.
        // Example: with 30 rows loaded, position 29 shows it, and once the next page arrives it
        // moves to position 59. The else branch hides it on recycled rows.
        if (position == getCount() - 1 && ProfileHolder.getActive().isLMBProfile()) {
            holder.researchExtend.setVisibility(View.VISIBLE);
            holder.researchExtend.setOnClickListener(v -> {
                listener.onAfficheClientExterne();
            });
        } else {
            holder.researchExtend.setVisibility(View.GONE);
        }

        holder.txtNomComplet.setText(client.getNameToDisplayRC(activity, false));
        if(!client.getCp().isEmpty() || !client.getVille().isEmpty()) {
            holder.txtAdresse.setVisibility(View.VISIBLE);
            holder.txtAdresse.setText(CommonsCore.getResourceString(activity, R.string.text_space_text, client.getCp(), client.getVille()));
        }else
            holder.txtAdresse.setVisibility(View.GONE);

        // The dot and the name color both follow the same key comparison, so the highlight stays
        // consistent when rows are recycled.
        holder.selected.setVisibility(selectedClient == client.getKeyValue() ? View.VISIBLE : View.GONE);
        holder.txtNomComplet.setTextColor(ContextCompat.getColor(activity,selectedClient == client.getKeyValue() ? RCCommons.getColor() : R.color.noir));

        // The click is logged with the client's full name, then selects the client, hides the
        // keyboard and passes the key to the listener. notifyDataSetChanged redraws the rows so
        // the highlight moves.
        convertView.setOnClickListener(new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_CLIENT, client.getNom_complet()) {
            @Override
            public void performClick(View v) {
                selectedClient = client.getKeyValue();
                KeyboardUtils.hideKeyboard(activity);
                listener.onClickVoirClient(client.getKeyValue());
                notifyDataSetChanged();
            }
        });

        Appium.setId(convertView, Appium.AppiumId.CLIENTS_CLIENT_ITEM, position);
        return convertView;
    }

    @Override
    protected Log_Kpi.KpiMetrics getKpiMetrics() {
        return Log_Kpi.KpiMetrics.RECHERCHE_CLIENT_ANNUAIRE;
    }

    private static class ClientHolder{
        View selected;
        TextView txtNomComplet;
        TextView txtAdresse;
        View researchExtend;

    }

}
