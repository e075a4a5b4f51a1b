/*
 * Models a dated promotional price for an article under a tariff, stored in articles_tarifs_promo,
 * and answers which promotions apply right now. The three static queries share one date filter:
 * the start date must be at or before the current time, and the end date at or after it or empty.
 * An empty end date leaves a promotion open-ended. selectPromoFor returns the single best match,
 * getPromos returns the matches for several articles, and hasPromoFor reports only whether a match
 * exists.
 */
package fr.zalritia.core.model.articles;

import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LMBPromo extends LMBMetaModel {

    public static final String PRIMARY = "id_article_tarif_promo";
    public static final String SQL_TABLE = "articles_tarifs_promo";
    public static final String REF_EXTERNE = "id_article_promo";
    public static final String ID_ARTICLE = "id_article";
    public static final String ID_TARIF = "id_tarif";
    public static final String INDICE_QTE = "indice_qte";
    public static final String PU_HT = "pu_ht";
    public static final String PU_TTC = "pu_ttc";
    public static final String DETAILS_REMISE = "detail_remises";
    public static final String LIB_ETIQUETTE = "lib_etiquette";
    public static final String DATE_CREATION = "date_creation";
    public static final String DATE_DEBUT = "date_debut";
    public static final String DATE_FIN = "date_fin";
    public static final String CODE_REMISE = "code_remise";
    public static final String ID_TARIF_PROMOTION = "id_tarif_promotion";

    public LMBPromo() {
    }

    public BigDecimal getAmt() {
        return this.getDataAsBigDecimal(LMBPromo.PU_TTC);
    }

    public long getIdTarif() {
        return this.getDataAsLong(LMBPromo.ID_TARIF);
    }

    public long getIdTarifPromo(){
        return this.getDataAsLong(LMBPromo.ID_TARIF_PROMOTION);
    }

    public String getLib() {
        return this.getDataAsString(LMBPromo.LIB_ETIQUETTE);
    }

    public String getCodeRemise(){
        return this.getDataAsString(CODE_REMISE);
    }

    public Date getDateCreation() {
        return GetterUtil.getDate(this.getData(LMBPromo.DATE_CREATION));
    }


    public Date getDateDebut() {
        return GetterUtil.getDate(this.getData(DATE_DEBUT));
    }

    /**
     * An open-ended promotion has an empty date_fin, which the queries below accept. Here null is
     * passed as a second argument, while getDateDebut passes none.
     */
    public Date getDateFin() {
        return GetterUtil.getDate(this.getData(DATE_FIN), null);
    }

    public static LMBPromo fromJson(JSONObject response) {
        LMBPromo promo = new LMBPromo();
        promo.setDatas(FactoryUtils.jsonToMap(response));
        return promo;
    }

    public static LMBPromo selectPromoFor(long idArticle, long idTarif) {
        Date now = Calendar.getInstance().getTime();
        // The current time is formatted for the request and both sides are compared through SQL
        // Datetime. Stored dates and this value must therefore be in a form Datetime understands.
        String formatDate = LMBDateFormatters.getFormatterForRequest().format(now);
        // Only the six listed columns are loaded, so the returned promotion lacks its key, article
        // id, tariff id and dates.
        String req = "SELECT "+
                LMBPromo.PU_TTC + ", " +
                LMBPromo.LIB_ETIQUETTE + ", "+
                LMBPromo.INDICE_QTE + ", "+
                LMBPromo.DETAILS_REMISE + "," +
                LMBPromo.CODE_REMISE + "," +
                LMBPromo.ID_TARIF_PROMOTION +
                " FROM " + SQL_TABLE +
                " WHERE " + ID_ARTICLE + " = " + idArticle + " ";
        req += "AND Datetime(" + LMBPromo.DATE_DEBUT + ") <= " + "Datetime('" + formatDate + "') ";
        req += "AND ( " + "Datetime(" + LMBPromo.DATE_FIN + ") >= " + "Datetime('" + formatDate + "') OR " + LMBPromo.DATE_FIN + " = '' ) ";
        // A tariff id of 0 or less drops the tariff filter, so promotions under any tariff can
        // match.
        if(idTarif>0) {
            req += " AND " + LMBPromo.ID_TARIF + " = " + idTarif;
        }
        // Rows are ordered by highest indice_qte first, then most recent creation. Promotions with
        // indices 1 and 5 give the one with 5, and of two with index 5 the newer one wins. Only
        // that first row is returned, or null when nothing matches.
        req += " ORDER by " + LMBPromo.INDICE_QTE + " DESC, " + LMBPromo.DATE_CREATION + " DESC";
        List<LMBPromo> promos = UIFront.getListOf(LMBPromo.class, req);

        if (!promos.isEmpty()) {
            return promos.get(0);
        }
        return null;
    }

    public static List<LMBPromo> getPromos(long idTarif, List<Long> idsArticle) {
        Date now = Calendar.getInstance().getTime();
        String formatDate = LMBDateFormatters.getFormatterForRequest().format(now);
        // The list's text form is turned into an SQL IN list, so [3, 7] becomes (3, 7), and an
        // empty list gives ().
        String req = "SELECT "+
                LMBPromo.PU_TTC + ", " +
                LMBPromo.LIB_ETIQUETTE + ", "+
                LMBPromo.INDICE_QTE + ", "+
                LMBPromo.DETAILS_REMISE + "," +
                LMBPromo.CODE_REMISE + "," +
                LMBPromo.ID_TARIF_PROMOTION +
                " FROM " + SQL_TABLE +
                " WHERE " + ID_ARTICLE + " IN " + idsArticle.toString().replace("[", "(").replace("]", ")") + " ";
        req += "AND Datetime(" + LMBPromo.DATE_DEBUT + ") <= " + "Datetime('" + formatDate + "') ";
        req += "AND ( " + "Datetime(" + LMBPromo.DATE_FIN + ") >= " + "Datetime('" + formatDate + "') OR " + LMBPromo.DATE_FIN + " = '' ) ";
        // Unlike the other two queries, this one always applies the tariff filter, so an idTarif
        // of 0 matches only rows whose id_tarif is 0.
        req += " AND " + LMBPromo.ID_TARIF + " = " + idTarif;
        req += " ORDER by " + LMBPromo.INDICE_QTE + " DESC, " + LMBPromo.DATE_CREATION + " DESC";
        return UIFront.getListOf(LMBPromo.class, req);
    }

    public static boolean hasPromoFor(long idArticle, long idTarif) {
        Date now = Calendar.getInstance().getTime();
        String formatDate = LMBDateFormatters.getFormatterForRequest().format(now);
        String req = "SELECT COUNT(" + PRIMARY + ")" +
                " FROM " + SQL_TABLE +
                " WHERE " + ID_ARTICLE + " = " + idArticle + " ";
        req += "AND Datetime(" + LMBPromo.DATE_DEBUT + ") <= " + "Datetime('" + formatDate + "') ";
        req += "AND ( " + "Datetime(" + LMBPromo.DATE_FIN + ") >= " + "Datetime('" + formatDate + "') OR " + LMBPromo.DATE_FIN + " = '' ) ";
        if(idTarif>0){
            req += "AND " + ID_TARIF + " = " + idTarif;
        }
        // Returns true when the count of matching keys is above zero. No ordering is needed, since
        // only existence is checked.
        return QueryExecutor.rawSelectInt(req) > 0;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                ID_ARTICLE, ID_TARIF, INDICE_QTE, PU_HT, PU_TTC, DETAILS_REMISE, LIB_ETIQUETTE, DATE_CREATION, DATE_DEBUT, DATE_FIN, REF_EXTERNE, CODE_REMISE, ID_TARIF_PROMOTION
        };
    }

    public static final android.os.Parcelable.Creator<LMBPromo> CREATOR = new android.os.Parcelable.Creator<LMBPromo>() {
        public LMBPromo createFromParcel(android.os.Parcel in) {
            return new LMBPromo(in);
        }

        public LMBPromo[] newArray(int size) {
            return new LMBPromo[size];
        }

    };

    protected LMBPromo(android.os.Parcel in) {
        super(in);
    }
}
