/*
 * Shows the article catalogue as a grid, or as a single-column list when the display preference
 * says so. The grid query is rebuilt on every refresh from the search text, the selected brand
 * ids, the selected article filters, the chosen category and a sort parameter. Search text arrives
 * by typing and pressing Enter, from ScannerUtils, or from the barcode listener of a Star
 * favourite printer; each of these ends in refreshCatalogue, which hands the queries to a new
 * ArticleGridAdapter. The brand list and the filter list share one right-drawer ListView, and the
 * apply and remove buttons are rebound whenever either list is loaded. A CatalogueHandler
 * registered in onResume reacts to cart, article and brand messages, while needRefresh and
 * isFirstLaunch decide whether onResume reloads the content.
 */
package fr.zalritia.rovercash.tablet.ui.activity.catalogue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.Appium.AppiumId;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionActivity;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.activities.popup.PopupMaxModelDone;
import fr.zalritia.commons.graphics.adapter.FiltresAdapter;
import fr.zalritia.commons.graphics.adapter.MenuElement;
import fr.zalritia.commons.graphics.adapter.MenuPopupAdapter;
import fr.zalritia.commons.graphics.typeface.AutoResizeTextView;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.adapter.MarqueFiltreAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.SearchRequestGenerator;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.MetaFilter.ArticleFilters;
import fr.zalritia.core.model.MetaFilter.LMBArticleFilter;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.starPrinter.LMBStarPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.RCDocHolder;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.adapter.CategFilterAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Activité permettant la gestion du catalogue.
 * On peut effectuer une recherche en présaisissant du texte (stocké dans 'edtSearchBar'), on peut faire une recherche
 * plus poussée avec le bouton "param" ('drawerLayout'), qui affiche ses résultats dans une liste ('recyclerViewArticles')
 * filtrée selon un type de tri ('typeTri')
 */
public class CatalogueActivity extends LMBTabletActivity {
    /**
     * REQUEST_CATALOGUE is also compared as a result code coming back from the creation screen;
     * REFRESH_CATALOGUE is set as this activity's result whenever articles changed.
     */
    public final static int REQUEST_CATALOGUE = 100;
    public final static int REFRESH_CATALOGUE = 122;
    /**
     * Request code for ArticleEditionActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CREATE_ARTICLE = 774;

    /**
     * Sort used at start, and restored when the active sort is picked a second time.
     */
    private static final SearchRequestGenerator.SortParam DEFAUT_SORT_PARAM = SearchRequestGenerator.SortParam.NO_SORT;

    /**
     * Created on the first onResume and registered with the message service on every onResume; it
     * is unregistered only in onDestroy.
     */
    private CatalogueHandler catalogueHandler;

    private View mainLayout, containerCatalogue, barCode;
    private View noResult;
    private TypefaceTextView txtNewArticle;
    private AutoResizeTextView txtArticlesPanier;
    private EditText edtSearchBar;
    private ImageView imgClearSearch;
    /**
     * Started in onResume and destroyed in onPause, so scans are only received while the activity
     * is in the foreground.
     */
    private ScannerUtils scanner;

    private DrawerLayout drawerLayout;
    private ListView lstViewCategories;
    private GridView recyclerViewArticles;
    private ListView shortRecyclerViewArticles;
    private View noArticleView;
    private View viewNoResultFilters, btnRemoveFilters, btnApplyFilter;
    private ListView listViewRightFilters;


    /**
     * Read by onArticleAddedOrUpdated for the toast and the displayer; it is only assigned in the
     * article-sheet result callback.
     */
    private LMBArticle article;

    /**
     * isArchive is set to false in initContent and passed to the where-clause builder. isScanner
     * becomes true on the first scan and is never reset, so every later refresh also passes the
     * barcode query to the adapter.
     */
    private boolean isArchive, isScanner;

    //Filtres utilisés

    private List<LMBArticleFilter> listFiltresSelected;
    /**
     * Active brands ordered by lib_marque, loaded by refreshBrandList; BRAND_ADDED messages append
     * to it.
     */
    private List<LMBConstructeur> listMarques;
    /**
     * Ids checked in the brand drawer; refreshBrandList replaces it with a new empty list, which
     * drops the current selection.
     */
    private List<Long> selectedBrandIds;
    /**
     * Null until refreshCategSelected first runs, which maps null or the "all" category to
     * CATEG_ALL.
     */
    private LMBCategArticle categSelected;
    /**
     * Built once in getContentLayout and always placed as the first entry of the left category
     * menu.
     */
    private LMBCategArticle CATEG_ALL;
    private SearchRequestGenerator.SortParam typeTri = DEFAUT_SORT_PARAM;

