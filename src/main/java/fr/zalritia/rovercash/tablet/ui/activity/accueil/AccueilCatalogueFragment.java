/*
 * Home catalogue panel of the tablet checkout screen, made of a search bar with barcode and RFID
 * buttons, a left column that shows either a category list or icon shortcuts, and a grid of
 * article thumbnails. Typed, keyed or scanned input reaches onBarcodeScanned, which either hands
 * off to UniversalSearch or builds an SQL query through searchAll, initArticleList,
 * setListOnConditions, doSearch and setAdapters. When a new search returns a single article,
 * loadTarifAndAddArticle or addArticleToDoc puts it in the current document, and onDataRefresh
 * asks the host to show the basket. The fields categSelected, categArianeSelected and
 * listCategsAriane hold the category path, isNewSearch allows a lone result to be added, and
 * keyEvent with the Timer lets text changes replay the last editor action. initView must run
 * before refresh, because refresh uses the views that initView looks up.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.catalogue.CatalogueAffichageParams;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.panier.shortcuts.ShortCutsDisplayer;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.adapter.UIRecherche;
import fr.zalritia.commons.graphics.typeface.ScannerBoutonCompoundView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.RFIDButton;
import fr.zalritia.commons.ui.adapter.UnlimitedBaseAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.universalSearch.UniversalSearch;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.commons.utils.SearchRequestGenerator;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.config.variable.datas.UniversalSearchListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBPromo;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.peripherique.PeripheriquesDeviceInitialisor;
import fr.zalritia.core.process.RechercheExterne;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.CodeBarreEAN;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.RCDocHolder;
import fr.zalritia.rovercash.tablet.ui.adapter.accueil.AccueilCategListAdapter;
import fr.zalritia.rovercash.tablet.ui.adapter.accueil.AccueilIconeListAdapter;
import fr.zalritia.rovercash.tablet.ui.adapter.accueil.ClientVignettesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements OnClickCateg so that the category list adapter built in setNavigationCategsMode can
 * call onClickCateg when a row is tapped.
 */
public class AccueilCatalogueFragment extends LMBRefreshFragments implements AccueilCategListAdapter.OnClickCateg {

    public static final int MAX_DOC_RESULT_SIZE = 5;
    public static final int MAX_CLIENT_RESULT_SIZE = 3;

    //Listes à gauche
    private ListView listViewCategs;
    /**
     * Category whose articles are listed in BARRE_CATEGORIE mode; a key value of 0 means no
     * category, and a blank search then lists favourites. initView sets it to categFavoris when
     * still null, so later reads of getKeyValue do not find null.
     */
    private LMBCategArticle categSelected;
    private LinearLayout filArianeContainer;
    private LinearLayout subCategsContainer;
    /**
     * Category whose active children fill the subcategory row; when it is null or has key 0,
     * initFilArianeAndSubCateg shows no subcategories.
     */
    private LMBCategArticle categArianeSelected;
    /**
     * Breadcrumb path from the first category clicked down to the current one. onClickCateg
     * replaces it, a breadcrumb click truncates it after the clicked entry, and a subcategory
     * click appends to it.
     */
    private List<LMBCategArticle> listCategsAriane;
    private LinearLayout searchBarTool;
    private ScannerBoutonCompoundView barcode;
    private RFIDButton btnRFID;
    private UIRecherche uiRecherche;

    //Liste articles à droite
    private AccueilVignettesAdapter accueilVignettesAdapter;
    private GridView lstMiniatures;
    private View noResult;

    /**
     * Set by every searchAll; the next tap on the search bar then empties the previous query once
     * and resets this flag.
     */
    private boolean searched;
    private ImageView imgPresentation;

    // ICONES
    private View layoutIconesCategs;
    private View separatorIconesCategs;

    private ConstraintLayout layout;

    private LMBSVProgressHUD progressHUD;

    private final ClientVignettesAdapter.OnClientUpdate onClientUpdate;

    /**
     * Favourites pseudo-category: the initial selection, and the first row of the category list
     * when PANIER_FAVORIS_ACTIVATED is on.
     */
    private LMBCategArticle categFavoris;
    private EditText searchBar;
    private View txtArticles;
    private View clearSearch;
    /**
     * Allows a lone search result to be added to the document automatically. onBarcodeScanned and
     * the editor action listener set it; doSearch clears it after such an add, and the
     * external-result callback clears it on any result.
     */
    private boolean isNewSearch = false;

    /**
     * Refresh codes read by refresh: 50 re-notifies adapters, 51 focuses the search bar, 52
     * empties it; any other code except 777 runs the full re-layout branch.
     */
    public static final int REFRESH_LISTENERS = 50;
    public static final int REFRESH_FOCUS = 51;
    public static final int CLEAR_SEARCH = 52;

    /**
     * Only stores state; no view exists until initView runs. categFavoris is resolved here so
     * initView can use it as the default selection.
     */
    public AccueilCatalogueFragment(AccueilActivity activity, ViewGroup container,
                                    OnDataRefresh onDataRefresh,
                                    final ClientVignettesAdapter.OnClientUpdate onClientUpdate) {
        super(activity, container, onDataRefresh);
        this.searched = false;
        this.listCategsAriane = new ArrayList<>();
        this.onClientUpdate = onClientUpdate;
        this.categFavoris = LMBCategArticle.getCategFavoris(getActivity());
    }

    private void focusSearchBar() {
        searchBar.requestFocus();
    }

