/*
 * Lets the user browse sales documents of three kinds, filter them by status checkboxes and a
 * free-text or barcode search, and see them as tiles in a grid. The initial document type, status
 * and search text can come from intent extras. The type can also come from a stored preference.
 * Every change of type, status or search text rebuilds a SQL condition from the current selection
 * and sets a fresh DocVignetteAdapter on the grid. The grid is also reloaded when a screen opened
 * with DOC_REQUEST_CODE returns. The selected type and status list are shared state that each of
 * these paths rewrites before querying.
 */
package fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.historique.Historique;
import fr.zalritia.commons.graphics.componants.BarMenuSelector;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.SearchBar;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.clickAndCollect.adapter.DocVignetteAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ClickAndCollectActivity extends LMBTabletActivity {

    private SearchBar searchBar;
    private LinearLayout mainLayout;

    private LinearLayout docMenuContainer;
    private LinearLayout statusContainer;
    private GridView gridView;
    private LMDocument selectedDocType;
    private List<String> selectedStatus;

    private static final int VIGNETTE_WIDTH = 220;

    public static final int DOC_REQUEST_CODE = 784;

    @Override
    protected View getContentLayout(LayoutInflater mInflater, ViewGroup root){
        // mainLayout must be assigned before initContent, which looks up every child view through
        // it.
        mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.click_and_collect_activity, root, false);
        initContent();
        return mainLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVendeur();
    }

    private void initContent() {
        docMenuContainer = mainLayout.findViewById(R.id.list_doc_type_container);
        statusContainer = mainLayout.findViewById(R.id.list_status_container);
        gridView = mainLayout.findViewById(R.id.grid_view);

        mainLayout.findViewById(R.id.click_and_collect_synthese).setOnClickListener(goToSynthese);

        LinearLayout searchBarContainer = mainLayout.findViewById(R.id.search_container);
        // The search bar is built before the document menu because selecting the initial type
        // immediately runs a search that reads the bar's text.
        this.searchBar = new SearchBar(this, searchBarContainer, CommonsCore.getResourceString(this, R.string.hint_document_search), searchListener);
        searchBar.init();

        if(getIntent().getStringExtra("ref_doc") != null) {
            searchBar.setText(getIntent().getStringExtra("ref_doc"), true);
        }

        String preSelectedDoctype = getIntent().getStringExtra("type_document");
        if(preSelectedDoctype == null) {
            // Without a type_document extra the stored preference decides. Any value matching
            // neither the quote nor the order option falls through to the BLC type.
            String value = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DOC_VENTE_PREF);
            if (value.matches("doc_vente_pref_devis")){
                preSelectedDoctype = new LMBDevis().getDocTypeString();
            }
            else if (value.matches("doc_vente_pref_cmd")){
                preSelectedDoctype = new LMBCommande().getDocTypeString();
            }
            else {
                preSelectedDoctype = new LMBBlc().getDocTypeString();
            }
        }
        initDocListMenu(preSelectedDoctype);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a screen launched with this code reloads the grid, whatever the
        // resultCode, so the tiles reflect changes made there.
        if(requestCode == DOC_REQUEST_CODE){
            executeDocumentResearch();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener goToSynthese = view -> {
        Log_User.logClick(Log_User.Element.DOCS_AVANT_VENTE_SYNTHESE_REGLEMENTS);
        Historique.open(ClickAndCollectActivity.this, new LMBCommande());
    };

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_click_and_collect);
    }

    private void initDocListMenu(String iniDocType){

        List<DocMenuItems> docList = Arrays.asList(DocMenuItems.values());
        BarMenuSelector docItemsMenu = new BarMenuSelector(this, docMenuContainer, docList, BarMenuSelector.BarMenuTheme.NAV_TXT_GREEN);
        try{
            // Only cdc and blc get their own branch. Every other known type, and any string
            // valueOf rejects with IllegalArgumentException, selects DEVIS. The listener is
            // attached before init in each branch, then the grid is filled for the chosen item.
            switch (LMDocument.DocTypes.valueOf(iniDocType)){
                case cdc:
                    docItemsMenu.setSelectedItem(DocMenuItems.COMMANDE);
                    docItemsMenu.setOnSelectedItemListener(onDocTypeSelected);
                    docItemsMenu.init();
                    refreshStatesAndDocsFor(DocMenuItems.COMMANDE);
                    break;
                case blc:
                    docItemsMenu.setSelectedItem(DocMenuItems.BLC);
                    docItemsMenu.setOnSelectedItemListener(onDocTypeSelected);
                    docItemsMenu.init();
                    refreshStatesAndDocsFor(DocMenuItems.BLC);
                    break;
                default:
                    docItemsMenu.setSelectedItem(DocMenuItems.DEVIS);
                    docItemsMenu.setOnSelectedItemListener(onDocTypeSelected);
                    docItemsMenu.init();
                    refreshStatesAndDocsFor(DocMenuItems.DEVIS);
                    break;
            }
        } catch (IllegalArgumentException e) {
            docItemsMenu.setSelectedItem(DocMenuItems.DEVIS);
            docItemsMenu.setOnSelectedItemListener(onDocTypeSelected);
            docItemsMenu.init();
            refreshStatesAndDocsFor(DocMenuItems.DEVIS);
        }
    }

    @Override
    protected void onBarcodeScanned(String code) {
        super.onBarcodeScanned(code);

        // The scanned code replaces the search text and the grid is reloaded with it as the search
        // term.
        searchBar.setText(code, false);
        executeDocumentResearch();
    }

    private SearchBar.SearchListener searchListener = new SearchBar.SearchListener() {
        @Override
        public void launchSearch(String search) {
            Log_User.logSaisie(Log_User.Element.DOCS_AVANT_VENTE_BARRE_RECHERCHE, search);
            executeDocumentResearch();
        }

        @Override
        public void onBarCodeScanned(String code) {
            Log_User.logSaisie(Log_User.Element.DOCS_AVANT_VENTE_BARRE_RECHERCHE, code);
            executeDocumentResearch();
        }

        @Override
        public void onSearchCleared() {
            executeDocumentResearch();
        }
    };

    private BarMenuSelector.OnSelectedItemListener onDocTypeSelected =
            item -> {
                if (item instanceof  DocMenuItems) {
                    Log_User.logClick(Log_User.Element.DOCS_AVANT_VENTE_DOC_MENU, ((DocMenuItems) item).getActionName());
                    refreshStatesAndDocsFor((DocMenuItems) item);
                }
            };

    /**
     * The selection is rebuilt from scratch on every type change. The etat_document extra is read
     * again each time, so a status passed in the intent applies to whichever type is chosen;
     * without it the item's default statuses are checked.
     */
    private void refreshStatesAndDocsFor(DocMenuItems selected) {
        LMDocument doc = selected.doc;
        selectedDocType = doc;
        statusContainer.removeAllViews();
        selectedStatus = new ArrayList<>();
        String preSelectedStatus = getIntent().getStringExtra("etat_document");
        if (preSelectedStatus == null || preSelectedStatus.isEmpty()) {
            for (Enum status : Arrays.asList(selected.defaultStatus)) {
                selectedStatus.add(status.toString());
            }
        }
        else{
            selectedStatus.add(preSelectedStatus);
        }

        // Checkboxes are built after selectedStatus is filled because each box's initial state is
        // read from that list.
        List<withDisplayableLib> itemsDocStatus = doc.getPossiblesStatus();
        for (withDisplayableLib status : itemsDocStatus){
            statusContainer.addView(generateStatutCheckbox(status));
        }
        executeDocumentResearch();
    }

    private CustomCheckbox generateStatutCheckbox(withDisplayableLib status){

        CustomCheckbox res = (CustomCheckbox) getLayoutInflater().inflate(R.layout.click_collect_simple_checkbox, null, false);

        res.setText(status.getDisplayableLib(this));
        res.setChecked(selectedStatusContains(status));
        res.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Statuses are added and removed by their toString value, the same form used in the SQL
        // condition. remove drops only the first equal entry.
        res.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedStatus.add(status.toString());
            } else {
                selectedStatus.remove(status.toString());
            }
            Log_User.logClick(Log_User.Element.DOCS_AVANT_VENTE_DOC_STATUS, status,  isChecked ? "checked" : "unchecked");
            executeDocumentResearch();
        });
        // The test id is resolved from the status identifier in the French locale, so it stays the
        // same whatever the device language.
        Appium.setId(res, Appium.AppiumId.CHECKBOX, DisplayUtils.getStringByLocal(this, status.getIdentifiant(), Locale.FRANCE));

        return res;
    }

    private boolean selectedStatusContains(withDisplayableLib status) {
        for (String text : selectedStatus) {
            // matches reads status.toString() as a regular expression over the whole text. For
            // names without regex characters this equals an exact comparison.
            if(text.matches(status.toString())) return true;
        }
        return false;
    }

    private void executeDocumentResearch(){

        // With no status selected this gives "(0)", which matches no document.
        String clause = "(";
        for (int i = 0; i < selectedStatus.size(); i++) {

            if(i>0){
                clause += " OR ";
            }
            // Statuses are OR-ed inside one parenthesis. With table T, column C and statuses a and
            // b this gives (T.C = 'a' OR T.C = 'b'). sqlEscapeString quotes each value and doubles
            // any single quote.
            clause += selectedDocType.getSQLTable() + "." + selectedDocType.getStatusesColName()
                    + " = " + DatabaseUtils.sqlEscapeString(selectedStatus.get(i));
        }
        if(clause.equals("(")){
            clause += "0";
        }

        clause += ")";

        String userSearch = searchBar.getText();
        if(StringUtils.isNotBlank(userSearch)){

            clause += " AND (";

            // The reference only needs to end with the search text, since there is no trailing %.
            // The barcode and client name match the text anywhere.
            clause += selectedDocType.getRefColName() + " like " + DatabaseUtils.sqlEscapeString("%" + userSearch);

            if(selectedDocType instanceof WithBarCode){
                clause += " OR " + ((WithBarCode) selectedDocType).getBarCodeColName() + " like " + DatabaseUtils.sqlEscapeString("%" + userSearch + "%");
            }
            clause += " OR " + "nom_client" + " like " +  DatabaseUtils.sqlEscapeString("%" + userSearch +"%");
            clause += ")";
        }

        // Sorting by the document key, descending, is applied to every search, with or without
        // search text.
        clause += " ORDER BY " + selectedDocType.getKeyName() + " DESC";

        Configuration configuration = this.getResources().getConfiguration();
        // Column count is the integer quotient of the screen width in dp by the 220 dp tile width:
        // 1280 dp gives 5 columns.
        gridView.setNumColumns(configuration.screenWidthDp / VIGNETTE_WIDTH);

        // A new adapter is created on every search, replacing the previous one and its query.
        DocVignetteAdapter docVignetteAdapter = new DocVignetteAdapter(this, gridView, selectedDocType.getClass(), clause, null);
        gridView.setAdapter(docVignetteAdapter);
    }

    /**
     * Each item holds a document instance used for its table, column and status names. Each also
     * holds the statuses checked by default and one id that serves both as the test id and as the
     * action name logged on selection.
     */
    private enum DocMenuItems implements BarMenuSelector.BarMenuItem {

        DEVIS(new LMBDevis(), new Enum[]{LMBDevis.DevisStatut.encours}, "DocMenuItems_DEVIS"),
        COMMANDE(new LMBCommande(), new Enum[]{LMBCommande.CmdStatus.encours,
                LMBCommande.CmdStatus.enattente, LMBCommande.CmdStatus.encoursdetraitement}, "DocMenuItems_COMMANDE"),
        BLC(new LMBBlc(), new Enum[]{LMBBlc.BlcStatut.apreparer, LMBBlc.BlcStatut.encours}, "DocMenuItems_BLC");

        LMDocument doc;
        Enum[] defaultStatus;
        String appium;

        DocMenuItems(LMDocument document, Enum[] defaultStatus, String appiumId){
            doc = document;
            this.defaultStatus = defaultStatus;
            appium = appiumId;
        }

        @Override
        public String getAppiumId() {
            return appium;
        }

        @Override
        public String toString() {
            // The menu shows the document's own displayable label as the item's text.
            return doc.getDisplayableLabel();
        }

        @Override
        public String getActionName() {
            return appium;
        }
    }
}
