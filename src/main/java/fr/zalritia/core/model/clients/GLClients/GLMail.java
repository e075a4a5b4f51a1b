/*
 * Client e-mail contact: adds a fixed PRIN Type and the address under the Address key to the Npai
 * quality JSON from GLClientData. In parcels it writes the mail string as its only value after the
 * base class fields.
 */
package fr.zalritia.core.model.clients.GLClients;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.capIntegration.CapQuality;

import org.json.JSONException;
import org.json.JSONObject;

public class GLMail extends GLClientData {
    private static final String TYPE = "Type";
    private static final String ADDRESS = "Address";

    private String mail;

    public String getMail() {
        return mail;
    }

    public GLMail(CapQuality capQuality, String mail) {
        super(capQuality);
        this.mail = mail;
    }

    /**
     * Type is always PRIN, the same primary type that GLAddress writes and matches.
     */
    @Override
    public JSONObject toJson() {
        JSONObject globalJson = super.toJson();
        try {
            globalJson.put(TYPE, "PRIN");
            globalJson.put(ADDRESS, mail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return globalJson;
    }


    /* ******************************************
     * *************** Parcelable ***************
     * ******************************************/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mail);
    }

    /**
     * Reads mail after super(in), mirroring writeToParcel, which writes it after the base
     * capQuality.
     */
    protected GLMail(Parcel in) {
        super(in);
        mail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GLMail> CREATOR = new Creator<GLMail>() {
        @Override
        public GLMail createFromParcel(Parcel in) {
            return new GLMail(in);
        }

        @Override
        public GLMail[] newArray(int size) {
            return new GLMail[size];
        }
    };
}