    /**
     * The popup is rebuilt on each click, so its lines reflect the current typeTri. It is 250 dp
     * wide, converted to pixels, and anchored under the sort icon.
     */
    private View.OnClickListener onClickSortFilter = new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_SORT_FILTER) {

        @Override
        public void performClick(View v) {
            KeyboardUtils.hideKeyboard(CatalogueActivity.this);
            final ListPopupWindow popupWindow = new ListPopupWindow(CatalogueActivity.this, null, 0, R.style.ListPopupWindowStyle);
            // One menu line for each SortParam constant, in enum order.
            final List<MenuElement> listMenu = generateFilterLines(popupWindow, new ArrayList<>(Arrays.asList(SearchRequestGenerator.SortParam.values())));
            popupWindow.setAdapter(new MenuPopupAdapter(listMenu));
            popupWindow.setWidth(Float.valueOf(DisplayUtils.convertDpToPixel(250, CatalogueActivity.this)).intValue());
            popupWindow.setAnchorView(mainLayout.findViewById(R.id.catalogue_img_tri));
            popupWindow.setDropDownGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            popupWindow.show();
        }

    };

    /**
     * The brand icon and the filter icon share this listener. When the drawer is already open, a
     * click on either one only closes it; otherwise the clicked view's id decides whether brands
     * or filters fill the shared list.
     */
    private View.OnClickListener onClickOpenDrawer = new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_MENU_DROITE) {

        @Override
        public void performClick(View v) {
            int idView = v.getId();
            boolean isMenuDroiteVisible = drawerLayout.isDrawerOpen(Gravity.RIGHT);
            KeyboardUtils.hideKeyboard(CatalogueActivity.this);
            if (isMenuDroiteVisible) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
                if (idView == R.id.catalogue_img_brand) {
                    loadBrands();
                } else if (idView == R.id.catalogue_img_param) {
                    loadFilters();
                }
            }
        }
    };

/*
 * Search bar management :
 * Happens when user is typing text
 * */

    private boolean isRecherche = false;

    /**
     * Only Enter is handled. Non-blank text flags a search and refreshes the grid. Blank text goes
     * through clearCatalogue, which also resets brands, filters and category. Returning true
     * consumes the key so the editor does not act on it further.
     */
    private TextView.OnEditorActionListener onEditorSearchBar = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            if (KeyboardUtils.pressedEnter(actionId, keyEvent)) {
                String text = GetterUtil.getString(edtSearchBar.getText());
                Log_User.logSaisie(Log_User.Element.CATALOGUE_RECHERCHE_PRESS_ENTER, text);
                if (StringUtils.isNotBlank(text)) {
                    imgClearSearch.setVisibility(View.VISIBLE);
                    isRecherche = true;
                    refreshCatalogue();
                } else {
                    isRecherche = false;
                    imgClearSearch.setVisibility(View.GONE);
                    clearCatalogue();
                }
                // Focus is dropped here because the focus listener empties the field whenever it
                // gains focus again.
                edtSearchBar.clearFocus();
                KeyboardUtils.hideKeyboard(CatalogueActivity.this, edtSearchBar);
                return true;
            }
            return false;
        }
    };

    /**
     * Regaining focus wipes the field, so a tap starts a new search. Text written by a scan stays
     * visible until that happens.
     */
    private final View.OnFocusChangeListener searchBarFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == edtSearchBar) {
                if (hasFocus) {
                    edtSearchBar.setText("");
                }
            }
        }
    };

    /**
     * The clear icon is shown only while the text is non-blank; INVISIBLE, unlike GONE, keeps its
     * space in the layout.
     */
    private final TextWatcher searchTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            ViewUtils.setViewsVisibleOnCondition(StringUtils.isNotBlank(edtSearchBar.getText().toString()), View.VISIBLE, View.INVISIBLE, imgClearSearch);
        }
    };

    /**
     * Unlike Enter on blank text, this keeps the brand, filter and category selections and only
     * refreshes with the empty text. requestFocus also triggers the focus listener, which clears
     * the field again.
     */
    private View.OnClickListener onClickClearSearch = new PerformedClickListener(Log_User.Element.CATALOGUE_RECHERCHE_CLICK_CLEAR) {
        @Override
        public void performClick(View v) {
            isRecherche = false;
            edtSearchBar.setText("");
            edtSearchBar.requestFocus();
            KeyboardUtils.showKeyboard(edtSearchBar.getContext(), edtSearchBar);
            imgClearSearch.setVisibility(View.GONE);
            refreshCatalogue();
        }
    };

