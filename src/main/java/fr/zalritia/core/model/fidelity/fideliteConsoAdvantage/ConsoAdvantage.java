/*
 * Models a loyalty-point redemption. The base class keeps the number of points consumed, and each
 * subclass supplies the advantage value and says whether that value is a fixed amount or a rate.
 * fromJson picks the subclass from the keys present. Parcel and JSON output are layered: the base
 * writes the points first, and each subclass then appends its own fields.
 */
package fr.zalritia.core.model.fidelity.fideliteConsoAdvantage;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConsoAdvantage implements Parcelable {

    protected final static String AMT_HT = "montant_ht";
    protected final static String AMT_TTC = "montant_ttc";
    protected final static String NB_PTS = "qte_move";

    /**
     * Points consumed by this advantage, exposed by getQteMove and written under the "qte_move"
     * key.
     */
    private BigDecimal nbPoints;

    public ConsoAdvantage(BigDecimal nbPoints) {
        this.nbPoints = nbPoints;
    }

    public abstract Remise.Type getRemiseCalcul();
    public abstract BigDecimal getAdvantageValue();

    public BigDecimal getQteMove() {
        return nbPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first; subclass constructors call super(in) before reading their own fields,
        // which keeps the read order the same as this write order.
        dest.writeSerializable(nbPoints);
    }

    protected ConsoAdvantage(Parcel in) {
        this.nbPoints = (BigDecimal) in.readSerializable();
    }

    /**
     * Builds a rate advantage from "qte_move" and "percent" when the object holds a rate, otherwise
     * an amount advantage from "qte_move" and "montant_ttc", so article data come back as amount
     * advantages.
     */
    public static ConsoAdvantage fromJson(JSONObject jsonObject){
        BigDecimal nbpoint = GetterUtil.getBigDecimal(jsonObject, ConsoAdvantage.NB_PTS);
        if (jsonObject.has(ConsoPercentAdvantage.PERCENT)) {
            return new ConsoPercentAdvantage(nbpoint, GetterUtil.getBigDecimal(jsonObject, ConsoPercentAdvantage.PERCENT));
        }
        BigDecimal montant_tc = GetterUtil.getBigDecimal(jsonObject, ConsoAmtAdvantage.AMT_TTC);
        return new ConsoAmtAdvantage(nbpoint, montant_tc);

    }

    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // toPlainString keeps exponent notation out of the JSON, so a value of 1E+2 is written as
        // "100".
        object.put(NB_PTS, nbPoints.toPlainString());
        return object;
    }
}
