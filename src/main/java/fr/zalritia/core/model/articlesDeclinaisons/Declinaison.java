/*
 * Represents one concrete variant as a list of ArticleCarac entries, each pairing a characteristic
 * with a value, plus a selection flag and an initial stock quantity. A variant is built value by
 * value, from a JSON array through fromArray, or from the database through loadForArticle.
 * loadForArticle reads only the article's characteristics flagged as default variant
 * characteristics with article usage. Instances are written out as JSON arrays, in two formats,
 * and through Parcel.
 */
package fr.zalritia.core.model.articlesDeclinaisons;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Représente les différentes déclinaisons possible d'un groupe de déclinaison.
 */
public class Declinaison implements Parcelable {

    /**
     * Package-private; getCaracs returns this same list, so callers can change it.
     */
    List<ArticleCarac> caracs;
    private boolean isSelected;
	/**
	 * Quantité de stock initial de la déclinaison.
	 */
	private BigDecimal stockInitial;

    public Declinaison() {
        caracs = new ArrayList<>();
        isSelected = false;
    }

    public void addSingleValue(ArticleCarac carac){
        caracs.add(carac);
    }

    public void addSingleValue(LMBCaracteristique carac, String value){
        caracs.add(new ArticleCarac(carac, value));
    }

    public void addValues(LMBCaracteristique carac, String[] values){
        caracs.add(new ArticleCarac(carac, values));
    }

    /**
     * Matches on characteristic id and returns the first entry's value, or null when none matches;
     * loadForArticle relies on that null to keep only the first row for each characteristic.
     */
    public String getValueFor(LMBCaracteristique carac){
        for(ArticleCarac articleCarac : caracs){
            if(carac.getKeyValue() == articleCarac.getIdCarac()){
                return articleCarac.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String ret = "";
        for (ArticleCarac carac : caracs) {
            ret += " " + carac.toString();
        }
        return ret;
    }

    /**
     * Order does not matter: two variants are equal when they have the same number of entries and
     * every entry of the other is found here, as judged by ArticleCarac.equals.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof Declinaison){
            if(caracs.size() == ((Declinaison) o).getCaracs().size()){
                return caracs.containsAll(((Declinaison) o).getCaracs());
            }
        }
        return false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    /**
     * Each entry adds a leading space, label, space and value, so two entries give a string such
     * as " Taille XL Couleur Blanc".
     */
    public String getValuesAsString(){
        StringBuilder ret = new StringBuilder();
        for(ArticleCarac caracteristique : caracs){
            ret.append(" ").append(caracteristique.getCarac().getLib()).append(" ").append(caracteristique.getValue());
        }
        return ret.toString();
    }

    /**
     * An element that is not a JSON object is printed and skipped, and a null from
     * ArticleCarac.fromJson is skipped, so the result can hold fewer entries than the array.
     */
    public static Declinaison fromArray(JSONArray values){
        Declinaison declinaison = new Declinaison();
        if(Log_Dev.article.d()) {
            Log_Dev.article.d(Declinaison.class, "fromArray", values.toString());
        }
        for (int i=0; i<values.length(); i++){
            try {
                ArticleCarac caracteristique = ArticleCarac.fromJson(values.getJSONObject(i));
                if(caracteristique != null) declinaison.addSingleValue(caracteristique);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return declinaison;
    }

    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArrayParcelable();
        for(ArticleCarac carac : caracs){
            jsonArray.put(carac.toJsonObject());
        }
        return jsonArray;
    }

    public JSONArray toJSONArrayForPad() {
        JSONArray jsonArray = new JSONArrayParcelable();
        for(ArticleCarac carac : caracs){
            jsonArray.put(carac.toJSONForPad());
        }
        return jsonArray;
    }

    /**
     * A negative id returns an empty variant without querying; zero is still queried.
     */
    public static Declinaison loadForArticle(Long article_article){
        Declinaison declinaison = new Declinaison();
        if(article_article < 0){
            return declinaison;
        }
        String query = "SELECT a.id_carac, a.valeur " +
                "FROM articles_caracs a " +
                "JOIN caracs c ON a.id_carac = c.id_carac AND c.defaut_declinaison = 1 " +
                "AND c.usage = " + DatabaseUtils.sqlEscapeString(LMBCaracteristique.Usages.article.name());
        // The article filter is appended after the join conditions, so each row is one
        // characteristic value of that article.
        final List<HashMap<String, Object>> datas = QueryExecutor.rawSelect(query + " WHERE id_article = " + article_article);
        for(HashMap<String,Object> data : datas){
            JSONObject d = new JSONObject(data);
            long idCarac = GetterUtil.getLong(d, "id_carac");
            String valeur = GetterUtil.getString(d, "valeur");
            LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, idCarac));
            if(carac == null){
                Log_Dev.article.i(LMBArticle.class, "loadArticleDeclinaisonsAndCaracs", "Error trying to load carac with id "+idCarac);
            } else {
                // A stored value holding several choices separated by ";" becomes an array, so
                // "S;M" gives [S, M].
                String[] valeurs = valeur.split(";");
                if(declinaison.getValueFor(carac) == null) declinaison.addValues(carac, valeurs);
            }
        }
        return declinaison;
    }

    public List<ArticleCarac> getCaracs() {
        return caracs;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only caracs and isSelected are written; the Parcel constructor reads them back in the
        // same order.
        dest.writeTypedList(this.caracs);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected Declinaison(Parcel in) {
        this.caracs = in.createTypedArrayList(ArticleCarac.CREATOR);
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<Declinaison> CREATOR = new Creator<Declinaison>() {
        @Override
        public Declinaison createFromParcel(Parcel source) {
            return new Declinaison(source);
        }

        @Override
        public Declinaison[] newArray(int size) {
            return new Declinaison[size];
        }
    };

	public BigDecimal getStockInitial() {
		return stockInitial;
	}

	public void setStockInitial(BigDecimal stockInitial) {
		this.stockInitial = stockInitial;
	}
}