/*
 * End search bar management
 * */

    private View.OnClickListener onClickArticlesPanier = new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_ARTICLES_PANIER) {
        @Override
        public void performClick(View v) {
            // Opens AccueilActivity when the cart summary is tapped.
            Intent intent = new Intent(CatalogueActivity.this, AccueilActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener barcodeListener = new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_SCANNER) {

        @Override
        public void performClick(View v) {
            // The keyboard is hidden before requestBarcodeScan, which is inherited from the base
            // activity.
            KeyboardUtils.hideKeyboard(CatalogueActivity.this);
            requestBarcodeScan();
        }
    };


    //region Filtre Marques de la fleche DROITE
    private final MarqueFiltreAdapter.OnMarqueFiltreChecked onCheckedListener = new MarqueFiltreAdapter.OnMarqueFiltreChecked() {
        @Override
        public void onChecked(boolean isChecked, LMBConstructeur brand) {
            // Checking a brand adds its id and shows the remove button; unchecking removes the id
            // and hides the button once no id is left.
            if (isChecked) {
                btnRemoveFilters.setVisibility(View.VISIBLE);
                selectedBrandIds.add(brand.getKeyValue());
            } else {
                selectedBrandIds.remove(brand.getKeyValue());
                if (selectedBrandIds.size() == 0) {
                    btnRemoveFilters.setVisibility(View.GONE);
                }
            }
        }
    };

    private final View.OnClickListener onClickSupprimerFiltresMarques = new LMOnClickListener(Log_User.Element.CATALOGUE_CLICK_SUPPRIMER_FILTRES_MARQUES) {
        @Override
        public void onClickDone(View v) {
            // refreshBrandList empties the selection and reloads the brands from the database
            // before the refresh, so the grid is rebuilt without any brand restriction.
            refreshBrandList();
            drawerLayout.closeDrawer(Gravity.RIGHT);
            refreshCatalogue();
        }
    };

    private final View.OnClickListener onClickAppliquerFiltresMarques = new LMOnClickListener(Log_User.Element.CATALOGUE_CLICK_APPLIQUER_FILTRES_MARQUES) {
        @Override
        public void onClickDone(View v) {
            // The selection is already held in selectedBrandIds, so applying only needs to close
            // the drawer and rebuild the grid.
            drawerLayout.closeDrawer(Gravity.RIGHT);
            refreshCatalogue();
        }
    };

    //endregion

    //region Filtre fleche DROITE
    private FiltresAdapter.OnFiltreChecked onFiltreChecked = new FiltresAdapter.OnFiltreChecked() {
        @Override
        public void onChecked(boolean isChecked, LMBArticleFilter filter) {
            // Both the filter label and the new state are logged.
            Log_User.logClick(Log_User.Element.CATALOGUE_CLICK_FILTRE
                    , filter.getLibelle()
                    , isChecked);
            // The list is edited in place. Unchecking the last filter hides the remove button;
            // checking one leaves its visibility unchanged.
            if (isChecked) {
                listFiltresSelected.add(filter);
            } else {
                listFiltresSelected.remove(filter);
                if (listFiltresSelected.size() == 0) {
                    btnRemoveFilters.setVisibility(View.GONE);
                }
            }
        }
    };

    private final View.OnClickListener onClickAppliquerFiltres = new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_APPLIQUER_FILTRES) {
        @Override
        public void performClick(View v) {
            // The selected filters are read by generateRequest during refreshCatalogue.
            drawerLayout.closeDrawer(Gravity.RIGHT);
            refreshCatalogue();
        }
    };
    //endregion

    private final View.OnClickListener createArticleListener = new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_NEW_ARTICLE) {
        @Override
        public void performClick(View v) {
            // Creation is allowed by the license check or by demo mode. -1L is passed as the
            // article id to ArticleEditionActivity; otherwise PopupMaxModelDone is shown.
            if (RoverCashLicense.getInstance().userIsAllowedToCreate(new LMBArticle()) || RoverCashConfig.isDemoModeActivated()) {
                ArticleEditionActivity.open(CatalogueActivity.this, -1L, REQUEST_CREATE_ARTICLE);
            } else {
                PopupMaxModelDone popup = new PopupMaxModelDone(CatalogueActivity.this, new LMBArticle());
                popup.show();
            }
        }
    };

    private AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener onAssociatedArticleListener = new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
        @Override
        public void onValidated() {
            // Uses the article field as it currently stands.
            onArticleAddedOrUpdated();
        }
    };

    @Override
    public String getPageTitle() {
        return getResources().getString(R.string.titre_catalogue);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // The order matters. CATEG_ALL must exist before refreshCategSelected, and the lists must
        // exist before loadContent reads them. Views are looked up in initContent and
        // initHeadbandContent before initListener binds them. needRefresh is true here so that
        // loadContent does the first load.
        mainLayout = inflater.inflate(R.layout.catalogue_with_drawers_activity, container, false);
        CATEG_ALL = LMBCategArticle.getCategAll(CatalogueActivity.this);
        needRefresh = true;
        listFiltresSelected = new ArrayList<>(0);
        refreshBrandList();
        refreshCategSelected();

        initContent();
        initHeadbandContent();
        initListener();
        loadContent();
        return mainLayout;
    }

    @Override
    protected void onVendeurSwitched() {
        // A vendor without catalogue admin rights is sent to AccueilActivity; the add-article
        // permission is refreshed in both cases.
        LMBVendeur vendeurAfter = VendeurHolder.getCurrentVendeur();
        if (!vendeurAfter.canAdminCatalogue()) {
            AccueilActivity.open(this);
        }
        refreshPermission(vendeurAfter);
    }

    private void refreshCategSelected() {
        // Mapping to the single CATEG_ALL instance keeps the reference comparison in
        // onClickNomCateg consistent.
        if (categSelected == null || categSelected.isCategAll(CatalogueActivity.this)) {
            categSelected = CATEG_ALL;
        }
    }

    private void refreshBrandList() {
        // A fresh list of ids is created, then only active brands (actif = 1) are selected, sorted
        // by name.
        selectedBrandIds = new ArrayList<>();
        LMBSimpleSelect selQuery = new LMBSimpleSelect(LMBConstructeur.class, "catalogue_marques.actif= 1");
        selQuery.setOrderByClause("lib_marque ASC");
        listMarques = UIFront.getListOf(selQuery);
    }

    private void initHeadbandContent() {
        edtSearchBar = mainLayout.findViewById(R.id.catalogue_edt_search_bar);
        // Focus is requested before initListener attaches the focus listener, so this first focus
        // does not clear the field.
        edtSearchBar.requestFocus();
        barCode = mainLayout.findViewById(R.id.catalogue_bar_code);
        imgClearSearch = mainLayout.findViewById(R.id.catalogue_img_clear_search);
        txtArticlesPanier = mainLayout.findViewById(R.id.catalogue_txt_articles_panier);
    }

    private void initContent() {
        drawerLayout = mainLayout.findViewById(R.id.catalogue_drawer_layout);
        txtNewArticle = mainLayout.findViewById(R.id.txt_add_article);
        isArchive = false;
        containerCatalogue = mainLayout.findViewById(R.id.catalogue_container);
        noArticleView = mainLayout.findViewById(R.id.catalogue_view_no_article);
        lstViewCategories = mainLayout.findViewById(R.id.catalogue_list_cata);
        noResult = mainLayout.findViewById(R.id.catalogue_no_result);
        shortRecyclerViewArticles = mainLayout.findViewById(R.id.catalogue_recycler_view_header_articles);
        recyclerViewArticles = mainLayout.findViewById(R.id.catalogue_gridview_articles);
        btnRemoveFilters = Appium.findView(mainLayout, R.id.layout_delete_filtres, "catalogue_remove_filters");
        listViewRightFilters = (ListView) Appium.findView(mainLayout, R.id.catalogue_drawer_list_view, "catalogue_activity_drawer_list_view");
        viewNoResultFilters = Appium.findView(mainLayout, R.id.catalogue_drawer_no_result, "catalogue_drawer_no_result");
        btnApplyFilter = Appium.findView(mainLayout, R.id.apply_filtres, "catalogue_drawer_apply_filters");

        // String.matches needs a full match. Only the exact list-display value gives the white
        // background; any other value gives light grey.
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CATALOGUE_PREF_DISPLAY).matches("catalogue_pref_display_liste")) {
            containerCatalogue.setBackgroundColor(ContextCompat.getColor(this, R.color.blanc));
        } else {
            containerCatalogue.setBackgroundColor(ContextCompat.getColor(this, R.color.gris_clair_clair));
        }
        txtNewArticle.setBackground(RCCommons.getColoredDrawable(this, "dr_contour_rounded_green"));

        setAppiumIds();

        // Scans from ScannerUtils go through the same onBarcodeScanned override as other scans.
        scanner = new ScannerUtils(barcode -> onBarcodeScanned(barcode));
    }

    private void loadContent() {
        // needRefresh is false only after onActivityResult clears it. loadFilters runs after
        // loadBrands, so the drawer ends up showing the filters, with the filter apply listener
        // bound.
        if (needRefresh) {
            refreshNbArticlesPanier();
            initSearchBar();
            loadBrands();
            loadFilters();
            refreshCatalogue();
            refreshCategsListMenu(true);
        }
    }

    private void initListener() {
        // Applies the add-article permission of the vendor who is current when the screen opens.
        refreshPermission(VendeurHolder.getCurrentVendeur());

        // With more than 100000 articles counted, the sort icon is hidden and gets no listener.
        if (QueryExecutor.getCountOf(new LMBArticle(), "") > 100000L) {
            Appium.findView(mainLayout, R.id.catalogue_img_tri, AppiumId.CATALOGUE_BTN_TRI).setVisibility(View.GONE);
        } else {
            Appium.findView(mainLayout, R.id.catalogue_img_tri, AppiumId.CATALOGUE_BTN_TRI).setOnClickListener(onClickSortFilter);
        }
        Appium.findView(mainLayout, R.id.catalogue_img_brand, AppiumId.CATALOGUE_BTN_MARQUE).setOnClickListener(onClickOpenDrawer);
        Appium.findView(mainLayout, R.id.catalogue_img_param, AppiumId.CATALOGUE_BTN_FILTRE).setOnClickListener(onClickOpenDrawer);

        edtSearchBar.setOnEditorActionListener(onEditorSearchBar);
        edtSearchBar.addTextChangedListener(searchTextWatcher);
        edtSearchBar.setOnFocusChangeListener(searchBarFocusChangeListener);
        imgClearSearch.setOnClickListener(onClickClearSearch);
        txtArticlesPanier.setOnClickListener(onClickArticlesPanier);
        barCode.setOnClickListener(barcodeListener);

    }

    private void refreshPermission(LMBVendeur vendeurAfter) {
        // Without the right, the add button is hidden and its listener is left unset; with it, the
        // button is shown again, so one hidden for an earlier vendor reappears.
        if (ActionAccess.getInstance().createArticle(vendeurAfter)) {
            txtNewArticle.setVisibility(View.VISIBLE);
            mainLayout.findViewById(R.id.txt_click_to_add).setVisibility(View.VISIBLE);
            txtNewArticle.setOnClickListener(createArticleListener);
        } else {
            txtNewArticle.setVisibility(View.GONE);
            mainLayout.findViewById(R.id.txt_click_to_add).setVisibility(View.GONE);
        }
    }

    /**
     * Ajoute les bons éléments de la liste
     *
     * @param popupWindow,    menu déroulant contenant les choix de tris
     * @param listSortParams, éléments de tri
     * @return la liste des différents tris possibles
     */
    private List<MenuElement> generateFilterLines(final ListPopupWindow popupWindow
            , List<SearchRequestGenerator.SortParam> listSortParams) {
        // Each line captures its own sortParam. For example, if typeTri is P, choosing P resets it
        // to NO_SORT and choosing another Q sets Q; the popup closes and the grid refreshes either
        // way.
        List<MenuElement> listMenu = new ArrayList<>();
        for (final SearchRequestGenerator.SortParam sortParam : listSortParams) {
            View itemLayout = generateFilterLine(sortParam);
            PerformedClickListener clickListener = new PerformedClickListener(Log_User.Element.CATALOGUE_CLICK_TRI, sortParam.getLib(this)) {
                @Override
                public void performClick(View v) {
                    typeTri = typeTri == sortParam ? DEFAUT_SORT_PARAM : sortParam; // inverse si on réclique sur l'élément
                    popupWindow.dismiss();
                    refreshCatalogue();
                }
            };
            listMenu.add(new MenuElement(itemLayout, clickListener));
        }
        return listMenu;
    }

    /**
     * Permet de générer une ligne pour un type de tri possible
     *
     * @param sortParam, type de tri
     * @return Un layout contenant un texte correspondant au type de tri
     */
    private View generateFilterLine(SearchRequestGenerator.SortParam sortParam) {
        // Inflated without a parent. Only the line that matches the active sort gets the RCCommons
        // colour.
        final LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.catalogue_filter_above_line, null, false);
        final TextView txtView = itemLayout.findViewById(R.id.text);
        txtView.setText(sortParam.getLib(CatalogueActivity.this));
        if (sortParam == typeTri) {
            txtView.setTextColor(ContextCompat.getColor(getApplicationContext(), RCCommons.getColor()));
        }
        return itemLayout;
    }

