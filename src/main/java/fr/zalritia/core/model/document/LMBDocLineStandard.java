/*
 * Models one standard sale document line: unit prices, quantity, taxes, discounts and the cached
 * line amounts, built from a stored JSON row, from an article being added, or from a Parcel.
 * Constructors and setters change prices, taxes or quantity and then call updateMontants, which
 * asks the line's RemisesInstanceObject to refresh. updateMontantsAfterRemises takes the refreshed
 * discounts and recomputes the amounts before and after the global discount. MODE_CALCUL picks
 * whether the TTC or the HT figures are the source, with the other side derived through the VAT.
 * Database hooks keep the line's rows in am_vente_contenu in step with it, and
 * getMapForPersistency and writeToParcel serialize the same state for storage and transfer.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.animationMarketing.AMAttributConfig;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBPromo;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for article lines; subclasses can override the serial hook on quantity changes,
 * the preparation order, the return flags and switchOffert, which all default to no-ops or false
 * here.
 */
public abstract class LMBDocLineStandard extends LMBDocLineWithCarac implements WithLmUuid {

    /**
     * Keys of the JSON object that addCCMCommande and addCCMRetour store under ccm_informations
     * inside infos_supp.
     */
    public static final String CCM_REF_COMMANDE = "ccm_ref_commande";
    public static final String CCM_MONTANT_RESTANT = "ccm_montant_restant";
    public static final String CCM_NB_ACCOMPTE = "ccm_nb_acompte";

    public static final String CCM_REF_RETOUR = "ccm_ref_retour";
    /**
     * Key in infos_supp that holds the CCM object; each call to addCCMCommande or addCCMRetour
     * replaces it.
     */
    private static final String CCM_INFORMATION = "ccm_informations";
    public static final String ID_TARIF = "id_tarif";
    public static final String NORME = "norme";
    /**
     * Optional key in the stored row; when it holds a valid MODE_CALCUL name it takes precedence
     * over the mode passed to the JSON constructor.
     */
    public static final String MODE_CALCUL_2 = "mode_calcul";

    /**
     * Column and JSON keys shared by the JSON constructor and getMapForPersistency, so a persisted
     * row reads back into the same fields.
     */
    public static final String MONTANT_HT = "montant_ht";
    public static final String MONTANT_TTC = "montant_ttc";
    public static final String PU_HT = "pu_ht";
    public static final String PU_TTC = "pu_ttc";
    public static final String COMMENTAIRE = "commentaire";
    public static final String INFOS_SUPP = "infos_supp";
    public static final String DETAIL_REMISES = "detail_remises";
    public static final String DETAILS_QTE = "details_qte";
    public static final String DETAILS_PU = "details_pu";
    /**
     * Amounts stored under these keys are the line amounts after unit and line discounts but
     * before the global discount.
     */
    public static final String MONTANT_HT_HORS_REMISE = "montant_ht_hors_rem_globale";
    public static final String MONTANT_TTC_HORS_REMISE = "montant_ttc_hors_rem_globale";
    /**
     * Stored purchase amounts are totals: the unit purchase price multiplied by the quantity when
     * the map is built.
     */
    public static final String MONTANT_ACHAT_HT = "montant_achat_ht";
    public static final String MONTANT_ACHAT_TTC = "montant_achat_ttc";
    public static final String DETAIL_TAXES = "detail_taxes";
    public static final String NUMERO_LIGNE = "numero_ligne";
    public static final String QUANTITE = "qte";
    /**
     * Records where the unit price came from (manual entry, standard tariff or promotion);
     * setPuTtc, setPuHt, setIdTarif and the promo refresh replace it.
     */
    private DetailPuObject detailPu;
    private DetailQteObject detailQte;

    /**
     * While false, updateMontants does nothing, so several setters can change fields without
     * recalculating; setEnable(true) then recalculates once.
     */
    private boolean can = true;

    /**
     * When cleared by disableMajAttribut, database hooks stop maintaining the line's attribute
     * rows.
     */
    private boolean doMajAttribu = true;

    /**
     * Cached results of updateMontantsAfterRemises; the "Avec" pair includes the global discount,
     * the "Hors" pair stops after unit and line discounts.
     */
    private BigDecimal montantHtAvecRemiseGlobale;
    /**
     * Filled in the JSON constructor from the same stored keys as the amounts before the global
     * discount.
     */
    private BigDecimal montantTtcHorsRemiseAM;

    private BigDecimal montantHtHorsRemiseAM;

    private BigDecimal montantTtcAvecRemiseGlobale;

    private BigDecimal montantTtcHorsRemiseGlobale;

    private BigDecimal montantHtHorsRemiseGlobale;

    /**
     * Unit selling prices, rounded HALF_UP to getPriceNbDecimales when set by the constructors;
     * pa_ht and pa_ttc are the article's unit purchase prices.
     */
    private BigDecimal pu_ttc;
    private BigDecimal pu_ht;
    private BigDecimal pa_ht;
    private BigDecimal pa_ttc;
    private String comment;
    /**
     * Tariff used when the price is refreshed from the article and when a promotion is looked up.
     */
    private long idTarif;
    private String uuid;
    private int numLine;

    /**
     * Holds the line's discounts grouped by RemiseInstanceType; its refresh drives the amount
     * recalculation.
     */
    protected RemisesInstanceObject remisesInstanceObject;

    /**
     * Taxes in application order; setPuHt applies them one after another and updatePuHtValue
     * removes them from pu_ttc.
     */
    private List<LMBTaxe> taxes;
    protected JSONObject infos_supp;

    protected LMDocument.MODE_CALCUL modeCALCUL;

