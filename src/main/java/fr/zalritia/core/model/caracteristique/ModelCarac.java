/*
 * Base class for the value of a characteristic attached to some model row, such as an article,
 * client, order or shop. Subclasses name the table and the model key column, and saveCarac uses
 * both to insert or update one row per characteristic and model. An instance holds the
 * characteristic id, label and value, plus the characteristic object, which is loaded lazily when
 * the instance is built from an id. The JSON and Parcel forms carry the same fields.
 */
package fr.zalritia.core.model.caracteristique;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModelCarac implements Parcelable {

    public static final String ID_CARAC = "id_carac";
    public static final String VALUE = "valeur";
    public static final String USAGE = "usage";
    public static final String DEFAUT_DECLINAISON = "defaut_declinaison";
    public static final String TYPE = "type";
    public static final String PARAMS = "params";
    public static final String LIB = "libelle";

    protected long idCarac;
    protected LMBCaracteristique carac;
    protected String lib;
    protected String value;

    /**
     * Id and label are read from the characteristic, so it must not be null.
     */
    public ModelCarac(LMBCaracteristique carac, String value) {
        this.idCarac = carac.getKeyValue();
        this.lib = carac.getLib();
        this.carac = carac;
        this.value = value;
    }

    /**
     * Leaves carac null; getCarac loads it on demand.
     */
    public ModelCarac(long idCarac, String lib, String value) {
        this.idCarac = idCarac;
        this.lib = lib;
        this.value = value;
    }

    public abstract String getSqlTable();

    public abstract String getModelKeyName();

    public long getIdCarac() {
        return idCarac;
    }

    public String getLib() {
        return lib;
    }

    /**
     * Loads the characteristic by id on first use and caches it in the field.
     */
    public LMBCaracteristique getCarac() {
        if (carac == null) {
            carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, idCarac));
        }
        return carac;
    }

    public String getValue() {
        return value;
    }

    public String getValuesToInsert() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public JSONObject toJsonObject() {
        JSONObject json_carac = new JSONObject();
        try {
            json_carac.put(ID_CARAC, idCarac);
            json_carac.put(LIB, lib);
            json_carac.put(VALUE, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_carac;
    }

    /**
     * Reads the carac field directly, without going through getCarac. Any failure is caught and
     * the partly filled object is returned.
     */
    public JSONObject toJSONForPad(){
        JSONObject res = new JSONObject();
        try {
            res.put(ID_CARAC, idCarac);
            res.put(LIB, lib);
            res.put(VALUE, value);
            res.put(USAGE, carac.getUsage());
            res.put(DEFAUT_DECLINAISON, carac.getDefautDeclinaison());
            res.put(PARAMS, carac.getValuesStr());
            if(carac.getTypeCarac() != null)
                res.put(TYPE, carac.getTypeCarac().name());
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The filter selects the row for this characteristic and this model, for a client e.g.
     * "id_carac = 5 AND id_client = 12".
     */
    public void saveCarac(long id_model) {
        ContentValues values = getContentValuesOfCarac(id_model);
        DatabaseMaster.getInstance().insertOrUpdate(getSqlTable(), values, ID_CARAC + " = " + idCarac + " AND " + getModelKeyName() + " = " + id_model);
    }

    /**
     * Holds the three columns of a row; subclasses can replace the value, as ModelArticleCarac
     * does.
     */
    protected ContentValues getContentValuesOfCarac(long id_model) {
        ContentValues values = new ContentValues(3);
        values.put(ID_CARAC, idCarac);
        values.put(getModelKeyName(), id_model);
        values.put(VALUE, value);
        return values;
    }

    /**
     * Two instances are equal when they have the same characteristic id and the same value,
     * whatever their subclass.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ModelCarac) {
            ModelCarac c = (ModelCarac) obj;
            if (c.getValue().equals(this.value) && c.getIdCarac() == this.idCarac) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the order the Parcel constructor below reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.idCarac);
        dest.writeParcelable(this.carac, flags);
        dest.writeString(this.lib);
        dest.writeString(this.value);
    }

    protected ModelCarac(Parcel in) {
        this.idCarac = in.readLong();
        this.carac = in.readParcelable(LMBCaracteristique.class.getClassLoader());
        this.lib = in.readString();
        this.value = in.readString();
    }
}
