/*
 * Line of a BLC document that adds an ordered quantity and an NF525 norme JSON to the standard
 * line fields. When Legislation is active, creating a line from an article starts the norme setup.
 * initNormeNFDatas re-reads the existing norme text and fills the tariff, operation, seller,
 * timestamp, profit centre and cash register entries through NFUtils. Both fields are persisted
 * next to the parent map and parcelled after the parent's fields.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.nf525.DocContentNormeNFBehavior;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBDocLineBlc extends LMBDocLineStandard implements DocContentNormeNFBehavior {

    public static final String SQL_TABLE = "blcs_contenu";
    public static final String PRIMARY = "id_blc_contenu";
    public static final String PARENT_ID_BLC_CONTENU = "parent_id_blc_contenu";
    public static final String QTE_COMMANDEE = "qte_commandee";

    /**
     * NF525 data for this line; it stays empty unless filled by initNormeNFDatas or read from the
     * norme column.
     */
    private JSONObject norme;
    private BigDecimal qty_commandee;

    public LMBDocLineBlc(long idDocument, LMDocument.MODE_CALCUL modeCalcul, JSONObject data) {
        super(idDocument, modeCalcul, data);
        this.norme =  GetterUtil.getJson(data, "norme");
        this.qty_commandee = GetterUtil.getBigDecimal(data, QTE_COMMANDEE);
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_BLC_CONTENU;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    /**
     * Uses the article's own taxes and no characteristics; the article's mode_calcul, when set,
     * wins over the one passed in.
     */
    public LMBDocLineBlc(long idDocument, LMDocument.MODE_CALCUL modeCalcul, LMBArticle article, BigDecimal qty, DetailPuObject puObject,
                         BigDecimal qty_commandee, BigDecimal remiseRecap, String commentaire, int position) {
        this( idDocument, ( article.getMode_calcul() == null ) ? modeCalcul : article.getMode_calcul(),
                article, qty, puObject, qty_commandee, remiseRecap, commentaire, article.getTaxes(), new ArrayList<>(),  position);
    }

    public LMBDocLineBlc(long idDocument, LMDocument.MODE_CALCUL modeCalcul, LMBArticle article, BigDecimal qty, DetailPuObject puObject,
                         BigDecimal qty_commandee, BigDecimal remiseRecap, String commentaire, List<LMBTaxe> taxes, List<DocLineCarac> carac, int position) {
        super(idDocument,  ( article.getMode_calcul() == null ) ? modeCalcul : article.getMode_calcul(), null, article, qty, puObject, remiseRecap, commentaire, taxes, carac, position, 1L);
        this.qty_commandee = qty_commandee;

        // norme must be non-null before the Legislation call, because getNorme dereferences it.
        norme = new JSONObject();
        if(Legislation.isActive()){
            Legislation.getInstance().initNorme(this);
        }
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map =  super.getMapForPersistency();
        map.put(QTE_COMMANDEE, qty_commandee);
        map.put("norme", norme);
        return map;
    }

    @Override
    public String getNorme() {
        return this.norme.toString();
    }

    @Override
    public void initNormeNFDatas() {
        try {
            // Re-parsing the current text keeps entries already present, so an earlier GDH
            // survives and the other keys are overwritten; CODE_OP and TYPE_OP both receive Blc.
            norme = NFUtils.getNorme(getNorme());
            NFUtils.addCodeTarif(norme, getArticle().getDataAsLong("id_tarif"));

            NFUtils.addCodeOp(norme, getTypeOp());
            NFUtils.addTypeOp(norme, getTypeOp());
            NFUtils.addNormeName(norme, "norme");
            NFUtils.addCodeOperateur(norme, getVendeur());
            NFUtils.addGDH(norme);
            NFUtils.addCodeCentreProfit(norme);
            NFUtils.addCodeCaisse(norme);
        } catch (JSONException e) {
            // After a JSON error, norme keeps whatever entries were put before the failure.
            Log_Dev.nf.w(this.getClass(), "initNormeNFDatas", "Problème lors de la génération du JSON de norme " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String getTypeOp() {
        return TYPE_OP_BLC;
    }

    public static final String TYPE_OP_BLC = "Blc";

    public BigDecimal getQtyCommandee() {
        return qty_commandee;
    }

    public void setQtyCommandee(BigDecimal qty_commandee) {
        this.qty_commandee = qty_commandee;
    }

    @Override
    protected String getSqlTableDocument() {
        return "blcs";
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_blc";
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_BLC_LINE;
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The ordered quantity then the norme text are added after the parent's fields.
        dest.writeSerializable(qty_commandee);
        dest.writeString(norme == null ? null : norme.toString());
    }


    /**
     * Must read qty_commandee then norme last, matching writeToParcel.
     */
    protected LMBDocLineBlc(Parcel in) {
        super(in);
        qty_commandee = (BigDecimal) in.readSerializable();
        String normeStr = in.readString();
        try {
            // A null or malformed norme text gives an empty object.
            norme = normeStr == null ? new JSONObject() : new JSONObject(normeStr);
        } catch (JSONException e) {
            norme = new JSONObject();
        }
    }

    /**
     * Rebuilds lines through the Parcel constructor above.
     */
    public static final Creator<LMBDocLineBlc> CREATOR = new Creator<LMBDocLineBlc>() {
        @Override
        public LMBDocLineBlc createFromParcel(Parcel in) {
            return new LMBDocLineBlc(in);
        }

        @Override
        public LMBDocLineBlc[] newArray(int size) {
            return new LMBDocLineBlc[size];
        }
    };
}
