/*
 * Holiday voucher payment built on ReglementTicket. Its own check always answers OK, which leaves
 * the base class's duplicate barcode search and optional server lookup to decide.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementTitreVacances extends ReglementTicket {

    public ReglementTitreVacances(ReglementMode reglementMode, JSONObject jsonObject) {
        super(reglementMode, jsonObject);
    }

    @Override
    public ReglementTicket.TicketStatut canBeUsed() {
        //TODO vérification sur le titre vacances
        return ReglementTicket.TicketStatut.OK;
    }

    public static final Parcelable.Creator<ReglementTitreVacances> CREATOR = new Parcelable.Creator<ReglementTitreVacances>() {
        @Override
        public ReglementTitreVacances createFromParcel(Parcel in) {
            return new ReglementTitreVacances(in);
        }

        @Override
        public ReglementTitreVacances[] newArray(int size) {
            return new ReglementTitreVacances[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base fields are written, which matches the Parcel constructor below; that
        // constructor reads nothing more.
        super.writeToParcel(dest, flags);
    }

    protected ReglementTitreVacances(Parcel in) {
        super(in);
    }

    /**
     * The starting amount here is replaced by the barcode price once setCodeBarreTicket is called.
     */
    public ReglementTitreVacances(ReglementMode reglementMode, BigDecimal amount) {
        super(reglementMode, amount);
    }
}
