/*
 * Records an amount under the mode returned by ReglementMode.getNonRemboursement(). It adds no
 * fields or extras beyond the base payment.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementNonRemboursement extends Reglement {

    /**
     * The mode is fixed, so callers only supply the amount.
     */
    public ReglementNonRemboursement(BigDecimal amount) {
        super(ReglementMode.getNonRemboursement(), amount);
    }

    public ReglementNonRemboursement(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    public static final Parcelable.Creator<ReglementNonRemboursement> CREATOR = new Parcelable.Creator<ReglementNonRemboursement>() {
        @Override
        public ReglementNonRemboursement createFromParcel(Parcel in) {
            return new ReglementNonRemboursement(in);
        }

        @Override
        public ReglementNonRemboursement[] newArray(int size) {
            return new ReglementNonRemboursement[size];
        }
    };

    /**
     * Nothing extra is written, so the base Parcel constructor restores the whole object.
     */
    protected ReglementNonRemboursement(Parcel in) {
        super(in);
    }
}
