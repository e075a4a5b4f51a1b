package fr.zalritia.commons.ui;

import android.app.Activity;

import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBPromo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loads, for rows of articles read from the catalogue, the price of the current tarif and the
 * running promotion, and stores them in each row under KEY_TARIFS and KEY_PROMOS. loadArticle
 * then builds the article from such a row without querying its prices again.
 */
public class ArticleTarifPromoLoader {

    public static final String KEY_TARIFS = "key_tarifs";
    public static final String KEY_PROMOS = "key_promos";

    /**
     * Receives the rows keyed by article id, in the order they were given.
     */
    public interface ArticleLoaderListener {
        void run(HashMap<Long, HashMap<String, Object>> result);
    }

    /**
     * Runs the queries on the calling thread, then gives the result to the listener on the UI
     * thread of the activity (or on the calling thread when there is no activity).
     */
    public static void loadTarifAndPromo(List<HashMap<String, Object>> articles, Activity activity, final ArticleLoaderListener listener) {
        long idTarif = DocHolder.getInstance().getCurrentIdTarif();
        final LinkedHashMap<Long, HashMap<String, Object>> result = new LinkedHashMap<>();
        if (articles != null) {
            for (HashMap<String, Object> datas : articles) {
                if (datas == null) {
                    continue;
                }
                LMBArticle article = new LMBArticle();
                article.setDatas(datas);
                long idArticle = article.getKeyValue();
                datas.put(KEY_TARIFS, selectTarif(idArticle, idTarif));
                datas.put(KEY_PROMOS, LMBPromo.selectPromoFor(idArticle, idTarif));
                result.put(idArticle, datas);
            }
        }
        if (listener == null) {
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.run(result);
                }
            });
        } else {
            listener.run(result);
        }
    }

    /**
     * The unit price of the tarif: the tier of the lowest quantity. Null when the article has no
     * price for this tarif.
     */
    private static ArticleTarif selectTarif(long idArticle, long idTarif) {
        ArticleTarif res = null;
        for (ArticleTarif tarif : ArticleTarif.selectFor(idArticle)) {
            if (tarif.getIdTarif() == idTarif && (res == null || tarif.getQte() < res.getQte())) {
                res = tarif;
            }
        }
        return res;
    }

    /**
     * Builds the article of a row. When the row went through loadTarifAndPromo its tarif and
     * promotion are forced onto the article.
     */
    public static LMBArticle loadArticle(HashMap<String, Object> datas) {
        HashMap<String, Object> articleDatas = new HashMap<>(datas);
        Object tarif = articleDatas.remove(KEY_TARIFS);
        boolean promoLoaded = articleDatas.containsKey(KEY_PROMOS);
        Object promo = articleDatas.remove(KEY_PROMOS);

        LMBArticle article = new LMBArticle();
        article.setDatas(articleDatas);
        if (tarif instanceof ArticleTarif) {
            article.forceTarif((ArticleTarif) tarif);
        }
        if (promoLoaded) {
            article.forcePromo((LMBPromo) promo);
        }
        return article;
    }
}
