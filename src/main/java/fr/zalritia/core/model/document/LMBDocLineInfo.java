/*
 * Models a document line that holds only free text (an information and a comment) plus an optional
 * JSON norme block, with no quantity or price. It turns itself into maps for persistence and EDI
 * export, fills the NF content map, and round-trips through an Android Parcel. The owning
 * document's type is kept in the data map, and the document table and key name are resolved from
 * it. Insert and update do nothing here, while delete rewrites the row in place instead of
 * removing it.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.DocContentNormeNFBehavior;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBDocLineInfo extends LMBDocLine implements DocContentNormeNFBehavior{

    public static final String SQL_TABLE = "doc_lines_infos";
    public static final String PRIMARY = "id_doc_line_info";
    public static final String ID_DOC = "id_doc";
    public static final String TYPE_DOC = "type_doc";
    public static final String INFO = "info";
    public static final String COMMENTAIRE = "commentaire";
    public static final String NORME = "norme";

    /**
     * information maps to the INFO column and extraInformation to the COMMENTAIRE column.
     */
    private String information, extraInformation;
    /**
     * May be null, in which case getNorme returns an empty string and the parcel carries an empty
     * string for it.
     */
    private JSONObject norme;

    public static final Parcelable.Creator<LMBDocLineInfo> CREATOR = new Parcelable.Creator<LMBDocLineInfo>() {
        @Override
        public LMBDocLineInfo createFromParcel(Parcel in) {
            return new LMBDocLineInfo(in);
        }

        @Override
        public LMBDocLineInfo[] newArray(int size) {
            return new LMBDocLineInfo[size];
        }
    };


    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Builds the line from a JSON row and copies the owning document's type into the data map so
     * getTypeDoc can later pick the document table and key.
     */
    public LMBDocLineInfo(LMBAbstractDocument doc, JSONObject data) {
        super(doc.getKeyValue());
        this.information = GetterUtil.getString(data, INFO);
        this.extraInformation = GetterUtil.getString(data, COMMENTAIRE);
        norme = GetterUtil.getJson(data, NORME);
        setData(TYPE_DOC, doc.getDocTypeString());
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = getMap();
        map.put(INFO, information);
        map.put(COMMENTAIRE, extraInformation);
        // The Legislation hook runs before NORME is put, so the map receives norme as it stands
        // after that call.
        if (Legislation.isActive()) Legislation.getInstance().initNorme(this);
        map.put(NORME, norme);
        return map;
    }

    @Override
    public Map<String, Object> getSubMapForEDI() {
            Map<String, Object> map = getMapForPersistency();
            // Works on a copy so the type_of_line tag added for EDI is not written into the map
            // returned by getMapForPersistency.
            HashMap<String, Object> subMap = new HashMap<>(map);
            subMap.put("type_of_line", "information");
            return subMap;
    }

    @Override
    protected String getSqlTableDocument() {
        return getSqlTableDocument(getTypeDoc());
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return getSqlKeyNameDocument(getTypeDoc());
    }

    /**
     * Intentionally empty for this line type; writing the row is not done through this method.
     */
    @Override
    public void insertRowInDatabase() {

    }

    @Override
    public void updateRowInDatabase() {

    }

    /**
     * Leaves norme null, so getNorme returns an empty string until setNorme or initNormeNFDatas
     * assigns it.
     */
    public LMBDocLineInfo(LMBAbstractDocument doc, String info, String commentaire) {
        super(doc.getKeyValue());
        this.information = info;
        this.extraInformation = commentaire;
        setData(TYPE_DOC, doc.getDocTypeString());
    }

    //region Getter / Setter

    public void setInformation(String information) {
        this.information = information;
    }

    public void setExtraInformation(String extraInformation) {
        this.extraInformation = extraInformation;
    }

    public String getInformation() {
        return information;
    }

    public String getExtraInformation() {
        return extraInformation;
    }

    public int getIdDoc() {
        return getDataAsInt(ID_DOC);
    }

    public void setIdDoc(Object idDoc) {
        setData(ID_DOC, idDoc);
    }

    public String getTypeDoc() {
        return getDataAsString(TYPE_DOC);
    }
    //endregion

    @Override
    public String getNorme() {
        if(norme!=null){
            return norme.toString();
        }
        return "";
    }

    public void setNorme(JSONObject norme) {
        this.norme = norme;
    }

    @Override
    public void initNormeNFDatas() {
        try {
            // Rebuilds norme from its current string form, then adds name, operator code from the
            // seller, GDH, profit-centre code and till code in that order. If a JSONException is
            // thrown part-way, norme keeps the fields added so far and the error is only logged.
            norme = NFUtils.getNorme(getNorme());
            NFUtils.addNormeName(norme, NORME);
            NFUtils.addCodeOperateur(norme, getVendeur());
            NFUtils.addGDH(norme);
            NFUtils.addCodeCentreProfit(norme);
            NFUtils.addCodeCaisse(norme);
        } catch (JSONException e) {
            Log_Dev.nf.w(this.getClass(), "initNormeNFDatas", "Problème lors de la génération du JSON de norme " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String getTypeOp() {
        return INFO;
    }

    @Override
    public boolean isSameAs(LMBDocLine other, boolean verifyId) {
        // verifyId is not used; two info lines match when both texts are equal, with
        // StringUtils.equals treating two nulls as equal.
        return (other instanceof LMBDocLineInfo)
                && StringUtils.equals(information, ((LMBDocLineInfo)other).getInformation())
                && StringUtils.equals(extraInformation, ((LMBDocLineInfo)other).getExtraInformation());
    }

    //region NF

    // Soft delete: the line is detached by negating its document id
    @Override
    public void deleteRowInDatabase() {
        // Negates id_doc instead of deleting, so a line of document 42 stays in the table with
        // id_doc -42 and no longer matches that document's id.
        QueryExecutor.rawQuery("UPDATE doc_lines_infos SET id_doc = -id_doc WHERE id_doc_line_info = " + getKeyValue());
    }

    @Override
    public void initContenuNF(LinkedHashMap<String, Object> valuesMap) {
        // Only the description, GDH and the two operation labels carry values; the quantity, tax
        // and amount fields are empty because an info line has no price or quantity.
        valuesMap.put(ConstantNF.DESC_PRODUIT.toString(),       getInformation());
        valuesMap.put(ConstantNF.ORIGINE_DONNEES.toString(),    "");
        valuesMap.put(ConstantNF.CODE_PRODUIT.toString(),       "");
        valuesMap.put(ConstantNF.QTE.toString(),                "");
        valuesMap.put(ConstantNF.CODE_TVA.toString(),           "");
        valuesMap.put(ConstantNF.TAUX_TVA.toString(),           "");
        valuesMap.put(ConstantNF.PU_HT.toString(),              "");
        valuesMap.put(ConstantNF.PU_TTC.toString(),             "");
        valuesMap.put(ConstantNF.TAUX_REMISE.toString(),        "");
        valuesMap.put(ConstantNF.MONTANT_REMISE.toString(),     "");
        valuesMap.put(ConstantNF.MONTANT_HT.toString(),         "");
        valuesMap.put(ConstantNF.MONTANT_TTC.toString(),        "");
        // GDH is read from the norme string, which is empty when norme is null.
        valuesMap.put(ConstantNF.GDH.toString(),                getGDH(getNorme()));
        valuesMap.put(ConstantNF.TYPE_OP.toString(),            "Info");
        valuesMap.put(ConstantNF.CODE_OP.toString(),            "Info");
    }
    //endregion


    //region Gestion Parcelable

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the reading order in the Parcel constructor: parent fields,
        // information, comment, norme string, document type.
        super.writeToParcel(parcel, flags);
        parcel.writeString(information);
        parcel.writeString(extraInformation);
        parcel.writeString(getNorme());
        parcel.writeString(getTypeDoc());
    }

    protected LMBDocLineInfo(Parcel parcel) {
        super(parcel);
        this.information = parcel.readString();
        this.extraInformation = parcel.readString();
        String normeJson = parcel.readString();
        try {
            // An empty or unparsable norme string is restored as null rather than failing the
            // unparcel.
            norme = StringUtils.isEmpty(normeJson) ? null : new JSONObject(normeJson);
        } catch (JSONException e) {
            norme = null;
        }
        setData(TYPE_DOC, parcel.readString());
    }

    //endregion
}
