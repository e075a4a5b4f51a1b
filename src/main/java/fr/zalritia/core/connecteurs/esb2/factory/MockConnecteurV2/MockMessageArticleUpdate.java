/*
 * Builds article.update payloads that describe a brand-new article with a sequential id. Most
 * fields are fixed values or random codes. The brand, category, tariff, characteristic, effect and
 * link fields point at rows picked at random from local tables. Each generate helper adds its key
 * only when suitable data exists, so the set of keys can vary with database content.
 */
package fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.CatalogueLiaisonType;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffet;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MockMessageArticleUpdate extends MockMessage {
    /**
     * Shared static counter, set once when the class loads to the articles row count plus one. It
     * is incremented after each message.
     */
    public static long number = QueryExecutor.getCountOf("articles", "") + 1;

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject getMessage() throws JSONException {
        JSONObject rtn = new JSONObject();
        // The same date is reused for date_debut_dispo below.
        SimpleDateFormat sdf = LMBDateFormatters.getSimpleDateRequestFormatter();
        String date = sdf.format(new Date());

        rtn.put("id_article", number);
        // Each call draws a fresh random code, so these four fields normally differ from one
        // another.
        rtn.put("uuid_lm", generateRandomAlphaNumeric());
        rtn.put("ref_erp", generateRandomAlphaNumeric());
        rtn.put("reference1", generateRandomAlphaNumeric());
        rtn.put("reference2", generateRandomAlphaNumeric());
        // Barcodes are strings of up to 11 digits.
        rtn.put("code_barre1", generateRandomInt());
        rtn.put("code_barre2",generateRandomInt());
        rtn.put("code_barre_lmb", generateRandomInt());
        rtn.put("lib", "Article "+number);
        rtn.put("lib_ascii", "Article "+number);
        rtn.put("description", "Description courte");
        rtn.put("note_interne", "Note interne");
        rtn.put("note_article", "5");
        rtn.put("price_nb_decimales", "2");
        rtn.put("pa_fournisseur_ht", BigDecimal.TEN);
        rtn.put("pa_fournisseur_ttc", BigDecimal.TEN);
        rtn.put("pa_pmp_ht", BigDecimal.TEN);
        rtn.put("qte_nb_decimales", "0");
        rtn.put("id_valorisation", "0");
        rtn.put("gestion_stock", "1");
        rtn.put("statut_declinaison", "0");
        // With org.json, putting null removes the key, so id_declinaison_groupe is absent from the
        // payload.
        rtn.put("id_declinaison_groupe", null);
        rtn.put("statut_dispo", "1");
        rtn.put("ve_must_be_edited", "0");
        rtn.put("ve_edit_lib", "1");
        rtn.put("ve_edit_description", "1");
        rtn.put("ve_edit_prix", "1");
        rtn.put("ve_edit_tva", "1");
        rtn.put("ve_article_inconnu", "0");
        rtn.put("date_debut_dispo", date);
        rtn.put("date_fin_dispo", "");
        rtn.put("champs_externes", "");
        rtn.put("systeme", "0");
        rtn.put("poids", "0");
        rtn.put("id_fournisseur", "0");
        rtn.put("valeur_ht", "0");
        rtn.put("id_article_compo", "-1");
        rtn.put("id_article_composition", "-1");
        rtn.put("gestion_sn", "0");
        rtn.put("ordre_preparation", "0");
        // These lists are sent as the literal text "[]", not as JSONArray values.
        rtn.put("liste_taxes_vente", "[]");
        rtn.put("liste_taxes_achat", "[]");

        rtn.put("id_marque", getRandomId(LMBConstructeur.class));
        // getRandomId queries twice here, independently, so id_catalogue_categorie and
        // id_catalogue_categories can hold different category ids.
        rtn.put("id_catalogue_categorie", getRandomId(LMBCategArticle.class));
        rtn.put("id_catalogue_categories", getRandomId(LMBCategArticle.class));

        rtn.put("liste_reappro", "[]");
        rtn.put("liste_composants", "[]");

        // nomenclatures is always present as an empty array. The next three keys are added only
        // when matching rows exist.
        generateNomenclature(rtn);
        generateTarifs(rtn);
        generateCaracs(rtn);
        generateEffets(rtn);

        // The key name contains an accented character, and any receiver must match it exactly.
        rtn.put("critères_declinaison", new JSONArray());
        generateLiaison(rtn);

        rtn.put("pieces", new JSONArray());

        number++;
        return rtn;
    }

    /**
     * Adds a caracs array with one entry for a random characteristic. Its valeur is the first
     * listed value, or "autre" when the list is null or empty. With no characteristic found, the
     * key is omitted.
     */
    private void generateCaracs(JSONObject parent) throws JSONException {
        LMBCaracteristique carac = getRandomElement(LMBCaracteristique.class);
        if(carac != null) {
            JSONArray liste_caracs = new JSONArray();

            JSONObject data = new JSONObject();
            data.put("id_carac", carac.getKeyValue());
            List<String> values = carac.getValues();
            if (values != null && values.size() > 0) {
                data.put("valeur", values.get(0));
            } else {
                data.put("valeur", "autre");
            }
            liste_caracs.put(data);
            parent.put("caracs", liste_caracs);
        }
    }

    private void generateNomenclature(JSONObject parent) throws JSONException {
        JSONArray liste_nomenclature = new JSONArray();
        parent.put("nomenclatures", liste_nomenclature);
    }

    /**
     * Adds a liste_tarifs array with one entry for a random tariff, priced at 10 both with and
     * without tax. The key is left out when no tariff row is found.
     */
    private void generateTarifs(JSONObject parent) throws JSONException {
        LMBTarifs tarif = getRandomElement(LMBTarifs.class);
        if(tarif != null) {
            JSONArray liste_tarifs = new JSONArray();

            JSONObject data = new JSONObject();
            data.put("id_tarif", tarif.getKeyValue());
            data.put("pu_ttc", BigDecimal.TEN);
            data.put("pu_ht", BigDecimal.TEN);
            data.put("liste_taxes_vente", new JSONArray());
            liste_tarifs.put(data);
            parent.put("liste_tarifs", liste_tarifs);
        }
    }

    /**
     * The check for values above 0 excludes the -1 failure value from getRandomId.
     */
    private void generateEffets(JSONObject parent) throws JSONException {
        long id_effet_articles = getRandomId(LMBArticleEffet.class);
        if(id_effet_articles > 0) {
            JSONArray liste_effets = new JSONArray();

            JSONObject data = new JSONObject();
            data.put("id_article_effet", id_effet_articles);
            liste_effets.put(data);

            parent.put("effets", liste_effets);
        }
    }

    /**
     * Adds a link to a random existing article, which can be any article, only when both a link
     * type id and an article id above 0 were found. The params are keyed by the names of the
     * ArticlesLiaisonsRegles constants.
     */
    private void generateLiaison(JSONObject parent) throws JSONException {
        long id_catalogue_liaisons_types = getRandomId(CatalogueLiaisonType.class);
        long id_article_liaison = getRandomId(LMBArticle.class);
        if(id_catalogue_liaisons_types > 0 && id_article_liaison > 0) {
            JSONArray liste_des_liaisons = new JSONArray();

            JSONObject data = new JSONObject();
            data.put("id_article", id_article_liaison);
            data.put("id_article_liaison_type", id_catalogue_liaisons_types);

            JSONObject params = new JSONObject();
            params.put(ArticleLinkedObject.ArticlesLiaisonsRegles.DocVenteAjoutAutomatique.toString(), "2x");
            params.put(ArticleLinkedObject.ArticlesLiaisonsRegles.DocVenteOptionAjout.toString(), "5");
            data.put("params", params);
            liste_des_liaisons.put(data);

            parent.put("liaison", liste_des_liaisons);
        }
    }

    @Override
    public String getRefTypeMessage() {
        return "article.update";
    }
}
