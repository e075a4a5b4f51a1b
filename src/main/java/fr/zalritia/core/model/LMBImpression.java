/*
 * Records each print, email, preview or postview of a document in the impressions table. A row
 * holds the object type, id and version, the date, the seller, a duplicate flag, a print count, a
 * print number, the printed commands as JSON (imprime) and a JSON "norme" that can carry a
 * signature. saveInfosImpression builds a row from an LMBWrapper and TicketInfosNF, drops embedded
 * bitmap and signature images and inserts it. Static queries read the highest print count for a
 * document and derive the next note number from rows typed cdc. Parcelling writes the superclass
 * data first and then the full data map, and reading follows the same order.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.object.TicketInfosNF;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LMBImpression extends LMBMetaModel {

    public static final String SQL_TABLE = "impressions";

    public static final String PRIMARY = "id_impression";

    public static final String TYPE_OBJET = "type_objet";
    public static final String ID_OBJET = "id_objet";
    public static final String DATE = "date";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String DUPLICATA = "duplicata";
    public static final String TYPE_IMPRESSION = "type_impression";
    public static final String NB_IMPRESSION = "nb_impression";
    public static final String NORME = "norme";
    public static final String IMPRIME = "imprime";
    public static final String NUMERO_IMPRESSION = "numero_impression";
    public static final String VERSION = "version";

    public enum TypeImpressions {
        impression,
        email,
        preview,
        postview;

        public boolean isPreview() {
            return this == preview;
        }

        public boolean isPostview() {
            return this == postview;
        }
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public void setTypeObjet(String typeObjet) {
        setData(TYPE_OBJET, typeObjet);
    }

    public void setIdObjet(long idObjet) {
        setData(ID_OBJET, idObjet);
    }

    public void setVersion(Long version) {
        setData(VERSION, version);
    }

    public void setDate(String date) {
        setData(DATE, date);
    }

    public void setIdVendeur(long idVendeur) {
        setData(ID_VENDEUR, idVendeur);
    }

    public void setDuplicata(boolean duplicata) {
        // Stored as 1 or 0 rather than as a boolean.
        setData(DUPLICATA, duplicata ? 1 : 0);
    }

    public void setTypeImpression(TypeImpressions typeImpression) {
        // The enum value itself is handed to setData.
        setData(TYPE_IMPRESSION, typeImpression);
    }

    public void setNbImpression(int nbImpression) {
        setData(NB_IMPRESSION, nbImpression);
    }

    public void setNumImpression(BigInteger nbImpression) {
        setData(NUMERO_IMPRESSION, nbImpression);
    }

    public void setNorme(String norme) {
        setData(NORME, norme);
    }

    public String getTypeObjet() {
        return getDataAsString(TYPE_OBJET);
    }

    public long getIdObjet() {
        return getDataAsLong(ID_OBJET);
    }

    /**
     * Lists the eleven data columns; the primary key column is not part of the list.
     */
    public String[] getDBModel() {
        return new String[]{LMBImpression.TYPE_OBJET, LMBImpression.ID_OBJET, LMBImpression.DATE, LMBImpression.ID_VENDEUR,
                LMBImpression.DUPLICATA, LMBImpression.TYPE_IMPRESSION, LMBImpression.NB_IMPRESSION, LMBImpression.NORME,
                LMBImpression.IMPRIME, LMBImpression.NUMERO_IMPRESSION, LMBImpression.VERSION};
    }

    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Builds a row straight from a wrapper: the type is an empty string when the wrapper has none,
     * and imprime receives the wrapper's JSON array unfiltered. Unlike saveInfosImpression, it
     * leaves the duplicate flag, counts, seller and norme unset.
     */
    public LMBImpression(LMBWrapper wrapper) {
        super();

        setTypeObjet(wrapper.getTypeObjet() == null ? "" : wrapper.getTypeObjet().name());
        setIdObjet(wrapper.getIdObjet());
        setVersion(wrapper.getVersion());
        setDateNow();
        setTypeImpression(TypeImpressions.impression);
        setData(IMPRIME, wrapper.getJsonWrapper().getArray());
    }

    public void setDateNow() {
        // Uses the current device time, formatted with the request formatter.
        setDate(LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
    }

    public void setVendeur(LMBVendeur vendeur) {
        // Only the seller's key is kept, so the vendeur argument must be non-null.
        setIdVendeur(vendeur.getKeyValue());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The data map is written after the superclass data; the Parcel constructor must read it
        // back in the same order.
        out.writeSerializable(getAllDatas());
    }

    public LMBImpression() {
        super();
    }

    protected LMBImpression(Parcel in) {
        super(in);
        // Replaces the data map with the serialized map written by writeToParcel.
        setDatas((HashMap) in.readSerializable());
    }

    public static final Parcelable.Creator<LMBImpression> CREATOR = new Parcelable.Creator<LMBImpression>() {
        public LMBImpression createFromParcel(Parcel source) {
            return new LMBImpression(source);
        }

        public LMBImpression[] newArray(int size) {
            return new LMBImpression[size];
        }
    };

    /**
     * ==============================================================
     * /* Static stuff
     * ==============================================================
     */

    public static int getNbImpressionFor(LMDocument doc) {
        return getNbImpressionFor(doc.getDocTypeString(), doc.getKeyValue(), doc.getVersion());
    }

    public static int getNbImpressionFor(String type, long id, Long version) {

        // Example: type "cdc", id 7, version 2 builds SELECT MAX(nb_impression) FROM impressions
        // WHERE id_objet = 7 AND version = 2 AND type_objet = 'cdc'. Other document types are
        // matched on id and type only, across every version.
        String str = "SELECT MAX(" + NB_IMPRESSION + ") FROM " + LMBImpression.SQL_TABLE + " WHERE " + LMBImpression.ID_OBJET + " = " + id;

        if (type.equals(LMDocument.DocTypes.cdc.name())) {
            str += " AND " + LMBImpression.VERSION + " = " + version;
        }

        str += " AND " + LMBImpression.TYPE_OBJET + " = '" + type + "'";

        // Times the query for KPI logging; end() is called once the value has been read.
        Log_Kpi kpi = new Log_Kpi.KpiSQL(str);
        int result = QueryExecutor.rawSelectInt(str);

        kpi.end();
        return result;
    }

    public static boolean hasEntry(LMDocument doc) {
        // True when at least one row exists for the document's id and type, whatever its version
        // or print type.
        return QueryExecutor.getCountOf(LMBImpression.SQL_TABLE, LMBImpression.ID_OBJET + " = " + doc.getKeyValue() + " AND " + LMBImpression.TYPE_OBJET + " = '" + doc.getDocTypeString() + "'") > 0;
    }

    public static BigInteger getMaxNumNote() {

        // Takes the maximum across every row whose type matches cdc under LIKE; the literal has no
        // wildcard, and SQLite's LIKE ignores ASCII case by default.
        String query = "SELECT MAX(" + LMBImpression.NUMERO_IMPRESSION + ") FROM " + LMBImpression.SQL_TABLE +
                " WHERE " + LMBImpression.TYPE_OBJET + " LIKE " + DatabaseUtils.sqlEscapeString(LMBWrapper.WrapperType.cdc.name());
        return GetterUtil.getBigInteger(QueryExecutor.rawSelectValue(query));
    }

    public static BigInteger getNextNumNote() {
        // Example: with a current maximum of 41, the next note number is 42.
        return getMaxNumNote().add(BigInteger.ONE);
    }


    public static LMBImpression saveInfosImpression(Context context, LMBWrapper wrapper, TicketInfosNF ticketInfosNF,
                                                    TypeImpressions typeImprimante, boolean isReview, String signature) {

        LMBImpression impression = null;
        try {
            impression = new LMBImpression();
            impression.setTypeObjet(wrapper.getTypeObjet() == null ? "" : wrapper.getTypeObjet().name());
            impression.setIdObjet(wrapper.getIdObjet());
            impression.setVersion(wrapper.getVersion());
            impression.setDateNow();
            // Any earlier print marks this row as a duplicate. The count becomes the previous
            // count plus one only when isReview is true, and 0 otherwise. Example: a previous
            // count of 2 gives duplicata 1 with count 3 on review, or count 0 without.
            impression.setDuplicata(ticketInfosNF.getNbImpression() > 0);
            impression.setNbImpression(isReview ? ticketInfosNF.getNbImpression() + 1 : 0);
            impression.setTypeImpression(typeImprimante);
            impression.setVendeur(ticketInfosNF.getVendeur());
            impression.setNumImpression(ticketInfosNF.getNumImpression());

            JSONArray tempArray = wrapper.getJsonWrapper().getArray();
            // Rebuilt array: a {"version":1} object always comes first, followed by the wrapper's
            // commands in order minus the skipped images.
            JSONArray array = new JSONArray();

            JSONObject versionObject = new JSONObject();
            Utils.JSONUtils.put(versionObject, VERSION, Integer.valueOf(1));
            array.put(versionObject);
            for (int i = 0; i < tempArray.length(); i++) {

                JSONObject on = Utils.JSONUtils.getJSONObject(tempArray, i);
                String fonction = GetterUtil.getString(on, "fonction");

                // Only Img commands whose first parameter's type is bitmap or signature are
                // dropped; other images are kept.
                if (fonction.equals("Img")) {
                    JSONArray params = Utils.JSONUtils.getJSONArray(on, "params");
                    JSONObject param = Utils.JSONUtils.getJSONObject(params, 0);
                    String fileName = GetterUtil.getString(param, "type");

                    // bitmap and signature images are not stored
                    if (fileName.equals("bitmap") || fileName.equals("signature")) {
                        continue;
                    }
                }

                array.put(on);
            }

            impression.setData(LMBImpression.IMPRIME, array);

            JSONObject json = new JSONObject();

            // norme stays "{}" when the signature is blank, otherwise it holds the signature under
            // the ConstantNF.SIGNATURE key.
            if (StringUtils.isNotBlank(signature)) {
                json.put(ConstantNF.SIGNATURE.toString(), signature);
            }

            impression.setNorme(json.toString());
            QueryExecutor.insert(impression);
        } catch (Exception e) {
            // Any failure is only logged: the caller still receives the partly filled object,
            // which may never have been inserted, and gets null only if the constructor itself
            // failed.
            Log_Dev.printers.e(LMBImpression.class, "saveInfosImpression", e.getMessage(), e);
        }

        return impression;
    }
}
