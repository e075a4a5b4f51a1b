/*
 * Models a payment by BonAchat voucher: the voucher's value becomes the amount and its number is
 * kept in the extras under code_bon. The class adds no parcel fields of its own, so parcelling
 * rests entirely on the superclass, and it reports a fixed accounting identifier.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.BonAchat;
import fr.zalritia.core.model.payment.ReglementMode;

import org.json.JSONObject;

public class ReglementBonFidelite extends Reglement {


    private static final String CODE_BON = "code_bon";

    public ReglementBonFidelite(ReglementMode reglementMode, JSONObject complement) {
        super(reglementMode, complement);
    }

    /**
     * The mode is always ReglementMode.getBonFidelite(), and the voucher number is the only extra
     * added.
     */
    public ReglementBonFidelite(BonAchat bonAchat) {
        super(ReglementMode.getBonFidelite(), bonAchat.getValue());
        setExtra(CODE_BON, bonAchat.getNum());
    }

    protected ReglementBonFidelite(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ReglementBonFidelite> CREATOR = new Parcelable.Creator<ReglementBonFidelite>() {
        @Override
        public ReglementBonFidelite createFromParcel(Parcel in) {
            return new ReglementBonFidelite(in);
        }

        @Override
        public ReglementBonFidelite[] newArray(int size) {
            return new ReglementBonFidelite[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getReglementIdGL() {
        return "7630";
    }

}
