/*
 * Records a tip amount under the mode from ReglementMode.getPourboire(), keeping no state beyond
 * the base payment.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementPourboire extends Reglement {

    /**
     * The mode is fixed to the tip mode, and the amount comes from the caller.
     */
    public ReglementPourboire(BigDecimal amount) {
        super(ReglementMode.getPourboire(), amount);
    }

    public ReglementPourboire(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    public static final Parcelable.Creator<ReglementPourboire> CREATOR = new Parcelable.Creator<ReglementPourboire>() {
        @Override
        public ReglementPourboire createFromParcel(Parcel in) {
            return new ReglementPourboire(in);
        }

        @Override
        public ReglementPourboire[] newArray(int size) {
            return new ReglementPourboire[size];
        }
    };

    /**
     * There are no subclass fields, so restoring from a Parcel is left to the base constructor.
     */
    protected ReglementPourboire(Parcel in) {
        super(in);
    }
}
