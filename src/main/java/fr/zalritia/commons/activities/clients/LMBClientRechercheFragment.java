/*
 * Searches clients in the local database through a paging adapter driven by an SQL where clause.
 * When the local list is empty it falls back to an external search, which only runs for the LMB
 * profile. lastSearchEngineParam carries the criteria from the text search or parameter search
 * over to that external search. Row clicks from either adapter come back through one listener set,
 * which loads local clients by id or passes external clients through unchanged.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.fiche.ClientPagingAdapterListeners;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.ui.adapter.UnlimitedBaseAdapter;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientSearchUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LMBClientRechercheFragment extends ClientRechercheFragmentTemplate<LMBClient> {

    /**
     * Set by executeClientSearch and refreshWith, and rebuilt from the search field if still null
     * when an external search is requested.
     */
    private SearchEngineParam lastSearchEngineParam;
    /**
     * Reset at the start of each external search, so that uiRecherche.onEnd runs only for the
     * first onListLoaded of that adapter.
     */
    boolean passed = false;

    public LMBClientRechercheFragment(Activity activity, ViewGroup actionView, OnDataRefresh refreshHook) {
        super(activity, actionView, refreshHook);
    }

    @Override
    protected void executeClientSearch() {
        isArchiveBoxChecked = archiveBox.isChecked();
        // The same trimmed text builds two things: the local filter, which alterSearchEngine can
        // adjust before its where clause is generated, and the parameters kept for a possible
        // external search.
        SearchEngine clientSearchFilter = ClientSearchUtils.getClientSearchFilter(edtRecherche.getText().toString().trim(), ClientSearchUtils.DisponibilityParam.ALL);
        alterSearchEngine(clientSearchFilter);
        lastSearchEngineParam = ClientSearchUtils.getClientSearchEngineParam(edtRecherche.getText().toString().trim(),ClientSearchUtils.DisponibilityParam.ALL);
        majParam(lastSearchEngineParam);
        refreshWhereClause(clientSearchFilter.generateWhereClause());
    }

    private void refreshWhereClause(String whereClause) {
        lstViewClients.setVisibility(View.VISIBLE);
        txtEmptySearch.setVisibility(View.GONE);
        uiRecherche.setLoading(activity.getString(R.string.recherche_encours));
        // A new paging adapter is created for each search from the where clause, the order clause
        // and getIdClient().
        ClientPagingAdapterNew cpan = new ClientPagingAdapterNew(getActivity(), lstViewClients, whereClause, getOrderClause(),
                getIdClient(), clientPagingAdapterListeners);
        cpan.setOnListLoadedListener(new UnlimitedBaseAdapter.onListLoadedListener() {
            @Override
            public <T> void onListLoaded(int nb, List<T> results) {
                // The adapter's row count decides the next step. Zero rows chain into the external
                // search and leave the loading state open; any rows end loading here.
                if (lstViewClients.getAdapter().getCount() == 0) {
                    doClientExterneSearch();
                } else {
                    uiRecherche.onEnd();
                    displayEmptySearch();
                }
            }
        });
        lstViewClients.setAdapter(cpan);
    }

    @Override
    protected void executeClientExterneSearch() {
        lstViewClients.setVisibility(View.VISIBLE);
        // When no search has run yet, the parameters are built from the untrimmed field text.
        if(lastSearchEngineParam == null){
            lastSearchEngineParam = ClientSearchUtils.getClientSearchEngineParam(edtRecherche.getText().toString(),ClientSearchUtils.DisponibilityParam.ALL);
            majParam(lastSearchEngineParam);
        }
        doClientExterneSearch();
    }

    private void doClientExterneSearch(){
        // Profiles other than LMB skip the external lookup and go straight to the empty-search
        // display.
        if(ProfileHolder.isActiveProfileLMB()) {
            uiRecherche.setLoading(activity.getString(R.string.recherche_externe_encours));
            passed = false;
            ClientExternePagingAdapterNew cepan = new ClientExternePagingAdapterNew(activity, lstViewClients, getIdClient(), lastSearchEngineParam, clientPagingAdapterListeners);
            cepan.setOnListLoadedListener(new UnlimitedBaseAdapter.onListLoadedListener() {
                @Override
                public void onListLoaded(int nb, List results) {
                    if (!passed) {
                        passed = true;
                        uiRecherche.onEnd();
                    }
                    displayEmptySearch();
                }
            });
            lstViewClients.setAdapter(cepan);
        } else{
            displayEmptySearch();
        }
    }

    @Override
    public void refreshWith(HashMap<String, String> params) {
        StringBuilder whereClause = new StringBuilder();
        int i = 0;
        // Each entry becomes one condition, and the conditions are joined with AND in HashMap
        // iteration order. For example, {"nom":"Dup"} gives "nom like '%Dup%'". An empty map
        // produces an empty where clause.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (i > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(getWhereClause(param));
            i++;
        }
        // Kept so that an external fallback triggered by an empty local result searches with the
        // same criteria.
        lastSearchEngineParam = ClientSearchUtils.getClientSearchEngineParam(params,ClientSearchUtils.DisponibilityParam.ALL);
        refreshWhereClause(whereClause.toString());
    }

    private String getWhereClause(Map.Entry<String, String> param){
        String key = param.getKey();
        String value = param.getValue();
        // Keys starting with "tel" with values longer than two characters also match the number as
        // reformatted by Utils.formatPhoneNum. Values are quoted through sqlEscapeString, and the
        // key is used as the column name exactly as given.
        if(key.startsWith("tel") && value.length()>2){
            return "("+key + " like " + DatabaseUtils.sqlEscapeString("%"+param.getValue()+"%") + " OR "+ key + " like " + DatabaseUtils.sqlEscapeString("%"+Utils.formatPhoneNum(param.getValue())+"%")+")";
        } else {
            return key + " like " + DatabaseUtils.sqlEscapeString("%"+param.getValue()+"%");
        }
    }



    /**
     * Shared by the local and external adapters. Id-based clicks load the client from the local
     * database before forwarding it. External clicks forward the LMBClient as is, and
     * onAfficheClientExterne starts the external search.
     */
    private ClientPagingAdapterListeners clientPagingAdapterListeners = new ClientPagingAdapterListeners() {
        @Override
        public void onClickVoirClient(long idClient) {
            Client clientSelected = UIFront.getById(ModelBridge.getInstance().getClient(), idClient);
            onClientSelectForShow(clientSelected);
        }

        @Override
        public void onClickVoirClientExterne(LMBClient clientExterneSelected) {
            onClientExterneSelectForShow(clientExterneSelected);
        }

        @Override
        public void onClickSelectClient(long idClient) {
            Client clientSelected = UIFront.getById(ModelBridge.getInstance().getClient(), idClient);
            onClientClickedForSelect(clientSelected);
        }

        @Override
        public void onAfficheNoClient() {
            displayEmptySearch();
        }

        @Override
        public void onAfficheClientExterne() {
            executeClientExterneSearch();
        }
    };
}
