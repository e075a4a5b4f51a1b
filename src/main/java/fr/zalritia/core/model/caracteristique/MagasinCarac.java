/*
 * Characteristics of a shop, one value each, stored in the shop characteristics table and keyed by
 * the shop id column. Besides loading every row, it reads single values by characteristic
 * reference for the shop configured in the app settings. Two of those references have fixed
 * fallback values. Persistence and the Parcel layout come from ModelCarac.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MagasinCarac extends ModelCarac implements Parcelable {

    final public static String SQL_TABLE = "magasins_caracs";
    final public static String ID_MAGASIN = "id_magasin";
    final public static String REF_CYLANDE = "ref_cylande";
    final public static String REF_GL = "ref_gl";

    public MagasinCarac(LMBCaracteristique c, String value) {
        super(c, value);
    }

    public MagasinCarac(long id_carac, String lib, String value) {
        super(id_carac, lib, value);
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    @Override
    public String getModelKeyName() {
        return ID_MAGASIN;
    }

    /**
     * Reads every row of the table, for all shops, and converts each row through fromJson in row
     * order.
     */
    public static List<MagasinCarac> getMagasinCaracs(){
        String query = "SELECT * FROM " + SQL_TABLE;
        List<HashMap<String, Object>> data = QueryExecutor.rawSelect(query);
        List<MagasinCarac> caracs = new ArrayList<>();
        for(int i=0;i<data.size();i++){
            caracs.add(fromJson(new JSONObject(data.get(i))));
        }

        return caracs;
    }

    /**
     * The characteristic is loaded by the row's id, and the value comes from the "valeur" column.
     */
    public static MagasinCarac fromJson(JSONObject jsonObject){
        long id_carac = GetterUtil.getLong(jsonObject, ID_CARAC);
        LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, id_carac));
        String value = GetterUtil.getString(jsonObject, VALUE);
        return new MagasinCarac(carac, value);
    }

    public static final Parcelable.Creator<MagasinCarac> CREATOR = new Parcelable.Creator<MagasinCarac>() {
        @Override
        public MagasinCarac createFromParcel(Parcel in) {
            return new MagasinCarac(in);
        }

        @Override
        public MagasinCarac[] newArray(int size) {
            return new MagasinCarac[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected MagasinCarac(Parcel in) {
        super(in);
    }

    /**
     * Turns the reference into a characteristic id, then selects that characteristic's value
     * joined to its shop. When the configured shop id is positive, the query is limited to that
     * shop; otherwise no shop filter applies and the first returned row is used. Returns an empty
     * string when nothing matches.
     */
    public static String getValueByRefCarac(String refCarac){
        long idCarac = LMBCaracteristique.getIdCaracByRef(refCarac);
        long idMagasin = RoverCashVariableInstance.MAGASIN_ID.get().longValue();
        String query = "SELECT mc.valeur FROM " + MagasinCarac.SQL_TABLE + " mc " +
                " JOIN " + "magasins" + " m ON m." + "id_magasin" + " = mc." + ID_MAGASIN +
                " WHERE mc." + ID_CARAC + " = " + idCarac +
                ((idMagasin > 0)? " AND m." + "id_magasin" + " = " + idMagasin : "");
        List<String> result = QueryExecutor.rawSelectValues(query);
        return (result.size() > 0)? result.get(0) : "";
    }

    /**
     * A blank stored value is replaced by a fixed default; this includes the empty string returned
     * when no row exists. getRefGL does the same with its own default.
     */
    public static String getRefCylande(){
        String value = getValueByRefCarac(REF_CYLANDE);
        return (StringUtils.isBlank(value))? "12" : value;
    }

    public static String getRefGL(){
        String value = getValueByRefCarac(REF_GL);
        return (StringUtils.isBlank(value))? "3050" : value;
    }
}
