/*
 * Consumption rule keyed "articles" that carries only a program id plus the cumulable and
 * current-sale flags held by FideliteConsumptionRule. fromParams reads the two flags from a JSON
 * params object and falls back to defaults when a key is missing. The parcel appends the program
 * id after the parent's flags. toJsonArray returns null, so no params array is produced for this
 * rule.
 */
package fr.zalritia.core.model.fidelity.FidelityConsumptionRules;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionArticle extends FideliteConsumptionRule {
    public static final String REF_ARTICLE = "articles";
    public static final String RETRO_REF_ARTICLE = "produit_gratuit";
    private long idProgramme;

    public ConsumptionArticle(long idProgramme, boolean cumulable, boolean allowUseCurrent) {
        super(cumulable, allowUseCurrent);
        this.idProgramme = idProgramme;
    }

    public long getIdProgramme(){
        return idProgramme;
    }

    @Override
    protected String getRefKey() {
        return REF_ARTICLE;
    }

    @Override
    public JSONArray toJsonArray() {
        return null;
    }

    public static ConsumptionArticle fromParams(JSONObject params, long idProgramme)
    {
        boolean cumulable;
        try {
            // Exactly 1 means true and any other integer false. A missing key makes the rule
            // cumulable by default. Non-integer text throws NumberFormatException, which is not
            // caught.
            cumulable = Integer.valueOf(params.get("cumulable").toString()) == 1;
        } catch (JSONException ignore) {
            cumulable = true;
        }
        boolean allow_use_current_sale_points;
        try {
            // A missing key defaults to false, so points from the current sale are usable only
            // when the params give 1.
            allow_use_current_sale_points = Integer.valueOf(params.get("allow_use_current_sale_points").toString()) == 1;
        } catch (JSONException ignore) {
            allow_use_current_sale_points = false;
        }
        return new ConsumptionArticle(idProgramme, cumulable, allow_use_current_sale_points);
    }

    /* ===============================================================================================================
                                CREATOR
    =============================================================================================================== */

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Written after the parent's flags; the Parcel constructor reads it back in that same
        // position.
        dest.writeLong(this.idProgramme);
    }

    protected ConsumptionArticle(Parcel in)
    {
        super(in);
        this.idProgramme = in.readLong();
    }

    public static final Parcelable.Creator<ConsumptionArticle> CREATOR = new Parcelable.Creator<ConsumptionArticle>() {
        @Override
        public ConsumptionArticle createFromParcel(Parcel in)
        {
            return new ConsumptionArticle(in);
        }

        @Override
        public ConsumptionArticle[] newArray(int size)
        {
            return new ConsumptionArticle[size];
        }
    };
}
