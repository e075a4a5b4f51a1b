/*
 * Holds the characteristic values recorded for a sale, stored in ventes_caracs and keyed by
 * id_vente. fromVente selects every row of one sale and turns each into an instance through
 * fromJson. fromJson resolves the characteristic from id_carac and keeps valeur as the value.
 * Parcel support adds no fields of its own, so only the parent's state is carried.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VenteCarac extends ModelCarac implements Parcelable {
    public static final String SQL_TABLE = "ventes_caracs";
    public static final String ID_VENTE = "id_vente";


    public VenteCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    public VenteCarac(long id_carac, String valeur, String ordre) {
        super(id_carac, valeur, ordre);
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    @Override
    public String getModelKeyName() {
        return ID_VENTE;
    }

    /**
     * Rows are kept in query order with no filtering; a sale with no rows yields an empty list.
     */
    public static List<VenteCarac> fromVente(long idVente) {
        String query = "SELECT " + SQL_TABLE + ".* FROM " + SQL_TABLE + " WHERE " + SQL_TABLE + "." + ID_VENTE + " = " + idVente;
        List<HashMap<String, Object>> mapList = QueryExecutor.rawSelect(query);
        List<VenteCarac> ventes = new ArrayList<>();
        for (int i = 0; i < mapList.size(); i++) {
            VenteCarac vc = fromJson(new JSONObject(mapList.get(i)));
            ventes.add(vc);
        }
        return ventes;
    }

    /**
     * The characteristic is passed on exactly as the lookup by id_carac returns it, even when the
     * lookup finds nothing; any ordre column in the row is not read here.
     */
    public static VenteCarac fromJson(JSONObject json) {
        long idCarac = GetterUtil.getLong(json, "id_carac");
        LMBCaracteristique carac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, idCarac));
        String valeur = GetterUtil.getString(json, "valeur");
        return new VenteCarac(carac, valeur);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the parent's state, matching the Parcel constructor, which reads nothing beyond
     * super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<VenteCarac> CREATOR = new Parcelable.Creator<VenteCarac>() {
        @Override
        public VenteCarac createFromParcel(Parcel source) {
            return new VenteCarac(source);
        }

        @Override
        public VenteCarac[] newArray(int size) {
            return new VenteCarac[size];
        }
    };

    protected VenteCarac(Parcel in) {
        super(in);
    }
}
