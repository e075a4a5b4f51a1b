/*
 * Drives a phone article search screen: it inflates the search layout, runs a first query chosen
 * from intent extras, then reacts to typed terms, barcode scans and taps on category or brand
 * rows. Searches go through newSearch or searchItem, which build SQL with SearchRequestGenerator.
 * Articles load on a background AsyncQuery, while categories and brands are queried synchronously
 * into models. Result lists and a two-flag working monitor are pushed through PublishSubjects
 * whose subscribers refill RecyclerAdapter and switch between the progress, no-result and list
 * views. A queryHistory stack of modes and stored filters lets the back button replay the previous
 * search.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.catalogue.ArticlesExternesAdapter;
import fr.zalritia.commons.activities.phone.adapter.RecyclerArticleAdapter;
import fr.zalritia.commons.graphics.searchComponants.SearchBarComponant;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.NullUtils;
import fr.zalritia.commons.utils.SearchRequestGenerator;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.ArticleFilters;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.RechercheExterne;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Holds an Activity rather than extending one, so its lifecycle-named methods must be called by
 * the owner. onCreate must come before onResume, because onCreate creates the scanner that
 * onResume starts and onPause destroys.
 */
public class PhoneResearchActivity {
    /**
     * Initial search requested through the SELECTED_SEARCH_MODE extra; executeSearchByMode maps it
     * to a first query and getTitleByMode maps it to a title.
     */
    public enum RechercheInitiale {
        INIT_ARTICLE, INIT_CATEGORIE, INIT_MARQUE, INIT_PROMO, INIT_NEW, BARCODE;
    }

    /**
     * Barcode fallback stages: an empty result at BARCODE retries as BARCODE_SUPP, and an empty
     * result there falls back to a plain term search (TERM).
     */
    private enum searchStep {
        BARCODE, BARCODE_SUPP, TERM
    }

    protected ViewGroup mainLayout; //Layout principal contenant la liste des articles/categories/marques, la barre de recherche, les différents boutons
    private DoubleModeRecyclerView recyclerView; // La recycler view contenant les résultats (famille, marque, item, categ...), peut soit  contenir une grid et une list en fonction du choix de l'utilisateur
    private RecyclerAdapter recyclerAdapter; // L'adapter qui permet d'associer les items familles, marques, article à la recycler view
    private SearchEditText searchBar;
    private View noResult;
    private View viewRechercheExterne;
    private ProgressBar progressBar;
    private RechercheInitiale rechercheInitiale;
    private String termeRecherche;
    private LMDocument.SourceAddArticle source;

    private static final String SELECTED_SEARCH_MODE = "selected_search_mode";
    private static final String SELECTED_SEARCH_TERMS = "selected_search_terms";
    private static final String SELECTED_ID_ARTICLES = "selected_id_articles";

