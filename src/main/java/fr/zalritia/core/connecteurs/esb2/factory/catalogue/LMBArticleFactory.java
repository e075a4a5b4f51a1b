/*
 * Turns catalogue messages about articles into local model objects and database rows. `update`
 * fills an article from the message map, rebuilds its caracteristics, options and declinaisons,
 * then writes compositions, tarifs, pieces, effets, extra barcodes and promotions in that order,
 * and returns an INSERT_OR_UPDATE result wrapping the article. The other public methods each
 * handle one narrower message (category link, tarifs, stock and serial numbers, images, pieces).
 * Some of them write directly through DatabaseMaster or QueryExecutor and return null; others
 * return a result carrying the model. Several helpers delete the article's existing rows before
 * inserting the new set, so for those tables a message replaces the data rather than merging it.
 */
package fr.zalritia.core.connecteurs.esb2.factory.catalogue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.connecteurs.esb2.LMBMessageResult;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.connecteurs.esb2.factory.LMBFactory;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.callback.LMBRequestListCallback;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articles.compositions.ArticleComposition.ArticleCompositionBloc;
import fr.zalritia.core.model.articles.compositions.ArticleComposition.ArticleCompositionRegleComposants;
import fr.zalritia.core.model.articlesDeclinaisons.Declinaison;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBArticleFactory implements LMBFactory<LMBArticle> {

    /**
     * Key in the article's data map that holds the array of caracteristic entries read by
     * loadArticleDeclinaisonsAndCaracsFromParams.
     */
    private final static String CARACS = "caracs";

    /**
     * The caracs are resolved and saved before anything else. The existence check then runs
     * against the articles table, which decides whether setCompositions must create a composition
     * before filling it. Every sub-list below is read with GetterUtil and handed to a helper keyed
     * by the article id taken from the message.
     */
    @Override
    public LMBMessageResult update(JSONObject data) {
        LMBMessageResult result;
        //On cherche un article existant en base avec l'id passé. Si existe on l'update sinon on le crée
        LMBArticle article = ModelBridge.getInstance().newArticle();
        article.setDatas(FactoryUtils.jsonToMap(data));
        loadArticleDeclinaisonsAndCaracsFromParams(article);
        article.saveCaracs(article.getKeyValue());
        // Passes the received libelle back through its own setter, so whatever setLibelle does to
        // a value is applied to the one that came in the message.
        article.setLibelle(article.getLibelle());
        result = new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, article);

        // A count of zero means no local row has this id yet, so the article is treated as new for
        // composition purposes. For example, id 42 absent locally gives articleExist false and
        // p_new true.
        boolean articleExist = QueryExecutor.getCountOf(
                "articles",
                "id_article = " + article.getKeyValue()) != 0;
        setCompositions(article, data, !articleExist);

        JSONArray tarifs = GetterUtil.getJsonArray(data, "liste_tarifs");
        manageTarifs(tarifs, article);

        JSONArray pieces = GetterUtil.getJsonArray(data, "pieces");
        managePieces(pieces, article);

        JSONArray effets_associes = GetterUtil.getJsonArray(data, "effets");
        manageArticleEffetsAssocies(article, effets_associes);

        JSONArray codesBarres_supp = GetterUtil.getJsonArray(data, "codebarres_supp");
        manageCodeBarresSupp(article, codesBarres_supp);

        managePromotions(article, data);

        return result;
    }

    /**
     * Runs only when the message has a "promotions" key, and then the whole message, not just that
     * array, is given to LMBPromoFactory.update.
     */
    private void managePromotions(LMBArticle article, JSONObject data) {
        if (data.has("promotions")) {
            new LMBPromoFactory().update(data);
        }
    }

    /**
     * Articles without a positive id are skipped entirely. Otherwise all extra barcodes of the
     * article are deleted first, so an empty array leaves it with none. The non-blank codes are
     * written in a single multi-row INSERT: id 12 with ["A", "", "B"] gives VALUES (12, 'A'), (12,
     * 'B').
     */
    private void manageCodeBarresSupp(LMBArticle article, JSONArray codesBarres) {
        if (article.getKeyValue() <= 0){
            return;
        }
        QueryExecutor.rawQuery("DELETE FROM articles_codebarres_supp WHERE id_article = " + article.getKeyValue());
        if (codesBarres.length() <= 0){
            return;
        }
        // Opening of every value tuple; each code is appended and closed with ")".
        String replace = "(" + article.getKeyValue() + ", ";
        List<String> sqlBinds = new ArrayList<>();
        for (int i = 0; i < codesBarres.length(); i++) {
            String code = Utils.JSONUtils.getString(codesBarres, i);
            if (StringUtils.isNotBlank(code)) {
                // sqlEscapeString wraps the code in quotes and doubles any inner quote, so the
                // code can be embedded as a literal in the raw statement.
                sqlBinds.add(replace + DatabaseUtils.sqlEscapeString(code) + ")");
            }
        }
        // If every code was blank there are no tuples, and an INSERT with an empty VALUES list
        // would be invalid SQL.
        if (!sqlBinds.isEmpty()) {
            String sqlInsert = "INSERT INTO articles_codebarres_supp (id_article, code_barre) VALUES " + StringUtils.join(sqlBinds, ", ");
            QueryExecutor.rawQuery(sqlInsert);
        }
    }

    /**
     * Each element becomes an ArticleTarif that is attached to the in-memory article and then
     * saved under the article's id. A malformed element only prints its stack trace, and the rest
     * of the list is still processed.
     */
    private void manageTarifs(JSONArray listeTarifs_js, LMBArticle article) {
        for (int i = 0; i < listeTarifs_js.length(); i++) {
            try {
                ArticleTarif articleTarif = new ArticleTarif(listeTarifs_js.getJSONObject(i));
                article.putArticleTarif(articleTarif);
                articleTarif.save(article.getKeyValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each piece is written to "pieces" and then linked in "articles_pieces", both with
     * CONFLICT_REPLACE so a re-sent piece replaces a conflicting row. Unlike barcodes and effets,
     * links that are absent from the message are not removed.
     */
    private void managePieces(JSONArray piecesJson, LMBArticle article) {
        for (int i = 0; i < piecesJson.length(); i++) {
            try {
                LMBPieces piece = new LMBPieces();
                piece.setDatas(JsonUtils.jsonToMap(piecesJson.getJSONObject(i)));
                ContentValues cv = new ContentValues();
                cv.put("id_piece", piece.getKeyValue());
                cv.put("id_article", article.getKeyValue());
                DatabaseMaster.getInstance().insert("pieces", null, piece.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                DatabaseMaster.getInstance().insert("articles_pieces", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads both arrays from the article's own data (filled by setDatas beforehand), merges them
     * into one list of maps, caracs first and then declinaison criteria, and delegates. The order
     * matters because for a declinaison carac only the first entry seen is kept.
     */
    public static void loadArticleDeclinaisonsAndCaracsFromParams(LMBArticle article) {
        JSONArray caracJson = GetterUtil.getJsonArray(article.getData(CARACS));
        JSONArray criteresDeclinaison_js = GetterUtil.getJsonArray(article.getData("criteres_declinaison"));
        List<HashMap<String, Object>> caracsDatas = new ArrayList<>();
        for (int i = 0; i < caracJson.length(); i++) {
            try {
                caracsDatas.add(JsonUtils.jsonToMap(caracJson.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A criteria entry that fails to parse is logged with its index and the whole array, and
        // the loop continues with the next one.
        for (int i = 0; i < criteresDeclinaison_js.length(); i++) {
            try {
                caracsDatas.add(JsonUtils.jsonToMap(criteresDeclinaison_js.getJSONObject(i)));
            } catch (JSONException e) {
                Log_Dev.article.w(LMBArticleFactory.class, "loadArticleDeclinaisonsAndCaracsFromParams", "Index : " + i + " : " + e.getMessage() + " " +
                        "\n\r" + criteresDeclinaison_js);
            }
        }
        loadArticleDeclinaisonsAndCaracs(article, caracsDatas);
    }

    /**
     * Each entry is resolved to its LMBCaracteristique by id_carac, and unknown ids are logged and
     * skipped. Caracs with defaut_declinaison 1 feed the declinaison. Those with 0 become either a
     * sale option or a plain carac, depending on usage. Any other flag value is ignored. The three
     * results replace the article's declinaisons, caracs and options as a whole.
     */
    private static void loadArticleDeclinaisonsAndCaracs(LMBArticle article, List<HashMap<String, Object>> caracsDatas) {
        Declinaison nouvelleDeclinaison = new Declinaison();
        List<ArticleCarac> caracs = new ArrayList<>();
        List<OptionPersonnalisationVente> options = new ArrayList<>();
        for (HashMap<String, Object> map : caracsDatas) {
            // The map is wrapped back into a JSONObject so that GetterUtil's JSON getters can read
            // its fields.
            JSONObject json = new JSONObject(map);
            long id_carac = GetterUtil.getLong(json, "id_carac");
            String valeurCaracBrute = GetterUtil.getString(json, "valeur");
            String ordre = GetterUtil.getString(json, "ordre");

            LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, id_carac));
            if (carac == null) {
                Log_Dev.article.i(LMBArticle.class, "loadArticleDeclinaisonsAndCaracs", "Error trying to load carac with id " + id_carac);
            } else {
                if (carac.getDataAsInt("defaut_declinaison") == 1) { //Recuperation des valeurs de declinaison par defaut
                    // Declinaison values are semicolon separated: "S;M;L" gives three values.
                    String[] valeursSplit = valeurCaracBrute.split(";");
                    // Only the first entry for a given carac is recorded; later entries for the
                    // same carac are dropped.
                    if (nouvelleDeclinaison.getValueFor(carac) == null) {
                        nouvelleDeclinaison.addValues(carac, valeursSplit);
                    }
                } else if (carac.getDataAsInt("defaut_declinaison") == 0) { //Recuperation des caracs non declinaison par defaut
                    String[] valeursSplit;
                    // A value can arrive as a bracketed list. "[rouge, bleu]" loses its brackets
                    // and is split on ", " into rouge and bleu, while any other value is split on
                    // ";".
                    if(valeurCaracBrute.startsWith("[") && valeurCaracBrute.endsWith("]")){
                        valeursSplit = valeurCaracBrute.substring(1, valeurCaracBrute.length()-1).split(", ");
                    }else{
                        valeursSplit = valeurCaracBrute.split(";");
                    }
                    // Only sale-personalisation options keep the entry's "ordre"; plain caracs
                    // store just the carac and its values.
                    if (carac.getUsage().equals(LMBCaracteristique.Usages.option_personnalisation_vente)) {
                        options.add(new OptionPersonnalisationVente(carac, valeursSplit, ordre));
                    } else {
                        caracs.add(new ArticleCarac(carac, valeursSplit));
                    }
                }
            }
        }
        article.setDeclinaisons(nouvelleDeclinaison);
        article.setListCaracs(caracs);
        article.setListOption(options);
    }

    /**
     * Deletes every effet row of the article and then inserts one (id_article, id_article_effet,
     * ordre) tuple per element in a single statement. An element missing either key throws, and is
     * skipped while the others are kept.
     */
    private void manageArticleEffetsAssocies(LMBArticle article, JSONArray effetsAssocies) {
        String delete = "DELETE FROM articles_effets_associes WHERE id_article = " + article.getKeyValue();
        QueryExecutor.rawQuery(delete);
        if (effetsAssocies.length() > 0){
            List<String> sqlBinds = new ArrayList<>();
            for (int i = 0; i < effetsAssocies.length(); i++) {
                try {
                    List<String> bind = new ArrayList<>();
                    JSONObject effetAssocie = effetsAssocies.getJSONObject(i);
                    // The values go through getLong/getInt and String.valueOf, so only numbers
                    // reach the SQL text and no quoting is needed.
                    bind.add(String.valueOf(article.getKeyValue()));
                    bind.add(String.valueOf(effetAssocie.getLong("id_article_effet")));
                    bind.add(String.valueOf(effetAssocie.getInt("ordre")));
                    sqlBinds.add("(" + StringUtils.join(bind, ", ") + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!sqlBinds.isEmpty()) {
                String sqlInsert = "INSERT INTO articles_effets_associes (id_article, id_article_effet, ordre) VALUES " + StringUtils.join(sqlBinds, ", ");
                QueryExecutor.rawQuery(sqlInsert);
            }
        }
    }

    /**
     * A positive idComp keeps that id for the composition; otherwise the id is whatever the
     * composition holds after save(). That key is then written into the article's
     * id_article_composition, and the article is saved so its row points at the composition.
     */
    private static ArticleComposition createComposition(LMBArticle article, long idComp) {
        ArticleComposition composition = new ArticleComposition(article);
        if (idComp > 0) {
            composition.setKeyValue(idComp);
        }
        composition.save();
        article.setData("id_article_composition", composition.getKeyValue());
        /*
         * Modifie la colonne id_article_composition pour
         * y mettre l'id de la nouvelle composition
         */
        article.save();
        return composition;
    }

    /**
     * Handles three cases on "nomenclatures". An object (re)builds the composition. The literal
     * "[]" for an article with a positive id removes its composition rows. When the key is
     * missing, nothing happens. Any exception is swallowed, so the caller never sees a failure
     * here.
     */
    private static LMBArticle setCompositions(LMBArticle p_article, JSONObject p_data, boolean p_new) {
        try {
            if (p_data.has("nomenclatures")) {
                if (p_data.get("nomenclatures") instanceof JSONObject) {
                    JSONObject composition_json = p_data.getJSONObject("nomenclatures");
                    // For an article not yet in the table, a composition is created up front;
                    // updateComposition would otherwise also create one when none is found.
                    if (p_new) {
                        createComposition(p_article, -1);
                    }
                    updateComposition(p_article, composition_json);
                } else if (p_article.getKeyValue() > 0 && GetterUtil.getString(p_data, "nomenclatures").equals("[]")){
                    //L'article existe déjà et la structure ne contient plus aucune des informations de composition.
                    //On supprimer donc ensuite.
                    String whereClause = "id_article_compose = " + p_article.getKeyValue();
                    String query = "SELECT id_article_composition FROM articles_compositions WHERE " + whereClause;
                    List<Long> ids_articles_compositions = QueryExecutor.rawSelectLongs(query);
                    if (!ids_articles_compositions.isEmpty()) {
                        // List.toString renders [4, 7], which becomes the SQL IN list (4, 7).
                        String whereInClause = ids_articles_compositions.toString().replace("[", "(").replace("]", ")");
                        QueryExecutor.rawQuery("DELETE FROM articles_compositions WHERE id_article_composition IN " + whereInClause);

                        query = "SELECT id FROM articles_compositions_regles WHERE id_article_composition IN " + whereInClause;
                        List<Long> idsRegles = QueryExecutor.rawSelectLongs(query);

                        // Blocs and rule lists are only deleted inside this branch, that is, when
                        // at least one rule row was found. The rule ids are collected before
                        // deletion because the two list tables are keyed by rule, not by
                        // composition.
                        if (!idsRegles.isEmpty()) {
                            String whereInRegles = idsRegles.toString().replace("[", "(").replace("]", ")");
                            QueryExecutor.rawQuery("DELETE FROM articles_compositions_regles WHERE id_article_composition IN " + whereInClause);
                            QueryExecutor.rawQuery("DELETE FROM articles_compositions_blocs WHERE id_article_composition IN " + whereInClause);
                            QueryExecutor.rawQuery("DELETE FROM articles_compositions_listes_articles WHERE id_article_composition_regle IN " + whereInRegles);
                            QueryExecutor.rawQuery("DELETE FROM articles_compositions_listes_art_categs WHERE id_article_composition_regle IN " + whereInRegles);
                        }

                        // -1 is the value updateComposition checks to mean "no composition", so a
                        // later message will create a new one.
                        p_article.setData("id_article_composition", -1);
                        p_article.save(true);//Etant donné que p_article est déjà sauvé en base, la méthode va update et ne pas le supprimer
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return p_article;
    }

    /**
     * Looks up the composition by id_article_compose. If none is found, it falls back to the
     * article's id_article_composition: -1 creates a new one, and any other id loads it or creates
     * it under that id. It then clears all blocs and rebuilds blocs from "sections", rules from
     * "regles" and the optional composants. Article ids also present in the "avec" list are
     * dropped from the composants. Both objects are saved, and exceptions are swallowed.
     */
    private static void updateComposition(LMBArticle article, JSONObject composition_json) {
        try {
            // Create and save ArticleComposition
            long idArticle = article.getKeyValue();

            ArticleComposition composition = (ArticleComposition) UIFront.get(ArticleComposition.class, "id_article_compose = " + idArticle, true);
            if (composition == null) {
                long idComp = article.getDataAsLong("id_article_composition");
                if (idComp == -1L) {
                    composition = createComposition(article, -1L);
                } else {
                    composition = (ArticleComposition) UIFront.getById(new LMBSimpleSelectById(ArticleComposition.class, idComp));
                    if (composition == null) {
                        composition = createComposition(article, idComp);
                    }
                }
            }else{
                // Keeps the article's column in step with the composition that was actually found.
                article.setData("id_article_composition", composition.getKeyValue());
            }

            // Clearing the blocs first makes the message's sections fully replace the stored ones
            // instead of being added to them.
            composition.deleteAllBlocs();
            composition.setData("id_article_compose", article.getKeyValue());

            // Add Blocs to the Composition
            JSONArray blocs_json = composition_json.getJSONArray("sections");
            for (int i = 0; i < blocs_json.length(); i++) {
                JSONObject bloc_json = blocs_json.getJSONObject(i);
                long idSection = bloc_json.getInt("id_section");
                String libelle = bloc_json.getString("lib");
                // l'ordre du bloc est sa position (à partir de 1) dans le tableau
                ArticleCompositionBloc bloc = new ArticleCompositionBloc(idSection, composition.getKeyValue(), libelle, i + 1);
                composition.addCompositionBloc(bloc);
            }

            // Add Regles to the Composition
            JSONArray reglesJson = composition_json.getJSONArray("regles");
            for (int i = 0; i < reglesJson.length(); i++) {
                // Each rule is handed over as raw JSON; addCompositionRegle decides how it is
                // parsed.
                composition.addCompositionRegle(reglesJson.getJSONObject(i));
            }

            // Add Composants to the Composition
            if (composition_json.has("composants")) {
                composition.addCompositionRegle(new ArticleCompositionRegleComposants(
                        composition_json.getJSONArray("composants")
                ));
            }

            // Enleve les articles se trouvant dans : ArticleCompositionRegleComposants et ArticleCompositionRegleArticles
            composition.getIdsArticlesComposants().removeAll(composition.getIdsArticlesAvec());

            composition.save(true);

            // Save the idArticleComposition to the association
            // between the article & the composition
            article.save();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds an article that holds only the id from the message. Every stored photo of that
     * article is fetched through MetaFront and removed with localDelete under the active profile.
     * The bare article is returned in a DELETED result.
     */
    @Override
    public LMBMessageResult delete(JSONObject data) {
        LMBArticle article = new LMBArticle();
        article.setKeyValue(GetterUtil.getLong(data, "id_article"));

        SearchEngine engine = new SearchEngine();
        // The filter becomes "articles_photos.id_article = id" through generateWhereClause, and
        // that text is the where clause given to getListOf.
        engine.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(article.getKeyValue())));

        MetaFront.getListOf(new LMBRequestListCallback<LMBArticlePhoto>() {
            @Override
            public void callback(List<LMBArticlePhoto> listResult) {
                for (LMBArticlePhoto articlePhoto : listResult) {
                    LMBArticlePhoto.localDelete(ProfileHolder.getInstance().getActiveProfile(), articlePhoto);
                }
            }
        }, LMBArticlePhoto.class, engine.generateWhereClause());

        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, article);
    }

    /**
     * Writes the article-to-category link with CONFLICT_REPLACE, so a re-sent link replaces a
     * conflicting row, including its principal flag. It returns null, so no result reaches the
     * caller.
     */
    public LMBMessageResult update_categorie(JSONObject data) {

        ContentValues cv = new ContentValues();
        cv.put("id_article", GetterUtil.getLong(data, "id_article"));
        cv.put("id_catalogue_categorie", GetterUtil.getLong(data, "id_catalogue_categorie"));
        //Est-ce que c'est la categorie prinicpale
        cv.put("principal", GetterUtil.getInt(data, "principal"));
        DatabaseMaster.getInstance().insert("articles_categories", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return null;
    }

    /**
     * Tarifs are applied only to an article already stored locally; a message for an unknown id is
     * ignored.
     */
    public LMBMessageResult update_tarif(JSONObject data) {
        LMBArticle article = (LMBArticle) UIFront.getById(LMBArticle.class, GetterUtil.getLong(data, "id_article"));
        if (article != null) {
            JSONArray tarifs = GetterUtil.getJsonArray(data, "liste_tarifs");
            manageTarifs(tarifs, article);
        }
        return null;
    }

    /**
     * For each stock entry, it sets the quantity in StocksHolder, reads the article's gestion_sn
     * flag and deletes its serial rows for that stock. Those steps also run when the article is
     * not found locally; only the serial inserts are skipped then. Missing ids default to -1. A
     * JSON error is logged with the whole message, and the next entry is still processed.
     */
    public LMBMessageResult update_stock(JSONObject data) {
        JSONArray stocksArr = GetterUtil.getJsonArray(data, "stocks");
        for (int i = 0; i < stocksArr.length(); i++) {
            try {
                JSONObject stock_js = stocksArr.getJSONObject(i);
                Long idStock = GetterUtil.getLong(stock_js, "id_stock", -1L);
                Long idArticle = GetterUtil.getLong(stock_js, "id_article", -1L);
                BigDecimal quantite = GetterUtil.getBigDecimal(stock_js, "qte", BigDecimal.ZERO);
                // "sn" maps each serial to its quantity: {"SN1": 2} yields one serial row for SN1
                // with quantity 2.
                JSONObject sns = GetterUtil.getJson(stock_js, "sn");

                StocksHolder.setStock(idArticle, idStock, quantite);

                int use_serial_numbers = QueryExecutor.rawSelectInt("SELECT gestion_sn FROM articles WHERE id_article = " + idArticle);

                //On vide son stock de sns en prévision de ce qu'on envoi
                String sql = "id_article = " + idArticle + " AND id_stock = " + idStock;
                DatabaseMaster.getInstance().delete("stocks_articles_sn", sql);

                LMBArticle article = (LMBArticle) UIFront.getById(LMBArticle.class, idArticle);
                Iterator<String> serials = sns.keys();
                if (article == null) {
                    continue;
                }
                while (serials.hasNext()) {
                    String serial = serials.next();
                    BigDecimal serialsQTE = GetterUtil.getBigDecimal(sns, serial, BigDecimal.ZERO);
                    // -1 is passed as the row id for a serial being written anew, and the stock's
                    // gestion_sn flag is copied onto each serial.
                    StocksHolder.LMBStockArticleSN sn = new StocksHolder.LMBStockArticleSN(-1L, idStock, idArticle, serialsQTE, serial, use_serial_numbers);
                    StocksHolder.setStockSerial(article, serial, idStock, serialsQTE);
                    ContentValues cvSns = StocksHolder.LMBStockArticleSN.getContentValues(sn);
                    DatabaseMaster.getInstance().insert("stocks_articles_sn", null, cvSns, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (JSONException e) {
                Log_Dev.general.w(LMBArticleFactory.class, "update_article", "Problème lors du traitement du message stock_article " + data.toString() + " : " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Builds the photo from the message, keyed by id_article_image. If a stored photo with the
     * same uuid_lm already has a non-empty fichier, the first such file name is copied over and
     * statut is set to "saved", so the result carries the existing file.
     */
    public LMBMessageResult update_image(JSONObject data) {
        LMBArticlePhoto photo = new LMBArticlePhoto();
        photo.setDatas(FactoryUtils.jsonToMap(data));
        photo.setKeyValue(GetterUtil.getLong(data, "id_article_image"));
        String uuid = photo.getLmUuid();
        if(!uuid.isEmpty()){
            String query = "SELECT * FROM articles_photos WHERE uuid_lm = " + DatabaseUtils.sqlEscapeString(uuid) + " AND fichier IS NOT NULL AND fichier != ''";
            List<HashMap<String, Object>> rawResult = QueryExecutor.rawSelect(query);
            if(!rawResult.isEmpty()){
                photo.setData("fichier", rawResult.get(0).get("fichier"));
                photo.setData("statut", "saved");
            }

        }
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, photo);
    }

    /**
     * The DELETED result carries a photo holding only its id.
     */
    public LMBMessageResult delete_image(JSONObject data) {
        LMBArticlePhoto photo = new LMBArticlePhoto();
        photo.setKeyValue(GetterUtil.getLong(data, "id_article_image"));
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, photo);
    }

    /**
     * Writes only the article-to-piece link here. The piece itself is returned in an
     * INSERT_OR_UPDATE result, whereas managePieces writes both rows directly.
     */
    public LMBMessageResult update_piece(JSONObject data) {
        LMBPieces piece = new LMBPieces();
        piece.setDatas(JsonUtils.jsonToMap(data));
        ContentValues cv = new ContentValues();
        cv.put("id_piece", piece.getKeyValue());
        cv.put("id_article",  GetterUtil.getLong(data, "id_article"));
        DatabaseMaster.getInstance().insert("articles_pieces", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.INSERT_OR_UPDATE, piece);
    }

    /**
     * Removes only the link between this article and this piece, then returns a DELETED result
     * carrying just the piece id.
     */
    public LMBMessageResult delete_piece(JSONObject data) {
        LMBPieces piece = new LMBPieces();
        piece.setKeyValue(GetterUtil.getLong(data, "id_piece"));
        Long idArticle = GetterUtil.getLong(data, "id_article");
        String where = "id_article = " + idArticle + " AND id_piece = " + piece.getKeyValue();
        DatabaseMaster.getInstance().delete("articles_pieces", where);
        return new LMBMessageResult(LMBMessageResult.MessageResultType.DELETED, piece);
    }
}
