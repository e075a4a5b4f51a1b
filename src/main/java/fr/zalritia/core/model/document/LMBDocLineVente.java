/*
 * Models one line of a sale (table ventes_contenu) together with its serial numbers, the sellers
 * credited for it, the quantity already returned and the fiscal norm JSON. Lines are built from
 * article data, then onCreated resets serials, sellers and norm and lets Legislation fill the norm
 * when active; they can also be rebuilt from a JSON row (serials then come from that JSON or from
 * ventes_contenu_sn) or from a Parcel. getMapForPersistency and getSubMapForEDI turn the state
 * into maps for storage and exchange. createDocLineRetour derives a negated return line,
 * setDetailsRetour records a return and unsetDetailsRetour undoes it in the database. Database
 * hooks forward inserts, updates and deletes to LMBVenteEffet, and the nested VentesContenuSN
 * holds one serial-number row.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoVente;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articlesEffets.LMBVenteEffet;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.model.document.details.DetailsQteRetour;
import fr.zalritia.core.model.extras.LMBExtraContent;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.DocContentNormeNFBehavior;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sale-specific line on top of LMBDocLineStandard; also supplies the fiscal content
 * (initContenuNF, getNorme, getTypeOp) required by DocContentNormeNFBehavior.
 */
public class LMBDocLineVente extends LMBDocLineStandard implements Parcelable, DocContentNormeNFBehavior {

    public static final String SQL_TABLE = "ventes_contenu";

    public static final String TYPE_OP_VENTE = "Vente";
    public static final String TYPE_OP_RETOUR = "Retour";

    //region Constantes SQL / default
    public static final String SERIALS = "serials";
    public static final String PRIMARY = "id_vente_contenu";
    public static final String PARENT_ID_VENTE_CONTENU = "parent_id_vente_contenu";
    public static final String QTE_RETOUR = "qte_retour";
    public static final String NORME = "norme";
    public static final String DETAIL_VENDEUR = "detail_vendeur";
    public static final String DETAILS_QTE_RETOUR = "details_qte_retour";
    public static final String DETAILS_RETOUR = "details_retour";
    public static final String REF_LMB_ARTICLE = "ref_lmb_article";

    //endregion

    //region Variable membres
    private List<VenteLineDetailVendeur> detailsVendeur;
    /**
     * Cumulative returned quantity; starts at zero and only grows through addQteRetour, except
     * when the JSON or Parcel constructor overwrites it wholesale.
     */
    private BigDecimal qteRetour = BigDecimal.ZERO;
    /**
     * Stays null until a return is recorded or the JSON row carries details_qte_retour; after a
     * Parcel round trip it is never null, because writeToParcel writes an empty JSON object in its
     * place.
     */
    private DetailsQteRetour detailsQteRetour;
    /**
     * Each entry carries its own quantity, so one serial may stand for several units, and entries
     * are negative on return lines made by createDocLineRetour.
     */
    private List<VentesContenuSN> serials;
    /**
     * Fiscal norm JSON; getNorme calls toString on it, so code paths that reach it expect it to be
     * non-null.
     */
    private JSONObject norme;
    //endregion

    //********************************************
    //          CONSTRUCTORS
    //********************************************

    public LMBDocLineVente(long pId, LMDocument.MODE_CALCUL mode_calcul, LMBArticle article, DetailLineHelper helper, BigDecimal pQte, String ref_article, List<LMBTaxe> taxes, List<DocLineCarac> listCarac, int rank, long parent_ligne, List<VenteLineDetailVendeur> detailsVendeur) {
        // The article's own calculation mode wins over the one passed in; the mode argument is
        // only used when the article has none.
        super(pId, article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul, article, helper, pQte, ref_article, taxes, listCarac, rank, parent_ligne);
        onCreated(detailsVendeur);
    }

    public LMBDocLineVente(long pId, LMDocument.MODE_CALCUL mode_calcul, LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal pQte, DetailPuObject value, BigDecimal remise, String ref_article, List<LMBTaxe> taxes, List<DocLineCarac> listCarac, int rank, long parent_ligne, List<VenteLineDetailVendeur> detailsVendeur) {
        super(pId, article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul, source, article, pQte, value, remise, ref_article, taxes, listCarac, rank, parent_ligne);
        onCreated(detailsVendeur);
    }

    /**
     * Parcel layout must mirror writeToParcel exactly: base fields, then serials, then seller
     * details, then the returned quantity, then the return-details JSON string, then the norme
     * JSON string. Reordering either side corrupts every field read after the change.
     */
    protected LMBDocLineVente(Parcel in) {
        super(in);
        serials = in.createTypedArrayList(VentesContenuSN.CREATOR);
        detailsVendeur = in.createTypedArrayList(VenteLineDetailVendeur.CREATOR);
        qteRetour = (BigDecimal) in.readSerializable();
        // The string read here was written by getDetailsQteRetourToJSON, so it is at least an
        // empty object and this field is always rebuilt as non-null.
        detailsQteRetour = new DetailsQteRetour(Utils.JSONUtils.getJSONObject(in.readString()));
        norme = Utils.JSONUtils.getJSONObject(in.readString());
    }

