/*
 * Describes an article effect row (label, effect type, JSON params, actif and apply_for_all
 * flags). Its Type enum ties each effet_type name to an LMBArticleEffectType that checks a sale
 * line and triggers the effect. A Type is found from the effet_type text or from an effect row id.
 * Each constant caches the id of its matching row after the first lookup.
 */
package fr.zalritia.core.model.articlesEffets;

import android.app.Activity;
import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articlesEffets.typesEffets.LMBArticleEffectType;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Map;

import org.json.JSONObject;

public class LMBArticleEffet extends LMBMetaModel {

    public static final String PRIMARY = "id_article_effet";
    public static final String SQL_TABLE = "articles_effets";

    public static final String ACTIF = "actif";
    public static final String APPLY_FOR_ALL = "apply_for_all";

    public static final String LIB = "lib";
    public static final String EFFET_TYPE = "effet_type";
    public static final String PARAMS = "params";

    public LMBArticleEffet() {
        super();
    }

    public LMBArticleEffet(JSONObject json) {
        super(json);
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, LIB, EFFET_TYPE, PARAMS, ACTIF, APPLY_FOR_ALL};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }


    public enum Type {
        chargement_carte(LMBArticleEffectType.CHARGEMENT_CARTE);

        private LMBArticleEffectType type;
        /**
         * The value -1 means the id has not been looked up yet. It is held per enum constant, so
         * the cache is shared by every caller in the process.
         */
        private long id = -1;

        Type(LMBArticleEffectType type){
            this.type = type;
        }

        public ArticlesEffetsProcess.ResultCheck verifier(JSONObject params, LMBDocLine docLineVente){
            // With no effect type, an empty ResultCheck is returned instead of a verification.
            if(type != null){
                return type.verifier(params, docLineVente);
            }
            return new ArticlesEffetsProcess.ResultCheck();
        }

        public void declencher(Activity context, final LMDocument document, final Map<String, Object> articleEffetAssocie, final JSONObject params, final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet resultat, final String docLineVenteUuidLM, final ArticlesEffetsProcess.ArticleEffetSuccess callback){
            type.declencher(context, document, articleEffetAssocie, params, resultat, docLineVenteUuidLM, callback);
        }

        public boolean isErrorWhenCancel(){
            return type.isErrorWhenCancel();
        }

        /**
         * valueOf matches names exactly, so an unknown name returns null, and a null name also
         * returns null because the exception is caught.
         */
        public static Type get(String type){
            try{
                return Type.valueOf(type);
            } catch (Exception e) {
                return null;
            }
        }

        public static Type get(long idArticleEffet){
            // Returns null when the row's effet_type is not a known constant name.
            String effetType = QueryExecutor.rawSelectValue("SELECT effet_type FROM articles_effets WHERE id_article_effet = "+idArticleEffet);
            return get(effetType);
        }

        public long getKeyValue(){
            // The constant's name is escaped as an SQL string literal. If the lookup throws, the
            // id stays at -1 and the query runs again on the next call.
            if(id == -1){
                try {
                    String value = DatabaseUtils.sqlEscapeString(name());
                    String idArticleEffet = QueryExecutor.rawSelectValue("SELECT id_article_effet FROM articles_effets WHERE effet_type = " + value);
                    id = GetterUtil.getLong(idArticleEffet);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            return id;
        }

    }

}
