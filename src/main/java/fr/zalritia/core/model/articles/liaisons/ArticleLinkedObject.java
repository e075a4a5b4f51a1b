/*
 * Loads the link rules stored for one article in articles_liaisons and sorts each linked article
 * into three lists: added automatically, offered as an extra option, or offered as a replacement.
 * get reads every row's params JSON and, for each key that names an ArticlesLiaisonsRegles
 * constant, passes that key's nested object to add. add builds a LinkedArticleRatios or
 * LinkedArticleReplace from that object and keeps it only if its numbers are usable. Linked
 * articles keep just their id until getArticle first loads the full article.
 */
package fr.zalritia.core.model.articles.liaisons;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ArticleLinkedObject {

    /**
     * Constant names must match the params JSON keys exactly, because get resolves them with
     * valueOf.
     */
    public enum ArticlesLiaisonsRegles {
        DocVenteAjoutAutomatique, DocVenteOptionAjout, DocVenteOptionRemplacement;
    }

    private List<LinkedArticleRatios> articlesToAddAuto = new ArrayList<>();
    private List<LinkedArticleRatios> articlesToAsks = new ArrayList<>();
    private List<LinkedArticleReplace> articlesToReplace = new ArrayList<>();

    /**
     * For an id of zero or less no query runs and an empty object is returned.
     */
    public static ArticleLinkedObject get(long article) {
        ArticleLinkedObject linkedObject = new ArticleLinkedObject();
        if (article > 0) {
            List<HashMap<String, Object>> datas = QueryExecutor.rawSelect("SELECT id_article2, params FROM articles_liaisons WHERE id_article = "+article);
            for (HashMap<String, Object> data : datas) {
                JSONObject exec = GetterUtil.getJson(data.get("params"));
                Long article2 = GetterUtil.getLong(data.get("id_article2"));
                for (Iterator<String> it = exec.keys(); it.hasNext(); ) {
                    String key = it.next();
                    try {
                        // valueOf throws IllegalArgumentException for a key that is not a constant
                        // name, so unknown keys in params are skipped without stopping the other
                        // keys or rows.
                        linkedObject.add(article2, ArticlesLiaisonsRegles.valueOf(key), GetterUtil.getJson(exec, key));
                    } catch (IllegalArgumentException e){
                        continue;
                    }
                }
            }
        }
        return linkedObject;
    }

    /**
     * Package-private, so instances come from get, which fills them through add.
     */
    ArticleLinkedObject() {}

    void add(Long article, ArticlesLiaisonsRegles regle, JSONObject params) {
        switch (regle) {
            case DocVenteAjoutAutomatique:
                LinkedArticleRatios ratios = new LinkedArticleRatios(article, params);
                // compareTo is used rather than equals because BigDecimal.equals also compares
                // scale, so a quantity parsed as "0.00" still counts as zero and is dropped.
                if(ratios.qte.compareTo(BigDecimal.ZERO) != 0) {
                    articlesToAddAuto.add(ratios);
                }
                break;
            case DocVenteOptionAjout:
                ratios = new LinkedArticleRatios(article, params);
                if(ratios.qte.compareTo(BigDecimal.ZERO) != 0) {
                    articlesToAsks.add(ratios);
                }
                break;
            case DocVenteOptionRemplacement:
                LinkedArticleReplace articleReplace = new LinkedArticleReplace(article, params);
                // Both bounds must be strictly positive; a rule with from 0 or to 0 is ignored.
                if(articleReplace.to > 0 && articleReplace.from > 0) {
                    articlesToReplace.add(articleReplace);
                }
                break;
        }
    }

    public boolean isEmpty(){
        return articlesToAddAuto.isEmpty() && articlesToAsks.isEmpty() && articlesToReplace.isEmpty();
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this object.
     */
    public List<LinkedArticleRatios> getArticlesToAddAuto() {
        return articlesToAddAuto;
    }

    public List<LinkedArticleRatios> getArticlesToAsks() {
        return articlesToAsks;
    }

    public List<LinkedArticleReplace> getArticlesToReplace() {
        return articlesToReplace;
    }

    private static class LinkedArticle {
        private Long idArticle;
        private LMBArticle article = null;

        LinkedArticle(Long article){
            idArticle = article;
        }

        public Long getIdArticle() {
            return idArticle;
        }

        /**
         * Cached after the first successful lookup; if the lookup returns null, the field stays
         * null and the next call queries again.
         */
        public LMBArticle getArticle(){
            if(article == null){
                article = (LMBArticle) UIFront.getById(ModelBridge.getInstance().getArticle(), idArticle);
            }
            return article;
        }
    }

    public static class LinkedArticleRatios extends LinkedArticle {
        static final String QTE = "qte";

        /**
         * Set when the qte string contains an "x": "x2" gives isRatio true with qte 2, while "3"
         * gives false with qte 3.
         */
        boolean isRatio;
        BigDecimal qte;

        LinkedArticleRatios(Long article, JSONObject params){
            super(article);
            String qteS = GetterUtil.getString(params, QTE);
            isRatio = qteS.contains("x");
            // replace removes every "x" in the string before it is parsed.
            qte = GetterUtil.getBigDecimal(qteS.replace("x", ""));
        }

        public BigDecimal getQte() {
            return qte;
        }

        public boolean isRatio() {
            return isRatio;
        }
    }

    public static class LinkedArticleReplace extends LinkedArticle {
        static final String RATIO = "ratio";
        static final String FROM = "from";
        static final String TO = "to";

        int from;
        int to;

        LinkedArticleReplace(Long article, JSONObject params){
            super(article);
            // Expects params shaped like {"ratio":{"from":n,"to":m}}.
            JSONObject ratio = GetterUtil.getJson(params, RATIO);
            from = GetterUtil.getInt(ratio, FROM);
            to = GetterUtil.getInt(ratio, TO);

        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }
    }


}
