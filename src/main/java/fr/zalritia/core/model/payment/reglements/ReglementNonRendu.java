/*
 * Records an amount under the mode returned by ReglementMode.getNonRendu(), with no fields or
 * extras beyond the base payment.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementNonRendu extends Reglement {

    /**
     * Only the amount varies; the mode is always the one from getNonRendu().
     */
    public ReglementNonRendu(BigDecimal amount) {
        super(ReglementMode.getNonRendu(), amount);
    }

    public ReglementNonRendu(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    public static final Parcelable.Creator<ReglementNonRendu> CREATOR = new Parcelable.Creator<ReglementNonRendu>() {
        @Override
        public ReglementNonRendu createFromParcel(Parcel in) {
            return new ReglementNonRendu(in);
        }

        @Override
        public ReglementNonRendu[] newArray(int size) {
            return new ReglementNonRendu[size];
        }
    };

    /**
     * The base class reads everything that was written, since this subclass adds no state.
     */
    protected ReglementNonRendu(Parcel in) {
        super(in);
    }
}