    public LMBDocLineVente(LMDocument document, LMDocument.MODE_CALCUL mode_calcul, JSONObject o) {
        super(document.getKeyValue(), mode_calcul, o);
        // The document must be set before initSerials runs, because initSerials checks whether the
        // document is a VenteExterne to choose between JSON and database loading.
        setDocument(document);
        detailsVendeur = VenteLineDetailVendeur.fromString(GetterUtil.getString(o, DETAIL_VENDEUR));
        norme = GetterUtil.getJson(o, LMBDocLineVente.NORME);
        // For documents other than VenteExterne this queries ventes_contenu_sn by the key the
        // super constructor just read from JSON, so it relies on that key already being set.
        initSerials(o);
        setData(getUuidCol(), GetterUtil.getString(o, getUuidCol()));
        setData(DETAILS_RETOUR, GetterUtil.getString(o, DETAILS_RETOUR));
        qteRetour = GetterUtil.getBigDecimal(o, QTE_RETOUR);
        // When the key is absent the field stays null, so hasRetour and getUuidDocLineRetour take
        // their null branches for such lines.
        if(o.has(DETAILS_QTE_RETOUR)) {
            detailsQteRetour = new DetailsQteRetour(GetterUtil.getJson(o, DETAILS_QTE_RETOUR));
        }
    }

    //********************************************
    //          ASSESSEURS
    //********************************************

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getIdParentColName() {
        return PARENT_ID_VENTE_CONTENU;
    }

    @Override
    public String getIdColName() {
        return PRIMARY;
    }

    //********************************************
    //          CONSTRUCTORS ANNEXES
    //********************************************
    public LMBDocLineVente(long pId, LMDocument.MODE_CALCUL mode_calcul, LMBArticle article, BigDecimal pQte, DetailPuObject value, BigDecimal remise, String ref_article, int rank, long parent_ligne) {
        // These convenience constructors start with an empty seller list and, unless given
        // characteristics, call reloadVenteCaracs, which overwrites the article's option list as a
        // side effect.
        this(pId, article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul, null, article, pQte, value, remise, ref_article, article.getTaxes(), reloadVenteCaracs(article), rank, parent_ligne, new ArrayList<VenteLineDetailVendeur>());
    }

    public LMBDocLineVente(long pId, LMDocument.MODE_CALCUL mode_calcul, LMBArticle article, BigDecimal pQte, DetailPuObject value, BigDecimal remise, String ref_article, List<LMBTaxe> taxes, int rank, long parent_ligne) {
        this(pId, article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul, null, article, pQte, value, remise, ref_article, taxes, reloadVenteCaracs(article), rank, parent_ligne, new ArrayList<VenteLineDetailVendeur>());
    }

    public LMBDocLineVente(long pId, LMDocument.MODE_CALCUL mode_calcul, LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal pQte, DetailPuObject value, BigDecimal remise, String ref_article, List<LMBTaxe> taxes, int rank, long parent_ligne) {
        this(pId, article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul, source, article, pQte, value, remise, ref_article, taxes, reloadVenteCaracs(article), rank, parent_ligne, new ArrayList<VenteLineDetailVendeur>());
    }

    public LMBDocLineVente(long pId, LMDocument.MODE_CALCUL mode_calcul, LMBArticle article, DetailLineHelper helper, BigDecimal pQte, String ref_article, List<LMBTaxe> taxes, int rank, long parent_ligne) {
        this(pId, article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul, article, helper, pQte, ref_article, taxes, reloadVenteCaracs(article), rank, parent_ligne, new ArrayList<VenteLineDetailVendeur>());
    }

    public LMBDocLineVente(long pId, LMDocument.MODE_CALCUL mode_calcul, LMBArticle article, BigDecimal pQte, DetailPuObject value, BigDecimal remise, String ref_article, List<LMBTaxe> taxes, List<DocLineCarac> listCarac, int rank, long parent_ligne) {
        this(pId, article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul, null, article, pQte, value, remise, ref_article, taxes, listCarac, rank, parent_ligne, new ArrayList<VenteLineDetailVendeur>());
    }

    public LMBDocLineVente(long pId, LMDocument.MODE_CALCUL mode_calcul, LMBArticle article, BigDecimal pQte, DetailPuObject value, BigDecimal remise, String ref_article, List<DocLineCarac> listCarac, int rank, long parent_ligne, List<VenteLineDetailVendeur> detailsVendeur) {
        this(pId, article.getMode_calcul() != null ? article.getMode_calcul() : mode_calcul, null, article, pQte, value, remise, ref_article, article.getTaxes(), listCarac, rank, parent_ligne, detailsVendeur);
    }

    /**
     * Shared tail of the main constructors: the serial list is always new and empty, the norm
     * starts as an empty object, and Legislation.initNorme only runs when the legislation module
     * is active, otherwise the norm stays empty.
     */
    private void onCreated(List<VenteLineDetailVendeur> detailsVendeur){
        this.serials = new ArrayList<>();
        this.detailsVendeur = detailsVendeur;
        this.norme = new JSONObject();
        if(Legislation.isActive()) {
            Legislation.getInstance().initNorme(this);
        }
    }

    //********************************************
    //          METHODES
    //********************************************

    @Override
    protected void handleSerialsOnUpdateQuantity(BigDecimal newQuantity) {

    }

    public void setSerials(List<VentesContenuSN> serials) {
        this.serials = serials;
    }