//region [GESTION DES DRAWER]

    /**
     * Permet de charger les marques dans le drawer de droite
     */
    private void loadBrands() {
        // With no brands, the list view is hidden and the no-result view shown. The remove
        // button's visibility follows the current selection, and both buttons are rebound to the
        // brand handlers.
        if (listMarques.size() > 0) {
            viewNoResultFilters.setVisibility(View.GONE);
            listViewRightFilters.setAdapter(new MarqueFiltreAdapter(this, listMarques, onCheckedListener));
        } else {
            listViewRightFilters.setVisibility(View.GONE);
            viewNoResultFilters.setVisibility(View.VISIBLE);
        }
        btnRemoveFilters.setVisibility(selectedBrandIds.isEmpty() ? View.GONE : View.VISIBLE);
        btnRemoveFilters.setOnClickListener(onClickSupprimerFiltresMarques);
        btnApplyFilter.setOnClickListener(onClickAppliquerFiltresMarques);
    }

    /**
     * Permet de charger les filtres dans le drawer de droite
     */
    private void loadFilters() {
        // The remove button is hidden whatever filters are selected, and only the apply button is
        // rebound. The remove button keeps the listener that loadBrands set.
        btnRemoveFilters.setVisibility(View.GONE);
        viewNoResultFilters.setVisibility(View.GONE);

        // The adapter gets the shared ArticleFilters list; clearMetaFilters resets the selected
        // flag on those same objects.
        listViewRightFilters.setAdapter(new FiltresAdapter(this, ArticleFilters.getAll(), onFiltreChecked));
        listViewRightFilters.setVisibility(View.VISIBLE);
        btnApplyFilter.setOnClickListener(onClickAppliquerFiltres);
    }
