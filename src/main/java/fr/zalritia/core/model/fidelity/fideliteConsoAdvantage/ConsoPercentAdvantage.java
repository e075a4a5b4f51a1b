/*
 * A loyalty redemption worth a rate, so getRemiseCalcul reports TAUX and getAdvantageValue returns
 * the percentage itself. It adds one field after the base points, in the parcel and in JSON, and
 * the JSON key is the one ConsoAdvantage.fromJson checks to build this type.
 */
package fr.zalritia.core.model.fidelity.fideliteConsoAdvantage;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoPercentAdvantage extends ConsoAdvantage {

    /**
     * ConsoAdvantage.fromJson builds this type whenever this key is present, ahead of any amount
     * keys.
     */
    protected static final String PERCENT = "percent";

    private BigDecimal advantagePercent;

    public ConsoPercentAdvantage(BigDecimal nbPoints, BigDecimal advantagePercent) {
        super(nbPoints);
        this.advantagePercent = advantagePercent;
    }

    @Override
    public BigDecimal getAdvantageValue() {
        return advantagePercent;
    }

    @Override
    public Remise.Type getRemiseCalcul(){
        return Remise.Type.TAUX;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Unlike the amount subclass, which writes a string, this value goes in as a Serializable,
        // so the constructor below must read it with readSerializable.
        dest.writeSerializable(advantagePercent);
    }

    public static final Parcelable.Creator<ConsoPercentAdvantage> CREATOR = new Parcelable.Creator<ConsoPercentAdvantage>() {
        @Override
        public ConsoPercentAdvantage createFromParcel(Parcel in) {
            return new ConsoPercentAdvantage(in);
        }

        @Override
        public ConsoPercentAdvantage[] newArray(int size) {
            return new ConsoPercentAdvantage[size];
        }
    };

    protected ConsoPercentAdvantage(Parcel in) {
        super(in);
        this.advantagePercent = (BigDecimal) in.readSerializable();
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = super.toJSON();
        // The rate is rounded with the currency's decimal count, so with 2 decimals 12.345 is
        // written as "12.35".
        obj.put(PERCENT, this.advantagePercent.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP).toPlainString());
        return obj;
    }
}
