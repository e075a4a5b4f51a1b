/*
 * Pages rows from the clients table into a list, 15 rows per page, and loads the first page as
 * soon as it is built. Each row map becomes an LMBClient whose line comes from the static
 * getParticularClientLine, which other callers can also use with their own OnClientSelected. On a
 * line, the show zone opens the client's sheet and a tap on the rest of the line reports the
 * selection. This adapter forwards that selection to the subclass's initSelectClientListener.
 */
package fr.zalritia.commons.activities.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class PAnnuairePagingAdapter extends PagingListAdapter {
    protected Activity activity;

    public PAnnuairePagingAdapter(Activity activity, AbsListView absListView, View scrollUpView, String search) {
        super(absListView, 15, getColumns(), "clients", search, scrollUpView);
        this.activity = activity;
        // Called in the constructor so the first page is fetched without waiting for a scroll.
        getNextPage();
    }

    @Override
    public View generateLine(HashMap<String, Object> item, int position, View scrollUpView, ViewGroup parent) {
        // The raw column map is wrapped in a new LMBClient through setDatas.
        LMBClient client = new LMBClient();
        client.setDatas(item);

        return getParticularClientLine(activity, client, parent, new OnClientSelected() {
            @Override
            public void selectedClient(LMBClient client) {
                PAnnuairePagingAdapter.this.initSelectClientListener(client);
            }
        });
    }

    @NonNull
    public static View getParticularClientLine(Activity activity, LMBClient client, ViewGroup parent, OnClientSelected onClientSelected) {
        View view = activity.getLayoutInflater().inflate(R.layout.p_annuaire_particular_client_line, parent, false);
        TextView clientName = view.findViewById(R.id.p_client_line_name);
        TextView clientAdress = view.findViewById(R.id.p_client_line_adress);
        clientName.setText(client.getDisplayableName());

        // Postal code and address are joined by a space; when both are empty strings the result is
        // a single space, which isNotBlank rejects, so the fallback text is shown.
        String adresse = client.getCp()+" "+client.getAdresse();
        if(StringUtils.isNotBlank(adresse)){
            clientAdress.setText(adresse);
        }else{
            clientAdress.setText(CommonsCore.getResourceString(activity, R.string.non_renseigne_masc));
        }


        view.findViewById(R.id.annuaire_client_show_zone).setOnClickListener(v ->
            PFicheClientActivity.open(activity, client)
        );


        // The select zone is forced visible, while the listener on the whole row is what reports
        // the selection.
        view.findViewById(R.id.annuaire_client_select_zone).setVisibility(View.VISIBLE);
        view.setOnClickListener(v ->
            onClientSelected.selectedClient(client)
        );

        return view;
    }

    protected abstract void initSelectClientListener(LMBClient client);

    public interface OnClientSelected{
        void selectedClient(LMBClient client);
    }
}
