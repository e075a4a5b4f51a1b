/*
 * A loyalty redemption that gives away a quantity of one article. The constructor copies the
 * article's key, label and VAT and turns its unit prices into totals for the quantity. The TTC
 * total is the advantage value, reported as a MONTANT discount. toJSON writes rounded strings,
 * toJsonForCodec writes the raw values plus the VAT amount, and the parcel fields follow a fixed
 * order shared by writeToParcel and the Parcel constructor.
 */
package fr.zalritia.core.model.fidelity.fideliteConsoAdvantage;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.remises.Remise;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsoArticleAdvantage extends ConsoAdvantage {

    private static final String ID_ARTICLE = "id_article";
    private static final String LIB_ARTICLE = "lib_article";
    private static final String QTE_ARTICLE = "qte_article";
    private static final String TAXE = "tva";

    private long idArticle;
    private String libArticle;
    private BigDecimal nbArticles;
    private BigDecimal amtHt;
    private BigDecimal amtTtc;
    private LMBTaxe tva;

    public BigDecimal getAmtHt() {
        return amtHt;
    }

    public BigDecimal getAmtTtc() {
        return amtTtc;
    }

    public LMBTaxe getTva() {
        return tva;
    }

    /**
     * The totals are quantity times unit price, so 3 articles at 2.50 TTC give amtTtc = 7.50; the
     * article's values are read only here, and the totals are never recomputed later.
     */
    public ConsoArticleAdvantage(BigDecimal nbPoints, LMBArticle article, BigDecimal nbArticles) {
        super(nbPoints);
        this.idArticle = article.getKeyValue();
        this.libArticle = article.getLibelle();
        this.amtHt = nbArticles.multiply(article.getPuHT());
        this.amtTtc = nbArticles.multiply(article.getPuTTC());
        this.tva = article.getTVA();
        this.nbArticles = nbArticles;
    }

    public String getLibArticle() {
        return libArticle;
    }

    /**
     * The BigDecimals go in unrounded, and TVA_AMT is TTC minus HT, so 7.50 and 6.25 give 1.25. A
     * JSONException is only printed, and the object filled so far is still returned.
     */
    public JSONObject toJsonForCodec(){
        JSONObject object = new JSONObject();
        try {
            object.put("ref_taxe", this.tva.getRefTaxe());
            object.put("montant_ttc", this.getAmtTtc());
            object.put("montant_ht", this.getAmtHt());
            object.put("TVA_AMT", this.getAmtTtc().subtract(this.getAmtHt()));
            object.put("id_article", this.idArticle);
            object.put("qte_article", this.nbArticles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public BigDecimal getAdvantageValue() {
        // The redeemed value is the full TTC total of the given articles, not a unit price.
        return getAmtTtc();
    }

    @Override
    public Remise.Type getRemiseCalcul() {
        return Remise.Type.MONTANT;
    }

    public long getIdArticle() {
        return idArticle;
    }

    public BigDecimal getNbArticles() {
        return nbArticles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field: points, id, tax, quantity,
        // label, HT, then TTC.
        super.writeToParcel(dest, flags);
        dest.writeLong(idArticle);
        dest.writeParcelable(tva, flags);
        dest.writeSerializable(nbArticles);
        dest.writeString(libArticle);
        dest.writeSerializable(amtHt);
        dest.writeSerializable(amtTtc);
    }

    protected ConsoArticleAdvantage(Parcel in) {
        super(in);
        idArticle = in.readLong();
        tva = in.readParcelable(LMBTaxe.class.getClassLoader());
        nbArticles = (BigDecimal) in.readSerializable();
        libArticle = in.readString();
        amtHt = (BigDecimal) in.readSerializable();
        amtTtc = (BigDecimal) in.readSerializable();
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = super.toJSON();
        obj.put(ID_ARTICLE, this.idArticle);
        obj.put(LIB_ARTICLE, this.libArticle);
        // The quantity is always fixed to 2 decimals, unlike the amounts, which follow the
        // currency's decimal count.
        obj.put(QTE_ARTICLE, this.nbArticles.setScale(2, RoundingMode.HALF_UP).toPlainString());
        obj.put(TAXE, LMBTaxe.toJSONObject(this.tva));
        // Both totals are rounded half up to the currency's decimals only in the output, so 6.255
        // with 2 decimals is written as "6.26".
        obj.put(AMT_HT, this.amtHt.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP).toPlainString());
        obj.put(AMT_TTC, this.amtTtc.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP).toPlainString());
        return obj;
    }

    public static final Parcelable.Creator<ConsoArticleAdvantage> CREATOR = new Parcelable.Creator<ConsoArticleAdvantage>() {
        @Override
        public ConsoArticleAdvantage createFromParcel(Parcel in) {
            return new ConsoArticleAdvantage(in);
        }

        @Override
        public ConsoArticleAdvantage[] newArray(int size) {
            return new ConsoArticleAdvantage[size];
        }
    };

}
