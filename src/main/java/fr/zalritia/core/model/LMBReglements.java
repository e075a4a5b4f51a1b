/*
 * Represents one payment row of the reglements table, built either from a stored data map or from
 * a document together with one of its Reglement payments. The document supplies client, seller, id
 * and type, and the payment supplies uuid, type, mode, labels, date, amounts, currency and cash
 * drawer. The currency row is loaded lazily by getDevise and cached in a field outside the data
 * map. infos_supp holds the payment extras as JSON text, which getInfosSupp parses back.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBReglements extends LMBMetaModel {

    public static final String PRIMARY = "id_reglement";
    public static final String SQL_TABLE = "reglements";
    public static final String UUID_REGLEMENT = "uuid_reglement";
    public static final String ID_REGLEMENT_TYPE = "id_reglement_type";
    public static final String ID_REGLEMENT_MODE = "id_reglement_mode";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String ID_CLIENT = "id_client";
    public static final String ID_USER = "id_user";
    public static final String DATE_REGLEMENT = "date_reglement";
    public static final String MONTANT = "montant";
    public static final String MONTANT_DEVISE = "montant_devise";
    public static final String ID_DEVISE = "id_devise";
    public static final String TAUX_CONVERSION = "taux_conversion";
    public static final String INFOS_SUPP = "infos_supp";
    public static final String ID_DOC = "id_doc";
    public static final String TYPE_DOC = "type_doc";
    public static final String ID_CAISSE_TIROIR = "id_caisse_tiroir";
    public static final String TMP_ID_CAISSE_CONTROLE = "tmp_id_caisse_controle";

    /**
     * Cache for getDevise; it is not a column and is not written by writeToParcel, so a parcelled
     * copy starts empty and reloads it on first use.
     */
    private LMBDevise devise;

    public LMBReglements() {
    }

    public LMBReglements(HashMap<String, Object> params) {
        super(params);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Both currency columns come from reglement.getDevise(), so the stored rate is whatever that
     * object holds when this runs; the extras map is serialised to JSON text through
     * JsonUtils.mapToJSON.
     */
    public LMBReglements(LMDocument doc, Reglement reglement) {
        setData(UUID_REGLEMENT, reglement.getLmUuid());
        setData(ID_REGLEMENT_TYPE, reglement.getReglementType().getKeyValue());
        setData(ID_REGLEMENT_MODE, reglement.getReglementMode().getKeyValue());
        setData(LIB, reglement.getLibelle());
        setData(ABREV, reglement.getAbrev());
        setData(ID_CLIENT, doc.getIdClient());
        setData(ID_USER, doc.getIdVendeur());
        setData(DATE_REGLEMENT, reglement.getDateAjoutPayment());
        setData(MONTANT, reglement.getAmount());
        setData(MONTANT_DEVISE, reglement.getAmountDevise());
        setData(ID_DEVISE, reglement.getDevise().getKeyValue());
        setData(TAUX_CONVERSION, reglement.getDevise().getTauxChange());
        setData(INFOS_SUPP, JsonUtils.mapToJSON(reglement.getExtras()));
        setData(ID_DOC, doc.getKeyValue());
        setData(TYPE_DOC, doc.getDocTypeString());
        setData(ID_CAISSE_TIROIR, reglement.getIdTiroirCaisse());
    }

    public Long getIdDevise() {
        return getDataAsLong(ID_DEVISE);
    }

    public Long getIdReglementType() {
        return getDataAsLong(ID_REGLEMENT_TYPE);
    }

    /**
     * Loads once from id_devise and keeps the result; a null lookup is retried on the next call,
     * and the cache is not cleared if id_devise changes later.
     */
    public LMBDevise getDevise() {
        if (devise == null) {
            devise = (LMBDevise) UIFront.getById(LMBDevise.class, getIdDevise());
        }
        return devise;
    }

    public String getUUID() {
        return getDataAsString(UUID_REGLEMENT);
    }

    public BigDecimal getMontant() {
        return getDataAsBigDecimal(MONTANT);
    }

    public BigDecimal getMontantDevise() {
        return getDataAsBigDecimal(MONTANT_DEVISE);
    }

    public String getDate() {
        return getDataAsString(DATE_REGLEMENT);
    }

    /**
     * Resolves the type from id_reglement_type through ReglementType.get on every call.
     */
    public boolean isCheque() {
        return ReglementType.get(getIdReglementType()).isCheque();
    }

    /**
     * Text that fails to parse gives an empty object rather than an exception, so getInfoSupp
     * still receives an object to read from.
     */
    public JSONObject getInfosSupp() {
        try {
            return new JSONObject(getDataAsString(INFOS_SUPP));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public Object getInfoSupp(String key) {
        return Utils.JSONUtils.get(getInfosSupp(), key);
    }

    /**
     * Sixteen columns in constructor order; the id_reglement key is not among them.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                UUID_REGLEMENT,
                ID_REGLEMENT_TYPE,
                ID_REGLEMENT_MODE,
                LIB,
                ABREV,
                ID_CLIENT,
                ID_USER,
                DATE_REGLEMENT,
                MONTANT,
                MONTANT_DEVISE,
                ID_DEVISE,
                TAUX_CONVERSION,
                INFOS_SUPP,
                ID_DOC,
                TYPE_DOC,
                ID_CAISSE_TIROIR,
        };
    }

    /**
     * Logs the full data map as JSON after the parent's save handling has run.
     */
    @Override
    public void onSaved(long id) {
        super.onSaved(id);
        Log_Dev.reglement.d(LMBReglements.class, "onSaved", JsonUtils.mapToJSON(getParams()).toString());
    }

    protected LMBReglements(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LMBReglements> CREATOR = new Parcelable.Creator<LMBReglements>() {
        @Override
        public LMBReglements createFromParcel(Parcel in) {
            return new LMBReglements(in);
        }

        @Override
        public LMBReglements[] newArray(int size) {
            return new LMBReglements[size];
        }
    };

    /**
     * Returns 0, marking no special objects such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the parent only, so only what LMBMetaModel writes travels through the parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
