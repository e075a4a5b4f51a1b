/*
 * Models one cash-drawer movement row in tiroir_caisses_moves. The amount is stored in the base
 * currency and in the movement's own currency, alongside a JSON info_supp column that holds
 * details, a controlled amount and a motif. The create factories stamp the current date. They pass
 * through the main constructor, which records the current drawer, seller and a fresh UUID, and
 * which rounds and converts the amount with the given LMBDevise. After a save, onSaved updates the
 * drawer contents rows (TiroirCaisseContenu) only when the move belongs to the terminal's current
 * drawer. The devise and details fields are lazy caches and travel through a Parcel after the base
 * data.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.monnayeur.models.GloryMonnayeur;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TiroirCaisseMove extends LMBMetaModel implements WithLmUuid {

    public static final Parcelable.Creator<TiroirCaisseMove> CREATOR = new Parcelable.Creator<TiroirCaisseMove>() {
        @Override
        public TiroirCaisseMove createFromParcel(Parcel source) {
            return new TiroirCaisseMove(source);
        }

        @Override
        public TiroirCaisseMove[] newArray(int size) {
            return new TiroirCaisseMove[size];
        }
    };

    public static final String SQL_TABLE = "tiroir_caisses_moves";
    public static final String PRIMARY = "id_tiroir_caisse_move";
    public static final String MONTANT = "montant";
    public static final String ID_REGLEMENT = "id_reglement";
    public static final String ID_DEVISE = "id_devise";
    public static final String ID_REGLEMENT_TYPE = "id_reglement_type";
    public static final String ID_TIROIR_CAISSE = "id_tiroir_caisse";
    public static final String ID_USER = "id_user";
    public static final String DATE = "date";
    public static final String TAUX_CONVERSION = "taux_conversion";
    public static final String INFO_SUPP = "info_supp";
    public static final String MONTANT_DEVISE = "montant_devise";
    public static final String ID_TIROIR_CAISSE_MOVE_TYPE = "id_tiroir_caisse_move_type";
    public static final String SOURCE_TYPE = "source_type";
    public static final String SOURCE_ID = "source_id";
    /**
     * Unlike the other column names here, NORME is not part of the getDBModel list; it is only
     * read and written through getNorme and setNorme.
     */
    public static final String NORME = "norme";
    /**
     * Cached currency, looked up from ID_DEVISE on the first getDevise call and never refreshed if
     * ID_DEVISE changes afterwards.
     */
    private LMBDevise devise;
    /**
     * Cached parse of the details entry of INFO_SUPP; setDetails keeps this field and the JSON in
     * step, while other writes to INFO_SUPP do not reset it.
     */
    private DeviseDetail details;

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                ID_TIROIR_CAISSE, ID_TIROIR_CAISSE_MOVE_TYPE, DATE, ID_USER,
                ID_REGLEMENT_TYPE, ID_REGLEMENT,
                MONTANT, MONTANT_DEVISE,
                ID_DEVISE, TAUX_CONVERSION, INFO_SUPP, getUuidCol(),
                SOURCE_TYPE, SOURCE_ID
        };
    }

    @Override
    public String getEvtModelName() {
        return "tiroir_caisse_move";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // getDevise may hit the database here if the currency was not loaded yet; the Parcel
        // constructor reads the devise and then the details string in exactly this order.
        dest.writeParcelable(getDevise(), flags);
        dest.writeString(getDeviseDetails().toJson().toString());
    }

    protected TiroirCaisseMove(Parcel in) {
        super(in);
        this.devise = in.readParcelable(LMBDevise.class.getClassLoader());
        // Details are rebuilt from the JSON string written last by writeToParcel, so the read
        // order must match the write order.
        this.details = new DeviseDetail(Utils.JSONUtils.getJSONObject(in.readString()));
    }

    public TiroirCaisseMove() {
    }

    @Override
    public String getLmUuid() {
        return getDataAsString(getUuidCol());
    }

    /**
     * Resolves the source row by loading SOURCE_ID from the model class tied to getSourceRef(), so
     * an unrecognised source type is looked up as a control.
     */
    public LMBMetaModel getSource() {
        return UIFront.getById(getSourceRef().model, getDataAsLong(SOURCE_ID));
    }

    /**
     * Maps the stored source_type name back to the enum; a name matching no constant throws
     * IllegalArgumentException and falls back to controle.
     */
    public SourceRef getSourceRef() {
        try {
            return SourceRef.valueOf(getDataAsString(SOURCE_TYPE));
        } catch (IllegalArgumentException e) {
            return SourceRef.controle;
        }
    }

    /**
     * A move is correctable only when no coin machine is configured, the last drawer control is
     * not a closing, and this move has the highest id among moves in the same currency dated on or
     * after that control. For example, with EUR moves 40 and 41 after the control, only 41
     * qualifies.
     */
    public boolean canBeCorrected() {
        GloryMonnayeur monnayeur = MonnayeurModel.get();
        if (monnayeur != null) {
            return false;
        }

        TiroirCaisseControle lastCaisseControle = CaisseControleUtils.getLastCaisseControle();
        if (lastCaisseControle.getControleType() == TiroirCaisseControle.CaisseControleType.fermeture) {
            return false;
        }
        // Dates are compared through SQLite Datetime() so that both the stored move date and
        // date_controle are normalised before the >= test.
        return getKeyValue() == QueryExecutor.rawSelectLong("SELECT MAX(" + PRIMARY + ") FROM " + SQL_TABLE + " WHERE " + ID_DEVISE + " = " + getIdDevise() + " AND Datetime(" + DATE + ") >= Datetime('" + lastCaisseControle.getDataAsString("date_controle") + "')");
    }

    /**
     * Turns the move type into a localised label. Apport and prelevement get an opening/closing
     * label when their source is a control, and a fund-operation label otherwise; a null type or
     * any type not listed below yields an empty string.
     */
    public String getDisplayableType(Resources resources) {
        TiroirCaisseMoveType.MOUVEMENT_TYPE type = getType();
        if (type == null) {
            return "";
        }

        switch (type) {
            case erreur:
                return resources.getString(R.string.move_type_controle_fond);
            case ouverture:
                return resources.getString(R.string.move_type_controle_ouverture);
            case fermeture:
                return resources.getString(R.string.move_type_controle_fermeture);
            case apport:
                return resources.getString(SourceRef.controle == getSourceRef() ? R.string.move_type_apport_ouverture : R.string.move_type_apport_fond);
            case prelevement:
                return resources.getString(SourceRef.controle == getSourceRef() ? R.string.move_type_prelevement_fermeture : R.string.move_type_prelevement_fond);
            case correction:
                return resources.getString(R.string.move_type_correction_operation);
        }
        return "";
    }

    /**
     * Parses INFO_SUPP into JSON, then takes its details sub-object; the result is cached, so
     * later changes to INFO_SUPP through other setters are not seen here.
     */
    public DeviseDetail getDeviseDetails() {
        if(details == null){
            details = new DeviseDetail(GetterUtil.getJson(GetterUtil.getJson(getData(INFO_SUPP)), InfosSuppParams.DETAILS));
        }
        return details;
    }

    /**
     * Replaces only the details key of INFO_SUPP and keeps the other keys; a JSONException is
     * printed and the unchanged JSON is still written back.
     */
    public void setDetails(DeviseDetail details) {
        this.details = details;
        JSONObject infoSupp = GetterUtil.getJson(getData(INFO_SUPP));
        try {
            infoSupp.put(InfosSuppParams.DETAILS, details.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(INFO_SUPP, infoSupp);
    }

    /**
     * Read-modify-write of the INFO_SUPP JSON: the stored value is parsed, one key is set, and the
     * whole object is stored again.
     */
    public void addInfoSupp(String key, Object value) {
        JSONObject infoSupp = GetterUtil.getJson(getData(INFO_SUPP));
        Utils.JSONUtils.put(infoSupp, key, value);
        setData(INFO_SUPP, infoSupp);
    }

    public Object getInfoSupp(String key) {
        return Utils.JSONUtils.get(GetterUtil.getJson(getData(INFO_SUPP)), key);
    }

    /**
     * Only the control-based create factory sets this; it records, under controlled_amt, the total
     * counted for this payment type during the control.
     */
    private void setControlledAmt(BigDecimal amount) {
        JSONObject infoSupp = GetterUtil.getJson(getData(INFO_SUPP));
        try {
            infoSupp.put(InfosSuppParams.CONTROLLED_AMT, amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(INFO_SUPP, infoSupp);
    }

    public BigDecimal getControlledAmt() {
        return GetterUtil.getBigDecimal(GetterUtil.getJson(getData(INFO_SUPP)), InfosSuppParams.CONTROLLED_AMT);
    }

    /**
     * Marks this move as derived from another move, so getSourceRef reports caisseMove and
     * getSource loads that move by its key.
     */
    public void setOperationOrigine(TiroirCaisseMove move) {
        setData(SOURCE_TYPE, SourceRef.caisseMove);
        setData(SOURCE_ID, move.getKeyValue());
    }

    public void setMotif(String motif) {
        JSONObject infoSupp = GetterUtil.getJson(getData(INFO_SUPP));
        try {
            infoSupp.put(InfosSuppParams.MOTIF, motif);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setData(INFO_SUPP, infoSupp);
    }

    public String getMotif() {
        return GetterUtil.getString(GetterUtil.getJson(getData(INFO_SUPP)), InfosSuppParams.MOTIF);
    }

    public String getDate() {
        return getDataAsString(DATE);
    }

    public BigDecimal getMontant() {
        return getDataAsBigDecimal(MONTANT);
    }

    public BigDecimal getMontantDevise() {
        return getDataAsBigDecimal(MONTANT_DEVISE);
    }

    public LMBDevise getDevise() {
        if (devise == null) {
            devise = (LMBDevise) UIFront.getById(LMBDevise.class, getIdDevise());
        }
        return devise;
    }

    /**
     * Drawer contents are updated only for moves of the terminal's current drawer; when the
     * terminal has no drawer, or the move belongs to another drawer, nothing changes.
     */
    @Override
    public void onSaved(long id) {
        if (!TerminalCaisseHolder.getInstance().hasTiroir() || getDataAsLong(ID_TIROIR_CAISSE) != TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue()) {
            return;
        }
        manageCaisseContenu();
    }

    /**
     * True only for the apport (10) and prelevement (11) types.
     */
    public boolean isOperation(){
        return getDataAsLong(ID_TIROIR_CAISSE_MOVE_TYPE) == TiroirCaisseMoveType.MOUVEMENT_TYPE.apport.getId() ||
                getDataAsLong(ID_TIROIR_CAISSE_MOVE_TYPE) == TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement.getId();
    }

    /**
     * Applies a saved move to tiroir_caisses_contenu. A zero amount or a missing payment type does
     * nothing. Otherwise, in order: an info_supp carrying uuid_reglement_origine deletes the
     * contents rows of that original payment; a move with no payment id (a count only) is merged
     * into the drawer's id_reglement -1 row; a cash payment goes through
     * updateContenuCaisseEspece; any other payment inserts its own new row.
     */
    private void manageCaisseContenu() {
        BigDecimal montant = getMontant();
        // On ne s'occupe pas des mouvements nuls
        if (montant.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        long idReglement = getDataAsLong(ID_REGLEMENT);
        long typeReglementID = getIdReglementType();

        // A type id of zero or below means no payment type is attached, so there is no contents
        // row to touch.
        if(typeReglementID <= 0){
            return;
        }

        JSONObject infoSupp = GetterUtil.getJson(getDataAsString(INFO_SUPP));
        if(infoSupp.has("uuid_reglement_origine")) {
            String uuid = Utils.JSONUtils.getString(infoSupp, "uuid_reglement_origine");
            // The origin payment is known only by UUID, so it is first mapped to its local
            // id_reglement; the UUID is escaped as an SQL string literal.
            long idReg = QueryExecutor.rawSelectLong("SELECT id_reglement FROM reglements WHERE uuid_reglement = " + DatabaseUtils.sqlEscapeString(uuid));
            //Repris, suppression du contenu caisse;
            QueryExecutor.rawQuery("DELETE FROM tiroir_caisses_contenu WHERE id_reglement = " + idReg);
        } else if (idReglement <= 0) {
            //Pas encore de règlement associé (on a uniquement fait un comptage)
            if (typeReglementID == ReglementType.getEspeceSortantID()) {
                // Outgoing cash counts are recorded under the incoming cash type, so both
                // directions land in the same -1 contents row for a drawer and currency.
                typeReglementID = ReglementType.getEspeceEntrantID();
            }
            String query = "id_tiroir_caisse = " + getDataAsLong(ID_TIROIR_CAISSE);
            query += " AND id_devise = " + getDataAsLong(ID_DEVISE);
            query += " AND id_reglement_type = " + typeReglementID;
            query += " AND id_reglement = -1";
            // Searches for the count-only row matching this drawer, currency and payment type,
            // marked by id_reglement -1; it is created on the first count and updated on later
            // ones.
            TiroirCaisseContenu tiroirCaisseContenu = (TiroirCaisseContenu) UIFront.get(new LMBSimpleSelect(TiroirCaisseContenu.class, query), false);
            if (tiroirCaisseContenu == null) {
                tiroirCaisseContenu = new TiroirCaisseContenu(this);
                // Each count appends the DeviseDetail comment for this payment type to the row,
                // both on creation and on update.
                tiroirCaisseContenu.addCommentaire(getDeviseDetails().getComment(typeReglementID));
                QueryExecutor.insert(tiroirCaisseContenu);
            } else {
                tiroirCaisseContenu.addCommentaire(getDeviseDetails().getComment(typeReglementID));
                tiroirCaisseContenu.updateWithMove(this);
                QueryExecutor.update(tiroirCaisseContenu, false);
            }
        } else if (ReglementType.get(getIdReglementType()).isEspeces()) {
            updateContenuCaisseEspece();
        } else {
            // Non-cash payments are never merged: each move inserts a separate contents row.
            TiroirCaisseContenu tiroirCaisseContenu = new TiroirCaisseContenu(this);
            tiroirCaisseContenu.addCommentaire(getDeviseDetails().getComment(typeReglementID));
            QueryExecutor.insert(tiroirCaisseContenu);
        }
    }

    /**
     * Accumulates all cash for a drawer and currency into the one row typed as incoming cash,
     * whatever the payment id or direction. A newly created row has its type forced to incoming
     * cash, even when the move itself is outgoing cash.
     */
    public void updateContenuCaisseEspece() {
        Long especeID = ReglementType.getEspeceEntrantID();
        String query = "id_tiroir_caisse = " + getDataAsLong(ID_TIROIR_CAISSE);
        query += " AND id_devise = " + getDataAsLong(ID_DEVISE);
        query += " AND id_reglement_type = " + especeID;
        TiroirCaisseContenu tiroirCaisseContenu = (TiroirCaisseContenu) UIFront.get(new LMBSimpleSelect(TiroirCaisseContenu.class, query), false);
        if (tiroirCaisseContenu == null) {
            tiroirCaisseContenu = new TiroirCaisseContenu(this);
            tiroirCaisseContenu.setData("id_reglement_type", especeID);
            QueryExecutor.insert(tiroirCaisseContenu);
        } else {
            tiroirCaisseContenu.updateWithMove(this);
            QueryExecutor.update(tiroirCaisseContenu, false);
        }
    }

    public Long getIdDevise() {
        return getDataAsLong(ID_DEVISE);
    }

    public Long getIdReglementType() {
        return getDataAsLong(ID_REGLEMENT_TYPE);
    }

    public String getNorme() {
        return getDataAsString(NORME);
    }

    public void setNorme(Object norme) {
        setData(NORME, norme);
    }

    /**
     * Linear scan of MOUVEMENT_TYPE by id; an id matching no constant logs a warning and returns
     * null, which getDisplayableType turns into an empty label.
     */
    public TiroirCaisseMoveType.MOUVEMENT_TYPE getType() {
        for (TiroirCaisseMoveType.MOUVEMENT_TYPE type : TiroirCaisseMoveType.MOUVEMENT_TYPE.values()) {
            if (type.getId() == getDataAsLong(ID_TIROIR_CAISSE_MOVE_TYPE)) {
                return type;
            }
        }
        Log_Dev.caisse.w(TiroirCaisseMove.class, "getType", "idType = " + getDataAsLong(ID_TIROIR_CAISSE_MOVE_TYPE));
        return null;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CAISSE_MOVE;
    }

    /**
     * Rounds the amount HALF_UP to the currency's decimals (for instance 10.005 with 2 decimals
     * gives 10.01). It stores the converted base-currency value in MONTANT and the rounded
     * original in MONTANT_DEVISE. With a null currency only a log line is written and every column
     * stays unset; otherwise source must be non-null because name() is called on it.
     */
    public TiroirCaisseMove(Long idTypeMoveTiroir, Long idReglement, String dateInserted, LMBDevise devise, BigDecimal montant, Long idReglementType, SourceRef source, Long sourceId) {
        if (devise != null) {
            //Arrondi à la décimal
            montant = montant.setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
            BigDecimal montantConverti = devise.convertir(montant);
            setData(ID_TIROIR_CAISSE_MOVE_TYPE, idTypeMoveTiroir);
            // -1 marks a move created while the terminal has no drawer; onSaved then never updates
            // contents for it.
            setData(ID_TIROIR_CAISSE, TerminalCaisseHolder.getInstance().hasTiroir() ? TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() : -1L);
            setData(DATE, dateInserted);
            setData(ID_DEVISE, devise.getKeyValue());
            setData(ID_REGLEMENT, idReglement);
            setData(ID_REGLEMENT_TYPE, idReglementType);
            //Montant en devise de base
            setData(MONTANT, montantConverti.toPlainString());
            //Montant dans la currency d'origine
            setData(MONTANT_DEVISE, montant.toPlainString());
            setData(TAUX_CONVERSION, devise.getTauxChange().toPlainString());
            setData(ID_USER, VendeurHolder.getCurrentID());
            setData(getUuidCol(), LMBUUID.generateUUID(this));
            setData(SOURCE_TYPE, source.name());
            setData(SOURCE_ID, sourceId);
        } else {
            Log_Dev.caisse.d(getClass(), "TiroirCaisseMove", "Devise null");
        }
    }

    /**
     * Builds a move with no payment (id_reglement -1) dated now. A negative amount of incoming
     * cash is relabelled as outgoing cash while keeping its sign: for example, -20 in cash is
     * stored with the outgoing cash type and montant -20.
     */
    public static TiroirCaisseMove create(BigDecimal montant, LMBDevise deviseTroc, long reglementType, TiroirCaisseMoveType.MOUVEMENT_TYPE mouvementType, SourceRef source, Long sourceId) {
        if (Log_Dev.caisse.d()) {
            Log_Dev.caisse.d(TiroirCaisseMove.class, "create", "Création mouvement " + montant.toPlainString() + deviseTroc.getSymbole() + " | TYPE = " + mouvementType.name());
        }
        if (reglementType == ReglementType.getEspeceEntrantID() && montant.compareTo(BigDecimal.ZERO) < 0) {
            reglementType = ReglementType.getEspeceSortantID();
        }
        String dateInserted = LMBDateFormatters.getFormatterForRequest().format(new Date());
        return new TiroirCaisseMove(mouvementType.id, -1L, dateInserted, deviseTroc, montant, reglementType, source, sourceId);
    }

    /**
     * Builds a move sourced from a drawer control, dated now, and stores as controlled amount the
     * control's total for this currency and payment type. A null control or currency is only
     * logged, and the code then carries on.
     */
    public static TiroirCaisseMove create(BigDecimal montant, LMBDevise deviseTroc, TiroirCaisseMoveType.MOUVEMENT_TYPE mouvementType, TiroirCaisseControle controle, long reglementTypeID) {
        if (Log_Dev.caisse.d()) {
            Log_Dev.caisse.d(TiroirCaisseMove.class, "create", "Création mouvement " + montant.toPlainString() + deviseTroc.getSymbole() + " | TYPE = " + mouvementType.name());
        }
        if (controle == null) {
            Log_Dev.caisse.e(TiroirCaisseMove.class, "create", "TiroirCaisseControle null");
        }
        if (deviseTroc == null) {
            Log_Dev.caisse.e(TiroirCaisseMove.class, "create", "Devise null");
        }
        String dateInserted = LMBDateFormatters.getFormatterForRequest().format(new Date());
        TiroirCaisseMove move = new TiroirCaisseMove(mouvementType.id, -1L, dateInserted, deviseTroc, montant, reglementTypeID, SourceRef.controle, controle.getKeyValue());
        move.setControlledAmt(controle.getDetailsControlled().getDeviseDetail(deviseTroc.getKeyValue()).getTotal(reglementTypeID));
        return move;
    }

    /**
     * Links each stored source_type name to the model class that getSource loads; transfert has no
     * model class.
     */
    public enum SourceRef {
        reglement(LMBReglements.class),
        controle(TiroirCaisseControle.class),
        caisseMove(TiroirCaisseMove.class),
        transfert(null);

        Class<? extends LMBMetaModel> model;

        SourceRef(Class<? extends LMBMetaModel> classe) {
            this.model = classe;
        }
    }

    /**
     * Builds a move from a payment, which serves both as the payment reference and as the source.
     * INFO_SUPP is replaced entirely by the payment's extras converted to JSON.
     */
    public static TiroirCaisseMove create(LMDocument document, Reglement reglement){
        TiroirCaisseMove move = new TiroirCaisseMove(
                reglement.getIdCaisseMoveType(),
                reglement.getIdReglement(),
                reglement.getDateAjoutPayment(),
                reglement.getDevise(),
                reglement.getAmountDevise(),
                reglement.getReglementType().getKeyValue(),
                SourceRef.reglement,
                reglement.getIdReglement());
        move.setData(ID_REGLEMENT, reglement.getIdReglement());
        move.setData(INFO_SUPP, JsonUtils.mapToJSON(reglement.getExtras()));
        // When the fiscal legislation module is active, it fills in the norme data from this move
        // and its document before the move is returned.
        if(Legislation.isActive()){
            Legislation.getInstance().initNorme(move, document);
        }
        return move;
    }

    /**
     * Keys used inside the INFO_SUPP JSON column.
     */
    static class InfosSuppParams {
        static final String DETAILS = "details";
        static final String CONTROLLED_AMT = "controlled_amt";
        static final String MOTIF = "motif";

    }
}