    /**
     * Dispatches on data.code. The last branch rebuilds the whole panel for the current navigation
     * mode. After any branch the RFID button is refreshed and started, then hidden while the
     * terminal is not open.
     */
    @Override
    public void refresh(LMBRefreshData data) {
        if (data.code == REFRESH_LISTENERS) {
            accueilVignettesAdapter.notifyDataSetChanged();
            if (listViewCategs.getAdapter() != null) {
                ((AccueilCategListAdapter) listViewCategs.getAdapter()).notifyDataSetChanged();
            }
        } else if (data.code == 777) {
            // Code 777 reinstalls the icon shortcuts adapter, and only when the current mode is
            // ICONES; other modes ignore it.
            if (CatalogueAffichageParams.NavigationMode.currentModeIs(CatalogueAffichageParams.NavigationMode.ICONES)) {
                setNavigationIconesMode();
            }
        } else if (data.code == REFRESH_FOCUS) {
            focusSearchBar();
        } else if (data.code == CLEAR_SEARCH) {
            searchBar.setText("");
        } else {
            // Full re-layout: search bar visibility, hint and presentation image are set first, so
            // searches started by initImagePresentation run before the navigation column is
            // rebuilt.
            displaySearchBar();
            initSearchBarHint();
            initImagePresentation();
            this.searchBar.clearFocus();
            boolean navigationModeCateg = CatalogueAffichageParams.NavigationMode.currentModeIs(CatalogueAffichageParams.NavigationMode.BARRE_CATEGORIE);
            boolean navigationModeIcones = CatalogueAffichageParams.NavigationMode.currentModeIs(CatalogueAffichageParams.NavigationMode.ICONES);
            boolean navigationModeMiniatures = CatalogueAffichageParams.NavigationMode.currentModeIs(CatalogueAffichageParams.NavigationMode.FAVORIS);
            // param is read before the ConstraintSet is applied and is set back on the view below
            // for every mode.
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) layoutIconesCategs.getLayoutParams();
            // In category-bar mode the column's right edge is tied to the vertical guideline, and
            // width 0 makes it stretch up to that guideline.
            if (navigationModeCateg) {
                ConstraintSet cset = new ConstraintSet();
                cset.clone(layout);
                int containerId = R.id.layout_icones_categs;
                int targetId = R.id.guideline_separator_vertical;
                cset.connect(containerId, ConstraintSet.RIGHT, targetId, ConstraintSet.LEFT, 0);
                cset.applyTo(layout);
                ((ConstraintLayout.LayoutParams) layoutIconesCategs.getLayoutParams()).width = 0;
                setNavigationCategsMode();
            } else {
                // -1 is ConstraintLayout's unset value and removes the right constraint. Icon mode
                // then gets a fixed 100dp column; in favourites mode the column is hidden just
                // below.
                param.rightToLeft = -1;
                if (navigationModeIcones) {
                    param.width = DisplayUtils.convertDpToPixelInt(100, activity);
                    setNavigationIconesMode();
                }
            }

            layoutIconesCategs.setLayoutParams(param);
            // In FAVORIS mode the column, its separator, the category list, breadcrumb and
            // subcategory rows are all GONE; in the other modes they are all VISIBLE.
            ViewUtils.setViewsVisibleOnCondition(!navigationModeMiniatures, View.VISIBLE, View.GONE, layoutIconesCategs, separatorIconesCategs, listViewCategs, filArianeContainer, subCategsContainer);
            // Taking focus triggers searchBarFocusChangeListener, which empties the bar, so the
            // panel is left with an empty query ready for input.
            focusSearchBar();
        }
        // Runs for every refresh code, including 50, 51 and 52.
        btnRFID.updateView();
        btnRFID.start();
        if (!TerminalCaisseHolder.getInstance().isTerminalOpen()) {
            btnRFID.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between a still image and the thumbnail grid. Two template checks force a bundled
     * drawable. Otherwise, when PANIER_IMAGE_ACTIVATED is on and PANIER_IMAGE_FOND holds a path,
     * that file is loaded. A null or empty path, or the option being off, falls back to the grid
     * with a full blank search.
     */
    private void initImagePresentation() {
        if (ApplicationTemplate.isGL()) {
            imgPresentation.setImageDrawable(activity.getDrawable(R.drawable.image_panier_gl));
            displayImgPresentation();
        } else if (ConfigAPK.isIntersport()) {
            imgPresentation.setImageDrawable(activity.getDrawable(R.drawable.logo_intersport));
            displayImgPresentation();
        } else if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED)) {
            String imagePathPanier = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_IMAGE_FOND);
            if (imagePathPanier == null || imagePathPanier.isEmpty()) {
                displayMiniatures();
            } else {
                RCPicasso.get()
                        .load("file://" + imagePathPanier)
                        .noCache()
                        .into(imgPresentation);
                displayImgPresentation();
            }
        } else {
            displayMiniatures();
        }
    }

    /**
     * Hides the grid and every row tied to a query. Emptying the text fires searchTextWatcher,
     * which schedules nothing for blank text and hides the clear button.
     */
    private void displayImgPresentation() {
        this.imgPresentation.setVisibility(View.VISIBLE);
        ViewUtils.setViewsVisibility(View.GONE, lstMiniatures, clearSearch, txtArticles, filArianeContainer, subCategsContainer);
        searchBar.setText("");
    }

    /**
     * A null search text counts as blank in searchAll, so this lists favourites or all articles
     * according to the mode and selected category.
     */
    private void displayMiniatures() {
        this.imgPresentation.setVisibility(View.GONE);
        lstMiniatures.setVisibility(View.VISIBLE);
        searchAll(new LMDocument.SourceAddArticle(), null, false);
    }

    @Override
    public View initView() {
        // Inflated without attaching; the caller places the returned view. layout must be set
        // before displaySearchBar, which looks up a child of it.
        this.layout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.layout_accueil_catalogue, container, false);

        displaySearchBar();
        searchBar = layout.findViewById(R.id.filter_search);
        uiRecherche = new UIRecherche(searchBar,
                layout.findViewById(R.id.catalogue_loading_view),
                layout.findViewById(R.id.txt_loading),
                !PeripheriquesDeviceInitialisor.isPAX()
        );
        // Needs searchBar, so it must come after the lookup above.
        initSearchBarHint();
        clearSearch = layout.findViewById(R.id.clearSearch);

        this.barcode = layout.findViewById(R.id.search_bar_code_scan);
        // A successful RFID add only asks the host to show the basket; the grid here is left
        // unchanged.
        this.btnRFID = RFIDButton.createForPanier(activity, layout.findViewById(R.id.search_rfid_scan), new LMBAbstractDocument.RCResultAddArticleListener() {
            @Override
            public void onDone(long idAddedArticle) {
                onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
            }
        });
        this.searchBarTool = layout.findViewById(R.id.search_bar_tool);

        layoutIconesCategs = layout.findViewById(R.id.layout_icones_categs);
        separatorIconesCategs = layout.findViewById(R.id.separator_categs_icones);
        listViewCategs = layout.findViewById(R.id.list_view_categs_icones);
        filArianeContainer = layout.findViewById(R.id.chemin_categ_container);
        subCategsContainer = layout.findViewById(R.id.subcategs_container);
        // Keeps a selection made before a second initView and defaults to favourites otherwise.
        if (categSelected == null)
            categSelected = categFavoris;

        imgPresentation = layout.findViewById(R.id.accueil_img_presentation);
        lstMiniatures = layout.findViewById(R.id.accueil_liste_miniatures);
        lstMiniatures.setScrollingCacheEnabled(true);
        lstMiniatures.setDrawingCacheEnabled(true);
        lstMiniatures.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        txtArticles = layout.findViewById(R.id.accueil_lib_articles);
        noResult = layout.findViewById(R.id.catalogue_no_result);

        // Must come after every findViewById, because the listeners are attached to searchBar,
        // clearSearch and barcode.
        initListener();
        setAppiumIds();
        return layout;
    }

    @Override
    public Integer getIdFragment() {
        return ACCUEIL_CATALOGUE_FRAGMENT_ID;
    }

    private void initSearchBarHint() {
        searchBar.setHint(activity.getString(R.string.rechercher));
    }

    /**
     * Builds the category list from initCategs with the current category highlighted, then applies
     * PANIER_DEFAULT_CATEG as the selected id. The breadcrumb is drawn with addParentCateg false,
     * so an empty path stays empty instead of being seeded.
     */
    private void setNavigationCategsMode() {
        AccueilCategListAdapter accueilCategListAdapter = new AccueilCategListAdapter(getActivity(), initCategs(), getLayoutInflater(), categSelected.getKeyValue(), this);
        accueilCategListAdapter.setSelectedCategId(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_DEFAULT_CATEG));
        listViewCategs.setAdapter(accueilCategListAdapter);
        initFilArianeAndSubCateg(false);
    }


    /**
     * Fills the left column with shortcut icons whose callbacks act on this fragment. The home
     * shortcut refreshes with code -1, which matches none of the special codes, so it runs the
     * full re-layout and then shows the basket.
     */
    private void setNavigationIconesMode() {
        AccueilIconeListAdapter accueilCategListAdapter = new AccueilIconeListAdapter(activity, new ShortCutsDisplayer((RCFragmentActivity) activity) {
            @Override
            public void onClickAccueil() {
                AccueilCatalogueFragment.this.refresh(new LMBRefreshData(-1));
                AccueilCatalogueFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
            }

            @Override
            public void onClickAddArticle(LMBArticle article) {
                Panier.addArticleToCart(AccueilCatalogueFragment.this.activity, new LMDocument.SourceAddArticle(), article, new LMBAbstractDocument.RCResultAddArticleListener() {
                    @Override
                    public void onDone(long idAddedArticle) {
                        AccueilCatalogueFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
                    }
                }, 0);
            }

            @Override
            public void executeSearch(String column, String ids) {
                // ids must already be a parenthesised SQL list, e.g. column id_article and ids
                // "(3,7)" select the articles with ids 3 and 7.
                String requet = "SELECT DISTINCT articles.* FROM articles  WHERE articles." + column + " IN " + ids;
                // An empty search text makes withResult false in doSearch, so a shortcut listing
                // never adds an article automatically.
                AccueilCatalogueFragment.this.doSearch(new LMDocument.SourceAddArticle(), "", requet, false, null);
            }
        });
        listViewCategs.setAdapter(accueilCategListAdapter);
    }

    private void displaySearchBar() {
        // ACCUEIL_DISPLAY_SEARCH shows or hides the whole search area. This relies only on layout,
        // so it can run before searchBar is looked up.
        boolean displaySearch = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACCUEIL_DISPLAY_SEARCH);
        ViewUtils.setViewsVisibleOnCondition(displaySearch, layout.findViewById(R.id.layout_accueil_search));
    }

    /**
     * Variant that seeds an empty path with categSelected, used after category, breadcrumb and
     * subcategory clicks.
     */
    private void initFilArianeAndSubCateg() {
        initFilArianeAndSubCateg(true);
    }

    /**
     * Rebuilds both rows from scratch on each call. Each breadcrumb entry after the first is
     * preceded by " > ", e.g. path [Drinks, Sodas] shows "Drinks > Sodas". The first entry is
     * recognised by reference, not by equals. Subcategories of categArianeSelected are then read
     * from the database, one bordered bold label each.
     */
    private void initFilArianeAndSubCateg(boolean addParentCateg) {
        filArianeContainer.removeAllViews();
        subCategsContainer.removeAllViews();
        if (listCategsAriane.isEmpty() && addParentCateg) {
            listCategsAriane.add(categSelected);
        }
        for (LMBCategArticle categ : listCategsAriane) {
            if (categ != listCategsAriane.get(0)) {
                TextView txtSep = initTextView(" > ", 19, Gravity.CENTER, Color.DKGRAY, Typeface.NORMAL, null, 0);
                txtSep.setPadding(0, 0, 10, 0);
                filArianeContainer.addView(txtSep);
            }
            TextView txtCateg = initTextView(categ.getLibelle(activity), 17, Gravity.CENTER, Color.DKGRAY, Typeface.NORMAL, null, 0);
            txtCateg.setPadding(0, 0, 10, 0);
            filArianeContainer.addView(txtCateg);
            txtCateg.setOnClickListener(new OnClickCategAriane(categ));
            // indexOf returns the first match, so a category that appears twice in the path gets
            // the index of its first position.
            Appium.setId(txtCateg, Appium.AppiumId.ENCAISSEMENT_ITEM_FIL_ARIANE, listCategsAriane.indexOf(categ));
        }

        if (categArianeSelected != null && categArianeSelected.getKeyValue() != 0) {
            List<LMBCategArticle> scList = initListSubCategs();
            for (LMBCategArticle categ : scList) {
                TextView txtSubCateg = initTextView(
                        categ.getLibelle(activity),
                        17,
                        Gravity.CENTER,
                        Color.DKGRAY,
                        Typeface.BOLD,
                        ContextCompat.getDrawable(activity, R.drawable.dr_border_grey_solid_white),
                        15);
                txtSubCateg.setPadding(10, 10, 10, 10);
                subCategsContainer.addView(txtSubCateg);
                txtSubCateg.setOnClickListener(new OnClickSubCateg(categ));
                Appium.setId(txtSubCateg, Appium.AppiumId.ENCAISSEMENT_ITEM_SOUS_CATEGORIE, scList.indexOf(categ));
            }
        }
    }

    /**
     * Builds a single-line label that is ellipsized at the end, with wrap-content size and the
     * given right margin. A null background leaves the label without one, as for breadcrumb
     * entries.
     */
    private TextView initTextView(String text, float textSize, int gravity, int color, int style, Drawable background, int marginRight) {
        TextView txtSep = new TextView(activity);
        txtSep.setText(text);
        txtSep.setTextSize(textSize);
        txtSep.setGravity(gravity);
        txtSep.setTextColor(color);
        txtSep.setTypeface(null, style);
        txtSep.setBackground(background);
        txtSep.setMaxLines(1);
        txtSep.setEllipsize(TextUtils.TruncateAt.END);
        txtSep.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, marginRight, 0);
        txtSep.setLayoutParams(param);
        return txtSep;
    }

    private List<LMBCategArticle> initListSubCategs() {
        // Active direct children of categArianeSelected, e.g. key 12 gives
        // "parent_id_catalogue_categorie=12 AND actif != 0".
        String condition = "parent_id_catalogue_categorie=" + categArianeSelected.getKeyValue() + " AND actif != 0";
        return UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, condition));
    }

    /**
     * Wires the search bar's text, editor, focus and click handlers and the clear button. The scan
     * button is hidden on devices without a camera.
     */
    private void initListener() {
        this.searchBar.addTextChangedListener(searchTextWatcher);
        this.searchBar.setOnEditorActionListener(searchBarEditorActionListener);
        this.searchBar.setOnFocusChangeListener(searchBarFocusChangeListener);
        this.searchBar.setOnClickListener(searchBarClickListener);
        this.clearSearch.setOnClickListener(clearSearchListener);
        if (CameraScanner.hasCamera(activity)) {
            this.barcode.setOnClickListener(barcodeListener);
        } else {
            this.barcode.setVisibility(View.GONE);
        }
    }

    /**
     * Top-level categories (profondeur 0) whose actif column holds the text "true" or the number
     * 1, the two filters joined by OR, ordered by ordre_general. The favourites pseudo-category is
     * put first when PANIER_FAVORIS_ACTIVATED is on.
     */
    private List<LMBCategArticle> initCategs() {
        List<LMBCategArticle> categories = new ArrayList<>();
        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_FAVORIS_ACTIVATED)) {
            categories.add(categFavoris);
        }
        SearchEngine engine = new SearchEngine();
        engine.addFilter(new ColumnFilter("catalogue_categories", "profondeur", new UniqueValuable(0L)));
        MultiAbstractFilter multiAbstractFilter = new MultiAbstractFilter()
                .addFilter(new ColumnFilter("catalogue_categories", "actif", new UniqueValuable("true")))
                .addFilter(new ColumnFilter("catalogue_categories", "actif", new UniqueValuable(1L)));
        multiAbstractFilter.setSqliteSeparator(SearchEngine.SqliteSeparator.OR);
        engine.addFilter(multiAbstractFilter);

        categories.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, engine.generateWhereClause(), "ordre_general ASC ", "")));

        return categories;
    }

    private void searchAll(LMDocument.SourceAddArticle source, String nameToSearch, boolean searchBarcode) {
        searchAll(source, nameToSearch, searchBarcode, null);
    }

    /**
     * Shows the grid and marks that a search ran. A blank text keeps the breadcrumb rows in
     * category-bar mode and lists with an empty filter. A non-blank text hides those rows and
     * shows the articles label unless the panier image is enabled.
     */
    private void searchAll(LMDocument.SourceAddArticle source, String nameToSearch, boolean searchBarcode, UniversalSearchFunction.InternListener listener) {
        this.imgPresentation.setVisibility(View.GONE);
        lstMiniatures.setVisibility(View.VISIBLE);

        this.searched = true;
        ViewUtils.setViewsVisibility(View.GONE, txtArticles);
        if (StringUtils.isBlank(nameToSearch)) {//Si la recherche est vide on peut afficher les catégories (si le mode d'affichage est BARRE_CATEGORIE)
            boolean navigationModeCateg = CatalogueAffichageParams.NavigationMode.currentModeIs(CatalogueAffichageParams.NavigationMode.BARRE_CATEGORIE);
            ViewUtils.setViewsVisibleOnCondition(navigationModeCateg, View.VISIBLE, View.GONE, filArianeContainer, subCategsContainer);
            initArticleList(source, "", searchBarcode, listener);
        } else {
            ViewUtils.setViewsVisibility(View.GONE, filArianeContainer, subCategsContainer);
            int visibility = !RoverCashVariableInstance.PANIER_IMAGE_ACTIVATED.get() ? View.VISIBLE : View.GONE;
            txtArticles.setVisibility(visibility);
            // Single quotes are doubled for an SQL literal, e.g. O'Neil becomes O''Neil; the
            // barcode fallback in doSearch reverses this before calling back here, so quotes are
            // not doubled twice.
            initArticleList(source, nameToSearch.replaceAll("'", "''"), searchBarcode, listener);
        }
    }

    /**
     * Hides the no-result view until the adapter reports. For an EAN-13 code only the barcode
     * clause uses the reference returned by getCodeBarreRef; the text clause keeps the raw text.
     */
    private void initArticleList(LMDocument.SourceAddArticle source, String searchText, boolean isBarcode, UniversalSearchFunction.InternListener listener) {
        this.noResult.setVisibility(View.GONE);

        CodeBarreEAN cbe = CodeBarreEAN.get(searchText);
        String searchValue = searchText;
        if (cbe.isEan13()) {
            searchValue = cbe.getCodeBarreRef();
        }

        String whereClause = (!isBarcode)
                ? generateWhereClause(searchText)
                : generateWhereClauseBarCode(searchValue);
        setListOnConditions(source, searchText, whereClause, isBarcode, listener);
    }

    private String generateWhereClauseBarCode(String searchValue) {
        return SearchRequestGenerator.generateWhereClauseBarCode(searchValue);
    }

    private String generateWhereClause(String searchText) {
        return SearchRequestGenerator.generateWhereClause(searchText, StringUtils.isBlank(searchText));
    }

    private void setListOnConditions(LMDocument.SourceAddArticle source, String nameToSearch, String whereClause, boolean isBarcode, UniversalSearchFunction.InternListener listener) {
        // Builds the final query. Case 1: blank text and either category-bar mode with key 0, or
        // favourites mode with a non-empty favourites holder; this gives the favourites join, or
        // null when articles_favoris has no rows. Case 2: category-bar mode with key above 0 gives
        // articles whose principal category is active and matches the category condition. Case 3:
        // all articles with the where clause, which includes FAVORIS mode with an empty holder.
        int itemSize = CatalogueAffichageParams.getItemSize(getActivity());
        lstMiniatures.setColumnWidth(itemSize);

        boolean isBlank = StringUtils.isBlank(nameToSearch);
        boolean navigationModeCateg = CatalogueAffichageParams.NavigationMode.currentModeIs(CatalogueAffichageParams.NavigationMode.BARRE_CATEGORIE);
        // Reads categSelected without a null check; initView's default covers this.
        boolean aucunecategSelected = categSelected.getKeyValue() == 0;
        boolean navigationModeFavoris = CatalogueAffichageParams.NavigationMode.currentModeIs(CatalogueAffichageParams.NavigationMode.FAVORIS);
        boolean emptyListFavoris = ListFavorisHolder.getInstance().getList().isEmpty();

        //si c'est vide -> afficher que les favoris ou toute cat selon bool favoris
        String requete = (isBlank && ((navigationModeCateg && aucunecategSelected) || (navigationModeFavoris && !emptyListFavoris)))//Si la recherche est vide + cat == 0 = afficher que les favoris
                ? QueryExecutor.rawSelectValues("SELECT id_article FROM articles_favoris ORDER BY ordre").isEmpty() ? null : "SELECT DISTINCT articles.* FROM articles  JOIN articles_favoris a_f  ON articles.id_article = a_f.id_article  GROUP BY articles.id_article ORDER BY CAST(a_f.ordre AS INTEGER) "
                : navigationModeCateg && categSelected.getKeyValue() > 0 //Si une cat est selectionné, seul les articles de la cat seront récupéré
                ? "SELECT DISTINCT articles.* FROM articles "
                + " INNER JOIN articles_categories ON articles.id_article = articles_categories.id_article AND articles_categories.principal != 0 "
                + " INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie AND ( catalogue_categories.actif != 'false' AND catalogue_categories.actif != 0) "
                + SearchRequestGenerator.getCategoryCondition(categSelected)
                + whereClause
                : "SELECT DISTINCT articles.* FROM articles " + whereClause;

        doSearch(source, nameToSearch, requete, isBarcode, listener);
    }

    /**
     * Starts an adapter load and picks what happens when rows arrive. The text listener may switch
     * to external results and adds a lone match on a new non-blank search. The barcode listener
     * adds an exact single hit or falls back to a text search. Both report to the universal-search
     * listener when one is given, and both give focus back to the search bar.
     */
    private void doSearch(LMDocument.SourceAddArticle source, String nameToSearch, String requete, boolean isBarcode, UniversalSearchFunction.InternListener listener) {
        UnlimitedBaseAdapter.onListLoadedListener onListLoaded = new UnlimitedBaseAdapter.onListLoadedListener() {
            @Override
            public <T> void onListLoaded(int size, List<T> list) {
                uiRecherche.onEnd();
                boolean withResult = StringUtils.isNotBlank(nameToSearch);
                // When RechercheExterne.isUsed accepts the local rows, the grid is handed to an
                // external adapter, and results arrive later through the Result callback instead
                // of here.
                if (RechercheExterne.isUsed(list, nameToSearch)) {
                    noResult.setVisibility(View.GONE);
                    uiRecherche.setLoading(activity.getString(R.string.recherche_externe_encours));

                    AccueilArticlesExternesAdapter externesAdapter = new AccueilArticlesExternesAdapter(getActivity(), lstMiniatures, noResult, uiRecherche.loadingView, source, onDataRefresh, new RechercheExterne.Result() {
                        @Override
                        public void run(List<ArticleExterne> list) {
                            uiRecherche.onEnd();
                            // isNewSearch is cleared after any external result, while the local
                            // branch below clears it only after adding an article.
                            if (isNewSearch) {
                                if (list.size() == 1) {
                                    //Si c'est une nouvelle recherche et qu'on a trouvé qu'un seul article, on l'ajoute directement
                                    addArticleToDoc(source, list.get(0), nameToSearch);
                                }
                                isNewSearch = false;
                            }
                            if (listener != null) {
                                if (list.size() > 0) {
                                    listener.onDone();
                                } else {
                                    listener.onNothingFound();
                                }
                            }
                        }
                    });
                    lstMiniatures.setAdapter(externesAdapter);
                } else {
                    if (withResult) {
                        //si seulement un article renvoyé, l'ajouter au panier
                        if (isNewSearch && size == 1) {
                            // The casts assume the adapter delivers rows as HashMaps; the whole
                            // list goes along so prices and promotions are loaded for the same
                            // set.
                            loadTarifAndAddArticle((HashMap<String, Object>) list.get(0), (List<HashMap<String, Object>>) list, nameToSearch, source);
                            isNewSearch = false;
                        }
                    }

                    if (listener != null) {
                        if (size > 0) {
                            listener.onDone();
                        } else {
                            listener.onNothingFound();
                        }
                    }
                }
                focusSearchBar();
            }
        };

        if (isBarcode) {
            onListLoaded = new UnlimitedBaseAdapter.onListLoadedListener() {
                @Override
                public <T> void onListLoaded(int size, List<T> list) {
                    uiRecherche.onEnd();
                    // Example: a scan matching 0 or 2 articles turns into a text search on the
                    // same value; isNewSearch is still true, so a lone text match is then added.
                    if (size == 1) {
                        loadTarifAndAddArticle((HashMap<String, Object>) list.get(0), (List<HashMap<String, Object>>) list, nameToSearch, source);
                        isNewSearch = false;
                        if (listener != null) {
                            listener.onDone();
                        }
                    } else {
                        searchAll(source, nameToSearch.replace("''", "'"), false, listener);
                    }
                    focusSearchBar();
                }
            };
        }

        imgPresentation.setVisibility(View.GONE);
        lstMiniatures.setVisibility(View.VISIBLE);

        uiRecherche.setLoading(activity.getString(R.string.recherche_encours));
        // requete may be null when case 1 of setListOnConditions finds no favourites rows; it is
        // passed to the adapter as is.
        setAdapters(source, requete, onListLoaded);

        if (StringUtils.equalsIgnoreCase(RoverCashVariableInstance.ROVERCASH_SELLIN_MODE.get(), "rovercash_drag_mode")) {
            //Pas de gestion clics, c'est le drag and drop qui fait foi
            lstMiniatures.setOnItemClickListener(null);
        }
    }

    /**
     * One adapter instance is reused; later calls only swap its query through refreshRequest. The
     * parameter holds the full query, not only a clause. The load listener is replaced on every
     * call, so only the latest search's callback is attached.
     */
    private void setAdapters(LMDocument.SourceAddArticle source, String whereClause, UnlimitedBaseAdapter.onListLoadedListener onListLoadedListener) {
        if (accueilVignettesAdapter == null) {
            accueilVignettesAdapter = new AccueilVignettesAdapter(activity, lstMiniatures, noResult, source, whereClause, onDataRefresh);
        } else {
            accueilVignettesAdapter.refreshRequest(source, whereClause);
        }
        lstMiniatures.setAdapter(accueilVignettesAdapter);
        accueilVignettesAdapter.setOnListLoadedListener(onListLoadedListener);
    }

    //Catalogue = List<HashMap<String, Object>>
    private void loadTarifAndAddArticle(HashMap<String, Object> datas, List<HashMap<String, Object>> catalogue, String searchText, LMDocument.SourceAddArticle source) {
        LMBArticle article = new LMBArticle();
        article.setDatas(datas);
        ArticleTarifPromoLoader.loadTarifAndPromo(catalogue, activity, articleTarifPromoHashMap -> {
            if (articleTarifPromoHashMap.containsKey(article.getKeyValue()) && articleTarifPromoHashMap.get(article.getKeyValue()) != null) {
                HashMap<String, Object> articleTarifPromo = articleTarifPromoHashMap.get(article.getKeyValue());
                ArticleTarif tarif = (ArticleTarif) articleTarifPromo.get("key_tarifs");
                if (tarif != null) {
                    article.forceTarif(tarif);
                }
                article.forcePromo((LMBPromo) articleTarifPromo.get("key_promos"));
                addArticleToDoc(source, article, searchText);
            }
        });
    }

    private void addArticleToDoc(LMDocument.SourceAddArticle source, LMBArticle article, String searchText) {
        // Adds to the current document, which getNonNullCurrentDoc supplies, passing the value
        // CodeBarreEAN computes from the searched text and article. The basket refresh carries the
        // new line's id.
        Panier.addArticleToCartNoDefaultQty(activity, RCDocHolder.getInstance().getNonNullCurrentDoc(), source, article, CodeBarreEAN.get(searchText).execute(article), new LMBAbstractDocument.RCResultAddArticleListener() {
            @Override
            public void onDone(long idAddedArticle) {
                onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER, Long.valueOf(idAddedArticle)));
            }
        }, 0);
    }


    /**
     * Entry point for scanned or typed input; it is ignored while showLoading has disabled the
     * bar. A blank argument falls back to the bar's text. With the LMB profile active the value
     * goes to UniversalSearch with a loading overlay; otherwise a barcode-mode search runs with
     * the value and input mode recorded in the source.
     */
    public void onBarcodeScanned(String toSearch, final LMDocument.SourceAddArticle.ModeSaisie mode) {
        if (!searchBar.isEnabled()) return;
        isNewSearch = true;
        String searchValeur = toSearch;
        if (StringUtils.isBlank(toSearch) && StringUtils.isNotBlank(searchBar.getText().toString())) {
            searchValeur = searchBar.getText().toString();
        }
        if (StringUtils.isNotBlank(searchValeur) && ProfileHolder.isActiveProfileLMB()) {
            searchBar.setText(searchValeur);
            showLoading();
            UniversalSearch.executeSearch(activity, searchValeur, mode, universalSearchListener);
        } else if (ProfileHolder.isActiveProfileLMB() && StringUtils.isNotBlank(searchBar.getText().toString())) {
            showLoading();
            UniversalSearch.executeSearch(activity, searchValeur, mode, universalSearchListener);
        } else {
            LMDocument.SourceAddArticle sourceAddArticle = new LMDocument.SourceAddArticle();
            sourceAddArticle.setValeurSaisie(searchValeur);
            sourceAddArticle.setModeSaisie(mode);
            searchAll(sourceAddArticle, searchValeur, true);
        }

    }

    /**
     * Last key event seen by the editor action listener. It is left set when that call returns
     * early, cleared once a call goes through, and replayed by refreshTimerForSearch while set.
     */
    private KeyEvent keyEvent = null;

    /**
     * Callbacks from UniversalSearch. Those that end the operation hide the loading overlay;
     * onArticleAdded, onClientAdded and onDone also empty the bar, while onArticlesFound and
     * onNothingFound keep the text. Several of them post their UI work through runOnUiThread.
     */
    private UniversalSearchListener universalSearchListener = new UniversalSearchListener() {
        @Override
        public void executeClassicSearch(String toSearch, LMDocument.SourceAddArticle sourceAddArticle, UniversalSearchFunction.InternListener listener) {
            AccueilCatalogueFragment.this.searchAll(sourceAddArticle, toSearch, false, listener);
        }

        @Override
        public void onArticlesFound(final LMDocument.SourceAddArticle sourceAddArticle, List<LMBArticle> articles) {
            hideLoading(false);
            List<Long> ids = new ArrayList<>();
            for (LMBArticle article : articles) {
                ids.add(article.getKeyValue());
            }
            // Turns the id list into an SQL list, e.g. [4, 9] becomes "(4, 9)".
            final String requet = "SELECT DISTINCT articles.* FROM articles  WHERE articles.id_article IN " + ids.toString().replace("[", "(").replace("]", ")");
            AccueilCatalogueFragment.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doSearch(sourceAddArticle, "", requet, false, null);
                }
            });
        }

        @Override
        public void onArticleAdded(long idArticleAdded) {
            hideLoading(true);
            onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER, Long.valueOf(idArticleAdded)));
        }

        @Override
        public void onClientAdded(final Client client) {
            hideLoading(true);
            activity.runOnUiThread(() -> new MessagePopupNice(client.getDisplayableName(), activity.getString(R.string.client_added_to_vente))
                    .show(activity));
            onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
        }

        @Override
        public void onCouponApplied() {
            activity.runOnUiThread(() -> new MessagePopupNice("", activity.getString(R.string.coupon_applique))
                    .show(activity));
            onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
        }

        @Override
        public void onNothingFound() {
            activity.runOnUiThread((Runnable) () -> {
                hideLoading(false);
            });
        }

        @Override
        public void afficheMessage(final int message, final Object... params) {
            activity.runOnUiThread((Runnable) () -> {
                new MessagePopupNice(activity.getString(message, params), activity.getString(R.string.information)).show(activity);
            });
        }

        @Override
        public void onDone() {
            AccueilCatalogueFragment.this.hideLoading(true);
        }
    };

    /**
     * Disabling the bar makes onBarcodeScanned ignore further input until hideLoading, except on
     * PAX devices where the bar stays enabled. The null check keeps at most one overlay shown at a
     * time.
     */
    private void showLoading() {
        if (!PeripheriquesDeviceInitialisor.isPAX())
            searchBar.setEnabled(false);
        if (progressHUD == null) {
            progressHUD = new LMBSVProgressHUD(activity).showInView(300);
        }
    }

    /**
     * Dismisses and drops the overlay so that the next showLoading creates a new one, then
     * re-enables the bar and empties it when clearText is true.
     */
    private void hideLoading(boolean clearText) {
        if (progressHUD != null) {
            progressHUD.dismiss();
            progressHUD = null;
        }
        if (!PeripheriquesDeviceInitialisor.isPAX())
            searchBar.setEnabled(true);
        if (clearText && searchBar != null) {
            searchBar.getText().clear();
        }
    }

    //////////////////////////////////////////////  LISTENER    //////////////////////////////////////////////////////
    private Timer timer = new Timer();
    /**
     * Non-blank edits restart the 500 ms debounce timer. The clear button is INVISIBLE rather than
     * GONE for blank text, so the layout keeps its space.
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtils.isNotBlank(s)) {
                refreshTimerForSearch();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            ViewUtils.setViewsVisibleOnCondition(StringUtils.isNotBlank(searchBar.getText().toString()), View.VISIBLE, View.INVISIBLE, clearSearch);
        }
    };

    private final View.OnClickListener barcodeListener = new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_CODE_BARRE_SCANNER) {
        @Override
        public void performClick(View v) {
            ((AccueilActivity) getActivity()).requestBarcodeScan();
        }
    };

    /**
     * Filters repeated triggers before starting a search. An event whose down time equals that of
     * the last handled one is taken as the ACTION_UP copy of the same key press and skipped.
     * Actions other than down or up are skipped. The same text within 100 ms is skipped. A null
     * event means the keyboard's action button and gives mode keyed; a key event gives mode
     * scanned.
     */
    private final TextView.OnEditorActionListener searchBarEditorActionListener = new TextView.OnEditorActionListener() {
        String lastText = "";
        long downTime;
        long lastCall = 0;

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            isNewSearch = true;
            // Stored before the checks, so an early return leaves it set for the timer to replay.
            keyEvent = event;
            if (event != null) {
                boolean isCopy = downTime == event.getDownTime();
                if ((event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_UP) || isCopy) {
                    return true;
                }
            }
            String text = searchBar.getText().toString();
            long now = System.currentTimeMillis();
            if (text.equals(lastText) && now - lastCall < 100) {
                return true;
            }
            keyEvent = null;
            lastCall = now;
            lastText = text;
            KeyboardUtils.hideKeyboard(getActivity(), searchBar);
            LMDocument.SourceAddArticle.ModeSaisie modeSaisie = event == null ? LMDocument.SourceAddArticle.ModeSaisie.keyed : LMDocument.SourceAddArticle.ModeSaisie.scanned;
            Log_User.logSaisie(Log_User.Element.ACCUEIL_CATALOGUE_SAISIE_SEARCH_BAR, searchBar.getText().toString(), modeSaisie.name());
            onBarcodeScanned(searchBar.getText().toString(), modeSaisie);

            if (event != null && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
                // Recorded after the search, so the matching ACTION_UP of the same press, e.g.
                // with down time T, returns early.
                downTime = event.getDownTime();
            }
            return true;
        }
    };

    /**
     * Resets the panel to the blank listing for the current mode and category, and hides the
     * keyboard.
     */
    private final View.OnClickListener clearSearchListener = new PerformedClickListener(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_CLEAR_SEARCH_BAR) {
        @Override
        public void performClick(View v) {
            KeyboardUtils.hideKeyboard(getActivity(), searchBar);
            searchBar.setText("");
            searchBar.clearFocus();
            clearSearch.setVisibility(View.GONE);
            searchAll(new LMDocument.SourceAddArticle(), null, false);
        }
    };

    /**
     * Gaining focus always empties the bar, which also happens when focusSearchBar runs after
     * results arrive.
     */
    private final View.OnFocusChangeListener searchBarFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == searchBar && hasFocus) {
                searchBar.setText("");
            }
        }
    };

    /**
     * After a search, the first tap empties the old query so the next input starts clean.
     */
    private final View.OnClickListener searchBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log_User.logClick(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_SEARCH_BAR);
            if (searched) {
                searchBar.setText("");
                searched = false;
            }
        }
    };

    /**
     * Debounce: each call cancels the pending timer and schedules a new one for 500 ms.
     * java.util.Timer runs its task on its own thread, hence the post to the UI thread. The replay
     * only happens while keyEvent is set; the actionId passed is not read by the listener.
     */
    private void refreshTimerForSearch() {
        timer.purge();
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                AccueilCatalogueFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (keyEvent != null)
                            searchBarEditorActionListener.onEditorAction(searchBar, KeyEvent.ACTION_DOWN, keyEvent);
                    }
                });
            }
        }, 500);
    }

    //////////////////////////////////////////////  CLICKS  //////////////////////////////////////////////////////

    @Override
    public void onClickCateg(LMBCategArticle categClicked) {
        // Tapping the current category with an empty bar does nothing; otherwise the text is
        // emptied, both selections point to the clicked category, and the path is rebuilt starting
        // from it.
        if (categClicked == categSelected && searchBar.getText().toString().isEmpty()) return;
        searchBar.setText("");
        this.categSelected = categClicked;
        categArianeSelected = categSelected;
        listCategsAriane = new ArrayList<>();
        initFilArianeAndSubCateg();
        searchAll(new LMDocument.SourceAddArticle(), null, false);
    }

    /**
     * Breadcrumb click. Unless the label shows the favourites text, the clicked entry becomes the
     * current category. If it is not in the path it is appended; otherwise every later entry is
     * removed, e.g. [A,B,C] with A clicked: indexToRemove 1, size 3, index 1 is removed twice,
     * leaving [A]. Articles for the result are then listed.
     */
    private class OnClickCategAriane extends PerformedClickListener {
        private final LMBCategArticle arianeCategClicked;

        public OnClickCategAriane(LMBCategArticle categClicked) {
            super(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_ARIANE_CATEGORIE, categClicked.getLibelle(activity));
            arianeCategClicked = categClicked;
        }

        @Override
        public void performClick(View v) {
            // Compares the displayed label, so the favourites entry keeps the current selection
            // and only the path is adjusted.
            if (!StringUtils.equals(GetterUtil.getString(((TextView) v).getText()), getActivity().getString(R.string.articles_favoris))) {
                categArianeSelected = arianeCategClicked;
                categSelected = arianeCategClicked;
            }
            if (!listCategsAriane.contains(arianeCategClicked)) {
                listCategsAriane.add(arianeCategClicked);
            } else {
                int size = listCategsAriane.size();
                int indexToRemove = listCategsAriane.indexOf(arianeCategClicked) + 1;
                // Removes at the same index each time because the list shrinks after each removal.
                for (int i = indexToRemove; i < size; i++) {
                    listCategsAriane.remove(indexToRemove);
                }
            }
            initFilArianeAndSubCateg();//Pour prendre en compte le clic

            searchAll(new LMDocument.SourceAddArticle(), null, false);
        }
    }

    /**
     * Subcategory click: the clicked category is appended to the path and becomes the selection,
     * so its own children show in the row below and its articles are listed.
     */
    private class OnClickSubCateg extends PerformedClickListener {

        private final LMBCategArticle subCategClicked;

        public OnClickSubCateg(LMBCategArticle categClicked) {
            super(Log_User.Element.ACCUEIL_CATALOGUE_CLICK_ARIANE_SOUS_CATEGORIE, categClicked.getLibelle(activity));
            subCategClicked = categClicked;
        }

        @Override
        public void performClick(View v) {
            listCategsAriane.add(subCategClicked);
            categArianeSelected = subCategClicked;
            categSelected = subCategClicked;
            initFilArianeAndSubCateg();//Pour prendre en compte le clic
            searchAll(new LMDocument.SourceAddArticle(), null, false);
        }
    }

    private void setAppiumIds() {
        Appium.setId(searchBarTool, Appium.AppiumId.ENCAISSEMENT_BTN_PARAMETRES);
    }

}
