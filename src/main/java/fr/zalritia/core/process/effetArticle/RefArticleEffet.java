package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public enum RefArticleEffet {

    client_identifie,

    condition_vente,

    /** Defini une quantité par défaut lors de l'ajout panier d'un article, info a renseigné dans le params
     * {@link fr.zalritia.core.process.effetArticle.DefaultQuantity} */
    default_quantity,

    /** Controle des permissions sur l'ajout en panier pour les vendeurs non autorisé</br>
     * Son {@link ArticleEffet} est : {@link fr.zalritia.core.process.effetArticle.PermissionVendeur} */
    required_permissions,

    /** Permet le remboursement d'un Bon d'avoir sur le document en cours</br>
     * Son {@link ArticleEffet} est : {@link fr.zalritia.core.process.effetArticle.RemboursementAvoir}
     * */
    remboursement_avoir,

    /** Oblige un NGP lors de l'ajout de cet article au panier */
    saisie_ngp_obligatoire,

    personnalisation_obligatoire,

    /** Permet de gérer les permissions sur la modification des options perso */
    permission_edit_perso_option,

    /** Permet de gérer les permissions sur le changement des conditions de vente */
    permission_change_condition_vente,

    impression_ticket_supp,

    coffret_smartbox,

    pp_edition_specifique,

    update_vente_tva,
    remboursement_porte_monnaie,

    /**
     * Applique la tva des composants aux compositions des menus
     * en fonction du montant de ces composants.
     */
    menu_application_tva;

    /**
     * Convenience overload that unboxes the article key, so a null key throws.
     */
    public static JSONObject getParamsFor(RefArticleEffet ref, LMBArticle article) {
        return getParamsFor(ref, article.getKeyValue());
    }

    /**
     * Unlike EffetArticleCheck.getParams, this ignores apply_for_all and the actif flag. It
     * returns only the first matching effect, or null when there is none.
     */
    public static JSONObject getParamsFor(RefArticleEffet ref, long articleId){
        String query = "SELECT ae.params FROM articles_effets ae " +
                "JOIN articles_effets_associes aes ON ae.id_article_effet = aes.id_article_effet" +
                " AND aes.id_article = " + articleId;

        String selection = QueryExecutor.rawSelectValue(query + " WHERE ae.effet_type = '" + ref.name() + "' limit 1");
        return selection != null ? GetterUtil.getJson(selection) : null;
    }

    /**
     * True only when the article is directly associated with at least one effect of this type.
     */
    public static boolean hasEffect(RefArticleEffet ref, long articleId){
        return getParamsFor(ref, articleId) != null;
    }

    /**
     * Returns every directly associated effect, active or not, as type and params rows.
     */
    public static List<HashMap<String, Object>> getArticleEffects(LMBArticle article){
        String query = "SELECT ae.effet_type, ae.params FROM articles_effets ae " +
                "JOIN articles_effets_associes aes ON ae.id_article_effet = aes.id_article_effet" +
                " AND aes.id_article = " + article.getKeyValue();

        return QueryExecutor.rawSelect(query);
    }

}
