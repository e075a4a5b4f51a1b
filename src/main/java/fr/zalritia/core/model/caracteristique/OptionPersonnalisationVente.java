/*
 * Loads and saves sale personalization options for an article in
 * articles_option_personnalisation_vente_caracs. Each option pairs a characteristic with one or
 * more values and an ordre string. loadFor reads the stored rows, resolves each characteristic,
 * drops inactive ones and splits the stored value into a list. getOptionPersonnalisationGlobale
 * adds blank options for active global characteristics the article has no row for. Static checks
 * on the caracs table report whether global personalization exists or is required. Instances are
 * Parcelables that write ordre after the parent's state.
 */
package fr.zalritia.core.model.caracteristique;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OptionPersonnalisationVente extends ModelArticleCarac {

    public static final String SQL_TABLE = "articles_option_personnalisation_vente_caracs";

    public static final String ORDRE = "ordre";

    /**
     * Ordre is kept as the string read from the row; fromMap falls back to "-1" when the map has
     * none, and global options get an empty string.
     */
    private String ordre;

    public OptionPersonnalisationVente(LMBCaracteristique caracteristique, String value, String ordre) {
        super(caracteristique, value);
        this.ordre = ordre;
    }

    public OptionPersonnalisationVente(LMBCaracteristique caracteristique, String[] value, String ordre) {
        this(caracteristique, new ArrayList<>(Arrays.asList(value)), ordre);
    }

    public OptionPersonnalisationVente(LMBCaracteristique caracteristique, List<String> valeurs, String ordre) {
        super(caracteristique, valeurs);
        this.ordre = ordre;
    }

    /**
     * Adds ordre to the parent's column values so a saved row keeps the option's position; l is
     * forwarded unchanged to the parent.
     */
    @Override
    protected ContentValues getContentValuesOfCarac(long l) {
        ContentValues cv = super.getContentValuesOfCarac(l);
        cv.put(ORDRE, getOrdre());
        return cv;
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    public String getOrdre() {
        return ordre;
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    /**
     * Rows are keyed by article id, the same column loadFor filters on.
     */
    @Override
    public String getModelKeyName() {
        return "id_article";
    }

    /**
     * Resolves the characteristic from id_carac, then replaces the empty placeholder value with
     * the map's valeur as one string, without the list splitting that loadFor does.
     */
    public static OptionPersonnalisationVente fromMap(HashMap<String, Object> from){
        LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(LMBCaracteristique.class, GetterUtil.getLong(from, "id_carac"));
        OptionPersonnalisationVente ret = new OptionPersonnalisationVente(carac, "", GetterUtil.getString(from, ORDRE, "-1"));
        ret.setValue( GetterUtil.getString(from, "valeur"));
        return ret;
    }

    public static List<OptionPersonnalisationVente> loadForDocLine(Long idLine) {
        return loadFor(false, idLine);
    }

    public static List<OptionPersonnalisationVente> loadForArticle(Long idArticle) {
        return loadFor(true, idArticle);
    }

    // For an article, caracs flagged "defaut_declinaison" are skipped
    private static List<OptionPersonnalisationVente> loadFor(boolean forArticle, Long key) {

        // A non-positive key returns an empty list without querying.
        if(key <= 0){
            return new ArrayList<>();
        }
        // This select includes the "ordre" column, so "ordre" read below comes from the stored row.
        String sql = "SELECT id_carac , valeur , " + ORDRE + " FROM "+SQL_TABLE + " WHERE id_article = " + key;
        List<HashMap<String, Object>> mapList = QueryExecutor.rawSelect(sql);
        List<OptionPersonnalisationVente> optionPersoArticles = new ArrayList<>();
        for (HashMap<String, Object> map : mapList) {
            JSONObject optionPerso = new JSONObject(map);
            long idCarac = GetterUtil.getLong(optionPerso, "id_carac");
            String string = GetterUtil.getString(optionPerso, "valeur");
	        String ordre = GetterUtil.getString(optionPerso, ORDRE);

            // A characteristic that cannot be found is logged and its row skipped; an inactive one
            // is skipped without logging.
            LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, idCarac));
            if (carac != null) {
                if (!carac.isActif()) {
                    continue;
                }
                // Runs before the defaut_declinaison check below, which reads the characteristic's
                // data.
                carac.onLoadedFromDatabase();

                // Both entry points run the same query, and forArticle only decides whether this
                // check applies, so document lines keep these characteristics.
                if(forArticle && carac.getDataAsInt("defaut_declinaison") != 0){
                    continue;
                }

                // The stored value becomes a list: "[a, b]" gives a and b (all brackets removed,
                // split on commas, trimmed), "a; b" gives a and b, and anything else such as
                // "rouge" stays a single value.
                List<String> l = new ArrayList<>();
                if(string.startsWith("[") && string.endsWith("]")){
                    for(String s : string.replace("[","").replace("]","").split(",")){
                        l.add(s.trim());
                    }
                }else if(string.contains(";")){
                    for(String s : string.split(";")){
                        l.add(s.trim());
                    }
                }else{
                    l.add(string);
                }
                optionPersoArticles.add(new OptionPersonnalisationVente(carac, l, ordre));
            } else {
                Log_Dev.article.i(LMBArticle.class, "loadArticleOptions", "Error trying to load carac with id " + idCarac);
            }
        }
        return optionPersoArticles;
    }

    /**
     * Returns blank options for active characteristics marked personnalisation_globale that have
     * no row yet for this article, so they can be offered alongside loadForArticle's results;
     * those flagged defaut_declinaison are skipped.
     */
    public static List<OptionPersonnalisationVente> getOptionPersonnalisationGlobale(long idArticle) {
        String sql = "SELECT c.id_carac FROM caracs c " +
                "WHERE c.personnalisation_globale = '1' AND c.actif = 1 " +
                " AND c.id_carac NOT IN (SELECT a.id_carac FROM "+ SQL_TABLE +" a WHERE a.id_article = " + idArticle+")";
        List<HashMap<String, Object>> mapList = QueryExecutor.rawSelect(sql);
        List<OptionPersonnalisationVente> ret = new ArrayList<>();
        for (HashMap<String, Object> map : mapList) {
            JSONObject optionPerso = new JSONObject(map);
            long idCarac = GetterUtil.getLong(optionPerso, "id_carac");
            LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, idCarac));
            if (carac != null) {
                if(carac.getDataAsInt("defaut_declinaison") != 0){
                    continue;
                }
                // Splitting the empty string gives a one-element array, so each global option
                // starts with a single blank value and an empty ordre.
                String[] string = "".split(";");
                ret.add(new OptionPersonnalisationVente(carac, string, ""));
            } else {
                Log_Dev.article.i(LMBArticle.class, "loadArticleOptions", "Error trying to load carac with id " + idCarac);
            }
        }
        return ret;
    }

    /**
     * True when any characteristic is marked for global personalization, or, with forcedOnly, when
     * such a characteristic is also force_saisie; unlike the other queries this does not check
     * actif.
     */
    public static boolean anyOptionPersonnalisationGlobale(boolean forcedOnly) {
        String whereClause = "personnalisation_globale = '1'";
        if(forcedOnly){
            whereClause += " AND force_saisie = 1";
        }
        return QueryExecutor.getCountOf("caracs", whereClause) > 0;
    }

    /**
     * Looks for active global characteristics that are mandatory or forced; any returned row makes
     * the result true.
     */
    public static boolean anyOptionPersonnalisationGlobaleRequired() {
        String requete = "SELECT 1 FROM caracs" +
                " WHERE personnalisation_globale = '1'" +
                " AND actif = 1 "+
                " AND (saisie_obligatoire = 1 OR force_saisie = 1);";
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(requete);
        return !result.isEmpty();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the parent's state first and ordre last; the Parcel constructor reads in the same
     * order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.ordre);
    }

    public static final Parcelable.Creator<OptionPersonnalisationVente> CREATOR = new Parcelable.Creator<OptionPersonnalisationVente>() {
        @Override
        public OptionPersonnalisationVente createFromParcel(Parcel source) {
            return new OptionPersonnalisationVente(source);
        }

        @Override
        public OptionPersonnalisationVente[] newArray(int size) {
            return new OptionPersonnalisationVente[size];
        }
    };

    public OptionPersonnalisationVente(Parcel in) {
        super(in);
        this.ordre = in.readString();
    }

}
