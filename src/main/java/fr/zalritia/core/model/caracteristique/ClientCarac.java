/*
 * Characteristics attached to a client, one value per characteristic, stored in the client
 * characteristics table and keyed by the client id column. fromJson rebuilds one from JSON. The
 * Parcel constructor and CREATOR restore it using the layout written by ModelCarac.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class ClientCarac extends ModelCarac implements Parcelable {

    public static final Creator<ClientCarac> CREATOR = new Creator<ClientCarac>() {
        @Override
        public ClientCarac createFromParcel(Parcel in) {
            return new ClientCarac(in);
        }

        @Override
        public ClientCarac[] newArray(int size) {
            return new ClientCarac[size];
        }
    };

    /**
     * Starts with an empty value rather than null.
     */
    public ClientCarac(LMBCaracteristique c) {
        this(c, "");
    }

    public ClientCarac(LMBCaracteristique c, String value) {
        super(c, value);
    }

    public ClientCarac(long id_carac, String lib, String value) {
        super(id_carac, lib, value);
    }

    final public static String SQL_TABLE = "clients_caracs";
    final public static String PRIMARY = "id_client_carac";
    final public static String ID_CLIENT = "id_client";

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    @Override
    public String getModelKeyName() {
        return ID_CLIENT;
    }

    /**
     * Looks the characteristic up by the JSON id. When none is found, a new client characteristic
     * is built from the JSON label, so a result is returned even for an unknown id. The value is
     * read from the "valeur" key.
     */
    public static ClientCarac fromJson(JSONObject jsonObject){
        LMBCaracteristique carac;
        long id_carac = GetterUtil.getInt(jsonObject,ID_CARAC);

        LMBCaracteristique findCarac = (LMBCaracteristique) UIFront.getById(new LMBSimpleSelectById(LMBCaracteristique.class, id_carac));
        if(findCarac != null)
            carac = findCarac;
        else
            carac = new LMBCaracteristique(LMBCaracteristique.Usages.client, GetterUtil.getString(jsonObject, LIB));

        return new ClientCarac(carac, GetterUtil.getString(jsonObject, VALUE));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ClientCarac(Parcel in) {
        super(in);
    }
}
