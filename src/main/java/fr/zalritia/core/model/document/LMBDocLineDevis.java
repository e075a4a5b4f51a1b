/*
 * Quote line: a standard document line with no extra fields, mapped to devis_contenu with parent
 * column parent_id_devis_contenu, and to the devis document table keyed by id_devis. It can be
 * built from a JSON row, from an article with price data, or from a Parcel, and every path
 * delegates to LMBDocLineStandard.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class LMBDocLineDevis extends LMBDocLineStandard {


    public static final String SQL_TABLE = "devis_contenu";
    public static final String PARENT_ID_DEVIS_CONTENU = "parent_id_devis_contenu";
    public static final String PRIMARY = "id_devis_contenu";

    public LMBDocLineDevis(long idDocument, LMDocument.MODE_CALCUL mode, JSONObject json) {
        super(idDocument, mode, json);
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_DEVIS_CONTENU;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    /**
     * The article's calculation mode, when set, overrides mode; no source of addition is passed
     * (null).
     */
    public LMBDocLineDevis(
            long lineID,
            LMDocument.MODE_CALCUL mode,
            LMBArticle article,
            BigDecimal puTTC,
            DetailPuObject detailPuObject,
            BigDecimal qty, String commentaire,
            List<LMBTaxe> prelevementList, List<DocLineCarac> articlesCarac,
            int importOrigineLine_idLine, long importOrigineUuidDocument) {
        super(lineID,
                article.getMode_calcul()!= null?article.getMode_calcul():mode, null,
                article, puTTC, detailPuObject, qty, commentaire, prelevementList, articlesCarac, importOrigineLine_idLine, importOrigineUuidDocument);
    }

    @Override
    protected String getSqlTableDocument() {
        return "devis";
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_devis";
    }

    public static final Parcelable.Creator<LMBDocLineDevis> CREATOR = new Parcelable.Creator<LMBDocLineDevis>() {
        @Override
        public LMBDocLineDevis createFromParcel(Parcel in) {
            return new LMBDocLineDevis(in);
        }

        @Override
        public LMBDocLineDevis[] newArray(int size) {
            return new LMBDocLineDevis[size];
        }
    };

    /**
     * Reads only the parent's fields, matching the inherited writeToParcel, since this class adds
     * no state.
     */
    protected LMBDocLineDevis(Parcel in) {
        super(in);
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
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_DEVIS_LINE;
    }
}
