/*
 * Models one payment attached to a document, with its amount in the base currency and in a payment
 * currency, a payment mode and type, a barcode, a UUID and a free-form extras map. Instances come
 * from the mode-and-amount constructors, from the Parcel constructor used by CREATOR, or from
 * fromJSON, which picks a mode and type and hands the JSON to that type's manager. writeToParcel
 * and the Parcel constructor must keep the same field order. onAddedTo stores the payment and, for
 * modes handled by the till, a till move, while onRemovedFrom deletes those rows by payment id.
 * Ticket texts, identity and extra infos live in the extras map, which toJSONDetail emits under
 * infos_supp.
 */
package fr.zalritia.core.model.payment.reglements;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.DetailObject;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.printer.wrappers.LMBGieTicketWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.core.utils.Utils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reglement extends DetailObject implements Parcelable, WithBarCode, WithLmUuid {

    /**
     * -1 marks a payment not yet stored: onAddedTo only inserts while it is still -1, and
     * onRemovedFrom skips any id <= 0.
     */
    protected long idReglement = -1;


    public long getIdReglement() {
        return idReglement;
    }

    public void setIdReglement(long idReglement) {
        this.idReglement = idReglement;
    }


    /**
     * Rebuilds through the protected Parcel constructor, so its read order must match
     * writeToParcel.
     */
    public static final Creator<Reglement> CREATOR = new Creator<Reglement>() {
        @Override
        public Reglement createFromParcel(Parcel in) {
            return new Reglement(in);
        }

        @Override
        public Reglement[] newArray(int size) {
            return new Reglement[size];
        }
    };

    /**
     * JSON keys written by toJSONDetail; fromJSON reads the mode id, mode ref and type ref from
     * them to choose the mode.
     */
    public static final String REGLEMENT_MODE_REF = "ref_reglement_mode";
    public static final String REGLEMENT_MODE_LIB = "lib_reglement_mode";
    public static final String REGLEMENT_MODE_ABREV = "abrev_reglement_mode";
    public static final String REGLEMENT_MODE_ID = "id_reglement_mode";
    public static final String REF_REGLEMENT_TYPE = "ref_reglement_type";
    public static final String REF_INTERNE = "ref_interne";

    /**
     * Base-currency amount; setAmount rounds it, but the amount constructors assign it as given.
     */
    protected BigDecimal amount;
    /**
     * Amount in the payment currency; may be null after a Parcel read, and getAmountDevise and
     * toJSONDetail both handle null.
     */
    protected BigDecimal amountDevise;
    protected LMBDevise devise;
    protected String dateAjoutPayment = "";
    protected String codeBarre = "";
    /**
     * saveLmUuidToDB only keeps non-blank values, so a blank UUID never overwrites an existing
     * one.
     */
    protected String lmbUuid;

    protected ReglementMode reglementMode;

    /**
     * Also caches the type enum taken from the mode, which toJSONDetail writes and
     * getReglementType looks up; a null mode throws NullPointerException.
     */
    public void setReglementMode(ReglementMode reglementMode) {
        this.reglementMode = reglementMode;
        this.reglementsTypes = reglementMode.getReglementType().getReglementTypes();
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Rounds half up to DeviseHolder's decimal count; with 2 decimals, 12.345 becomes 12.35. A
     * null amount throws NullPointerException.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    public LMBDevise getDevise() {
        return devise;
    }

    public void setDevise(LMBDevise devise) {
        this.devise = devise;
    }

    /**
     * Takes a boxed Long, so passing null throws on unboxing.
     */
    public void setIdCaisseMoveType(Long idCaisseMoveType) {
        this.idCaisseMoveType = idCaisseMoveType;
    }

    public long getIdCaisseMoveType() {
        return idCaisseMoveType;
    }

    public BigDecimal getAmountDevise() {
        // Rounds half up on read, which only changes a value that was stored unscaled through the
        // constructor. With 2 decimals, 10.005 is read as 10.01.
        return amountDevise == null ? null : amountDevise.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    /**
     * Rounds with DeviseHolder's decimal count, not the devise's own getNbDecimals that
     * toJSONDetail uses when writing.
     */
    public void setAmountDevise(@Nonnull BigDecimal amountDevise) {
        this.amountDevise = amountDevise.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    public String getDateAjoutPayment() {
        return dateAjoutPayment;
    }

    public void setDateAjoutPayment(String dateAjoutPayment) {
        this.dateAjoutPayment = dateAjoutPayment;
    }


    /**
     * Set to the payment move type by the amount constructors, otherwise read from JSON or a
     * Parcel.
     */
    protected long idCaisseMoveType;
    /**
     * Null when a Parcel carried the -1 ordinal; getReglementType needs it non-null on its first
     * call.
     */
    protected ReglementsTypes reglementsTypes;
    /**
     * Resolved lazily by getReglementType from reglementsTypes and then kept.
     */
    private ReglementType reglementType;
    /**
     * Cache of the identity whose JSON is stored in extras under REGLEMENT_IDENTITE.
     */
    private ReglementIdentity reglementIdentity;

    /**
     * Reads in exactly the order writeToParcel writes; a type ordinal of -1 yields null, and
     * JSON-looking extras strings are parsed back into JSON objects.
     */
    protected Reglement(Parcel in) {
        amount = (BigDecimal) in.readSerializable();
        amountDevise = (BigDecimal) in.readSerializable();
        devise = in.readParcelable(LMBDevise.class.getClassLoader());
        dateAjoutPayment = in.readString();
        codeBarre = in.readString();
        extras = getExtrasFromParcel((HashMap<String, Object>) in.readSerializable());
        idReglement = in.readLong();
        // The mode is restored by looking up its id, not read as a parcelable.
        reglementMode = ReglementMode.get(in.readLong());
        int typeOrdinal = in.readInt();
        reglementsTypes = typeOrdinal == -1 ? null : ReglementsTypes.values()[typeOrdinal];
        reglementType = in.readParcelable(ReglementType.class.getClassLoader());
        lmbUuid = in.readString();
        idCaisseMoveType = in.readLong();
        idTiroirCaisse = in.readLong();
    }

    /**
     * Chains to the JSON super constructor rather than the no-argument one, so the drawer id comes
     * from the JSON alone; amounts go through the rounding setters and the mode is set last.
     */
    public Reglement(ReglementMode reglementMode, JSONObject json){
        super(json);

        this.idTiroirCaisse = GetterUtil.getLong(json, ID_CAISSE_TIROIR);
        this.idReglement = GetterUtil.getLong(json, ID_REGLEMENT);
        this.setAmount(GetterUtil.getBigDecimal(json, AMOUNT));
        this.setAmountDevise(GetterUtil.getBigDecimal(json, AMOUNT_DEVISE));
        this.setDevise(LMBDevise.getByID(GetterUtil.getLong(json, ID_DEVISE)));
        this.setCodeBarre(json.optString(CODE_BARRE));
        this.setIdCaisseMoveType(GetterUtil.getLong(json, ID_CAISSE_MOVE_TYPE));
        this.setInfoSupp(GetterUtil.getJson(json,INFOS_SUPP));
        this.setDateAjoutPayment(GetterUtil.getString(json, DATE_AJOUT_PAYMENT, ""));
        // A blank UUID in the JSON leaves lmbUuid unchanged.
        this.saveLmUuidToDB(GetterUtil.getString(json, getUuidCol(), ""));
        // Defaults to -1 when absent, which toJSONDetail then omits.
        this.idVendeurAnnulation = GetterUtil.getLong(json, ID_VENDEUR_ANNULATION, -1L);
        this.setReglementMode(reglementMode);
    }

    /**
     * Uses the same amount for both currencies, in the current devise.
     */
    public Reglement(ReglementMode reglementMode, BigDecimal amount) {
        this(reglementMode, amount, amount, LMBDevise.getCurrentDevise());
    }

    /**
     * Amounts are kept unrounded here; getAmountDevise rounds on read, while getAmount returns the
     * value as stored.
     */
    public Reglement(ReglementMode reglementMode, BigDecimal amount, BigDecimal amountDevise, LMBDevise devise) {
        this();

        this.amount = amount;
        this.amountDevise = amountDevise;
        this.devise = devise;

        setIdCaisseMoveType(TiroirCaisseMoveType.MOUVEMENT_TYPE.reglement.getId());

        setReglementMode(reglementMode);
    }

    /**
     * Takes the drawer id from the terminal, or -1 when the terminal has none; toJSONDetail omits
     * a negative drawer id.
     */
    public Reglement() {
        LMBUUID.generateUUID(this);

        try {
            idTiroirCaisse = TerminalCaisseHolder.getInstance().getTiroirId();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            Log_Dev.caisse.w(Reglement.class, "Reglement", "Pas de tiroir caisse sur le terminal");
            idTiroirCaisse = -1L;
        }
    }

    /**
     * Identifiant GL du règlement, valeur par défaut à surcharger.
     */
    public String getReglementIdGL(){
        return "1000";
    }

    public static final String INFOS_SUPP = "infos_supp";
    public static final String DATE_AJOUT_PAYMENT = "date_ajout_payment";
    public static final String CODE_BARRE = "code_barre";
    public static final String ID_REGLEMENT = "id_reglement";
    public static final String AMOUNT = "montant";
    public static final String AMOUNT_DEVISE = "montant_devise";
    public static final String ID_DEVISE = "id_devise";
    public static final String CONVERSION_SCALE = "taux_conversion";
    public static final String ID_VENDEUR_ANNULATION = "id_vendeur_annulation";
    public static final String ID_CAISSE_MOVE_TYPE = "id_caisse_move_type";
    public static final String ID_CAISSE_TIROIR = "id_caisse_tiroir";
    public static final long ID_CAISSE_MOUV_LMB = -16L;

    /**
     * -1 means unset; toJSONDetail only writes positive values.
     */
    private long idVendeurAnnulation = -1;
    public void setVendeurAnnulation(long idVendeurAnnulation) {
        this.idVendeurAnnulation = idVendeurAnnulation;
    }
    /**
     * Goes through setExtra, so keys are trimmed and blank string values are dropped.
     */
    public void setInfoSupp(JSONObject json) {
        for(Map.Entry<String, Object> entry : JsonUtils.jsonToMap(json).entrySet()){
            this.setExtra(entry.getKey(), entry.getValue());
        }
    }

    public static final String TICKET_MERCHANT = "ticket_merchant";
    public static final String TICKET_CLIENT = "ticket_client";
    public static final String TICKET_SIGNATURE = "signature";

    /**
     * Ticket texts are read from extras, for example those loaded from infos_supp by the JSON
     * constructor.
     */
    public String getTicketSignature() {
        return GetterUtil.getString(getExtras(), TICKET_SIGNATURE);
    }

    public String getTicketClient() {
        return GetterUtil.getString(getExtras(), TICKET_CLIENT);
    }

    public String getTicketMerchant() {
        return GetterUtil.getString(getExtras(), TICKET_MERCHANT);
    }

    /**
     * Looks up by the enum name and caches the result, so a later setReglementMode does not
     * refresh it.
     */
    public ReglementType getReglementType(){
        if(reglementType == null){
            reglementType = ReglementType.get(reglementsTypes.name());
        }
        return reglementType;
    }

    /**
     * Answers from the resolved ReglementType, not directly from the reglementsTypes field.
     */
    public ReglementsTypes getReglementsTypes() {
        return getReglementType().getReglementTypes();
    }

    public ReglementMode getReglementMode(){
        return reglementMode;
    }

    public String getRefReglementType() {
        return getReglementType().getRefReglementType();
    }

    public String getLibelle() {
        return getReglementMode().getLibelle();
    }

    public String getAbrev() {
        return getReglementType().getAbrev();
    }

    public void setIdTiroirCaisse(long idTiroirCaisse) {
        this.idTiroirCaisse = idTiroirCaisse;
    }

    public long getIdTiroirCaisse() {
        return idTiroirCaisse;
    }

    private long idTiroirCaisse = -1;

    /**
     * Libellé affichable du règlement, par défaut le libellé de transaction avec son index.
     */
    public String getDisplayableLib(Activity context, int idxPayment){
        // Inserts idxPayment into the transaction_ string resource.
        return context.getString(R.string.transaction_, idxPayment);
    }

    public boolean isRemovableFromReglements() {
        return getReglementMode().isRemovableFromReglements();
    }

    /**
     * Only a payment whose id is still -1 gets rows inserted, so adding an already stored payment
     * again creates no duplicate rows.
     */
    public void onAddedTo(LMDocument document) {
        Log_Dev.reglement.d(Reglement.class, "onAddedTo", "DocumentID : " + document.getKeyValue() + " - " + toJSONDetail());

        if(idReglement == -1) {
            // Receives the key of the inserted payment row; initCaisseMouvement has already set
            // the same id on this object.
            idReglement = initCaisseMouvement(document, this);
        } else {
            Log_Dev.reglement.w(Reglement.class, "onAddedTo", "Pas de initCaisseMouvement car idReglement = " + idReglement);
        }
    }

    /**
     * Deletes the payment row, its till moves and its till content rows by id; idReglement itself
     * is left unchanged.
     */
    public void onRemovedFrom(LMDocument document) {
        if(idReglement <= 0) return;
        QueryExecutor.rawQuery("DELETE FROM reglements WHERE id_reglement = "+idReglement);
        QueryExecutor.rawQuery("DELETE FROM tiroir_caisses_moves WHERE id_reglement = "+idReglement);
        QueryExecutor.rawQuery("DELETE FROM tiroir_caisses_contenu WHERE id_reglement = "+idReglement);

    }

    /**
     * A barcode is generated only when none is set yet, so validating twice keeps the first one.
     */
    public void onDocumentValidated() {
        if(codeBarre == null || codeBarre.isEmpty()) {
            setCodeBarre(CodeBarreManager.generateBarCode(this));
        }
    }

    /**
     * Created lazily by getExtras.
     */
    private HashMap<String, Object> extras;

    /**
     * A blank string value is skipped, so an existing value for that key stays in place; keys are
     * trimmed, and a null key throws.
     */
    public void setExtra(String key, Object value) {
        if(value instanceof String && StringUtils.isBlank((String) value)) return;
        this.getExtras().put(key.trim(), value);
    }

    public HashMap<String, Object> getExtras(){
        if(extras == null){
            extras = new HashMap<>();
        }
        return extras;
    }

    /**
     * Trims the key, so " x" and "x" reach the same entry.
     */
    public Object getExtra(String key) {
        return getExtras().get(key.trim());
    }

    public void setExtras(Map<String, Object> obj){
        for(Map.Entry<String, Object> entrySet : obj.entrySet()){
            setExtra(entrySet.getKey(), entrySet.getValue());
        }
    }

    /**
     * Checks containsKey with the untrimmed key but reads it back trimmed; null values and blank
     * strings count as absent.
     */
    public boolean hasExtra(String s){
        if(!getExtras().containsKey(s)){
            return false;
        }
        Object item = getExtra(s);
        if (item == null) return false;
        return item instanceof String ? StringUtils.isNotBlank((String) item) : true;
    }

    public boolean isEntrant(){
        return getReglementType().isEntrant();
    }

    /**
     * True when either the client or the merchant ticket text is non-blank.
     */
    public boolean hasTicketGIE() {
        return StringUtils.isNotBlank(getTicketClient()) || StringUtils.isNotBlank(getTicketMerchant());
    }

    /**
     * Returns zero to two wrappers: the client ticket first, then the merchant ticket.
     */
    public List<LMBGieTicketWrapper> getGieWrappers(){
        List<LMBGieTicketWrapper> wrappers = new ArrayList<>();
        if(StringUtils.isNotBlank(getTicketClient())){
            wrappers.add(new LMBGieTicketWrapper.GieTicketClientWrapper(this));
        }
        if(StringUtils.isNotBlank(getTicketMerchant())){
            wrappers.add(new LMBGieTicketWrapper.GieTicketMerchantWrapper(this));
        }
        return wrappers;
    }

    @Override
    protected int getCurrentVersion() {
        return 1;
    }

    /**
     * Any exception thrown while filling stops it, and the object built so far is returned.
     */
    public JSONObject toJSONDetail() {
        JSONObject json = new JSONObject();
        try {
            json.put(REF_REGLEMENT_TYPE, reglementsTypes.name());
            // The base amount uses DeviseHolder's decimal count, while the devise amount below
            // uses the devise's own count.
            json.put(AMOUNT, getAmount().setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP).toPlainString());
            if (amountDevise != null)
                json.put(AMOUNT_DEVISE, amountDevise.setScale(devise.getNbDecimals(), RoundingMode.HALF_UP).toPlainString());

            json.put(ID_DEVISE, devise.getKeyValue());
            json.put(CONVERSION_SCALE, devise.getTauxChange());
            json.put(DATE_AJOUT_PAYMENT, dateAjoutPayment);
            json.put(CODE_BARRE, codeBarre);
            json.put(REGLEMENT_MODE_ID, reglementMode.getKeyValue());
            json.put(ID_CAISSE_MOVE_TYPE, idCaisseMoveType);
            json.put(REGLEMENT_MODE_LIB, reglementMode.getLibelle());
            json.put(REGLEMENT_MODE_ABREV, reglementMode.getAbrev());
            if (null != reglementMode.getRefReglementMode()) {
                json.put(REGLEMENT_MODE_REF, reglementMode.getRefReglementMode().name());
            }
            json.put(getUuidCol(), this.lmbUuid);
            json.put(ID_REGLEMENT, idReglement);
            // A negative drawer id, such as -1 from a terminal without a drawer, leaves the key
            // out.
            if(idTiroirCaisse >= 0)
                json.put(ID_CAISSE_TIROIR, idTiroirCaisse);
            // Extras are written only when present, wrapped in a JSONObjectParcelable.
            if (!getExtras().isEmpty()) {
                Parcelable p = new JSONObjectParcelable(getExtras());
                try {
                    json.put(INFOS_SUPP, p);
                } catch (JSONException e) {
                }
            }
            if(idVendeurAnnulation > 0)
                json.put(ID_VENDEUR_ANNULATION, idVendeurAnnulation);
        } catch (Exception e){
        }
        return json;
    }

    /**
     * Picks the mode in this order: a positive mode id, then a migrated legacy mode ref, then the
     * type ref, and otherwise the CB incoming type with the mode whose abrev matches CB.
     */
    public static Reglement fromJSON(JSONObject json) {
        ReglementMode reglementMode;
        ReglementsTypes reglementsType;
        if(json.has(Reglement.REGLEMENT_MODE_ID) && GetterUtil.getLong(json, Reglement.REGLEMENT_MODE_ID) > 0){
            reglementMode = ReglementMode.get(GetterUtil.getLong(json, Reglement.REGLEMENT_MODE_ID));
            reglementsType = reglementMode.getReglementTypes();
        }else {
            try {
                ReglementType rt;
                //Tentative de migration de type de règlement
                if ((rt = ReglementsMigration.get(GetterUtil.getString(json, Reglement.REGLEMENT_MODE_REF))) != null) {
                    String refType = rt.getRefReglementType();
                    // Takes the mode selected for the migrated type's id_reglement_type.
                    reglementMode = UIFront.get(new LMBSimpleSelect(ReglementMode.class, "id_reglement_type = " + rt.getKeyValue()), false);
                    reglementsType = ReglementsTypes.valueOf(refType);
                } else {
                    String refReg = GetterUtil.getString(json, Reglement.REF_REGLEMENT_TYPE);
                    ReglementType regType = ReglementType.get(refReg);
                    if (refReg != null) {
                        reglementMode = UIFront.get(new LMBSimpleSelect(ReglementMode.class, "id_reglement_type = " + regType.getKeyValue()), false);
                        reglementsType = ReglementsTypes.valueOf(regType.getRefReglementType());
                    } else {
                        // Default used when the JSON has no type ref.
                        reglementsType = ReglementsTypes.cb_entrant;
                        reglementMode = UIFront.get(new LMBSimpleSelect(ReglementMode.class, "abrev like 'CB'"), false);
                    }
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                // An unknown enum name from valueOf, or a null met along the way, falls back to
                // the same CB default.
                reglementsType = ReglementsTypes.cb_entrant;
                reglementMode = UIFront.get(new LMBSimpleSelect(ReglementMode.class, "abrev like 'CB'"), false);
            }
        }
        // The chosen type's manager builds the result, so the concrete object comes from that
        // manager rather than from this class.
        return reglementsType.reglementManager.getReglement(reglementMode, json);
    }


    /**
     * Inserts the payment row and sets its id on rgm before the till move is created from rgm;
     * modes outside the till get no move. Returns the payment row key.
     */
    public static Long initCaisseMouvement(LMDocument document, Reglement rgm) {
        LMBReglements reglements = new LMBReglements(document, rgm);
        rgm.setIdReglement(QueryExecutor.insert(reglements));
        if(!rgm.getReglementMode().isHorsCaisse()){
            QueryExecutor.insert(TiroirCaisseMove.create(document, rgm));
        }
        return reglements.getKeyValue();
    }

    /** Code Barre */

    @Override
    public void setCodeBarre(String codeBarre) {
        this.codeBarre = codeBarre;
    }

    @Override
    public String getBarCodeColName() {
        return CODE_BARRE;
    }

    @Override
    public String getBarCodeType() {
        return LMBCodeBarreIndex.CodeBarreTypes.rgm.type;
    }

    @Override
    public String getIdBarCode() {
        return LMBCodeBarreIndex.CodeBarreTypes.rgm.id;
    }

    /**
     * Falls back to a barcode kept in extras and caches it in the field.
     */
    @Override
    public String getCodeBarre() {
        if(StringUtils.isBlank(codeBarre) && hasExtra(CODE_BARRE))
            codeBarre = (String) getExtra(CODE_BARRE);
        return codeBarre;
    }

    /**
     * Keeps the identity both in the field and as JSON in extras, so it survives Parcel and JSON
     * round trips; a null identity throws.
     */
    public void setReglementIdentite(ReglementIdentity reglementIdentite){
        this.reglementIdentity = reglementIdentite;
        setExtra(REGLEMENT_IDENTITE, reglementIdentity.toJson());
    }

    private static final String REGLEMENT_IDENTITE = "reglements_identite";
    /**
     * Rebuilds the identity from extras on first access and caches it.
     */
    public ReglementIdentity getReglementIdentity() {
        if(reglementIdentity == null){
            if(getExtras().containsKey(REGLEMENT_IDENTITE)){
                reglementIdentity = ReglementIdentity.fromJson(GetterUtil.getJson(getExtras().get(REGLEMENT_IDENTITE)));
            }
        }
        return reglementIdentity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(amount);
        dest.writeSerializable(amountDevise);
        dest.writeParcelable(devise, flags);
        dest.writeString(dateAjoutPayment);
        dest.writeString(codeBarre);
        dest.writeSerializable(getExtrasSerializable());
        dest.writeLong(idReglement);
        dest.writeLong(reglementMode.getKeyValue());
        dest.writeInt(null == reglementsTypes ? -1 : reglementsTypes.ordinal());
        dest.writeParcelable(reglementType, flags);
        dest.writeString(lmbUuid);
        dest.writeLong(idCaisseMoveType);
        dest.writeLong(idTiroirCaisse);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isRelatedToClient() {
        return getReglementsTypes().isRelatedToClient(this);
    }
    /**
     * Works on a copy, so the live extras keep their original objects; values that are not
     * Serializable are converted through Utils.getSerializable.
     */
    private HashMap<String, Object> getExtrasSerializable(){
        HashMap<String, Object> map = new HashMap<>(getExtras());
        for(String k : map.keySet()) {
            Object o = map.get(k);
            if (!(o instanceof Serializable)) map.put(k, Utils.getSerializable(o));
        }
        return  map;
    }
    /**
     * Inverse of the serialization: a string wrapped in braces becomes a JSONObject, and one in
     * brackets becomes a JSONArray, so "[1,2]" becomes a two-element array. A parse failure keeps
     * the string, and the map must be non-null.
     */
    private HashMap<String, Object> getExtrasFromParcel(HashMap<String, Object> map){
        for(String k : map.keySet()) {
            Object o = map.get(k);
            if(o instanceof String){
                String oString = (String) o;
                if(oString.startsWith("{") && oString.endsWith("}")){
                    try{map.put(k, new JSONObject(oString));}catch(Exception ignore){}
                }
                if(oString.startsWith("[") && oString.endsWith("]")){
                    try{map.put(k, new JSONArray(oString));}catch(Exception ignore){}
                }
            }
        }
        return  map;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_RGM;
    }

    @Override
    public String getLmUuidFromDB() {
        return lmbUuid;
    }
    /**
     * Returns the same field as getLmUuidFromDB.
     */
    @Override
    public String getLmUuidFromData() {
        //Pas de fallback possible.
        return lmbUuid;
    }
    @Override
    public void saveLmUuidToDB(String lmbUuid) {
        if (StringUtils.isNotBlank(lmbUuid))
            this.lmbUuid = lmbUuid;
    }
    @Override
    public void recreateUuidLm(){
        // Replaces the current UUID with a newly generated one.
        this.lmbUuid = LMBUUID.generateUUID(this);
    }
}