    /**
     * Read once per instance from the mapped configuration. It is true only when the image size
     * variable equals the small-size value, and it is passed to each ArticleHolder built here.
     */
    private final boolean photoMode = "rovercash_article_image_size_small".equals(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_IMAGE_SIZE));//roverCash
    private final boolean stockMode = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_DISPLAY_STOCK_ACTIVE);//roverCash

    private ScannerUtils scanner;

    private Activity activity; // Rappel de l'activity courante

    /**
     * The article query in flight, if any; searchItem cancels it before starting another and
     * onBackPressed cancels it before replaying history.
     */
    private AsyncQuery asyncArticleQuery;

    /**
     * Cleared on a barcode scan or a typed non-empty search. In this class it only goes from true
     * to false, so after either of these the back button no longer replays history and
     * onBackPressed returns true.
     */
    public boolean isBackInHistoryEnabled =true;



    /**
     * Starts at TERM, so article results that come back empty only show the no-result view, with
     * no barcode retry.
     */
    private searchStep step = searchStep.TERM;
    /**
     * Row cap passed to SearchRequestGenerator.generateRequest for each article query.
     */
    private static final int LIMIT = 50;

    /**
     * Stream of models (categories or brands). The subscriber set up in initSubsribers clears the
     * model working flag and reloads the adapter when the list is non-empty.
     */
    private final PublishSubject<List<LMBMetaModel>> publisherListModels = PublishSubject.create();
    private List<LMBMetaModel> models = new ArrayList<>();

    /**
     * Stream of articles. Its subscriber clears the article working flag and reloads the adapter
     * only once no flag is still set.
     */
    private final PublishSubject<List<HashMap<String, Object>>> publisherListArticles = PublishSubject.create();
    private List<HashMap<String, Object>> articles = new ArrayList<>();



    /**
     * Ordinals index workingMonitor: ARTICLE_WORKING_KEY is slot 0 and MODEL_WORKING_KEY is slot
     * 1, so the enum order and the list size of two must stay in step.
     */
    private enum IsWorkingKey {
        ARTICLE_WORKING_KEY, MODEL_WORKING_KEY
    }

    private final PublishSubject<List<Boolean>> publisherWorkingMonitor = PublishSubject.create();
    /**
     * Both flags start true, so the screen shows the progress bar until each side reports in. The
     * same list instance is republished on every change.
     */
    private final List<Boolean> workingMonitor = new ArrayList<>(Arrays.asList(true, true));

    /**
     * Ordinals double as RecyclerAdapter view types, so reordering the constants changes which
     * holder onCreateViewHolder builds.
     */
    private enum ModeRecherche {
        ARTICLES, CATEGORIES, MARQUES
    }

    /**
     * Keys, used through toString, for the filters stored in each history entry's map: the article
     * where clause and the category or brand filter.
     */
    private enum HistoriqueHashKey {
        ARTICLES_QUERY, MODEL_QUERY
    }

    /**
     * Stack of searches with the newest last; each entry holds the mode and the filters needed to
     * rerun it. The subscribers and the "see articles" row read the last entry, so the stack must
     * be non-empty whenever a non-empty list arrives.
     */
    private final List<Pair<ModeRecherche, HashMap<String, String>>> queryHistory = new ArrayList<>();


    public PhoneResearchActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Routes scans from the ScannerUtils listener to barCodeScanned; must run before onResume.
     */
    public void onCreate() {
        scanner = new ScannerUtils(new BarCodeListener() {
            @Override
            public void onBarCodeScanned(String barCode) {
                barCodeScanned(barCode);
            }
        });

    }


    /**
     * Empty codes are ignored. A scan disables history replay, escapes the code as the search term
     * and starts the barcode chain at step BARCODE.
     */
    private void barCodeScanned(String barCode){
        if (StringUtils.isNotEmpty(barCode)) {
            step = searchStep.BARCODE;
            isBackInHistoryEnabled = false;
            setTermesRecherche(GetterUtil.getString(barCode));
            executeSearchByBarcode();
        }
    }

    public void onResume() {
        scanner.start(activity);
    }

    public void onPause() {
        scanner.destroy();
    }


    /**
     * Builds the screen and starts the first search. Views and subscribers are set up before any
     * query, because results are delivered through the publishers and shown on these views.
     */
    public View getContentLayout(LayoutInflater inflater, ViewGroup container, Intent bundle) {

        mainLayout = (RelativeLayout) inflater.inflate(R.layout.p_article_research, container, false);

        //Configuration du mode de la recherche puis appel de la requete correspondante
       JSONArray requiredIdArticles = new JSONArray();
        String termesSaisis = null;
        // Extras are read in order. valueOf throws when the mode extra is missing or unknown, and
        // the catch then skips the terms and id extras too, leaving rechercheInitiale null and no
        // term set.
        try {
            this.rechercheInitiale = RechercheInitiale.valueOf(bundle.getStringExtra(SELECTED_SEARCH_MODE));
            termesSaisis = GetterUtil.getString(bundle.getStringExtra(SELECTED_SEARCH_TERMS));
            setTermesRecherche(termesSaisis);
            requiredIdArticles = GetterUtil.getJsonArray(bundle.getStringExtra(SELECTED_ID_ARTICLES));
        } catch (Exception e) {
            e.printStackTrace();
        }


        source = LMDocument.SourceAddArticle.get(bundle);

        progressBar = (ProgressBar) mainLayout.findViewById(R.id.p_research_progressbar);
        noResult = mainLayout.findViewById(R.id.p_no_result);
        viewRechercheExterne = mainLayout.findViewById(R.id.recherche_externe);


        //Configuration de la barre de recherche et de ses cliques listeners
        searchBar = (SearchEditText) mainLayout.findViewById(R.id.p_search_bar);
        // The bar shows the raw entered text, while termeRecherche holds its escaped copy.
        searchBar.setText(termesSaisis);
        searchBar.initWatchers();
        searchBar.requestFocus();

        // Subscribes before any search starts; a PublishSubject does not replay, so anything
        // published by clearArticles or clearModels before this call would be lost.
        initSubsribers();

        //Configuration basique de la recycler view
        recyclerView = new DoubleModeRecyclerView(activity, (RecyclerView) mainLayout.findViewById(R.id.p_catalogue_article_list), (AbsListView) mainLayout.findViewById(R.id.p_catalogue_article_grid));
        // Starts empty in ARTICLES mode; later results replace its lists through loadNewDataSet,
        // or by direct assignment in searchItem.
        recyclerAdapter = new RecyclerAdapter(ModeRecherche.ARTICLES, new ArrayList<HashMap<String, Object>>(), new ArrayList<LMBMetaModel>());
        recyclerView.setAdapter(recyclerAdapter);

        View viewVenteScan = mainLayout.findViewById(R.id.p_vente_scan);
        View viewVenteClear = mainLayout.findViewById(R.id.p_vente_clear);
        SearchBarComponant scmpSearchBar = new SearchBarComponant(viewVenteClear, searchBar, viewVenteScan);
        scmpSearchBar.init();
        scmpSearchBar.removeOnSearchListener();

        //On configure la barre de recherche. Si l'utilisateur fait une recherche par termes, la fonction "executeSearch" est appelée
        //Si c'est une recherche par scan, la fonction est "onBarCodeScanned"
        scmpSearchBar.initBarCodeListener(activity, new SearchBarComponant.SearchListener() {
            @Override
            public void onClearSearch() {

            }

            @Override
            public void executeSearch(String searchTerm) {
                // A non-empty typed term runs a term search that writes into the current history
                // entry. Clearing the box reruns the initial-mode search, which pushes a new entry
                // for any known mode.
                if (!searchTerm.isEmpty()) {
                    isBackInHistoryEnabled = false;
                    setTermesRecherche(searchTerm);
                    executeSearchByTerms();
                } else {
                    executeSearchByMode();
                }
            }

            @Override
            public boolean onBarCodeScanned(String code) {
                if (StringUtils.isNotEmpty(code)) {
                    barCodeScanned(code);
                    return true;
                }
                return false;
            }
        }, CameraScanner.SCAN_MODE.Fullscreen);


        // Precedence: a non-empty id list wins, then a missing term runs the initial-mode search,
        // otherwise the given term is searched.
        if (requiredIdArticles != null && requiredIdArticles.length() > 0) {
            executeSearchByIds(requiredIdArticles);
        } else if (this.termeRecherche == null || this.termeRecherche.isEmpty()) {

            executeSearchByMode();

        }else {
            //la recherche d'articles est forcement là sur l'entrant de la page
            if (rechercheInitiale != RechercheInitiale.BARCODE) {
                // A term search does not push history itself, so an ARTICLES entry is added here
                // for searchItem to store its where clause in. The barcode path skips it because
                // executeSearchByBarcode pushes its own entry through newSearch.
                queryHistory.add(new Pair<>(ModeRecherche.ARTICLES, new HashMap<>()));
            }
            // Only an article query follows, so the model flag is cleared up front while the
            // article flag stays raised.
            setWorkingMonitor(IsWorkingKey.ARTICLE_WORKING_KEY, true);
            setWorkingMonitor(IsWorkingKey.MODEL_WORKING_KEY, false);

            // In BARCODE mode the term is a scanned code, so executeSearchByMode routes it into
            // the barcode fallback chain instead of a term search.
            if(rechercheInitiale==RechercheInitiale.BARCODE){
                executeSearchByMode();
            }else{
                executeSearchByTerms();
            }

        }

        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);



        return mainLayout;
    }

    /**
     * Returns false when it consumed the press by replaying the previous history entry. It returns
     * true otherwise: a single entry, or replay disabled by a scan or a typed search. Any pending
     * article query is cancelled first so its result cannot land after the replay.
     */
    public boolean onBackPressed() {
        KeyboardUtils.hideKeyboard(activity);
        NullUtils.ifNotNull(() -> {
            asyncArticleQuery.cancel(true);
        }, asyncArticleQuery);
        if (queryHistory.size()>1 && isBackInHistoryEnabled) {
            backQuery();
        }else{
            return true;
        }

        return false;
    }


    /**
     * Synchronized with the list setters so that flag updates and republishing do not interleave.
     * Each call republishes the whole list, so two calls in a row run setResultScreen twice, the
     * first time with only one flag changed.
     */
    private synchronized void setWorkingMonitor(IsWorkingKey key, Boolean bool) {
        workingMonitor.set(key.ordinal(), bool);
        publisherWorkingMonitor.onNext(workingMonitor);
    }


    /**
     * Public setter that replaces the model list and pushes it to the subscriber, which clears the
     * model flag.
     */
    public synchronized void setModels(List<LMBMetaModel> _models) {
        models = _models;
        publisherListModels.onNext(models);
    }

    /**
     * Public setter that replaces the article list and pushes it to the subscriber, which clears
     * the article flag.
     */
    public synchronized void setArticles(List<HashMap<String, Object>> _articles) {
        articles = _articles;
        publisherListArticles.onNext(articles);

    }

    /**
     * Doubles single quotes so the term can sit inside a quoted SQL literal; for example, l'eau
     * becomes l''eau. A null argument throws NullPointerException.
     */
    public void setTermesRecherche(String termes) {
        this.termeRecherche = termes.replace("'", "''");
    }

    /**
     * Intent extra key names, exposed so callers can build the intent that getContentLayout reads.
     */
    public static String getSelectedSearchMode() {
        return SELECTED_SEARCH_MODE;
    }

    public static String getSelectedSearchTerms() {
        return SELECTED_SEARCH_TERMS;
    }

    public static String getSelectedIdArticles() {
        return SELECTED_ID_ARTICLES;
    }


    /**
     * Returns a string resource id; INIT_ARTICLE, BARCODE and a null mode all fall through to
     * R.string.article.
     */
    public int getTitleByMode() {
        if (rechercheInitiale != null) {
            switch (rechercheInitiale) {
                case INIT_CATEGORIE:
                    return R.string.categories_articles;
                case INIT_MARQUE:
                    return R.string.brands;
                case INIT_PROMO:
                    return R.string.p_in_promo;
                case INIT_NEW:
                    return R.string.p_new_article;
            }
        }
        return R.string.article;
    }


    /**
     * Precondition: at least two entries, as checked by onBackPressed. It drops the newest entry
     * and reruns the one below with addToHistory false, so the stack shrinks by one. For example,
     * [ARTICLES a, CATEGORIES c] becomes [ARTICLES a] and article filter a is searched again. The
     * working flags are not raised on this path.
     */
    private void backQuery() {
        queryHistory.remove(queryHistory.size() - 1);
        //on retire le dernier
        Pair<ModeRecherche, HashMap<String, String>> lastQuery = queryHistory.get(queryHistory.size() - 1);

        newSearch(lastQuery.first, lastQuery.second.get(HistoriqueHashKey.ARTICLES_QUERY.toString()), lastQuery.second.get(HistoriqueHashKey.MODEL_QUERY.toString()), false);
    }

    /**
     * Clears in place and publishes, so the subscriber resets the model flag even though no query
     * ran.
     */
    private void clearModels() {
        models.clear();
        publisherListModels.onNext(models);
    }

    private void clearArticles() {
        articles.clear();
        publisherListArticles.onNext(articles);
    }

    /**
     * Overload without a parent category or sort order, used by history replay and the mode
     * searches.
     */
    private void newSearch(ModeRecherche modeRecherche, String filterArticle, String filterModel, boolean addToHistory) {
        newSearch(modeRecherche, filterArticle, filterModel, null, null, addToHistory);
    }
    /**
     * With addToHistory, it pushes an entry and raises the flags for the sides this mode will
     * query: ARTICLES raises only articles, MARQUES only models, CATEGORIES both. Each side then
     * either starts a query or, when its filter is blank, publishes an empty list that clears its
     * flag.
     */
    private void newSearch(ModeRecherche modeRecherche, String filterArticle, String filterModel, LMBCategArticle lastCateg, SearchRequestGenerator.SortParam sort, boolean addToHistory) {
        if (addToHistory) {
            queryHistory.add(new Pair<>(modeRecherche, new HashMap<>()));
            switch (modeRecherche) {
                case ARTICLES:
                    setWorkingMonitor(IsWorkingKey.ARTICLE_WORKING_KEY, true);
                    setWorkingMonitor(IsWorkingKey.MODEL_WORKING_KEY, false);
                    break;
                case CATEGORIES:
                    setWorkingMonitor(IsWorkingKey.ARTICLE_WORKING_KEY, true);
                    setWorkingMonitor(IsWorkingKey.MODEL_WORKING_KEY, true);
                    break;
                case MARQUES:
                    setWorkingMonitor(IsWorkingKey.ARTICLE_WORKING_KEY, false);
                    setWorkingMonitor(IsWorkingKey.MODEL_WORKING_KEY, true);
                    break;
                default:
                    return;
            }
        }

        // generateRequest wraps the where clause with the row cap, parent category and sort.
        // searchItem records the bare where clause in history for replay.
        if (StringUtils.isNotBlank(filterArticle)) {
            String articlesWhereClause = SearchRequestGenerator.generateRequest("", filterArticle, LIMIT, lastCateg, sort);
            searchItem(articlesWhereClause, filterArticle, addToHistory);
        } else {
            clearArticles();
        }

        if (StringUtils.isNotBlank(filterModel)) {
            searchModels(modeRecherche, filterModel, addToHistory);
        } else {
            clearModels();
        }

    }

    /**
     * Runs synchronously on the calling thread. It then records the filter in the newest history
     * entry and publishes models even when empty, which clears the model flag.
     */
    private void searchModels(ModeRecherche mode, String modelFilter, boolean addToHistory) {
        models.clear();

        // Categories need a non-blank filter, while brands are searched with whatever filter is
        // given.
        if (mode == ModeRecherche.CATEGORIES && StringUtils.isNotBlank(modelFilter)) {
            searchCateg(modelFilter);
        } else if (mode == ModeRecherche.MARQUES) {
            searchBrand(modelFilter);
        }

        if (addToHistory) {
            queryHistory.get(queryHistory.size() - 1).second.put(HistoriqueHashKey.MODEL_QUERY.toString(), modelFilter);
            queryHistory.get(queryHistory.size() - 1).second.put(HistoriqueHashKey.MODEL_QUERY.toString(), modelFilter);
        }

        publisherListModels.onNext(models);

    }

    /**
     * The filter is appended directly after the table name, so it must start with a space and a
     * WHERE clause, for example a filter of WHERE parent_id_catalogue_categorie='12' with a
     * leading space. Each row becomes an LMBCategArticle; with no rows, models stays as
     * searchModels cleared it.
     */
    private void searchCateg(String modelFilter) {
        List<HashMap<String, Object>> datas = QueryExecutor.rawSelect("SELECT * FROM catalogue_categories" + modelFilter);
        List<LMBCategArticle> categArticles;
        if (!datas.isEmpty()) {
            categArticles = new ArrayList<>(datas.size());
            for (int i = 0; i < datas.size(); i++) {
                LMBCategArticle newCateg = new LMBCategArticle();
                newCateg.setDatas(datas.get(i));
                categArticles.add(newCateg);
            }

            models.clear();
            models.addAll(categArticles);
        }
    }

    /**
     * Same pattern for brands: rows become LMBConstructeur models, which onBindViewHolder tells
     * apart from categories with instanceof.
     */
    private void searchBrand(String modelFilter) {
        List<HashMap<String, Object>> datas = QueryExecutor.rawSelect("SELECT * FROM catalogue_marques" + modelFilter);
        List<LMBConstructeur> brandArticles = new ArrayList<>(datas.size());
        if (!datas.isEmpty()) {
            for (int i = 0; i < datas.size(); i++) {
                LMBConstructeur newBrand = new LMBConstructeur();
                newBrand.setDatas(datas.get(i));
                brandArticles.add(newBrand);
            }

            models.clear();
            models.addAll(brandArticles);
        }
    }

    /**
     * Rereads the search bar text, escapes it and runs the query tied to rechercheInitiale; a null
     * mode does nothing. The brand and category modes pass an empty article filter, so the article
     * list is cleared and only models are queried.
     */
    private void executeSearchByMode() {
        setTermesRecherche((searchBar.getText() != null) ? searchBar.getText().toString() : "");

        if (rechercheInitiale == RechercheInitiale.INIT_ARTICLE) {
            String whereClause = SearchRequestGenerator.generateWhereClause(termeRecherche, false);
            newSearch(ModeRecherche.ARTICLES, whereClause, "", true);
        } else if (rechercheInitiale == RechercheInitiale.BARCODE) {
            executeSearchByBarcode();
        } else if (rechercheInitiale == RechercheInitiale.INIT_MARQUE) {
            String whereClause = "";
            newSearch(ModeRecherche.MARQUES, whereClause, SearchRequestGenerator.initBrandArticleWhereClause(), true);
        } else if (rechercheInitiale == RechercheInitiale.INIT_CATEGORIE) {
            String whereClause = "";
            newSearch(ModeRecherche.CATEGORIES, whereClause, SearchRequestGenerator.initCategoryArticleWhereClause(), true);
        } else if (rechercheInitiale == RechercheInitiale.INIT_PROMO) {
            String whereClause = SearchRequestGenerator.initPromoArticleWhereClause();
            newSearch(ModeRecherche.ARTICLES, whereClause, "", true);
        } else if (rechercheInitiale == RechercheInitiale.INIT_NEW) {
            String whereClause = SearchRequestGenerator.initFilterWhereClause(ArticleFilters.newArticleFilter);
            newSearch(ModeRecherche.ARTICLES, whereClause, "", true);
        }
    }

    /**
     * Starts the fallback chain. Each barcode query pushes its own ARTICLES history entry, and an
     * empty result makes searchItem move on to BARCODE_SUPP.
     */
    private void executeSearchByBarcode() {

        step = searchStep.BARCODE;

        String whereClause = SearchRequestGenerator.initBarcodeArticleWhereClause(termeRecherche);
        newSearch(ModeRecherche.ARTICLES, whereClause, "", true);
    }
    /**
     * Second stage: runs the barcode query again with step BARCODE_SUPP, so an empty result there
     * makes searchItem fall back to executeSearchByTerms with the same term.
     */
    private void executeSearchByBarcodeSupp() {
        step = searchStep.BARCODE_SUPP;

        String whereClause = SearchRequestGenerator.initBarcodeArticleWhereClause(termeRecherche);
        newSearch(ModeRecherche.ARTICLES, whereClause, "", true);
    }

    /**
     * Does not push history; searchItem stores the where clause in the newest entry, replacing
     * that entry's article query.
     */
    private void executeSearchByTerms() {

        String whereClause = SearchRequestGenerator.generateWhereClause(termeRecherche, false);

        String articlesWhereClause = SearchRequestGenerator.generateRequest("", whereClause, LIMIT, null, null);
        searchItem(articlesWhereClause, whereClause, true);
    }

    /**
     * Only one article query runs at a time: the previous task is cancelled before a new one
     * starts on the shared pool. Results are not published on the article stream; this task
     * updates the views and the adapter itself.
     */
    private void searchItem(String query, String whereClause, boolean addtoresulttohistory) {
        if (asyncArticleQuery != null) {
            asyncArticleQuery.cancel(true);
        }
        asyncArticleQuery = (AsyncQuery) new AsyncQuery(){
            @Override
            protected void onPreExecute() {
                viewRechercheExterne.setVisibility(View.GONE);
                noResult.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Runs on the UI thread before the query, so the old articles are dropped before
                // the new result arrives.
                articles.clear();
            }

            @Override
            protected void onPostExecute(List<HashMap<String, Object>> listArticles) {
                // Empty barcode results step through BARCODE, BARCODE_SUPP and TERM. The retry is
                // started before this callback finishes, so the lines below still run for the
                // empty result: its clause is recorded and the no-result view is shown.
                if(listArticles.size()==0 &&step==searchStep.BARCODE) {
                    step = searchStep.BARCODE_SUPP;
                    executeSearchByBarcodeSupp();
                }else  if(listArticles.size()==0 &&step==searchStep.BARCODE_SUPP) {
                    step = searchStep.TERM;
                    executeSearchByTerms();
                }



                // Stores the bare where clause, not the full request, so backQuery can rebuild the
                // request through newSearch.
                if(addtoresulttohistory){
                    if (!queryHistory.isEmpty()) {
                        queryHistory.get(queryHistory.size() - 1).second.put(HistoriqueHashKey.ARTICLES_QUERY.toString(), whereClause);
                    }
                }

                if (listArticles.size() == 0) {
                    progressBar.setVisibility(View.GONE);

                    noResult.setVisibility(View.VISIBLE);
                } else {
                    noResult.setVisibility(View.GONE);
                    // Prices and promotions are loaded before display. The callback appends the
                    // loaded rows, gives the same list to the adapter and sets the adapter again
                    // to redraw.
                    ArticleTarifPromoLoader.loadTarifAndPromo(listArticles, activity, new ArticleTarifPromoLoader.ArticleLoaderListener() {

                        @Override
                        public void run(HashMap<Long, HashMap<String, Object>> map) {

                            articles.addAll(new ArrayList<HashMap<String, Object>>(map.values()));

                            recyclerAdapter.listArticles = articles;
                            recyclerView.setAdapter(recyclerAdapter);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR, query);
    }

    /**
     * Subscriber of the working monitor. While any flag is set, only the progress bar shows; once
     * both are clear, the no-result view shows if both lists are empty, and otherwise the list
     * shows.
     */
    private synchronized void setResultScreen(List<Boolean> workingMonitor) {
        if(workingMonitor.contains(true)) {
            progressBar.setVisibility(View.VISIBLE);
            noResult.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            if(models.isEmpty() && articles.isEmpty()){
                noResult.setVisibility(View.VISIBLE);
            }else{
                noResult.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds an id-list where clause from the JSON array and runs it like a term search, storing
     * the clause in the newest history entry.
     */
    private void executeSearchByIds(JSONArray requiredIdArticles) {
        String whereClause = SearchRequestGenerator.generateSearchIdArticleWhereClause(JsonUtils.jsonArrayToList(requiredIdArticles));

        String articlesWhereClause = SearchRequestGenerator.generateRequest("", whereClause, LIMIT, null, null);

        searchItem(articlesWhereClause, whereClause, true);
    }

    /**
     * One adapter for every mode: the mode decides both the row count and the single view type
     * used for all rows.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter {
        ModeRecherche modeRecherche;
        private List<HashMap<String, Object>> listArticles;
        private List<LMBMetaModel> listModels;

        private RecyclerAdapter(ModeRecherche modeRecherche, List<HashMap<String, Object>> articles, List<LMBMetaModel> models) {
            this.modeRecherche = modeRecherche;
            this.listArticles = articles;
            this.listModels = models;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is the mode ordinal from getItemViewType. Article rows use the article
            // holder; categories and brands share a one-line section row.
            if (viewType == ModeRecherche.ARTICLES.ordinal()) {
                return new RecyclerArticleAdapter.ArticleHolder(activity, photoMode, stockMode, LayoutInflater.from(activity).inflate(R.layout.p_ticket_line_categ, parent, false));//roverCash
            } else if (viewType == ModeRecherche.CATEGORIES.ordinal() || viewType == ModeRecherche.MARQUES.ordinal()) {
                return new RecyclerModelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_section_line, parent, false));
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RecyclerArticleAdapter.ArticleHolder) {
                ((RecyclerArticleAdapter.ArticleHolder) holder).onBindViewHolder(new LMDocument.SourceAddArticle(), listArticles.get(position));
            }
            if (holder instanceof RecyclerModelViewHolder) {
                // In CATEGORIES mode, getItemCount adds one row past the models when articles
                // exist, and that last position becomes a "see articles" row. For example, 3
                // categories and 12 articles give 4 rows, and position 3 shows the count 12.
                if (position >= listModels.size() && !listArticles.isEmpty()) {
                    Resources resources = activity.getResources();
                    if (listArticles.size() == 1) {
                        ((RecyclerModelViewHolder) holder).sectionName.setText(resources.getString(R.string.p_catalogue_voir_article));
                    } else {
                        ((RecyclerModelViewHolder) holder).sectionName.setText(resources.getString(R.string.p_catalogue_voir_les_articles, String.valueOf(listArticles.size())));

                    }

                    // Tapping it switches the adapter to article rows without a new query. It also
                    // pushes an ARTICLES history entry that copies the current article query, so
                    // back returns to the category view.
                    holder.itemView.setOnClickListener((view) -> {
                                modeRecherche = ModeRecherche.ARTICLES;
                                listModels.clear();

                                String lastArticleQuery = queryHistory.get(queryHistory.size() - 1).second.get(HistoriqueHashKey.ARTICLES_QUERY.toString());
                                Pair<ModeRecherche, HashMap<String, String>> element = new Pair<>(ModeRecherche.ARTICLES, new HashMap<>());
                                element.second.put(HistoriqueHashKey.ARTICLES_QUERY.toString(), lastArticleQuery);
                                queryHistory.add(element);

                                notifyDataSetChanged();
                            }
                    );

                } else {
                    Object model = listModels.get(position);
                    boolean isBrandModel = model instanceof LMBConstructeur;

                    // Brand and category rows keep their label under different column names.
                    String keyField = isBrandModel ? "lib_marque" : "lib";

                    ((RecyclerModelViewHolder) holder).sectionName.setText(((LMBMetaModel) model).getDataAsString(keyField));
                    holder.itemView.setOnClickListener(isBrandModel ? new OnClickBrand((LMBConstructeur) model) : new OnClickCateg((LMBCategArticle) model));

                }
            }
        }

        @Override
        public int getItemCount() {
            // ARTICLES counts articles. A model mode with no models switches itself to ARTICLES as
            // a side effect, so getItemViewType then yields article rows. CATEGORIES adds the
            // optional "see articles" row, and MARQUES shows models only.
            if (modeRecherche == ModeRecherche.ARTICLES) {
                return listArticles.size();
            } else if (modeRecherche == ModeRecherche.CATEGORIES && listModels.isEmpty() || modeRecherche == ModeRecherche.MARQUES && listModels.isEmpty()) {
                //Ce cas se produit si une recherche par model a retournée aucun résultats
                modeRecherche = ModeRecherche.ARTICLES;
                return listArticles.size();
            } else if (modeRecherche == ModeRecherche.CATEGORIES) {
                return listModels.size() + (listArticles.isEmpty() ? 0 : 1);
            } else if (modeRecherche == ModeRecherche.MARQUES) {
                return listModels.size();
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            return this.modeRecherche.ordinal();
        }

        /**
         * Swaps in the new lists and redraws; the keyboard is hidden only when at least one list
         * has entries.
         */
        void loadNewDataSet(ModeRecherche mode, List<HashMap<String, Object>> newListArticles, List<LMBMetaModel> newListModels) {
            this.modeRecherche = mode;
            this.listArticles = newListArticles;
            this.listModels = newListModels;
            notifyDataSetChanged();
            if (!(newListArticles == null || newListArticles.isEmpty()) || !(newListModels == null || newListModels.isEmpty())) {
                KeyboardUtils.hideKeyboard(activity);
            }
        }


        /**
         * Holder for category and brand rows; only the section label is bound.
         */
        class RecyclerModelViewHolder extends RecyclerView.ViewHolder {
            final TextView sectionName;

            RecyclerModelViewHolder(View itemView) {
                super(itemView);

                this.sectionName = (TextView) itemView.findViewById(R.id.p_section_name);
            }
        }
    }

    /**
     * Pairs a RecyclerView list with an AbsListView grid and shows one at a time; viewDisplayed
     * remembers which one setAdapter chose.
     */
    private static class DoubleModeRecyclerView {
        private RecyclerView recyclerView;
        private AbsListView absListView;

        private View viewDisplayed;


        private DoubleModeRecyclerView(Activity activity, RecyclerView recyclerView, AbsListView absListView) {
            this.recyclerView = recyclerView;
            recyclerView.setHasFixedSize(true);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

            this.absListView = absListView;
            absListView.setScrollingCacheEnabled(true);
            absListView.setDrawingCacheEnabled(true);
            absListView.setDrawingCacheQuality(AbsListView.DRAWING_CACHE_QUALITY_AUTO);
        }

        private void setAdapter(RecyclerAdapter adapter) {
            viewDisplayed = recyclerView;
            absListView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
        }

        private void setAdapter(ArticlesExternesAdapter adapter) {
            viewDisplayed = absListView;
            absListView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            absListView.setAdapter(adapter);
        }

        /**
         * GONE hides both views. Other values only touch the view last given an adapter, or both
         * views when no adapter has been set yet.
         */
        private void setVisibility(int val) {
            if (val == View.GONE || viewDisplayed == null) {
                recyclerView.setVisibility(val);
                absListView.setVisibility(val);
            } else {
                viewDisplayed.setVisibility(val);
            }
        }

        private AbsListView getAbsListView() {
            return absListView;
        }
    }

    /**
     * Grid adapter for external article results; rows reuse the phone article line layout and
     * holder with the same photo and stock flags.
     */
    private static class PhoneArticlesExternesAdapter extends ArticlesExternesAdapter {
        private final Activity activity;
        private final boolean photoMode;
        private final boolean stockMode;

        private PhoneArticlesExternesAdapter(Activity activity, boolean photoMode, boolean stockMode, AbsListView absListView, View viewLibelleItemsExternes, View viewLoadingItemsExterne, String keyword, RechercheExterne.Result rechercheExterne) {
            super(absListView, viewLibelleItemsExternes, viewLoadingItemsExterne, 30, keyword, rechercheExterne);
            this.activity = activity;
            this.photoMode = photoMode;
            this.stockMode = stockMode;
        }

        @Override
        public View generateLine(final ArticleExterne article, int pos, View convertView, ViewGroup parent) {
            RecyclerArticleAdapter.ArticleHolder holder;
            // Standard convert-view reuse: a new row inflates the layout and stores its holder as
            // the tag, and a recycled row takes the holder back from the tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.p_ticket_line_categ, parent, false);
                holder = new RecyclerArticleAdapter.ArticleHolder(activity, photoMode, stockMode, convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecyclerArticleAdapter.ArticleHolder) convertView.getTag();
            }
            holder.onBindViewHolder(new LMDocument.SourceAddArticle(), article);
            return convertView;
        }

        @Override
        protected Log_Kpi.KpiMetrics getKpiMetrics() {
            return Log_Kpi.KpiMetrics.RECHERCHE_ARTICLE_EXTERNE_CATALOGUE;
        }
    }
    /**
     * Tap on a brand row: raises both flags and clears both lists, then runs an ARTICLES search
     * filtered on the brand key and sorted alphabetically. The blank model filter publishes an
     * empty model list, which clears the model flag.
     */
    private class OnClickBrand implements View.OnClickListener {
        final LMBConstructeur brandArticle;

        OnClickBrand(LMBConstructeur constructeur) {
            this.brandArticle = constructeur;

        }


        @Override
        public void onClick(View view) {

            setWorkingMonitor(IsWorkingKey.MODEL_WORKING_KEY, true);
            models.clear();

            setWorkingMonitor(IsWorkingKey.ARTICLE_WORKING_KEY, true);
            articles.clear();
            String mode = SearchRequestGenerator.generateWhereClauseBrand(brandArticle.getDataAsString(brandArticle.getKeyName()));

            newSearch(ModeRecherche.ARTICLES, mode, "", null, SearchRequestGenerator.SortParam.ALPHABETIQUE, true);

        }
    }

    /**
     * Tap on a category row: lists its child categories in CATEGORIES mode, plus the articles that
     * generateRequest builds with the tapped category passed as lastCateg, sorted alphabetically.
     */
    private class OnClickCateg implements View.OnClickListener {
        final LMBCategArticle categArticle;

        OnClickCateg(LMBCategArticle constructeur) {
            this.categArticle = constructeur;
        }

        @Override
        public void onClick(View view) {

            setWorkingMonitor(IsWorkingKey.MODEL_WORKING_KEY, true);
            models.clear();
            setWorkingMonitor(IsWorkingKey.ARTICLE_WORKING_KEY, true);
            articles.clear();

            String mode = SearchRequestGenerator.generateWhereClause("", true);
            String whereCategories;
            // The filter starts with a space because searchCateg appends it directly after the
            // table name.
            whereCategories = " WHERE parent_id_catalogue_categorie='" + categArticle.getDataAsString(categArticle.getKeyName()) + "'";

            newSearch(ModeRecherche.CATEGORIES, mode, whereCategories, categArticle, SearchRequestGenerator.SortParam.ALPHABETIQUE, true);

        }
    }

    /**
     * Must run before the first query. Each list stream clears its working flag and gives the
     * adapter the newest history entry's mode; an empty list only clears the flag and leaves the
     * adapter as it was.
     */
    private void initSubsribers() {
        publisherListModels.subscribe(newModels -> {
            setWorkingMonitor(IsWorkingKey.MODEL_WORKING_KEY, false);

            if ((recyclerAdapter != null) && !(newModels == null || newModels.isEmpty())) {
                recyclerAdapter.loadNewDataSet(queryHistory.get(queryHistory.size() - 1).first, articles, newModels);
            }
        });

        publisherListArticles.subscribe(newArticles -> {
            setWorkingMonitor(IsWorkingKey.ARTICLE_WORKING_KEY, false);

            // Waits for the model side: while the model query is still flagged as working,
            // articles are not shown yet.
            if(workingMonitor.contains(true)) return;
            if ((recyclerAdapter != null) && !(newArticles == null || newArticles.isEmpty())) {
                recyclerAdapter.loadNewDataSet(queryHistory.get(queryHistory.size() - 1).first, newArticles, models);
            }
        });

        publisherWorkingMonitor.subscribe(this::setResultScreen);
    }

    /**
     * Runs one raw SELECT off the UI thread; only the first query string is used.
     */
    private class AsyncQuery extends AsyncTask<String, Void, List<HashMap<String, Object>>> {

        @Override
        protected List<HashMap<String, Object>> doInBackground(String... query) {

            return QueryExecutor.rawSelect(query[0]);
        }
    }

}
