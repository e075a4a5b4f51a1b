/*
 * Defines a fixed set of article filters, each pairing a query-side filter from getFilter with an
 * in-memory test in matches(LMBArticle). The static block registers the stock, favourites, new and
 * archived filters, in that order, into one shared list that getAll hands out directly. Each
 * filter's two-argument matches returns true for any search text, so only the one-argument test
 * and the query filter decide membership. The favourites and new filters read live state, the
 * favourites holder and the configured delay, on every call.
 */
package fr.zalritia.core.model.MetaFilter;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.model.LMBFavoris;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.MultipleValuable;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.articles.InStockFilter;
import fr.zalritia.core.query.articles.NewestArticleFilter;
import fr.zalritia.core.query.articles.StatutDispoFilter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ArticleFilters {


    /**
     * Filled by the static block at the end of the class. That block runs after the filter field
     * initializers above it, so every reference it adds is already set.
     */
    private static final List<LMBArticleFilter> ARTICLE_FILTERS = new ArrayList<>(6);

    public static LMBArticleFilter stockFilter = new LMBArticleFilter(2, CommonsCore.getResourceString(R.string.title_stock)) {
        @Override
        public AbstractFilter getFilter() {
            return new InStockFilter();
        }

        @Override
        public boolean matches(LMBArticle data) {
            // Keeps only strictly positive total stock: a stock of 0 gives compareTo 0, which is
            // not > 0, so the article is excluded.
            return data.getStockTotal().compareTo(BigDecimal.ZERO) > 0;
        }

        @Override
        public boolean matches(LMBArticle data, String filterSearch) {
            return true;
        }
    };
    public static LMBArticleFilter favoriteFilter = new LMBArticleFilter(4, CommonsCore.getResourceString(R.string.articles_favoris)) {
        @Override
        public AbstractFilter getFilter() {
            // Collects the article id of every favourite into an array sized to the list, keeping
            // list order.
            List<LMBFavoris> list = ListFavorisHolder.getInstance().getList();
            int size = list.size();
            Long[] listID = new Long[size];

            for (int i = 0; i < size; i++) {
                listID[i] = list.get(i).getDataAsLong("id_article");
            }

            // With no favourites, a single id 0 is used as the value, so an empty MultipleValuable
            // is never built.
            if(size == 0){
                return new ColumnFilter("articles", "id_article", new UniqueValuable(0l));
            }
            return new ColumnFilter("articles", "id_article", new MultipleValuable(listID));
        }

        @Override
        public boolean matches(LMBArticle data) {
            // Linear scan over the current favourites; it returns on the first id equal to the
            // article key, and returns false when the list is empty.
            for (LMBFavoris favoris : ListFavorisHolder.getInstance().getList()) {
                if (data.getKeyValue() == favoris.getDataAsLong("id_article")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean matches(LMBArticle data, String filterSearch) {
            return true;
        }
    };
    public static LMBArticleFilter newArticleFilter = new LMBArticleFilter(5, CommonsCore.getResourceString(R.string.title_new)) {
        @Override
        public AbstractFilter getFilter() {
            // The delay in days is read from configuration on each call, so a changed setting
            // applies to the next query.
            int days = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ARTICLE_NEWEST_DELAY).getValue();
            return new NewestArticleFilter(days);
        }

        @Override
        public boolean matches(LMBArticle data) {
            // The start date is parsed with the request formatter. A value that formatter cannot
            // read throws ParseException, and the article is then treated as not new.
            String dateStr = data.getDataAsString("date_debut_dispo");
            SimpleDateFormat formatter = LMBDateFormatters.getFormatterForRequest();
            Date date;
            try {
                date = formatter.parse(dateStr);
            } catch (ParseException e) {
                return false;
            }
            Date now = Calendar.getInstance().getTime();
            long dateen = now.getTime() - date.getTime();
            // Converts milliseconds to whole days, truncating: 6.9 days gives 6.
            dateen = dateen / (24 * 60 * 60 * 1000);
            // The in-memory check uses the same configured delay as getFilter.
            // A start date in the future gives a negative count and also matches.
            int days = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ARTICLE_NEWEST_DELAY).getValue();
            // Strict comparison: with a delay of 7, an article that started exactly 7 whole days
            // ago gives 7 < 7, false, and is no longer new. One that started 6.9 days ago
            // truncates to 6 and still matches.
            return dateen < days;

        }

        @Override
        public boolean matches(LMBArticle data, String filterSearch) {
            return true;
        }
    };
    public static LMBArticleFilter archiveFilter = new LMBArticleFilter(6, CommonsCore.getResourceString(R.string.title_archived)) {
        @Override
        public AbstractFilter getFilter() {
            return new StatutDispoFilter(true);
        }

        @Override
        public boolean matches(LMBArticle data) {
            if(data.isArchived()){
                return true;
            }
            return false;
        }

        @Override
        public boolean matches(LMBArticle data, String filterSearch) {
            return true;
        }
    };

    /**
     * Returns the shared list itself, not a copy, so a caller that modifies it changes what every
     * later caller sees.
     */
    public static List<LMBArticleFilter> getAll(){
        return ARTICLE_FILTERS;
    }

    static {
        // The order of these calls fixes the order getAll returns: stock, favourites, new,
        // archived.
        ARTICLE_FILTERS.add(stockFilter);
        ARTICLE_FILTERS.add(favoriteFilter);
        ARTICLE_FILTERS.add(newArticleFilter);
        ARTICLE_FILTERS.add(archiveFilter);
    }
}
