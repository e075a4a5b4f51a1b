/*
 * Links an article to an effect with an order number. Its two enums name when an effect can fire
 * (Declenchement) and in which context (Contexte). hasEffects reports whether any link exists at
 * all.
 */
package fr.zalritia.core.model.articlesEffets;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;

import org.json.JSONObject;

public class LMBArticleEffetAssocie extends LMBMetaModel {

    public static final String PRIMARY = "id_article_effet_associe";
    public static final String SQL_TABLE = "articles_effets_associes";

    public static final String ID_ARTICLE_EFFET = "id_article_effet";
    public static final String ID_ARTICLE = "id_article";
    public static final String ORDRE = "ordre";

    public LMBArticleEffetAssocie() {
        super();
    }

    public LMBArticleEffetAssocie(JSONObject json) {
        super(json);
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, ID_ARTICLE, ID_ARTICLE_EFFET, ORDRE};
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Constant names match the stored text. get returns null for an unknown or null name instead
     * of throwing.
     */
    public enum Declenchement {
        personnalisation,
        ajout_panier,
        encaissement,
        vente_solde,
        vente_validation
        ;

        public static Declenchement get(String declenchement){
            try{
                return Declenchement.valueOf(declenchement);
            } catch (Exception e) {
                return null;
            }
        }

    }

    /**
     * Uses the same lookup rule as Declenchement: get returns null for an unknown or null name.
     */
    public enum Contexte {
        vente
        ;

        public static Contexte get(String contexte){
            try{
                return Contexte.valueOf(contexte);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static boolean hasEffects(){
        // The count query returns a single row, so LIMIT 1 does not restrict what is counted. The
        // result is true when the table holds at least one link.
        return QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM "+SQL_TABLE+" LIMIT 1") > 0;
    }
}
