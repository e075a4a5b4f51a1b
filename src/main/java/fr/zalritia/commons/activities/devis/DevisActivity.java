/*
 * Builds and drives a quote search screen shown inside a fragment activity. getContentLayout
 * inflates the layout and wires a search bar, a date period selector, one checkbox per quote
 * status and an optional new-quote button. Every change of search text, period or ticked statuses
 * calls executeDocumentResearch. That starts an AsyncTask which builds an SQL where clause off the
 * main thread and shows the results through a new DevisAdapter.
 */
package fr.zalritia.commons.activities.devis;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.adapter.UIRecherche;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.DatePeriodeSelecteur;
import fr.zalritia.commons.graphics.componants.SearchBar;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.query.document.DocumentDateFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DevisActivity {

    private final RCFragmentActivity activity;
    private       LinearLayout       statusContainer;
    private       ListView           listViewDevis;
    private UIRecherche uiRecherche;
    private SearchBar searchBar;

    /**
     * Ticked statuses, stored as the status values' toString text. Each search task keeps a
     * reference to this same list, not a copy.
     */
    private List<String> selectedStatus;
    private Button       btnGenererDevis;
    /**
     * Period bounds for the date filter. Both start at the current moment and are replaced when
     * the period selector reports a choice.
     */
    private Date from,to;
    /**
     * Optional action run after a new quote becomes current, and handed to each row's menu. When
     * null, both places fall back to onBackPressed.
     */
    private final Runnable onGoToVente;
    private ViewGroup layout_2;

    public DevisActivity(RCFragmentActivity activity) {
        this(activity, null);
    }
    public DevisActivity(RCFragmentActivity activity, Runnable goToVente) {
        this.activity = activity;
        this.onGoToVente = goToVente;
    }

    /**
     * Inflates without attaching to container, then initialises every control and launches the
     * first search. The returned view is therefore already in its loading state.
     */
    public View getContentLayout(LayoutInflater inflater, ViewGroup container){

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_devis_activity, container, false);
        layout_2 = layout;

        initContent();
        return  layout;
    }

    /**
     * Order matters: the search bar must exist before UIRecherche takes its edit field.
     * selectedStatus and listViewDevis must also be set before the first search reads them.
     */
    private void initContent() {


        LinearLayout searchContainer = layout_2.findViewById(R.id.search_container_devis);
        searchBar = new SearchBar(activity,searchContainer, CommonsCore.getResourceString(activity, R.string.hint_document_search), searchListener);
        searchBar.init();

        final DatePeriodeSelecteur datePeriodeSelecteur = layout_2.findViewById(R.id.histo_operation_listener);
        from = new Date();
        to = new Date();
        // The lambda parameters shadow the fields, hence the explicit this; a new period reruns
        // the search at once.
        datePeriodeSelecteur.setOnPeriodeSelectedListener((from, to) -> {
            this.from = from;
            this.to = to;
            executeDocumentResearch();
        });

        btnGenererDevis = layout_2.findViewById(R.id.btn_generer_devis);
        // Shown only to a seller allowed to record client quotes. A click puts an empty LMBDevis
        // in DocHolder as the current document, then leaves this screen.
        if(VendeurHolder.getCurrentVendeur().canAdminEnregistrerDevisClient()){
            btnGenererDevis.setVisibility(View.VISIBLE);
            btnGenererDevis.setOnClickListener((view) -> {
                LMBDevis devis = new LMBDevis();
                DocHolder.getInstance().setCurrentDocument(devis);
                if(onGoToVente != null){
                    onGoToVente.run();
                } else {
                    activity.onBackPressed();
                }
            });
        } else {
            btnGenererDevis.setVisibility(View.GONE);
        }

        statusContainer = layout_2.findViewById(R.id.list_status_container);
        uiRecherche = new UIRecherche(
                searchBar.getSearchEdt(),
                layout_2.findViewById(R.id.layout_loading_devis),
                (TextView) layout_2.findViewById(R.id.txt_loading),
                false);

        listViewDevis = layout_2.findViewById(R.id.lst_view_devis);
        initStatuts();

        executeDocumentResearch();

    }

    /**
     * Typed text, a scanned barcode and clearing the bar all rerun the same search. The search
     * reads its terms from searchBar.getText(), not from the value logged here.
     */
    private final SearchBar.SearchListener searchListener = new SearchBar.SearchListener() {
        @Override
        public void launchSearch(String searchTerms) {
            Log_User.logSaisie(Log_User.Element.DEVIS_BARRE_RECHERCHE, searchTerms);
            executeDocumentResearch();
        }

        @Override
        public void onBarCodeScanned(String barcode) {
            Log_User.logSaisie(Log_User.Element.DEVIS_BARRE_RECHERCHE, barcode);
            executeDocumentResearch();
        }

        @Override
        public void onSearchCleared() {
            executeDocumentResearch();
        }
    };

    /**
     * Starts with only the ensaisie status ticked, then adds one checkbox per DevisStatut value.
     */
    private void initStatuts() {
        selectedStatus = new ArrayList<String>();
        selectedStatus.add(LMBDevis.DevisStatut.ensaisie.toString());
        for (LMBDevis.DevisStatut statut : LMBDevis.DevisStatut.values()) {
            statusContainer.addView(generateStatutCheckbox(statut));
        }
    }

    /**
     * The initial setChecked comes before the listener is attached, so building the boxes starts
     * no search. Later toggles add or remove the status text, log the click and rerun the search.
     */
    private CustomCheckbox generateStatutCheckbox(withDisplayableLib lib){
        CustomCheckbox checkbox = (CustomCheckbox) activity.getLayoutInflater().inflate(R.layout.devis_statut_checkbox, null, false);
        checkbox.setText(lib.getDisplayableLib(activity));
        checkbox.setChecked(selectedStatusContains(lib));
        checkbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked){
                selectedStatus.add(lib.toString());
            } else {
                selectedStatus.remove(lib.toString());
            }
            Log_User.logClick(Log_User.Element.DOCS_AVANT_VENTE_DOC_STATUS, lib, (isChecked)? "checked" : "unchecked");
            executeDocumentResearch();
        });
        return  checkbox;
    }

    private boolean selectedStatusContains(withDisplayableLib status){
        for (String current : selectedStatus) {
            // String.matches treats the status text as a regular expression over the whole value.
            // For text without regex metacharacters, it behaves like equals.
            if(current.matches(status.toString())){
                return true;
            }
        }
        return false;
    }

    /**
     * Each call starts a new, independent task. onLaunchSearch hides the list and shows the
     * loading text at once. onSearched swaps in a fresh adapter.
     */
    private void executeDocumentResearch() {
        new SearchDevis(selectedStatus, searchBar.getText(), from, to, new OnDevisSearched() {
            @Override
            public void onLaunchSearch() {

                listViewDevis.setVisibility(View.GONE);
                uiRecherche.setLoading(CommonsCore.getResourceString(activity,R.string.recherche_en_cours));
            }

            @Override
            public void onSearched(List<LMBDevis> devisResults) {
                uiRecherche.onEnd();
                listViewDevis.setVisibility(View.VISIBLE);
                listViewDevis.setAdapter(new DevisAdapter(activity, devisResults, onGoToVente));
            }
        }).execute();
    }

    /**
     * Runs the query in doInBackground; onPreExecute and onPostExecute run on the UI thread, so
     * the callbacks may touch views.
     */
    private static class SearchDevis extends AsyncTask<Void, Void, List<LMBDevis>> {
        private final List<String> selectedStatus;
        private final String searchTerms;
        private final OnDevisSearched onDevisSearched;
        private final Date from, to;

        private SearchDevis(List<String> selectedStatus, String searchTerms, Date from, Date to,  OnDevisSearched onDevisSearched) {
            this.selectedStatus = selectedStatus;
            this.searchTerms = searchTerms;
            this.from = from;
            this.to =to;
            this.onDevisSearched = onDevisSearched;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onDevisSearched.onLaunchSearch();
        }

        @Override
        protected List<LMBDevis> doInBackground(Void... voids) {
            // With no status selected this gives "(0)", which matches no quote.
            StringBuilder clause = new StringBuilder("(");
            for (int i = 0; i < selectedStatus.size(); i++) {
                if(i > 0){
                    clause.append(" OR ");
                }
                // With statuses A and B, the clause reads (devis.devis_statut = 'A' OR
                // devis.devis_statut = 'B'), each value quoted by sqlEscapeString.
                clause.append("devis.devis_statut = ").append(DatabaseUtils.sqlEscapeString(selectedStatus.get(i)));
            }
            if (clause.length() == 1) {
                clause.append("0");
            }
            clause.append(")");
            // Blank terms add no text filter. The reference pattern has only a leading wildcard,
            // so it matches references ending with the terms, while the client name matches
            // anywhere. For example, terms 12 give ref_devis like '%12' OR nom_client like '%12%'.
            if (StringUtils.isNotBlank(searchTerms)) {
                clause.append(" AND (ref_devis like ").append(DatabaseUtils.sqlEscapeString("%"+searchTerms))
                        .append(" OR nom_client like ").append(DatabaseUtils.sqlEscapeString("%"+searchTerms+"%"))
                        .append(")");
            }

            // The date filter is always ANDed on, built from the bounds captured when this task
            // was created.
            clause.append(" AND ");
            DocumentDateFilter filter = new DocumentDateFilter(LMBDevis.class, from, to, true);
            clause.append(filter.generateSqlitePart());

            return UIFront.getListOf(new LMBSimpleSelect(LMBDevis.class, clause.toString()));
        }

        @Override
        protected void onPostExecute(List<LMBDevis> results) {
            super.onPostExecute(results);
            onDevisSearched.onSearched(results);
        }
    }

    private interface OnDevisSearched {
        void onLaunchSearch();
        void onSearched(List<LMBDevis> results);
    }
}
