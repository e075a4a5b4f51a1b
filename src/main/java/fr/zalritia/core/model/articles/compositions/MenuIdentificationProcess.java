/*
 * Finds, off the main thread, which menu compositions the top-level lines of a document can be
 * grouped into, and hands the resulting IdentificatedMenu list to a listener. doInBackground loads
 * the quantity of each top-level line into linesAndQte and collects candidate compositions whose
 * rules list an article or category present in the document. It scores each candidate by its
 * blocs' dearest unit prices minus the menu price and keeps positive scores in descending order.
 * getMenusToCreate then builds menus greedily from that order, taking one unit per bloc from
 * linesAndQte, which every bloc lookup reads to know which lines are still free.
 */
package fr.zalritia.core.model.articles.compositions;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Pair;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuIdentificationProcess extends AsyncTask<Void, Void, List<IdentificatedMenu>> {

    private LMDocument doc;
    private MenuIdentificationListener listener;
    /**
     * Remaining quantity per top-level line id; a line drops out of the map once its quantity
     * reaches zero, which hides it from every later bloc lookup.
     */
    private HashMap<Long, BigDecimal> linesAndQte;

    public MenuIdentificationProcess(LMDocument doc, MenuIdentificationListener taskCompleteListener) {
        this.doc = doc;
        this.listener = taskCompleteListener;
    }

    @Override
    protected List<IdentificatedMenu> doInBackground(Void... params) {
        // Must run first: getMostExpensiveArticleInBloc builds its IN list from this map, so the
        // scoring and creation steps below depend on it.
        linesAndQte = selectLinesAndQte();
        List<Long> possiblesMenuIds = getPossiblesMenuIds();
        List<MenuAndBenef> menusAndBenefs = getMenusAndBenefs(possiblesMenuIds);
        return getMenusToCreate(menusAndBenefs);
    }

    @Override
    protected void onPostExecute(List<IdentificatedMenu> result) {
        // AsyncTask runs onPostExecute on the main thread, so the listener receives the menus
        // there.
        listener.identifiedMenus(result);
    }

    /**
     * Unions compositions matched through an article listed in a rule with those matched through
     * an article's category. The inner join on articles keeps only compositions that have a menu
     * article.
     */
    private List<Long> getPossiblesMenuIds() {
        //Verification sur les lignes du document
        String lineQuery = "SELECT r.id_article_composition FROM articles_compositions_regles r JOIN articles_compositions_listes_articles ra ON r.id = ra.id_article_composition_regle " +
                "JOIN " + doc.getContentTableName() + " ct ON ra.id_article = ct.id_article";
        lineQuery += " AND ct." + doc.getKeyName() + " = " + doc.getKeyValue();
        // A parent key of zero or less marks a line that is not already a child of a menu, so only
        // free lines can trigger a candidate.
        lineQuery += " AND ct." + doc.getContentParentKeyName() + " <= 0";
        lineQuery += " JOIN articles a ON r.id_article_composition = a.id_article_composition";

        //Meme chose avec les catégories d'article
        String categQuery = "SELECT r.id_article_composition FROM articles_compositions_regles r JOIN articles_compositions_listes_art_categs rc ON r.id = rc.id_article_composition_regle " +
                "JOIN articles_categories ca ON rc.id_art_categ = ca.id_catalogue_categorie " +
                "JOIN " + doc.getContentTableName() + " ct ON ca.id_article = ct.id_article";
        categQuery += " AND ct." + doc.getKeyName() + " = " + doc.getKeyValue();
        categQuery += " AND ct." + doc.getContentParentKeyName() + " <= 0";
        categQuery += " JOIN articles a ON r.id_article_composition = a.id_article_composition";

        List<Long> result = new ArrayList<>();
        result.addAll(QueryExecutor.rawSelectLongs(lineQuery));
        result.addAll(QueryExecutor.rawSelectLongs(categQuery));
        List<Long> toReturn = new ArrayList<>();
        // Removes duplicates while keeping first-seen order, so article matches come before
        // category-only matches. The log below prints the list before this step.
        for(Long idCompo : result){
            if(!toReturn.contains(idCompo)) {
                toReturn.add(idCompo);
            }
        }
        Log_Dev.vente.i(getClass(), "getPossiblesMenuIds", "Result = " + result.toString());
        return toReturn;
    }

    /**
     * Candidates with no benefit, a null benefit or a negative one are dropped. The rest are
     * sorted by benefit, highest first, so the most profitable menus get first pick of the lines.
     */
    private List<MenuAndBenef> getMenusAndBenefs(List<Long> possibleMenuIds) {
        List<MenuAndBenef> menusAndBenefs = new ArrayList<>();
        for (Long idMenu : possibleMenuIds) {
            List<Long> blocsIds = getBlocsIds(idMenu);
            BigDecimal benef = getMenuBenef(idMenu, blocsIds);
            if (benef != null && benef.compareTo(BigDecimal.ZERO) > 0) {
                menusAndBenefs.add(new MenuAndBenef(idMenu, blocsIds, benef));
            }
        }
        Collections.sort(menusAndBenefs, new Comparator<MenuAndBenef>() {
            @Override
            public int compare(MenuAndBenef o1, MenuAndBenef o2) {
                return o2.benef.compareTo(o1.benef);
            }
        });
        Log_Dev.vente.i(getClass(), "getMenusAndBenefs", "Nombre de Menus \u00e0 tester : " + menusAndBenefs.size());
        return menusAndBenefs;
    }

    private List<Long> getBlocsIds(long idMenu) {
        String query = "SELECT id FROM articles_compositions_blocs WHERE id_article_composition = " + idMenu;
        return QueryExecutor.rawSelectLongs(query);
    }

    /**
     * Adds the highest unit price found in each bloc and subtracts the menu price; blocs priced
     * 8.50 and 3.00 against a menu at 9.90 give 11.50 - 9.90 = 1.60.
     */
    private BigDecimal getMenuBenef(Long idMenu, List<Long> blocsIds) {
        List<Long> lineIds = new ArrayList<>();
        List<Long> invalidBlocIds = new ArrayList<>();
        BigDecimal articlesTotalPrice = BigDecimal.ZERO;

        //On compte les benef potentiel
        for (Long idBloc : blocsIds) {
            Pair<Long, BigDecimal> article = getMostExpensiveArticleInBloc(idBloc);
            if (article != null) {
                lineIds.add(article.first);
                articlesTotalPrice = articlesTotalPrice.add(article.second);
            } else {
                invalidBlocIds.add(idBloc);
            }
        }
        BigDecimal menuTotalPrice = evaluateMenuPrice(idMenu, lineIds);
        // Mutates the caller's list: blocs with no matching line are removed, so the MenuAndBenef
        // built from it, and later tryCreateMenu, only consider blocs that matched.
        blocsIds.removeAll(invalidBlocIds);
        return articlesTotalPrice.subtract(menuTotalPrice);
    }

    /**
     * Menu price is the menu article's pu_ttc plus the supplement of every PlusValue rule whose
     * ref_article is the article of one of the given lines.
     */
    private BigDecimal evaluateMenuPrice(Long idMenu, List<Long> lineIds) {
        // Base price is the tarif of the article whose composition is this menu; PlusValue
        // supplements are added to it below.
        String query = "SELECT t.pu_ttc FROM articles_tarifs t JOIN articles a ON t.id_article = a.id_article AND a.id_article_composition = " + idMenu;
        BigDecimal price = QueryExecutor.rawSelectBigDecimal(query);

        String queryRegle = "SELECT param FROM articles_compositions_regles WHERE id_article_composition = " + idMenu;
        queryRegle += " AND ref_regle = " + DatabaseUtils.sqlEscapeString(ArticleComposition.Regle.PlusValue.name());
        List<HashMap<String, Object>> plusValues = QueryExecutor.rawSelect(queryRegle);
        List<Long> articleIds = new ArrayList<>();
        for (Long lineId : lineIds) {
            articleIds.add(doc.getDocLineByID(lineId).getArticle().getKeyValue());
        }

        for (HashMap<String, Object> plusValue : plusValues) {
            JSONObject json = GetterUtil.getJson(plusValue.get("param"));
            long refArticle = GetterUtil.getLong(json, "ref_article");
            // Each PlusValue rule adds its supplement at most once, even when several chosen lines
            // share its ref_article.
            if (articleIds.contains(refArticle)) {
                price = price.add(GetterUtil.getBigDecimal(json, "supplement"));
            }
        }
        return price;
    }

    /**
     * Returns the id and unit price (montant_ttc / qte) of the dearest top-level line still in
     * linesAndQte that fits the bloc, either directly by article or through a category. Returns
     * null when neither query finds one.
     */
    private Pair<Long, BigDecimal> getMostExpensiveArticleInBloc(Long idBloc) {
        String queryNoParent;
        try {
            // Serialises the free line ids as a SQL list; keys 12 and 15 give "[12,15]", then
            // "(12,15)".
            queryNoParent = new JSONArray(linesAndQte.keySet().toArray()).toString()
                    .replace("[", "(")
                    .replace("]", ")");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        String queryArticle = "SELECT ct." + doc.getContentKeyName() + ", (ct.montant_ttc / ct.qte) AS price";
        queryArticle += " FROM " + doc.getContentTableName() + " ct";
        queryArticle += " JOIN articles_compositions_listes_articles ra ON ct.id_article = ra.id_article";
        queryArticle += " AND ra.id_article_composition_bloc = " + idBloc;
        queryArticle += " WHERE ct." + doc.getKeyName() + " = " + doc.getKeyValue();
        queryArticle += " AND ct." + doc.getContentKeyName() + " IN " + queryNoParent;
        queryArticle += " AND ct." + doc.getContentParentKeyName() + " <= 0";
        queryArticle += " ORDER BY price DESC limit 1";

        String queryCateg = "SELECT ct." + doc.getContentKeyName() + ", (ct.montant_ttc / ct.qte) AS price";
        queryCateg += " FROM " + doc.getContentTableName() + " ct";
        queryCateg += " JOIN articles_categories ca ON ct.id_article = ca.id_article";
        queryCateg += " JOIN articles_compositions_listes_art_categs rc ON ca.id_catalogue_categorie = rc.id_art_categ";
        queryCateg += " AND rc.id_article_composition_bloc = " + idBloc;
        queryCateg += " WHERE ct." + doc.getKeyName() + " = " + doc.getKeyValue();
        queryCateg += " AND ct." + doc.getContentKeyName() + " IN " + queryNoParent;
        queryCateg += " AND ct." + doc.getContentParentKeyName() + " <= 0";
        queryCateg += " ORDER BY price DESC limit 1";

        Pair<Long, BigDecimal> result;
        HashMap<String, Object> resultArticle = QueryExecutor.rawSelectOne(queryArticle);
        HashMap<String, Object> resultCateg = QueryExecutor.rawSelectOne(queryCateg);
        if (resultArticle != null && resultCateg != null) {
            // On equal prices the strict comparison picks the category match.
            if (GetterUtil.getBigDecimal(resultArticle, "price").compareTo(GetterUtil.getBigDecimal(resultCateg, "price")) > 0) {
                result = new Pair<>(GetterUtil.getLong(resultArticle, doc.getContentKeyName()), GetterUtil.getBigDecimal(resultArticle, "price"));
            } else {
                result = new Pair<>(GetterUtil.getLong(resultCateg, doc.getContentKeyName()), GetterUtil.getBigDecimal(resultCateg, "price"));
            }
        } else {
            if (resultArticle != null) {
                result = new Pair<>(GetterUtil.getLong(resultArticle, doc.getContentKeyName()), GetterUtil.getBigDecimal(resultArticle, "price"));
            } else if (resultCateg != null) {
                result = new Pair<>(GetterUtil.getLong(resultCateg, doc.getContentKeyName()), GetterUtil.getBigDecimal(resultCateg, "price"));
            } else {
                Log_Dev.vente.i(getClass(), "getMostExpensiveArticleInBloc", "Pas d'article pour le bloc " + idBloc);
                return null;
            }
        }
        Log_Dev.vente.i(getClass(), "getMostExpensiveArticleInBloc", "Id de la ligne la plus ch\u00e8re du bloc " + idBloc + ": " + result.first+" = "+result.second);
        return result;
    }

    /**
     * Keeps creating the same menu until a bloc can no longer be filled, then moves to the next.
     * After each success, every used line loses one unit, and it is removed when none remain.
     */
    private List<IdentificatedMenu> getMenusToCreate(List<MenuAndBenef> menusAndBenefs) {
        List<IdentificatedMenu> result = new ArrayList<>();
        IdentificatedMenu toAdd;
        for (MenuAndBenef menuAndBenef : menusAndBenefs) {
            while ((toAdd = tryCreateMenu(menuAndBenef)) != null) {
                result.add(toAdd);

                for (Long id : toAdd.idArticlesLines){
                    BigDecimal qteLine = linesAndQte.get(id);
                    BigDecimal newQte = qteLine.subtract(BigDecimal.ONE);
                    // compareTo returns -1, 0 or 1, so this tests for a strictly positive
                    // remainder; a line of 2.5 feeds three menus (1.5, 0.5, then -0.5 and
                    // removal).
                    if(newQte.compareTo(BigDecimal.ZERO) >= 1){
                        linesAndQte.put(id, newQte);
                    }else{
                        linesAndQte.remove(id);
                    }
                }
            }
        }
        return result;
    }

    private HashMap<Long, BigDecimal> selectLinesAndQte() {
        String queryAll = "SELECT " + doc.getContentKeyName() + ", qte";
        queryAll += " FROM " + doc.getContentTableName();
        queryAll += " WHERE " + doc.getKeyName() + " = " + doc.getKeyValue();
        queryAll += " AND " + doc.getContentParentKeyName() + " <= 0";

        List<HashMap<String, Object>> res = QueryExecutor.rawSelect(queryAll);
        HashMap<Long, BigDecimal> result = new HashMap<>();
        for (HashMap<String, Object> line : res) {
            result.put(GetterUtil.getLong(line, doc.getContentKeyName()), GetterUtil.getBigDecimal(line, "qte"));
        }

        return result;
    }

    /**
     * Fills the blocs in order, decrementing linesAndQte as it goes so a line is only reused for
     * another bloc while units remain. The returned id is always a key of the map because of the
     * IN clause. Whether or not it succeeds, it puts back the snapshot, and the caller applies the
     * real consumption.
     */
    private IdentificatedMenu tryCreateMenu(MenuAndBenef menuAndBenef) {
        List<Long> articlesId = new ArrayList<>();
        HashMap<Long, BigDecimal> savedQte = new HashMap<>(linesAndQte);
        // With no blocs, a menu would succeed forever, leaving the while loop in getMenusToCreate
        // without an end.
        if (menuAndBenef.blocsIds.size() > 0) {
            for (Long idBloc : menuAndBenef.blocsIds) {
                Pair<Long, BigDecimal> article = getMostExpensiveArticleInBloc(idBloc);
                if (article != null) {
                    articlesId.add(article.first);
                    BigDecimal remainingQte = linesAndQte.get(article.first).subtract(BigDecimal.ONE);
                    if (remainingQte.compareTo(BigDecimal.ZERO) > 0) {
                        linesAndQte.put(article.first, remainingQte);
                    } else {
                        linesAndQte.remove(article.first);
                    }
                } else {
                    linesAndQte = savedQte;
                    return null;
                }
            }
            // The snapshot is restored on success too, because getMenusToCreate subtracts the same
            // units itself; keeping both would count them twice.
            linesAndQte = savedQte;
            return new IdentificatedMenu(doc, menuAndBenef.idMenu, articlesId);
        }
        return null;
    }

    /**
     * Candidate menu with its trimmed bloc list and its benefit, the sort key.
     */
    private static class MenuAndBenef {
        long idMenu;
        List<Long> blocsIds;
        BigDecimal benef;

        MenuAndBenef(long idMenu, List<Long> blocsIds, BigDecimal benef) {
            this.idMenu = idMenu;
            this.blocsIds = blocsIds;
            this.benef = benef;
            Log_Dev.vente.i(MenuIdentificationProcess.class, "MenuAndBenef", "Menu " + idMenu + " Benef = " + benef);
        }

    }

    public interface MenuIdentificationListener {
        void identifiedMenus(List<IdentificatedMenu> results);
    }

}
