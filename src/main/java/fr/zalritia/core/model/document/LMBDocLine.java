/*
 * Base for lines that belong to a document. It keeps the owning document's id and, once attached,
 * the document object itself. Seller and client lookups use the attached document first. Otherwise
 * they query the document table whose name and key column each subclass supplies through
 * getSqlTableDocument and getSqlKeyNameDocument. Parcelling writes the line key and then the
 * document id, and subclasses append their own fields after calling the parent. The nested NFUtils
 * helpers fill the NF525 norme JSON that lines build in their initNormeNFDatas.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each subclass must name its parent document's SQL table and key column; both database lookups
 * and the persistence map depend on them.
 */
public abstract class LMBDocLine extends LMBMetaContent implements Parcelable, Cloneable {
    protected long idDocument;
    /**
     * Optional link to the owning document; while it is null, seller and client are read from the
     * database using idDocument.
     */
    protected LMDocument document;

    public LMBDocLine(long idDocument, JSONObject donnees) {
        super(donnees);
        this.idDocument = idDocument;
    }

    /**
     * Reads the key and then the document id, the order writeToParcel writes them; the document
     * reference is not restored, so it stays null after unparcelling.
     */
    protected LMBDocLine(Parcel in) {
        this.setKeyValue(in.readLong());
        this.idDocument = in.readLong();
    }

    protected LMBDocLine(long idDocument) {
        super();
        this.idDocument = idDocument;
    }

    protected abstract String getSqlKeyNameDocument();

    protected abstract String getSqlTableDocument();

    public long getIdDocument() {
        return idDocument;
    }

    /**
     * Default of zero, used by lines that carry no quantity.
     */
    public BigDecimal getQuantity() {
        return BigDecimal.ZERO;
    }

    /**
     * Keeps only the elements that are LMBDocLine instances, in their order, and silently drops
     * other Parcelable types; a null or empty array gives an empty list.
     */
    public static List<LMBDocLine> parcelableArrayToDocLineTypedList(Parcelable[] parcelables) {
        if (parcelables != null && parcelables.length != 0) {
            List<LMBDocLine> result = new ArrayList<>(parcelables.length);
            for (int i = 0; i < parcelables.length; i++) {
                Parcelable parcelable = parcelables[i];
                if (parcelable instanceof LMBDocLine) {
                    result.add((LMBDocLine) parcelable);
                }
            }
            return result;
        }
        return new ArrayList<>(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getKeyValue());
        dest.writeLong(this.idDocument);
    }

    public static class NFUtils {
        /**
         * Parses the existing norme text so earlier entries are kept; a null, empty or
         * whitespace-only string starts a fresh empty object.
         */
        public static JSONObject getNorme(String nfString) throws JSONException {
            JSONObject result;
            if (StringUtils.isNotBlank(nfString)) {
                result = new JSONObjectParcelable(nfString);
            } else {
                result = new JSONObjectParcelable();
            }
            return result;
        }

        public static void addCodeTarif(JSONObject nf, long codeTarif) throws JSONException {
            nf.put(ConstantNF.CODE_TARIF.toString(), codeTarif);
        }

        public static void addTypeOp(JSONObject nf, String type_op) throws JSONException {
            nf.put(ConstantNF.TYPE_OP.toString(), type_op);
        }

        public static void addCodeOp(JSONObject nf, String codeOp) throws JSONException {
            nf.put(ConstantNF.CODE_OP.toString(), codeOp);
        }

        /**
         * Stores the fixed value NF525 under the key the caller gives, e.g. addNormeName(nf,
         * "norme") puts norme: NF525.
         */
        public static void addNormeName(JSONObject nf, String indexNF) throws JSONException {
            nf.put(indexNF, "NF525");
        }

        public static void addCodeOperateur(JSONObject nf, LMBVendeur vendeur) throws JSONException {
            nf.put(ConstantNF.CODE_OPERATEUR.toString(), vendeur.getNomComplet());
        }

        /**
         * Phase de collecte NF525, ajoute si pas déjà présente une date et heure de création pour l'objet
         */
        public static void addGDH(JSONObject nf) throws JSONException {
            // The test searches the whole serialized JSON text rather than the keys, so once a GDH
            // entry exists, the first creation timestamp is kept on every later call.
            if (!nf.toString().contains(ConstantNF.GDH.toString())) {
                nf.put(ConstantNF.GDH.toString(), SignatureNF.NF_DATE_FORMATER.format(Calendar.getInstance().getTime()));
            }
        }

