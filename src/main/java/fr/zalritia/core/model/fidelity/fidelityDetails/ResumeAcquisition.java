/*
 * Holds the points won in one acquisition with an archive string, and moves them between JSON
 * keyed by qte_move and archive and an Android Parcel. toJson and fromJson share those two keys,
 * so each reads what the other writes.
 */
package fr.zalritia.core.model.fidelity.fidelityDetails;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeAcquisition implements Parcelable {

    public static final String QTE_MOVE = "qte_move";
    public static final String ARCHIVE = "archive";

    private BigDecimal wonPoints;
    private String archive;

    public BigDecimal getWonPoints() {
        return wonPoints;
    }

    public String getArchive() {
        return archive;
    }

    public ResumeAcquisition(BigDecimal wonPoints, String archive) {
        this.wonPoints = wonPoints;
        this.archive = archive;
    }

    /**
     * A failed put is only logged, and the JSON is returned as far as it got.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put(QTE_MOVE, wonPoints);
            json.put(ARCHIVE, archive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static ResumeAcquisition fromJson(JSONObject json){
        BigDecimal wonPoints = GetterUtil.getBigDecimal(json, QTE_MOVE);
        String archive = GetterUtil.getString(json, ARCHIVE);

        return new ResumeAcquisition(wonPoints, archive);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order, amount then archive; reordering either
        // side mixes up the fields.
        dest.writeSerializable(this.wonPoints);
        dest.writeString(this.archive);
    }

    protected ResumeAcquisition(Parcel in) {
        this.wonPoints = (BigDecimal) in.readSerializable();
        this.archive = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<ResumeAcquisition> CREATOR = new Parcelable.Creator<ResumeAcquisition>() {
        @Override
        public ResumeAcquisition createFromParcel(Parcel source) {
            return new ResumeAcquisition(source);
        }

        @Override
        public ResumeAcquisition[] newArray(int size) {
            return new ResumeAcquisition[size];
        }
    };
}
