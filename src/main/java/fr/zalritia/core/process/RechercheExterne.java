/*
 * Searches external articles through the LMB WS SEARCH_ARTICLE endpoint, either by text motif or
 * by article id. Both searches build a SearchEngineParam JSON body, POST it, and read the
 * response's "articles" array into ArticleExterne objects. The caller's OnArticlesFound is then
 * called once with that list, or with an empty list if the request fails. isUsed holds the
 * conditions under which such an external search should run at all.
 */
package fr.zalritia.core.process;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.internet.utils.SearchEngineParam;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechercheExterne {


    /**
     * Recherche des articles (5 premiers de la page 1 par defaut)
     */

    public static void getArticleExterne(String recherche, OnArticlesFound onArticlesFound, Log_Kpi.KpiMetrics metrics) {
        // Default paging: page 1, 5 results.
        getArticleExterne(recherche, 1, 5, onArticlesFound, metrics);
    }


    public static void getArticleExterne(String recherche, int page, int nbResultPerPage, OnArticlesFound onArticlesFound, Log_Kpi.KpiMetrics metrics) {

        // A null metrics value falls back to the home-screen external search KPI.
        Log_Kpi.KpiMetrics kpimetrics = metrics == null ? Log_Kpi.KpiMetrics.RECHERCHE_ARTICLE_EXTERNE_ACCUEIL : metrics;

        JSONObject motifJSON = new JSONObject();
        try {
            // A JSON error is only printed, so the request then goes out without a motif.
            motifJSON.put("motif_recherche", recherche);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = new SearchEngineParam(motifJSON, page, nbResultPerPage)
                .toJSON().toString();

        // The KPI timer starts before the request and is ended in both callbacks, so it measures
        // the full round trip.
        final Log_Kpi log_kpi = new Log_Kpi(kpimetrics);

        httpResponseListenerNew responseListener = new httpResponseListenerNew() {
            @Override
            public void onFailed(int customHttpCode, String message) {
                log_kpi.end();
                Log_Dev.request.w(getClass(), "getArticleExterne.onFailed", "Erreur Code " + customHttpCode + ", Message " + message);
                // Failure still calls back, with an empty list, so the caller never waits for a
                // result.
                onArticlesFound.onArticlesFound(new ArrayList<ArticleExterne>());
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                log_kpi.end();
                List<ArticleExterne> articlesExtrens = new ArrayList<>();
                JSONObject body = response.body;
                try {
                    // If parsing fails partway, the articles read before the error are still
                    // delivered, giving a partial list.
                    JSONArray array = GetterUtil.getJsonArray(body, "articles");
                    Log_Dev.request.d(getClass(), "getArticleExterne.onSuccess", "body : " + array.toString());
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> datas = FactoryUtils.jsonToMap(array.getJSONObject(i));
                        ArticleExterne articleExterne = new ArticleExterne(datas);
                        articlesExtrens.add(articleExterne);
                    }
                } catch (JSONException e) {
                    Log_Dev.request.w(getClass(), "getArticleExterne.onSuccess", "Erreur lors du parsage du body : " + body);
                }
                onArticlesFound.onArticlesFound(articlesExtrens);
            }
        };

        new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.SEARCH_ARTICLE.toString(), responseListener).executePost(params, false);
    }

    /**
     * Recherche d'un article externe par son identifiant
     */

    public static void getArticleExterneById(Long idArticle, OnArticlesFound onArticlesFound) {

        JSONObject motifJSON = new JSONObject();
        try {
            motifJSON.put("id_article", idArticle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Looks up a single result on page 0, unlike the text search, which defaults to page 1.
        String params = new SearchEngineParam(motifJSON, 0, 1)
                .toJSON().toString();

        // Same response handling as the text search but without KPI timing. The log tags reuse the
        // getArticleExterne name.
        new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, ApiUtil.APIs.SEARCH_ARTICLE.toString(), new httpResponseListenerNew() {
            @Override
            public void onFailed(int customHttpCode, String message) {
                Log_Dev.request.w(getClass(), "getArticleExterne.onFailed", "Erreur Code " + customHttpCode + ", Message " + message);
                onArticlesFound.onArticlesFound(new ArrayList<ArticleExterne>());
            }

            @Override
            public void onSuccess(HttpResponseNew response) {
                List<ArticleExterne> articlesExtrens = new ArrayList<>();
                JSONObject body = response.body;
                try {
                    JSONArray array = GetterUtil.getJsonArray(body, "articles");
                    Log_Dev.request.d(getClass(), "getArticleExterne.onSuccess", "body : " + array.toString());
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> datas = FactoryUtils.jsonToMap(array.getJSONObject(i));
                        ArticleExterne articleExterne = new ArticleExterne(datas);
                        articlesExtrens.add(articleExterne);
                    }
                } catch (JSONException e) {
                    Log_Dev.request.w(getClass(), "getArticleExterne.onSuccess", "Erreur lors du parsage du body : " + body);
                }
                onArticlesFound.onArticlesFound(articlesExtrens);
            }
        }).executePost(params, false);
    }


    /**
     * The checks run in order: a blank motif, internal results already found, an active profile
     * that is not LMB, and the CATALOGUE_SEARCH_LMB flag switched off. Each one logs its reason
     * and returns false. For example, motif "123" with a null or empty list, an LMB profile and
     * the flag on returns true.
     */
    public static boolean isUsed(List articleList, String motif) {

        if (StringUtils.isBlank(motif)) {
            Log_Dev.general.i(RechercheExterne.class, "isUsed", "Pas de recherche externe : code barre vide");
            return false;
        }

        if (articleList != null && !articleList.isEmpty()) {
            Log_Dev.general.i(RechercheExterne.class, "isUsed", "Pas de recherche externe : des articles ont été trouvé en interne");
            return false;
        }

        if (!ProfileHolder.isActiveProfileLMB()) {
            Log_Dev.general.i(RechercheExterne.class, "isUsed", "Pas de recherche externe : RC n'est pas connecté à LMB");
            return false;
        }

        if (!RoverCashVariableInstance.CATALOGUE_SEARCH_LMB.get()) {
            Log_Dev.general.i(RechercheExterne.class, "isUsed", "Pas de recherche externe : variable de configuration ws_article_acces_from_rc = " + RoverCashVariableInstance.CATALOGUE_SEARCH_LMB.get());
            return false;
        }

        return true;
    }

    public interface Result {
        void run(List<ArticleExterne> externeList);
    }

    /**
     * Receives the parsed external articles. The list is empty after a failed request or an
     * unreadable body.
     */
    public interface OnArticlesFound {
        void onArticlesFound(List<ArticleExterne> articles);
    }
}