    /**
     * Replaces any existing serial list rather than merging. External sales take their serials
     * from the JSON "sn" array; every other document reads them from the database.
     */
    public void initSerials(JSONObject jsonObject) {
        serials = new ArrayList<>();
        if(document instanceof VenteExterne){
            initSerialsFromJson(jsonObject);
        } else {
            initSerialsFromDb();
        }
    }

    /**
     * A missing "sn" key is handled by GetterUtil; each array entry that throws JSONException is
     * skipped, so the remaining serials still load.
     */
    private void initSerialsFromJson(JSONObject o){
        JSONArray sns = GetterUtil.getJsonArray(o, "sn");
        for(int i=0; i<sns.length(); i++){
            try {
                JSONObject sn = sns.getJSONObject(i);
                long idVentesContenuSN = GetterUtil.getLong(sn, "id_ventes_contenu_sn");
                long id_vente_contenu = GetterUtil.getLong(sn, "id_vente_contenu");
                BigDecimal qte = GetterUtil.getBigDecimal(sn, "sn_qte");
                String numero_serie = GetterUtil.getString(sn, "numero_serie");
                // Entries without id_stock fall back to the current stock from StocksHolder.
                long idStock = sn.has("id_stock") ? GetterUtil.getInt(sn, "id_stock") : StocksHolder.getIdStock();
                serials.add(new VentesContenuSN(idVentesContenuSN, id_vente_contenu, numero_serie, qte, idStock));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every ventes_contenu_sn row whose sale-line key equals this line's key; a line with no
     * rows ends up with an empty list.
     */
    private void initSerialsFromDb(){
        List<HashMap<String, Object>> l = QueryExecutor.rawSelect("SELECT * FROM " + VentesContenuSN.SQL_TABLE + " WHERE " + getKeyName() + " = " + getKeyValue());
        for (HashMap<String, Object> m : l) {
            long idVentesContenuSN = GetterUtil.getLong(m.get(VentesContenuSN.ID_VENTE_CONTENU_SN));
            long id_vente_contenu = GetterUtil.getLong(m.get(VentesContenuSN.ID_VENTE_CONTENU));
            BigDecimal qte = GetterUtil.getBigDecimal(m.get(VentesContenuSN.QTE));
            String numero_serie = GetterUtil.getString(m.get(VentesContenuSN.NUMERO_SERIE));
            long idStock = GetterUtil.getInt(m.get(VentesContenuSN.ID_STOCK));
            serials.add(new VentesContenuSN(idVentesContenuSN, id_vente_contenu, numero_serie, qte, idStock));
        }
    }

    /**
     * Replaces the article's option list with the sale customisation options loaded for its key,
     * then returns its default sale characteristics; the article passed in is therefore modified.
     */
    private static List<DocLineCarac> reloadVenteCaracs(LMBArticle a) {
        a.setListOption(OptionPersonnalisationVente.loadForDocLine(a.getKeyValue()));
        return a.getDefaultVenteCaracs();
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = super.getMapForPersistency();
        // Seller shares are recomputed from the article's TTC unit price and the current quantity
        // before they are serialised, so a quantity change since the seller was attached is
        // reflected in the stored amounts.
        for (int i = 0; i < detailsVendeur.size(); i++) {
            detailsVendeur.get(i).refreshPartMontant(getArticle().getPuTTC(), getQuantity());
        }
        map.put(DETAIL_VENDEUR, VenteLineDetailVendeur.toJsonArray(detailsVendeur));
        map.put(QTE_RETOUR, qteRetour);
        if(detailsQteRetour != null){
            map.put(DETAILS_QTE_RETOUR, detailsQteRetour.toJson());
        }
        map.put("infos_supp", infos_supp);
        map.put(NORME, norme);

        // details_retour is stored as text; it is written as a JSON object only when it parses,
        // and when parsing fails the key is left out of the map.
        try {
            JSONObject jDetailsRetour = new JSONObject(getDataAsString(DETAILS_RETOUR));
            map.put(DETAILS_RETOUR, jDetailsRetour);
        } catch (JSONException e) {
        }

        return map;
    }

    @Override
    public Map<String, Object> getSubMapForEDI() {
        Map<String, Object> map = super.getSubMapForEDI();
        map.put(SERIALS, VentesContenuSN.toJSONArray(serials));
        map.put(QTE_RETOUR, qteRetour);
        if(detailsQteRetour != null){
            map.put(DETAILS_QTE_RETOUR, detailsQteRetour.toJson());
        }
        // The LMB article reference is sent only for external articles that have a non-blank
        // reference.
        if(isArticleExterne() && StringUtils.isNotBlank(getArticle().getRefLmb())){
            map.put(REF_LMB_ARTICLE, getArticle().getRefLmb());
        }
        return map;
    }

    @Override
    public boolean isSameAs(LMBDocLine toCompare, boolean crossDoc) {
        // Lines are merged only when the base comparison already matches; unknown articles and
        // return lines are then rejected, so neither is ever grouped.
        if (!super.isSameAs(toCompare, crossDoc)) {
            return false;
        }

        /*
            On ne doit pas pouvoir grouper :
            - les articles inconnus
            - les retours
         */
        if (isArticleInconnu()) {
            return false;
        }

        if (isRetour()) {
            return false;
        }

        // Callers must pass a LMBDocLineVente here; any other LMBDocLine that passes the base
        // check would throw ClassCastException.
        LMBDocLineVente objetC2 = (LMBDocLineVente) toCompare;

        if (!isRetourMemeLigneMemeVenteOrigine(objetC2)) {
            if (isRetour()) {
                return false;
            }

            if (objetC2.isRetour()) {
                return false;
            }
        }

        return true;
    }

    //region DETAIL VENDEURS
    public List<VenteLineDetailVendeur> getDetailVendeur() {
        return this.detailsVendeur;
    }

    /**
     * Returns the first entry whose serial string equals sn, or null when none matches.
     */
    private VentesContenuSN getVentesContenuSN(String sn) {
        for (VentesContenuSN vcsn : serials) {
            if (vcsn.serial.equals(sn)) {
                return vcsn;
            }
        }
        return null;
    }

    /**
     * Removes a single unit: an entry with qte 3 goes to 2, and an entry with qte 1 goes to 0 and
     * is removed from the list. An unknown serial is ignored.
     */
    public void removeSerial(String sn) {
        VentesContenuSN vcsn = getVentesContenuSN(sn);
        if (vcsn != null) {
            vcsn.qte = vcsn.qte.subtract(BigDecimal.ONE);
            if (vcsn.qte.compareTo(BigDecimal.ZERO) <= 0) {
                serials.remove(vcsn);
            }
        }
    }

    public void removeSerials(List<String> snList) {
        for (String sn : snList) {
            removeSerial(sn);
        }
    }

    /**
     * Sets the serial's quantity to the holder's target; a target of zero removes the entry. For a
     * serial not yet on the line, a nonzero target adds a new entry with id 0 on this line's key
     * and the holder's stock and returns true, while a zero target changes nothing and returns
     * false.
     */
    public boolean changeSerialQuantity(SerialNumberUtils.EditSerialHolder serialHolder) {
        VentesContenuSN vcsn = getVentesContenuSN(serialHolder.getSN());
        if (vcsn != null) {
            BigDecimal tempQty = vcsn.qte;
            vcsn.qte = serialHolder.getQteAfter();
            if (serialHolder.getQteAfter().compareTo(BigDecimal.ZERO) == 0) {
                serials.remove(vcsn);
            }
            return tempQty != serialHolder.getQteAfter();
        } else {
            if (serialHolder.getQteAfter().compareTo(BigDecimal.ZERO) != 0) {
                VentesContenuSN vcSN = new VentesContenuSN(0, getKeyValue(), serialHolder.getSN(), serialHolder.getQteAfter(), serialHolder.getIdStock());
                serials.add(vcSN);
                return true;
            } else {
                return false;
            }
        }
    }

    public List<VentesContenuSN> getSerials() {
        return serials;
    }

    /**
     * Repeats each serial once per whole unit of its absolute quantity, so an entry with qte -2
     * adds two strings and one with qte 0.5 adds none.
     */
    public List<String> getSerialsString() {
        List<String> sns = new ArrayList<>();
        for(VentesContenuSN sn : serials){
            for (int i=0; i<sn.qte.abs().intValue();i++){
                sns.add(sn.serial);
            }
        }
        return sns;
    }

    public boolean checkSerialsConsistency() {
        return getSerialsConsistency().compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Returns line quantity minus the summed serial quantities, for example quantity 3 with
     * serials of 1 and 1 gives 1 unit still missing. Articles without serial management always
     * report 0, which checkSerialsConsistency treats as consistent.
     */
    public BigDecimal getSerialsConsistency() {
        if(!getArticle().haveGestionSN()){
            return BigDecimal.ZERO;
        }
        BigDecimal sumSN = BigDecimal.ZERO;
        for(VentesContenuSN sn : serials){
            sumSN = sumSN.add(sn.qte);
        }
        return getQuantity().subtract(sumSN);
    }

    @Override
    public String getNorme() {
        return norme.toString();
    }

    @Override
    public void initNormeNFDatas() {
        // The norm is first rebuilt from its own string, then fields are added one by one. A
        // JSONException is logged, and the norm then keeps whatever fields were added before the
        // failure.
        try {
            norme = NFUtils.getNorme(getNorme());
            NFUtils.addCodeTarif(norme, getIdTarif());
            NFUtils.addCodeOp(norme, getTypeOp());
            NFUtils.addTypeOp(norme, getTypeOp());
            NFUtils.addNormeName(norme, NORME);
            NFUtils.addCodeOperateur(norme, getVendeur());
            NFUtils.addGDH(norme);
            NFUtils.addCodeCentreProfit(norme);
            NFUtils.addCodeCaisse(norme);
        } catch (JSONException e) {
            Log_Dev.nf.w(getClass(), "initNormeNFDatas", "Problème lors de la génération du JSON de norme " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String getTypeOp() {
        // The sign of the TTC amount decides the operation: -12.50 gives "Retour", while 0 or any
        // positive amount gives "Vente".
        return getMontantTtc().compareTo(BigDecimal.ZERO) < 0 ? TYPE_OP_RETOUR : TYPE_OP_VENTE;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_VENTE_LINE;
    }

    /**
     * The copy goes through the persistence map, so calling this also refreshes this line's seller
     * shares. The parser gets a source whose search motive is "RETOUR" and may return null, in
     * which case null is returned.
     */
    public LMBDocLineVente createDocLineRetour() {
        LMDocument.SourceAddArticle source = new LMDocument.SourceAddArticle();
        source.setMotifRecherche("RETOUR");

        JSONObject o = JsonUtils.mapToJSON(getMapForPersistency());
        LMBDocLineVente article = FactoryUtils.DocumentUtils.parseDocLineVente(-1L, o, GetterUtil.getLong(o, "id_article"), source);
        if (article != null) {
            // Key -1 marks the copy as not yet stored; its quantity is the opposite of this
            // line's, for example 2 becomes -2.
            article.setKeyValue(-1L);
            article.setLibelle(GetterUtil.getString(o, "lib"));
            article.setQuantity(article.getQuantity().negate());

            // The return line receives this line's serial list object itself, and the loop negates
            // the quantity of every entry in that list.
            article.setSerials(getSerials());
            for(VentesContenuSN sn : article.getSerials()){
                sn.qte = sn.qte.negate();
            }
        }
        return article;
    }

    public boolean hasDetailsRetour(){
        return StringUtils.isNotBlank(getDataAsString(DETAILS_RETOUR));
    }

    /**
     * True only when details_retour parses to JSON that contains mode_degrade set to true; a
     * missing flag counts as false.
     */
    public boolean isModeRetourDegrade() {
        if(hasDetailsRetour()){
            JSONObject detailsRetour = GetterUtil.getJson(getDataAsString(DETAILS_RETOUR));
            if(detailsRetour != null && GetterUtil.getBoolean(detailsRetour, "mode_degrade", false)){
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the whole part of the absolute remaining quantity: quantity 3 with 1 returned gives 2
     * and returns true, 3 with 3 returned gives 0 and returns false, and a remainder of 0.5 also
     * gives false.
     */
    public boolean hasRetourPossible() {
        BigDecimal qteRestante = getQuantity().subtract(getQteRetour()).abs();
        return qteRestante.intValue() > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(serials);
        dest.writeTypedList(detailsVendeur);
        dest.writeSerializable(qteRetour);
        // Writes "{}" when no return details exist so the Parcel constructor always has JSON to
        // parse; the norm, in contrast, may be written as null.
        dest.writeString(getDetailsQteRetourToJSON().toString());
        dest.writeString(norme == null ? null : norme.toString());
    }

    private JSONObject getDetailsQteRetourToJSON(){
        return detailsQteRetour == null ? new JSONObject() : detailsQteRetour.toJson();

    }

    public final static Parcelable.Creator<LMBDocLineVente> CREATOR = new Creator<LMBDocLineVente>() {
        @Override
        public LMBDocLineVente createFromParcel(Parcel source) {
            return new LMBDocLineVente(source);
        }

        @Override
        public LMBDocLineVente[] newArray(int size) {
            return new LMBDocLineVente[size];
        }
    };

    /**
     * Replaces all sellers with one entry built without an explicit attribution mode, using the
     * article's TTC unit price and the current quantity.
     */
    public void setDetailVendeurGlobal(long id) {
        detailsVendeur.clear();
        VenteLineDetailVendeur d = new VenteLineDetailVendeur(getKeyValue(), id, getArticle().getPuTTC(), getQuantity());
        detailsVendeur.add(d);
    }

    /**
     * Same as setDetailVendeurGlobal but explicitly tagged with the DETAIL attribution mode.
     */
    public void setDetailVendeurDetail(long id) {
        detailsVendeur.clear();
        VenteLineDetailVendeur d = new VenteLineDetailVendeur(getKeyValue(), id, VenteLineDetailVendeur.Mode_attribution.DETAIL, getArticle().getPuTTC(), getQuantity());
        detailsVendeur.add(d);
    }

    /**
     * Clears first, so an empty id list leaves the line with no sellers, and getPremierVendeur
     * would then fail.
     */
    public void setDetailVendeursDetail(List<Long> idsVendeurs) {
        detailsVendeur.clear();
        VenteLineDetailVendeur d;
        for (long id : idsVendeurs) {
            d = new VenteLineDetailVendeur(getKeyValue(), id, VenteLineDetailVendeur.Mode_attribution.DETAIL, getArticle().getPuTTC(), getQuantity());
            detailsVendeur.add(d);
        }
    }

    public void setDetailsVendeur(VenteLineDetailVendeur vendeur) {
        // The history trace is written before the replacement; it loads the owning LMBVente by the
        // document id for that trace.
        LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_VENDEUR_LINE(UIFront.getById(new LMBSimpleSelectById(LMBVente.class, getIdDocument())), this, vendeur.getIdVendeur()));
        detailsVendeur.clear();
        detailsVendeur.add(vendeur);
    }

    /**
     * Appends without clearing, so calling it twice with the same id yields two entries for that
     * seller.
     */
    public void addDetailVendeur(long id) {
        VenteLineDetailVendeur d = new VenteLineDetailVendeur(getKeyValue(), id, VenteLineDetailVendeur.Mode_attribution.DETAIL, getArticle().getPuTTC(), getQuantity());
        detailsVendeur.add(d);
    }

    public void addDetailVendeurs(List<Long> idsVendeurs) {
        VenteLineDetailVendeur d;
        for (long id : idsVendeurs) {
            d = new VenteLineDetailVendeur(getKeyValue(), id, VenteLineDetailVendeur.Mode_attribution.DETAIL, getArticle().getPuTTC(), getQuantity());
            detailsVendeur.add(d);
        }
    }

    /**
     * Reads index 0 without a check, so a line without sellers throws IndexOutOfBoundsException.
     */
    public LMBVendeur getPremierVendeur() {
        return detailsVendeur.get(0).getVendeur();
    }
    //endregion

    //region RETOURS

    @Override
    public boolean isRetour(){
        return is(DetailsQte.Origine.RETOUR);
    }

    @Override
    public boolean isRetourLibre(){
        return is(DetailsQte.Origine.RETOUR_LIBRE);
    }

    public boolean isArticleInconnu(){
        return is(DetailsQte.Origine.ARTICLE_INCONNU);
    }

    /**
     * True only when details exist, their origin matches and their instance list is non-empty;
     * details with the right origin but no instances count as false.
     */
    private boolean is(DetailsQte.Origine origine) {
        DetailsQte dQte = getDetailsQte();
        if(dQte == null){
            return false;
        }
        if(dQte.getOrigine() != origine){
            return false;
        }
        return !dQte.getInstanceList().isEmpty();
    }

    /**
     * Both lines must be returns with the same LM UUID and non-null details, and the final
     * decision is delegated to DetailsQte.isSameAs.
     */
    public boolean isRetourMemeLigneMemeVenteOrigine(LMBDocLineVente objetC2) {
        if (!isRetour()) {
            return false;
        }

        if (!objetC2.isRetour()) {
            //On vérifie pour objetC2
            return false;
        }

        if (!getLmUuid().equals(objetC2.getLmUuid())) {
            return false;
        }

        if (getDetailsQte() == null) {
            return false;
        }

        if (objetC2.getDetailsQte() == null) {
            return false;
        }

        return getDetailsQte().isSameAs(objetC2.getDetailsQte());
    }

    @Override
    public void initContenuNF(LinkedHashMap<String, Object> result) {
        // Fills the fiscal content map in insertion order; the type and code of operation both
        // come from getTypeOp, and the GDH is read back from the norm string.
        LMBArticle article = getArticle();
        result.put(ConstantNF.DESC_PRODUIT.toString(), getLibelle());
        result.put(ConstantNF.CODE_PRODUIT.toString(), article.getCodeBarreLmb());
        result.put(ConstantNF.ORIGINE_DONNEES.toString(), ORIGINE_DONNEES);
        result.put(ConstantNF.QTE.toString(), getQuantity());
        result.put(ConstantNF.CODE_TVA.toString(), getTva().getRefTaxe());
        result.put(ConstantNF.TAUX_TVA.toString(), getTva().getTvaValue());
        result.put(ConstantNF.PU_HT.toString(), getPuHt());
        result.put(ConstantNF.PU_TTC.toString(), getPuTtc());
        result.put(ConstantNF.MONTANT_REMISE.toString(), getTotalRemiseAmtTTC());
        result.put(ConstantNF.MONTANT_HT.toString(), getMontantHt());
        result.put(ConstantNF.MONTANT_TTC.toString(), getMontantTtc());
        result.put(ConstantNF.GDH.toString(), getGDH(getNorme()));
        result.put(ConstantNF.TYPE_OP.toString(), getTypeOp());
        result.put(ConstantNF.CODE_OP.toString(), getTypeOp());
    }
    /**
     * Constant value written under ORIGINE_DONNEES for every line.
     */
    private static final String ORIGINE_DONNEES = "In";

    @Override
    protected String getSqlTableDocument() {
        return "ventes";
    }

    @Override
    protected String getSqlKeyNameDocument() {
        return "id_vente";
    }

    /**
     * Reads the GDH that initNormeNFDatas stored in the norm.
     */
    public long getDateAjout() {
        return GetterUtil.getLong(norme, ConstantNF.GDH.toString());
    }

    public void setQteRetour(BigDecimal qteRetour) {
        this.qteRetour = qteRetour;
    }

    public BigDecimal getQteRetour(){
        return qteRetour;
    }

    public DetailsQteRetour getDetailsQteRetour() {
        return detailsQteRetour;
    }

    /**
     * Adds the absolute quantity of the given line to the returned total and records a dated
     * return instance pointing at it, for example a given line of -2 adds 2.
     */
    public void setDetailsRetour(LMBDocLineVente docLineOrigine, Date date){
        addQteRetour(docLineOrigine.getQuantity().abs());
        addInstanceRetour(docLineOrigine, date);
    }

    public void unsetDetailsRetour(){
        // Retire ce retour des lignes d'origine en base (quantité retournée et détails des retours)
        if(getDetailsQte() == null){
            // Lines without quantity details have no origin lines to update.
            return;
        }
        // Each origin UUID is updated directly in the database. Rows that are missing, or that
        // have no returned quantity or no return instances, are skipped.
        for (String uuid : getDetailsQte().getListUuid()) {
            HashMap<String, Object> resultSelectDLVFromDb = QueryExecutor.rawSelectById(
                    "SELECT "
                            +PRIMARY+", "
                            +QTE_RETOUR+", "
                            +DETAILS_QTE_RETOUR+
                        " FROM "
                            +SQL_TABLE
                            + " WHERE " +getUuidCol()+" = "+sqlQuote(uuid));
            if(resultSelectDLVFromDb == null || resultSelectDLVFromDb.isEmpty()){
                continue;
            }
            BigDecimal qteRetourOrigine = GetterUtil.getBigDecimal(resultSelectDLVFromDb.get(QTE_RETOUR));
            DetailsQteRetour detailsQteRetour = new DetailsQteRetour(GetterUtil.getJson(resultSelectDLVFromDb.get(DETAILS_QTE_RETOUR)));
            if(qteRetourOrigine.compareTo(BigDecimal.ZERO) == 0
                || detailsQteRetour.getListInstancesRetour().isEmpty()){
                continue;
            }
            // This line's quantity is added to the stored returned quantity, for example a stored
            // 3 with a quantity of -1 gives 2, and this line's instance is dropped from the
            // origin's details.
            BigDecimal qte = qteRetourOrigine.add(getQuantity());
            detailsQteRetour.removeInstance(getLmUuid());
            QueryExecutor.rawQuery( "UPDATE " +SQL_TABLE+
                                    " SET "
                                        + DETAILS_QTE_RETOUR +" = "+sqlQuote(String.valueOf(detailsQteRetour.toJson()))+", "
                                        + QTE_RETOUR +" = '"+qte+"'"+
                                    " WHERE "+getUuidCol()+" = "+sqlQuote(uuid));
        }
    }

    /**
     * Wraps the value in single quotes and doubles embedded quotes, so l'article becomes
     * 'l''article'.
     */
    private static String sqlQuote(String value) {
        return "'" + StringUtils.replace(value, "'", "''") + "'";
    }

    private void addQteRetour(BigDecimal qteRetour) {
        this.qteRetour = this.qteRetour.add(qteRetour);
    }

    /**
     * Creates the details container when it is missing, or when its instance list is null, before
     * adding the instance.
     */
    private void addInstanceRetour(LMBDocLineVente docLineOrigine, Date date){
        DetailsQteRetour.InstancesRetour instancesRetour = new DetailsQteRetour.InstancesRetour(docLineOrigine, date);
        if(detailsQteRetour == null || detailsQteRetour.getListInstancesRetour() == null){
            detailsQteRetour = new DetailsQteRetour();
        }
        detailsQteRetour.addInstance(instancesRetour);
    }

    /**
     * Requires both a positive returned quantity and at least one recorded return instance.
     */
    public boolean hasRetour(){
        if(getQteRetour().compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }

        DetailsQteRetour detailsQteRetour = getDetailsQteRetour();
        if(detailsQteRetour == null){
            return false;
        }

        return !detailsQteRetour.getListInstancesRetour().isEmpty();
    }

    /**
     * For a return line this is the first origin UUID in its quantity details; any other line gets
     * an empty string.
     */
    public String getUuidOrigine(){
        return isRetour()
            ? getDetailsQte().getListUuid().get(0)
            : "";
    }
    /**
     * Returns the first UUID in the return details, or an empty string when there are no details
     * or the list is empty.
     */
    public String getUuidDocLineRetour(){
        DetailsQteRetour dQte = getDetailsQteRetour();
        if(dQte != null) {
            List<String> listUuidRetour = dQte.getListUuid();
            if (!listUuidRetour.isEmpty()) {
                return listUuidRetour.get(0);
            }
        }
        return "";
    }

    public boolean isRetourDe(LMBDocLineVente docLineOrigine){
        return getUuidOrigine().equals(docLineOrigine.getLmUuid());
    }

    //endregion

    //region effet
    @Override
    protected void onRowInsertedInDatabase() {
        // The base insert handling runs before the sale effect is notified, and the same order is
        // kept for updates and deletes.
        super.onRowInsertedInDatabase();
        LMBVenteEffet.onArticleAdded(this);

    }

    @Override
    protected void onRowUpdatedInDatabase() {
        super.onRowUpdatedInDatabase();
        LMBVenteEffet.onArticleUpdated(this);
    }

    @Override
    protected void onRowDeletedFromDatabase() {
        super.onRowDeletedFromDatabase();
        LMBVenteEffet.onArticleRemoved(this);
    }
    //endregion

    //********************************************
    //          CLASSES INTERNEES
    //********************************************
    public static class VentesContenuSN implements LMBExtraContent, Parcelable {

        /**
         * One serial-number row of a sale line. Its quantity may be fractional or negative, and
         * codecTracabilite only travels through the Parcel; it is left out of JSON and
         * ContentValues.
         */
        public static final String SQL_TABLE = "ventes_contenu_sn";

        public static final String ID_VENTE_CONTENU = "id_vente_contenu";
        public static final String NUMERO_SERIE = "numero_serie";
        public static final String ID_VENTE_CONTENU_SN = "id_ventes_contenu_sn";
        public static final String QTE = "qte";
        public static final String ID_STOCK = "id_stock";

        public long idVentesContenuSN;
        public long idVenteContenu;
        public String serial;
        public BigDecimal qte;
        public String codecTracabilite;
        public long idStock;

        @Override
        public void setKeyValue(long keyValue) {
            idVentesContenuSN = keyValue;
        }

        public VentesContenuSN(long idVentesContenuSN, long idVenteContenu, String serial, BigDecimal qte, long idStock) {
            this.idVentesContenuSN = idVentesContenuSN;
            this.idVenteContenu = idVenteContenu;
            this.serial = serial;
            this.qte = qte;
            this.idStock = idStock;
        }

        @Override
        public String getKeyName() {
            return ID_VENTE_CONTENU_SN;
        }

        @Override
        public long getKeyValue() {
            return idVentesContenuSN;
        }

        /**
         * Writes the five persisted fields under their column names; any exception while writing
         * is swallowed and the partly filled object is returned.
         */
        public JSONObject toJSONObject() {
            JSONObject res = new JSONObject();
            try {
                res.put(ID_VENTE_CONTENU_SN, idVentesContenuSN);
                res.put(ID_VENTE_CONTENU, idVenteContenu);
                res.put(NUMERO_SERIE, serial);
                res.put(QTE, qte);
                res.put(ID_STOCK, idStock);
            } catch (Exception ignored) {
            }
            return res;
        }

        /**
         * A null list gives an empty array.
         */
        public static JSONArray toJSONArray(List<VentesContenuSN> c) {
            JSONArray res = new JSONArray();
            if (c != null) {
                for (VentesContenuSN ld : c) {
                    res.put(ld.toJSONObject());
                }
            }
            return res;
        }

        /**
         * The primary key is left out so the database assigns it; the quantity is stored as a
         * plain decimal string so it has no exponent.
         */
        public static ContentValues getContentValues(VentesContenuSN vcSn) {
            ContentValues cv = new ContentValues();
            cv.put(ID_VENTE_CONTENU, vcSn.idVenteContenu);
            cv.put(NUMERO_SERIE, vcSn.serial);
            cv.put(QTE, vcSn.qte.toPlainString());
            cv.put(ID_STOCK, vcSn.idStock);
            return cv;
        }

        /**
         * Expects the added line at index 1 of the results array, so the array must hold at least
         * two elements; any other object there is ignored.
         */
        public static void saveVenteContenuSNFromAddDoclineResults(Object[] addArticleResults, String SN) {
            if (addArticleResults != null) {
                Object o = addArticleResults[1];
                if (o != null && o instanceof LMBDocLineVente) {
                    LMBDocLineVente LMBDocLineVente = (LMBDocLineVente) o;
                    saveVenteContenuSNFromAddDoclineResults(LMBDocLineVente, SN);
                }
            }
        }

        public static void saveVenteContenuSNFromAddDoclineResults(LMBDocLineVente LMBDocLineVente, String SN) {
            if (LMBDocLineVente == null || LMBDocLineVente.getArticle() == null) {
                return;
            }

            // Inserts a row with quantity 1 and stock id 1 as written; the in-memory entry keeps
            // id 0 because the key returned by the insert is not copied back.
            VentesContenuSN vcSn = new VentesContenuSN(0, LMBDocLineVente.getKeyValue(), SN, BigDecimal.ONE, 1);
            long res = DatabaseMaster.getInstance().insert(VentesContenuSN.SQL_TABLE, null, VentesContenuSN.getContentValues(vcSn));
            List<VentesContenuSN> l = LMBDocLineVente.getSerials();

            // The serial is added to the line's list only when the insert returns a value above -1
            // and the line has a list.
            if (res > -1 && l != null) {
                l.add(vcSn);
            }
        }

        /**
         * Counts the rows for serial sn among all lines of sale idVente by joining through the
         * sale-line key; quotes in sn are doubled.
         */
        public static long countSn(long idVente, String sn) {
            String table = VentesContenuSN.SQL_TABLE + " INNER JOIN " + LMBDocLineVente.SQL_TABLE + " ON " + VentesContenuSN.SQL_TABLE + "." + VentesContenuSN.ID_VENTE_CONTENU + " = " + LMBDocLineVente.SQL_TABLE + "." + PRIMARY;
            String where = "id_vente = '" + idVente + "' AND " + VentesContenuSN.NUMERO_SERIE + " = '" + StringUtils.replace(sn, "'", "''") + "'";
            return QueryExecutor.getCountOf(table, where);
        }

        //region Parcelable
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor below; any change on one side
            // shifts every later field.
            dest.writeLong(this.idVentesContenuSN);
            dest.writeLong(this.idVenteContenu);
            dest.writeString(this.serial);
            dest.writeSerializable(this.qte);
            dest.writeString(this.codecTracabilite);
            dest.writeLong(this.idStock);
        }

        protected VentesContenuSN(Parcel in) {
            this.idVentesContenuSN = in.readLong();
            this.idVenteContenu = in.readLong();
            this.serial = in.readString();
            this.qte = (BigDecimal) in.readSerializable();
            this.codecTracabilite = in.readString();
            this.idStock = in.readLong();
        }

        public static final Parcelable.Creator<VentesContenuSN> CREATOR = new Parcelable.Creator<VentesContenuSN>() {
            @Override
            public VentesContenuSN createFromParcel(Parcel source) {
                return new VentesContenuSN(source);
            }

            @Override
            public VentesContenuSN[] newArray(int size) {
                return new VentesContenuSN[size];
            }
        };
        //endregion
    }
}
