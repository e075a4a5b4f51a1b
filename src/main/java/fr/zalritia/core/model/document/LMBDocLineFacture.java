/*
 * Invoice line: a standard document line mapped to factures_contenu, with its own uuid and parent
 * columns, and to the factures document table. The constructors cover JSON rows, an article with
 * or without a source of addition, and a DetailLineHelper. Each one resolves the calculation mode
 * by preferring the article's own mode. When saved, the row drops the purchase amount columns and
 * carries infos_supp.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LMBDocLineFacture extends LMBDocLineStandard {

    public static final String SQL_TABLE = "factures_contenu";
    public static final String PARENT_ID_FACTURE_CONTENU = "parent_id_facture_contenu";
    public static final String PRIMARY = "id_facture_contenu";
    public static final String UUID_FACTURE_CONTENU = "uuid_facture_contenu";

    /**
     * Loads the line from a JSON row; no invoice-specific fields are read.
     */
    public LMBDocLineFacture(long idDocument, LMDocument.MODE_CALCUL mode, JSONObject json){
        super(idDocument, mode, json);
    }
    /**
     * Builds the line from an article with an explicit source of addition; the article's mode,
     * when set, wins over mode_calcul.
     */
    public LMBDocLineFacture(
            long facture_id,
            LMDocument.MODE_CALCUL mode_calcul,
            LMDocument.SourceAddArticle sourceAddLine,
            LMBArticle article,
            BigDecimal puTTC,
            DetailPuObject detailPuObject,
            BigDecimal qty,
            String commentaire,
            List<LMBTaxe> prelevementList,
            List<DocLineCarac> articlesCarac, int importOrigineLine_uuidLine, long importOrigineUuidDocument) {
        super(facture_id,
                article.getMode_calcul()!= null?article.getMode_calcul():mode_calcul, sourceAddLine,
                article, puTTC, detailPuObject, qty, commentaire, prelevementList, articlesCarac, importOrigineLine_uuidLine, importOrigineUuidDocument);
    }

    public LMBDocLineFacture(long facture_id,
                             LMDocument.MODE_CALCUL mode_calcul,
                             LMBArticle article,
                             BigDecimal puTTC,
                             DetailPuObject detailPuObject,
                             BigDecimal qty,
                             String commentaire, List<LMBTaxe> prelevementList, List<DocLineCarac> articlesCarac, int importOrigineLine_id, long importOrigineUuidDocument) {
        // Delegates with a null source and an empty vendor list. The mode is resolved here and
        // again by the target constructor, with the same result: if the article has a mode both
        // steps pick it, otherwise both keep mode_calcul.
        this(facture_id,
                article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul,
                null, article,
                puTTC, detailPuObject, qty, commentaire, prelevementList, articlesCarac, importOrigineLine_id, importOrigineUuidDocument, new ArrayList<VenteLineDetailVendeur>());
    }

    public LMBDocLineFacture(long facture_id,
                             LMDocument.MODE_CALCUL mode_calcul,
                             LMDocument.SourceAddArticle sourceAddLine,
                             LMBArticle article,
                             BigDecimal puTTC,
                             DetailPuObject detailPuObject,
                             BigDecimal qty,
                             String commentaire, List<LMBTaxe> prelevementList, List<DocLineCarac> articlesCarac, int importOrigineLine_id, long importOrigineUuidDocument, List<VenteLineDetailVendeur> detail_vendeur) {
        // Passes the source of addition on to LMBDocLineStandard, with the article's mode
        // preferred.
        super(facture_id,
                article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul,
                sourceAddLine, article,  puTTC, detailPuObject, qty, commentaire, prelevementList, articlesCarac, importOrigineLine_id, importOrigineUuidDocument);
    }

    public LMBDocLineFacture(long facture_id,
                             LMDocument.MODE_CALCUL mode_calcul,
                             LMBArticle article,
                             DetailLineHelper detailPuObjectHandled,
                             BigDecimal remise_globale_raw_amt,
                             String commentaire,
                             List<LMBTaxe> prelevementList,
                             List<DocLineCarac> articlesCarac, int importOrigineLine_uuidLine, long importOrigineUuidDocument) {
        // Builds the line from a DetailLineHelper, using the same mode rule.
        super(facture_id,
                article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul,
                article, detailPuObjectHandled, remise_globale_raw_amt, commentaire, prelevementList, articlesCarac, importOrigineLine_uuidLine, importOrigineUuidDocument);
    }

    @Override
    public String getUuidCol() {
        return UUID_FACTURE_CONTENU;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_FACTURE_LINE;
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_FACTURE_CONTENU;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    @Override
    protected String getSqlTableDocument() { return "factures"; }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_facture";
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
    public Map<String, Object> getMapForPersistency(){
        Map<String,Object> result = super.getMapForPersistency();
        result.remove("montant_achat_ht");
        result.remove("montant_achat_ttc");

        result.put("infos_supp", infos_supp);
        return result;
    }
    public static final Parcelable.Creator<LMBDocLineFacture> CREATOR
            = new Parcelable.Creator<LMBDocLineFacture>() {
        @Override
        public LMBDocLineFacture createFromParcel(Parcel in) {
            return new LMBDocLineFacture(in);
        }

        @Override
        public LMBDocLineFacture[] newArray(int size) {
            return new LMBDocLineFacture[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected LMBDocLineFacture(Parcel in) {
        super(in);
    }
}
