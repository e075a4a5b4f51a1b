/*
 * Holds one row of drawer content: a drawer, a payment, a payment type, a currency id, two amounts
 * (MONTANT and MONTANT_DEVISE) and a JSON text of extra info. A row can be built from a
 * TiroirCaisseMove, and later moves are added into its amounts with updateWithMove. The static
 * helpers compute theoretical cash per currency from SQL sums of MONTANT_DEVISE: the incoming cash
 * total minus the absolute value of the outgoing cash total. The sums are limited to the current
 * drawer when TerminalCaisseHolder has one, and cover every drawer otherwise.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TiroirCaisseContenu extends LMBMetaModel {

    public static final String SQL_TABLE = "tiroir_caisses_contenu";
    public static final String PRIMARY = "id_tiroir_caisse_contenu";
    public static final String ID_TIROIR_CAISSE = "id_tiroir_caisse";
    public static final String ID_REGLEMENT = "id_reglement";
    public static final String ID_REGLEMENT_TYPE = "id_reglement_type";
    public static final String MONTANT = "montant";
    public static final String MONTANT_DEVISE = "montant_devise";
    public static final String ID_DEVISE = "id_devise";
    public static final String INFOS_SUPP = "infos_supp";

    public TiroirCaisseContenu(){
        super();
    }

    public TiroirCaisseContenu(TiroirCaisseMove move){
        // Every value is read from the move under this class's own key names, so the move must
        // hold its data under those same keys for the copy to carry anything.
        this(move.getDataAsLong(ID_TIROIR_CAISSE),
                move.getDataAsLong(ID_REGLEMENT),
                move.getDataAsLong(ID_REGLEMENT_TYPE),
                move.getDataAsBigDecimal(MONTANT),
                move.getDataAsBigDecimal(MONTANT_DEVISE),
                move.getDataAsLong(ID_DEVISE),
                move.getDataAsString("info_supp"));
    }

    public TiroirCaisseContenu(long idTiroirCaisse, long idReglement, long idReglementType, BigDecimal montant, BigDecimal montant_devise, long id_devise, String infoSupp){
        super();

        setData(ID_TIROIR_CAISSE, idTiroirCaisse);
        setData(ID_REGLEMENT, idReglement);
        setData(ID_REGLEMENT_TYPE, idReglementType);
        setData(MONTANT, montant);
        setData(MONTANT_DEVISE, montant_devise);
        setData(ID_DEVISE, id_devise);
        setData(INFOS_SUPP, infoSupp);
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
        // The primary key is left out of this list, while ID_REGLEMENT is kept so that each row
        // stays tied to its payment.
        return new String[]{ID_TIROIR_CAISSE, ID_REGLEMENT_TYPE, MONTANT, MONTANT_DEVISE, ID_DEVISE, ID_REGLEMENT, INFOS_SUPP};
    }

    public void addCommentaire(String commentaire) {
        // An empty comment is treated the same as an explicit null before it is put into the JSON.
        if ("".equals(commentaire)){
            commentaire = null;
        }
        // INFOS_SUPP is stored as JSON text, so it is parsed, updated and written back as a
        // string. Other keys already in it are preserved, and a new object is used when nothing
        // parses.
        JSONObject infosSupp = Utils.JSONUtils.getJSONObject(getDataAsString(INFOS_SUPP));
        if (infosSupp == null) {
            infosSupp = new JSONObject();
        }
        Utils.JSONUtils.put(infosSupp, "commentaire", commentaire);
        this.setData(INFOS_SUPP, infosSupp.toString());
    }

    public void updateWithMove(TiroirCaisseMove move) {
        BigDecimal beforeMontant = getDataAsBigDecimal(MONTANT);
        BigDecimal beforeMontantDevise = getDataAsBigDecimal(MONTANT_DEVISE);
        // Both amounts are running totals. For example, a MONTANT of 50.00 with a move of 20.00
        // becomes 70.00, and a move of -20.00 brings it to 30.00.
        setData(MONTANT, beforeMontant.add(move.getMontant()));
        setData(MONTANT_DEVISE, beforeMontantDevise.add(move.getMontantDevise()));
    }

    public BigDecimal getMontant() {
        return getDataAsBigDecimal(MONTANT);
    }

    private void setMontant(BigDecimal montant) {
        setData(MONTANT,montant);
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
    protected TiroirCaisseContenu(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TiroirCaisseContenu> CREATOR = new Parcelable.Creator<TiroirCaisseContenu>() {
        @Override
        public TiroirCaisseContenu createFromParcel(Parcel source) {
            return new TiroirCaisseContenu(source);
        }
        @Override
        public TiroirCaisseContenu[] newArray(int size) {
            return new TiroirCaisseContenu[size];
        }
    };

    //STATIC
    public static Map<Long, BigDecimal> getEspecesTheo(){

        // Each distinct currency id found in the rows (only the current drawer's rows when one is
        // set) becomes a map key. No rows gives an empty map.
        String query = "SELECT DISTINCT(" + ID_DEVISE + ") FROM " + TiroirCaisseContenu.SQL_TABLE ;
        if (TerminalCaisseHolder.getInstance().hasTiroir()) {
            query += " WHERE " + TiroirCaisseContenu.ID_TIROIR_CAISSE + " = " + TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue();
        }
        List<Long> devises = QueryExecutor.rawSelectLongs(query);
        Map<Long, BigDecimal> result = new HashMap<>();
        for(Long deviseId : devises){
            // This calls the Long overload, which computes the incoming-minus-outgoing figure for
            // one currency.
            result.put(deviseId, getEspecesTheo(deviseId));
        }
        return result;
    }

    public static BigDecimal getEspecesTheo(Long deviseId){
        BigDecimal theoEntrant = getEspecesEntrantTheo(deviseId);
        BigDecimal theoSortant = getEspecesSortantTheo(deviseId);
        // The absolute value makes the result the same whether outgoing cash is stored with a
        // negative or a positive sign. With incoming 200 and outgoing -50 (or 50), the result is
        // 200 - 50 = 150.
        theoSortant = theoSortant.abs();
        return theoEntrant.subtract(theoSortant);
    }

    public static BigDecimal getEspecesEntrantTheo(long deviseId){
        // The incoming and outgoing sums differ only in the payment type id, which is supplied by
        // ReglementType.
        long reglementTypeID = ReglementType.getEspeceEntrantID();
        return getTheo(deviseId, reglementTypeID);
    }

    public static BigDecimal getEspecesSortantTheo(long deviseId){
        long reglementTypeID = ReglementType.getEspeceSortantID();
        return getTheo(deviseId, reglementTypeID);
    }

    /**
     * Sums MONTANT_DEVISE (currency amount, not MONTANT) for the current drawer, currency and
     * payment type; without a drawer in TerminalCaisseHolder, all drawers are summed.
     */
    public static BigDecimal getTheo(long deviseId, long reglementTypeID){
        String query = "SELECT SUM("+MONTANT_DEVISE+") FROM "+ TiroirCaisseContenu.SQL_TABLE + " WHERE " +
                TiroirCaisseContenu.ID_DEVISE + " = " + deviseId + " AND " +
                TiroirCaisseContenu.ID_REGLEMENT_TYPE + " = " + reglementTypeID;
        if (TerminalCaisseHolder.getInstance().hasTiroir()) {
            // The drawer filter uses the drawer's key value from TerminalCaisseHolder, the same
            // condition getEspecesTheo applies when listing currencies, so both queries cover the
            // same rows.
            query += " AND " + TiroirCaisseContenu.ID_TIROIR_CAISSE + " = " + TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue();
        }

        return QueryExecutor.rawSelectBigDecimal(query);
    }
}
