/*
 * Parcelable holder for a payment number and amount, so that these two values can be passed
 * between Android components. The ticket constructor takes the ticket's barcode as the number.
 */
package fr.zalritia.commons.activities.encaissement;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.reglements.ReglementTicket;

import java.math.BigDecimal;

public class ReglementLite implements Parcelable {

    private String numero;
    private BigDecimal amount;

    public ReglementLite(String numero, BigDecimal amount) {
        this.numero = numero;
        this.amount = amount;
    }

    public ReglementLite(ReglementTicket reglementTicket) {
        this.numero = reglementTicket.getCodeBarreTicket();
        this.amount = reglementTicket.getAmount();
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other corrupts the values read.
     */
    protected ReglementLite(Parcel in) {
        numero = in.readString();
        amount = (BigDecimal) in.readSerializable();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ReglementLite> CREATOR = new Creator<ReglementLite>() {
        @Override
        public ReglementLite createFromParcel(Parcel in) {
            return new ReglementLite(in);
        }

        @Override
        public ReglementLite[] newArray(int size) {
            return new ReglementLite[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numero);
        // BigDecimal has no Parcel primitive of its own, so it goes through Java serialization.
        dest.writeSerializable(amount);
    }
}
