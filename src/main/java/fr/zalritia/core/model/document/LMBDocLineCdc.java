/*
 * Represents one order line. It extends the standard document line with a delivered quantity, a
 * preparation order, a legal-norm JSON block and a JSON history of delivery treatments, and stores
 * them in commandes_contenu. A line is built from a JSON row, from an article plus pricing data,
 * or from a Parcel; the article-based constructors call initNorme when legislation is active.
 * updateDeliveryQte adds up delivered quantities as delivery lines are recorded, and
 * getSumQteInProgress queries and caches what linked deliveries already hold. equals and the three
 * isSameAs overrides add the preparation order to the parent's comparison, so two order lines with
 * different preparation orders never compare as the same.
 */
package fr.zalritia.core.model.document;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.DocContentNormeNFBehavior;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBDocLineCdc extends LMBDocLineStandard implements DocContentNormeNFBehavior {

    public static final String SQL_TABLE = "commandes_contenu";
    public static final String PARENT_ID_COMMANDE_CONTENU = "parent_id_commande_contenu";
    public static final String PRIMARY = "id_commande_contenu";
    public static final String TYPE_OP_COMMANDE = "Commande";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String DETAILS_QTE_TRAITEE = "details_qte_traitee";
    public static final String QTE_LIVREE = "qte_livree";
    public static final String REF_LMB = "ref_lmb";

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_COMMANDE_LINE;
    }

    @Override
    public String getSqlTableName(){ return SQL_TABLE; }
    @Override
    public String getKeyName(){ return PRIMARY; }

    /**
     * Kinds of treatment that updateDeliveryQte stores under the traitement key of each
     * detailTraites entry.
     */
    public enum Traitements{livraison, division}

    /**
     * Read from the ref_lmb JSON key and carried through Parcels; no other method in this class
     * uses it.
     */
    private String refLmb;

    /**
     * Quantity already delivered. updateDeliveryQte adds each delivery line's quantity to it, so
     * it must be non-null before that call.
     */
    private BigDecimal qty_livree;

    /**
     * Preparation order. equals and the isSameAs overrides treat two order lines with different
     * values as different lines.
     */
    private int ordrePreparation;

    /**
     * Legal-norm data such as tariff, operator, timestamp and till codes, filled by
     * initNormeNFDatas. getNorme and getDateAjout read it, so it must be non-null when they run.
     */
    private JSONObject norme;
    /**
     * History of delivery treatments. Each updateDeliveryQte call appends one JSON object using
     * the keys in DetailsTraites.
     */
    private JSONArray detailTraites;

    /**
     * JSON keys for each entry in detailTraites.
     */
    private static class DetailsTraites {
        static final String TRAITEMENT = "traitement";
        static final String CIBLE = "cible";
        static final String CODEC_QTE = "codec_qte";
    }

    /**
     * Cached sum of quantities already in linked deliveries. A negative value (-1 at construction)
     * means not yet computed, which is why getSumQteInProgress tests for a value below zero rather
     * than for null.
     */
    private BigDecimal qteInProgress = BigDecimal.ONE.negate();

    /**
     * Builds the line from a JSON row, then attaches the document object; the document's key value
     * becomes the line's idDocument.
     */
    public LMBDocLineCdc(LMDocument document, LMDocument.MODE_CALCUL mode, JSONObject json){
        this(document.getKeyValue(), mode, json);
        setDocument(document);
    }

    /**
     * Reads the order-specific columns from the same JSON keys that getMapForPersistency writes,
     * so a saved row loads back into the same fields.
     */
    public LMBDocLineCdc(long idDocument, LMDocument.MODE_CALCUL mode, JSONObject json){
        super(idDocument, mode, json);
        refLmb = GetterUtil.getString(json, REF_LMB);
        norme = GetterUtil.getJson(json, "norme");
        qty_livree = GetterUtil.getBigDecimal(json, QTE_LIVREE);
        detailTraites = GetterUtil.getJsonArray(json, DETAILS_QTE_TRAITEE);
        ordrePreparation = GetterUtil.getInt(json, ORDRE_PREPARATION);
    }

    /**
     * The article's own calculation mode, when set, wins over the mode argument. norme and
     * detailTraites are set to empty JSON before the optional initNorme call, so the object handed
     * to Legislation already has a non-null norm and history.
     */
    public LMBDocLineCdc(long idDocument,
                         LMDocument.MODE_CALCUL mode,
                         LMBArticle article, DetailLineHelper detailPuObject, BigDecimal puTTC, BigDecimal qty_livree, String commentaire, List<LMBTaxe> prelevementList, List<DocLineCarac> articlesCarac, int ordrePreparation, int importOrigineLine_id, long importOrigineUuidDocument) {
        super(idDocument,
                article.getMode_calcul() != null ? article.getMode_calcul() : mode,
                article, detailPuObject, puTTC, commentaire, prelevementList, articlesCarac , importOrigineLine_id, importOrigineUuidDocument);
        this.qty_livree = qty_livree;
        norme = new JSONObject();
        detailTraites = new JSONArray();
        this.ordrePreparation = ordrePreparation;

        if(Legislation.isActive()){
            Legislation.getInstance().initNorme(this);
        }
    }

    /**
     * Same as the previous constructor, but it also attaches the document and takes an explicit
     * quantity and DetailPuObject.
     */
    public LMBDocLineCdc(LMDocument doc, LMDocument.MODE_CALCUL mode,
                         LMBArticle article,
                         BigDecimal puTTC,
                         DetailPuObject detailPuObject,
                         BigDecimal qty, BigDecimal qty_livree, String commentaire, List<LMBTaxe> prelevementList, List<DocLineCarac> articlesCarac, int ordrePreparation, int importOrigineLine_idLine, long importOrigineUuidDocument) {
        super(doc.getKeyValue(),
                article.getMode_calcul() != null ? article.getMode_calcul() : mode, null,
                article, puTTC, detailPuObject, qty, commentaire, prelevementList, articlesCarac, importOrigineLine_idLine, importOrigineUuidDocument);
        setDocument(doc);
        this.qty_livree = qty_livree;
        norme = new JSONObject();
        detailTraites = new JSONArray();
        this.ordrePreparation = ordrePreparation;

        if(Legislation.isActive()){
            Legislation.getInstance().initNorme(this);
        }
    }

    /**
     * Copies this line into another document through the constructor above. Those fields are not
     * passed, so the copy starts with an empty norm and treatment history and an uncomputed
     * in-progress quantity; the norm is rebuilt only when legislation is active.
     */
    public LMBDocLineCdc clone(LMDocument document) {
        return new LMBDocLineCdc(
                document, getMode(), article,
                getPuTtc(), getDetailPu(), getQuantity(), getQteLivree(), getComment(), getTaxes(),
                getDocLineCaracs(), getOrdrePreparation(), getNumLine(), getIdTarif());
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_COMMANDE_CONTENU;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    /**
     * Adds the order-specific columns to the parent's map, under the same keys the JSON
     * constructor reads.
     */
    @Override
    public Map<String, Object> getMapForPersistency(){
        Map<String,Object> result = super.getMapForPersistency();
        result.put(QTE_LIVREE, qty_livree);
        result.put(DETAILS_QTE_TRAITEE, detailTraites);
        result.put(ORDRE_PREPARATION, ordrePreparation);
        result.put("norme", norme);
        result.put("infos_supp", infos_supp);
        return result;
    }

    @Override
    public int getOrdrePreparation() {
        return ordrePreparation;
    }

    public void setOrdrePreparation(int ordrePreparation) {
        this.ordrePreparation = ordrePreparation;
    }

    //Gestion de la norme spécifique objet

    @Override
    public String getNorme() {
        return norme.toString();
    }

    @Override
    public void initNormeNFDatas(){
        try {
            norme = NFUtils.getNorme(getNorme());
            NFUtils.addCodeTarif(norme, getIdTarif());
            NFUtils.addCodeOp(norme, getTypeOp());
            NFUtils.addTypeOp(norme, getTypeOp());
            NFUtils.addNormeName(norme, "norme");
            NFUtils.addCodeOperateur(norme, getVendeur());
            NFUtils.addGDH(norme);
            NFUtils.addCodeCentreProfit(norme);
            NFUtils.addCodeCaisse(norme);
        } catch (JSONException e) {
            Log_Dev.nf.w(getClass(), "initNormeNFDatas", "Problème lors de la génération du JSON de norme "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void deleteRowInDatabase() {
        super.deleteRowInDatabase();
    }

    @Override
    protected void onRowDeletedFromDatabase() {
        super.onRowDeletedFromDatabase();
    }

    @Override
   public void initContenuNF(LinkedHashMap<String, Object> contenu_signature) {
        LMBArticle article = getArticle();

        contenu_signature.put(ConstantNF.DESC_PRODUIT.toString(), getLibelle());
        contenu_signature.put(ConstantNF.CODE_PRODUIT.toString(), article.getCodeBarreLmb());
        contenu_signature.put(ConstantNF.ORIGINE_DONNEES.toString(), ConstantNF.ORIGINE_DONNEES);
        contenu_signature.put(ConstantNF.QTE.toString(), getQuantity());

        contenu_signature.put(ConstantNF.CODE_TVA.toString(), getTva().getRefTaxe());
        contenu_signature.put(ConstantNF.TAUX_TVA.toString(), getTva().getTvaValue());

        contenu_signature.put(ConstantNF.PU_HT.toString(), getPuHt());
        contenu_signature.put(ConstantNF.PU_TTC.toString(), getPuTtc());
        contenu_signature.put(ConstantNF.MONTANT_REMISE.toString(), getTotalRemiseAmtTTC());

        contenu_signature.put(ConstantNF.MONTANT_HT.toString(), getMontantHt());
        contenu_signature.put(ConstantNF.MONTANT_TTC.toString(), getMontantTtc());

        contenu_signature.put(ConstantNF.GDH.toString(), getGDH(getNorme()));
        contenu_signature.put(ConstantNF.TYPE_OP.toString(), getTypeOp());
        // Both the operation type and the operation code take getTypeOp(), which is Commande for
        // this class.
        contenu_signature.put(ConstantNF.CODE_OP.toString(), getTypeOp());
    }

    public static final Parcelable.Creator<LMBDocLineCdc> CREATOR = new Parcelable.Creator<LMBDocLineCdc>() {
        @Override
        public LMBDocLineCdc createFromParcel(Parcel in) {
            return new LMBDocLineCdc(in);
        }

        @Override
        public LMBDocLineCdc[] newArray(int size) {
            return new LMBDocLineCdc[size];
        }
    };

    /**
     * Reads fields in the exact order writeToParcel writes them; both methods must change
     * together. The norm and detailTraites are parcelled as JSON strings.
     */
    protected LMBDocLineCdc(Parcel in) {
        super(in);
        qty_livree = (BigDecimal) in.readSerializable();
        ordrePreparation = in.readInt();
        refLmb = in.readString();
        qteInProgress = (BigDecimal) in.readSerializable();
        String normeStr = in.readString();
        String detailsStr = in.readString();
        // These defaults keep both fields non-null when the parcelled strings are null. If the
        // norm string fails to parse, the exception also skips the history parse, so detailTraites
        // stays empty.
        norme = new JSONObject();
        detailTraites = new JSONArray();
        try {
            if(normeStr != null) norme = new JSONObject(normeStr);
            if(detailsStr != null) detailTraites = new JSONArray(detailsStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached sum once it is computed. Otherwise it sums qte over the delivery lines
     * for this line's article, across deliveries linked to this order (idDocument) whose status is
     * prepare, livre or encours. No method in this class resets the cache. Example: the first call
     * sees -1 and runs the query; a result of 0 is stored and, not being negative, is returned by
     * every later call without a new query.
     */
    public BigDecimal getSumQteInProgress(){
        if(qteInProgress.compareTo(BigDecimal.ZERO)  < 0){
            String query = "SELECT SUM(blcline.qte) FROM "
                    +"blcs_contenu blcline JOIN "
                    +"blcs blc ON blcline.id_blc = blc.id_blc JOIN "
                    +"liaisons_commandes_blcs"
                    +" cbl ON blc.id_blc = cbl.id_blc AND cbl.id_commande = "
                    +idDocument;

            // Status names are escaped with sqlEscapeString; the order id and article id are
            // numbers appended directly.
            query += " WHERE (blc.blc_statut = "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.prepare.name());
            query += " OR blc.blc_statut = "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.livre.name());
            query += " OR blc.blc_statut = "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.encours.name())+")";
            query += " AND blcline.id_article = "+ getArticle().getKeyValue();

            BigDecimal qteEnPreparation = GetterUtil.getBigDecimal(QueryExecutor.rawSelectValue(query));
            qteInProgress = qteEnPreparation;
        }
        return qteInProgress;
    }

    @Override
    public boolean isSameAs(LMBDocLine line, boolean inclInactive, boolean forceWithoutPrice) {
        return (line instanceof LMBDocLineCdc
                && getOrdrePreparation() == ((LMBDocLineCdc) line).getOrdrePreparation())
                && super.isSameAs(line, inclInactive, forceWithoutPrice);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LMBDocLineCdc
                && isSameAsLazy((LMBDocLineCdc) o);
    }

    @Override
    public boolean isSameAs(LMBDocLine line, boolean inclInactive) {
        return !(line instanceof LMBDocLineCdc
                && getOrdrePreparation() != ((LMBDocLineCdc) line).getOrdrePreparation())
                && super.isSameAs(line, inclInactive);
    }

    @Override
    public boolean isSameAsLazy(LMBDocLine line) {
        return !(line instanceof LMBDocLineCdc
                && getOrdrePreparation() != ((LMBDocLineCdc) line).getOrdrePreparation())
                && super.isSameAsLazy(line);
    }

    /**
     * Ignores the preparation order and applies only the parent's lazy comparison.
     */
    public boolean isSameAsLazyWithoutOrdrePreparation(LMBDocLine line) {
        return super.isSameAsLazy(line);
    }

    /**
     * @return
     * true si article et libelle identique
     * ET
     * si les deux ont song parent_id_commande_line ou n'en possèdent pas tous les deux.
     */
    public boolean isSameArticleAndLibelle(LMBDocLineCdc other){
        LMBArticle a = getArticle();
        LMBArticle b = other.getArticle();
        boolean likeArticle =  (a == null && b == null) ||
                (a != null && b != null && getArticle().getKeyValue() == other.getArticle().getKeyValue());
        // Parent ids 3 and 7 both count as having a parent, so they match; 0 and 5 do not.
        // getLibelle() must be non-null on this line.
        return likeArticle && getLibelle().equals(other.getLibelle()) &&
                (getIdParentLine() > 0 && other.getIdParentLine() > 0 ||
                        getIdParentLine() < 1 && other.getIdParentLine() < 1);
    }

    /**
     * @return
     * true si mêmes compositions à jour
     */
    public boolean hasSameCompositions(List<LMBDocLine> lineList, LMBDocLineCdc other){
        // Compares the ids of the 'without' components first, and only when those match compares
        // the article ids of the 'with' components found in lineList. A size check plus set
        // equality ignores order but not every duplicate: [1,1,2] and [1,2,2] have equal sizes and
        // equal sets, so they count as the same.
        List<Long> ids = getIdsCompositionSans();
        List<Long> others = other.getIdsCompositionSans();

        boolean like = ids.size() == others.size() && new HashSet<>(ids).equals(new HashSet<>(others));
        if(like){
            ids = getIdsCompositionAvec(lineList);
            others = other.getIdsCompositionAvec(lineList);

            // The "with" component articles are compared as sets after a size check.
            like = ids.size() == others.size() && new HashSet<>(ids).equals(new HashSet<>(others));
        }

        return like;
    }

    /**
     * Collects the article ids of lines in lineList whose key is among the ids of this line's
     * ComposantsAvec composition. The result follows lineList order, with one entry per matching
     * pair. Each matched line must be an LMBDocLineCdc because of the cast.
     */
    public List<Long> getIdsCompositionAvec(List<LMBDocLine> lineList){
        List<Long> result = new ArrayList<>();
        DocLineComposition compositionSans = getDocLineComposition(ArticleComposition.Regle.ComposantsAvec);
        if(compositionSans != null && compositionSans.getIds().size() > 0){
            for (LMBDocLine l : lineList) {
                for (Long id : compositionSans.getIds()) {
                    if(l.getKeyValue() == id){
                        result.add(((LMBDocLineCdc) l).getArticle().getKeyValue());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies the ids of the ComposantsSans composition, or returns an empty list when there is
     * none.
     */
    public List<Long> getIdsCompositionSans(){
        List<Long> result = new ArrayList<>();
        DocLineComposition compositionSans = getDocLineComposition(ArticleComposition.Regle.ComposantsSans);
        if(compositionSans != null){
            result.addAll(compositionSans.getIds());
        }
        return result;
    }

    @Override
    public String getTypeOp() {
        return TYPE_OP_COMMANDE;
    }

    public BigDecimal getQteLivree() {
        return qty_livree;
    }

    public void setQtyLivree(BigDecimal qty_livree) {
        this.qty_livree = qty_livree;
    }

    /**
     * Records one delivery treatment and adds the delivery line's quantity to the delivered
     * quantity. codec_qte holds "delivered / ordered", e.g. "2 / 5" for 2 units out of a 5-unit
     * line. Rounding example: with 1.5 already delivered, a 2.25 delivery and 1 decimal, the sum
     * 3.75 rounds HALF_UP to 3.8.
     */
    public void updateDeliveryQte(long idBlc, Traitements traitement, LMBDocLineStandard blcLine){
        JSONObject infoTraitement = new JSONObject();
        try {
            infoTraitement.put(DetailsTraites.TRAITEMENT, traitement);
            infoTraitement.put(DetailsTraites.CIBLE, idBlc);
            infoTraitement.put(DetailsTraites.CODEC_QTE, blcLine.getQuantity()+" / "+getQuantity());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sum is rounded to getQteNbDecimales() decimal places.
        setQtyLivree(getQteLivree().add(blcLine.getQuantity())
                .setScale(getQteNbDecimales(), RoundingMode.HALF_UP));
        // The entry is appended after the quantity update. If a JSONException stopped it from
        // being built, the partly filled entry is still appended.
        detailTraites.put(infoTraitement);
    }

    @Override
    protected String getSqlTableDocument() {
        return "commandes";
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_commande";
    }

    @Override
    public BigDecimal getMontantTtc() {
        return super.getMontantTtc();
    }

    /**
     * Reads the GDH timestamp stored in the norm as a long.
     */
    public long getDateAjout(){
        return GetterUtil.getLong(norme, ConstantNF.GDH.toString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeSerializable(qty_livree);
        out.writeInt(ordrePreparation);
        out.writeString(refLmb);
        out.writeSerializable(qteInProgress);
        out.writeString(norme != null ? norme.toString() : null);
        out.writeString(detailTraites != null ? detailTraites.toString() : null);
    }
}
