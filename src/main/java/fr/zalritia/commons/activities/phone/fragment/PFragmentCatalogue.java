/*
 * Shows a scrollable list of articles with a search bar, a barcode scanner and a collapsible menu,
 * leaving navigation and extra touch handling to subclasses. Each refresh builds one SQL query:
 * favourite articles if any favourites exist, otherwise all non-system articles filtered by a
 * variant-display setting. DelayedQuery runs that query on a background thread 50 rows at a time
 * and hands back the growing list after each page. Each list waits until scrolling stops, then
 * goes through ArticleTarifPromoLoader, and the adapter and the empty/loading views are updated
 * from the result. Hiding or pausing the fragment stops the paging loop.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.adapter.RecyclerArticleAdapter;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.searchComponants.SearchBarComponant;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;
import fr.zalritia.commons.graphics.specialLayout.SwipeAndTouchLayout;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.LMBFavoris;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class PFragmentCatalogue extends PhoneAccueilFragment {

    private RecyclerView listArticle;
    private LinearLayout emptyView;
    private View loading;
    private SwipeAndTouchLayout swipeAndTouchLayout;

    protected LinearLayout catalogueLayout;
    protected SearchEditText searchBar;

    /**
     * Boxed flag that is null until createView sets it to false; the touch, swipe and scroll
     * handlers unbox it, so they rely on createView having run first.
     */
    private Boolean isCollapsed;
    private ImageViewColored menuArrow;
    private LinearLayout expandableMenu;

    /**
     * Last RecyclerView scroll state: 0 is idle and 1 is dragging. The article loader polls this
     * value before touching the list.
     */
    private int stateScrolling = 0;
    private RecyclerArticleAdapter articlesAdapter;

    /**
     * One instance for the fragment's lifetime, so each refresh reuses the same worker and can
     * restart it instead of starting a second one.
     */
    private DelayedQuery delayedQuery = new DelayedQuery();

    @Override
    protected View createView(LayoutInflater inflater) {
        // Reset before initView so the listeners created there never unbox a null value.
        isCollapsed = false;
        setFooterTxt(getResources().getString(R.string.retour_panier));
        setFooterListener(goToPanier);
        initView(inflater);

        return catalogueLayout;
    }

    private void initView(LayoutInflater inflater) {
        catalogueLayout = (LinearLayout) inflater.inflate(R.layout.p_fragment_catalogue, null, false);

        initContent();
        initListener();
    }

    private void initContent() {
        searchBar = catalogueLayout.findViewById(R.id.p_search_bar);
        menuArrow = catalogueLayout.findViewById(R.id.catalogue_expandable_arrow);
        loading = catalogueLayout.findViewById(R.id.catalogue_loading);
        // Hidden at first; refreshListeArticleAdapter shows it, and the tariff callback hides it
        // once results arrive.
        loading.setVisibility(View.GONE);

        articlesAdapter = new RecyclerArticleAdapter(getActivity());

        listArticle = catalogueLayout.findViewById(R.id.p_catalogue_liste_article);
        listArticle.setHasFixedSize(true);

        listArticle.setDrawingCacheEnabled(true);
        listArticle.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        listArticle.setLayoutManager(new LinearLayoutManager(getContext()));
        listArticle.setAdapter(articlesAdapter);



        listArticle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                stateScrolling = newState;
                // When the user starts dragging the list while isCollapsed is true, the menu is
                // toggled back, so scrolling and the menu never conflict.
                if(newState == 1){
                    if(isCollapsed)
                        openOrClose(expandableMenu);
                }
            }
        });

        emptyView = catalogueLayout.findViewById(R.id.catalogue_empty);

        expandableMenu = catalogueLayout.findViewById(R.id.catalogue_expandable_menu);
        swipeAndTouchLayout = catalogueLayout.findViewById(R.id.swipe_and_touch_layout);

        SearchBarComponant searchBarComponant = new SearchBarComponant(catalogueLayout.findViewById(R.id.p_vente_clear), searchBar, catalogueLayout.findViewById(R.id.p_vente_scan));
        searchBarComponant.init();
        searchBarComponant.initBarCodeListener(getActivity(), new SearchBarComponant.SearchListener() {
            @Override
            public boolean onBarCodeScanned(String barcode) {
                return barCodeScanned(barcode);
            }

            @Override
            public void executeSearch(String search) {

            }

            @Override
            public void onClearSearch() {

            }
        }, CameraScanner.SCAN_MODE.Fullscreen);
    }

    public abstract void goToResearchActivity(String query);

    /**
     * A null or empty code returns false and starts no search. Any other code is passed as the
     * query to goToResearchActivity, and true is returned to the scan listener.
     */
    private boolean barCodeScanned(String codeScanned) {
        if (StringUtils.isNotEmpty(codeScanned)) {
            goToResearchActivity(codeScanned);
            return true;
        } else {
            return false;
        }
    }

    private void initListener() {
        setOnTouchListener();
        swipeAndTouchLayout.callback = new SwipeAndTouchLayout.OnSwipe() {
            @Override
            public void onSwipeTop() {
                // Each swipe direction only toggles when the flag is in the matching state, so
                // repeated swipes the same way do nothing.
                if (isCollapsed){
                    openOrClose(expandableMenu);
                }
            }

            @Override
            public void onSwipeBottom() {
                if (!isCollapsed){
                    openOrClose(expandableMenu);
                }
            }
        };

        // ACTION_DOWN must return true or the view would not receive the following ACTION_UP. The
        // menu therefore toggles once per full tap, on release.
        catalogueLayout.findViewById(R.id.p_catalogue_favorite).setOnTouchListener((v, event) -> {
            switch(event.getAction())
            {
                //Quand les doigts entrent en contact avec l'écran
                case MotionEvent.ACTION_DOWN:
                    return true;

                //Quand les doigts quittent l'écran
                case MotionEvent.ACTION_UP:
                    openOrClose(expandableMenu);
                    return true;
            }
            return false;
        });

        setOnTouchListeners();
    }

    protected abstract void setOnTouchListener();

    protected abstract void setOnTouchListeners();

    @Override
    public void refreshDatas() {
        searchBar.getText().clear();
        refreshListeArticleAdapter();
    }

    private void refreshListeArticleAdapter() {
        MappingManager mppManager = MappingManager.getInstance();
        String affichage_declinaison = mppManager.getVariableValue(RoverCashVariableInstance.AFFICHAGE_DECLINAISON_ARTICLE);
        // This default is replaced in every branch below. matches() needs the whole setting to
        // equal the pattern. For example, the parent setting gives "!= 1", the children setting
        // gives "!= 2", and any other value allows every status that is 0 or above.
        String condition_groupe = "a.statut_declinaison != 2";
        if (affichage_declinaison.matches("rovercash_affichage_article_parent")) {
            condition_groupe = "a.statut_declinaison != 1";
        } else if (affichage_declinaison.matches("rovercash_affichage_articles_enfants")) {
            condition_groupe = "a.statut_declinaison != 2";
        }else{
                condition_groupe = "a.statut_declinaison >= 0";
        }

        String query_articles;
        StringBuilder builder = new StringBuilder();
        // With at least one favourite, the list is limited by the inner join on articles_favoris.
        // This branch uses neither condition_groupe nor the systeme filter.
        if(GetterUtil.getInt(QueryExecutor.getCountOf(new LMBFavoris())) > 0){
            builder.append("SELECT ");
            builder.append(StringUtils.join(new String[]{"a.id_article", "a.lib", "COALESCE(b.qte, 0)",
                    "a.gestion_stock", "a.ve_edit_qte", "a.ve_edit_lib", "a.ve_edit_prix",
                    "a.ve_edit_tva", "a.ve_edit_description", "a.ve_article_inconnu", "a.ve_allow_retours",
                    "a. code_barre1", "a. statut_declinaison", "a. id_article_composition", "a. id_declinaison_groupe"}, ", "));
            // The left join keeps articles that have no stock row for the current stock. COALESCE
            // then reports their quantity as 0.
            builder.append(" FROM articles a LEFT JOIN stocks_articles b ON a.id_article = b.id_article AND b.id_stock = ");
            builder.append(StocksHolder.getIdStock());
            builder.append(" INNER JOIN articles_favoris f ON a.id_article = f.id_article WHERE a. statut_dispo != 0");
        }else{
            builder.append("SELECT ");
            builder.append(StringUtils.join(new String[]{"a.id_article", "a.lib", "COALESCE(b.qte, 0)",
                    "a.gestion_stock", "a.ve_edit_qte", "a.ve_edit_lib", "a.ve_edit_prix",
                    "a.ve_edit_tva", "a.ve_edit_description", "a.ve_article_inconnu", "a.ve_allow_retours",
                    "a. code_barre1", "a. statut_declinaison", "a. id_article_composition", "a. id_declinaison_groupe"}, ", "));
            builder.append(" FROM articles a LEFT JOIN stocks_articles b ON a.id_article = b.id_article AND b.id_stock = ");
            builder.append(StocksHolder.getIdStock());
            // No LIMIT is added here; DelayedQuery appends the paging clause to this string.
            builder.append(" WHERE a.systeme = 0 AND "+condition_groupe+" AND a. statut_dispo != 0");
        }


        query_articles = builder.toString();

        // Shown before the worker starts; it stays visible until the first tariff callback whose
        // ID matches.
        loading.setVisibility(View.VISIBLE);

        delayedQuery.execute(query_articles, new DelayedQuery.OnArticlesLoaded() {
            // Counts the pages delivered for this refresh. A new listener is created on each
            // refresh, so the count starts again at 0.
            private long nextID = 0;
            @Override
            public void run(List<HashMap<String, Object>> articles) {
                nextID++;
                // Blocks the worker thread in 50 ms steps until the list is idle. This stops the
                // adapter's contents from changing during a scroll or fling.
                while (stateScrolling != 0){
                    Utils.sleep(50);
                }
                ArticleTarifPromoLoader.loadTarifAndPromo(articles, getActivity(), new ArticleTarifPromoLoader.ArticleLoaderListener() {

                    // Captures the page count at the moment this callback is created, so the
                    // callback can tell later whether a newer page of the same load has arrived.
                    private final long myID = nextID;

                    @Override
                    public void run(HashMap<Long, HashMap<String, Object>> articles) {
                        // Only the callback for the latest page updates the views. For example, if
                        // page 2 arrives before page 1's tariffs finish, nextID is 2 and page 1's
                        // result (myID 1) is dropped.
                        if(myID == nextID) {
                            List<HashMap<String, Object>> values = new ArrayList(articles.values());

                            loading.setVisibility(View.GONE);
                            listArticle.setVisibility(values.isEmpty() ? View.GONE : View.VISIBLE);
                            emptyView.setVisibility(values.isEmpty() ? View.VISIBLE : View.GONE);

                            articlesAdapter.setArticles(new LMDocument.SourceAddArticle(), values);
                        }
                    }
                });
            }
        });

    }

    private final View.OnClickListener goToPanier = ev -> goToPanier();

    protected abstract void goToPanier();

    private void openOrClose(View v){
        // The arrow rotates to 180 degrees when the flag becomes true and back to 0 when it
        // becomes false, and the menu's expanded state follows the same flag.
        isCollapsed = !isCollapsed;
        menuArrow.animate().rotation(isCollapsed ? 180:0).start();
        AnimationUtils.expandOrCollapse(v, isCollapsed);
    }

    @Override
    public void onHide() {
        // Clearing the query makes the paging loop end at its next check, and executePage skips
        // the listener call.
        if(delayedQuery != null){
            delayedQuery.destroy();
        }
        super.onHide();
    }

    @Override
    public void onPause() {
        // Pausing stops loading the same way hiding does; after that, onResume in the parent class
        // may call refreshDatas again.
        onHide();
        super.onPause();
    }

    @Override
    public int getIndex() {
        return 1;
    }

    /**
     * Background pager that keeps reading pages until one comes back empty or the query is
     * cleared. It accumulates rows and reports the full list so far after each page.
     */
    private static class DelayedQuery{
        private String baseQuery;
        private OnArticlesLoaded listener;
        /**
         * Size of each page and of the LIMIT count. The offset is this value times the current
         * page number.
         */
        private int nbArticlesByPage = 50;
        private int page = 0;
        private Thread thread;
        private List<HashMap<String, Object>> allArticles = new ArrayList<>();
        private boolean clearArticles = false;

        private void execute(String baseQuery, OnArticlesLoaded listener){
            this.baseQuery = baseQuery;
            this.listener = listener;

            // If the worker is already running, these flags make its loop start over from page 0
            // with an empty list on its next pass, using the new query and listener.
            page = 0;
            clearArticles = true;

            // At most one worker runs at a time; a later call only swaps the query and listener
            // used by the running loop.
            if(thread != null){
                return;
            }

            thread = Utils.ThreadUtils.createAndStart(DelayedQuery.class, "execute", new Runnable() {
                @Override
                public void run() {
                    // The loop ends when destroy clears the query or when a page returns no rows,
                    // and it then sets thread to null so the next execute starts a new worker.
                    while (DelayedQuery.this.baseQuery != null){
                        if(clearArticles){
                            allArticles = new ArrayList<>();
                            page = 0;
                            clearArticles = false;
                        }
                        int count = executePage();
                        page++;

                        // The delay grows with each page: after the first page, page is 1 and the
                        // wait is 100 ms; after the fifth page, the wait is 500 ms.
                        Utils.sleep(page * 100);
                        if(count <= 0){
                            break;
                        }
                    }
                    thread = null;
                }
            });
        }

        private int executePage(){
            // For example, page 2 gives offset 100, and the query ends with "LIMIT 100, 50"
            // (offset first, then row count).
            int offset = nbArticlesByPage * page;

            // Every page is run against the same base query; only the offset changes.
            List<HashMap<String, Object>> articles = QueryExecutor.rawSelect(baseQuery+" LIMIT "+offset+", "+nbArticlesByPage);

            allArticles.addAll(articles);

            // The listener gets the shared accumulated list, not just the new page, so it always
            // sees every row read so far.
            if(baseQuery != null) listener.run(allArticles);

            return articles.size();
        }

        private void destroy(){
            // Only the query is cleared; the thread stops by itself at its next loop check and is
            // not interrupted.
            baseQuery = null;
        }

        public interface OnArticlesLoaded{
            void run(List<HashMap<String, Object>> articles);
        }

    }

}
