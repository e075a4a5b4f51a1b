/*
 * Abstract Parcelable base for client contact data, holding the CapQuality read from and written
 * to the Npai key. Subclasses call super.toJson first and add their own keys to the object it
 * returns. In parcels this class writes capQuality first, so subclass writeToParcel methods and
 * parcel constructors must call super before handling their own fields.
 */
package fr.zalritia.core.model.clients.GLClients;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.capIntegration.CapQuality;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GLClientData implements Parcelable {
    private static final String NPAI = "Npai";

    private CapQuality capQuality;

    public GLClientData(JSONObject clientDataJson) {
        // getJson takes the Npai sub-object out of the client data, and CapQuality is built from
        // it.
        this.capQuality = new CapQuality(GetterUtil.getJson(clientDataJson, NPAI));
    }

    public GLClientData(CapQuality capQuality) {
        this.capQuality = capQuality;
    }

    public void setCapQuality(CapQuality capQuality) {
        this.capQuality = capQuality;
    }

    public CapQuality getCapQuality() {
        return capQuality;
    }

    public JSONObject toJson() {
        JSONObject globalJson = new JSONObject();
        try {
            globalJson.put(NPAI, capQuality.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return globalJson;
    }

    /* ******************************************
     * *************** Parcelable ***************
     * ******************************************/
    protected GLClientData(Parcel in) {
        this.capQuality = in.readParcelable(CapQuality.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(capQuality, flags);
    }
}
