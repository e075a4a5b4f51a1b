/*
 * Models one article: its column values sit in the generic data map inherited from LMBMetaModel,
 * and each of its prices and taxes is held by an ArticleTarifsManager keyed by article id and
 * tariff id. Stock and serial quantities go through StocksHolder, while caracs, sale options and
 * variant values are loaded lazily and written back by saveCaracs. The persistence hooks
 * (onLoadedFromDatabase, onSaved, onUpdated and the extra insert, update, delete and select lists)
 * keep the categories, links, pieces, tarifs, stocks and variant-group tables in step with the
 * articles row. Variant groups link a parent article (statut_declinaison 2) to child articles (1).
 * Several getters reread a single column from the database when the in-memory value is missing or
 * negative. Static helpers look articles up by barcode across the barcode columns and the extra
 * barcode table.
 */
package fr.zalritia.core.model.articles;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;
import android.view.View;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.images.LMBImageSaver;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.Limitable;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articlesDeclinaisons.ArticleDeclinaison;
import fr.zalritia.core.model.articlesDeclinaisons.Declinaison;
import fr.zalritia.core.model.articlesDeclinaisons.LMBDeclinaisonGroupe;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.caracteristique.ModelCaracManager;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.utils.ArticleUtils;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.EffetArticleCheck;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.process.effetArticle.SaisieOption;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.core.utils.Utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beyond the articles columns, the class reads prices through tarifsManager, a promo cached for
 * one tariff, and lazily loaded carac, option and variant lists, and it carries these through a
 * Parcel as well.
 */
public class LMBArticle extends LMBMetaModel implements Parcelable, WithBarCode, HasCarac, WithLmUuid, Limitable {

    public static final String SQL_TABLE = "articles";
    public static final String TAG = "LMBArticle";

    public static final String PRIMARY = "id_article";
    public static final String LIBELLE = "lib";
    public static final String LIBELLE_ASCII = "lib_ascii";
    public static final String DESCRIPTION = "description";
    public static final String REFERENCE1 = "reference1";
    public static final String REFERENCE2 = "reference2";
    public static final String REF_ERP = "ref_erp";
    public static final String CODE_BARRE1 = "code_barre1";
    public static final String CODE_BARRE2 = "code_barre2";
    public static final String CODE_BARRE3 = "code_barre3";
    public static final String NOTE_INTERNE = "note_interne";
    public static final String QTE_NB_DECIMALES = "qte_nb_decimales";
    public static final String PRICE_NB_DECIMALES = "price_nb_decimales";
    public static final String ID_MARQUE = "id_marque";
    public static final String ID_VALORISATION = "id_valorisation";
    public static final String ID_FOURNISSEUR = "id_fournisseur";
    public static final String PA_FOURNISSEUR_TTC = "pa_fournisseur_ttc";
    public static final String PA_FOURNISSEUR_HT = "pa_fournisseur_ht";
    /**
     * The constant's value is the column pa_pmp_ht; getPaPMP and setPaPMP read and write that
     * column.
     */
    public static final String PA_PMP_TTC = "pa_pmp_ht";
    public static final String ID_CATALOGUE_CATEGORIE = "id_catalogue_categorie";
    /**
     * Holds the non-main category ids, either as a JSON array or as a bare comma list that
     * parseNonMainCategs wraps in brackets; onLoadedFromDatabase overwrites it with the main
     * category id.
     */
    public static final String ID_CATALOGUE_CATEGORIES = "id_catalogue_categories";
    public static final String LISTE_TAXES_ACHAT = "liste_taxes_achat";
    public static final String GESTION_STOCK = "gestion_stock";
    public static final String LISTE_REAPPRO = "liste_reappro";
    public static final String LISTE_COMPOSANTS = "liste_composants";
    public static final String ID_DECLINAISON_GROUPE = "id_declinaison_groupe";
    public static final String STATUT_DECLINAISON = "statut_declinaison";
    public static final String STATUT_DISPO = "statut_dispo";
    /**
     * The stored value is either one zone id or a JSON array of ids; getIdZones handles both forms
     * and setIdZones always writes an array.
     */
    private static final String ID_PREPARATION_ZONE = "id_preparation_zone";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String VE_EDIT_PRIX = "ve_edit_prix";
    public static final String VE_EDIT_TVA = "ve_edit_tva";
    public static final String VE_EDIT_LIB = "ve_edit_lib";
    public static final String VE_EDIT_QTE = "ve_edit_qte";
    public static final String VE_EDIT_DESCRIPTION = "ve_edit_description";
    public static final String VE_CONSULTABLE = "ve_consultable";
    public static final String VE_ARTICLE_INCONNU = "ve_article_inconnu";
    public static final String VE_NO_LOAD = "ve_no_load";
    public static final String VE_ALLOW_RETOURS = "ve_allow_retours";
    public static final String CARAC = "caracs";
    public static final String PRINCIPALS = "principals";
    public static final String PIECES = "pieces";
    public static final String DATE_DEBUT_DISPO = "date_debut_dispo";
    public static final String DATE_FIN_DISPO = "date_fin_dispo";
    public static final String SYSTEME = "systeme";
    public static final String POIDS = "poids";
    public static final String CHAMPS_EXTERNES = "champs_externes";
    public static final String NOTE_ARTICLE = "note_article";
    public static final String VALEUR_HT = "valeur_ht";
    public static final String ARTICLE_COMPOSITION = "article_composition";
    public static final String GESTION_SN = "gestion_sn";
    /**
     * getGestionSN returns one of these three codes; haveGestionSNSerie compares against 1 and
     * haveGestionSNLot against 2.
     */
    public static final int GESTION_SN_SERIAL_NONE = 0;
    public static final int GESTION_SN_SERIAL_NUMBER = 1;
    public static final int GESTION_SN_LOT_NUMBER = 2;
    public static final String CODE_BARRE_LMB = "code_barre_lmb";
    public static final String ID_ARTICLE_COMPOSITION = "id_article_composition";
    public static final String ID_ART_CATEG_GENERAL = "id_art_categ_general";
    public static final String GESTION_SN_OBLIGATOIRE = "gestion_sn_obligatoire";
    public static final String GESTION_SN_FORMAT = "gestion_sn_format";

    /**
     * The simple status is an empty string while the other two are ints: isSimple tests for an
     * empty stored string and checkParams writes this value when the column is blank.
     */
    public static final String STATUT_SIMPLE = "";
    public static final int STATUT_CHILD = 1;
    public static final int STATUT_PARENT = 2;

    /**
     * Created by every constructor and replaced by forceTarif or by the Parcel constructor; every
     * price, VAT and tax accessor goes through it with this article's key.
     */
    private ArticleTarifsManager tarifsManager;
    private LMDocument.MODE_CALCUL mode_calcul;
    /**
     * Filled by loadPromo for the document's current tariff, or by forcePromo; getPromo(idTarif)
     * reuses it only when its tariff id matches.
     */
    private LMBPromo promo;

    /**
     * A null value in these three fields means not loaded yet: the matching getters query the
     * database on first access, and initCaracs sets empty values so that no query runs.
     */
    private Declinaison declinaisons;
    private List<ArticleCarac> lstCaracs;
    private List<OptionPersonnalisationVente> lstOptions;

    /**
     * Created on the first call to getCodeBarresSupp with the argument 20000 passed to
     * CachedValue.
     */
    private Utils.CachedValue<List<String>> codeBarresSupp;

    public LMBArticle() {
        super();
        tarifsManager = new ArticleTarifsManager();
    }

    public ArticleTarifsManager getTarifsManager() {
        return tarifsManager;
    }

    public void setTarifsManager(ArticleTarifsManager tarifsManager) {
        this.tarifsManager = tarifsManager;
    }

    /**
     * Builds an article that holds only its key; getters such as getQteNbDecimales, getGestionSN
     * or getVeAllowRetours then fetch their column from the database on demand.
     */
    public LMBArticle(long idArticle) {
        super();
        setKeyValue(idArticle);
        tarifsManager = new ArticleTarifsManager();
    }

    /**
     * The map is handed to the LMBMetaModel constructor as the column data, for example one row
     * returned by a query or the map copied from another article in addVariante.
     */
    public LMBArticle(HashMap<String, Object> datas) {
        super(datas);
        tarifsManager = new ArticleTarifsManager();
    }

    /**
     * Files the tarif under the current key, so the key must be set before this is called if the
     * tarif is to match later lookups.
     */
    public void putArticleTarif(ArticleTarif arcticleTarif) {
        tarifsManager.put(getKeyValue(), arcticleTarif);
    }

    public List<ArticleTarif> getArticleTarifs() {
        return tarifsManager.getArticleTarifs();
    }

    /**
     * Lists the columns written to the articles row. Data such as caracs, liaisons, pieces and
     * categories is not listed here and is stored through saveCaracs and the extra insert or
     * update lists instead.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{ LIBELLE, LIBELLE_ASCII, REFERENCE1, REFERENCE2, CODE_BARRE1, CODE_BARRE2, CODE_BARRE3, DESCRIPTION, NOTE_INTERNE, ID_MARQUE, PA_FOURNISSEUR_HT, PA_FOURNISSEUR_TTC, PA_PMP_TTC, LISTE_TAXES_ACHAT, QTE_NB_DECIMALES, ID_VALORISATION, PRICE_NB_DECIMALES, GESTION_STOCK, LISTE_REAPPRO, LISTE_COMPOSANTS, STATUT_DECLINAISON, ID_DECLINAISON_GROUPE, STATUT_DISPO, DATE_DEBUT_DISPO, DATE_FIN_DISPO, VE_EDIT_LIB, VE_EDIT_QTE, VE_EDIT_DESCRIPTION, VE_EDIT_PRIX, VE_EDIT_TVA, VE_ARTICLE_INCONNU, CHAMPS_EXTERNES, REF_ERP, SYSTEME, POIDS, NOTE_ARTICLE, ID_FOURNISSEUR, VALEUR_HT, CODE_BARRE_LMB, ID_ARTICLE_COMPOSITION, GESTION_SN, ORDRE_PREPARATION, getUuidCol(), ID_PREPARATION_ZONE, VE_ALLOW_RETOURS, ID_ART_CATEG_GENERAL, GESTION_SN_OBLIGATOIRE, GESTION_SN_FORMAT};
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getBarCodeColName() {
        return CODE_BARRE_LMB;
    }

    @Override
    public String getBarCodeType() {
        return LMBCodeBarreIndex.CodeBarreTypes.article.type;
    }

    @Override
    public String getIdBarCode() {
        return LMBCodeBarreIndex.CodeBarreTypes.article.id;
    }

    /**
     * The interface barcode is code_barre1, while getBarCodeColName points at code_barre_lmb,
     * which onSaved fills in.
     */
    @Override
    public String getCodeBarre() {
        return getCodeBarre1();
    }

    /**
     * The body is empty, so calling this through WithBarCode changes no data; use setCodeBarre1 to
     * change the barcode.
     */
    @Override
    public void setCodeBarre(String code) {
    }

    public String getCodeBarreLmb() {
        return getDataAsString(CODE_BARRE_LMB);
    }

    /**
     * A key of -1 together with a new uuid makes the next save insert a new row instead of
     * updating the source article.
     */
    public void duplicate() {
        this.setKeyValue(-1);
        this.recreateUuidLm();
    }

    /**
     * The cache is built on the first call; its inject reads the key when it runs, so a later key
     * change is taken into account when the cache next refreshes.
     */
    public List<String> getCodeBarresSupp() {
        if (codeBarresSupp == null) {
            codeBarresSupp = new Utils.CachedValue<List<String>>(20000) {
                @Override
                public List<String> inject() {
                    return QueryExecutor.rawSelectValues("SELECT code_barre FROM articles_codebarres_supp WHERE id_article = " + getKeyValue());
                }
            };
        }
        return codeBarresSupp.get();
    }

    /**
     * The body is empty because caracs are loaded lazily by getLstCaracs, getLstOptions and
     * getDeclinaisons.
     */
    @Override
    public void loadCaracs() {
    }

    /**
     * Delegates to the permission_edit_perso_option check, which receives the whole article.
     */
    public HashMap<Long, List<LMBPermission>> getPermToEditCaracs() {
        return EffetArticleCheck.permission_edit_perso_option.getCaracAndPerms(this);
    }

    /**
     * Delegates to the permission_change_condition_vente check, which receives only this article's
     * key.
     */
    public HashMap<Long, EffetArticleCheck.PermForCaracAndValue> getPermToSetCaracValue(){
        return EffetArticleCheck.permission_change_condition_vente.getPermForCaracValue(getKeyValue());
    }

    /**
     * Recreates the manager when it is null, which can happen when a Parcel carried no manager,
     * and then reloads every tarif stored for the key.
     */
    public void loadTarifs() {
        if (tarifsManager == null) {
            tarifsManager = new ArticleTarifsManager();
        }
        tarifsManager.loadArticleTarifs(getKeyValue());
    }

    public void forcePromo(LMBPromo promo) {
        this.promo = promo;
    }

    /**
     * Replaces the manager, so any tarifs already loaded are dropped and only the given tarif
     * remains.
     */
    public void forceTarif(ArticleTarif tarif) {
        tarifsManager = new ArticleTarifsManager();
        tarifsManager.forceTarif(tarif);
    }

    /**
     * Starts from a copy of all column data and adds stock figures, serial stocks, tarifs and
     * caracs. For example, stock 3 holding 5 units with a minimum of 1 adds stock3=5 and
     * stock3min=1.
     */
    @Override
    public Map<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>(getAllDatas());

        Map<Long, StocksHolder.LMBStockArticle> datas = StocksHolder.getStocksArticle(getKeyValue());

        for (Map.Entry<Long, StocksHolder.LMBStockArticle> data : datas.entrySet()) {
            StocksHolder.LMBStockArticle stock = data.getValue();
            params.put("stock" + stock.idStock, stock.qte);
            params.put("stock" + stock.idStock + "min", stock.qteMin);
        }

        // Groups the serial stocks as stock id → serial → quantity; for example two serials in
        // stock 2 give {2:{"A":1,"B":3}}, which is then turned into JSON.
        HashMap<Long, HashMap<String, BigDecimal>> serials = new HashMap<>();

