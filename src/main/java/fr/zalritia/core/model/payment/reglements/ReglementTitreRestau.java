/*
 * Restaurant voucher payment built on ReglementTicket. Its own check always returns OK, so
 * acceptance rests on the base class's duplicate barcode search and its optional server check.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementTitreRestau extends ReglementTicket {

    public ReglementTitreRestau(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    @Override
    public TicketStatut canBeUsed() {
        //TODO vérification sur le titre restau
        return TicketStatut.OK;
    }

    public static final Parcelable.Creator<ReglementTitreRestau> CREATOR = new Parcelable.Creator<ReglementTitreRestau>() {
        @Override
        public ReglementTitreRestau createFromParcel(Parcel in) {
            return new ReglementTitreRestau(in);
        }

        @Override
        public ReglementTitreRestau[] newArray(int size) {
            return new ReglementTitreRestau[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields are added, so writing only delegates to the base class, and the Parcel
        // constructor mirrors it.
        super.writeToParcel(dest, flags);
    }

    protected ReglementTitreRestau(Parcel in) {
        super(in);
    }

    /**
     * Builds a ticket payment with a known amount; setCodeBarreTicket later replaces it with the
     * barcode price.
     */
    public ReglementTitreRestau(ReglementMode reglementMode, BigDecimal amount) {
        super(reglementMode, amount);
    }
}