    /**
     * Rebuilds a line from a stored row: reads mode, prices, amounts, taxes, discounts and price
     * details, copies prices and taxes onto the article, then recalculates. With can still true,
     * the recalculation replaces the stored amounts with values derived from prices and discounts.
     */
    public LMBDocLineStandard(long idContent, LMDocument.MODE_CALCUL mode, JSONObject infos) {
        super(idContent, infos);

        // valueOf fails on a missing or unknown name; any exception falls back to the mode given
        // by the caller.
        try {
            this.modeCALCUL = LMDocument.MODE_CALCUL.valueOf(GetterUtil.getString(infos, MODE_CALCUL_2));
        } catch (Exception e) {
            this.modeCALCUL = mode;
        }
        // HALF_UP rounding to the price decimals, e.g. with 2 decimals 12.345 becomes 12.35 and
        // 12.344 becomes 12.34.
        this.pu_ttc = GetterUtil.getBigDecimal(infos, PU_TTC).setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
        this.pu_ht = GetterUtil.getBigDecimal(infos, PU_HT).setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
        this.montantHtAvecRemiseGlobale = GetterUtil.getBigDecimal(infos, MONTANT_HT);
        this.montantTtcAvecRemiseGlobale = GetterUtil.getBigDecimal(infos, MONTANT_TTC);
        this.montantHtHorsRemiseGlobale = GetterUtil.getBigDecimal(infos, MONTANT_HT_HORS_REMISE);
        this.montantTtcHorsRemiseGlobale = GetterUtil.getBigDecimal(infos, MONTANT_TTC_HORS_REMISE);
        this.montantHtHorsRemiseAM = GetterUtil.getBigDecimal(infos, MONTANT_HT_HORS_REMISE);
        this.montantTtcHorsRemiseAM = GetterUtil.getBigDecimal(infos, MONTANT_TTC_HORS_REMISE);

        this.pa_ht = GetterUtil.getBigDecimal(infos, MONTANT_ACHAT_HT);
        this.pa_ttc = GetterUtil.getBigDecimal(infos, MONTANT_ACHAT_TTC);
        this.comment = GetterUtil.getString(infos, COMMENTAIRE);
        this.infos_supp = GetterUtil.getJson(infos, INFOS_SUPP);
        this.numLine = GetterUtil.getInt(infos, NUMERO_LIGNE);
        this.idTarif = GetterUtil.getLong(infos, ID_TARIF);
        this.uuid = GetterUtil.getString(infos, getUuidCol());
        this.taxes = LMBTaxe.fromString(GetterUtil.getString(infos, DETAIL_TAXES));
        // The discounts are rebuilt with this line as owner, so their later refresh can read this
        // line's prices and quantity.
        this.remisesInstanceObject = RemisesInstanceObject.Ligne.fromJSON(this, GetterUtil.getJson(infos, DETAIL_REMISES));
        this.detailPu = DetailPuObject.fromJSON(GetterUtil.getJson(infos, DETAILS_PU));
        this.detailQte = new DetailQteObject(GetterUtil.getJson(infos, DETAILS_QTE));

        // The article takes the line's stored label, prices and taxes, so comparisons against it
        // use the prices of the line as saved, not the catalog ones.
        article.setData("ref_erp", GetterUtil.getLong(infos, "ref_erp"));
        article.setLibelle(getLibelle());
        article.setPuTTC(pu_ttc.setScale(getPriceNbDecimales(), RoundingMode.HALF_UP));
        article.setPuHT(pu_ht.setScale(getPriceNbDecimales(), RoundingMode.HALF_UP));
        article.setPaHt(this.pa_ht);
        article.setPaTtc(this.pa_ttc);
        article.setListeTaxesVente(taxes);
        // Runs last because the refresh needs prices, taxes, quantity and discounts to be set.
        updateMontants();
    }


    /**
     * Creates a new line for an article: pu_ttc comes from the caller, pu_ht is derived from it
     * and the taxes, a promotional discount may be added, then amounts and uuid are computed.
     */
    public LMBDocLineStandard(long idBDD, LMDocument.MODE_CALCUL mode, LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, String commentaire, List<LMBTaxe> taxes, List<DocLineCarac> carac, int numLine, long idTarif) {
        super(idBDD, source, article, qte, carac);

        this.modeCALCUL = mode;
        this.pu_ttc = puTtc.setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
        // Overwritten by updatePuHtValue below, which derives pu_ht from pu_ttc and the line
        // taxes.
        this.pu_ht = article.getPuHT().setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
        this.pa_ht = article.getPaHT();
        this.pa_ttc = article.getPaTTC();
        this.comment = commentaire;
        this.remisesInstanceObject = new RemisesInstanceObject.Ligne(this);
        this.taxes = taxes;
        this.numLine = numLine;
        this.idTarif = idTarif;
        this.detailPu = detailPu;
        this.infos_supp = new JSONObject();

        // For a promotional tariff with the promotions feature on, a temporary helper line works
        // out the promotion's discount, which is added as a unit discount.
        if (detailPu instanceof DetailPuObject.TarifPromo && Fonctionnalites.tarifs.tarifsPromotions.get()) {
            DetailLineHelper ligneFictive = new DetailLineHelper(article, qte, idTarif);
            Remise r = ligneFictive.getRemise();
            if (r != null)
                remisesInstanceObject.addRemise(RemiseInstanceType.unitaire, r);
        }

        // Order matters: pu_ht must follow pu_ttc and the taxes before amounts are computed, and
        // the uuid is generated from the fully set line.
        updatePuHtValue();
        updateMontants();
        this.uuid = LMBUUID.generateUUID(this);
    }

    /**
     * Same as the article constructor, except pu_ttc and the price detail come from an existing
     * helper line, and the source is null.
     */
    public LMBDocLineStandard(long idBDD, LMDocument.MODE_CALCUL mode, LMBArticle article, DetailLineHelper detailLignefictive, BigDecimal qte, String commentaire, List<LMBTaxe> taxes, List<DocLineCarac> carac, int numLine, long idTarif) {
        super(idBDD, null, article, qte, carac);

        this.modeCALCUL = mode;
        this.pu_ttc = detailLignefictive.getPuTtc().setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
        this.pu_ht = article.getPuHT().setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
        this.pa_ht = article.getPaHT();
        this.pa_ttc = article.getPaTTC();
        this.comment = commentaire;
        this.remisesInstanceObject = new RemisesInstanceObject.Ligne(this);
        this.taxes = taxes;
        this.numLine = numLine;
        this.idTarif = idTarif;
        this.detailPu = detailLignefictive.getDetailPu();
        this.infos_supp = new JSONObject();

        if (detailPu instanceof DetailPuObject.TarifPromo && Fonctionnalites.tarifs.tarifsPromotions.get()) {
            // The helper passed in already carries the promotion, so its discount is reused
            // without building another helper.
            DetailLineHelper ligneFictive = detailLignefictive;
            Remise r = ligneFictive.getRemise();
            if (r != null)
                remisesInstanceObject.addRemise(RemiseInstanceType.unitaire, r);
        }

        updatePuHtValue();
        updateMontants();
        this.uuid = LMBUUID.generateUUID(this);
    }

    /**
     * Changing the mode changes which side is the source, so the amounts are recomputed at once.
     */
    public void setModeCalcul(LMDocument.MODE_CALCUL mode) {
        this.modeCALCUL = mode;
        updateMontants();
    }

    public LMDocument.MODE_CALCUL getMode() {
        return modeCALCUL;
    }

    /**
     * The quantity difference goes to the serial hook, e.g. going from 3 to 5 passes 2 and from 5
     * to 3 passes -2; amounts are recomputed afterwards.
     */
    @Override
    public void setQuantity(BigDecimal quantity) {
        BigDecimal oldQte = getQuantity();
        super.setQuantity(quantity);
        handleSerialsOnUpdateQuantity(quantity.subtract(oldQte));
        updateMontants();
    }

    /**
     * Hook for subclasses that track serial numbers; does nothing here.
     */
    protected void handleSerialsOnUpdateQuantity(BigDecimal additionnalQte) {

    }

