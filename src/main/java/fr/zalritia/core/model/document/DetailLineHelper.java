/*
 * Works out the TTC unit price, the price-origin detail and an optional promo discount for a
 * document line. With a promo, the first detail_remises entry's codec_calcul is split on
 * underscores: a second part of exactly "%" gives a rate (TAUX), anything else an amount
 * (MONTANT), and the third part is the value. Without a promo, the standard tariff and the
 * article's price are used. getRemise returns null whenever no discount was built.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBPromo;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailLineHelper {
    private DetailPuObject detailPu;
    private BigDecimal puTtc;
    private Remise remise;

    public DetailLineHelper(LMBArticle article, BigDecimal qteVal, Long idTarif) {
        LMBPromo promoCurrentClient = article.getPromo(idTarif);

        if (promoCurrentClient != null) {
            // The promo detail keeps the promo's id_article_promo. The price starts as the
            // article's tariff price for this quantity, and any discount is applied on top of it.
            detailPu = new DetailPuObject.TarifPromo(promoCurrentClient.getDataAsLong("id_article_promo"));
            puTtc = article.getPuTTC(idTarif, qteVal);
            JSONArray detailsRemises = GetterUtil.getJsonArray(promoCurrentClient.getDataAsString("detail_remises"));
            if (detailsRemises.length() > 0) {
                try {
                    JSONObject detailsRemise = detailsRemises.getJSONObject(0);
                    String codec = GetterUtil.getString(detailsRemise, "codec_calcul");
                    // Example: a codec of the form a_%_10 gives a TAUX discount of 10; a_EUR_5
                    // gives a MONTANT discount of 5. matches needs the whole part to be "%".
                    Remise.Type type = codec.split("_")[1].matches("%") ? Remise.Type.TAUX : Remise.Type.MONTANT;

                    BigDecimal valeur = GetterUtil.getBigDecimal(codec.split("_")[2]);
                    // A zero value builds no discount: the line is priced at the promo amount,
                    // with a promo detail that has no id.
                    if (valeur.compareTo(BigDecimal.ZERO) == 0) {
                        detailPu = new DetailPuObject.TarifPromo();
                        puTtc = promoCurrentClient.getAmt();
                    } else {
                        remise = new Remise.RemisePromo(type,
                                valeur,
                                Remise.RegleApplication.CASCADE,
                                new BigDecimal(100),
                                1L,
                                promoCurrentClient.getCodeRemise(),
                                promoCurrentClient.getLib());
                    }
                } catch (JSONException e) {
                    // A JSONException is only printed. What was set before it stays in place: the
                    // promo detail with its id, the article price, and no discount.
                    e.printStackTrace();
                }

            } else {
                // A promo without discount details is priced at the promo amount.
                detailPu = new DetailPuObject.TarifPromo();
                puTtc = promoCurrentClient.getAmt();
            }
        } else {
            // No promo for this tariff: standard tariff detail and the article's price for this
            // quantity.
            detailPu = new DetailPuObject.TarifStandart(idTarif);
            puTtc = article.getPuTTC(idTarif, qteVal);
        }
    }

    /**
     * For a price already known. A promo gives a detail with id -1 and parses the codec the same
     * way, but a zero value still builds a RemisePromo and keeps the given price.
     */
    public DetailLineHelper(BigDecimal puTtc, Long idTarif, LMBPromo promoCurrentClient) {
        if (promoCurrentClient != null) {
            detailPu = new DetailPuObject.TarifPromo(-1L);
            this.puTtc = puTtc;
            JSONArray detailsRemises = GetterUtil.getJsonArray(promoCurrentClient.getDataAsString("detail_remises"));
            if (detailsRemises.length() > 0) {
                try {
                    JSONObject detailsRemise = detailsRemises.getJSONObject(0);
                    String codec = GetterUtil.getString(detailsRemise, "codec_calcul");
                    Remise.Type type = codec.split("_")[1].matches("%") ? Remise.Type.TAUX : Remise.Type.MONTANT;

                    BigDecimal valeur = GetterUtil.getBigDecimal(codec.split("_")[2]);

                    remise = new Remise.RemisePromo(type,
                            valeur,
                            Remise.RegleApplication.CASCADE,
                            new BigDecimal(100),
                            1L,
                            promoCurrentClient.getCodeRemise(),
                            promoCurrentClient.getLib());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A promo without discount details keeps the given price, with a promo detail that
                // has no id.
                detailPu = new DetailPuObject.TarifPromo();
                this.puTtc = puTtc;
            }
        } else {
            detailPu = new DetailPuObject.TarifStandart(idTarif);
            this.puTtc = puTtc;
        }
    }

    public BigDecimal getPuTtc() {
        return puTtc;
    }

    public DetailPuObject getDetailPu() {
        return detailPu;
    }


    public Remise getRemise() {
        return remise;
    }
}
