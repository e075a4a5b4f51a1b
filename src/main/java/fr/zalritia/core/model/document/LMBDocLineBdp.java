/*
 * Preparation line that copies article, quantity and characteristics from a line of another
 * document and tracks how that source changes during preparation. The link to the source line is
 * the stored uuid, which getDocLine and ifFrom use to find or match it. When the source changes,
 * onQteUpdated and onLineRemoved move the statut from none to updated or deleted, keep the first
 * quantity in the details JSON and write the row at once. A line in state new_line stays new_line
 * on a quantity change and is deleted outright on removal. setCorrected then resets both statut
 * and details.
 */
package fr.zalritia.core.model.document;

import android.database.DatabaseUtils;
import android.os.Parcel;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBDocLineBdp extends LMBDocLineWithCarac {

    /**
     * none means the line agrees with its source; the other values record a correction that has
     * not been handled yet.
     */
    public enum BdpLineStatut {
        none,
        deleted,
        new_line,
        updated
    }

    public static final String SQL_TABLE = "bons_preparations_contenu";
    public static final String PRIMARY = "id_bdp_contenu";

    public static final String PARENT_ID_BDP_CONTENU = "parent_id_bdp_contenu";
    public static final String QTE_A_PREPARER = "qte_a_preparer";
    public static final String QTE_PREPAREE = "qte_preparee";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String COMMENTAIRE = "commentaire";
    public static final String STATUT = "statut";
    public static final String DETAILS_STATUT = "details_statut";
    public static final String UUID_LM_DOC_CONTENU = "uuid_lm_doc_contenu"; //UUID de la ligne du document d'origine

    private BigDecimal qtePreparee;
    private int ordrePreparation;
    private String commentaire;
    private String contenu_uuid;
    /**
     * Holds the qte_before and composition_before markers read by qteUpdated, getQteBefore and
     * compoUpdated.
     */
    private JSONObject details;
    private BdpLineStatut statut;

    /**
     * Starts a fresh line from a source line, with nothing prepared yet, statut none and empty
     * details; the quantity to prepare is passed in separately and can differ from the source's
     * quantity.
     */
    public LMBDocLineBdp(long idDocument, LMBDocLineWithCarac docLine, BigDecimal qteAPrepare, int ordrePrepa, String commentaire, long parentIdPrimary, String contenu_uuid) {
        super(idDocument, null, docLine.getArticle(), qteAPrepare, docLine.getDocLineCaracs());
        this.qtePreparee = BigDecimal.ZERO;
        this.ordrePreparation = ordrePrepa;
        this.commentaire = commentaire;
        this.setIdParentLine(parentIdPrimary);
        this.contenu_uuid = contenu_uuid;
        this.statut = BdpLineStatut.none;
        this.details = new JSONObject();
    }

    /**
     * Copies another preparation line under a new document id and keeps its key; details is the
     * same JSONObject instance, so changes made through one line show on the other.
     */
    public LMBDocLineBdp(long idDocument, LMBDocLineBdp docLine) {
        super(idDocument, null, docLine.article, docLine.getQuantity(), docLine.getDocLineCaracs());
        setKeyValue(docLine.getKeyValue());
        this.qtePreparee = docLine.qtePreparee;
        this.ordrePreparation = docLine.ordrePreparation;
        this.commentaire = docLine.getCommentaire();
        this.setIdParentLine(docLine.getIdParentLine());
        this.contenu_uuid = docLine.contenu_uuid;
        this.details = docLine.details;
        this.statut = docLine.statut;
        this.setDocLineCompositions(docLine.getComposition());
    }

    public LMBDocLineBdp(long idDocument, JSONObject donnees) {
        super(idDocument, donnees);
        this.qtePreparee = GetterUtil.getBigDecimal(donnees, QTE_PREPAREE);
        this.ordrePreparation = GetterUtil.getInt(donnees, ORDRE_PREPARATION);
        this.commentaire = GetterUtil.getString(donnees, COMMENTAIRE);
        this.contenu_uuid = GetterUtil.getString(donnees, UUID_LM_DOC_CONTENU);
        this.details = GetterUtil.getJson(donnees, DETAILS_STATUT);
        try {
            // A statut name that matches no constant falls back to none instead of failing the
            // load.
            this.statut = BdpLineStatut.valueOf(GetterUtil.getString(donnees, STATUT));
        }catch (IllegalArgumentException e){
            statut = BdpLineStatut.none;
        }
    }

    /**
     * Remet la ligne au statut none et vide les détails du statut.
     */
    public void setCorrected(){
        Log_Dev.vente.i(getClass(), "setCorrected", "Correction de bons: on flag la ligne à none");
        this.statut = BdpLineStatut.none;
        this.details = new JSONObject();
    }

    public boolean isDeleted(){
        return statut == BdpLineStatut.deleted;
    }

    public String getContenu_uuid() {
        return contenu_uuid;
    }

    public BdpLineStatut getStatut() {
        return statut;
    }

    @Override
    public String getQteColName() {
        return QTE_A_PREPARER;
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_BDP_CONTENU;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    public String getCommentaire() {
        return commentaire;
    }

    /**
     * Adds a prefix when the source line has a parent id other than 0 or -1: a child line labelled
     * Frites gives "(Menu) Frites" with isMenuOnly and "M - Frites" otherwise. When no source line
     * is found, there is no prefix.
     */
    public String getLibWithM(long idDocument, String typeDocument, boolean isMenuOnly) {
        StringBuilder libelle = new StringBuilder();
        LMBDocLineStandard docLine = getDocLine(idDocument, typeDocument);
        if (docLine != null && docLine.getIdParentLine() != -1 && docLine.getIdParentLine() != 0) {
            if (isMenuOnly) {
                libelle.append("(Menu) ");
            } else {
                libelle.append("M - ");
            }
        }
        libelle.append(getLibelle());
        return libelle.toString();
    }

    @Override
    public boolean isSameAsLazy(LMBDocLine item) {
        // item must be a LMBDocLineBdp, because it is cast without a check; two lines with
        // different statut are never lazily equal.
        return super.isSameAsLazy(item) &&
                this.statut == ((LMBDocLineBdp) item).getStatut();
    }

    public BigDecimal getQteAPreparer() {
        return getQuantity();
    }

    public BigDecimal getQtePreparee() {
        return qtePreparee;
    }

    public int getOrdrePreparation() {
        return ordrePreparation;
    }

    public void setQteAPreparer(BigDecimal quantity) {
        this.setQuantity(quantity);
    }

    @Override
    protected String getSqlTableDocument() {
        return "bons_preparations";
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_bdp";
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = super.getMapForPersistency();
        map.put(QTE_PREPAREE, qtePreparee);
        map.put(ORDRE_PREPARATION, ordrePreparation);
        map.put(COMMENTAIRE, commentaire);
        map.put(UUID_LM_DOC_CONTENU, contenu_uuid);
        // details and statut are stored as text, which the JSON constructor parses back.
        map.put(DETAILS_STATUT, details.toString());
        map.put(STATUT, statut.name());
        return map;
    }

    @Override
    public Map<String, Object> getSubMapForEDI() {
        Map<String, Object> map = super.getSubMapForEDI();
        // Values from the persistency map overwrite any keys of the same name in the parent EDI
        // map.
        map.putAll(getMapForPersistency());
        map.put("type_of_line", "article");
        return map;
    }

    @Override
    public boolean isSameAs(LMBDocLine item, boolean test) {
        //Une ligne enfant n'est jamais considérée comme identique
        if (item instanceof LMBDocLineWithCarac
                && ((LMBDocLineWithCarac) item).getIdParentLine() > 0) {
            return false;
        }
        return super.isSameAs(item, test);
    }

    /**
     * Looks up the source row by uuid in the content table of typeDoc's document type and builds
     * an LMBDocLineCdc from it whatever typeDoc is; it returns null when no row matches.
     */
    public LMBDocLineStandard getDocLine(long idDocument, String typeDoc) {
        LMBDocLineStandard docLine = null;
        LMDocument document = DocumentUtils.docTypeToBlankDocument(typeDoc);

        String lmDocUuidQuery = "SELECT * FROM " + document.getContentTableName()
                + " WHERE " + document.getUuidCol() + " = " + DatabaseUtils.sqlEscapeString(contenu_uuid);

        HashMap<String, Object> cdcValues = QueryExecutor.rawSelectById(lmDocUuidQuery);
        if (cdcValues != null) {
            LMDocument.MODE_CALCUL modeCalcul;
            try{
                // An unrecognised mode value falls back to TTC.
                modeCalcul = LMDocument.MODE_CALCUL.valueOf(GetterUtil.getString(cdcValues.get("mode")));
            }catch (IllegalArgumentException e){
                modeCalcul = LMDocument.MODE_CALCUL.TTC;
            }
            docLine = new LMBDocLineCdc(idDocument, modeCalcul, new JSONObject(cdcValues));
        }
        return docLine;
    }

    /**
     * La qte a été modifiée durant la préparation
     */
    public boolean qteUpdated() {
        return this.details.has(DetailsStatut.QTE_BEFORE);
    }

    public BigDecimal getQteBefore(){
        return GetterUtil.getBigDecimal(
                details, DetailsStatut.QTE_BEFORE
        );
    }

    /**
     * La composition a été modifiée durant la préparation
     */
    public boolean compoUpdated() {
        return this.details.has(DetailsStatut.COMPOSITION_BEFORE);
    }

    /**
     * La ligne est issue de la ligne ciblée
     */
    public boolean ifFrom(LMBDocLineStandard docLine){
        return this.contenu_uuid.matches(docLine.getLmUuid());
    }

    public void setStatut(BdpLineStatut statut) {
        this.statut = statut;
    }

    public void onLineRemoved() {
        // A line that already existed is kept in the table with statut deleted; only a new_line
        // row is removed from the database.
        if(this.statut != BdpLineStatut.new_line) {
            Log_Dev.vente.i(getClass(), "onLineRemoved", "Correction de bons: on flag la ligne comme supprimée");
            this.statut = BdpLineStatut.deleted;
            updateRowInDatabase();
        }else{
            Log_Dev.vente.i(getClass(), "onLineRemoved", "Correction de bons: la ligne est supprimée");
            deleteRowInDatabase();
        }
    }

    public void onQteUpdated(LMBDocLineStandard lineFrom) {
        // new_line keeps its state; any other state becomes updated.
        if(this.statut != BdpLineStatut.new_line) {
            Log_Dev.vente.i(getClass(), "onQteUpdate", "Correction de bons: on flag la ligne comme updated");
            this.statut = BdpLineStatut.updated;
        }
        //on conserve la qte d'avant la première modification
        if(!this.details.has(DetailsStatut.QTE_BEFORE)){
            try {
                this.details.put(DetailsStatut.QTE_BEFORE, this.getQuantity());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The new quantity comes from the source line and is written in one update together with
        // statut and details.
        setQteAPreparer(lineFrom.getQuantity());
        updateRowInDatabase();
    }

    /**
     * JSON keys used inside details.
     */
    private static class DetailsStatut{
        static final String QTE_BEFORE = "qte_before";
        static final String COMPOSITION_BEFORE = "composition_before";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status and details are parcelled as text, like in getMapForPersistency.
        super.writeToParcel(dest, flags);
        dest.writeSerializable(qtePreparee);
        dest.writeInt(ordrePreparation);
        dest.writeString(commentaire);
        dest.writeString(contenu_uuid);
        dest.writeString(details.toString());
        dest.writeString(statut.name());
    }

    /**
     * Reads fields in the order writeToParcel writes them; unreadable details text becomes an
     * empty object and an unknown statut becomes none.
     */
    protected LMBDocLineBdp(Parcel in) {
        super(in);
        qtePreparee = (BigDecimal) in.readSerializable();
        ordrePreparation = in.readInt();
        commentaire = in.readString();
        contenu_uuid = in.readString();
        try {
            details = new JSONObject(in.readString());
        } catch (JSONException e) {
            details = new JSONObject();
        }
        try {
            statut = BdpLineStatut.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            statut = BdpLineStatut.none;
        }
    }

    /**
     * Rebuilds lines through the Parcel constructor above.
     */
    public static final Creator<LMBDocLineBdp> CREATOR = new Creator<LMBDocLineBdp>() {
        @Override
        public LMBDocLineBdp createFromParcel(Parcel in) {
            return new LMBDocLineBdp(in);
        }

        @Override
        public LMBDocLineBdp[] newArray(int size) {
            return new LMBDocLineBdp[size];
        }
    };
}