//endregion

    /**
     * Lorsqu'un code barre est scanné
     *
     * @param barcode, code barre scanné
     */
    @Override
    protected void onBarcodeScanned(String barcode) {
        super.onBarcodeScanned(barcode);
        // The scan flags a search and sets isScanner, so refreshListArticlesEnfant also builds the
        // barcode query. Setting the text programmatically does not change focus, so the focus
        // listener does not wipe it.
        isRecherche = true;
        isScanner = true;
        edtSearchBar.setText(barcode);
        imgClearSearch.setVisibility(View.VISIBLE);
        refreshCatalogue();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops messages reaching a destroyed activity's listener.
        RoverCashMessageService.getInstance().unregister(catalogueHandler);
        super.onDestroy();
    }

    /**
     * Rafraichir le nombre d'articles dans le panier
     */
    private void refreshNbArticlesPanier() {
        // The cart summary text comes from the current document holder.
        txtArticlesPanier.setText(RCDocHolder.getInstance().getResumePanier(getActivity()));
    }

    private void initSearchBar() {
        // Existing text is written back trimmed, and the clear icon follows whether any text
        // remains.
        String searchText = edtSearchBar.getText().toString().trim();
        if (StringUtils.isNotBlank(searchText)) {
            edtSearchBar.setText(searchText);
            imgClearSearch.setVisibility(View.VISIBLE);
        } else {
            imgClearSearch.setVisibility(View.GONE);
        }
    }

    /**
     * Rafraichir les categories qui apparaissent dans le drawer de gauche
     */
    public void refreshCategsListMenu(boolean refreshCateg) {
        // When refreshCateg is true, or no adapter exists yet, the menu is rebuilt from CATEG_ALL
        // plus the root categories. Otherwise the adapter is kept: the selected category is
        // expanded and scrolled to if it is collapsed, then marked as selected.
        CategFilterAdapter adapter = (CategFilterAdapter) lstViewCategories.getAdapter();
        if (adapter == null || refreshCateg) {
            final List<LMBCategArticle> categs = new ArrayList<>();
            categs.add(CATEG_ALL);
            categs.addAll(CategArticleUtils.getRacinesCateg());
            adapter = new CategFilterAdapter(categs, getLayoutInflater(), this, onClickItemCategs);
            lstViewCategories.setAdapter(adapter);
        } else {
            int position = adapter.getIndexCategInList(categSelected);
            LMBCategArticle c = adapter.getCategArticleList().get(position);
            if (c.getKeyValue() != 0 && !c.isExpanded()) {
                adapter.openExpand(position, true);
                lstViewCategories.smoothScrollToPosition(position);
            }
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    // region [Filtrage des articles]

    public void clearMetaFilters() {
        // Resets the brand selection (reloading the brands), the filter list, each shared filter's
        // selected flag and the category. The sort and the search text are left as they are.
        refreshBrandList();
        listFiltresSelected = new ArrayList<>();
        for (LMBArticleFilter af : ArticleFilters.getAll()) {
            af.setSelected(false);
        }
        categSelected = CATEG_ALL;
    }

    /**
     * Génère une requête à partir d'un formulaire et/ou d'un texte saisi
     */
    public String generateRequest() {
        // The fourth argument is true only when no text search is active and the stock filter is
        // not selected. The final false is what distinguishes this query from
        // generateBarCodeRequest.
        String text = edtSearchBar.getText().toString();
        String where = SearchRequestGenerator.generateWhereClauseTabModeCatalog(
                text, listFiltresSelected, selectedBrandIds,
                !isRecherche && !listFiltresSelected.contains(ArticleFilters.stockFilter), isArchive, false);

        return SearchRequestGenerator.generateRequestCatalog(where, categSelected, typeTri);
    }

    public String generateBarCodeRequest() {
        String text = edtSearchBar.getText().toString();
        // Same inputs as generateRequest, except the final flag is true.
        String where = SearchRequestGenerator.generateWhereClauseTabModeCatalog(
                text, listFiltresSelected, selectedBrandIds,
                !isRecherche && !listFiltresSelected.contains(ArticleFilters.stockFilter), isArchive, true);

        return SearchRequestGenerator.generateRequestCatalog(where, categSelected, typeTri);
    }

    private void refreshListArticlesEnfant() {
        String query = generateRequest();
        String queryBarcode = generateBarCodeRequest();
        // List mode always uses one column; grid mode asks CatalogueAffichageParams with 0.75f.
        int columnCount = 1;
        boolean isListMode = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CATALOGUE_PREF_DISPLAY).matches("catalogue_pref_display_liste");
        if (!isListMode) {
            columnCount = CatalogueAffichageParams.getNbColumn(CatalogueActivity.this, 0.75f);
        }
        // The header list is hidden and a new adapter replaces the grid's previous one on each
        // refresh.
        shortRecyclerViewArticles.setVisibility(View.GONE);
        recyclerViewArticles.setVisibility(View.VISIBLE);
        recyclerViewArticles.setNumColumns(columnCount);
        // Once isScanner is set, the adapter receives both the normal query and the barcode query.
        if (isScanner) {
            recyclerViewArticles.setAdapter(new ArticleGridAdapter(this, recyclerViewArticles, noResult, query, queryBarcode));
        } else {
            recyclerViewArticles.setAdapter(new ArticleGridAdapter(this, recyclerViewArticles, noResult, query));
        }
    }

//endregion [Filtrage des articles]

//region [Gestion listeners]

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the request code, including codes passed to super, the method ends by
        // rebuilding the category menu and refreshing the grid.
        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
        if (requestCode == FicheArticle.REQUEST_VIEW_ARTICLE) {
            if (resultCode == FicheArticle.REFRESH_CATALOGUE) { //On met à jour l'ACCUEIL
                needRefresh = true;
                setResult(REFRESH_CATALOGUE);
                refreshAccueilCatalogue();
            } else if (resultCode == FicheArticle.ARTICLE_ADDED_TO_CART) {
                refreshNbArticlesPanier();
            }

            // Its boolean result, combined with RESULT_CANCELED, decides below whether needRefresh
            // is cleared.
            boolean isArticleModifAndNeedRefreshCatalog = FicheArticle.manageResult(this, resultCode, data, new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
                @Override
                public void onValidated() {
                    // The article whose line the sheet added, as FicheArticle.manageResult finds it.
                    article = RCDocHolder.getInstance().getCurrentDoc().getDocLineByID(data.getLongExtra(FicheArticle.ASSOCIATED_ARTICLE_LINE_ID, 0)).getArticle();
                    onArticleAddedOrUpdated();
                }
            });
            // A cancelled sheet that changed nothing skips the next content reload in onResume.
            if (!isArticleModifAndNeedRefreshCatalog && resultCode == RESULT_CANCELED) {
                needRefresh = false;
            }

        } else if (requestCode == REQUEST_CREATE_ARTICLE) {
            // The creation screen's result codes are the constants of this class:
            // REQUEST_CATALOGUE triggers a refresh and propagates it, while REFRESH_CATALOGUE
            // clears needRefresh.
            if (resultCode == REQUEST_CATALOGUE) {
                needRefresh = true;
                setResult(REFRESH_CATALOGUE);
                refreshAccueilCatalogue();
            } else if (resultCode == REFRESH_CATALOGUE) {
                needRefresh = false;

            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        refreshCategsListMenu(true);
        refreshCatalogue();
    }

    private void onArticleAddedOrUpdated() {
        // Posts an info message, shows the add toast, sends the article to the displayer manager
        // and broadcasts UPDATE_ARTICLE.
        RoverCashMessageService.getInstance().postInfo(getResources().getString(R.string.product_added_in_ticket));
        // article is the article of the line whose associated articles were just validated.
        UiUtils.displayToastAddArticle(CatalogueActivity.this, article);
        LMBDisplayerManager.getInstance().post(article, 1f);
        refreshAccueilCatalogue();
    }

    /**
     * getContentLayout already loads the content, so the first onResume skips loadContent and
     * later resumes run it.
     */
    boolean isFirstLaunch = true;
    /**
     * Set by results and messages that change articles; loadContent does nothing while it is
     * false.
     */
    boolean needRefresh = true;

    @Override
    protected void onResume() {
        super.onResume();
        refreshCategSelected();
        refreshNbArticlesPanier();
        // The handler is created once and reused, so the same instance is registered on each
        // resume.
        if (catalogueHandler == null) {
            catalogueHandler = new CatalogueHandler(handlerListener);
        }
        RoverCashMessageService.getInstance().register(catalogueHandler);
        if (!isFirstLaunch) {
            loadContent();
        }

        isFirstLaunch = false;
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        // Only a Star favourite printer gets the barcode listener.
        if (printer instanceof LMBStarPrinter) {
            printer.setBarcodeListener(onBarCodeListener);
        }
        scanner.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with scanner.start in onResume.
        scanner.destroy();
    }

    private BarCodeListener onBarCodeListener = new BarCodeListener() {
        @Override
        public void onBarCodeScanned(String string) {
            // Unlike onBarcodeScanned, this sets neither isRecherche nor isScanner, so the queries
            // keep the previous flags.
            edtSearchBar.setText(string);
            imgClearSearch.setVisibility(View.VISIBLE);
            refreshCatalogue();
        }
    };

    public void clearCatalogue() {
        // Clears the text and every filter, then rebuilds both the grid and the category menu.
        edtSearchBar.setText("");
        imgClearSearch.setVisibility(View.GONE);
        clearMetaFilters();
        refreshCatalogue();
        refreshCategsListMenu(true);
    }

    private void refreshCatalogue() {
        // LIMIT 1 inside the condition keeps the count cheap. When no article with systeme = 0
        // exists, the empty-catalogue view replaces the container and no query is run.
        if (QueryExecutor.getCountOf("articles", "systeme = 0 LIMIT 1") == 0) {
            noArticleView.setVisibility(View.VISIBLE);
            containerCatalogue.setVisibility(View.GONE);
        } else {
            noArticleView.setVisibility(View.GONE);
            containerCatalogue.setVisibility(View.VISIBLE);
            refreshListArticlesEnfant();
        }
    }

    private void refreshAccueilCatalogue() {
        // An UPDATE_ARTICLE message is the one CatalogueHandler handles as an article update, so this also
        // reaches this activity's own handler while it is registered. The message has no obj, so
        // onArticleUpdated sets needRefresh but does not reload the content.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.UPDATE_ARTICLE);
        RoverCashMessageService.getInstance().post(msg);
    }

    private CategFilterAdapter.OnClickItemCategs onClickItemCategs = new CategFilterAdapter.OnClickItemCategs() {
        @Override
        public void onClickExpand(LMBCategArticle categ, boolean isExpended) {
            // Expanding or collapsing a category is only logged; it does not change the selection.
            Log_User.logClick(Log_User.Element.CATALOGUE_CLICK_CATEGORIE
                    , categ.getLibelle(getBaseContext())
                    , isExpended ? "ouverture" : "fermeture");
        }

        @Override
        public void onClickNomCateg(LMBCategArticle categ, boolean isExpended) {
            Log_User.logClick(Log_User.Element.CATALOGUE_CLICK_CATEGORIE
                    , categ.getLibelle(getBaseContext())
                    , isExpended ? "ouverture" : "fermeture");
            // The reference comparison relies on categories coming from the adapter list. Choosing
            // a new category ends the text-search flag, which changes the stock argument of
            // generateRequest.
            if (categ != categSelected) {
                isRecherche = false;
                categSelected = categ;
                refreshCatalogue();
            }
        }
    };

    //endregion


    //region [Envoi de messages]

    private static class CatalogueHandler extends MSHandler {

        /**
         * Set once in the constructor and never replaced.
         */
        private CatalogueHandlerListener handlerListener;

        public CatalogueHandler(CatalogueHandlerListener l) {
            // The handler only receives UPDATE_ARTICLE, BRAND_ADDED and DATA messages from the message service. A new
            // code must be added here as well as in handle().
            super(CatalogueActivity.class,
                    new int[]{
                            MSMasks.UPDATE_ARTICLE,
                            MSMasks.BRAND_ADDED,
                            MSMasks.DATA
                    });
            handlerListener = l;
        }

        @Override
        public void handle(android.os.Message msg) {
            // DATA refreshes the cart count and UPDATE_ARTICLE passes on any obj. BRAND_ADDED is
            // ignored unless its obj is an LMBConstructeur.
            if (msg.what == MSMasks.DATA) {
                handlerListener.refreshNbArticles();
            } else if (msg.what == MSMasks.UPDATE_ARTICLE) {
                handlerListener.onArticleUpdated(msg.obj);
            } else if (msg.what == MSMasks.BRAND_ADDED && msg.obj instanceof LMBConstructeur) {
                handlerListener.onMarqueAded((LMBConstructeur) msg.obj);
            }
        }
    }

    /**
     * Runs inside the activity, so it can reach the views and the flags directly.
     */
    private CatalogueHandlerListener handlerListener = new CatalogueHandlerListener() {
        @Override
        public void refreshNbArticles() {
            refreshNbArticlesPanier();
        }

        @Override
        public void onArticleUpdated(Object data) {
            // Every article update marks the content for reload and sets the result. An immediate
            // reload happens only when the message carries Boolean true.
            needRefresh = true;
            setResult(REFRESH_CATALOGUE);
            refreshNbArticlesPanier();
            if (data instanceof Boolean && (boolean) data) {
                loadContent();
            }
        }

        @Override
        public void onMarqueAded(LMBConstructeur constructeur) {
            // contains uses equals. The brand is added to the list only, without rebuilding the
            // drawer adapter.
            if (!listMarques.contains(constructeur)) {
                listMarques.add(constructeur);
            }
        }
    };

    /**
     * Callbacks through which the static handler reaches the activity.
     */
    private interface CatalogueHandlerListener {
        void refreshNbArticles();

        void onArticleUpdated(Object data);

        void onMarqueAded(LMBConstructeur constructeur);
    }
//endregion [Envoi de messages]

    @Override
    protected Class getPreviousClassActivity() {
        // The screen treated as previous for this activity.
        return AccueilActivity.class;
    }

    @Override
    public void finish() {
        super.finish();
        // Resets the selection flags on the shared ArticleFilters objects after finishing, so
        // later users of those filters do not inherit the selection.
        clearMetaFilters();
    }

    private void setAppiumIds() {
        // Attaches the Appium test ids to the header views and the add button.
        Appium.setId(edtSearchBar, AppiumId.CATALOGUE_EDT_SEARCH_BAR);
        Appium.setId(barCode, AppiumId.CATALOGUE_BTN_CODE_BAR_SCAN);
        Appium.setId(txtArticlesPanier, AppiumId.CATALOGUE_TXT_NB_ARTICLES_PANIER);
        Appium.setId(txtNewArticle, AppiumId.CATALOGUE_BTN_AJOUTER_ARTICLE);
    }


}
