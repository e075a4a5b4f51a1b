/*
 * Abstract base for a client search screen that builds its view, collects search criteria and
 * leaves running the search and choosing a client to subclasses. initView inflates the layout and
 * wires the search field, the new-client, options, card and advanced-search buttons, four filter
 * checkboxes, a sort spinner and a category spinner. Each of these ends in executeClientSearch,
 * and the subclass builds its query from getOrderClause plus either alterSearchEngine or majParam.
 * Checkbox clicks add to or remove from the shared metaFilters list, and refresh codes from the
 * host can set clientSelected or the search text. initView must run before any other method,
 * because every view field is null until then.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.adapter.UIRecherche;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.PopupIdentifyClient;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.LessThanValuable;
import fr.zalritia.core.query.MoreThanValuable;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.MultipleValuable;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.clients.NewestClientFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class ClientRechercheFragmentTemplate<client extends Client> extends LMBRefreshFragments {

    /**
     * Client the host has marked as chosen; getIdClient reads it, and the new-client button clears
     * it.
     */
    protected Client clientSelected;
    public static final int NBR_DAY_NEW_CLIENT = 15;

    protected EditText edtRecherche;
    private LinearLayout btnNouveauClient;
    protected View imgClearSearch;
    private ImageView imgOptions;
    protected UIRecherche uiRecherche;

    //Filtres
    protected ListView lstViewClients;
    protected View noInternet;
    protected TextView txtEmptySearch;
    private CustomCheckbox particularBox, proBox, lastClientBox;
    protected CustomCheckbox archiveBox;
    protected View viewLoading;

    private LinearLayout filterZone;
    private boolean isFilterZoneExpanded;
    private List<Pair<CustomCheckbox,AbstractFilter>> boxesFilters;

    private Spinner spinnerFiltre, spinnerCategories;
    private MappingManager mappingManager = MappingManager.getInstance();
    /**
     * Read once, when the fragment is built, so a later change to CLIENT_NEWEST_DELAY does not
     * reach filterNewClient. majParam reads the variable again on every call.
     */
    private int delay = mappingManager.getVariableValue(RoverCashVariableInstance.CLIENT_NEWEST_DELAY).getValue();
    private AbstractFilter filterNewClient = new NewestClientFilter( delay);
    /**
     * Particular clients are matched by comparing id_forme_juridique against 0 with
     * LessThanValuable; professionals are matched with MoreThanValuable(0).
     */
    private AbstractFilter filterParticular = new ColumnFilter("clients", "id_forme_juridique", new LessThanValuable(0, false));
    private AbstractFilter filterPro = new ColumnFilter("clients", "id_forme_juridique", new MoreThanValuable(0));
    /**
     * Both the textual boolean and the digit form are listed, so a row matches whichever of the
     * two it stores; filterDesarchive does the same for active rows.
     */
    private AbstractFilter filterArchive = new ColumnFilter("clients", "actif", new MultipleValuable(Arrays.asList( Boolean.FALSE.toString(), "0")));
    private AbstractFilter filterDesarchive = new ColumnFilter("clients", "actif", new MultipleValuable(Arrays.asList( Boolean.TRUE.toString(), "1")));

    /**
     * Filters from the checked boxes, kept in click order; alterSearchEngine merges them into one
     * MultiAbstractFilter.
     */
    private List<AbstractFilter> metaFilters;
    protected boolean isArchiveBoxChecked;

    /**
     * The fields below persist between calls and let one key press or a quick repeat trigger only
     * one search.
     */
    private final TextView.OnEditorActionListener searchBarEditorActionListener = new TextView.OnEditorActionListener() {
        long lastCall = 0;
        String lastText = "";
        long downTime;

        @Override
        public boolean onEditorAction(TextView v1, int actionId, KeyEvent event) {
            // Ignores any key event other than down or up, and any event whose down time equals
            // the last handled one. Example: Enter sends ACTION_DOWN with down time T, which is
            // handled and stores T; the matching ACTION_UP also carries T and returns early.
            if (event != null) {
                boolean sameKey = downTime == event.getDownTime();
                if ((event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_UP) || sameKey) {
                    return true;
                }
            }
            String text =  edtRecherche.getText().toString();
            long now = System.currentTimeMillis();
            // Ignore une même saisie répétée à moins de 100 ms
            if (text.equals(lastText) && now - lastCall < 100) {
                return true;
            }
            lastCall = now;
            lastText = text;

            KeyboardUtils.hideKeyboard(getActivity(), edtRecherche);
            Log_User.logSaisie(Log_User.Element.CLIENT_ANNUAIRE_RECHERCHE_CLIENT, text);

            // The clear icon is shown only while the field holds text.
            if (!text.isEmpty()) {
                imgClearSearch.setVisibility(View.VISIBLE);
            }
            else {
                imgClearSearch.setVisibility(View.GONE);
            }

            executeClientSearch();

            if (event != null && (event.getAction() ==  KeyEvent.ACTION_DOWN || event.getAction() ==  KeyEvent.ACTION_UP)){
                // Recorded only after the search, so an event rejected earlier never updates
                // downTime.
                downTime = event.getDownTime();
            }
            return true;
        }
    };
    private View.OnClickListener onClickNouveauClient = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_NOUVEAU_CLIENT) {
        @Override
        public void performClick(View v) {
            // Dropping the selection before searching means the new search does not target the
            // previous client; the host then receives code 145 through the callback.
            clientSelected = null;
            executeClientSearch();
            onDataRefresh.onDataRefresh(145);
        }
    };
    private View.OnClickListener onClickOptions = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_OPTION) {
        @Override
        public void performClick(View v) {
            // Each click flips the stored state and animates the zone to match, so flag and view
            // stay in step as long as this listener is the only thing toggling it.
            isFilterZoneExpanded = !isFilterZoneExpanded;
            AnimationUtils.expandOrCollapse(filterZone, isFilterZoneExpanded);
        }
    };
    private View.OnClickListener onClickSearchCarte = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_CARTE_CLIENT) {
        @Override
        public void performClick(View v) {
            // Only a fully loaded client is opened. A dummy result is turned into the unknown-card
            // message and shown as a toast through onNotFound.
            new PopupIdentifyClient(getActivity(), new PopupIdentifyClient.SearchClientFidelite.OnClientFound() {
                @Override
                public void onClientInfoLoaded(Client client) {
                    onClientSelectForShow(client);
                }

                @Override
                public void onDummyFound(Client client, LMBHttpRequestNew.Origine origine) {
                    onNotFound(activity.getString(R.string.carte_client_inconnue));
                }

                @Override
                public void onNotFound(String error) {
                    RCToast.makeText(activity, error, Toast.LENGTH_SHORT);
                }
            }).show();
        }
    };
    public static final int ADVANCED_SEARCH = 183;
    private View.OnClickListener onClickAdvancedSearch = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_RECHERCHE_AVANCEE) {
        @Override
        public void performClick(View v) {
            // Opening the advanced search is left to the host, which receives this code through
            // the callback.
            onDataRefresh.onDataRefresh(ADVANCED_SEARCH);

        }
    };
    private boolean isFirstFilterOpen = true;
    private final AdapterView.OnItemSelectedListener onFiltreOptionSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Android calls onItemSelected once when the spinner first lays out its selection;
            // that first call is swallowed so building the view does not start a search. Later
            // selections each run one search. The category listener below works the same way with
            // its own flag.
            if (isFirstFilterOpen){
                isFirstFilterOpen = false;
            }
            else {
                executeClientSearch();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    private boolean isFirstCategOpen = true;
    private final AdapterView.OnItemSelectedListener onCategorieClientSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isFirstCategOpen){
                isFirstCategOpen = false;
            }
            else {
                executeClientSearch();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Runs the search with the text the SearchEditText hands over, updating the clear icon the
     * same way as the editor action.
     */
    private final SearchEditText.SearchListener onSearchListener = new SearchEditText.SearchListener() {
        @Override
        public void searchToExecute(String text) {
            if (!text.isEmpty()) {
                imgClearSearch.setVisibility(View.VISIBLE);
            }
            else {
                imgClearSearch.setVisibility(View.GONE);
            }
            executeClientSearch();
        }
    };
    private final View.OnClickListener onClearSearchListener = new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_CLEAR) {
        @Override
        public void performClick(View v) {
            // Empties the field and hides the icon and keyboard but does not start a search
            // itself.
            edtRecherche.setText("");
            imgClearSearch.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
    };
    //Strings
    private String asc, dsc, recent, older;

    public static final int CLIENT_SELECTED = 138;
    public static final int SEARCH_CLIENT_BY_NAME = 541;
    public ClientRechercheFragmentTemplate(@NonNull Activity act, @NonNull ViewGroup container, @Nullable OnDataRefresh onDataRefresh) {
        super(act, container, onDataRefresh);

        // The four sort labels are resolved once; they fill the sort spinner and are compared with
        // its selection in getOrderClause and majParam, so both places must use these same
        // strings.
        this.asc = CommonsCore.getResourceString(this.activity, R.string.alpha_asc);
        this.dsc = CommonsCore.getResourceString(this.activity, R.string.alpha_des);
        this.recent = CommonsCore.getResourceString(this.activity, R.string.more_recent);
        this.older = CommonsCore.getResourceString(this.activity, R.string.more_old);
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // CLIENT_SELECTED expects data.obj to be a Client and searches again.
        // SEARCH_CLIENT_BY_NAME only puts the text in the field. Code 777 only rechecks the
        // seller's rights. Any other code reruns the search.
        switch (data.code) {
            case CLIENT_SELECTED:
                clientSelected = (Client) data.obj;
                executeClientSearch();
                break;
            case SEARCH_CLIENT_BY_NAME:
                edtRecherche.setText(data.obj.toString());
                break;
            case 777:
                refreshPermission();
                break;
            default:
                executeClientSearch();
                break;
        }
    }

    @Override
    public View initView() {
        // Views are found and listeners attached before the spinners and checkbox listeners are
        // set up, since those helpers use the fields assigned here.
        View content = getLayoutInflater().inflate(R.layout.fragment_clients_recherche, container, false);
        edtRecherche = content.findViewById(R.id.layout_recherche_edit_search);
        edtRecherche.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
        edtRecherche.setOnEditorActionListener(searchBarEditorActionListener);

        imgClearSearch = content.findViewById(R.id.clear_client_search);

        btnNouveauClient = content.findViewById(R.id.clients_btn_nouveau);
        btnNouveauClient.setOnClickListener(onClickNouveauClient);

        // Safe to call here only because btnNouveauClient was assigned just above.
        refreshPermission();

        imgOptions = content.findViewById(R.id.img_client_btn_options);
        // When ApplicationTemplate.isGL() is true the options icon is hidden and gets no listener,
        // so the filter zone cannot be expanded from it.
        if(ApplicationTemplate.isGL()) {
            imgOptions.setVisibility(View.GONE);
        } else {
            imgOptions.setOnClickListener(onClickOptions);
        }
        content.findViewById(R.id.txt_client_carte_client).setOnClickListener(onClickSearchCarte);
        View advancedS = content.findViewById(R.id.txt_client_recherche_avancee);
        advancedS.setOnClickListener(onClickAdvancedSearch);

        // Filtres
        filterZone = content.findViewById(R.id.filtres_zone);
        isFilterZoneExpanded = false;
        particularBox = content.findViewById(R.id.box_particular);
        proBox = content.findViewById(R.id.box_pro);
        lastClientBox = content.findViewById(R.id.box_new_client);
        archiveBox = content.findViewById(R.id.box_archives);
        spinnerFiltre = content.findViewById(R.id.spinner_recherche);
        spinnerCategories = content.findViewById(R.id.spinner_recherche_categories);
        // Each checkbox is paired with its filter; initBoxListeners later attaches the click
        // handler for each pair.
        boxesFilters = new ArrayList<>();
        metaFilters = new ArrayList<>();
        boxesFilters.add(new Pair<>(particularBox, filterParticular));
        boxesFilters.add(new Pair<>(proBox, filterPro));
        boxesFilters.add(new Pair<>(lastClientBox, filterNewClient));
        boxesFilters.add(new Pair<>(archiveBox, filterArchive));

        //Liste
        noInternet = content.findViewById(R.id.fragment_annuaire_wifi);
        lstViewClients = content.findViewById(R.id.annuaire_recherche_liste_clients);
        txtEmptySearch = content.findViewById(R.id.annuaire_recherche_txt_empty_search);
        viewLoading = content.findViewById(R.id.layout_loading_client);


        imgClearSearch.setOnClickListener(onClearSearchListener);
        // The helper gets the search field, the loading layout and its text view.
        uiRecherche = new UIRecherche(edtRecherche, viewLoading, (TextView) content.findViewById(R.id.txt_loading), true);

        initSpinnerFiltres();

        initSpinnerCategories();

        initBoxListeners();

        //Appium
        initAppiumIds();

        return content;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_RECHERCHE_FRAGMENT_ID;
    }

    public void refreshPermission(){
        // The new-client button is visible only when the current seller can administer clients.
        btnNouveauClient.setVisibility(VendeurHolder.getInstance().getCurrent().canAdminClients() ? View.VISIBLE : View.GONE);
    }

    private void initSpinnerFiltres(){
        List<String> listFilters = new ArrayList<>();
        listFilters.add(older);
        listFilters.add(asc);
        listFilters.add(dsc);

        // The "most recent" label goes to the adapter as its own argument, while the other three
        // labels form the list; getOrderClause still expects it as a possible selection.
        LMBAdvancedSpinnerAdapter spinnerAdapter = new LMBAdvancedSpinnerAdapter(recent, listFilters);
        spinnerFiltre.setSelection(2);
        spinnerFiltre.setAdapter(spinnerAdapter);
        spinnerFiltre.setOnItemSelectedListener(onFiltreOptionSelected);
    }

    private void initSpinnerCategories(){
        // Categories are read from the local database. With none, the spinner is hidden and has no
        // adapter, which majParam checks for.
        List<LMBClientCategorie> listCategories = UIFront.getListOf(new LMBSimpleSelect(LMBClientCategorie.class));
        if(listCategories.size() > 0) {
            LMBAdvancedSpinnerAdapter spinnerAdapterCateg = new LMBAdvancedSpinnerAdapter(
                    CommonsCore.getResourceString(activity, R.string.toutes_les_categories),
                    CommonsCore.getResourceString(activity, R.string.toutes_les_categories),
                    listCategories);
            spinnerCategories.setAdapter(spinnerAdapterCateg);
            spinnerCategories.setOnItemSelectedListener(onCategorieClientSelected);
        } else {
            spinnerCategories.setVisibility(View.GONE);
        }
    }

    private void initBoxListeners(){
        for (Pair<CustomCheckbox,AbstractFilter> pair : boxesFilters) {
            // The checkbox state is read after the click has toggled it. Checking adds the filter
            // and unchecking removes one occurrence, so a box adds at most one copy as long as its
            // clicks alternate.
            pair.first.setOnClickListener(view -> {
                if (pair.first.isChecked()) {
                    metaFilters.add(pair.second);
                }
                else {
                    metaFilters.remove(pair.second);
                }
                executeClientSearch();
            });
        }
    }



    protected abstract void executeClientSearch();

    protected abstract void executeClientExterneSearch();

    /**
     * Builds an ORDER BY expression from the sort spinner label. Labels are compared with
     * String.matches, so each is used as a regular expression pattern. Ascending or descending
     * alphabetical order ranks a professional contact with a non-empty organisation by
     * organisation_complet and anyone else by nom_complet, ignoring case. The two date labels sort
     * on date_creation. If no label matches, it returns an empty string.
     */
    protected String getOrderClause(){
        if (spinnerFiltre.getSelectedItem().toString().matches(asc)) {
            return "CASE WHEN clients.type_contact = 'professionnel' AND clients.organisation_complet != '' THEN clients.organisation_complet ELSE clients.nom_complet END COLLATE NOCASE ASC";
        }
        else if (spinnerFiltre.getSelectedItem().toString().matches(dsc)) {
            return "CASE WHEN clients.type_contact = 'professionnel' AND clients.organisation_complet != '' THEN clients.organisation_complet ELSE clients.nom_complet END COLLATE NOCASE DESC";
        }
        else if (spinnerFiltre.getSelectedItem().toString().matches(recent)) {
            return "clients.date_creation DESC";
        }
        else if (spinnerFiltre.getSelectedItem().toString().matches(older)) {
            return "clients.date_creation ASC";
        }

        return "";
    }

    /**
     * Fills request parameters for a remote search from the same controls used for the local
     * query.
     */
    protected void majParam(SearchEngineParam params){
        if (lastClientBox.isChecked()) { // ajouter une date des derniers clients ajoutés
            // Example: with CLIENT_NEWEST_DELAY at 15, the calendar moves back 15 days from now,
            // and that date, formatted for requests, is sent as date_creation_debut.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, (RoverCashVariableInstance.CLIENT_NEWEST_DELAY.get().getValue() * -1));
            String dateSearchClient = LMBDateFormatters.getFormatterForRequest(true).format(cal.getTime());
            params.addFiltre("date_creation_debut", dateSearchClient);
        }
        // The archive box switches between archived only ("0") and active only ("1"); no value
        // asks for both.
        String param_actif = archiveBox.isChecked() ? "0" : "1";
        params.addFiltre("actif", param_actif);

        //gestion categories clients
        if (spinnerCategories.getAdapter() != null && spinnerCategories.getAdapter().getCount() > 0){
            // Any exception from the cast is swallowed, so a selection that is not an
            // LMBClientCategorie adds no category filter.
            try{
                LMBClientCategorie categorie = (LMBClientCategorie) spinnerCategories.getSelectedItem();
                if (categorie != null){
                    params.addFiltre("id_client_categorie", categorie.getKeyValue());
                }
            }catch (Exception e){}
        }

        // Remote sorting uses nom_complet alone, unlike the organisation-or-name expression in
        // getOrderClause.
        if (spinnerFiltre.getSelectedItem().toString().matches(asc)) {
            params.addTri("nom_complet","asc");
        }
        else if (spinnerFiltre.getSelectedItem().toString().matches(dsc)) {
            params.addTri("nom_complet","desc");
        }
        else if (spinnerFiltre.getSelectedItem().toString().matches(recent)) {
            params.addTri("date_creation","desc");
        }
        else if (spinnerFiltre.getSelectedItem().toString().matches(older)) {
            params.addTri("date_creation","asc");
        }
    }

    /**
     * Gives the main controls stable identifiers for Appium UI tests.
     */
    private void initAppiumIds(){
        Appium.setId(edtRecherche, Appium.AppiumId.CLIENTS_CHAMP_RECHERCHE_CLIENT);
        Appium.setId(btnNouveauClient, Appium.AppiumId.CLIENTS_BTN_NOUVEAU_CLIENT);
        Appium.setId(imgOptions, Appium.AppiumId.CLIENTS_BTN_FILTRER_LA_RECHERCHE);
        Appium.setId(particularBox, Appium.AppiumId.CLIENTS_FILTER_BOX_PARTICULIER);
        Appium.setId(proBox, Appium.AppiumId.CLIENTS_FILTER_BOX_PROFESSIONNELS);
        Appium.setId(lastClientBox, Appium.AppiumId.CLIENTS_FILTER_BOX_NOUVEAUX_CLIENTS);
        Appium.setId(archiveBox, Appium.AppiumId.CLIENTS_FILTER_BOX_ARCHIVES);
        Appium.setId(spinnerFiltre, Appium.AppiumId.CLIENTS_FILTER_SPINNER_RECHECHE);
    }

    /**
     * Adds filters to a local SearchEngine. All checked-box filters go in as one
     * MultiAbstractFilter. Active rows are added through isArchiveBoxChecked, which is separate
     * from archiveBox and is not assigned in this class.
     */
    protected void alterSearchEngine(SearchEngine search){
        if (!metaFilters.isEmpty()) {
            MultiAbstractFilter multiAbstractFilter = new MultiAbstractFilter();
            for (int i = 0; i < metaFilters.size(); i++) {
                multiAbstractFilter.addFilter(metaFilters.get(i));
            }
            search.addFilter(multiAbstractFilter);
        }
        if(!isArchiveBoxChecked) {
            search.addFilter(filterDesarchive);
        }
        // Position 0 is treated as "all categories" and adds no filter. Any later entry is cast to
        // a category and filters on its key.
        if(spinnerCategories.getSelectedItemPosition() > 0){
            LMBClientCategorie categorie = (LMBClientCategorie) spinnerCategories.getSelectedItem();
            search.addFilter(new ColumnFilter("clients", "id_client_categorie", new UniqueValuable(categorie.getKeyValue())));
        }
    }

    public abstract void onClientSelectForShow(Client client);

    public abstract void onClientClickedForSelect(Client client);

    public abstract void onClientExterneSelectForShow(Client client);

    //Pour executer une recherche Client depuis l'exterieur du Fragment
    public abstract void refreshWith(HashMap<String, String> params);

    /**
     * Returns -1 when no client is selected, otherwise its id_client.
     */
    protected int getIdClient() {
        return clientSelected == null ? -1 : clientSelected.getDataAsInt("id_client");
    }

    /**
     * Must be called after the list has an adapter. An empty result hides the list and shows the
     * empty-search text; otherwise the reverse.
     */
    protected void displayEmptySearch() {
        if (lstViewClients.getAdapter().getCount() == 0) {
            lstViewClients.setVisibility(View.GONE);
            txtEmptySearch.setVisibility(View.VISIBLE);
        } else {
            lstViewClients.setVisibility(View.VISIBLE);
            txtEmptySearch.setVisibility(View.GONE);
        }
    }
}
