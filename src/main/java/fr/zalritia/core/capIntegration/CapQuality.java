/*
 * Holds the quality verdict CAP gives an address. It is either a plain validity flag or a
 * treatment code, with its first two characters as the return code plus an optional quality code.
 * toJson writes one of the two forms, and the Parcelable members move the verdict between Android
 * components. The parcel constructor must read the four values in the same order that
 * writeToParcel writes them.
 */
package fr.zalritia.core.capIntegration;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CapQuality implements Parcelable {

    private static final String QUALITY_CODE = "Code";

    private static final String RETURN_CODE = "StandardizationReturnCode";

    private static final String QUALIF_CODE = "StandardizationQualifCode";

    private static final String IS_VALID = "IsValid";

    private String qualityCode;

    private String returnCode="";

    private String codeTraitement;

    private boolean isValid = false;



    /**
     * The read order must match writeToParcel exactly: qualityCode, codeTraitement, returnCode,
     * then the validity byte.
     */
    protected CapQuality(Parcel in) {
        qualityCode = in.readString();
        codeTraitement = in.readString();
        returnCode = in.readString();
        isValid = in.readByte() != 0;
    }

    /**
     * The return code is the first two characters of the treatment code: "12345" gives "12". A
     * code shorter than two characters keeps the empty return code.
     */
    public CapQuality(String codeTraitement){
        this.codeTraitement = codeTraitement;
        if(codeTraitement.length()>=2){
            returnCode = codeTraitement.substring(0,2);
        }
    }

    /**
     * Only the validity flag is read, so the codes stay null and toJson writes just IsValid.
     */
    public CapQuality(JSONObject qualite){
        isValid = GetterUtil.getBoolean(qualite, IS_VALID);
    }

    public CapQuality(boolean isValid){
        this.isValid = isValid;
    }


    public CapQuality(String qualified, String code) {
        this(qualified);
        qualityCode = code;
    }

    public JSONObject toJson(){
        JSONObject qualite = new JSONObject();
        try {
            // A valid verdict, or one without a treatment code, is written as the flag alone.
            // Otherwise the codes are written: ("12345", "Q") gives StandardizationQualifCode
            // "12345", StandardizationReturnCode "12" and Code "Q".
            if(isValid || codeTraitement==null) {
                qualite.put(IS_VALID, isValid);
            } else{
                qualite.put(QUALIF_CODE, codeTraitement);
                qualite.put(RETURN_CODE, returnCode);
                if (returnCode != null) {
                    // With org.json, putting a null value removes the key, so a missing quality
                    // code is left out.
                    qualite.put(QUALITY_CODE, qualityCode);
                }
            }
        } catch (JSONException e) {
            Log_Dev.cap.w(CapQuality.class, "toJson", "Impossible d'ajouter le code qualité : " + e.getMessage());
            e.printStackTrace();
        }

        return qualite;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qualityCode);
        dest.writeString(codeTraitement);
        dest.writeString(returnCode);
        // Parcel has no boolean writer here, so the flag is stored as 1 or 0.
        dest.writeByte((byte) (isValid ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CapQuality> CREATOR = new Creator<CapQuality>() {
        @Override
        public CapQuality createFromParcel(Parcel in) {
            return new CapQuality(in);
        }

        @Override
        public CapQuality[] newArray(int size) {
            return new CapQuality[size];
        }
    };
}
