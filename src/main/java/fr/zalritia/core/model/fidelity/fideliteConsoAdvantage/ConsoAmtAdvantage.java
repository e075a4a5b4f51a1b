/*
 * A loyalty redemption worth a fixed amount, so getRemiseCalcul reports MONTANT. The amount is
 * parcelled as a plain string after the base points, and it is written to JSON under the same
 * "montant_ttc" key that ConsoAdvantage.fromJson reads back.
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

public class ConsoAmtAdvantage extends ConsoAdvantage {

    private BigDecimal advantageAmt;

    public ConsoAmtAdvantage(BigDecimal nbPoints, BigDecimal advantageAmt) {
        super(nbPoints);
        this.advantageAmt = advantageAmt;
    }

    @Override
    public BigDecimal getAdvantageValue() {
        return advantageAmt;
    }

    @Override
    public Remise.Type getRemiseCalcul(){
        return Remise.Type.MONTANT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A plain string read back through new BigDecimal(String) keeps the exact value and scale,
        // and it must come after the base field to match the constructor below.
        dest.writeString(advantageAmt.toPlainString());
    }

    protected ConsoAmtAdvantage(Parcel in) {
        super(in);
        this.advantageAmt = new BigDecimal(in.readString());
    }

    public static final Parcelable.Creator<ConsoAmtAdvantage> CREATOR = new Parcelable.Creator<ConsoAmtAdvantage>() {
        @Override
        public ConsoAmtAdvantage createFromParcel(Parcel in) {
            return new ConsoAmtAdvantage(in);
        }

        @Override
        public ConsoAmtAdvantage[] newArray(int size) {
            return new ConsoAmtAdvantage[size];
        }
    };

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = super.toJSON();
        // Rounded half up to the currency's decimal count, so with 2 decimals 4.125 is written as
        // "4.13"; the unrounded value is left unchanged in the object.
        obj.put(AMT_TTC, this.advantageAmt.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP).toPlainString());
        return obj;
    }
}
