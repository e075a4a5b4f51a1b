/*
 * Characteristics attached to an article, stored one row per characteristic in the article
 * characteristics table, where one row can hold several values. Instances come from JSON through
 * fromJson, from the database through loadForArticle, or from a Parcel through CREATOR.
 * Persistence, JSON output and the Parcel layout are inherited from ModelArticleCarac and
 * ModelCarac. This class supplies the table name and the article key column.
 */
package fr.zalritia.core.model.caracteristique;

import android.database.DatabaseUtils;
import android.os.Parcel;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCarac extends ModelArticleCarac {

    /**
     * Rebuilds instances by delegating to the protected Parcel constructor, which reads fields in
     * the same order the parent writeToParcel wrote them.
     */
    public static final Creator<ArticleCarac> CREATOR = new Creator<ArticleCarac>() {
        @Override
        public ArticleCarac createFromParcel(Parcel in) {
            return new ArticleCarac(in);
        }

        @Override
        public ArticleCarac[] newArray(int size) {
            return new ArticleCarac[size];
        }
    };

    public ArticleCarac(LMBCaracteristique c, String value) {
        super(c, value);
    }

    public ArticleCarac(LMBCaracteristique c, String[] values) {
        super(c, values);
    }

    public ArticleCarac(LMBCaracteristique c, List<String> values) {
        super(c, values);
    }

    final public static String SQL_TABLE = "articles_caracs";
    final public static String PRIMARY = "id_article_carac";

    @Override
    public String getSqlTable() {
        return ArticleCarac.SQL_TABLE;
    }

    /**
     * Rows are tied to their article through the article key column, which saveCarac combines with
     * the carac id to pick the row to insert or update.
     */
    @Override
    public String getModelKeyName() {
        return ID_ARTICLE;
    }

    /**
     * Reads the characteristic id from the JSON and loads that characteristic by id. When the id
     * key is absent or unreadable, the id stays -1 and a new article characteristic is built from
     * the "libelle" key instead. Returns null when no characteristic was found or the value cannot
     * be read.
     */
    public static ArticleCarac fromJson(JSONObject jsonObject){
        LMBCaracteristique carac = new LMBCaracteristique();
        Log_Dev.article.d(ArticleCarac.class, "fromJson", "on : " + jsonObject.toString());
        long id_carac = -1;
        try {
            id_carac = jsonObject.getInt(ID_CARAC);
            carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, id_carac));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // -1 is the marker left when the id could not be read from the JSON.
        if(id_carac == -1){
            try {
                carac = new LMBCaracteristique(LMBCaracteristique.Usages.article, (String) jsonObject.get("libelle"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(carac != null){
            try {
                return new ArticleCarac(carac, (String) jsonObject.get(VALUE));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Charge les caracs d'un article, hors caracs de déclinaison.
     */
    public static List<ArticleCarac> loadForArticle(Long id_article) {
        // A negative id yields an empty list without querying the database.
        if (id_article < 0) {
            return new ArrayList<>();
        }
        // The join keeps only characteristics whose usage is article and whose default variant
        // flag is 0, so variant characteristics are left out.
        String query = "" +
                "SELECT " +
                "a." + ID_CARAC + ", " +
                "a." + VALUE +
                " FROM " + SQL_TABLE + " a JOIN " + "caracs" + " c" +
                " ON a." + ID_CARAC + " = c." + "id_carac" +
                " AND c." + DEFAUT_DECLINAISON + " = " + "0" +
                " AND c." + USAGE + " = " + DatabaseUtils.sqlEscapeString(LMBCaracteristique.Usages.article.name());

        query += " WHERE " + ID_ARTICLE + " = " + id_article;
        List<HashMap<String, Object>> results = QueryExecutor.rawSelect(query);
        List<ArticleCarac> caracs = new ArrayList<>();
        for (HashMap<String, Object> data : results) {
            JSONObject json_data = new JSONObject(data);
            long idCarac = GetterUtil.getLong(json_data, "id_carac");
            String value = GetterUtil.getString(json_data, "valeur");
            LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, idCarac));
            // Rows whose characteristic cannot be loaded are logged and skipped, so the remaining
            // rows still load.
            if (carac == null) {
                Log_Dev.article.i(ArticleCarac.class, "loadForArticle", "Error trying to load carac with id " + idCarac);
                continue;
            }
            String[] split_value;
            // Stored values come in two shapes. A bracketed list, as written by getValuesToInsert,
            // splits on ", ": "[red, blue]" gives ["red", "blue"]. Any other string splits on
            // semicolons: "red;blue" gives ["red", "blue"], and a plain "red" gives one value.
            if (value.startsWith("[") && value.endsWith("]")) {
                String newValue = value.substring(1, value.length() - 1);
                split_value = newValue.split(", ");
            } else {
                split_value = value.split(";");
            }
            ArticleCarac articleCarac = new ArticleCarac(carac, split_value);
            caracs.add(articleCarac);
        }
        return caracs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ArticleCarac(Parcel in) {
        super(in);
    }
}
