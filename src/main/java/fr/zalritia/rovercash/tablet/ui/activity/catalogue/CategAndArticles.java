/*
 * Loads a small sample of articles for one catalogue category on a background pool and reports
 * them through a listener on the UI thread. Building the object starts the query at once, so the
 * list is empty, isLoaded is false and getSize is 0 until the callback arrives. The SQL joins
 * articles to their active principal category and filters on the category's tree bounds. It can
 * switch to a review-based or promotion-aware base query, and it returns at most 10 rows.
 */
package fr.zalritia.rovercash.tablet.ui.activity.catalogue;

import android.os.AsyncTask;

import fr.zalritia.commons.utils.SearchUtils;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.articles.PromotionFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategAndArticles {
    private final LMBCategArticle categ;
    private List<LMBArticle> lmbArticles;
    /**
     * Read only when the query ends, so a listener set through setOnLoadedListener before then
     * receives the result instead of the one given to the constructor.
     */
    private onLoadedListener listener;
    private boolean loaded;
    private final boolean isCategParent;
    private final String articleClause;
    private final String orderByClause;
    private int size;

    CategAndArticles(LMBCategArticle categ, boolean isCategParent, String articleClause, String orderByClause, onLoadedListener listener){
        this.isCategParent = isCategParent;
        this.categ = categ;
        this.articleClause = articleClause;
        this.orderByClause = orderByClause;
        this.listener = listener;
        this.lmbArticles = new ArrayList<>();
        this.loaded = false;
        load();
    }

    public List<LMBArticle> getLmbArticles() {
        return lmbArticles;
    }

    public void setOnLoadedListener(onLoadedListener listener){
        this.listener = listener;
    }

    public LMBCategArticle getCateg() {
        return categ;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public int getSize(){
        return size;
    }

    private void load() {
        // The lambda runs in onPostExecute, so the fields and the listener are updated on the UI
        // thread after the background query.
        new backSelect(this.categ, isCategParent, lmbArticles -> {
            CategAndArticles.this.loaded = true;
            CategAndArticles.this.lmbArticles = lmbArticles;
            size = lmbArticles.size();
            listener.onLoaded(lmbArticles);
        }, articleClause, orderByClause).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    /**
     * The base query is chosen by text matching. An orderByClause mentioning avis_articles takes
     * precedence over the promotion join. articleClause must be non-null because contains is
     * called on it. It is inserted verbatim into the WHERE part, so it must be valid SQL for the
     * chosen tables.
     */
    private static String generateArticleClause(LMBCategArticle categ, boolean isCategParent, String articleClause, String orderByClause){
        String baseQuery;
        if (orderByClause != null && orderByClause.contains("avis_articles")) baseQuery = SearchUtils.Articles.avisSelect;
        else if (articleClause.contains("articles_tarifs_promo")){
            baseQuery = "SELECT DISTINCT articles.* " +
                    "FROM articles " +
                    " INNER JOIN articles_categories ON articles.id_article = articles_categories.id_article AND " +
                    "articles_categories.principal != 0 " +
                    " INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = " +
                    "catalogue_categories.id_catalogue_categorie AND ( catalogue_categories.actif != 'false' AND " +
                    "catalogue_categories.actif != 0) "+PromotionFilter.getFromClause(DocHolder.getInstance().getCurrentIdTarif());
        }
        else baseQuery ="SELECT DISTINCT articles.* " +
                "FROM articles " +
                " INNER JOIN articles_categories ON articles.id_article = articles_categories.id_article AND " +
                "articles_categories.principal != 0 " +
                " INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = " +
                "catalogue_categories.id_catalogue_categorie AND ( catalogue_categories.actif != 'false' AND " +
                "catalogue_categories.actif != 0) ";

        // For a parent category both bounds must be equal, so only rows whose bounds equal that
        // category's are kept. Otherwise everything inside the range matches: for bounds 4 and 11
        // this gives arbre_gauche >= 4 AND arbre_droit <= 11, covering the category and its
        // sub-tree.
        String clause = baseQuery
                + " WHERE "+ articleClause +" AND "+
                "arbre_gauche" + (isCategParent ? " = " : " >= ") + categ.getArbreGauche() + " AND " +
                "arbre_droit" + (!isCategParent ? " <= " : " = ") + categ.getArbreDroit();
        if (orderByClause != null){
            clause += " ORDER BY " + orderByClause;
        }
        // The row cap is appended last, after any ORDER BY, so it keeps the first 10 rows of the
        // sorted result.
        clause += " LIMIT 10";
        return clause;
    }

    /**
     * Static, so the task holds no reference to the outer object. Results reach the outer object
     * only through the callBack it is given.
     */
    private static class backSelect extends AsyncTask<Void, Void, List<LMBArticle>>{

        final LMBCategArticle categ;
        final boolean isCategParent;
        final callBack listener;
        final String articleClause;
        final String orderByClause;

        backSelect(LMBCategArticle categ, boolean isCategParent, callBack listener, String articleClause, String orderByClause){
            this.categ = categ;
            this.isCategParent = isCategParent;
            this.listener = listener;
            this.articleClause = articleClause;
            this.orderByClause = orderByClause;
        }

        @Override
        protected List<LMBArticle> doInBackground(Void... voids) {
            String clause = generateArticleClause(categ, isCategParent, articleClause, orderByClause);
            List<HashMap<String, Object>> results = QueryExecutor.rawSelect(clause);

            List<LMBArticle> articles = new ArrayList<>();
            // Each row map becomes its own LMBArticle through setDatas, keeping the query's row
            // order.
            for(HashMap<String, Object> hm : results ) {
                LMBArticle a = new LMBArticle();
                a.setDatas(hm);
                articles.add(a);
            }
            return articles;
        }

        @Override
        protected void onPostExecute(List<LMBArticle> lmbArticles) {
            listener.result(lmbArticles);
        }
    }

    private interface callBack{
        void result(List<LMBArticle> lmbArticles);
    }


    public interface onLoadedListener{
        void onLoaded(List<LMBArticle> lmbArticles);
    }
}