        public static void addCodeCentreProfit(JSONObject norme) throws JSONException {
            norme.put(ConstantNF.CODE_CENTRE_PROFIT.toString(),
                    MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CODE_CENTRE_PROFIT));
        }

        public static void addCodeCaisse(JSONObject norme) throws JSONException {
            // Without a current cash drawer, the code caisse entry is left out rather than written
            // empty.
            LMBTiroirCaisse tiroir = TerminalCaisseHolder.getInstance().getTiroirCaisse();
            if (tiroir != null) {
                norme.put(ConstantNF.CODE_CAISSE.toString(), tiroir.getKeyValue());
            }
        }
    }

    public void setIdDocument(long idDocument) {
        this.idDocument = idDocument;
    }

    /**
     * Sets the id and the reference together so they stay consistent; document must not be null,
     * because its key is read first.
     */
    public void setDocument(LMDocument document) {
        this.idDocument = document.getKeyValue();
        this.document = document;
    }

    public LMDocument getDocument() {
        return document;
    }

    public abstract boolean isSameAs(LMBDocLine docLine, boolean isSameRemise);

    public LMBArticle getArticle() {
        return null;
    }

    public DetailsQte getDetailsQte() {
        return null;
    }

    /**
     * Resolution order: the attached document's seller, then the seller stored on the document row
     * (only when idDocument is positive), then the current seller from VendeurHolder. A failure in
     * the query or the lookup is printed and falls through to the current seller.
     */
    public LMBVendeur getVendeur() {
        LMDocument document = this.document;
        if (document != null) {
            return document.getVendeur();
        } else if (this.idDocument > 0) {
            try {
                String sqlTable = getSqlTableDocument();
                String sqlKeyName = getSqlKeyNameDocument();
                String request = "SELECT id_vendeur FROM " + sqlTable + " WHERE " + sqlKeyName + " = " + this.idDocument;
                long sqlResult = GetterUtil.getLong(QueryExecutor.rawSelectValue(request));
                LMBVendeur vendeur = (LMBVendeur) UIFront.getById(LMBVendeur.class, sqlResult);
                if (vendeur != null) {
                    return vendeur;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return VendeurHolder.getInstance().getCurrent();
    }

    public void initContenuNF(LinkedHashMap<String, Object> map) {

    }

    /**
     * Returns the attached document's client, or else id_client read from the document row; with
     * no document and an id of zero or less, it returns 0.
     */
    public long getClientID() {
        if (getDocument() != null) {
            return getDocument().getIdClient();
        } else {
            long idDocument = getIdDocument();
            if (idDocument > 0) {
                long id_client = 0;
                String sqlTable = getSqlTableDocument();
                String sqlKeyName = getSqlKeyNameDocument();
                String request = "SELECT id_client FROM " + sqlTable + " WHERE " + sqlKeyName + " = " + idDocument;
                id_client = QueryExecutor.rawSelectLong(request);
                return id_client;
            }
        }
        return 0;
    }

    public boolean isTestDocLine() {
        return false;
    }

    /**
     * Builds a blank document of the given type only to read its table name; the key-name variant
     * below works the same way.
     */
    public static String getSqlTableDocument(String docType) {
        LMDocument doc = DocumentUtils.docTypeToBlankDocument(docType);
        return doc.getSQLTable();
    }

    public static String getSqlKeyNameDocument(String docType) {
        LMDocument doc = DocumentUtils.docTypeToBlankDocument(docType);
        return doc.getKeyName();
    }

    /**
     * Parses the given norme text and reads its GDH entry; text that is not valid JSON is logged
     * and gives an empty string.
     */
    public String getGDH(String norme) {
        try {
            JSONObject object = new JSONObject(norme);
            return GetterUtil.getString(object, ConstantNF.GDH.toString());
        } catch (JSONException e) {
            Log_Dev.nf.e(this.getClass(), "getGDH", "Erreur getGDH : " + e.getMessage(), e);
        }
        return "";
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = new HashMap<>();
        map.put(getSqlKeyNameDocument(), idDocument);
        return map;
    }

    public void addSource(LMDocument.SourceAddArticle source){}
}
