/*
 * Holds one characteristic together with the list of string values it can take. An instance is
 * built directly, rebuilt from JSON through fromJsonObject, or passed between Android components
 * as a Parcelable. toJsonObject and fromJsonObject share the keys id_carac, libelle and valeurs.
 * fromJsonObject looks the characteristic up by id and, when none is found, builds a new one that
 * carries only the label.
 */
package fr.zalritia.core.model.articlesDeclinaisons;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDeclinaison implements Parcelable {

    public static final String ID_CARAC = "id_carac";
    public static final String LIB = "libelle";
    public static final String VALEUR = "valeurs";

    private LMBCaracteristique carac;

    /**
     * addValue keeps this list free of duplicates, but the two-argument constructor stores the
     * list it is given as is, so that list's entries and later changes are kept.
     */
    private List<String> values = new ArrayList<>();

    /**
     * Used only by fromJsonObject; carac stays null until setCarac is called.
     */
    private ArticleDeclinaison() {
    }

    public ArticleDeclinaison(LMBCaracteristique carac) {
        this(carac, new ArrayList<>());
    }

    public ArticleDeclinaison(LMBCaracteristique carac, List<String> values) {
        this.carac = carac;
        this.values = values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void setCarac(LMBCaracteristique carac) {
        this.carac = carac;
    }

    public List<String> getValues() {
        return values;
    }

    /**
     * contains is a linear scan, so each add costs time proportional to the current number of
     * values.
     */
    public void addValue(String value) {
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    public void addValues(List<String> values) {
        for (String value : values) {
            if (!this.values.contains(value)) {
                this.addValue(value);
            }
        }
    }

    public void removeValue(String value) {
        values.remove(value);
    }

    public LMBCaracteristique getCarac() {
        return carac;
    }

    /**
     * Returns -1 and logs a warning when no characteristic is set.
     */
    public long getIdCarac() {
        if (carac != null) {
            return carac.getKeyValue();
        }
        Log_Dev.article.w(ArticleDeclinaison.class, "getIdCarac", "La carac est NULLE");
        return -1;
    }

    public int getSize() {
        return values.size();
    }

    public String getLib() {
        if (carac != null) {
            return carac.getLib();
        }
        Log_Dev.article.w(ArticleDeclinaison.class, "getIdCarac", "La carac est NULLE");
        return "";
    }

    /**
     * A negative or too-large index returns "" instead of throwing.
     */
    public String getValue(int index) {
        try {
            return values.get(index);
        } catch (IndexOutOfBoundsException e) {
            return "";
        }
    }

    /**
     * A JSONException is only printed, so the object is returned with whatever keys were written
     * before the failure.
     */
    public JSONObjectParcelable toJsonObject() {
        JSONObjectParcelable jsonObjectParcelable = new JSONObjectParcelable();
        JSONArrayParcelable values = new JSONArrayParcelable();
        for(String value : this.values){
            values.put(value);
        }
        try {
            jsonObjectParcelable.put(ID_CARAC, carac.getKeyValue());
            jsonObjectParcelable.put(LIB, carac.getLib());
            jsonObjectParcelable.put(VALEUR, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectParcelable;
    }

    /**
     * A missing or non-numeric id_carac is printed and ignored; in that case, or when the id is
     * zero or less or matches nothing, carac is still null and the libelle fallback below applies.
     */
    public static ArticleDeclinaison fromJsonObject(JSONObject object){
        ArticleDeclinaison declinaison = new ArticleDeclinaison();
        try {
            long idCarac = object.getInt(ArticleDeclinaison.ID_CARAC);
            if(idCarac > 0){
                LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, idCarac));
                if(carac != null){
                    declinaison.setCarac(carac);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The label fallback and the value loop share one try, so a missing libelle in the
        // fallback also leaves the values empty.
        try {
            if(declinaison.getCarac() == null){
                String lib = object.getString(ArticleDeclinaison.LIB);
                LMBCaracteristique carac = new LMBCaracteristique();
                carac.setLib(lib);
                declinaison.setCarac(carac);
            }
            JSONArray values = object.getJSONArray(ArticleDeclinaison.VALEUR);
            // addValue drops repeats, so ["S","M","S"] gives the values [S, M].
            for(int i=0; i<values.length(); i++){
                declinaison.addValue(values.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return declinaison;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, carac then values, must match the read order in the Parcel constructor.
        dest.writeParcelable(this.carac, flags);
        dest.writeList(this.values);
    }

    protected ArticleDeclinaison(Parcel in) {
        this.carac = in.readParcelable(LMBCaracteristique.class.getClassLoader());
        this.values = in.readArrayList(String.class.getClassLoader());
    }

    public static final Parcelable.Creator<ArticleDeclinaison> CREATOR = new Parcelable.Creator<ArticleDeclinaison>() {
        @Override
        public ArticleDeclinaison createFromParcel(Parcel source) {
            return new ArticleDeclinaison(source);
        }

        @Override
        public ArticleDeclinaison[] newArray(int size) {
            return new ArticleDeclinaison[size];
        }
    };
}