        List<StocksHolder.LMBStockArticleSN> stockArticleSNS = StocksHolder.getStocksArticleSN(this);
        for (StocksHolder.LMBStockArticleSN stockArticleSN : stockArticleSNS) {
            if (!serials.containsKey(stockArticleSN.idStock)) {
                serials.put(stockArticleSN.idStock, new HashMap<String, BigDecimal>());
            }
            serials.get(stockArticleSN.idStock).put(stockArticleSN.serial, stockArticleSN.qte);
        }
        params.put("serials", JsonUtils.mapToJSON(serials));
        params.put("liste_tarifs", tarifsManager.toJSONArray());
        params.put("caracs", getCaracsArrayForEDI());
        return params;
    }

    /**
     * Maps statut_declinaison to a reference-type code: child gives 8, parent gives 11, and
     * anything else, including a simple article, gives 1.
     */
    @Override
    public int getIdRefType() {
        switch (getDataAsInt(STATUT_DECLINAISON)) {
            case STATUT_CHILD:
                return 8;
            case STATUT_PARENT:
                return 11;
            default:
                return 1;
        }
    }

    /**
     * Nothing happens when the promotions feature is off, so promo keeps whatever forcePromo set,
     * or null.
     */
    private void loadPromo() {
        if (Fonctionnalites.tarifs.tarifsPromotions.get()) {
            promo = LMBPromo.selectPromoFor(getKeyValue(), DocHolder.getInstance().getCurrentIdTarif());
        }
    }

    public LMBPromo getPromo() {
        return promo;
    }

    /**
     * Returns the cached promo only when it belongs to idTarif; otherwise it queries on every call
     * and does not cache the result.
     */
    public LMBPromo getPromo(long idTarif) {
        if (promo != null && promo.getIdTarif() == idTarif) {
            return promo;
        }
        return LMBPromo.selectPromoFor(getKeyValue(), idTarif);
    }

    public boolean hasPromo() {
        return hasPromo(DocHolder.getInstance().getCurrentIdTarif());
    }

    /**
     * Returns false whenever the promotions feature is off, even if a promo was forced. When the
     * feature is on, a cached promo for the tariff is enough; otherwise the database is asked.
     */
    public boolean hasPromo(long idTarif) {
        if (Fonctionnalites.tarifs.tarifsPromotions.get()) {
            if ((promo != null && promo.getIdTarif() == idTarif) || LMBPromo.hasPromoFor(getKeyValue(), idTarif)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the cached promo whatever its tariff; without one, the detail is a standard tarif with
     * id 1.
     */
    public DetailPuObject getInitialDetailPu() {
        LMBPromo promo = getPromo();
        if(promo != null){
            return new DetailPuObject.TarifPromo(promo.getDataAsLong("id_article_promo"));
        }
        return new DetailPuObject.TarifStandart(1L);
    }

    /**
     * A negative count means unknown: for a saved article the column is read once and cached, and
     * 2 is used if it is still negative. For example, key 12 holding -1 leads to one query; if the
     * query also gives -1, the method returns 2.
     */
    public int getQteNbDecimales() {
        int nbDecimales = getDataAsInt(QTE_NB_DECIMALES);
        if (nbDecimales < 0 && getKeyValue() > 0) {
            nbDecimales = QueryExecutor.rawSelectInt("SELECT "+QTE_NB_DECIMALES+" FROM "+SQL_TABLE+" WHERE "+PRIMARY+" = " + getKeyValue());
            setData(QTE_NB_DECIMALES, nbDecimales);
        }
        if (nbDecimales < 0) {
            nbDecimales = 2;
        }
        return nbDecimales;
    }

    public void setQteNbDecimales(int qtenb) {
        setData(QTE_NB_DECIMALES, qtenb);
    }

    /**
     * Works like getQteNbDecimales, but GetterUtil maps a missing column value to -1, so that case
     * also falls back to 2.
     */
    public int getPriceNbDecimales() {
        int nbDecimales = getDataAsInt(PRICE_NB_DECIMALES);
        if (nbDecimales < 0 && getKeyValue() > 0) {
            nbDecimales = GetterUtil.getInt(QueryExecutor.rawSelectValue("SELECT "+PRICE_NB_DECIMALES+" FROM "+SQL_TABLE+" WHERE "+PRIMARY+" = " + getKeyValue()), -1);
            setData(PRICE_NB_DECIMALES, nbDecimales);
        }
        if (nbDecimales < 0) {
            nbDecimales = 2;
        }
        return nbDecimales;
    }

    public void setPriceNbDecimales(int nb) {
        setData(PRICE_NB_DECIMALES, nb);
    }

    /**
     * Follows the current document's calculation mode and returns the current tariff's unit price
     * with no promo applied.
     */
    public BigDecimal getPriceWithoutPromo(){
        if(DocHolder.getInstance().getCurrentModeCalcul().equals(LMDocument.MODE_CALCUL.TTC)){
            return getPuTTC();
        } else {
            return getPuHT();
        }
    }

    public BigDecimal getCurrentPrice() {
        return getCurrentPrice(DocHolder.getInstance().getCurrentIdTarif());
    }

    public BigDecimal getCurrentPrice(LMBPromo promo) {
        return getCurrentPrice(DocHolder.getInstance().getCurrentIdTarif(), promo);
    }

    public BigDecimal getCurrentPrice(long idTarif) {
        return getCurrentPrice(idTarif, getPromo(idTarif));
    }

    public BigDecimal getCurrentPrice(long idTarif, LMBPromo promo) {
        return getCurrentPrice(idTarif, promo, BigDecimal.ONE);
    }

    public BigDecimal getCurrentPrice(long idTarif, BigDecimal qte) {
        return getCurrentPrice(idTarif, getPromo(idTarif), qte);
    }

    /**
     * A promo amount takes priority whatever the calculation mode. Otherwise the tarif is looked
     * up with qte.intValue(), which truncates, so 2.7 looks up quantity 2. The result is rounded
     * HALF_UP to the price decimals, so 12.345 with 2 decimals gives 12.35.
     */
    public BigDecimal getCurrentPrice(long idTarif, LMBPromo promo, BigDecimal qte) {
        BigDecimal tarif_prom = BigDecimal.ZERO;
        if (promo != null) {
            tarif_prom = promo.getAmt();
            return tarif_prom.setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
        }

        if (LMDocument.MODE_CALCUL.getCurrent() == LMDocument.MODE_CALCUL.TTC) {
            tarif_prom = tarifsManager.get(this.getKeyValue(), idTarif, qte.intValue()).getPuTTC();
        }else{
            tarif_prom = tarifsManager.get(this.getKeyValue(), idTarif, qte.intValue()).getPuHT();
        }
        return tarif_prom.setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
    }

    /**
     * Returns the TTC unit price of the current tariff whatever the calculation mode, and never
     * looks at promos.
     */
    public BigDecimal getNativePuProm() {
        return tarifsManager.get(this.getKeyValue(), DocHolder.getInstance().getCurrentIdTarif()).getPuTTC().setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
    }

    public BigDecimal getNativePuProm(long idTarif) {
        return tarifsManager.get(this.getKeyValue(), idTarif).getPuTTC().setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
    }

    /**
     * Reads the VAT of the current document tariff entry only.
     */
    public LMBTaxe getTVA() {
        return tarifsManager.get(this.getKeyValue(), DocHolder.getInstance().getCurrentIdTarif()).getTva();
    }

    public List<LMBTaxe> getTaxes() {
        return tarifsManager.get(getKeyValue(), DocHolder.getInstance().getCurrentIdTarif()).getTaxes();
    }

    @Override
    public String getEvtModelName() {
        return "article";
    }

    public boolean isParent() {
        return STATUT_PARENT == getDataAsInt(STATUT_DECLINAISON);
    }

    public boolean isChild() {
        return STATUT_CHILD == getDataAsInt(STATUT_DECLINAISON);
    }

    /**
     * Compares the raw string, so only an empty status counts as simple; checkParams stores the
     * empty status when the column is blank.
     */
    public boolean isSimple() {
        return getDataAsString(STATUT_DECLINAISON).isEmpty();
    }

    /**
     * A value of 2 in any of the five edit columns means the cashier must edit that field;
     * setDatasMustBeEdited writes 2 to all five, or 1 to all five.
     */
    public boolean isMustBeEdited() {
        if (getDataAsInt(VE_EDIT_LIB) == 2)
            return true;
        if (getDataAsInt(VE_EDIT_DESCRIPTION) == 2)
            return true;
        if (getDataAsInt(VE_EDIT_PRIX) == 2)
            return true;
        if (getDataAsInt(VE_EDIT_TVA) == 2)
            return true;
        if (getDataAsInt(VE_EDIT_QTE) == 2)
            return true;

        return false;
    }

    public void setDatasMustBeEdited(boolean mustBeEdited) {
        setVeEditLib(mustBeEdited ? 2 : 1);
        setVeEditQte(mustBeEdited ? 2 : 1);
        setVeEditPrix(mustBeEdited ? 2 : 1);
        setVeEditTVA(mustBeEdited ? 2 : 1);
        setVeEditDescription(mustBeEdited ? 2 : 1);
    }

    /**
     * An empty list returns before anything is queued. Each serial's quantity is negated and added
     * to the serial stock of the current stock; the update is queued only when doSend is true.
     */
    public void decrementStockSN1ThenUpdate(List<LMBDocLineVente.VentesContenuSN> serials, boolean doSend) {
        if (serials.isEmpty()) return;
        for (LMBDocLineVente.VentesContenuSN serial : serials) {
            addStockSerial(serial.serial, serial.qte.negate());
        }
        if (doSend) {
            MetaFront.queueUpdateOperation(this, true);
        }
    }

    public void decrementStock1IfAllowedThenUpdate(BigDecimal qte) {
        decrementStock1IfAllowedThenUpdate(qte, true);
    }

    /**
     * The article's own stock moves only when stock management is on. Each component is then
     * decremented by its quantity per unit times qte; for example 2 per unit with 3 sold gives 6.
     * The recursive calls always use doSend true, and components that cannot be found are skipped.
     */
    public void decrementStock1IfAllowedThenUpdate(BigDecimal qte, boolean doSend) {
        if (haveGestionStock()) {
            addStock(qte.negate());
            if (doSend) {
                MetaFront.queueUpdateOperation(this, true);
            }

            Log_Dev.vente.d(LMBArticle.class, "decrementStock1IfAllowedThenUpdate", "Décrémentation du stock de l'article simple : " + getLibelle() + " valeur : " + qte.negate());
        }
        LongSparseArray<BigDecimal> listComposants = getListComposants();
        if (listComposants.size() > 0) {
            Log_Dev.vente.d(LMBArticle.class, "decrementStock1IfAllowedThenUpdate", "Décrémentation du stock de l'article simple composé : " + getLibelle() + " valeur : " + qte.negate());
            for (int i = 0; i < listComposants.size(); i++) {
                LMBArticle article = (LMBArticle) UIFront.getById(LMBArticle.class, listComposants.keyAt(i));
                if (article != null) {
                    article.decrementStock1IfAllowedThenUpdate(listComposants.valueAt(i).multiply(qte));
                }
            }
        }
    }

    /**
     * Reads encaissement_libre from the data map; this key is not one of the columns in
     * getDBModel, so it is only present when a caller has set it.
     */
    public boolean isEncaissementLibre() {
        return GetterUtil.getBoolean(getDataAsBoolean("encaissement_libre"), false);
    }

    /**
     * After the base delete, also removes this article's favourites and carac rows by direct SQL.
     */
    @Override
    public void onDeleted() {
        super.onDeleted();
        DatabaseMaster.getInstance().execSQL("delete from articles_favoris where " + PRIMARY + " = " + getKeyValue());
        String where = PRIMARY + " = " + getKeyValue();
        int deleted = DatabaseMaster.getInstance().delete("articles_caracs", where);
        Log_Dev.article.d(getClass(), "onDeleted", "On article deleted : " + deleted + " article caracs has been deleted");
    }

    /**
     * Saves the parent first. Each child then takes the parent's unit prices for the current
     * tariff, its category, supplier, description, brand and a copy of its carac list, and gets a
     * label made of the parent label plus its own variant values, before the child is saved and
     * sent.
     */
    public void updateArticleAndChilds() {
        this.saveAndSend();
        if (isParent()) {
            List<LMBArticle> listChilds = getChildren();
            BigDecimal puTTC = getPuTTC();
            BigDecimal puHT = getPuHT();
            LMBCategArticle categArticle = this.getCateg();
            long idFournisseur = this.getIdFournisseur();
            String description = this.getDescription();
            for (LMBArticle child : listChilds) {
                child.setPuHT(puHT);
                child.setPuTTC(puTTC);
                child.setCategCategorie(categArticle);
                child.setIdFournisseur(idFournisseur);
                child.setDescription(description);
                child.setLibelle(generateLib(this.getLibelle(), child));
                child.setIdMarque(this.getIdMarque());
                child.setListCaracs(new ArrayList<>(this.getArticleCaracs()));
                child.saveAndSend();
            }
        }
    }

    /**
     * Concatenates without a separator; any spacing comes from getValuesAsString.
     */
    private static String generateLib(String parentLib, LMBArticle child) {
        return parentLib + child.getDeclinaisons().getValuesAsString();
    }


    public LMBDeclinaisonGroupe getDeclinaisonGroupe() {
        // Looks up the group by the id_declinaison_groupe column; simple articles have no valid id
        // there, so what is returned depends on getById.
        return (LMBDeclinaisonGroupe) UIFront.getById(new LMBSimpleSelectById(LMBDeclinaisonGroupe.class, getDataAsLong(ID_DECLINAISON_GROUPE)));
    }

    public void addPhoto(String imgUri) {
        if (!imgUri.startsWith("file://")) {
            imgUri = "file://" + imgUri;
        }
        final LMBArticle base = this;
        LMBImageLoader.getInstance().loadImage(imgUri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                final LMBArticlePhoto fap = new LMBArticlePhoto();

                fap.setData("url", "");
                fap.setData("id_article", base.getKeyValue());
                fap.setData("type_mime", "image/png");

                new LMBImageSaver(fap, loadedImage, true).executeSync();

                refreshFicheArticlePhoto();
                fap.save();
            }
        });
    }

    /**
     * Permet de retourner l'article mère associé à l'article.
     * L'article peut être de type "principal" donc il retourne lui-même.
     * Sinon il retourne l'article mère du groupe de déclinaison
     * @return article mère
     */
    public LMBArticle getArticleParent() {
        // Walks to the parent through the variant group, so the database is queried each time a
        // non-parent calls this.
        if (isParent()) {
            return this;
        } else {
            LMBDeclinaisonGroupe group = getDeclinaisonGroupe();
            if (group != null)
                return group.getArticleParent();
            else
                return null;
        }
    }

    /**
     * Permet de récupérer l'identifiant de l'article mère du groupe de déclinaison.
     * Retourne -1 si l'article est lui-même principal ou s'il n'a pas de groupe
     * @return id
     */
    public long getIdParent() {
        // The null check covers the group only; if the group returns no parent article, the
        // chained getKeyValue call would fail.
        if (isParent()) {
            return -1;
        } else {
            LMBDeclinaisonGroupe group = getDeclinaisonGroupe();
            if (group != null)
                return group.getArticleParent().getKeyValue();
            else
                return -1;
        }
    }

    /**
     * Permet d'obtenir tous les articles enfants de l'articles principal symbolisé par cet article.
     * Si l'article n'est pas principal et donc ne représente pas un groupe de déclinaison alors il
     * return un tableau vide
     * @return liste article fils
     */
    public List<LMBArticle> getChildren() {
        // A parent whose group cannot be loaded gets an empty list, the same as a non-parent.
        if (isParent()) {
            LMBDeclinaisonGroupe group = getDeclinaisonGroupe();
            if (group != null)
                return group.getAllChildsOfThisGroupe();
            else
                return new ArrayList<LMBArticle>();
        } else {
            return new ArrayList<LMBArticle>();
        }
    }

    /**
     * For a parent, the query also matches the children of its group. Sorting statut_declinaison
     * descending puts the parent's own photos (2) ahead of the children's (1), and limit 1 keeps
     * only the first. Returns null when no photo exists.
     */
    public LMBArticlePhoto getPhoto() {
        String query = "SELECT ap.* FROM articles a JOIN articles_photos ap ON a.id_article = ap.id_article " +
                "WHERE a.id_article = " + getKeyValue();

        if (isParent()) {
            query += " OR ( a.id_declinaison_groupe = " + getIdDeclinaisonGroupe() + " AND a.statut_declinaison = 1)";
        }
        query += " ORDER BY a.statut_declinaison DESC";

        List<LMBArticlePhoto> result = UIFront.getListOf(LMBArticlePhoto.class, query + " limit 1");

        LMBArticlePhoto photoArticle = null;
        if (!result.isEmpty()) {
            photoArticle = result.get(0);
        }

        return photoArticle;

    }

    /**
     * An unsaved article (key 0 or less) has no photos, so no query is run.
     */
    public List<LMBArticlePhoto> getArticlePhotos() {
        if (getKeyValue() <= 0)
            return new ArrayList<>();

        SearchEngine engine = new SearchEngine();
        engine.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(getKeyValue())));
        return UIFront.getListOf(new LMBSimpleSelect(LMBArticlePhoto.class, engine.generateWhereClause()));
    }

    /**
     * Sets empty, non-null lists so that the lazy getters no longer load from the database; use
     * this before building caracs for a new article.
     */
    public void initCaracs() {
        lstCaracs = new ArrayList<>();
        lstOptions = new ArrayList<>();
        declinaisons = new Declinaison();
    }

    public void addCarac(LMBCaracteristique carac, String valeur) {
        getLstCaracs().add(new ArticleCarac(carac, valeur));
    }
    /**
     * Sets the value on the edited object and on the first list entry whose carac is equal; later
     * duplicates are left unchanged.
     */
    public void updateCaracValue(ArticleCarac edit, String value){
        edit.setValue(value);
        for(ArticleCarac article : getListOfCaracs()){
            if(article.getCarac().equals(edit.getCarac())){
                article.setValue(value);
                return;
            }
        }
    }

    public void removeAllCaracs(){
        getLstCaracs().clear();
    }

    /**
     * Matches on carac id and stops after the first removal, which also avoids changing the list
     * while the loop is still iterating it.
     */
    public void removeCarac(final LMBCaracteristique carac) {
        for( ArticleCarac article : getListOfCaracs()){
            if(article.getIdCarac() == carac.getKeyValue()){
                lstCaracs.remove(article);
                break;
            }
        }
    }

    public void addVariante(LMBCaracteristique carac, String valeur) {
        addVariante(new ArticleCarac(carac, valeur));
    }

    /**
     * Only a simple article can become a variant group. The group is saved before setParent so
     * that its key exists to be written into this article. The copy a2 gets key -1 so that it is
     * inserted as a new child, and it is saved before the parent itself.
     */
    public void addVariante(ArticleCarac articleCarac) {
        if (isParent() || isChild()) return;
        LMBDeclinaisonGroupe groupe = new LMBDeclinaisonGroupe(this);

        ArticleDeclinaison articleDeclinaison = new ArticleDeclinaison(articleCarac.getCarac());
        articleDeclinaison.addValue(articleCarac.getValue());
        List<ArticleDeclinaison> list = new ArrayList<>();
        list.add(articleDeclinaison);
        groupe.setArticleDeclinaisons(list);

        Declinaison decli = new Declinaison();
        decli.addSingleValue(articleCarac);

        groupe.save();

        LMBArticle a2 = new LMBArticle(getAllDatas());
        a2.setKeyValue(-1);

        setParent(groupe);

        a2.setChildOf(groupe, this, decli);
        a2.saveAndSend();
        saveAndSend();
    }

    /**
     * A parent does not manage stock; its children do, as setChildOf shows.
     */
    public void setParent(LMBDeclinaisonGroupe declinaisonGroupe) {
        setData(ID_DECLINAISON_GROUPE, declinaisonGroupe.getKeyValue());
        setData(STATUT_DECLINAISON, STATUT_PARENT);
        setGestionStock(false);
    }

    /**
     * The child label is the parent label followed by the variant values, the same rule that
     * generateLib applies.
     */
    public void setChildOf(LMBDeclinaisonGroupe declinaisonGroupe, LMBArticle parent, Declinaison declinaison) {
        setData(ID_DECLINAISON_GROUPE, declinaisonGroupe.getKeyValue());
        setData(STATUT_DECLINAISON, STATUT_CHILD);
        String lib = parent.getLibelle() + declinaison.getValuesAsString();
        setLibelle(lib);
        setGestionStock(true);
        setDeclinaisons(declinaison);
    }

    /**
     * Only a child is detached; a parent keeps its group and status.
     */
    public void setSimple() {
        if (isChild()) {
            setData(ID_DECLINAISON_GROUPE, "");
            setData(STATUT_DECLINAISON, "");
        }
    }

    public String getCaracValue(LMBCaracteristique caracteristique) {
        return getDeclinaisons().getValueFor(caracteristique);
    }

    /**
     * Returns null when the row is missing. A value written as "[a, b]" gives [a, b]; any other
     * value gives a one-element list. The split is on ", ", so a value that itself contains ", "
     * is split too.
     */
    public List<String> getCaracValues(long idCarac) {
        String allValeurs = QueryExecutor.rawSelectValue("SELECT valeur FROM articles_caracs WHERE id_article = " + getKeyValue() + " AND id_carac = " + idCarac);
        if (allValeurs == null)
            return null;

        //Est-ce que la valeur est un array ? Si oui transformer la chaine en vrai tableau Java
        if (allValeurs.startsWith("[") && allValeurs.endsWith("]")) {
            String arrayValues = allValeurs.substring(1, allValeurs.length() - 1);
            return new ArrayList<>(Arrays.asList(arrayValues.split(", ")));
        } else {
            List<String> retour = new ArrayList<>();
            retour.add(allValeurs);
            return retour;
        }
    }

    /**
     * Reads the value as a JSON array. If parsing fails the raw text is split on ';', so
     * "red;blue" gives [red, blue]; a missing row gives null.
     */
    public List<String> getOptionValues(long idCarac) {
        String allValeurs = QueryExecutor.rawSelectValue("SELECT valeur FROM articles_option_personnalisation_vente_caracs WHERE id_article = " + getKeyValue() + " AND id_carac = " + idCarac);
        if (allValeurs == null)
            return null;
        try {
            JSONArray array = new JSONArray(allValeurs);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String value = array.getString(i);
                list.add(value);
            }
            return list;
        } catch (JSONException exception) {
            exception.printStackTrace();
            return new ArrayList<>(Arrays.asList(allValeurs.split(";")));
        }
    }

    /**
     * A null tax is ignored; otherwise every loaded tarif gets the tax, not only the current
     * tariff.
     */
    public void upsertTVA(LMBTaxe tvaUsed) {
        if (tvaUsed == null) {
            return;
        }
        List<ArticleTarif> articleTarifs = getArticleTarifs();
        for (ArticleTarif articleTarif : articleTarifs) {
            articleTarif.upsertTVA(tvaUsed);
        }
    }

    /**
     * Only the current document tariff loses its VAT, unlike upsertTVA, which applies to every
     * tarif.
     */
    public void removeTVA() {
        tarifsManager.get(this.getKeyValue(), DocHolder.getInstance().getCurrentIdTarif()).removeTva();
    }

    /**
     * Upper-cases both sides and looks for a substring in the label, both references, the three
     * barcode columns and the description; code_barre_lmb and the extra barcodes are not searched.
     */
    public boolean isMatching(String search) {
        search = search.toUpperCase();
        if (getDataAsString(LIBELLE).toUpperCase().contains(search))
            return true;
        if (getDataAsString(REFERENCE1).toUpperCase().contains(search))
            return true;
        if (getDataAsString(REFERENCE2).toUpperCase().contains(search))
            return true;
        if (getDataAsString(CODE_BARRE1).toUpperCase().contains(search))
            return true;
        if (getDataAsString(CODE_BARRE2).toUpperCase().contains(search))
            return true;
        if (getDataAsString(CODE_BARRE3).toUpperCase().contains(search))
            return true;
        return getDataAsString(DESCRIPTION).toUpperCase().contains(search);
    }

    /**
     * An article is archived when statut_dispo is 0, as archiveArticle sets it.
     */
    public boolean isArchived() {
        return getStatutDispo() == 0;
    }

    /**
     * Takes the list as given without copying it, so later changes made by the caller show through
     * in this article.
     */
    @Override
    public void setListCaracs(List carac) {
        lstCaracs = carac;
    }

    public void setListOption(List<OptionPersonnalisationVente> option) {
        lstOptions = option;
    }

    public void addListOfCaracs(List<ArticleCarac> caracsA) {
        getListOfCaracs().addAll(caracsA);
    }

    public void addListOfOption(List<OptionPersonnalisationVente> options) {
        getLstOptions().addAll(options);
    }

    @Override
    public List<ArticleCarac> getListOfCaracs() {
        return getLstCaracs();
    }

    public List<OptionPersonnalisationVente> getListOfOption() {
        return getLstOptions();
    }

    @Override
    public JSONArray getCaracsArrayForEDI() {
        return caracAndDecliToArray();
    }

    /**
     * Personalisable caracs go to the options list and the others to the carac list. An entry with
     * the same carac id is updated in place; otherwise the new value is cast to that list's type
     * and appended.
     */
    @Override
    public void setCaracValue(ModelCarac newCarac) {
        boolean isOption = newCarac.getCarac().isPersonnalisable();
        List<? extends ModelCarac> listCaracValue = isOption ? getLstOptions() : getLstCaracs();
        for (ModelCarac carac : listCaracValue) {
            if (carac.getIdCarac() == newCarac.getIdCarac()) {
                carac.setValue(newCarac.getValue());
                return;
            }
        }
        /** Si on est pas dans le cas d'une mise a jour alors on ajoute **/
        if (isOption) {
            getLstOptions().add((OptionPersonnalisationVente) newCarac);
        } else {
            getLstCaracs().add((ArticleCarac) newCarac);
        }
    }

    @Override
    public void setCaracValue(LMBCaracteristique carac, String valeur) {
        setCaracValue(new ArticleCarac(carac, valeur));
    }

    /**
     * Declinaison caracs are appended into a copy of the caracs list before saving, so both sets are written
     * to articles_caracs together.
     */
    @Override
    public void saveCaracs(long key) {
        // The options list is written separately, to the option table returned by
        // getOptionTableName.
        List<ArticleCarac> articleCaracList = new ArrayList<>(getLstCaracs());

        if (getDeclinaisons() != null) {
            articleCaracList.addAll(getDeclinaisons().getCaracs());
        }
        ModelCaracManager.saveCaracs(key, getKeyName(), getCaracTableName(), articleCaracList);
        ModelCaracManager.saveCaracs(key, getKeyName(), getOptionTableName(), getLstOptions());
    }

    /**
     * Searches the options list for personalisable caracs and the carac list for the others;
     * returns null when none matches.
     */
    @Override
    public ModelCarac getValueFor(LMBCaracteristique carac) {
        for (ModelCarac modelCarac : carac.isPersonnalisable() ? getLstOptions() : getLstCaracs()) {
            if (modelCarac.getCarac().getKeyValue() == carac.getKeyValue()) {
                return modelCarac;
            }
        }
        return null;
    }


    @Override
    public String getCaracTableName() {
        return "articles_caracs";
    }

    public String getOptionTableName() {
        return "articles_option_personnalisation_vente_caracs";
    }


    /**
     * The first non-empty of reference1 and ref_erp wins; otherwise a zero-padded key is returned.
     */
    public String getRefDependingOnInfos() {
        if (getReference1() != null && !getReference1().isEmpty()) {
            return getReference1();
        } else if (getRefErp() != null && !getRefErp().isEmpty()) {
            return getRefErp();
        } else {
            return generateNiceId();
        }
    }

    /**
     * Left-pads the key with zeros to at least five characters; for example 42 gives "00042", and
     * 123456 stays as "123456".
     */
    public String generateNiceId() {
        String ref = "";
        for (int i = 0; i < 5 - String.valueOf(getKeyValue()).length(); i++) {
            ref += "0";
        }
        ref += String.valueOf(getKeyValue());
        return ref;
    }

    /**
     * A blank where clause from ArticleUtils means no associated articles, so no count query is
     * run.
     */
    public boolean hasAssociatedArticles(){
        String associatedArticleWhereClause = ArticleUtils.getAssociatedArticleWhereClauseFor(this);
        if (StringUtils.isNotBlank(associatedArticleWhereClause)){
            return QueryExecutor.getCountOf(SQL_TABLE, associatedArticleWhereClause) > 0L;
        }
        return false;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_ARTICLE;
    }

    /**
     * An unsaved article returns false without querying; otherwise it counts option rows for the
     * key.
     */
    public boolean hasCaracOptionPersonnalisation() {
        if (getKeyValue() <= 0)
            return false;
        long count = QueryExecutor.getCountOf(getOptionTableName(), LMBArticle.PRIMARY + " = " + getKeyValue());
        return count > 0;
    }


    //<editor-fold desc="Limitable">
    @Override
    public String getModeleName(Context context) {
        return context.getString(R.string.limit_articles);
    }

    @Override
    public String getRefLimitationBDD() {
        return "limit.nb_articles";
    }
    //</editor-fold>

    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        List<LMBExtraInsert> result = new ArrayList<>();

        List<ContentValues> valuesLiaisons = getExtraValuesLiaisons();
        for (int i = 0; i < valuesLiaisons.size(); i++) {
            LMBExtraInsert insert = new LMBExtraInsert(LiaisonsArticles.LIAISONS_TABLE, valuesLiaisons.get(i));
            result.add(insert);
        }

        List<ContentValues> valuesCategs = getExtraValuesCategories();
        for (int i = 0; i < valuesCategs.size(); i++) {
            LMBExtraInsert insert = new LMBExtraInsert(CategoriesArticles.CATEGORIES_TABLE, valuesCategs.get(i));
            result.add(insert);
        }

        QueryExecutor.rawQuery("DELETE FROM " + CategoriesArticles.CATEGORIES_TABLE + " WHERE " + CategoriesArticles.ID_ARTICLE + " = " + getKeyValue());
        QueryExecutor.rawQuery("DELETE FROM " + LiaisonsArticles.LIAISONS_TABLE + " WHERE " + LiaisonsArticles.ID_ARTICLE + " = " + getKeyValue());

        return result;
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        List<LMBExtraUpdate> result = new ArrayList<>();

        List<ContentValues> valuesLiaisons = getExtraValuesLiaisons();
        for (int i = 0; i < valuesLiaisons.size(); i++) {
            LMBExtraUpdate update = new LMBExtraUpdate(LiaisonsArticles.LIAISONS_TABLE, valuesLiaisons.get(i), LiaisonsArticles.ID_ARTICLE, getKeyValue());
            result.add(update);
        }

        List<ContentValues> valuesCategs = getExtraValuesCategories();
        for (int i = 0; i < valuesCategs.size(); i++) {
            LMBExtraUpdate update = new LMBExtraUpdate(CategoriesArticles.CATEGORIES_TABLE, valuesCategs.get(i), CategoriesArticles.ID_ARTICLE, getKeyValue());
            result.add(update);
        }

        Map<Long, StocksHolder.LMBStockArticle> stocksArticles = StocksHolder.getStocksArticle(getKeyValue());
        for (Map.Entry<Long, StocksHolder.LMBStockArticle> stockArticleEntry : stocksArticles.entrySet()) {
            StocksHolder.LMBStockArticle stockArticle = stockArticleEntry.getValue();
            ContentValues datas = StocksHolder.LMBStockArticle.getContentValues(stockArticle);
            LMBExtraUpdate update = new LMBExtraUpdate("stocks_articles", datas, "id_article", getKeyValue(), stockArticle);
            result.add(update);
        }

        List<StocksHolder.LMBStockArticleSN> stocksArticlesSN = StocksHolder.getStocksArticleSN(this);
        for (StocksHolder.LMBStockArticleSN stockHolder : stocksArticlesSN) {
            ContentValues datas = StocksHolder.LMBStockArticleSN.getContentValues(stockHolder);
            LMBExtraUpdate update = new LMBExtraUpdate("stocks_articles_sn", datas, "id_article", getKeyValue(), stockHolder);
            result.add(update);
        }

        QueryExecutor.rawQuery("DELETE FROM " + CategoriesArticles.CATEGORIES_TABLE + " WHERE " + CategoriesArticles.ID_ARTICLE + " = " + getKeyValue());
        QueryExecutor.rawQuery("DELETE FROM " + LiaisonsArticles.LIAISONS_TABLE + " WHERE " + LiaisonsArticles.ID_ARTICLE + " = " + getKeyValue());


        return result;
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        List<LMBExtraDelete> result = new ArrayList<>();
        result.add(new LMBExtraDelete(LiaisonsArticles.LIAISONS_TABLE, LiaisonsArticles.ID_ARTICLE, getKeyValue()));
        result.add(new LMBExtraDelete(LMBArticlePiece.SQL_TABLE, LMBArticlePiece.ID_ARTICLE, getKeyValue()));
        result.add(new LMBExtraDelete(CategoriesArticles.CATEGORIES_TABLE, CategoriesArticles.ID_ARTICLE, getKeyValue()));
        result.add(new LMBExtraDelete("articles_tarifs", "id_article", getKeyValue()));
        result.add(new LMBExtraDelete("stocks_articles", "id_article", getKeyValue()));
        result.add(new LMBExtraDelete("stocks_articles_sn", "id_article", getKeyValue()));

        return result;
    }


    @Override
    public List<LMBExtraSelect> getExtraSelects() {
        List<LMBExtraSelect> result = new ArrayList<>();
        result.add(new LMBExtraSelect(LiaisonsArticles.LIAISONS_TABLE,
                new String[]{LiaisonsArticles.ID_ARTICLE, LiaisonsArticles.ID_ARTICLE2, LiaisonsArticles.ID_ARTICLE_LIAISON_TYPE, LiaisonsArticles.PARAMS},
                getKeyName(),
                LiaisonsArticles.ID_ARTICLE)
        );
        result.add(new LMBExtraSelect(LMBArticlePiece.SQL_TABLE,
                new String[]{LMBArticlePiece.ID_ARTICLE, LMBArticlePiece.ID_PIECE},
                getKeyName(),
                LMBArticlePiece.ID_ARTICLE)
        );

        result.add(new LMBExtraSelect(CategoriesArticles.CATEGORIES_TABLE,
                new String[]{CategoriesArticles.ID_ARTICLE, CategoriesArticles.ID_CATALOGUE_CATEGORIE, CategoriesArticles.PRINCIPAL},
                getKeyName(),
                CategoriesArticles.ID_ARTICLE)
        );

        // Rapatriement des données de l'arbre des catégories.
		result.add(new LMBExtraSelect("catalogue_categories",
				new String[]{"ordre_general", "profondeur",
						"arbre_gauche", "arbre_droit"},
				CategoriesArticles.CATEGORIES_TABLE + "." + ID_CATALOGUE_CATEGORIE,
				ID_CATALOGUE_CATEGORIE,
				false));


        result.add(new LMBExtraSelect("avis_articles",
                new String[]{"note"},
                getKeyName(),
                "id_article")
        );

        return result;
    }

    @Override
    public void onLoadedFromDatabase() {
        /* LOAD TARIF */
        tarifsManager.loadArticleTarifs(getKeyValue());

        /* LOAD PROMO */
        loadPromo();

        long id = loadIdCateg();
        setData(ID_CATALOGUE_CATEGORIE, id);
        setData(ID_CATALOGUE_CATEGORIES, id);

    }

    public void setModeCalcul(LMDocument.MODE_CALCUL modeCalcul) {
        mode_calcul = modeCalcul;
    }

    public LMDocument.MODE_CALCUL getMode_calcul() {
        return mode_calcul;
    }

    /**
     * The three lazy getters below follow the same rule: a null field triggers one load by key,
     * and later calls return the same list or object, including any changes made to it.
     */
    public Declinaison getDeclinaisons() {
        if (declinaisons == null) {
            declinaisons = Declinaison.loadForArticle(getKeyValue());
            return declinaisons;
        }
        return declinaisons;
    }

    public List<ArticleCarac> getLstCaracs() {
        if (lstCaracs == null) {
            lstCaracs = ArticleCarac.loadForArticle(getKeyValue());
            return lstCaracs;
        }
        return lstCaracs;
    }

    public List<OptionPersonnalisationVente> getLstOptions() {
        if (lstOptions == null) {
            lstOptions = OptionPersonnalisationVente.loadForArticle(getKeyValue());
            return lstOptions;
        }
        return lstOptions;
    }


    /**
     * The variant values come first and the article's caracs are appended after them in one JSON
     * array.
     */
    private JSONArray caracAndDecliToArray() {
        JSONArray caracs = getDeclinaisons().toJsonArray();
        for (ArticleCarac articleCarac : getArticleCaracs()) {
            caracs.put(articleCarac.toJsonObject());
        }
        return caracs;
    }


    /**
     * Récupération de la catégorie principale de l'article
     *
     * @return id de la catégorie ou -1 sinon
     */
    public long loadIdCateg() {
        // ID_CATALOGUE_MAIN_CATEGORIE is the same column name as ID_CATALOGUE_CATEGORIE. The query
        // has no principal filter, so the first row returned is used; -1 is returned when the
        // article has no category row.
        String query = "SELECT " + CategoriesArticles.ID_CATALOGUE_MAIN_CATEGORIE +
                " FROM " + CategoriesArticles.CATEGORIES_TABLE +
                " WHERE " + CategoriesArticles.ID_ARTICLE + " = " + getKeyValue();
        List<HashMap<String, Object>> obj = QueryExecutor.rawSelect(query);
        if (obj.isEmpty()) {
            return -1;
        } else {
            return GetterUtil.getLong(obj.get(0).get(CategoriesArticles.ID_CATALOGUE_MAIN_CATEGORIE));
        }
    }

    /**
     * Returns -1 without changing the data when the row is missing; otherwise the value is cached
     * through setOrdrePreparation.
     */
    public int loadOrdrePreparation() {
        String query = "SELECT " + ORDRE_PREPARATION + " FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + getKeyValue();
        List<HashMap<String, Object>> obj = QueryExecutor.rawSelect(query);
        if (obj.isEmpty()) {
            return -1;
        } else {
            setOrdrePreparation(GetterUtil.getInt(obj.get(0).get(ORDRE_PREPARATION)));
            return getOrdrePreparation();
        }
    }

    /**
     * A blank value or exactly "[]" gives no rows. In each stored object, id_article names the
     * linked article, so {"id_article":15,"id_article_liaison_type":2} becomes the row (this key,
     * 15, 2, params).
     */
    private List<ContentValues> getExtraValuesLiaisons() {
        List<ContentValues> varImageBlobs = new ArrayList<>();
        String serializedLiaisons = getDataAsString(LiaisonsArticles.LIAISONS);
        if (!StringUtils.isNotBlank(serializedLiaisons) || serializedLiaisons.matches("\\[\\]"))
            return varImageBlobs;
        try {

            JSONArrayParcelable liaisons = new JSONArrayParcelable(serializedLiaisons);
            for (int i = 0; i < liaisons.length(); i++) {
                JSONObject liaison = liaisons.getJSONObject(i);

                ContentValues liaisonsContentValues = new ContentValues(4);

                long tIdArt2 = liaison.getLong(LiaisonsArticles.ID_ARTICLE);
                long tIdLiaison = liaison.getLong(LiaisonsArticles.ID_ARTICLE_LIAISON_TYPE);

                liaisonsContentValues.put(LiaisonsArticles.ID_ARTICLE, getKeyValue());
                liaisonsContentValues.put(LiaisonsArticles.ID_ARTICLE2, tIdArt2);
                liaisonsContentValues.put(LiaisonsArticles.ID_ARTICLE_LIAISON_TYPE, tIdLiaison);
                liaisonsContentValues.put(LiaisonsArticles.PARAMS, GetterUtil.getJson(liaison, LiaisonsArticles.PARAMS).toString());

                varImageBlobs.add(liaisonsContentValues);
            }
        } catch (JSONException e) {
            // Les liaisons déjà lues sont conservées
        }
        return varImageBlobs;
    }

    @Override
    public void onSaved(long result) {
        super.onSaved(result);
        int statutDeclinaison = getDataAsInt(STATUT_DECLINAISON);

        if (statutDeclinaison == STATUT_PARENT) {
            if (getDataAsLong(ID_DECLINAISON_GROUPE) < 0 || getData(ID_DECLINAISON_GROUPE) == null) {
                generateDeclinaisonGroup(result);
            }
        } else if (statutDeclinaison == STATUT_CHILD) {
            if (getDataAsLong(ID_DECLINAISON_GROUPE) >= 0 && getData(ID_DECLINAISON_GROUPE) != null) {
                upgradeParentDeclinaisonGroup();
            } else {
                generateDeclinaisonGroup(result);
            }
        }

        if (tarifsManager != null) {
            tarifsManager.save(result);
        }
        DatabaseMaster.getInstance().execSQL("UPDATE " + SQL_TABLE + " SET " + CODE_BARRE_LMB + " = " + CodeBarreManager.generateBarCode(this) + " WHERE " + LMBArticle.PRIMARY + " = " + result);
    }

    @Override
    public void onUpdated(boolean resultUpdate) {
        super.onUpdated(resultUpdate);
        if (getDataAsInt(STATUT_DECLINAISON) == STATUT_PARENT) {
            if (getDataAsLong(ID_DECLINAISON_GROUPE) < 0 || getData(ID_DECLINAISON_GROUPE) == null) {
                generateDeclinaisonGroup(getKeyValue());
            }
        }
        tarifsManager.save(getKeyValue());
        if(resultUpdate){
            try {
                QueryExecutor.rawQuery("DELETE FROM stocks_articles_sn WHERE qte = 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StocksHolder.purgeStocksSN(this);
    }

    public List<OptionPersonnalisationVente> getArticleCaracsPersonnalisables() {
        return getListOfOption();
    }

    /**
     * When the id is unset or 0 or less, one query fills it from the articles row.
     */
    public long loadIdArticleComposition() {
        if (getIdArticleComposition() <= 0) {
            String query = "SELECT " + ID_ARTICLE_COMPOSITION + " FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + getKeyValue();
            setData(ID_ARTICLE_COMPOSITION, GetterUtil.getLong(QueryExecutor.rawSelectValue(query)));
        }
        return getIdArticleComposition();
    }

    public List<ArticleCarac> getArticleCaracs() {
        return getArticleCaracs(true);
    }

    public ArticleComposition getArticleComposition() {
        long id = loadIdArticleComposition();
        return (ArticleComposition) UIFront.getById(ArticleComposition.class, id);
    }

    /**
     * With includeOption true, the live list is returned and can be changed by the caller. With
     * false, a new list is built that leaves out personalisable caracs.
     */
    public List<ArticleCarac> getArticleCaracs(boolean includeOption) {
        if (includeOption) return getLstCaracs();

        List<ArticleCarac> result = new ArrayList<>();
        for (ArticleCarac ac : getArticleCaracs()) {
            if (!ac.getCarac().isPersonnalisable()) {
                result.add(ac);
            }
        }
        return result;
    }

    public List<OptionPersonnalisationVente> selectArticleCaracsPersonnalisation() throws Exception {
        return getAllCaracsPersonnalisation(getKeyValue());
    }

    /**
     * Each row is wrapped as a JSON object and parsed; rows for which fromJson gives null are
     * skipped.
     */
    public static List<ArticleCarac> getAllCaracs(long idArticle) {
        List<HashMap<String, Object>> sqlResult = QueryExecutor.rawSelect("SELECT * FROM articles_caracs WHERE " + PRIMARY + " = " + idArticle);
        List<ArticleCarac> result = new ArrayList<>();
        for (HashMap<String, Object> map : sqlResult) {
            JSONObject jsonCarac = new JSONObject(map);
            ArticleCarac carac = ArticleCarac.fromJson(jsonCarac);
            if (carac != null) result.add(carac);
        }
        return result;
    }

    /**
     * Options come first, followed by the article caracs.
     */
    public List<ModelArticleCarac> getAllCaracsOptionsDeclinaisons() {
        List<ModelArticleCarac> liste = new ArrayList<>();

        liste.addAll(getLstOptions());
        liste.addAll(getListOfCaracs());

        return liste;
    }


    /**
     * An unsaved id returns an empty list; rows are returned in their ordre column order.
     */
    public static List<OptionPersonnalisationVente> getAllCaracsPersonnalisation(long idArticle) {
        if (idArticle <= 0L)
            return new ArrayList<>();
        List<HashMap<String, Object>> sqlResult = QueryExecutor.rawSelect("SELECT * FROM articles_option_personnalisation_vente_caracs WHERE " + PRIMARY + " = " + idArticle + " ORDER BY ordre");
        List<OptionPersonnalisationVente> ret = new ArrayList<>();
        for (HashMap<String, Object> hash : sqlResult) {
            ret.add(OptionPersonnalisationVente.fromMap(hash));
        }
        return ret;
    }

    /**
     * The checks run in a fixed order: options on the in-memory article, then the add-to-cart
     * effect process with a SaisieOption pushed on the shared process instance (a false result
     * counts as required), then global options, then the database options for a saved article.
     */
    public static boolean anyOptionRequired(LMBArticle articleSave) {
        if(articleSave.liveArticleHasOptionsRequired())
            return true;

        ArticleEffetProcessNew processNew = ArticleEffetProcessNew.getInstance();
        processNew.pushArticleEffet(new SaisieOption(null, null));

        if(!processNew.startSync(LMBArticleEffetAssocie.Declenchement.ajout_panier, new PayloadInfo(articleSave, DocHolder.getInstance().getCurrentDoc(), null), null)){
            return true;
        }

        if(OptionPersonnalisationVente.anyOptionPersonnalisationGlobaleRequired())
            return true;

        long idArticle = articleSave.getKeyValue();
        if(idArticle > 0){
            return anyArticleOptionRequired(idArticle);
        }

        return false;
    }

    private boolean liveArticleHasOptionsRequired() {
        for(OptionPersonnalisationVente vente : getLstOptions()){
            if(vente.getCarac().isObligatoire())
                return true;
        }
        return false;
    }

    /**
     * Matches an active option of the article whose carac has saisie_obligatoire or force_saisie
     * set.
     */
    public static boolean anyArticleOptionRequired(long idArticle){
        String query = "SELECT 1" +
                " FROM caracs c" +
                " JOIN articles_option_personnalisation_vente_caracs o" +
                " ON c.id_carac = o.id_carac" +
                " WHERE o."+PRIMARY +" = "+ idArticle +
                " AND actif = 1" +
                " AND (saisie_obligatoire = 1" +
                " OR force_saisie = 1);";
        List<HashMap<String, Object>> obj = QueryExecutor.rawSelect(query);

        return !obj.isEmpty();
    }

    /**
     * The argument must not be null, because its JSON form is logged right after it is stored.
     */
    public void setDeclinaisons(Declinaison declinaisons) {
        this.declinaisons = declinaisons;
        Log_Dev.article.d(getClass(), "setDeclinaisons",declinaisons.toJsonArray().toString());
    }

    /**
     * Matches caracs by reference, not by id, and updates every matching entry in the variant
     * values.
     */
    public void updateCaracValue(LMBCaracteristique carac, String value) {
        List<ArticleCarac> carac_liste = getDeclinaisons().getCaracs();
        for(ArticleCarac c : carac_liste){
            if(c.getCarac() == carac){
                c.setValue(value);
            }
        }
    }

    /**
     * A composition, any article option, or, when requested, any global option for the article
     * counts as something to prepare.
     */
    public boolean hasPreparations(boolean checkGlobalPreparatioin) {
        if (getIdArticleComposition() > 0) {
            return true;
        }
        if (!getListOfOption().isEmpty()) {
            return true;
        }
        if (checkGlobalPreparatioin && !OptionPersonnalisationVente.getOptionPersonnalisationGlobale(getKeyValue()).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Options sharing a carac id are merged into one line. A single-choice carac with several
     * values keeps only the first; for example [S, M] gives a line with S. Global options are then
     * added with their carac's default value.
     */
    public List<DocLineCarac> getDefaultVenteCaracs() {
        List<DocLineCarac> ret = new ArrayList<>();
        out:
        for (OptionPersonnalisationVente opt : getLstOptions()) {
            for (DocLineCarac doc : ret) {
                if (doc.getIdCarac() == opt.getIdCarac()) {
                    doc.addValue(opt.getValues());
                    continue out;
                }
            }
            if (opt.getCarac().isChoixSimple()) {
                if (opt.getValues().size() > 1) {
                    ret.add(new DocLineCarac(opt.getCarac(), opt.getValues().get(0)));
                } else {
                    ret.add(new DocLineCarac(opt.getCarac(), opt.getValues()));
                }
            } else {
                ret.add(new DocLineCarac(opt.getCarac(), opt.getValues()));
            }
        }

        for (OptionPersonnalisationVente opt : OptionPersonnalisationVente.getOptionPersonnalisationGlobale(getKeyValue())) {
            ret.add(new DocLineCarac(opt.getCarac(), opt.getCarac().getDefaultValue()));
        }
        return ret;
    }

    /**
     * Inserts a group row holding the parent id and an empty criteria array. The -1 check is
     * SQLite's insert failure code; on success the group id is stored and the article row is
     * updated with false as the second argument.
     */
    private void generateDeclinaisonGroup(long idParent) {
        ContentValues cv = new ContentValues(2);
        cv.put("id_article_parent", idParent);
        JSONArrayParcelable arrayParcelable = new JSONArrayParcelable();
        cv.put("criteres_declinaison", arrayParcelable.toString());

        long result = DatabaseMaster.getInstance().insert("articles_declinaisons_groupes", null, cv);
        if (result != -1) {
            setData(ID_DECLINAISON_GROUPE, result);
            QueryExecutor.update(this, false);
        }
    }

    /**
     * Reads this child's criteres_declinaison data, adds the parsed values to its group and saves
     * and sends the group. Parse errors and a missing group are caught and logged.
     */
    private void upgradeParentDeclinaisonGroup() {
        LMBDeclinaisonGroupe groupeDecli = getDeclinaisonGroupe();
        if (StringUtils.isNotBlank(getDataAsString("criteres_declinaison"))) {
            try {
                Log_Dev.article.i(getClass(), "upgradeParentDeclinaisonGroup", "Call upgradeParentDeclinaisonGroup on group " + groupeDecli.getKeyValue());
                groupeDecli.addDeclinaison(Declinaison.fromArray(new JSONArrayParcelable(getDataAsString("criteres_declinaison"))));
                groupeDecli.saveAndSend();
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The main category gives a row with principal "1" unless its id is -1; each remaining id from
     * parseNonMainCategs gives a row with principal "0".
     */
    private List<ContentValues> getExtraValuesCategories() {
        List<ContentValues> returnValues = new ArrayList<ContentValues>();
        long idCategMainVal = getDataAsLong(ID_CATALOGUE_CATEGORIE);
        if (idCategMainVal != -1) {
            ContentValues valuesCategs = new ContentValues(3);
            valuesCategs.put(CategoriesArticles.ID_CATALOGUE_CATEGORIE, idCategMainVal);
            valuesCategs.put(CategoriesArticles.ID_ARTICLE, getKeyValue());
            valuesCategs.put(CategoriesArticles.PRINCIPAL, "1");
            returnValues.add(valuesCategs);
        }

        JSONArray nonMainCategs = parseNonMainCategs();
        if (nonMainCategs != null) {
            try {
                for (int i = 0; i < nonMainCategs.length(); i++) {
                    long id = nonMainCategs.getLong(i);
                    ContentValues valuesCategs = new ContentValues(3);
                    valuesCategs.put(CategoriesArticles.ID_CATALOGUE_CATEGORIE, id);
                    valuesCategs.put(CategoriesArticles.ID_ARTICLE, getKeyValue());
                    valuesCategs.put(CategoriesArticles.PRINCIPAL, "0");
                    returnValues.add(valuesCategs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnValues;
    }

    /**
     * Accepts "[3,4]" as is, or "3,4" wrapped into "[3,4]"; a parse error gives an empty array.
     * Ids equal to the main category are then removed; for example main 3 with "3,4" leaves [4].
     */
    private JSONArray parseNonMainCategs() {
        String nonMainCatsSaved = getDataAsString(ID_CATALOGUE_CATEGORIES);
        JSONArray nonMainCategs = new JSONArrayParcelable();
        long idCategMainVal = getDataAsLong(ID_CATALOGUE_CATEGORIE);
        if (StringUtils.isNotBlank(nonMainCatsSaved)) {
            try {
                if (nonMainCatsSaved.startsWith("[") && nonMainCatsSaved.endsWith("]")) {
                    nonMainCategs = new JSONArrayParcelable(nonMainCatsSaved);
                } else {
                    nonMainCategs = new JSONArrayParcelable("[" + nonMainCatsSaved + "]");
                }
            } catch (JSONException e) {
                Log_Dev.article.e(getClass(), "parseNonMainCategs", e);
                nonMainCategs = new JSONArrayParcelable();
            }
        }

        //On enlève la catégorie qui est déjà mise en principale de la liste
        for (int i = 0; i < nonMainCategs.length(); i++) {
            long categValue;
            try {
                categValue = nonMainCategs.getLong(i);
                if (categValue == idCategMainVal) {
                    nonMainCategs.remove(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return nonMainCategs;
    }

    @Override
    public String toString() {
        return getDataAsString(LIBELLE);
    }

    /**
     * Each component object carries its id under id_article; on a parse error the ids read so far
     * are returned.
     */
    public List<Long> getComposantIds() {
        List<Long> composantIds = new ArrayList<>(0);
        try {
            JSONArray composants = GetterUtil.getJsonArray(getDataAsString(LISTE_COMPOSANTS));
            for (int i = 0; i < composants.length(); i++) {
                JSONObject object = composants.getJSONObject(i);
                long idComposant = object.getLong(getKeyName());
                composantIds.add(idComposant);
            }
        } catch (JSONException e) {
            Log_Dev.article.e(LMBArticle.class, "getComposantIds", e);
        }
        return composantIds;
    }

    /**
     * Maps component id to quantity per unit; for example [{"id_article":5,"qte":2}] gives {5:2}.
     * A blank column gives an empty map, and a parse error keeps the entries read so far.
     */
    public LongSparseArray<BigDecimal> getListComposants(){
        LongSparseArray<BigDecimal> liste = new LongSparseArray<>();
        if (StringUtils.isBlank(getDataAsString(LISTE_COMPOSANTS))) {
            return liste;
        }

        try {
            JSONArray article = new JSONArrayParcelable(getDataAsString(LISTE_COMPOSANTS));
            for (int i = 0; i < article.length(); i++) {
                JSONObject articleComp = article.getJSONObject(i);
                liste.put(GetterUtil.getLong(articleComp, getKeyName()), GetterUtil.getBigDecimal(articleComp, "qte"));
            }
        } catch (JSONException e) {
            Log_Dev.general.d(LMBArticle.class, "getListComposants", "Impossible de récupérer la liste des composants de l'article : " + e.getMessage());
        }
        return liste;
    }

    /**
     * When stock or serials are managed, an inventory is created and inserted, a line for qte is
     * saved, serial quantities are applied when given, and validating the inventory updates the
     * stock. Otherwise the stock is set directly, the article is saved and sent, and a custom
     * stock event is sent with qte as a float.
     */
    public static void generateInventaireAndUpdateStock(LMBArticle article, BigDecimal qte, List<SerialNumberUtils.EditSerialHolder> nbSerial, boolean autoIdContexte) {
        /* Génération de l'inventaire */

        if (article.haveGestionStock() || article.haveGestionSN()) {

            LMBInventaire inventaire = LMBInventaire.createFromArticle(autoIdContexte);
            QueryExecutor.insert(inventaire);
            LMBInventaireLine inventaireLine = inventaire.addInventaireLine(article, qte);

            /* Ajout info BDD */
            inventaireLine.doSaveOrUpdate();
            if(nbSerial != null) {
                inventaireLine.changeSerialsQuantity(nbSerial);
            }

            /* Validation de l'inventaire */
            inventaire.validateAndUpdateStock();

        } else {

            /* Mise à jour du stock sans inventaire */
            LMBUpdateStock basicUpdate = new LMBUpdateStock(StocksHolder.getIdStock(), article, qte.floatValue());
            article.setStock(qte);
            article.saveAndSend();
            basicUpdate.send(LMBEvent.Type.CUSTOM);
        }
    }


    public void setFournisseur(LMBFournisseur fournisseur) {
        setIdFournisseur(fournisseur.getKeyValue());
    }

    public LMBFournisseur getFournisseur() {
        return (LMBFournisseur) UIFront.getById(new LMBSimpleSelectById(LMBFournisseur.class, getIdFournisseur()));
    }

    public String getRefDependingOnConfig() {
        return getRefDependingOnConfig(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE));
    }

    /**
     * For the profiles ProfileHolder calls LMB and Demo, the mode picks reference1 or reference2,
     * each falling back to ref_erp, or ref_erp alone; an unknown mode gives "". For other
     * profiles, the none mode gives "" and anything else gives reference1.
     */
    public String getRefDependingOnConfig(String refType) {
        if (ProfileHolder.isActiveProfileLMB() || ProfileHolder.isActiveProfileDemo()) {
            if (StringUtils.equals(refType, "rovercash_reference_interne")) {
                return DisplayUtils.firstNotBlank(getReference1(), getRefErp());
            } else if (StringUtils.equals(refType, "rovercash_reference_fabricant")) {
                return DisplayUtils.firstNotBlank(getReference2(), getRefErp());
            } else if (StringUtils.equals(refType, "rovercash_reference_lmb")) {
                return getRefErp();
            } else {
                return "";
            }
        } else {
            if(StringUtils.equals(refType, "rovercash_affichage_reference_none")){
                return "";
            } else {
                return getReference1();
            }
        }
    }

    /**
     * Nothing is deleted: the article and, for a parent, its children are archived.
     */
    public void deleteArticle() {
        if (isParent()) {
            archiveEnfants(true);
        }
        archiveArticle();

    }

    /**
     * Updates statut_dispo for every child of the group by one SQL statement, then resets each
     * child's stock to zero and sends DELETE when archiving or UPDATE when restoring, but only
     * under an LMB profile. When restoring, date_fin_dispo is cleared on this article, not on the
     * children.
     */
    private void archiveEnfants(Boolean archived) {
        int changeStatutDispo = 1;
        if (archived) {
            changeStatutDispo = 0;
        } else {
            setData(DATE_FIN_DISPO, "");
        }

        String where = ID_DECLINAISON_GROUPE + " = " + getIdDeclinaisonGroupe() + " and " + STATUT_DECLINAISON + " = " + STATUT_CHILD;
        QueryExecutor.rawQuery("UPDATE " + LMBArticle.SQL_TABLE + " SET " + STATUT_DISPO + "=" + changeStatutDispo + " where " + where);
        List<LMBArticle> enfants = getChildren();
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
        for (LMBArticle enfant : enfants) {
            enfant.setStock(BigDecimal.ZERO);
            if(profile.isLMBProfile()) {
                if (archived) {
                    enfant.send(LMBEvent.Type.DELETE);
                } else {
                    enfant.send(LMBEvent.Type.UPDATE);
                }
            }
        }
    }

    /**
     * Order matters: status and stock are set and favourites removed before the save, and the
     * DELETE event is sent after it, only under an LMB profile.
     */
    private void archiveArticle() {
        setStatutDispo(0);
        setStock(BigDecimal.ZERO);
        RoverCashConfig.deleteFavoris(this);
        save();
        if (ProfileHolder.isActiveProfileLMB()) {
            send(LMBEvent.Type.DELETE);
        }
    }

    public void setActif(){
        setStatutDispo(1);
        setData(DATE_FIN_DISPO, "");
    }

    /**
     * Restoring a child also restores its archived parent and saves and sends it; under an LMB
     * profile an extra UPDATE event is sent for the parent. This article is then made available
     * and saved and sent.
     */
    public void desarchiveArticle() {
        if (isParent()) {
            archiveEnfants(false);
        } else {
            if (isChild() && getArticleParent().isArchived()) {
                LMBArticle articleParent = getArticleParent();
                articleParent.setStatutDispo(1);
                articleParent.setData(DATE_FIN_DISPO, "");
                articleParent.saveAndSend();
                if (ProfileHolder.isActiveProfileLMB()) {
                    articleParent.send(LMBEvent.Type.UPDATE);
                }
            }
        }

        setStatutDispo(1);
        setData(DATE_FIN_DISPO, "");

        saveAndSend();
    }

    /**
     * Uses the first category joined through articles_categories; when there is none, it falls
     * back to the id_catalogue_categorie value in the data.
     */
    public LMBCategArticle getCateg() {
        String queryFinal = "SELECT catalogue_categories.* FROM catalogue_categories" +
                " JOIN articles_categories ON catalogue_categories.id_catalogue_categorie = articles_categories.id_catalogue_categorie" +
                " WHERE articles_categories.id_article = " + getKeyValue();


        List<LMBCategArticle> cats = UIFront.getListOf(ModelBridge.getInstance().getCategArticle(), queryFinal);
        if(cats.isEmpty()){
            return (LMBCategArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getCategArticle(), getDataAsLong(ID_CATALOGUE_CATEGORIE)));
        } else {
            return cats.get(0);
        }
    }

    public String getLibCateg() {
        return QueryExecutor.rawSelectValue("SELECT catalogue_categories.lib FROM catalogue_categories " +
                "JOIN articles_categories ON catalogue_categories.id_catalogue_categorie = articles_categories.id_catalogue_categorie " +
                "WHERE articles_categories.id_article = " + getKeyValue());

    }

    /**
     * External articles and articles without a category use the joined label. Otherwise the method
     * climbs parents until the depth is 2 or less; for example a depth-4 category climbs two
     * levels.
     */
    public String getLibCategGL() {
        if(this instanceof ArticleExterne)
            return getLibCateg();

        LMBCategArticle categ = getCateg();
        if (categ == null)
            return getLibCateg();

        while (categ.getProfondeur() > 2) {
            categ = categ.getDirectParent();
        }

        return  categ.getLibelle();
    }

    public LMBConstructeur getMarque() {
        return (LMBConstructeur) UIFront.getById(new LMBSimpleSelectById(LMBConstructeur.class, getIdMarque()));
    }

    /**
     * checkParams runs first so that default values are in the data before the base save writes
     * the row.
     */
    @Override
    public LMBEvent.Type save(boolean allowBatching) {
        checkParams();
        return super.save(allowBatching);
    }

    /**
     * For a saved article, every articles_categories row of this article is set to the current
     * category id. Blank columns get defaults: edit flags 0, except quantity and returns, which
     * get 1; stock management 1; and the start date today in the request format.
     */
    public void checkParams() {
        if(this.getKeyValue() > 0){
            DatabaseMaster.getInstance().execSQL("update articles_categories set id_catalogue_categorie = " + getIdCateg()  + " where id_article = " + this.getKeyValue());
        }
        if (StringUtils.isBlank(getDataAsString(STATUT_DISPO)))
            setStatutDispo(1);
        if (StringUtils.isBlank(getDataAsString(REF_ERP)))
            setData(REF_ERP, "");
        if (StringUtils.isBlank(getDataAsString(DESCRIPTION)))
            setData(DESCRIPTION, "");
        if (StringUtils.isBlank(getDataAsString(VE_EDIT_LIB)))
            setData(VE_EDIT_LIB, 0);
        if (StringUtils.isBlank(getDataAsString(VE_EDIT_QTE)))
            setData(VE_EDIT_QTE, 1);
        if (StringUtils.isBlank(getDataAsString(VE_EDIT_DESCRIPTION)))
            setData(VE_EDIT_DESCRIPTION, 0);
        if (StringUtils.isBlank(getDataAsString(VE_EDIT_PRIX)))
            setData(VE_EDIT_PRIX, 0);
        if (StringUtils.isBlank(getDataAsString(VE_EDIT_TVA)))
            setData(VE_EDIT_TVA, 0);
        if (StringUtils.isBlank(getDataAsString(VE_ARTICLE_INCONNU)))
            setData(VE_ARTICLE_INCONNU, 0);
        if (StringUtils.isBlank(getDataAsString(VE_ALLOW_RETOURS)))
            setData(VE_ALLOW_RETOURS, 1);
        if (StringUtils.isBlank(getDataAsString(GESTION_STOCK)))
            setData(GESTION_STOCK, 1);
        if(StringUtils.isBlank(getDataAsString(PA_FOURNISSEUR_HT)))
            setData(PA_FOURNISSEUR_HT, new BigDecimal(0));
        if(StringUtils.isBlank(getDataAsString(DATE_DEBUT_DISPO))){
            setData(DATE_DEBUT_DISPO, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        }
        if(StringUtils.isBlank(getDataAsString(ID_VALORISATION))){
            setData(ID_VALORISATION, -1);
        }
        if(StringUtils.isBlank(getDataAsString(STATUT_DECLINAISON))){
            setData(STATUT_DECLINAISON, STATUT_SIMPLE);
        }
        if(StringUtils.isBlank(getDataAsString(SYSTEME))){
            setData(SYSTEME, 0);
        }
    }

    /**
     * Keeps the ASCII column in step, with accents stripped; for example "Café" also stores
     * "Cafe".
     */
    public void setLibelle(String lib) {
        setData(LIBELLE, lib);
        setData(LIBELLE_ASCII, StringUtils.stripAccents(lib));
    }

    public String getLibelleAscii() {
        return getDataAsString(LIBELLE_ASCII);
    }

    public String getLibelle() {
        return getDataAsString(LIBELLE);
    }

    public String getRefErp() {
        return getDataAsString(REF_ERP);
    }

    public void setReference1(String ref1){
        setData(REFERENCE1, ref1);
    }

    public String getReference1() {
        return getDataAsString(REFERENCE1);
    }

    public void setReference2(String ref2){
        setData(REFERENCE2, ref2);
    }

    public String getReference2() {
        return getDataAsString(REFERENCE2);
    }

    public long getIdCateg() {
        return getDataAsLong(ID_CATALOGUE_CATEGORIE);
    }

    public long getIdCategGeneral() {
        return getDataAsLong(ID_ART_CATEG_GENERAL);
    }

    public void setIdCatalogueCateg(long idCateg) {
        setData(ID_CATALOGUE_CATEGORIE, idCateg);
    }

    public void setCategCategorie(LMBCategArticle categArticle){
        setIdCatalogueCateg(categArticle.getKeyValue());
    }

    public void setCodeBarre1(String code_barre1) {
        setData(CODE_BARRE1, code_barre1);
    }

    public String getCodeBarre1() {
        return getDataAsString(CODE_BARRE1);
    }

    public void setCodeBarre2(String code_barre2) {
        setData(CODE_BARRE2, code_barre2);
    }

    public String getCodeBarre2() {
        return getDataAsString(CODE_BARRE2);
    }

    public void setCodeBarre3(String code_barre3) {
        setData(CODE_BARRE3, code_barre3);
    }

    public String getCodeBarre3() {
        return getDataAsString(CODE_BARRE3);
    }

    /**
     * Includes code_barre1 and code_barre2 when they are not empty, plus the extra barcodes;
     * code_barre3 and code_barre_lmb are not included.
     */
    public List<String> getCodeBarreList(){
        List<String> toReturn = new ArrayList<>();
        if(!getCodeBarre1().isEmpty())
            toReturn.add(getCodeBarre1());
        if(!getCodeBarre2().isEmpty())
            toReturn.add(getCodeBarre2());

        List<String> codeBarreSupp = getCodeBarresSupp();
        toReturn.addAll(codeBarreSupp);
        return toReturn;
    }

    public void setDescription(String description) {
        setData(DESCRIPTION, description);
    }

    public String getDescription() {
        return getDataAsString(DESCRIPTION);
    }



    public void setNoteInterne(String note_interne) {
        setData(NOTE_INTERNE, note_interne);
    }

    public String getNoteInterne() {
        return getDataAsString(NOTE_INTERNE);
    }

    public void setIdMarque(long id_marque) {
        setData(ID_MARQUE, id_marque);
    }

    public long getIdMarque() {
        return getDataAsLong(ID_MARQUE);
    }

    /**
     * Writes to the current document tariff entry, rounded HALF_UP to the price decimals.
     */
    public void setPuTTC(BigDecimal pu) {
        tarifsManager.get(this.getKeyValue(), DocHolder.getInstance().getCurrentIdTarif()).setPuTTC(pu.setScale(getPriceNbDecimales(), RoundingMode.HALF_UP));

    }

    public BigDecimal getPuTTC() {
        return getPuTTC(DocHolder.getInstance().getCurrentIdTarif());
    }

    public BigDecimal getPuTTC(Long idTarif){
        return getPuTTC(idTarif, BigDecimal.ONE);
    }

    /**
     * The quantity is converted with GetterUtil.getInt before the tarif lookup; the price is
     * rounded HALF_UP.
     */
    public BigDecimal getPuTTC(Long idTarif, BigDecimal qte) {
        return tarifsManager.get(this.getKeyValue(), idTarif, GetterUtil.getInt(qte)).getPuTTC().setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
    }

    public void setPuHT(BigDecimal pu) {
        tarifsManager.get(this.getKeyValue(), DocHolder.getInstance().getCurrentIdTarif()).setPuHT(pu.setScale(getPriceNbDecimales(), RoundingMode.HALF_UP));
    }

    public BigDecimal getPuHT() {
        return getPuHT(DocHolder.getInstance().getCurrentIdTarif());
    }

    public BigDecimal getPuHT(Long idTarif){
        return tarifsManager.get(this.getKeyValue(), idTarif).getPuHT().setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
    }

    /**
     * Chooses TTC or HT from the current document calculation mode for the given tariff.
     */
    public BigDecimal getPriceDisplay(Long idTarif){
        if(DocHolder.getInstance().getCurrentModeCalcul() == LMDocument.MODE_CALCUL.TTC) return getPuTTC( idTarif); else return getPuHT( idTarif);
    }

    public void setPaTtc(BigDecimal pa) {
        setData(PA_FOURNISSEUR_TTC, pa);
    }

    public BigDecimal getPaTTC() {
        return getDataAsBigDecimal(PA_FOURNISSEUR_TTC);
    }

    public void setPaHt(BigDecimal pa) {
        setData(PA_FOURNISSEUR_HT, pa);
    }

    public BigDecimal getPaHT() {
        return getDataAsBigDecimal(PA_FOURNISSEUR_HT);
    }

    public BigDecimal getPaPMP(){
        return getDataAsBigDecimal(PA_PMP_TTC);
    }

    public void setPaPMP(BigDecimal pa){
        setData(PA_PMP_TTC, pa);
    }


    public void setListeTaxesVente(List<LMBTaxe> listTaxesVente) {
        tarifsManager.get(this.getKeyValue(), DocHolder.getInstance().getCurrentIdTarif()).setTaxes(listTaxesVente);
    }

    public void setIdFournisseur(Long id_fournisseur) {
        setData(ID_FOURNISSEUR, id_fournisseur);
    }

    public long getIdFournisseur() {
        return getDataAsLong(ID_FOURNISSEUR);
    }

    /**
     * A value of 0 or less on a saved article triggers a query, and the result is cached; if the
     * result is still 0 or less, the next call queries again.
     */
    public long getIdValorisation() {
        long temp;
        if((temp = getDataAsLong(ID_VALORISATION)) <= 0 && getKeyValue() > 0){
            temp = QueryExecutor.rawSelectLong("SELECT "+ID_VALORISATION+" FROM "+SQL_TABLE+" WHERE "+PRIMARY+" = " + getKeyValue());
            setData(ID_VALORISATION, temp);
        }
        return temp;
    }

    public LMBArticlesValorisations getValorisation() {
        return LMBArticlesValorisations.Liste.getByID(getIdValorisation());
    }

    /**
     * Returns false for any valuation whose group is not weight; for a weight valuation the flag
     * defaults to true when unset.
     */
    public boolean getValorisationMustBeEdited() {
        if (getValorisation().getGroupe() != LMBArticlesValorisations.Groupe.Poids)
            return false;
        return getDataAsBoolean("valorisation_must_be_edited", true);
    }

    public void setValorisationMustBeEdited(boolean mustBeEdited) {
        setData("valorisation_must_be_edited", mustBeEdited);
    }

    /**
     * Also copies the valuation's quantity decimal count, so stock and quantity rounding follow
     * the valuation.
     */
    public void setValorisation(long valorisation) {
        setData(ID_VALORISATION, valorisation);
        setData(QTE_NB_DECIMALES, LMBArticlesValorisations.Liste.getByID(valorisation).getQteNbDecimales());
    }

    public long getIdDeclinaisonGroupe() {
        return getDataAsLong(ID_DECLINAISON_GROUPE);
    }

    public void setGestionStock(boolean enabled) {
        setData(GESTION_STOCK, enabled ? 1 : 0);
    }

    public void setGestionStockSN(int type){
        setData(GESTION_SN, type);
    }

    /**
     * Both the article's column and the global stock feature must be on.
     */
    public boolean haveGestionStock() {
        return getDataAsInt(GESTION_STOCK) == 1 &&
                Fonctionnalites.stock.gestionStock.get();
    }

    /**
     * An unsaved article is forced to 0. A saved article whose data lacks the key loads it once,
     * and any error falls back to 0.
     */
    public int getGestionSN(){
        if(getKeyValue() <= 0){
            setData(GESTION_SN, 0);
        } else {
            try {
                if(!getAllDatas().containsKey(GESTION_SN)){
                    setData(GESTION_SN, QueryExecutor.rawSelectValue("SELECT " + GESTION_SN + " FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + getKeyValue()));
                }
            } catch (Exception e){
                setData(GESTION_SN, 0);
            }
        }
        return getDataAsInt(GESTION_SN);
    }

    public boolean haveGestionSN(){
        return haveGestionSNLot() || haveGestionSNSerie();
    }

    public boolean haveGestionSNLot(){
        return getGestionSN() == GESTION_SN_LOT_NUMBER;
    }

    public boolean haveGestionSNSerie(){
        return getGestionSN() == GESTION_SN_SERIAL_NUMBER;
    }

    public boolean getGestionSNObligatoire() {
        return getDataAsInt(GESTION_SN_OBLIGATOIRE) == 1;
    }

    public Integer getGestionSNFormat() {
        return getDataAsInt(GESTION_SN_FORMAT);
    }

    public int getStatutDispo() {
        return getDataAsInt(STATUT_DISPO);
    }

    public void setStatutDispo(int status){
        setData(STATUT_DISPO, status);
    }

    public long getIdArticleComposition() {
        return getDataAsLong(ID_ARTICLE_COMPOSITION);
    }

    public int getStatutDeclinaison() {
        return getDataAsInt(STATUT_DECLINAISON);
    }

    public int getOrdrePreparation() {
        return getDataAsInt(ORDRE_PREPARATION);
    }
    /**
     * Always reads the stored column, so a value set by setIdZones only appears once it is saved.
     * A value GetterUtil reads as a long other than -1 is taken as one zone id; otherwise it is
     * parsed as a JSON array.
     */
    public List<Long> getIdZones(){
        List<Long> zones = new ArrayList<>();
        String id_preparation_zone = QueryExecutor.rawSelectValue("SELECT " + ID_PREPARATION_ZONE + " FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + getKeyValue());
        if(GetterUtil.getLong(id_preparation_zone) != -1){
            zones.add(GetterUtil.getLong(id_preparation_zone));
        } else {
            JSONArray array = GetterUtil.getJsonArray(id_preparation_zone);
            for(int i = 0; i < array.length(); i++){
                zones.add(fr.zalritia.tpe.utils.Utils.JSONUtils.getLong(array, i));
            }
        }
        return zones;
    }

    public void setIdZones(List<Long> idZones){
        setData(ID_PREPARATION_ZONE, new JSONArray(idZones));
    }

    public void setOrdrePreparation(int ordre) {
        setData(ORDRE_PREPARATION, ordre);
    }

    public void setVeEditLib(int veEditLib) {
        setData(VE_EDIT_LIB, veEditLib);
    }

    public void setVeEditQte(int veEditQte) {
        setData(VE_EDIT_QTE, veEditQte);
    }

    public void setVeEditDescription(int veEditDescription) {
        setData(VE_EDIT_DESCRIPTION, veEditDescription);
    }

    public void setVeEditPrix(int veEditPrix) {
        setData(VE_EDIT_PRIX, veEditPrix);
    }

    public void setVeEditTVA(int veEditTVA) {
        setData(VE_EDIT_TVA, veEditTVA);
    }

    public void setVeArticleInconnu(boolean veArticleInconnu) {
        setData(VE_ARTICLE_INCONNU, veArticleInconnu ? 1 : 0);
    }

    public void setVeAllowRetours(boolean veAllowRetours) {
        setData(VE_ALLOW_RETOURS, veAllowRetours ? 1 : 0);
    }

    /**
     * Loads the column once when the key is absent, with 1 (returns allowed) as the default.
     */
    public boolean getVeAllowRetours() {
        if(!hasData(VE_ALLOW_RETOURS)){
            setData(VE_ALLOW_RETOURS, GetterUtil.getInt(QueryExecutor.rawSelectValue("SELECT "+VE_ALLOW_RETOURS+" FROM "+SQL_TABLE+" WHERE "+PRIMARY+" = " + getKeyValue()),1));
        }
        return getDataAsInt(VE_ALLOW_RETOURS) == 1;
    }

    public int getVeEditLib() {
        return getDataAsInt(VE_EDIT_LIB);
    }

    public boolean isVeEditLib() {
        return getDataAsInt(VE_EDIT_LIB) > 0;
    }

    public int getVeEditQte() {
        return getDataAsInt(VE_EDIT_QTE);
    }

    public boolean isVeEditQte() {
        return getDataAsInt(VE_EDIT_QTE) > 0;
    }

    /**
     * Reads volatile data; when it is absent, the article counts as viewable.
     */
    public boolean isVeConsultable() {
        return getDataVolatile(VE_CONSULTABLE) == null || GetterUtil.getBoolean(getDataVolatile(VE_CONSULTABLE));
    }

    public int getVeAddCommentary() {
        return getDataAsInt(VE_EDIT_DESCRIPTION);
    }

    public boolean isVeAddCommentary() {
        return getDataAsInt(VE_EDIT_DESCRIPTION) > 0;
    }


    public int getVeEditPrix(){
        return getDataAsInt(VE_EDIT_PRIX);
    }

    public boolean isVeEditPrix() {
        return getDataAsInt(VE_EDIT_PRIX) > 0;
    }

    public int getVeEditTVA() {
        return getDataAsInt(VE_EDIT_TVA);
    }

    public boolean isVeEditTVA() {
        return getDataAsInt(VE_EDIT_TVA) > 0;
    }

    public boolean getVeArticleInconnu() {
        return getDataAsInt(VE_ARTICLE_INCONNU) == 1;
    }

    /**
     * A appeler avec un article qui ne serait qu'un identifiant sécurisé
     */
    public boolean checkGestionStockById() {
        if (!getParams().containsKey(GESTION_STOCK))
            setData(GESTION_STOCK, QueryExecutor.rawSelectValue("select " + GESTION_STOCK + " from " + SQL_TABLE + " where " + PRIMARY + " = " + getKeyValue()));

        return haveGestionStock();
    }

    /**
     * Uses the first stocks_articles row for the key; an article in several stocks gets whichever
     * id the query returns first.
     */
    public long getIdStock(){
        String query = "SELECT id_stock FROM stocks_articles WHERE id_article = '" + getKeyValue() + "'";
        return GetterUtil.getLong(QueryExecutor.rawSelectValue(query));
    }

    /**
     * Zero is returned untouched. Other values are rounded half-even to the quantity decimals and
     * trailing zeros are stripped; for example 5.500 with 3 decimals gives 5.5.
     */
    public BigDecimal getStock() {
        BigDecimal jsonStockResponse = getStock(StocksHolder.getIdStock());
        if (jsonStockResponse.compareTo(BigDecimal.ZERO) == 0) {
            return jsonStockResponse;
        }
        return jsonStockResponse.setScale(getQteNbDecimales(), BigDecimal.ROUND_HALF_EVEN).stripTrailingZeros();
    }

    public BigDecimal getStock(long idStock){
        return StocksHolder.getStock(getKeyValue(), idStock);
    }

    public BigDecimal getStockTotal(){
        return StocksHolder.getStockTotal(getKeyValue());
    }

    /**
     * Adds the delta to the stock of the current stock id; setStock then rounds the sum.
     */
    public void addStock(BigDecimal qte){
        BigDecimal newQte = getStock().add(qte);
        setStock(newQte);
    }

    public void setStock(BigDecimal qte) {
        setStock(StocksHolder.getIdStock(), qte);
    }

    /**
     * Rounds half-even to the quantity decimals; with 0 decimals, 2.5 is stored as 2.
     */
    public void setStock(long idStock, BigDecimal qte){
        StocksHolder.setStock(this.getKeyValue(), idStock, qte.setScale(getQteNbDecimales(), BigDecimal.ROUND_HALF_EVEN));
    }

    public BigDecimal getStockMin(){
        return getStockMin(StocksHolder.getIdStock());
    }

    public BigDecimal getStockMin(long idStock){
        return StocksHolder.getStockMin(this.getKeyValue(), idStock).setScale(getQteNbDecimales(), BigDecimal.ROUND_HALF_EVEN);
    }

    public void setStockMin(BigDecimal qte){
        setStockMin(StocksHolder.getIdStock(), qte);
    }

    public void setStockMin(long idStock, BigDecimal qte){
        StocksHolder.setStockMin(this.getKeyValue(), idStock, qte.setScale(getQteNbDecimales(), BigDecimal.ROUND_HALF_EVEN));
    }

    public BigDecimal getStockSerial(String serial) {

        return getStockSerial(serial, StocksHolder.getIdStock()).setScale(getQteNbDecimales(), BigDecimal.ROUND_HALF_EVEN);
    }

    public BigDecimal getStockSerial(String serial, long idStock) {
        return StocksHolder.getStockSerial(this, serial, idStock).setScale(getQteNbDecimales(), BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * The delta is rounded, then added to the serial stock of the given stock. The sum is then
     * stored under the given stock id.
     */
    public BigDecimal addStockSerial(String serial, long idStock, BigDecimal qte){
        return setStockSerial(serial, idStock,  getStockSerial(serial, idStock).add(qte.setScale(getQteNbDecimales(), BigDecimal.ROUND_HALF_EVEN)));
    }
    /**
     * Same as the overload above, but uses the current stock id from StocksHolder.
     */
    public BigDecimal addStockSerial(String serial, BigDecimal qte) {
        return setStockSerial(serial, StocksHolder.getIdStock(), getStockSerial(serial).add(qte.setScale(getQteNbDecimales(), BigDecimal.ROUND_HALF_EVEN)));
    }

    /**
     * The quantity is stored as given, with no rounding, and returned.
     */
    public BigDecimal setStockSerial(String serial, long idStock, BigDecimal qte){
        StocksHolder.setStockSerial(this, serial, idStock, qte);
        return qte;

    }

    public void setSysteme(int status){
        setData(SYSTEME, status);
    }

    public BigDecimal getPoids(){
        return getDataAsBigDecimal(POIDS);
    }

    public void setPoids(BigDecimal poids){
        setData(POIDS, poids);
    }

    public int getNoteArticle(){
        return getDataAsInt(NOTE_ARTICLE);
    }

    public void setNoteArticle(int note){
        setData(NOTE_ARTICLE, note);
    }

    public void setValeurHt(BigDecimal valeurHt){
        setData(VALEUR_HT, valeurHt);
    }

    public BigDecimal getValeurHt(){
        return getDataAsBigDecimal(VALEUR_HT);
    }

    /**
     * The message is targeted at a handler on the main looper, with IMAGE_ARTICLE as its what
     * value, and is posted through the message service.
     */
    public void refreshFicheArticlePhoto() {
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.IMAGE_ARTICLE);
        RoverCashMessageService.getInstance().post(msg);
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        long idArticleComposition = getDataAsLong(ID_ARTICLE_COMPOSITION);
        if(idArticleComposition <= 0){
            return super.getMapForEDI();
        }

        Map<String, Object> params = super.getMapForEDI();
        try {
            ArticleComposition nomenclature = (ArticleComposition) UIFront.getById(ArticleComposition.class, idArticleComposition);
            Map<String, Object> nomenclatures = nomenclature.getMapForEDI();
            params.put("nomenclatures", JsonUtils.mapToJSON(nomenclatures));
        } catch (Exception e) {
            params.remove("nomenclatures");
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Each stored piece object gives its uuid, which is resolved to a piece id; on a parse error
     * the rows built so far are returned.
     */
    private List<ContentValues> getExtraValuesPieces() {
        List<ContentValues> valuesPieces = new ArrayList<>();
        try {
            String serializedPieces = getDataAsString(PIECES);
            if (!StringUtils.isNotBlank(serializedPieces)){
                return valuesPieces;
            }
            JSONArray piecesArray = new JSONArrayParcelable(serializedPieces);
            for (int i = 0; i < piecesArray.length(); i++) {
                String keyValuePiece = GetterUtil.getString(piecesArray.getJSONObject(i), getUuidCol());
                long keyValuePieceValie = UIFront.getIdByUuid(LMBPieces.class, keyValuePiece);
                ContentValues pieces = new ContentValues(2);
                pieces.put("id_piece", keyValuePieceValie);
                pieces.put(LMBArticlePiece.ID_ARTICLE, getKeyValue());
                valuesPieces.add(pieces);
            }
        } catch (JSONException e) {
            Log_Dev.article.e(getClass(), "getExtraValuesPieces", e);
        }
        return valuesPieces;
    }

    /**
     * GROUP BY lists each piece once even when it is linked to the article more than once.
     */
    public List<LMBPieces> getListPieceArticle() {
        long id_article = getKeyValue();
        String query = "SELECT pieces.* FROM pieces " +
                "INNER JOIN articles_pieces" +
                " ON articles_pieces.id_piece=pieces.id_piece" +
                " WHERE articles_pieces.id_article = " + id_article +
                " GROUP BY pieces.id_piece";
        return UIFront.getListOf(LMBPieces.class, query);
    }

    /**
     * Column and table names for the articles_liaisons table, used when building and selecting
     * link rows.
     */
    public static class LiaisonsArticles {
        public static final String LIAISONS = "liaisons";
        public static final String PARAMS = "params";
        public static final String LIAISONS_TABLE = "articles_liaisons";
        public static final String ID_ARTICLE = "id_article";
        public static final String ID_ARTICLE2 = "id_article2";
        public static final String ID_ARTICLE_LIAISON_TYPE = "id_article_liaison_type";
    }

    public static class LMBArticlePiece {
        public static final String SQL_TABLE = "articles_pieces";
        public static final String TAG = "LMBArticlePiece";
        public static final String PRIMARY = "id_article_piece";
        public static final String ID_PIECE = "id_piece";
        public static final String ID_ARTICLE = "id_article";
    }

    /**
     * ID_CATALOGUE_MAIN_CATEGORIE and ID_CATALOGUE_CATEGORIE name the same column.
     */
    public static class CategoriesArticles {

        public static final String CATEGORIES_TABLE = "articles_categories";
        public static final String ID_ARTICLE = "id_article";
        public static final String ID_CATALOGUE_MAIN_CATEGORIE = "id_catalogue_categorie";
        public static final String PRINCIPAL = "principal";
        public static final String ID_CATALOGUE_CATEGORIE = "id_catalogue_categorie";
        public static final String ID_CATALOGUE_CATEGORIES = "id_catalogue_categories";
    }

    /**
     * Starts from the category marked principal=1 for this article.
     */
    public JSONObject getCategJson() {
        long idCatBase = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT "+
                LMBArticle.CategoriesArticles.ID_CATALOGUE_CATEGORIE+" FROM "+
                LMBArticle.CategoriesArticles.CATEGORIES_TABLE+" WHERE "+
                LMBArticle.CategoriesArticles.ID_ARTICLE+" = "+getKeyValue()+
                " AND "+LMBArticle.CategoriesArticles.PRINCIPAL+" = 1"));
        return getCategJson(idCatBase);
    }

    /**
     * Climbs the category tree. The first character of ref_erp gives a level and the rest is
     * stored under getGLCategKey(level) for levels below 4. For example "3ABC" stores "ABC" at
     * level 3 and moves to the parent. The loop stops after level 1, and on any exception it
     * returns what it has collected.
     */
    private JSONObject getCategJson(Long idBase) {
        JSONObject categoriesJson = new JSONObject();
        try {
            int ref_int = -1;
            do {
                HashMap<String, Object> paireRef_Parent = LMBCategArticle.selectParentAndRef(GetterUtil.getLong(idBase));

                /** On récupère les données pour avoir à la fin son id et parent **/
                String ref_complete = (String) paireRef_Parent.get("ref_erp");
                ref_int = GetterUtil.getInt(ref_complete.substring(0, 1));//Récupère le premier caractère
                idBase = GetterUtil.getLong(paireRef_Parent, "parent_id_catalogue_categorie");
                if (ref_int < 4) {
                    try {
                        categoriesJson.put(LMBCategArticle.getGLCategKey(ref_int), GetterUtil.getString(ref_complete.substring(1)));
                    } catch (JSONException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
            while (ref_int > 1);
        } catch (Exception e) {
            // On renvoie les catégories déjà collectées
        }
        return categoriesJson;
    }

    public String getStrCategorie(){
        return getStrCategorie(getCateg());
    }

    /**
     * Builds the path recursively from the root, for example "Root > Child > Leaf"; a null
     * category gives "".
     */
    private String getStrCategorie(LMBCategArticle categ) {
        if(categ != null) {
            StringBuilder result = new StringBuilder();
            if (categ.hasParent()) {
                result.append(getStrCategorie(categ.getDirectParent()));
                result.append(" > ");
            }
            result.append(categ.getLibelle());
            return result.toString();
        }
        return "";
    }

    /* PARCELABLE */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (tarifs, variants, caracs, options) must match the read order in the
        // Parcel constructor below.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.tarifsManager, flags);
        dest.writeParcelable(this.declinaisons, flags);
        dest.writeTypedList(this.lstCaracs);
        dest.writeTypedList(this.lstOptions);
    }

    protected LMBArticle(Parcel in) {
        super(in);
        this.tarifsManager = in.readParcelable(ArticleTarifsManager.class.getClassLoader());
        this.declinaisons = in.readParcelable(Declinaison.class.getClassLoader());
        this.lstCaracs = in.createTypedArrayList(ArticleCarac.CREATOR);

        this.lstOptions = in.createTypedArrayList(OptionPersonnalisationVente.CREATOR);
    }

    public static final Parcelable.Creator<LMBArticle> CREATOR = new Parcelable.Creator<LMBArticle>() {
        @Override
        public LMBArticle createFromParcel(Parcel source) {
            return new LMBArticle(source);
        }

        @Override
        public LMBArticle[] newArray(int size) {
            return new LMBArticle[size];
        }
    };


    /**
     * Parses the default VAT configuration value as JSON; a parse error gives null.
     */
    public static LMBTaxe createDefaultTaxe() {
        LMBTaxe defaultTax = null;

        try {
            defaultTax = LMBTaxe.fromJSONObject(new JSONObject(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DEFAUT_TVA)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defaultTax;
    }

    /**
     * With no usable default tax, the current tariff's VAT is removed instead.
     */
    public void upsertDefaultTaxe() {
        LMBTaxe defaultTax = createDefaultTaxe();
        if(defaultTax != null){
            upsertTVA(defaultTax);
        } else {
            removeTVA();
        }
    }

    /**
     * Uses the configured tax when its id is positive and the tax exists; otherwise it falls back
     * to the default tax.
     */
    public static LMBTaxe createEncaissementLibreTaxe(){
        Long idTaxe = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ENCAISSEMENT_LIBRE_TVA);
        if(idTaxe > 0){
            LMBTaxe byId = (LMBTaxe) UIFront.getById(new LMBSimpleSelectById(LMBTaxe.class, idTaxe));
            if(byId != null) {
                return byId;
            } else {
                return createDefaultTaxe();
            }
        } else {
            return createDefaultTaxe();
        }
    }

    public void upsertEncaissementLibreTaxe(){
        LMBTaxe defaultTax = createEncaissementLibreTaxe();
        if(defaultTax != null){
            upsertTVA(defaultTax);
        } else {
            removeTVA();
        }
    }

    /**
     * Keeps the key order: three barcode columns, code_barre_lmb, then the extra table. The column
     * lookups exclude archived and system articles; the extra-barcode ids are loaded without that
     * filter.
     */
    public static LinkedHashMap<String, List<LMBArticle>> searchWithCodeBarre(String code){
        LinkedHashMap<String, List<LMBArticle>> result = new LinkedHashMap<>();
        result.put(CODE_BARRE1, searchWithCodeBarre(CODE_BARRE1, code));
        result.put(CODE_BARRE2, searchWithCodeBarre(CODE_BARRE2, code));
        result.put(CODE_BARRE3, searchWithCodeBarre(CODE_BARRE3, code));
        result.put(CODE_BARRE_LMB, searchWithCodeBarre(CODE_BARRE_LMB, code));

        result.put("articles_codebarres_supp", new ArrayList<LMBArticle>());
        List<String> articlesSupp = QueryExecutor.rawSelectValues("SELECT id_article FROM articles_codebarres_supp WHERE code_barre = " + DatabaseUtils.sqlEscapeString(code));
        result.put("articles_codebarres_supp", UIFront.getByIds(ModelBridge.getInstance().getArticle(), articlesSupp));

        return  result;
    }

    public static List<LMBArticle> simpleSearchCodeBarre(String code) {
        return simpleSearchCodeBarre(code, true, true);
    }

    /**
     * Collects ids from the barcode columns and, when asked, from the extra table, then loads them
     * in one query that excludes archived and system articles. A duplicate id matches once in the
     * IN list, and the KPI is ended on both return paths.
     */
    public static List<LMBArticle> simpleSearchCodeBarre(String code, boolean searchArticles, boolean searchCodeBarreSupp) {
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.RECHERCHE_ARTICLE_CODE_BARRE);
        kpi.addInfoSupp("codeBarre", code);
        kpi.addInfoSupp("useCodeBarreArticles", searchArticles);
        kpi.addInfoSupp("useCodeBarreSupp", searchCodeBarreSupp);

        String codeSQL = DatabaseUtils.sqlEscapeString(code);

        List<String> articlesSupp = new ArrayList<>();
        if(searchArticles) {
            String query = "SELECT " + PRIMARY + " FROM " + SQL_TABLE + " WHERE ";
            query += CODE_BARRE1 + " = " + codeSQL + " OR ";
            query += CODE_BARRE2 + " = " + codeSQL + " OR ";
            query += CODE_BARRE3 + " = " + codeSQL + " OR ";
            query += CODE_BARRE_LMB + " = " + codeSQL;
            articlesSupp.addAll(QueryExecutor.rawSelectValues(query));
        }

        if(searchCodeBarreSupp) {
            articlesSupp.addAll(getIdArticleWithCodeBarreSupp(codeSQL));
        }

        if(articlesSupp.isEmpty()){
            kpi.end();
            return new ArrayList<>();
        }

        String query = "SELECT * FROM " + SQL_TABLE +
                " WHERE " + STATUT_DISPO + " != 0" +
                " AND " + SYSTEME + " < '1' " +
                "AND " + PRIMARY + " IN (" + StringUtils.join(articlesSupp, ", ") + ")";
        List<LMBArticle> listOf = UIFront.getListOf(ModelBridge.getInstance().getArticle(), query);
        kpi.end();
        return listOf;
    }

    /**
     * Filters out archived and system articles; the result of UIFront.get is cast to a list of
     * articles.
     */
    private static List<LMBArticle> searchWithCodeBarre(String column, String code){
        String query = "WHERE "+STATUT_DISPO+" != 0" +
                " AND "+SYSTEME+" < '1'" +
                " AND "+column+" = " +
                DatabaseUtils.sqlEscapeString(code);
        return (List<LMBArticle>) UIFront.get(ModelBridge.getInstance().getArticle(), query);
    }

    /**
     * @param code code-barre déjà échappé pour SQL
     */
    public static List<String> getIdArticleWithCodeBarreSupp(String code) {
        String queryArticlesSupp = "SELECT id_article FROM articles_codebarres_supp" +
                " WHERE code_barre = " + code;
        return QueryExecutor.rawSelectValues(queryArticlesSupp);
    }

    /**
     * Wraps the code in wildcards before escaping, so "123" matches any extra barcode that
     * contains it; a limit of 0 or less adds no LIMIT.
     */
    public static List<String> getIdArticleLikeCodeBarreSupp(String code, int limit) {
        String queryArticlesSupp = "SELECT id_article FROM articles_codebarres_supp" +
                " WHERE code_barre LIKE " + DatabaseUtils.sqlEscapeString("%" + code + "%");
        if (limit > 0) {
            queryArticlesSupp += " LIMIT " + limit;
        }
        return QueryExecutor.rawSelectValues(queryArticlesSupp);
    }
}
