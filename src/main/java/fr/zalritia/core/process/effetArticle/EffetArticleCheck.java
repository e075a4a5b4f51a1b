/*
 * Reads the parameters of active article effects from the local database and turns two effect
 * types into lookup maps keyed by characteristic id. getParams returns the raw params JSON strings
 * for one effect type. Each nested class parses those strings with Gson into its private Params
 * and builds its map. PermForCaracAndValue pairs a permission with the rule that decides whether a
 * value may be set.
 */
package fr.zalritia.core.process.effetArticle;

import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EffetArticleCheck {

    /**
     * The ON clause joins an effect when its association names this article, or to every
     * association row when apply_for_all is 1. GROUP BY on the effect id then keeps one row per
     * effect, so an effect matched several times is returned once. Only rows with actif = 1 are
     * kept.
     */
    public static List<String> getParams(Long idArticle, RefArticleEffet refEffet){
        String query = "" +
                "SELECT ae.params FROM articles_effets ae " +
                "JOIN articles_effets_associes aea ON ae.id_article_effet = aea.id_article_effet" +
                " AND aea.id_article = " + idArticle +
                " OR ae.apply_for_all = 1 " +
                "WHERE effet_type = " + DatabaseUtils.sqlEscapeString(refEffet.name()) +
                " AND ae.actif = 1 " +
                "GROUP BY ae.id_article_effet";

        return QueryExecutor.rawSelectValues(query);
    }

    public static class permission_edit_perso_option {

        public static HashMap<Long, List<LMBPermission>> getCaracAndPerms(LMBArticle lmbArticle) {
            return getCaracAndPerms(lmbArticle.getKeyValue());
        }

        public static HashMap<Long, List<LMBPermission>> getCaracAndPerms(Long idArticle) {
            List<String> params = getParams(idArticle, RefArticleEffet.permission_edit_perso_option);
            HashMap<Long, List<LMBPermission>> result = new HashMap<>();

            // Each effect's JSON is parsed on its own, so a syntax error is printed and skipped
            // and the remaining effects still count. Permission names that resolve to no
            // permission are dropped. A characteristic listed by several effects collects all
            // their permissions in one list.
            for (String paramsEffet : params) {
                try {
                    Gson gson = new Gson();
                    Params p = gson.fromJson(paramsEffet, Params.class);

                    for (Long idCarac : p.idCaracs) {
                        LMBPermission perm = LMBPermission.getPermissionByName(p.ref_permission);

                        if (perm != null) {
                            if (result.containsKey(idCarac)) {
                                result.get(idCarac).add(perm);
                            } else {
                                List<LMBPermission> l = new ArrayList<>();
                                l.add(perm);
                                result.put(idCarac, l);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        private static class Params {
            @SerializedName("id_caracs")
            Long[] idCaracs;

            @SerializedName("required_permissions")
            String ref_permission;
        }
    }

    public static class permission_change_condition_vente {

        public static HashMap<Long, PermForCaracAndValue> getPermForCaracValue(Long idArticle) {
            List<String> params = getParams(idArticle, RefArticleEffet.permission_change_condition_vente);
            HashMap<Long, PermForCaracAndValue> result = new HashMap<>();

            // When two effects name the same id_carac, the one read later replaces the earlier
            // entry.
            for (String paramsEffet : params) {
                Gson gson = new Gson();
                Params p = gson.fromJson(paramsEffet, Params.class);

                LMBPermission perm = LMBPermission.getPermissionByName(p.ref_permission);
                PermForCaracAndValue permForCarac = new PermForCaracAndValue(perm);
                result.put(p.idCarac, permForCarac);
            }

            return result;
        }

        private static class Params {
            @SerializedName("id_carac")
            Long idCarac;

            @SerializedName("required_permission")
            String ref_permission;
        }
    }

    public static class PermForCaracAndValue {
        public LMBPermission permission;

        public PermForCaracAndValue(LMBPermission lmbPermission) {
            this.permission = lmbPermission;
        }

        /**
         * Setting is allowed when the value is at least the condition, e.g. condition "2" and
         * value "3". Otherwise the current seller must hold the permission.
         */
        public boolean canSet(String condition, String valueToSet) {
            return (GetterUtil.getInt(condition) <= GetterUtil.getInt(valueToSet)) ||
                    (VendeurHolder.getCurrentVendeur().isAllowedTo(permission));
        }
    }
}
