/*
 * Models a cashless payment that adds nothing to the base Reglement. Both constructors forward to
 * the superclass, and parcelling relies on the inherited writeToParcel together with this class's
 * CREATOR.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementCashLess extends Reglement {

    public ReglementCashLess(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    public ReglementCashLess(ReglementMode reglementMode, BigDecimal amount) {
        super(reglementMode, amount);
    }

    protected ReglementCashLess(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild this exact subclass from a Parcel instead of the parent type.
     */
    public static final Parcelable.Creator<ReglementCashLess> CREATOR = new Parcelable.Creator<ReglementCashLess>() {
        @Override
        public ReglementCashLess createFromParcel(Parcel in) {
            return new ReglementCashLess(in);
        }

        @Override
        public ReglementCashLess[] newArray(int size) {
            return new ReglementCashLess[size];
        }
    };
}