    /**
     * Recalculates because the quantity's decimal count takes part in the amount computations.
     */
    @Override
    public void setQteNbDecimales(int nbDecimals) {
        super.setQteNbDecimales(nbDecimals);
        updateMontants();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change on one side must be
     * mirrored on the other. The taxes are read twice because they are written twice, and the list
     * read near the end replaces the one parsed from its string form.
     */
    protected LMBDocLineStandard(Parcel in) {
        super(in);
        pu_ttc = (BigDecimal) in.readSerializable();
        pu_ht = (BigDecimal) in.readSerializable();
        comment = in.readString();
        numLine = in.readInt();
        idTarif = in.readLong();
        taxes = LMBTaxe.fromString(in.readString());
        infos_supp = Utils.JSONUtils.getJSONObject(in.readString());
        modeCALCUL = LMDocument.MODE_CALCUL.get(in.readString());
        remisesInstanceObject = RemisesInstanceObject.Ligne.fromJSON(this, Utils.JSONUtils.getJSONObject(in.readString()));
        detailQte = new DetailQteObject(Utils.JSONUtils.getJSONObject(in.readString()));
        detailPu = DetailPuObject.fromJSON(Utils.JSONUtils.getJSONObject(in.readString()));
        taxes = in.readArrayList(LMBTaxe.class.getClassLoader());
        uuid = in.readString();
        // Cached amounts are not parcelled, so they are recomputed from prices and discounts.
        updateMontants();
    }

    /**
     * Turning recalculation back on triggers one recalculation; turning it off leaves the current
     * amounts as they are.
     */
    public void setEnable(boolean enable) {
        this.can = enable;
        if (this.can) {
            updateMontants();
        }
    }

    /**
     * Entry point for every recalculation; the refreshed discounts lead to
     * updateMontantsAfterRemises.
     */
    protected void updateMontants() {
        if (can) {
            remisesInstanceObject.refresh();
        }
    }

    /**
     * Types subtracted before the global discount in updateMontantsAfterRemises; a new mutable
     * list is returned on each call.
     */
    public List<RemiseInstanceType> getManagedRemiseInstances() {
        return new ArrayList<>(Arrays.asList(RemiseInstanceType.unitaire, RemiseInstanceType.ligne));
    }


    /**********  CALCULS */
    public void updateMontantsAfterRemises(RemisesInstanceObject remisesInstanceObject) {

        // Starts from the undiscounted amount on the mode's side, subtracts each managed discount
        // type, derives the other side through the VAT, then subtracts the global discount the
        // same way. Example in TTC mode: pu_ttc 10 and quantity 3 give 30; unit discounts 2 and
        // line discounts 1 leave 27 as the amount before global discount, and a global discount of
        // 5 leaves 22, each with its HT counterpart from getHTOf.
        this.remisesInstanceObject = remisesInstanceObject;
        // Provisional values; both are replaced below once the discounts have been subtracted.
        this.montantTtcHorsRemiseGlobale = this.getMontantTtcSansRemise();
        this.montantHtHorsRemiseGlobale = this.getMontantHtSansRemise();

        boolean ttc = this.getMode() == LMDocument.MODE_CALCUL.TTC;

        BigDecimal result = ttc ? this.getMontantTtcSansRemise() : this.getMontantHtSansRemise();
        for (RemiseInstanceType type : getManagedRemiseInstances()) {
            // Each subtraction is rounded to the currency's decimals, so rounding happens after
            // every discount type, not once at the end.
            result = Arrondis.substract(result,
                            ttc ? this.remisesInstanceObject.getMontantTTC(type) : this.remisesInstanceObject.getMontantHT(type))
                    .setScale(DeviseHolder.getNbDeviseDecimals(), BigDecimal.ROUND_HALF_UP);
        }


        // Only the VAT from getTva converts between TTC and HT here, not the whole tax list.
        this.montantTtcHorsRemiseGlobale = ttc ? result : Maths.getTTCOf(result, getTva());
        this.montantHtHorsRemiseGlobale = ttc ? Maths.getHTOf(result, getTva()) : result;

        // The global discount is taken from the amount after unit and line discounts, on the
        // mode's side only.
        result = (ttc ? Arrondis.substract(this.montantTtcHorsRemiseGlobale, this.remisesInstanceObject.getMontantTTC(RemiseInstanceType.globale)) :
                Arrondis.substract(this.montantHtHorsRemiseGlobale, this.remisesInstanceObject.getMontantHT(RemiseInstanceType.globale)) )
                .setScale(DeviseHolder.getNbDeviseDecimals(), BigDecimal.ROUND_HALF_UP);
        this.montantTtcAvecRemiseGlobale = ttc ? result : Maths.getTTCOf(result, getTva());
        this.montantHtAvecRemiseGlobale = ttc ? Maths.getHTOf(result, getTva()) : result;
    }


    @Override
    public String getQteColName() {
        return QUANTITE;
    }

    /**
     * Unit price on the side that the calculation mode treats as the source.
     */
    public BigDecimal getPu() {
        return this.modeCALCUL == LMDocument.MODE_CALCUL.TTC ? getPuTtc() : getPuHt();
    }

    public BigDecimal getPuTtc() {
        return pu_ttc;
    }

    /**
     * Returns the amount after unit and line discounts; the global discount is not included.
     */
    public BigDecimal getMontantAvecRemise() {
        return this.modeCALCUL == LMDocument.MODE_CALCUL.TTC ? getMontantTtc() : getMontantHt();
    }

    public BigDecimal getMontantSansRemises() {
        return this.modeCALCUL == LMDocument.MODE_CALCUL.TTC ? getMontantTtcSansRemise() : getMontantHtSansRemise();
    }

    /**
     * Each of this pair calls the other only outside its own mode, so in TTC or HT mode the amount
     * resolves in one step; the source side is not rounded here.
     */
    public BigDecimal getMontantTtcSansRemise() {
        return this.modeCALCUL == LMDocument.MODE_CALCUL.TTC ? pu_ttc.multiply(getQuantity()) : Maths.getTTCOf(getMontantHtSansRemise(), getTva());
    }

    public BigDecimal getMontantHtSansRemise() {
        return this.modeCALCUL == LMDocument.MODE_CALCUL.HT ? pu_ht.multiply(getQuantity()) : Maths.getHTOf(getMontantTtcSansRemise(), getTva());
    }

    /**
     * Unit price including child lines, on the TTC side.
     */
    public BigDecimal getCalculatedPrice() {
        return getCalculatedPrice(true);
    }

    public DetailPuObject getDetailPu() {
        return detailPu;
    }

    /**
     * Builds the display strings for the line: characteristic values, then one supplement entry
     * per "with" composition rule and one "without" entry per removed component, then drops blank
     * entries.
     */
    @Override
    public List<String> getCaracAndCompoStr(Context context) {
        List<String> caracs = getAllCaracsValues(true);
        List<DocLineComposition> lstCompo = getComposition();
        List<String> lstDesc = new ArrayList<>();
        for (DocLineComposition compo : lstCompo) {
            switch (compo.getRegle()) {
                case ComposantsAvec:{
                    // The list is reset for each "with" rule, so each rule yields its own
                    // supplement entry.
                    lstDesc = new ArrayList<>();
                    for(Long id : compo.getIds()) {
                        HashMap<String, Object> bu = QueryExecutor.rawSelectById("SELECT lib, pu_ttc FROM "+getSqlTableName()+" WHERE "+getKeyName()+" = "+id);
                        if(bu != null) {
                            BigDecimal puArticle = GetterUtil.getBigDecimal(bu.get("pu_ttc"));
                            // A priced component on a line without parent shows its price, e.g. a
                            // component at 1.50 appears as its label followed by the formatted
                            // +1.50; zero-priced components or child lines show the label only.
                            if(puArticle.compareTo(BigDecimal.ZERO) != 0 && getIdParentLine() <= 0){
                                lstDesc.add(bu.get("lib")+" (+"+LMBPriceDisplay.getDisplayablePrice(puArticle, true)+")");
                            }else{
                                lstDesc.add((String)bu.get("lib"));
                            }
                        }
                    }
                    caracs.add(CommonsCore.getResourceString(context, R.string.supplement)+" "+StringUtils.join(lstDesc,", "));
                    break;}
                case ComposantsSans:
                    for(Long id : compo.getIds()){
                        // Removed components are looked up in the articles table, while added ones
                        // come from the line table.
                        String libelle = QueryExecutor.rawSelectValue("SELECT lib FROM articles WHERE id_article = "+id);
                        caracs.add(CommonsCore.getResourceString(context, R.string.keyword_without)+" "+libelle);
                    }
                    break;
                default:
                    break;
            }
        }

        // Removes blank strings, including any that came from getAllCaracsValues.
        Iterator<String> iter = caracs.iterator();
        while (iter.hasNext()){
            String str = iter.next();
            if(StringUtils.isBlank(str)){
                iter.remove();
            }
        }
        return caracs;
    }

    /**
     * Menus and lines with components add the unit prices of all descendant lines; other lines
     * return their own unit price. Example: a menu at 10 with children at 2 and 0, the second
     * having a child at 1, gives 13.
     */
    public BigDecimal getCalculatedPrice(boolean ttc) {
        if (this.isMenu() || this.hasComposants()) {
            return (ttc ? this.pu_ttc : this.pu_ht).add(getCalculatedPriceFor(getKeyValue(), ttc));
        }
        return ((ttc ? pu_ttc : pu_ht));
    }

    // Somme récursive des prix des lignes enfants
    private BigDecimal getCalculatedPriceFor(long keyValue, boolean ttc) {
        BigDecimal p = BigDecimal.ZERO;
        String strQuery = "SELECT " + (ttc ? PU_TTC : PU_HT) + ", " + getQteColName() + ", " + getKeyName() + " FROM " + getSqlTableName()
                + " WHERE " + getIdParentColName() + " = " + keyValue;
        List<HashMap<String, Object>> hasHashMaps = QueryExecutor.rawSelect(strQuery);
        for (HashMap<String, Object> elem : hasHashMaps) {
            BigDecimal puTTCComp = GetterUtil.getBigDecimal(elem.get(ttc ? PU_TTC : PU_HT));
            Long idComp = GetterUtil.getLong(elem.get(getKeyName()));
            // Each child adds its own unit price plus its descendants'; recursion stops at lines
            // with no children.
            p = p.add(puTTCComp).add(getCalculatedPriceFor(idComp, ttc));
        }
        return p;
    }


    /**
     * The first manual change records a TarifManuel built from the previous pu_ttc; later changes
     * keep that record. pu_ht is then derived from the new price and the taxes before amounts are
     * recomputed.
     */
    public void setPuTtc(BigDecimal pu) {
        if (detailPu == null || !(detailPu instanceof DetailPuObject.TarifManuel)) {
            detailPu = new DetailPuObject.TarifManuel(this.pu_ttc);
        }
        this.pu_ttc = pu;
        updatePuHtValue();
        updateMontants();
    }

    /**
     * Sets the unit price before taxes and works the unit price with taxes out from it, each tax
     * applied in turn; the first manual change is recorded as for setPuTtc.
     */
    public void setPuHt(BigDecimal pu) {
        if (detailPu == null || !(detailPu instanceof DetailPuObject.TarifManuel)) {
            detailPu = new DetailPuObject.TarifManuel(this.pu_ttc);
        }
        this.pu_ht = pu;
        BigDecimal ttc = pu;
        if (taxes != null) {
            for (LMBTaxe taxe : taxes) {
                // Each tax is applied to the running total, so a second tax is computed on the
                // amount that already includes the first.
                ttc = Maths.getTTCOf(ttc, taxe);
            }
        }
        // Only pu_ttc is rounded to the price decimals; pu_ht keeps the value passed in.
        this.pu_ttc = ttc.setScale(getPriceNbDecimales(), RoundingMode.HALF_UP);
        updateMontants();
    }

    @Override
    public String toString() {
        return getQuantity() + " " + getLibelle();
    }

    public List<LMBTaxe> getTaxes() {
        return this.taxes;
    }

    /**
     * Derives the HT unit price from pu_ttc and the full tax list; the result is not rounded here.
     */
    private void updatePuHtValue() {
        pu_ht = Maths.getHTOf(pu_ttc, taxes);
    }

    public LMBTaxe getArticleTva() {
        return this.article.getTVA();
    }

    /**
     * Removes one VAT entry, the last one found in the list, editing the list in place; pu_ht is
     * updated through setTaxes but amounts are not recomputed.
     */
    public void removeTva() {
        List<LMBTaxe> taxes = this.getTaxes();
        int i = -1;
        for (int j = 0; j < taxes.size(); j++) {
            LMBTaxe taxe = taxes.get(j);
            if (taxe.isTva()) {
                i = j;
            }
        }
        if (i >= 0) {
            taxes.remove(i);
            this.setTaxes(taxes);
        }
    }

    /**
     * Replaces the last tax whose ref_taxe starts with "TVA", or inserts the new one at the front
     * when none matches; a null VAT changes nothing.
     */
    public void upsertTVA(LMBTaxe tva) {
        if(tva == null){
            return;
        }
        LMBTaxe curTva = null;
        for (int i = 0; i < this.taxes.size(); i++){
            LMBTaxe curTax = this.taxes.get(i);
            if(curTax.getDataAsString("ref_taxe").startsWith("TVA")){
                curTva = curTax;
            }
        }
        if(curTva != null){
            int pos = this.taxes.indexOf(curTva);
            this.taxes.set(pos, tva);
        } else {
            this.taxes.add(0, tva);
        }
        this.setTaxes(taxes);
        updatePuHtValue();
        // Needed because setTaxes updates pu_ht but never recomputes amounts.
        updateMontants();
    }

    /**
     * Callers that need up-to-date amounts must call updateMontants after this.
     */
    public void setTaxes(List<LMBTaxe> taxes) {
        this.taxes = taxes;
        updatePuHtValue();
    }

    /**
     * Returns the first non-null VAT in the list, or a new VAT at rate 0 when none is present; a
     * null list is replaced by an empty one as a side effect.
     */
    public LMBTaxe getTva() {
        if(taxes == null || taxes.isEmpty()){
            taxes = new ArrayList<>();
        }
        for (LMBTaxe taxe : taxes) {
            if (taxe == null)
                continue;
            if (taxe.isTva()) {
                return taxe;
            }
        }
        return LMBTaxe.newTVA(0);
    }

    public BigDecimal getPuHt() {
        return pu_ht;
    }

    public BigDecimal getMontantRemiseUnitaireTTC() {
        return remisesInstanceObject.getMontantUnitaireTTC(RemiseInstanceType.unitaire);
    }

    /**
     * Replaces the discount holder without recalculating the amounts.
     */
    public void setRemisesInstanceObject(RemisesInstanceObject.Ligne remisesInstanceObject) {
        this.remisesInstanceObject = remisesInstanceObject;
    }

    /**
     * Without arguments only unit discounts are returned.
     */
    public List<Remise> getRemises() {
        return remisesInstanceObject.getRemises(RemiseInstanceType.unitaire);
    }

    public List<Remise> getRemises(RemiseInstanceType... types) {
        return remisesInstanceObject.getRemises(types);
    }

    public List<Remise> getRemises(RemiseInstanceType type) {
        return remisesInstanceObject.getRemises(type);
    }

    public List<Remise> getRemises(RemiseInstanceType type, Remise.Origine origine) {
        return remisesInstanceObject.getRemises(type, origine);
    }

    public BigDecimal getTotalRemiseAmtTTC() {
        return this.remisesInstanceObject.getMontantTTC();
    }

    public BigDecimal getTotalRemiseHt() {
        return this.remisesInstanceObject.getMontantHT();
    }

    /**
     * Sums the requested discount types on one side; with no types the result is zero.
     */
    public BigDecimal getTotalRemises(boolean isTtc, RemiseInstanceType... types) {
        BigDecimal result = BigDecimal.ZERO;

        for (RemiseInstanceType type : types) {
            result = result.add(isTtc ? this.remisesInstanceObject.getMontantTTC(type) : this.remisesInstanceObject.getMontantHT(type));
        }

        return result;
    }

    /**
     * Unit price after unit discounts, e.g. pu_ttc 10 with 1.50 of unit discount gives 8.50.
     */
    public BigDecimal getUnitaryLineAmt() {
        return pu_ttc.subtract(remisesInstanceObject.getMontantUnitaireTTC());
    }

    public void setRemises(List<Remise> remises) {
        setRemises(RemiseInstanceType.unitaire, remises);
    }

    public void setRemises(RemiseInstanceType type, List<Remise> remises) {
        remisesInstanceObject.setRemises(type, remises);
        updateMontants();
    }

    public void addRemise(Remise remise) {
        addRemise(RemiseInstanceType.unitaire, remise);
    }

    /**
     * A unit discount that covers only part of the quantity becomes a line discount; for a fixed
     * amount its value is scaled by that partial quantity, e.g. 2 off on 3 of 5 items becomes a
     * line discount of 6. Otherwise the discount's quantity is cleared. The Remise passed in is
     * modified.
     */
    public void addRemise(RemiseInstanceType type, Remise remise) {
        if (type == RemiseInstanceType.unitaire
                && remise.getQte() != null
                && remise.getQte().compareTo(getQuantity()) != 0) {
            // Remise sur une partie de la quantité : appliquée à la ligne
            type = RemiseInstanceType.ligne;
            if (remise.getType().equals(Remise.Type.MONTANT)) {
                remise.setValue(remise.getValue().multiply(remise.getQte()));
            }
        } else {
            remise.setQte(null);
        }

        remisesInstanceObject.addRemise(type, remise);

        // A global discount refreshes only the global type, and does so even while recalculation
        // is disabled; other types go through updateMontants.
        if (type == RemiseInstanceType.globale) {
            remisesInstanceObject.refresh(RemiseInstanceType.globale);
        } else {
            updateMontants();
        }
    }

    public void addRemises(RemiseInstanceType type, List<Remise> remises) {
        remisesInstanceObject.addRemises(type, remises);
        updateMontants();
    }

    /**
     * Removes the discounts of one type and origin, then recalculates and saves them.
     */
    public void removeRemise(RemiseInstanceType type, Remise.Origine origine) {
        remisesInstanceObject.removeRemises(type, origine);
        onRemiseRemoved();
    }

    /**
     * The KPI measures the time spent rebuilding the attribute rows of a newly inserted line.
     */
    @Override
    protected void onRowInsertedInDatabase() {
        super.onRowInsertedInDatabase();
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.ADD_LINE);
        majAttribut(false);
        kpi.end();
    }

