/*
 * Models a client postal address exchanged as JSON. The JSON constructor reads the address fields,
 * turns the country code into a local country id with a SQL lookup, and splits the first address
 * line into a leading number and the rest. toJson writes the address back, reading the country
 * code again from that id. fromSocle picks the PRIN entry from a list of addresses. GLClientData
 * handles the Npai quality block, and the parcel constructor must read fields in the order
 * writeToParcel writes them, after the base class fields.
 */
package fr.zalritia.core.model.clients.GLClients;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.capIntegration.CapQuality;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLAddress extends GLClientData {
    private static final String TYPE = "Type";
    private static final String ADDRESS1 = "AddressLine1";
    private static final String ADDRESS2 = "AddressLine2";
    private static final String ADDRESS3 = "AddressLine3";
    private static final String ADDRESS4 = "AddressLine4";
    private static final String POSTAL_CODE = "PostalCode";
    private static final String CITY = "City";
    private static final String COUNTRY_CODE = "CountryCode";

    private enum SocleAddressTypes {
        PRIN, AUTR
    }

    public JSONObject capAddressJson;
    /**
     * Stays -1 unless the JSON constructor resolves a country; the CapQuality constructor keeps
     * it, so toJson then looks up id -1.
     */
    public Long idPays = -1L;
    public String address1 = "";
    /**
     * num and voie are derived from address1 once, in the JSON constructor, and are not recomputed
     * when address1 changes.
     */
    public String num = "";
    public String voie;
    public String cp;
    public String city;

    public String getNumber() {
        return num;
    }

    public String getVoie() {
        return voie;
    }

    public void setCapAddressJson(JSONObject capAddressJson) {
        this.capAddressJson = capAddressJson;
    }

    public String getAddressToDisplay() {
        return address1;
    }

    public GLAddress(JSONObject addressInfos) {
        super(addressInfos);
        // sqlEscapeString quotes the country code as a SQL string literal before it is put into
        // the query.
        idPays = QueryExecutor.rawSelectLong("SELECT id_pays FROM pays WHERE code_iso2 = " + DatabaseUtils.sqlEscapeString(GetterUtil.getString(addressInfos, COUNTRY_CODE)));
        address1 = GetterUtil.getString(addressInfos, ADDRESS1);
        cp = GetterUtil.getString(addressInfos, POSTAL_CODE);
        city = GetterUtil.getString(addressInfos, CITY);
        try {
            // Integer.valueOf rejects any first token that is not a plain integer, and
            // String.valueOf prints it again, so "007 rue X" gives num "7".
            num = String.valueOf(Integer.valueOf(address1.split(" ")[0]));
            // The substring starts at the space itself, so "12 rue de la Paix" gives voie " rue de
            // la Paix" with a leading space; with no space, indexOf returns -1 and substring
            // throws, so "12" goes to the catch.
            voie = address1.substring(address1.indexOf(" "));
        } catch (Exception e) {
            // Fallback for any failed split, e.g. "12bis rue X" or "rue X": num is empty and voie
            // is the whole line.
            num = "";
            voie = address1;
        }
    }

    public GLAddress(CapQuality capQuality) {
        super(capQuality);
    }

    /**
     * Adds the address keys to the base Npai JSON. Type is always PRIN, both flags are false, and
     * only the first address line is written. The country falls back to FR when no country row is
     * found for idPays.
     */
    @Override
    public JSONObject toJson() {
        JSONObject globalJson = super.toJson();
        LMBPays paysClient = (LMBPays) UIFront.getById(LMBPays.class, idPays);
        String iso2client = paysClient != null ? paysClient.getDataAsString("code_iso2") : "FR";
        try {
            globalJson.put(TYPE, SocleAddressTypes.PRIN.name());
            globalJson.put(ADDRESS1, address1);
            globalJson.put(CITY, city);
            globalJson.put(POSTAL_CODE, cp);
            globalJson.put(COUNTRY_CODE, iso2client);
            globalJson.put("IsDelivery", false);
            globalJson.put("IsBilling", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return globalJson;
    }

    /**
     * Returns the first entry whose Type is exactly PRIN; the pattern has no regex metacharacters,
     * so matches behaves as full equality. Returns null for an empty list or when nothing matches;
     * entries that cannot be read as objects are printed and skipped.
     */
    public static GLAddress fromSocle(JSONArray articleListJson) {
        for (int i = 0; i < articleListJson.length(); i++) {
            try {
                JSONObject addressJson = articleListJson.getJSONObject(i);
                if (GetterUtil.getString(addressJson, TYPE).matches(SocleAddressTypes.PRIN.name())) {
                    return new GLAddress(addressJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    /* ******************************************
     * *************** Parcelable ***************
     * ******************************************/
    protected GLAddress(Parcel in) {
        // Reads follow the writeToParcel order: base fields, then capAddressJson, idPays,
        // address1, num, voie, cp, city.
        super(in);
        capAddressJson = (JSONObject) in.readParcelable(JSONObject.class.getClassLoader());
        idPays = (Long) in.readValue(Long.class.getClassLoader());
        address1 = in.readString();
        num = in.readString();
        voie = in.readString();
        cp = in.readString();
        city = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        try {
            // Writes null when capAddressJson is unset, as the constructors never set it.
            dest.writeParcelable(capAddressJson != null ? new JSONObjectParcelable(capAddressJson.toString()) : null, flags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dest.writeValue(idPays);
        dest.writeString(address1);
        dest.writeString(num);
        dest.writeString(voie);
        dest.writeString(cp);
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GLAddress> CREATOR = new Parcelable.Creator<GLAddress>() {
        @Override
        public GLAddress createFromParcel(Parcel in) {
            return new GLAddress(in);
        }

        @Override
        public GLAddress[] newArray(int size) {
            return new GLAddress[size];
        }
    };
}