    @Override
    protected void onRowUpdatedInDatabase() {
        super.onRowUpdatedInDatabase();
        majAttribut(true);
    }

    @Override
    protected void onRowDeletedFromDatabase() {
        super.onRowDeletedFromDatabase();
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.REMOVE_LINE);
        deleteAttribut();
        kpi.end();
    }

    public void removeRemise(RemiseInstanceType type, Remise remise) {
        remisesInstanceObject.removeRemise(type, remise);
        onRemiseRemoved();
    }

    public void removeRemise(List<RemiseInstanceType> types, Remise remise) {
        remisesInstanceObject.removeRemise(types, remise);
        onRemiseRemoved();
    }

    /**
     * Clears unit, line and multi-line discounts through removeAllNonAMRemises; the global type is
     * not in the list.
     */
    public void removeRemises() {
        List<RemiseInstanceType> types = new ArrayList<>();
        types.add(RemiseInstanceType.unitaire);
        types.add(RemiseInstanceType.ligne);
        types.add(RemiseInstanceType.multilignes);
        remisesInstanceObject.removeAllNonAMRemises(types);
        onRemiseRemoved();
    }

    /**
     * Recalculates, then writes only the discount detail column for a line already saved (key
     * above 0); amount columns are left to the normal save.
     */
    synchronized private void onRemiseRemoved(){
        updateMontants();
        if (getKeyValue() > 0) {
            ContentValues cv = new ContentValues();
            cv.put(DETAIL_REMISES, remisesInstanceObject.toJson().toString());
            DatabaseMaster.getInstance().update(getSqlTableName(), cv, getKeyName() + " = " + getKeyValue());
        }
    }

    /**
     * Collects copies of the discounts of every requested type, in the order the types are given.
     */
    public List<Remise> duplicateRemise(RemiseInstanceType... types){
        List<Remise> result = new ArrayList<>();
        for (RemiseInstanceType type : types) {
            result.addAll(remisesInstanceObject.duplicate(type));
        }
        return result;
    }


    /**
     * TTC amount after unit discounts only; line and global discounts are not subtracted and no
     * rounding is applied here.
     */
    public BigDecimal getMontantAfterUnitaire() {
        return Arrondis.substract(
                getMontantTtcSansRemise(),
                remisesInstanceObject.getMontantTTC(RemiseInstanceType.unitaire));
    }


    /**
     * These getters return cached values, valid only as of the last recalculation.
     */
    public BigDecimal getMontantTtc() {
        return montantTtcHorsRemiseGlobale;
    }

    public BigDecimal getMontantHt() {
        return montantHtHorsRemiseGlobale;
    }

    public BigDecimal getMontantTtcWithGlobale() {
        return montantTtcAvecRemiseGlobale;
    }

    public BigDecimal getMontantHtWithGlobale() {
        return montantHtAvecRemiseGlobale;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comments) {
        comment = comments;
    }

    public void setNumLine(int numLine) {
        this.numLine = numLine;
    }

    public int getNumLine() {
        return numLine;
    }

    /**
     * Only a real change of tariff acts; free-entry lines keep their price, others switch to the
     * standard tariff and reload the price, which may still turn into a promotion.
     */
    public void setIdTarif(long idTarif) {
        if (this.idTarif != idTarif) {
            this.idTarif = idTarif;
            if (this.article.getKeyValue() != EncaissementLibre.ENCAISSEMENT_LIBRE.getKeyValue()) {
                detailPu = new DetailPuObject.TarifStandart(idTarif);
                refreshPuFromArticle();
            }
        }
    }

    public void setInfos_supp(JSONObject infos_supp) {
        this.infos_supp = infos_supp;
    }

    /**
     * Creates the map on first use; a JSON error is printed and the key is skipped.
     */
    public void addInfos_supp(String key, Object value) {
        if (infos_supp == null) {
            infos_supp = new JSONObject();
        }
        try {
            infos_supp.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the given keys into the map, overwriting values that share a key.
     */
    public void addInfos_supp(JSONObject addInfos) {
        if (infos_supp == null) {
            infos_supp = new JSONObject();
        }
        Iterator<String> iterator = addInfos.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                infos_supp.put(key, addInfos.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getInfos_supp() {
        return infos_supp;
    }

    /**
     * Returns null when no extra information has been set yet.
     */
    public Object getInfoSupp(String fieldName) {
        if (infos_supp == null) {
            return null;
        } else {
            return Utils.JSONUtils.get(infos_supp, fieldName);
        }
    }

    public long getIdTarif() {
        return idTarif;
    }

    public boolean haveRemise() {
        return !remisesInstanceObject.isEmpty();
    }

    public boolean haveRemiseUnitaire() {
        return remisesInstanceObject.haveRemise(RemiseInstanceType.unitaire);
    }

    public boolean haveRemiseLigne() {
        return remisesInstanceObject.haveRemise(RemiseInstanceType.ligne);
    }

    public boolean haveRemiseGlobale() {
        return remisesInstanceObject.haveRemise(RemiseInstanceType.globale);
    }


    /**
     * Always replaces the CCM entry; with a null order it stores an empty object.
     */
    public void addCCMCommande(GLClientCommande commande) {
        JSONObject jsonObject = new JSONObject();
        if (commande != null) {
            Utils.JSONUtils.put(jsonObject, CCM_REF_COMMANDE, commande.getRef());
            Utils.JSONUtils.put(jsonObject, CCM_MONTANT_RESTANT, commande.getAmount());
            Utils.JSONUtils.put(jsonObject, CCM_NB_ACCOMPTE, commande.getNbAcompte());
        }

        Utils.JSONUtils.put(infos_supp, CCM_INFORMATION, jsonObject);
    }

    /**
     * Same as addCCMCommande, with the return reference added even when the order is null.
     */
    public void addCCMRetour(GLClientCommande commande, String ref) {
        JSONObject jsonObject = new JSONObject();
        if (commande != null) {
            Utils.JSONUtils.put(jsonObject, CCM_REF_COMMANDE, commande.getRef());
            Utils.JSONUtils.put(jsonObject, CCM_MONTANT_RESTANT, commande.getAmount());
            Utils.JSONUtils.put(jsonObject, CCM_NB_ACCOMPTE, commande.getNbAcompte());
        }
        Utils.JSONUtils.put(jsonObject, CCM_REF_RETOUR, ref);

        Utils.JSONUtils.put(infos_supp, CCM_INFORMATION, jsonObject);
    }

    /**
     * The line counts as free when its first unit discount from a discount code has a value
     * exactly equal to 100; compareTo makes 100.00 match too.
     */
    public boolean isOffert() {
        List<Remise> remises = getRemises(RemiseInstanceType.unitaire, Remise.Origine.CODE_REMISE);
        return !remises.isEmpty() && remises.get(0).getValue().compareTo(new BigDecimal(100)) == 0;
    }

    /**
     * Reads the uuid column of a saved line and caches it in the data map; unsaved lines (key 0 or
     * below) return an empty string and the uuid field is left unchanged.
     */
    @Override
    public String getLmUuidFromDB() {
        if (getKeyValue() > 0) {
            String strQuery = "SELECT " + getUuidCol() + " FROM " + getSqlTableName() + " WHERE " + getKeyName() + " = " + getKeyValue();
            String lmuuid = QueryExecutor.rawSelectValue(strQuery);
            setData(getUuidCol(), lmuuid);
            return lmuuid;
        } else {
            return "";
        }
    }

    /**
     * The field is always updated; the database only when the line has already been saved.
     */
    @Override
    public void saveLmUuidToDB(String lmuuid) {
        this.uuid = lmuuid;
        if (getKeyValue() > 0) {
            String strQuery = "UPDATE " + getSqlTableName() + " SET " + getUuidCol() + " = '" + lmuuid + "' WHERE " + getKeyName() + " = " + getKeyValue();
            QueryExecutor.rawQuery(strQuery);
        }
    }

    @Override
    public String getLmUuidFromData() {
        return getLmUuid();
    }

    @Override
    public String getLmUuid() {
        return uuid;
    }

    /**
     * Adds the line's own columns to the parent map. Purchase amounts are multiplied by the
     * quantity, e.g. pa_ht 4 with quantity 3 stores 12. If the taxes cannot be turned into JSON
     * the key is left out, and the price detail is only stored when present.
     */
    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> map = super.getMapForPersistency();
        map.put(COMMENTAIRE, comment);
        map.put(PU_HT, pu_ht.toPlainString());
        map.put(PU_TTC, pu_ttc.toPlainString());
        map.put(NUMERO_LIGNE, numLine);
        map.put(ID_TARIF, idTarif);
        map.put(MONTANT_HT, montantHtAvecRemiseGlobale.toPlainString());
        map.put(MONTANT_TTC, montantTtcAvecRemiseGlobale.toPlainString());
        map.put(MONTANT_HT_HORS_REMISE, montantHtHorsRemiseGlobale.toPlainString());
        map.put(MONTANT_TTC_HORS_REMISE, montantTtcHorsRemiseGlobale.toPlainString());
        map.put(MONTANT_ACHAT_HT, GetterUtil.getBigDecimal(pa_ht).multiply(getQuantity()).toPlainString());
        map.put(MONTANT_ACHAT_TTC, GetterUtil.getBigDecimal(pa_ttc).multiply(getQuantity()).toPlainString());
        try {
            map.put(DETAIL_TAXES, new JSONArrayParcelable(LMBTaxe.toJSONArray(taxes).toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put(getUuidCol(), getLmUuid());

        if (detailPu != null) {
            map.put(DETAILS_PU, detailPu.toJson());
        }

        map.put(DETAIL_REMISES, remisesInstanceObject.toJson());

        return map;
    }

    /**
     * The persistence map goes over the parent's EDI map, so its values win on shared keys, and
     * the line is tagged as an article line.
     */
    @Override
    public Map<String, Object> getSubMapForEDI() {
        Map<String, Object> map = super.getSubMapForEDI();
        map.putAll(getMapForPersistency());
        map.put("type_of_line", "article");
        map.put(getUuidCol(), getLmUuid());
        return map;
    }

    /**
     * Lines match only if both or neither are free, the parent comparison passes, unit discounts
     * match, neither is a return, and comment, article unit price, tariff and VAT are equal.
     */
    @Override
    public boolean isSameAs(LMBDocLine other, boolean checkCalculatedPrice, boolean checkQuantity) {
        if (!(other instanceof LMBDocLineStandard)) return false;
        final LMBDocLineStandard otherStd = (LMBDocLineStandard) other;

        boolean isOffertThis = isOffert();
        boolean isOffertOther = otherStd.isOffert();
        if(isOffertThis && !isOffertOther) return false;
        if (!isOffertThis && isOffertOther) return false;


        if (!super.isSameAs(other, checkCalculatedPrice, checkQuantity)) return false;
        if (!hasSameRemises(otherStd)) {
            return false;
        }

        // Return lines never match, not even an identical line.
        if (isRetourLibre() || isRetour()) {
            return false;
        }

        if (!StringUtils.equals(getComment(), otherStd.getComment()))
            return false;

        // Compares the articles' TTC prices, not the line prices.
        if (this.article.getPuTTC().compareTo(otherStd.getArticle().getPuTTC()) != 0)
            return false;

        if (getIdTarif() != otherStd.getIdTarif())
            return false;

        if (!this.getTva().isSameAs(otherStd.getTva()))
            return false;
        return true;
    }

    /**
     * Replaces taxes only when the full article reloads; pu_ht and amounts are left as they were.
     */
    public void refreshTaxeFromArticle(){
        if(reloadFullArticle() != null){
            this.taxes = getArticle().getTaxes();
        }
    }

    /**
     * Variable components are priced at zero; other lines take the tariff or promotion price, then
     * pu_ht and amounts are recomputed.
     */
    public void refreshPuFromArticle(){
        if(getArticle() != null) {
            if(isComposant(ArticleComposition.Regle.ComposantVariable)){
                this.pu_ttc = BigDecimal.ZERO;
            } else {
                refreshPuTtcAndPromo();
            }

            updatePuHtValue();
            this.updateMontants();
        }
    }

    /**
     * Previous promotion discounts are removed first so repeated refreshes do not stack them. With
     * a promotion, its first discount rule decides: a zero value uses the promotion price
     * directly, a non-zero value keeps the tariff price and adds a cascading promotion discount.
     * With no rule the promotion price is used; without a promotion the standard tariff price is.
     */
    private void refreshPuTtcAndPromo() {
        remisesInstanceObject.removeRemises(RemiseInstanceType.unitaire, Remise.Origine.REMISE_PROMO);
        LMBPromo promo = this.article.getPromo(idTarif);
        if (promo != null) {
            detailPu = new DetailPuObject.TarifPromo(promo.getDataAsLong("id_article_promo"));
            this.pu_ttc = article.getPuTTC(idTarif, getQuantity());

            JSONArray detailRemisePromo = GetterUtil.getJsonArray(promo.getDataAsString("detail_remises"));
            if(detailRemisePromo.length() > 0){
                try {
                    JSONObject remise = detailRemisePromo.getJSONObject(0);
                    String codec = GetterUtil.getString(remise, "codec_calcul");
                    // The codec is split on "_": the second part decides rate or amount, and must
                    // be exactly "%" for a rate; the third part is the value.
                    Remise.Type type = codec.split("_")[1].matches("%") ? Remise.Type.TAUX : Remise.Type.MONTANT;
                    BigDecimal montant = GetterUtil.getBigDecimal(codec.split("_")[2]);
                    if(montant.compareTo(BigDecimal.ZERO) == 0){
                        detailPu = new DetailPuObject.TarifPromo();
                        this.pu_ttc = promo.getAmt();
                    } else {
                        // addRemise also recalculates amounts, before refreshPuFromArticle updates
                        // pu_ht.
                        addRemise(new Remise.RemisePromo(type, montant, Remise.RegleApplication.CASCADE, new BigDecimal(100), 1l, promo.getCodeRemise(), promo.getLib()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                detailPu = new DetailPuObject.TarifPromo();
                this.pu_ttc = promo.getAmt();
            }
        } else {
            detailPu = new DetailPuObject.TarifStandart(idTarif);
            this.pu_ttc = article.getPuTTC(idTarif, getQuantity());
        }
    }

    /**
     * Two-argument form always checks the quantity.
     */
    @Override
    public boolean isSameAs(LMBDocLine other, boolean checkCalculatedPrice) {
        return isSameAs(other, checkCalculatedPrice, true);
    }

    /**
     * Lighter match: free status, the parent's lazy check, calculated TTC price including child
     * lines, and VAT.
     */
    @Override
    public boolean isSameAsLazy(LMBDocLine other) {
        if (other instanceof LMBDocLineStandard) {
            boolean isOffertThis = isOffert();
            boolean isOffertOther = ((LMBDocLineStandard) other).isOffert();
            if(isOffertThis && !isOffertOther) return false;
            if (!isOffertThis && isOffertOther) return false;

            return super.isSameAsLazy(other) && getCalculatedPrice().compareTo(((LMBDocLineStandard) other).getCalculatedPrice()) == 0 && this.getTva().isSameAs(((LMBDocLineStandard) other).getTva());
        }
        return false;
    }

    /**
     * Only this line's unit discounts are compared with the other line's, without checking owners.
     */
    public boolean hasSameRemises(LMBDocLineStandard other) {
        return hasSameRemises(other, false);
    }

    public boolean hasSameRemises(LMBDocLineStandard other, boolean checkOwner) {
        List<Remise> otherRem = other.getRemises();
        return this.remisesInstanceObject.hasSameRemises(RemiseInstanceType.unitaire, otherRem, checkOwner);
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; cached amounts are not written
     * because they are recomputed on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(pu_ttc);
        dest.writeSerializable(pu_ht);
        dest.writeString(comment);
        dest.writeInt(numLine);
        dest.writeLong(idTarif);
        dest.writeString(taxes.toString());
        dest.writeString(infos_supp.toString());
        dest.writeString(modeCALCUL.name());
        dest.writeString(remisesInstanceObject.toJson().toString());
        dest.writeString(getDetailQteJSONObject().toString());
        dest.writeString(getDetailPuJSONObject().toString());
        dest.writeList(taxes);
        dest.writeString(uuid);
    }

    /**
     * An absent detail is written as an empty object so the reading side always finds valid JSON.
     */
    private JSONObject getDetailQteJSONObject() {
        if(detailQte == null)
            return new JSONObject();
        return detailQte.toJson();
    }

    private JSONObject getDetailPuJSONObject() {
        if(detailPu ==null)
            return new JSONObject();
        return detailPu.toJson();
    }

    /**
     * Forces a new uuid and stores it in the data map as well as in the field.
     */
    @Override
    public void recreateUuidLm() {
        this.uuid = LMBUUID.hardGenerateUUID(this);
        setData(getUuidCol(), uuid);
    }

    /**
     * Builds the attribute rows as if the line had just been inserted.
     */
    public void fillTableAttribut() {
        majAttribut(false);
    }

    public void disableMajAttribut() {
        this.doMajAttribu = false;
    }

    /**
     * Acts only when enabled and the line belongs to the current document. A quantity of zero or
     * less only deletes the rows; otherwise existing rows are deleted, the full article is loaded
     * and one batch of rows is inserted for every line attribute. The update flag only changes the
     * log label.
     */
    private void majAttribut(boolean update) {
        if (doMajAttribu && getIdDocument() == DocHolder.getInstance().getCurrentId()) {
            //Suppression
            if (getQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                deleteAttribut();
                return;
            }

            // Deleting first makes an update replace the rows instead of adding duplicates.
            deleteAttribut();
            loadFullArticle();

            String from = update ? "onRowUpdatedInDatabase" : "onRowInsertedInDatabase";
            List<LMBCrud> attributsList = new ArrayList<>();
            for (AMDoc.Attribut attribut : AMDoc.Attribut.getAttributsLine()) {
                if (!attribut.useId) {
                    insertAttributWithoutId(from, attributsList, attribut);
                } else {
                    insertAttributWithId(from, attributsList, attribut);
                }
            }
            QueryExecutor.insertList(attributsList);
        }
    }

    /**
     * Handles attributes enabled in the configuration that have no sub-id: each gets one row with
     * sub-id -1, only when the article has a non-blank reference or an id above 0.
     */
    private void insertAttributWithoutId(String from, List<LMBCrud> attributsList, AMDoc.Attribut attribut){
        if (AMAttributConfig.getInstance().attributExist(attribut)) {
            Object ref = null;
            switch (attribut) {
                case REF_INTERNE_ARTICLE:
                    if (StringUtils.isNotBlank(getArticle().getReference1())) {
                        ref = getArticle().getReference1();
                    }
                    break;
                case ART_CATEG:
                    if (getArticle().getIdCategGeneral() > 0) {
                        ref = getArticle().getIdCategGeneral();
                    }
                    break;
                case PROMOTION:
                    if (getArticle().getPromo() != null && getArticle().getPromo().getIdTarifPromo() > 0) {
                        ref = getArticle().getPromo().getIdTarifPromo();
                    }
                    break;
                case MARQUE:
                    if (getArticle().getIdMarque() > 0) {
                        ref = getArticle().getIdMarque();
                    }
                    break;
                default:
                    break;
            }
            if (ref != null) {
                AMDocContenu attributLine = new AMDocContenu(getKeyValue(), attribut, -1L, ref);
                attributsList.add(attributLine);
                Log_Dev.am.d(LMBDocLineStandard.class, from, "Ajout d'un attribut : " + attributLine.toString());
            }
        }
    }

    /**
     * Handles attributes that use an id: one row per value of every characteristic whose id is in
     * the configured list, taken from the article for CARAC and from the line's options for
     * OPTION_PERSO.
     */
    private void insertAttributWithId(String from, List<LMBCrud> attributsList, AMDoc.Attribut attribut){
        List<Long> configList = AMAttributConfig.getInstance().getListId(attribut);
        switch (attribut){
            case CARAC:
                for (ArticleCarac carac : getArticle().getLstCaracs()) {
                    if (configList.contains(carac.getIdCarac())) {
                        for (String value : carac.getValues()) {
                            AMDocContenu attributLine = new AMDocContenu(getKeyValue(), attribut, carac.getIdCarac(), value);
                            attributsList.add(attributLine);
                            Log_Dev.am.d(LMBDocLineStandard.class, from, "Ajout d'un attribut : " + attributLine.toString());
                        }
                    }
                }
                break;
            case OPTION_PERSO:
                for (DocLineCarac docLineCarac : getListOptions()) {
                    if (configList.contains(docLineCarac.getIdCarac())) {
                        for (String value : docLineCarac.getValues()) {
                            AMDocContenu attributLine = new AMDocContenu(getKeyValue(), attribut, docLineCarac.getIdCarac(), value);
                            attributsList.add(attributLine);
                            Log_Dev.am.d(LMBDocLineStandard.class, from, "Ajout d'un attribut : " + attributLine.toString());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Removes all attribute rows keyed on this line's key.
     */
    private void deleteAttribut() {
        String strQuery = "DELETE FROM am_vente_contenu WHERE id_vente_contenu = " + getKeyValue();
        QueryExecutor.rawQuery(strQuery);
    }

    /**
     * Pairs a composition rule with the document line it refers to, for display and printing.
     */
    public static class Composant{
        public Composant(ArticleComposition.Regle regle, LMBDocLineStandard ligne){
            this.regle = regle;
            this.docLine = ligne;
        }
        public ArticleComposition.Regle regle;
        public LMBDocLineStandard docLine;

        /**
         * Only PlusValue components get the localized supplement prefix.
         */
        public String getLibelle(Context c){
            if(regle == ArticleComposition.Regle.PlusValue){
                return c.getString(R.string.supplement) + " " +docLine.getLibelle();
            } else {
                return docLine.getLibelle();
            }
        }

        /**
         * Printed labels always begin with a space; PlusValue ones carry a fixed " Supp. " prefix.
         */
        public String getLibelleToPrint(){
            if(regle == ArticleComposition.Regle.PlusValue){
                return " Supp. " + docLine.getLibelle();
            } else {
                return " " + docLine.getLibelle();
            }
        }
    }

    /**
     * Components of this line only, for the requested rules.
     */
    public List<Composant> getComposants(List<ArticleComposition.Regle> reglesPrises){
        return getComposants(getDocument(), Arrays.asList(getKeyValue()), reglesPrises);
    }

    /**
     * Reads the composition JSON of the given lines and returns, per rule listed in reglesPrises,
     * the referenced lines of the document. The key list's string form becomes the SQL list, e.g.
     * [12, 15] turns into (12, 15). A null document gives an empty list; unknown rules and lines
     * missing from the document are logged and skipped.
     */
    public static List<Composant> getComposants(LMDocument document, List<Long> keyValue, List<ArticleComposition.Regle> reglesPrises){
        if(document == null){
            return new ArrayList<>();
        }
        String strquery = "SELECT composition FROM "+document.getContentTableName()
                +" WHERE "+document.getContentKeyName()+" IN "+keyValue.toString().replace("[","(").replace("]",")");
        List<String> composition = QueryExecutor.rawSelectValues(strquery);
        List<Composant> lstComposant= new ArrayList<>();
        for(String data : composition){
            JSONArray regles = GetterUtil.getJsonArray(data);
            for (int i = 0 ; i < regles.length() ; i++){
                JSONObject on_regle = null;
                try {
                    on_regle = regles.getJSONObject(i);
                    String refRegle = GetterUtil.getString(on_regle, "ref_regle");
                    try{
                        ArticleComposition.Regle regleRef = ArticleComposition.Regle.valueOf(refRegle);
                        if(!reglesPrises.contains(regleRef)){
                            continue;
                        }
                        JSONArray arrayDocLigne = GetterUtil.getJsonArray(on_regle, "lines");
                        List<Long> lstDocLigne = GetterUtil.arrayAsLongs(arrayDocLigne);
                        for(Long idDocLigne : lstDocLigne){
                            LMBDocLineStandard ligneCompo = document.getDocLineByID(idDocLigne);
                            if(ligneCompo != null){
                                lstComposant.add(new Composant(regleRef, ligneCompo));
                            } else {
                                Log_Dev.general.w(LMBDocLineStandard.class, "getComposants", "Ligne "+idDocLigne+" non trouvée sur le doc. Array = "+arrayDocLigne.toString());
                            }
                        }
                    } catch (IllegalArgumentException e){
                        Log_Dev.general.e(LMBDocLineStandard.class, "getCompostants", "Référence de regle inconnue : "+refRegle);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return lstComposant;
    }

    /**
     * Default preparation order for lines that define none.
     */
    public int getOrdrePreparation() {
        return -1;
    }

    /**
     * Returns false by default; return lines override it, and isSameAs then never merges them.
     */
    public boolean isRetour() {
        return false;
    }

    public boolean isRetourLibre() {
        return false;
    }

    /**
     * Does nothing here; subclasses can define how a line is made free.
     */
    public void switchOffert(LMDocument document) {
    }

}
