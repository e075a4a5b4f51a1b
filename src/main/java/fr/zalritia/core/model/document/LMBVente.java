/*
 * A point-of-sale ticket stored in the ventes table, with its lines in ventes_contenu and a status
 * kept as text under the vente_statut key. validate() runs the sale's first-time side effects:
 * stock and serial decrements, vendor rows, barcode, article effects, the validated status and
 * fiscal NF data. cancel() and facturer() close the sale in other ways: cancel() zeroes and
 * records an abandoned sale, and facturer() builds a linked invoice. Return sales are built from a
 * source sale by negating copied line quantities, linked through liaisons_ventes_ventes. State
 * lives in the inherited data map, plus a few in-memory fields (isTraced, ventesSources,
 * updateStockOnValidation) that this class does not write to a Parcel.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.SequenceNumber;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.factory.FactoryUtils;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBHistoAbstract;
import fr.zalritia.core.model.LMBHistoEventAction;
import fr.zalritia.core.model.LMBHistoVente;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.Limitable;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.articlesEffets.LMBVenteEffet;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.caracteristique.VenteCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.model.document.details.DetailsQteRetour;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketNF;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.RefArticleEffet;
import fr.zalritia.core.process.effetArticle.RemboursementAvoir;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket model bound to the ventes table: the getters below supply table, column and prefix names,
 * and the status methods read and write VENTE_STATUS in the data map.
 */
public class LMBVente extends LMDocumentWithCarac<LMBDocLineVente, VenteCarac> implements Parcelable, WithBarCode, NormeNFBehavior, SequenceNumber.HasSequenceNumber, Limitable {

    /**
     * Event model name returned by getEvtModelName.
     */
    public final static String EVT_MODEL_NAME = "caisse_vente";
    public static final String SQL_TABLE = "ventes";
    public static final String PRIMARY = "id_vente";
    public static final String CONTENT_DOC_KEY_REF_NAME = "id_vente";
    public static final String ID_CAISSIER = "id_caissier";
    public static final String LIB = "lib";
    public static final String NUMERO_FIDELITE = "numero_fidelite";
    public static final String VENTE_STATUS = "vente_statut";
    public static final String LIBELLE = "vente";
    public static final String NORME = "norme";
    public static final String REF_TICKET = "ref_ticket";
    public static final String GAIN_POINTS_FIDELITE = "gain_points_fidelite";

    /**
     * Data key whose value 1 stops stock updates on validation; see disableUpdateStockOnValidation
     * and updateStockOnValidationAllowed.
     */
    public static final String VENTE_NO_STOCK_MOVE = "no_stock_move";

    /**
     * Parcelable factory; it rebuilds a sale through the private Parcel constructor, which
     * restores the carac list after the parent's fields.
     */
    public static final Creator<LMBVente> CREATOR = new Creator<LMBVente>() {
        @Override
        public LMBVente createFromParcel(Parcel in) {
            return new LMBVente(in);
        }

        @Override
        public LMBVente[] newArray(int size) {
            return new LMBVente[size];
        }
    };

    public static final String CODE_CAISSE = "code_caisse";
    public static final String ID_VENTE_MOTIF_ABANDON = "id_vente_motif_abandon";
    public static final String ID_VENTE_MOTIF_RETOUR = "id_vente_motif_retour";
    public static final String ID_VENTE_SOURCE = "id_vente_source";
    /**
     * Source type code returned by getSourceType.
     */
    public static final String TIC_SOURCE_TYPE = "TIC";
    /**
     * Set only through setTraced; writeToParcel here adds nothing, so a sale rebuilt from a Parcel
     * starts with false.
     */
    private boolean isTraced = false;

    /**
     * A new sale starts in progress (encours); the boolean constructor below skips this step.
     */
    public LMBVente() {
        setData(VENTE_STATUS, VenteStatus.encours);
    }

    /**
     * Result of isReturnedArticle: a return still open, a validated return, or no return found.
     */
    public enum RetourArticleStatut {
        RETURNING, RETURNED, NOT_RETURNED
    }

    private LMBVente(Parcel in) {
        // The parent reads its own fields first; the carac list must be the next item in the
        // parcel, matching the order in which it was written.
        super(in);
        // VenteCarac.CREATOR rebuilds each carac entry.
        this.listOfCaracs = in.createTypedArrayList(VenteCarac.CREATOR);
    }

    private JSONArray jsonDuplicata;

    public LMBVente(Client client, LMBVendeur vendeur, RemisesInstanceObject remiseClient, Date date, LMDocument.MODE_CALCUL modeCalcul, Long idTarifClient) {
        // Delegates to the parent with an explicit client discount; used by the return and invoice
        // builders further down.
        super(client, vendeur, remiseClient, date, modeCalcul, idTarifClient);
    }

    public LMBVente(Client client, LMBVendeur vendeur, Date date, LMDocument.MODE_CALCUL modeCalcul, Long idTarifClient) {
        // Same as above without a client discount.
        super(client, vendeur, date, modeCalcul, idTarifClient);
    }

    public LMBVente(HashMap<String, Object> map) {
        // Builds the sale from a column-to-value map; the status is whatever the map holds.
        super(map);
    }

    //Constructeur léger : le statut n'est pas initialisé.
    public LMBVente(boolean lightVente) {
        // VENTE_STATUS stays unset, so getStatut reads null; VenteStatus.get then catches
        // valueOf's exception and answers encours. setDetailsRetour uses this form for a
        // placeholder that only carries a key.
        super();
    }

    @Override
    public boolean removeDocLine(LMBDocLineVente lmbDocLine) {

        // -1 means the line is not part of a sale-to-sale return link, so no link row is deleted.
        long idLiaison = DocLiaisons.VenteVente.getIdLiaisonFromVenteContenuRetour(lmbDocLine);
        if (idLiaison != -1)
            QueryExecutor.rawQuery("DELETE FROM liaisons_ventes_ventes WHERE id_liaison = " + idLiaison);

        return super.removeDocLine(lmbDocLine);
    }

    @Override
    public JSONObject getNorme() {
        try {
            return new JSONObjectParcelable(getDataAsString(NORME));
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    public void onSaved(long newPrimary) {
        super.onSaved(newPrimary);
        try {
            if (getStatut() == VenteStatus.encours)
                DocHolder.saveActiveDoc(this, newPrimary);
        } catch (IllegalArgumentException ignore) {
        }
    }

    @Override
    public void onUpdated(boolean success) {
        super.onUpdated(success);
        try {
            if (getStatut() == VenteStatus.encours)
                DocHolder.saveActiveDoc(this, getKeyValue());
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Sale statuses; each constant holds a string resource id, which is used for display and
     * returned as its identifier.
     */
    public enum VenteStatus implements withDisplayableLib {
        encours(R.string.status_vente_active), validee(R.string.status_vente_validated),
        enattente(R.string.status_vente_waiting), aregler(R.string.status_vente_a_regler), annule(R.string.status_blc_cancelled);

        private int id;

        VenteStatus(int idName) {
            id = idName;
        }

        /**
         * Resolves the stored resource id to the text for the given context.
         */
        public String getName(Context context) {
            return CommonsCore.getResourceString(context, id);
        }

        @Override
        public int getIdentifiant() {
            return id;
        }

        @Override
        public String getDisplayableLib(Context context) {
            return getName(context);
        }

        /**
         * Maps stored text to a status; unknown, misspelt or null text falls back to encours. For
         * example, "foo" reads as encours, so a damaged status row shows as an in-progress sale.
         */
        public static VenteStatus get(String status) {
            try {
                return VenteStatus.valueOf(status);
            } catch (Exception ignore) {
                return encours;
            }
        }
    }

    @Override
    public void initNormeNFDatas(Context context) {
        try {
            JSONObject jsonResult = getNorme();
            if (jsonResult == null) {
                jsonResult = new JSONObjectParcelable();
            }

            MappingManager mapping = MappingManager.getInstance();

            // The norme label is written on every call and replaces any earlier value.
            jsonResult.put(NORME, "NF525");

            TicketNF ticketNF = new TicketNF(context, this);
            // tracer() runs before the signature is read; a null signature leaves the SIGNATURE
            // key absent instead of storing null.
            ticketNF.tracer();

            SignatureNF signature = ticketNF.getSignatureNF();
            if (signature != null) {
                jsonResult.put(ConstantNF.SIGNATURE.toString(), signature);
            }
            // Software version and company identity come from MappingManager variables, so they
            // reflect the configuration at the time of the call.
            jsonResult.put(ConstantNF.VERSION_LOGICIEL.toString(), mapping.getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION));

            jsonResult.put(ConstantNF.NOM_SOCIETE.toString(), mapping.getVariableValue(RoverCashVariableInstance.COMPANY_NAME));
            jsonResult.put(ConstantNF.ADRESSE.toString(), mapping.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS));
            jsonResult.put(ConstantNF.CP.toString(), mapping.getVariableValue(RoverCashVariableInstance.COMPANY_CP));
            jsonResult.put(ConstantNF.VILLE.toString(), mapping.getVariableValue(RoverCashVariableInstance.COMPANY_CITY));
            jsonResult.put(ConstantNF.PAYS.toString(), mapping.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY));
            jsonResult.put(ConstantNF.SIRET.toString(), mapping.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET));
            jsonResult.put(ConstantNF.APE.toString(), mapping.getVariableValue(RoverCashVariableInstance.COMPANY_APE));
            jsonResult.put(ConstantNF.CODE_TVA.toString(), mapping.getVariableValue(RoverCashVariableInstance.COMPANY_TVA));
            // Writes the list of vendor names for all lines under NOM_VENDEUR; NOM_OPERATEUR first
            // gets the document vendor's full name.
            updateNormeNomVendeurJson(getContentList(), jsonResult, false);
            jsonResult.put(ConstantNF.NOM_OPERATEUR.toString(), getVendeur().getNomComplet());

            // The client count is always written as 1.
            jsonResult.put(ConstantNF.NB_CLIENTS.toString(), 1);

            // JSONObject.put replaces existing keys, so the TicketNF values below overwrite the
            // NOM_VENDEUR list and NOM_OPERATEUR name written above.
            jsonResult.put(ConstantNF.CODE_CAISSE.toString(), ticketNF.getCodeCaisse());
            jsonResult.put(ConstantNF.CODE_VENDEUR.toString(), ticketNF.getCodeVendeurs());
            jsonResult.put(ConstantNF.NOM_VENDEUR.toString(), ticketNF.getNomVendeur());
            jsonResult.put(ConstantNF.CODE_OPERATEUR.toString(), ticketNF.getCodeOperateur());
            jsonResult.put(ConstantNF.NOM_OPERATEUR.toString(), ticketNF.getNomOperateur());
            jsonResult.put(ConstantNF.NB_LIGNES.toString(), ticketNF.getNbLignes());
            // Reached only when every put succeeded; on a JSONException the previous NORME value
            // is kept.
            setData(NORME, jsonResult);
        } catch (JSONException e) {
            // The failure is logged on the nf channel and the stack trace is printed; the caller
            // sees no exception.
            Log_Dev.nf.w(getClass(), "initNormeNFDatas", "Problème lors de la génération du JSON de norme " + e.getMessage());
            e.printStackTrace();
        }
    }

    //SORT
    @Override
    public Comparator<LMBDocLineVente> getComparator() {
        if (!hasRelatedCommande()) {
            return super.getComparator();
        }

        return new Comparator<LMBDocLineVente>() {
            @Override
            public int compare(LMBDocLineVente l1, LMBDocLineVente l2) {
                return l1.getIdParentLine() > 0 ? -1 : 0;
            }
        };
    }

    @Override
    public String getNomFichier() {
        // Base file name for exported or printed tickets.
        return "Ticket";
    }

    @Override
    public LMBCommande getCommande() {
        return getRelatedCommande();
    }

    @Override
    public String getNumDoc() {
        return getCodeBarreNumber();
    }

    /**
     * Collects vendor names, or vendor ids when getIdInstead is true, across all lines. It stores
     * them as a JSON array under NOM_VENDEUR or CODE_VENDEUR.
     */
    private void updateNormeNomVendeurJson(List<LMBDocLineVente> listLigneVente, JSONObject jsonNorme, boolean getIdInstead) throws JSONException {
        JSONArrayParcelable listVendeur = new JSONArrayParcelable();
        for (LMBDocLineVente ligneVente : listLigneVente) {
            List<Object> valeursAAjouter = new ArrayList<>();

            List<VenteLineDetailVendeur> detailsVendeurLigneBdd = ligneVente.getDetailVendeur();
            // A line with no per-line vendor details counts as sold by the document's own vendor.
            if (detailsVendeurLigneBdd.isEmpty()) {
                LMBVendeur vendeurCommande = getVendeur();
                valeursAAjouter.add(getIdInstead ? vendeurCommande.getKeyValue() : vendeurCommande.getNomComplet());
            } else {
                for (VenteLineDetailVendeur detailVendeurLigneBdd : detailsVendeurLigneBdd) {
                    valeursAAjouter.add(getIdInstead ? detailVendeurLigneBdd.getIdVendeur() : detailVendeurLigneBdd.getNomVendeur());
                }
            }
            // A value is appended only when its text does not already occur in the array's
            // serialized text. For example, with ["Paul"] a second "Paul" from another line is
            // skipped.
            for (Object valeurAAjouter : valeursAAjouter) {
                if (!listVendeur.toString().contains(valeurAAjouter.toString())) {
                    listVendeur.put(valeurAAjouter);
                }
            }
        }
        jsonNorme.put(getIdInstead ? ConstantNF.CODE_VENDEUR.toString() : ConstantNF.NOM_VENDEUR.toString(), listVendeur);
    }

    @Override
    public int getNbImprestion() {
        return LMBImpression.getNbImpressionFor(this);
    }

    @Override
    public void loadCaracs() {
        List<HashMap<String, Object>> lines = QueryExecutor.rawSelect("SELECT ventes_caracs.id_carac, ventes_caracs.valeur FROM ventes_caracs WHERE ventes_caracs.id_vente = " + this.getKeyValue() + " GROUP BY id_carac");
        listOfCaracs = new ArrayList<>();
        for (HashMap<String, Object> l : lines) {
            JSONObject jsonCarac = new JSONObject(l);
            long id_carac = GetterUtil.getLong(jsonCarac, "id_carac");
            String label = GetterUtil.getString(jsonCarac, "libelle");
            String value = GetterUtil.getString(jsonCarac, "valeur");
            VenteCarac vc = new VenteCarac(id_carac, label, value);
            listOfCaracs.add(vc);
        }
    }

    @Override
    public void setCaracValue(LMBCaracteristique carac, String value) {
        setCaracValue(new VenteCarac(carac, value));
    }

    @Override
    public String getCaracTableName() {
        return "ventes_caracs";
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_VENTE;
    }

    @Override
    public String getDatefield() {
        return "date_validation";
    }

    @Override
    public String getObjectLib() {
        return "ventes";
    }

    @Override
    public SequenceNumber getSequenceNumberMode() {
        return SequenceNumber.MODE_VENTE;
    }

    @Override
    public String getModeleName(Context context) {
        return context.getString(R.string.limit_ventes);
    }

    @Override
    public String getRefLimitationBDD() {
        return "limit.nb_ventes_total";
    }

    @Override
    public boolean isAllowToCreate()
    {
        Date maintenant = new Date();
        DateFilter filter = new DateFilter(SQL_TABLE, "date_validation", DateUtils.getDateAtFirstHourOfDay(DateUtils.getFirstDayOfMonth(maintenant)), maintenant);

        long countVentesDuMois = QueryExecutor.getCountOf(this, filter.generateSqlitePart());
        int limit_ventes_mois = LMBLicencesFonctionnalites.getLicenceFonctionnalite("limit.nb_ventes_mois");
        return (limit_ventes_mois == 0 || countVentesDuMois < limit_ventes_mois);
    }

    @Override
    public String getSourceType() {
        return TIC_SOURCE_TYPE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String getContentTableName() {
        return "ventes_contenu";
    }

    @Override
    public LMBDocLineVente fromJsonObject(JSONObject jsonObject) {
        return new LMBDocLineVente(this, getModeCalcul(), jsonObject);
    }

    @Override
    public String getContentKeyName() {
        return "id_vente_contenu";
    }

    @Override
    public String getRefColName() {
        return REF_TICKET;
    }

    @Override
    public String getStatusesColName() {
        return VENTE_STATUS;
    }

    @Override
    public List<VenteStatus> getPossiblesStatus() {
        return Arrays.asList(VenteStatus.values());
    }

    @Override
    public String getContentDocKeyRefName() {
        return CONTENT_DOC_KEY_REF_NAME;
    }

    @Override
    public String getContentParentKeyName() {
        return "parent_id_vente_contenu";
    }

    @Override
    public String getAMTableName() {
        return "am_ventes";
    }

    @Override
    public AMDocLine createAMLine(long id_am, long id_doc, long id_carac, JSONObject jsonObject) {
        return new AMDocLine.Vente(id_am, getKeyValue(), id_doc, id_carac, jsonObject);
    }

    @Override
    public AMDocLine createAMLine(JSONObject jsonObject) {
        return new AMDocLine.Vente(jsonObject);
    }

    @Override
    public String getAMKeyName() {
        return "id_am_vente";
    }

    @Override
    public String getNicePrefix() {
        return "TIC-";
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.ticket);
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.ticket);
    }

    @Override
    public String getLibDoc(Context context, boolean withRef) {
        return "";
    }


    public boolean hasRelatedCommande()
    {
        return (getRelatedCommande() != null);
    }

    public LMBCommande getRelatedCommande()
    {
        return (LMBCommande) getLiaison(new UnitaryLiaison<LMBCommande>(new LMBCommande(), "liaisons_commandes_ventes", 4, "id_vente", "id_commande"));
    }

    public LMBDevis getRelatedDevis()
    {
        return (LMBDevis) getLiaison(new UnitaryLiaison<LMBDevis>(new LMBDevis(), "liaisons_devis_ventes", 6, "id_vente", "id_devis"));
    }

    public void setNumCarteFidelite(String numCarteFidelite) {
        // Loyalty card number is stored as text under numero_fidelite.
        setData(NUMERO_FIDELITE, numCarteFidelite);
    }

    public String getNumCarteFidelite() {
        return getDataAsString(NUMERO_FIDELITE);
    }

    public List<LMBAbstractDocument> getAllRelatedDocs()
    {
        List<LMBAbstractDocument> listOfDoc = new ArrayList<>();
        if(hasRetour())
            listOfDoc.add(getRetourVenteCible());
        // isRetour is based on return-origin lines, so a free return with no source link adds
        // nothing here.
        if(isRetour())
        {
            LMBVente venteSource = getRetourVenteSource();
            if(venteSource != null)
                listOfDoc.add(venteSource);
        }

        if(hasRelatedCommande())
            listOfDoc.addAll(getRelatedCommande().getAllRelatedDocs());
        else
            listOfDoc.add(this);

        return listOfDoc;
    }

    public boolean hasRelatedDocs()
    {
        return hasRetour() || isRetour() || hasRelatedCommande();
    }

    @Deprecated
    public LMBVente getRetourVenteSource()
    {
        // Direction matters: this sale is matched in id_vente_cible, and the sale named in
        // id_vente_source is returned.
        UnitaryLiaison<LMBVente> liaison = new UnitaryLiaison<LMBVente>(new LMBVente(), "liaisons_ventes_ventes", 1, "id_vente_cible", "id_vente_source");
        return (LMBVente) getLiaison(liaison);
    }

    @Deprecated
    public LMBVente getRetourVenteCible()
    {
        // Reverse of the above: this sale is the source, and the return sale it led to is
        // returned.
        UnitaryLiaison<LMBVente> liaison = new UnitaryLiaison<LMBVente>(new LMBVente(), "liaisons_ventes_ventes", 1, "id_vente_source", "id_vente_cible");
        return (LMBVente) getLiaison(liaison);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal quantite, OnResultAddDocLine result) {
        // Price and price detail come from DetailLineHelper for the article, quantity and this
        // sale's tariff.
        DetailLineHelper detailLineHelper = new DetailLineHelper(article, quantite, getIdTarif());
        return addDocLineStdImpl(article, detailLineHelper.getPuTtc(), detailLineHelper.getDetailPu(), quantite, result);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal quantite, DetailPuObject detailPuUtils, BigDecimal puDifferent, String comment, OnResultAddDocLine result) {
        // Builds a line with the article's own taxes, the next free line number and the sale's
        // tariff, then adds it; no source is recorded.
        LMBDocLineVente doc_line = new LMBDocLineVente(getKeyValue(), getModeCalcul(), null, article, quantite, detailPuUtils, puDifferent, comment, article.getTaxes(), getNextNumLine(), getIdTarif());
        return addDocLineStdImpl(doc_line, result);
    }

    public long addDocLineStdImpl(LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal quantite, DetailPuObject detailPuUtils, BigDecimal puDifferent, String comment, OnResultAddDocLine result) {
        // Same as the overload above, but records where the article was added from.
        LMBDocLineVente doc_line = new LMBDocLineVente(getKeyValue(), getModeCalcul(), source, article, quantite, detailPuUtils, puDifferent, comment, article.getTaxes(), getNextNumLine(), getIdTarif());
        return addDocLineStdImpl(doc_line, result);
    }

    public long addDocLineStdImplTest(LMBArticle article, DetailLineHelper detailLineHelper, BigDecimal quantite, String comment, List<LMBTaxe> taxes, OnResultAddDocLine result) {
        // Builds the test line subclass with the caller's taxes and price helper instead of the
        // article's.
        LMBDocLineVente doc_line = new LMBDocLineVenteTest(getKeyValue(), getModeCalcul(), article, detailLineHelper, quantite, comment, taxes, getNextNumLine(), getIdTarif());
        return addDocLineStdImpl(doc_line, result);
    }

    /**
     * Initie une création de ligne avec les caracs.
     */
    @Override
    public long addDocLineStdImpl(LMBArticle articleDM, BigDecimal qty, DetailPuObject remiseLineInstanceObject, BigDecimal puDiff, long id_parent, List<DocLineCarac> listOfCaracs, OnResultAddDocLine result) {
        // The comment is left empty, and the line takes the next free line number before it is
        // attached to its parent line.
        LMBDocLineVente doc_line = new LMBDocLineVente(getKeyValue(), getModeCalcul(), articleDM, qty, remiseLineInstanceObject, puDiff, "", articleDM.getTaxes(), listOfCaracs, getNextNumLine(), getIdTarif());
        // The parent id is set after construction and before the add, so the line is stored as a
        // child of id_parent.
        doc_line.setIdParentLine(id_parent);
        return addDocLineStdImpl(doc_line, result);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal quantite, DetailPuObject detailPuUtils, BigDecimal puDifferent, String comment, List<LMBTaxe> taxes,
                                  List<DocLineCarac> listCaracs, int idDetLine, OnResultAddDocLine result) {
        // Uses the caller's line number and taxes instead of the next number and the article's
        // taxes.
        LMBDocLineVente doc_line = new LMBDocLineVente(getKeyValue(), getModeCalcul(), null, article, quantite, detailPuUtils, puDifferent, comment, taxes, listCaracs, idDetLine, getIdTarif(), new ArrayList<>());
        return addDocLineStdImpl(doc_line, result);
    }

    @Override
    public String[] getDBModel() {
        // Column names of the ventes table that this model maps; getUuidCol supplies the uuid
        // column's name.
        return new String[]{REF_TICKET, "ref_lmb", "ref_externe_1", "id_vendeur", "id_client", "nom_client", "date_saisie", "date_validation", VENTE_STATUS,
                GAIN_POINTS_FIDELITE, "montant_ht", "montant_ttc", "detail_taxes", "montant_reglements", "detail_reglements", "reglements_annules", "signature_base64",
                "note", "codec_remise_globale", "detail_fidelites", LIB, ID_CAISSIER, "code_barre", CODE_CAISSE, NORME, "id_tarif", "contact_ref_interne", getUuidCol(), "mode",
                ID_VENTE_MOTIF_ABANDON, ID_VENTE_MOTIF_RETOUR, NUMERO_FIDELITE, "is_degrade", "details_actions_lmb", "am_codes", "details_interventions_superviseur", "client_uuid_lm"};
    }

    @Override
    public LMBDocLineVente requestNewDocLineArticle(LMBArticle articleDM, BigDecimal qty2add, DetailPuObject remiseLineInstanceObject, BigDecimal puDiff, String comment) {
        return new LMBDocLineVente(getKeyValue(), getModeCalcul(), articleDM, puDiff, remiseLineInstanceObject, qty2add, comment, getNextNumLine(), getIdTarif());
    }

    @Override
    public String getReference() {
        // The reference is the ref_ticket value that getContentValues fills in when it is missing.
        return getDataAsString(LMBVente.REF_TICKET);
    }

    @Override
    public String getDocTypeString() {
        return LMDocument.DocTypes.tic.name();
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.tic;
    }

    @Override
    public boolean isValidated() {
        return getStatut() == VenteStatus.validee;
    }

    @Override
    public void setCancelled() {
        LMBHistoVente.trace(new LMBHistoAbstract.DELETE_PANIER(this));
        setData(VENTE_STATUS, VenteStatus.annule);
    }

    @Override
    public void removeRelatedEffetArticle() {
        super.removeRelatedEffetArticle();

        QueryExecutor.rawQuery("DELETE FROM vente_effets WHERE id_vente = '" + getKeyValue() + "'");
    }

    /**
     * True only for annule; the isCancelled check reads the in-memory status.
     */
    public boolean isCancelled() {
        return getStatut() == VenteStatus.annule;
    }

    @Override
    public boolean hasDuplicataManagement() {
        return true;
    }

    @Override
    public boolean hasNumNote() {
        return false;
    }

    @Override
    public boolean hasFidelityManagement() {
        return true;
    }

    @Override
    public boolean ticketForNF() {
        return true;
    }

    @Override
    public boolean manageAM() {
        return true;
    }

    @Override
    public boolean canAttachSignature() {
        for (Reglement reglement : getReglements().getList()) {
            if (reglement.isRelatedToClient()) {
                return true;
            }
        }
        return false;
    }

    public boolean isOutOfStock() {
        // Based on getLinesOutOfStock, so only stock-managed articles count.
        return !getLinesOutOfStock().isEmpty();
    }

    /**
     * Numéros de série utilisés par les lignes de vente, associés à leur ligne.
     */
    public List<Pair<LMBDocLineVente.VentesContenuSN, LMBDocLineVente>> getSerialsUsedFromDocLines() {

        // A line with several serial numbers gives one pair per serial, each pointing back to the
        // same line.
        List<Pair<LMBDocLineVente.VentesContenuSN, LMBDocLineVente>> serialContents = new ArrayList<>();
        for (LMBDocLine contentVenteLine : getContentListCopy()) {
            if (contentVenteLine instanceof LMBDocLineVente) {
                LMBDocLineVente docLineVente = (LMBDocLineVente) contentVenteLine;
                for (LMBDocLineVente.VentesContenuSN sns : docLineVente.getSerials()) {
                    serialContents.add(new Pair<>(sns, docLineVente));
                }
            }
        }
        return serialContents;
    }


    /**
     * Every line is cast to LMBDocLineStandard, and only articles with stock management are
     * checked. A line is listed when its quantity exceeds the article stock: quantity 3 against
     * stock 2 is listed, quantity 2 is not.
     */
    public List<LMBDocLineStandard> getLinesOutOfStock() {
        List<LMBDocLineStandard> listLignesInsuffisantes = new ArrayList<>();
        for (LMBDocLine ligne : getContentListCopy()) {
            LMBDocLineStandard ligneVente = (LMBDocLineStandard) ligne;
            LMBArticle article = ligneVente.getArticle();

            if (article.haveGestionStock()) {
                if (ligneVente.getQuantity().compareTo(article.getStock()) > 0) {
                    listLignesInsuffisantes.add(ligneVente);
                }
            }
        }
        return listLignesInsuffisantes;
    }

    @Override
    protected void beforeRemove(LMBDocLineStandard docLine) {

    }

    @Override
    public void cancelDocument() {

    }

    public boolean hasRetour() {
        // True when a return sale points back to this sale through liaisons_ventes_ventes.
        return getRetourVenteCible() != null;
    }

    @Override
    public void setTraced(boolean isTrace) {
        isTraced = isTrace;
    }

    @Override
    public boolean isTraced() {
        return isTraced;
    }

    public boolean acceptPayments() {
        // Sales always take payments.
        return true;
    }

    /**
     * Cached source sales of a return; null means not loaded yet. If addVenteSource runs first,
     * getVentesSources returns only the sales added by hand and never loads from the database.
     */
    private List<LMBVente> ventesSources = null;

    public void addVenteSource(LMBVente venteSource) {
        // Creates the list on first add.
        if (ventesSources == null) {
            ventesSources = new ArrayList<>();
        }

        //Eviter le doublon
        for (LMBVente v : ventesSources) {
            // Sales are compared by barcode, so two objects for the same ticket are added once.
            if (v.getCodeBarre().equals(venteSource.getCodeBarre())) return;
        }

        ventesSources.add(venteSource);
    }

    public List<LMBVente> getVentesSources() {
        // After the first call the cached list is returned unchanged, even if lines change later.
        if (ventesSources != null) return ventesSources;
        ventesSources = getVentesSourcesLocal();
        return ventesSources;
    }

    public List<LMBVente> getVentesSourcesLocal() {
        // Finds the source sales of this return. For each return-origin line it reads the barcodes
        // of the sales it returns, loads each distinct barcode once by code_barre, and skips
        // barcodes with no stored sale. Two lines that both return ticket X cause a single lookup.
        List<LMBVente> ventesSources = new ArrayList<>();

        List<LMBDocLineVente> originesRetour = getDocLinesOrigineRetour();
        if (originesRetour.isEmpty()) {
            return ventesSources;
        }

        List<String> barCodes = new ArrayList<>();
        for (LMBDocLineVente origineRetour : originesRetour) {
            DetailsQte detailsQteDocLineOrigine = origineRetour.getDetailsQte();
            String codeBarreVente;
            LMBVente venteSource;

            // Applies the same RETOUR filter as getDocLinesOrigineRetour, so a null or non-return
            // detail is skipped.
            if (detailsQteDocLineOrigine == null || !detailsQteDocLineOrigine.getOrigine().equals(DetailsQte.Origine.RETOUR)) {
                continue;
            }
            for (DetailsQte.InstanceRetour retour : detailsQteDocLineOrigine.getRetourList()) {
                codeBarreVente = retour.getCodeBarreVente();
                if (barCodes.contains(codeBarreVente)) {
                    continue;
                }
                barCodes.add(codeBarreVente);
                // The barcode is quoted as an SQL string literal before being placed in the where
                // clause.
                String escapedCode = DatabaseUtils.sqlEscapeString(codeBarreVente);
                venteSource = (LMBVente) UIFront.get(LMBVente.class, "code_barre = " + escapedCode, false);
                if (venteSource != null) {
                    ventesSources.add(venteSource);
                }
            }
        }

        return ventesSources;
    }

    public List<LMBDocLineVente> getDocLinesOrigineRetour() {
        // Lines of this sale that return quantities from another sale, whose quantity details have
        // the RETOUR origin; lines without details are skipped.
        List<LMBDocLineVente> originesRetour = new ArrayList<>();

        for (LMBDocLineVente docLineVente : getContentListCopy()) {
            DetailsQte detailsQte = docLineVente.getDetailsQte();
            if (detailsQte == null) continue;
            if (detailsQte.is(DetailsQte.Origine.RETOUR)) {
                originesRetour.add(docLineVente);
            }
        }
        return originesRetour;
    }

    public List<LMBDocLineVente> getDocLinesOrigineRetourLibre() {
        // Same as above for free returns, whose origin is RETOUR_LIBRE and which have no source
        // sale.
        List<LMBDocLineVente> originesRetourLibre = new ArrayList<>();

        for (LMBDocLineVente docLineVente : getContentListCopy()) {
            DetailsQte detailsQte = docLineVente.getDetailsQte();
            if (detailsQte == null) continue;
            if (detailsQte.is(DetailsQte.Origine.RETOUR_LIBRE)) {
                originesRetourLibre.add(docLineVente);
            }
        }
        return originesRetourLibre;
    }

    public List<LMBDocLineVente> getDocLinesRetour() {
        // Lines of this sale that were returned elsewhere, found from their return details; it
        // reads the live content list, not a copy.
        List<LMBDocLineVente> retours = new ArrayList<>();

        for (LMBDocLineVente docLineVente : getContentList()) {
            DetailsQteRetour detailsQteRetour = docLineVente.getDetailsQteRetour();
            if (detailsQteRetour == null) continue;
            if (!detailsQteRetour.getListInstancesRetour().isEmpty()) {
                retours.add(docLineVente);
            }
        }
        return retours;
    }

    public boolean isVenteContainsOnlyLinesRetour() {
        // Compares only the counts; an empty sale gives 0 == 0 and so answers true.
        List<LMBDocLineVente> tousLesArticles = getContentListCopy();
        List<LMBDocLineVente> seulementLesRetours = getDocLinesRetour();

        return seulementLesRetours.size() == tousLesArticles.size();
    }

    public static List<LMBVente> getVentesFromDocLinesRetour(LMBVente venteOrigine) {
        // Static variant that loads every source sale in one query. A sale that is not a return
        // gives an empty list. The distinct barcodes of all return-origin lines are quoted and
        // joined, so barcodes A and B give code_barre IN ('A', 'B').
        List<LMBVente> ventes = new ArrayList<>();
        if (!venteOrigine.isRetour()) {
            return ventes;
        }

        List<String> listCodeBarreVente = new ArrayList<>();
        for (LMBDocLineVente ligneOrigine : venteOrigine.getDocLinesOrigineRetour()) {
            DetailsQte detailsQteLigneOrigine = ligneOrigine.getDetailsQte();
            if (detailsQteLigneOrigine != null) {
                for (String codeBarreVente : detailsQteLigneOrigine.getListCodeBarreVente()) {
                    if (!listCodeBarreVente.contains(codeBarreVente)) {
                        listCodeBarreVente.add(codeBarreVente);
                    }
                }
            }
        }
        if (!listCodeBarreVente.isEmpty()) {
            List<String> listCodeBarreVenteSQL = new ArrayList<>();
            for (String codeBarreVente : listCodeBarreVente) {
                listCodeBarreVenteSQL.add(DatabaseUtils.sqlEscapeString(codeBarreVente));
            }
            String joinNumsFactures = StringUtils.join(listCodeBarreVenteSQL, ", ");
            ventes = UIFront.getListOf(new LMBSimpleSelect<>(LMBVente.class, "code_barre IN (" + joinNumsFactures + ")"));
        }

        return ventes;
    }

    @Override
    public boolean hasDocLineRetour() {
        return !getDocLinesOrigineRetour().isEmpty() || !getDocLinesOrigineRetourLibre().isEmpty();
    }

    public boolean hasAnyRetournableArticle() {
        return hasAnyRetournableArticle(false);
    }

    public boolean hasAnyRetournableArticle(boolean considereQueLesArticlesAutorisesALaVenteEtAuRetour) {
        // With the flag set, a returnable line counts only when its article also allows returns on
        // sales.
        for(LMBDocLineVente dl : getContentListCopy()){
            if(dl.hasRetourPossible()){
                if(considereQueLesArticlesAutorisesALaVenteEtAuRetour){
                    if(dl.getArticle().getVeAllowRetours()){
                        return true;
                    }
                }
                else{
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasDocLineRetourModeDegrade() {
        // Reads each return-origin line's details_retour JSON; a missing mode_degrade key counts
        // as false.
        for (LMBDocLineVente docLineVente : getDocLinesOrigineRetour()) {
            JSONObject detailsRetour = Utils.JSONUtils.getJSONObject(docLineVente.getDataAsString("details_retour"));
            boolean isModeDegrade = Utils.JSONUtils.getBoolean(detailsRetour, "mode_degrade", false);
            if (isModeDegrade) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDocLinesReturned() {
        // True as soon as one line of this sale has been returned.
        for (LMBDocLineVente docLineVente : getContentListCopy()) {
            if (docLineVente.hasRetour()) {
                return true;
            }
        }
        return false;
    }

    public BigDecimal getQteCanBeReturned() {
        // Adds quantity minus quantity already returned over lines with a positive quantity. Lines
        // with 5 sold and 2 returned, 1 sold and 0 returned, and -1 give 3 + 1 = 4.
        BigDecimal qtyTotalAvecRetour = BigDecimal.ZERO;
        for (LMBDocLineVente docLineVente : getContentListCopy()) {
            if (docLineVente.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                qtyTotalAvecRetour = qtyTotalAvecRetour.add(docLineVente.getQuantity().subtract(docLineVente.getQteRetour()));
            }
        }
        return qtyTotalAvecRetour;
    }

    public RetourArticleStatut isReturnedArticle(long... idArticles) {
        // Finds the return sales that hold the given articles for this sale. The first one in
        // encours or enattente gives RETURNING, the first in validee gives RETURNED, and aregler
        // or annule sales are passed over. If every return is passed over, the result is null.
        List<Long> idsVentesRetour = DocumentUtils.getIdsVenteRetour(getKeyValue(), idArticles);
        if (idsVentesRetour.isEmpty()) {
            return RetourArticleStatut.NOT_RETURNED;
        }
        List<LMBVente> retours = new ArrayList<>();
        for (Long idVente : idsVentesRetour) {
            retours.add((LMBVente) UIFront.getById(new LMBSimpleSelectById(LMBVente.class, idVente.longValue())));
        }
        for (LMBVente document : retours) {
            switch (document.getStatut()) {
                case encours:
                case enattente:
                    return RetourArticleStatut.RETURNING;
                case validee:
                    return RetourArticleStatut.RETURNED;
            }
        }
        return null;
    }

    @Override
    public boolean containsDocLineRetourSameOrigine(LMBDocLineVente docLineRetour) {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            DetailsQte detailsQteProposee = getLine(i).getDetailsQte();
            DetailsQte detailsQteAComparer = docLineRetour.getDetailsQte();
            if (detailsQteProposee != null && detailsQteAComparer != null && detailsQteProposee.isSameAs(detailsQteAComparer)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRetour() {
        // Free returns count here too, because hasDocLineRetour includes RETOUR_LIBRE lines.
        return hasDocLineRetour();
    }

    @Override
    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets listener) {
        // Article effects for sales are started by LMBVenteEffet with this sale.
        LMBVenteEffet.declencher(declenchement, this, listener);
    }

    @Override
    public List<DocumentOptions> getDocumentOptions() {
        // Options offered for a sale: general options, putting on hold, global discount and
        // marketing animation.
        List<DocumentOptions> lesOptions = new ArrayList<>();
        lesOptions.add(DocumentOptions.OPTIONS_GENERALES);
        lesOptions.add(DocumentOptions.MISE_EN_ATTENTE);
        lesOptions.add(DocumentOptions.REMISE_GLOBALE);
        lesOptions.add(DocumentOptions.ANIMATION_MARKETING);
        return lesOptions;
    }

    public boolean containsRetourLibre() {
        // A free return counts only when its quantity is negative; a free-return line at zero or
        // above is ignored.
        for (LMBDocLineVente docLineVente : getContentListCopy()) {
            if (docLineVente.isRetourLibre() && docLineVente.getQuantity().compareTo(BigDecimal.ZERO) < 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 21;
    }

    @Override
    public VenteCarac getValueFor(LMBCaracteristique carac) {
        return null;
    }

    @Override
    public boolean printTva() {
        return true;
    }

    @Override
    public boolean hasToBePrint() {
        return false;
    }

    public void setWaiting() {
        // Writes a history entry, then sets enattente in memory; persisting is left to the caller.
        LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_ATTENTE_REPRISE_PANIER(this, true));
        setData(VENTE_STATUS, VenteStatus.enattente);
    }

    public void setARegler() {
        // Sets aregler in memory without a history entry.
        setData(VENTE_STATUS, VenteStatus.aregler);
    }

    public boolean isARegler() {
        return getStatut() == VenteStatus.aregler;
    }

    @Override
    public boolean canBePartiallyPaid() {
        return false;
    }

    @Override
    public void setEnCours() {
        setData(VENTE_STATUS, VenteStatus.encours);
    }

    public boolean isActive() {
        return getStatut() == VenteStatus.encours;
    }

    /**
     * In-memory switch; updateStockOnValidationAllowed also checks the stored no_stock_move value.
     */
    private boolean updateStockOnValidation = true;

    @Override
    public boolean updateStockOnValidationAllowed() {
        // Both conditions must allow it: a sale rebuilt from data with no_stock_move = 1 stays
        // blocked even though this flag starts true.
        return updateStockOnValidation && getDataAsLong(VENTE_NO_STOCK_MOVE) != 1;
    }

    public void disableUpdateStockOnValidation() {
        // Sets both the in-memory flag and the stored key, so the choice survives a reload from
        // the database.
        updateStockOnValidation = false;
        setData(VENTE_NO_STOCK_MOVE, 1);
    }


    public VenteStatus getStatut() {
        // Reads the stored text through VenteStatus.get, so a missing status comes back as
        // encours.
        return VenteStatus.get(getDataAsString(VENTE_STATUS));
    }

    @Override
    public String getDisplayableStatut(Context context) {
        return getStatut().getName(context);
    }


    @Override
    public ContentValues getContentValues() {
        // Fills in data before the parent builds the row. A blank reference, or one ending in
        // "-1", is replaced by the readable id. The till code is set from the current drawer's key
        // when the terminal has one. Calling this method therefore changes the sale's data.
        String refTicket = getReference();
        if (StringUtils.isBlank(refTicket) || refTicket.endsWith("-1")) {
            setData(REF_TICKET, getNiceId());
        }
        if (TerminalCaisseHolder.getInstance().hasTiroir()) {
            String tiroir = TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() + "";
            setCodeCaisse(tiroir);
        }
        return super.getContentValues();
    }

    @Override
    LMBDocLineVente createLineFrom(LMBDocLineWithCarac line, BigDecimal nbr_dl_times, int qte_nb_decimales) {
        if (line instanceof LMBDocLineStandard) {
            LMBDocLineStandard docLineVente = (LMBDocLineStandard) line;
            LMBArticle article = docLineVente.getArticle();
            // Marks the source article as not needing its valuation edited before the line is
            // built.
            article.setValorisationMustBeEdited(false);
            LMBDocLineVente lmbDocLineVente = new LMBDocLineVente(getKeyValue(), getModeCalcul(), article, docLineVente.getPuTtc(), docLineVente.getDetailPu(),
                    nbr_dl_times, docLineVente.getComment(), docLineVente.getTaxes(), docLineVente.getDocLineCaracs(), docLineVente.getNumLine(),
                    docLineVente.getIdTarif() > 0 ? docLineVente.getIdTarif() : getIdTarif());
            // Only unit, line and multi-line discounts are copied; other discount types stay
            // behind.
            lmbDocLineVente.setRemises(docLineVente.duplicateRemise(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            lmbDocLineVente.setQteNbDecimales(qte_nb_decimales);
            lmbDocLineVente.setLibelle(line.getLibelle());
            return lmbDocLineVente;
        }
        return null;
    }

    private List<LMBExtraUpdate> getExtraUpdatesVentesContenu() {

        if (getContentList().isEmpty()) {
            return new ArrayList<>();
        }
        String idVenteContenu = StringUtils.join(QueryExecutor.rawSelectValues("SELECT id_vente_contenu FROM ventes_contenu WHERE id_vente = " + getKeyValue()), ",");
        QueryExecutor.rawQuery("DELETE FROM ventes_contenu_sn WHERE id_vente_contenu IN (" + idVenteContenu + ")");

        List<LMBExtraUpdate> extraUpdateImpact = new ArrayList<>();

        for (LMBDocLineVente documentLine : getContentListCopy()) {
            for (LMBDocLineVente.VentesContenuSN sn : documentLine.getSerials()) {
                ContentValues contentValues = LMBDocLineVente.VentesContenuSN.getContentValues(sn);
                extraUpdateImpact.add(new LMBExtraUpdate("ventes_contenu_sn", contentValues, "id_ventes_contenu_sn", 0, sn));
            }
        }

        return extraUpdateImpact;
    }


    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {

        List<LMBExtraUpdate> extraUpdates = super.getExtraUpdates();
        extraUpdates.addAll(getExtraUpdatesVentesContenu());

        return extraUpdates;
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        List<LMBExtraDelete> deletes = super.getExtraDeletes();

        //suppression des liaisons de retour de la vente
        deletes.add(new LMBExtraDelete("liaisons_ventes_ventes", "id_vente_source", getKeyValue()));
        deletes.add(new LMBExtraDelete("liaisons_ventes_ventes", "id_vente_cible", getKeyValue()));

        return deletes;
    }


    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();

        long venteID = getKeyValue();

        List<LMBHistoVente> lesHistoriques = UIFront.getListOf(new LMBSimpleSelect<>(LMBHistoVente.class, "id_vente = " + venteID));
        JSONArray historiqueVente = new JSONArray();

        for (LMBHistoVente histo : lesHistoriques) {
            long idHistoEventAction = histo.getDataAsLong(LMBHistoVente.ID_HISTO_EVENT_ACTION);
            LMBHistoEventAction histoEventAction = (LMBHistoEventAction) UIFront.getById(new LMBSimpleSelectById<>(LMBHistoEventAction.class, idHistoEventAction));
            JSONObject jsonObject = LMBHistoVente.toJSONObject(histo, histoEventAction);
            historiqueVente.put(jsonObject);
        }

        params.put("historique_vendeur", historiqueVente);
        params.put("ticket_emis", (strTicketEmisInfos != null) ? strTicketEmisInfos : new JSONArray());

        return params;
    }

    @Override
    public void validate() {
        super.validate();
        if (getClient() != null)
            getClient().createClientAchats(this);

        // Stock, serial and vendor updates run only while date_validation is still blank here, so
        // a sale that already carries a validation date does not decrement stock again.
        if(StringUtils.isBlank(getDataAsString("date_validation"))) {
            updateDocLinesStocksSN();
            updateDocLinesVentesVendeurs();
        }

        // An existing barcode is kept and only logged; a null or empty one is generated.
        if (getCodeBarre() == null || getCodeBarre().isEmpty()) {
            setCodeBarre(CodeBarreManager.generateBarCode(this));
        }else{
            String message = getCodeBarre();
            Log_Dev.vente.d(LMBVente.class, "validate", "Code barre deja present à la validation du document  = " + message);
        }

        ArticleEffetProcessNew instance = ArticleEffetProcessNew.getInstance();
        // A credit-refund effect is queued before the effects tied to sale validation are started
        // for this sale.
        instance.pushArticleEffet(new RemboursementAvoir());
        instance.startForDocument(null, LMBArticleEffetAssocie.Declenchement.vente_validation, this, null);

        // Sets validee and writes status and date_validation to the database immediately.
        setValidated();
        if (Legislation.isActive())
            Legislation.getInstance().validateNFDatas(LMBVente.this);

        refreshExtraParams();
    }

    @Override
    public void cancel() {
        super.cancel();
        setMontantTTC(BigDecimal.ZERO);
        setMontantHT(BigDecimal.ZERO);
        setData(VENTE_STATUS, VenteStatus.annule);
        // The date is formatted with the request formatter, the same text that saveStatus later
        // writes.
        setData("date_validation", LMBDateFormatters.getFormatterForRequest().format(new Date()));
        if(StringUtils.isBlank(getDataAsString("date_validation"))) {
            updateDocLinesStocksSN();
            updateDocLinesVentesVendeurs();
        }

        // A cancelled sale also gets a barcode if it has none.
        if (getCodeBarre() == null || getCodeBarre().isEmpty()) {
            setCodeBarre(CodeBarreManager.generateBarCode(this));
        }

        if (Legislation.isActive()) {
            Legislation.getInstance().validateNFDatas(LMBVente.this);
            Legislation.getInstance().enregistrerJetAbandonVente(LMBVente.this);
        }

        // Status and date are written by a direct UPDATE before the full save; keepAfterSaveDoc is
        // true.
        saveStatus();
        doSaveOrUpdate(true);
    }

    /**
     * Result of facturer: an invoice already exists, the sale cannot be invoiced yet, or the
     * invoice was created.
     */
    public enum ResultFacturation {
        ALREADY_FACTURED,
        CANNOT_FACTURE,
        OK
    }

    public ResultFacturation facturer(boolean keepAfterSaveDoc) {
        // The existing-invoice check comes first, so an invoiced sale reports ALREADY_FACTURED
        // even if it is no longer validated.
        if (hasFacture()) {
            return ResultFacturation.ALREADY_FACTURED;
        } else if (!canFacture()) {
            return ResultFacturation.CANNOT_FACTURE;
        } else {
            createFacture(keepAfterSaveDoc);

            return ResultFacturation.OK;
        }
    }

    protected void saveFacture(LMBFacture facture, boolean keepAfterSaveDoc) {
        // The invoice is saved before the sale.
        facture.doSaveOrUpdate(false);
        doSaveOrUpdate(keepAfterSaveDoc);
    }

    public boolean canFacture()
    {
        return isValidated();
    }

    private LMBFacture createFacture(boolean keepAfterSaveDoc) {
        // Builds the invoice with this sale's client, vendor, discounts, calculation mode and
        // tariff, dated now. Lines are copied through a JSON round trip. On a JSONException the
        // invoice keeps no lines but is still saved.
        Date maintenant = Calendar.getInstance().getTime();
        Client client = getClient();
        LMBVendeur vendeur = getVendeur();
        RemisesInstanceObject remise = getRemiseInstances();
        LMDocument.MODE_CALCUL modeCalcul = getModeCalcul();
        LMBFacture facture = new LMBFacture(client, vendeur, remise, maintenant, modeCalcul, getIdTarif());


        try {
            JSONArray lines = getContentJsonArray();
            JSONObject jsonFacture = new JSONObject().putOpt("contenu", lines);
            List<LMBDocLine> factureLines = FactoryUtils.DocumentUtils.parseDocLines(facture, jsonFacture);
            facture.setDocLines(factureLines);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        facture.setData("montant_ht", getData("montant_ht"));
        // The invoice total incl. tax is taken from montant_reglements, the paid amount, not from
        // montant_ttc.
        facture.setData("montant_ttc", getData("montant_reglements"));

        facture.setRemises(getRemises());


        Reglements reglements = Reglements.copy(this, facture);
        facture.setPayments(reglements);
        // The invoice needs its own uuid before its barcode is generated and it is linked back.
        LMBUUID.hardGenerateUUID(facture);

        String codeBarre = CodeBarreManager.generateBarCode(facture);
        facture.setCodeBarre(codeBarre);
        facture.setDateVente(getDataAsString("date_validation"));
        // uuid_vente is the column that hasFacture and getFacture search on; code_barre_vente
        // keeps the ticket's barcode on the invoice.
        facture.setData("uuid_vente", getLmUuid());
        facture.setData("code_barre_vente", getCodeBarre());
        saveFacture(facture, keepAfterSaveDoc);
        return facture;
    }


    public interface IGetFacture {
        void onGetFacture(LMBFacture facture);
    }

    public void getFacture(IGetFacture callback) {
        // Calls back at once on the same thread; the invoice is null when none has this sale's
        // uuid.
        String whereUUID = "uuid_vente='" + getLmUuid() + "'";
        LMBFacture facture = (LMBFacture) UIFront.get(LMBFacture.class, whereUUID, true);
        callback.onGetFacture(facture);
    }

    public boolean hasFacture() {
        // True when at least one row in factures carries this sale's uuid.
        long nbFactures = QueryExecutor.getCountOf("factures", "uuid_vente='" + getLmUuid() + "'");
        return nbFactures > 0;
    }

    public void validateNFDatas() {
        // With legislation inactive nothing happens. Otherwise the grand total is recorded before
        // the norme is set up, and the sale is then saved.
        if (Legislation.isActive()) {
            Legislation.getInstance().enregistrerGrandTotalTicket(this);
            Legislation.getInstance().initNorme(this);
            save();
        }
    }

    @Override
    public void setValidated() {
        // Parent first, then validee in memory, then the status and date columns in the database.
        super.setValidated();
        setData(VENTE_STATUS, VenteStatus.validee);
        saveStatus();
    }

    private void saveStatus() {
        // Writes only the status and date_validation columns, both quoted as SQL literals. A sale
        // with no stored row under its key changes nothing.
        QueryExecutor.rawQuery("UPDATE " + SQL_TABLE + " SET " + LMBVente.VENTE_STATUS + " = "
                + DatabaseUtils.sqlEscapeString(getDataAsString(LMBVente.VENTE_STATUS))
                + ", date_validation = " + DatabaseUtils.sqlEscapeString(getDataAsString("date_validation"))
                + " WHERE " + LMBVente.PRIMARY + " = " + getKeyValue());
    }

    public String getDisplayableNumber() {
        // An empty barcode shows the "in progress" text instead of a number.
        return getCodeBarre().isEmpty() ? CommonsCore.getResourceString(R.string.in_progress) : getCodeBarreNumber();
    }

    public void setIdCaissier(long idCaissier) {
        // Cashier id stored under id_caissier, separate from the vendor.
        setData(ID_CAISSIER, idCaissier);
    }

    public long getIdCaissier() {
        return getDataAsLong(ID_CAISSIER);
    }

    public void setLib(String lib) {
        setData(LIB, lib);
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public void setNote(String note) {
        setData("note", note);
    }

    public String getNote() {
        return getDataAsString("note");
    }

    public void setCodeBarre(String codeBarre) {
        // Barcode text is stored under code_barre, the column named by getBarCodeColName.
        setData("code_barre", codeBarre);
    }

    public String getCodeBarre() {
        return getDataAsString("code_barre");
    }


    public void setNorme(String norme) {
        // Replaces the whole norme value with plain text; getNorme returns null for text that does
        // not parse as JSON.
        setData(NORME, norme);
    }

    public void setCodeCaisse(String codeCaisse) {
        // getContentValues overwrites this with the drawer key whenever the terminal has a drawer.
        setData(LMBVente.CODE_CAISSE, codeCaisse);
    }

    public String getCodeCaisse() {
        return getDataAsString(LMBVente.CODE_CAISSE);
    }

    public LMBDocLineVente getDocLineWithUUID(String uuid) {
        // Returns the first line with that uuid, or null when none matches.
        for (LMBDocLineVente docline : getContentList()) {
            if (docline.getLmUuid().equals(uuid))
                return docline;
        }
        return null;
    }

    @Override
    public String getBarCodeColName() {
        return "code_barre";
    };
    @Override
    public String getBarCodeType() {
        // Barcode type and id come from the sale entry of the barcode index.
        return LMBCodeBarreIndex.CodeBarreTypes.vente.type;
    }
    @Override
    public String getIdBarCode() {
        return LMBCodeBarreIndex.CodeBarreTypes.vente.id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the parent's fields are written; isTraced, ventesSources and
        // updateStockOnValidation are not.
        super.writeToParcel(dest, flags);
    }

    public static LMBVente createVenteRetourFrom(LMBVente venteSource) {
        // Returns every line of the source sale.
        return createVenteRetourFrom(venteSource, null);
    }

    public static LMBVente createVenteRetourFrom(LMBVente venteSource, ArrayList<Long> idVenteContenuOrigines) {
        // Builds and saves a return sale for a source sale. With ids, only those ventes_contenu
        // rows are reloaded and parsed as return lines. Without ids, all source lines are copied
        // through JSON and all their keys become the origin ids. The return is then linked to the
        // source through liaisons_ventes_ventes.
        Client client = venteSource.getClient();
        LMBVendeur vendeur = venteSource.getVendeur();
        Date maintenant = Calendar.getInstance().getTime();

        List<LMBDocLine> docLinesCible;
        if (idVenteContenuOrigines != null && idVenteContenuOrigines.size() > 0) {
            docLinesCible = new ArrayList<>();
            String idVenteStr = StringUtils.join(idVenteContenuOrigines, ",");
            List<HashMap<String, Object>> contenuVente = QueryExecutor.rawSelect("SELECT * FROM `ventes_contenu` WHERE `id_vente_contenu` IN ( " + idVenteStr + " )");
            for (HashMap<String, Object> map : contenuVente) {
                JSONObject jsonObject = FactoryUtils.mapToJSON(map);
                SourceAddArticle sourceAddArticle = new SourceAddArticle();
                // Each line is tagged with the RETOUR search reason.
                sourceAddArticle.setMotifRecherche("RETOUR");
                LMBDocLineVente ligneVente = FactoryUtils.DocumentUtils.parseDocLineVente(venteSource.getKeyValue(), jsonObject, GetterUtil.getLong(map.get("id_article")), sourceAddArticle);
                docLinesCible.add(ligneVente);
            }
        } else {
            docLinesCible = new ArrayList<>();
            try {
                JSONObject jsonSource = new JSONObject().putOpt("contenu", venteSource.getContentJsonArray());
                docLinesCible = FactoryUtils.DocumentUtils.parseDocLines(venteSource, jsonSource);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The origin ids list is rebuilt from the source's current lines so the link covers
            // every copied line.
            idVenteContenuOrigines = new ArrayList<>();
            for (LMBDocLine docLine : venteSource.getContentList()) {
                idVenteContenuOrigines.add(docLine.getKeyValue());
            }
        }

        for (LMBDocLine docLine : docLinesCible) {
            // Key -1 makes each copied line a new row instead of overwriting the source line.
            docLine.setKeyValue(-1L);
            if (docLine instanceof LMBDocLineStandard) {
                LMBDocLineStandard docLineStandard = (LMBDocLineStandard) docLine;
                BigDecimal qty = docLineStandard.getQuantity();
                // Only positive quantities are flipped, so 2 becomes -2 and an existing -1 stays
                // -1.
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    docLineStandard.setQuantity(qty.negate());
                }
                if (docLine instanceof LMBDocLineVente) {
                    LMBDocLineVente docLineVente = (LMBDocLineVente) docLine;
                    for (LMBDocLineVente.VentesContenuSN sn : docLineVente.getSerials()) {
                        // Each serial's quantity flips sign, so a serial sold with 1 is taken back
                        // with -1.
                        sn.qte = sn.qte.negate();
                    }
                }
            }
        }

        // The return copies the source's client, vendor, discounts, calculation mode and tariff,
        // and is dated now.
        LMBVente venteCible = new LMBVente(client, vendeur, venteSource.getRemiseInstances(), maintenant, venteSource.getModeCalcul(), venteSource.getIdTarif());
        venteCible.setDocLines(docLinesCible);

        DocLiaisons.VenteVente.createRetourLiaisonBetween(venteSource, venteCible, idVenteContenuOrigines);

        // The return is saved before being handed back.
        venteCible.doSaveOrUpdate();
        return venteCible;
    }

    public static LMBVente createRetourFrom(LMBVente venteSource) {
        // Builds an unsaved return from the source's exported params. There is no sale-to-sale
        // link and no origin ids. Lines that fail to parse are skipped, and each kept line gets a
        // new uuid.
        Client client = venteSource.getClient();
        LMBVendeur vendeur = venteSource.getVendeur();
        Date maintenant = Calendar.getInstance().getTime();
        LMBVente vente = new LMBVente(client, vendeur, venteSource.getRemiseInstances(), maintenant, venteSource.getModeCalcul(), venteSource.getIdTarif());

        List<LMBDocLine> docLines = new ArrayList<>();

        Map<String, Object> params = venteSource.getParams();
        JSONArray contenu = GetterUtil.getJsonArray(params.get("contenu"));
        for (int i = 0; i < contenu.length(); i++) {

            JSONObject ligneJSON = null;
            try {
                ligneJSON = contenu.getJSONObject(i);

                SourceAddArticle sourceAddArticle = new SourceAddArticle();
                sourceAddArticle.setMotifRecherche("RETOUR");
                // Lines are parsed against the new, still unsaved sale's key.
                LMBDocLineVente ligne = FactoryUtils.DocumentUtils.parseDocLineVente(vente.getKeyValue(), ligneJSON, GetterUtil.getLong(ligneJSON, "id_article"), sourceAddArticle);
                // A null parse result is skipped.
                if (ligne != null)
                    docLines.add(ligne);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (LMBDocLine docLine : docLines) {
            // Key -1 makes each line a new row when this return is saved.
            docLine.setKeyValue(-1l);
            if (docLine instanceof LMBDocLineStandard) {
                LMBDocLineStandard docLineStandard = (LMBDocLineStandard) docLine;
                BigDecimal qty = docLineStandard.getQuantity();
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    docLineStandard.setQuantity(qty.negate());
                }
                if (docLine instanceof LMBDocLineVente) {
                    LMBDocLineVente docLineVente = (LMBDocLineVente) docLine;

                    for (LMBDocLineVente.VentesContenuSN sn : docLineVente.getSerials()) {
                        sn.qte = sn.qte.negate();
                    }
                    // A fresh uuid keeps the copied line from sharing the source line's uuid.
                    LMBUUID.generateUUID(docLineVente);
                }
            }
        }

        vente.setDocLines(docLines);

        return vente;
    }

    @Override
    public long addLineFrom(LMDocument docSrc, LMBDocLineWithCarac line, int qte_nb_decimales) {
        if (line instanceof LMBDocLineCdc) {
            LMBDocLineCdc docLineCdc = (LMBDocLineCdc) line;
            BigDecimal nbr_dl_times = docLineCdc.getQuantity();
            return addLineFrom(docSrc, line, nbr_dl_times, qte_nb_decimales);
        }
        return super.addLineFrom(docSrc, line, qte_nb_decimales);
    }

    public static LMBVente createVenteFrom(LMDocument docSrc) {
        // New line uuids are generated (keepUUID false).
        return createVenteFrom(docSrc, false);
    }


    public static LMBVente createVenteFrom(LMDocument docSrc, boolean keepUUID) {
        // Builds an unsaved sale from any document. Saving is switched off, then lines, info
        // lines, totals, payments, discounts, loyalty details and any caracs are copied. As in
        // createFacture, montant_ttc is taken from the source's montant_reglements.
        Client client = docSrc.getClient();
        LMBVendeur vendeur = docSrc.getVendeur();
        Date maintenant = Calendar.getInstance().getTime();

        LMBVente vente = new LMBVente(client, vendeur, null, maintenant, docSrc.getModeCalcul(), docSrc.getIdTarif());
        // Saving is switched off before lines are added, so building the sale writes nothing.
        vente.enableSave(false);
        vente.addLinesFrom(docSrc, keepUUID);
        vente.setDocLineInfos(docSrc.getInfoLines());
        vente.setData("montant_ht", docSrc.getData("montant_ht"));
        vente.setData("montant_ttc", docSrc.getData("montant_reglements"));

        Reglements reglements = Reglements.copy(docSrc, vente);
        vente.setPayments(reglements);

        // The constructor got a null discount; the source's discounts are set here instead.
        vente.setRemises(docSrc.getRemises());

        vente.setData("detail_fidelites", docSrc.getData("detail_fidelites"));

        //CARACS
        if (docSrc instanceof LMDocumentWithCarac) {
            LMDocumentWithCarac docSrcWithCarac = (LMDocumentWithCarac) docSrc;
            // Each source carac is copied as a VenteCarac value on the new sale.
            for (ModelCarac modelCarac : (List<ModelCarac>) docSrcWithCarac.getListOfCaracs()) {
                vente.setCaracValue(modelCarac.getCarac(), modelCarac.getValue());
            }
        }

        return vente;
    }

    public static LMBVente transformIntoVente(LMDocument docSrc){
        // Copies the document into a sale first, then deletes the source's header row and content
        // rows, so the data is read before the rows go.
        LMBVente vente = createVenteFrom(docSrc);

        //Suppression du document source
        String delFromLmDocument = "DELETE FROM " + docSrc.getSQLTable() + " WHERE " + docSrc.getKeyName() + " = " + docSrc.getKeyValue();
        QueryExecutor.rawQuery(delFromLmDocument);
        // Content rows are matched on the source's header key column name.
        String delFromLmDocumentContent = "DELETE FROM " + docSrc.getContentTableName() + " WHERE " + docSrc.getKeyName() + " = " + docSrc.getKeyValue();
        QueryExecutor.rawQuery(delFromLmDocumentContent);

        return vente;
    }

    public List<Long> getIdsVenteContenu() {
        // Lines not yet saved report whatever key they currently hold.
        List<Long> ids = new ArrayList<>();
        for (LMBDocLine docLine : getContentList()) {
            ids.add(docLine.getKeyValue());
        }
        return ids;
    }

    private void updateDocLinesVentesVendeurs(){

        List<? extends LMBDocLine> lines = getContentList();
        int nb_line = lines.size();

        long keyValueVente = getKeyValue();

        for (int idx_dl = 0; idx_dl < nb_line; idx_dl++) {
            LMBDocLine docLine = lines.get(idx_dl);
            if(docLine instanceof LMBDocLineVente){
                LMBDocLineVente docLineVente = (LMBDocLineVente) docLine;
                List<VenteLineDetailVendeur> detailVendeurList = docLineVente.getDetailVendeur();
                for (int idx_det = 0; idx_det < detailVendeurList.size(); idx_det++) {
                    LMBVenteVendeur venteVendeur = new LMBVenteVendeur(keyValueVente, detailVendeurList.get(idx_det));
                    venteVendeur.updateVenteVendeurLine();
                }
            }
        }
    }


    private void updateDocLinesStocksSN(){
        // For each sale line, the article's serial stock is decremented for the serials it holds,
        // then updated.
        List<? extends LMBDocLine> lines = getContentList();
        for (LMBDocLine docLine : lines) {
            if(docLine instanceof LMBDocLineVente){
                LMBDocLineVente docLineVente = (LMBDocLineVente) docLine;

                List<LMBDocLineVente.VentesContenuSN> iDs = docLineVente.getSerials();
                docLineVente.getArticle().decrementStockSN1ThenUpdate(iDs, true);
            }
        }
    }


    public static String getBarCodeFromId(long idVente) {

        String request = "SELECT code_barre FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + idVente;
        List<HashMap<String, Object>> listeCatalogues = QueryExecutor.rawSelect(request);
        if (listeCatalogues != null && listeCatalogues.size() > 0) {
            try {
                JSONObject jsonVente = FactoryUtils.mapToJSON(listeCatalogues.get(0));
                return jsonVente.getString("code_barre");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Reglements getReglementsFromVenteID(long idVente) {

        String request = "SELECT detail_reglements FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + idVente;
        List<HashMap<String, Object>> listeCatalogues = QueryExecutor.rawSelect(request);
        if (listeCatalogues != null && listeCatalogues.size() > 0) {
            try {
                JSONObject jsonVente = FactoryUtils.mapToJSON(listeCatalogues.get(0));
                String detail_reglements = jsonVente.getString("detail_reglements");
                return Reglements.fromJSON(new LMBVente(), detail_reglements);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isMotifAbandonTransfert() {
        // Only a positive abandonment reason id is looked up. The row's ref_interne is loaded into
        // LMBVentesMotifsAbandon, which decides whether it is a transfer; otherwise the answer is
        // false.
        int idMotif = GetterUtil.getInt(getDataAsInt(ID_VENTE_MOTIF_ABANDON));
        if (idMotif > 0) {
            String request = "SELECT ref_interne FROM ventes_motifs_abandon WHERE id_vente_motif_abandon = " + idMotif;
            List<HashMap<String, Object>> motifs = QueryExecutor.rawSelect(request);
            if (motifs.size() > 0) {
                LMBVentesMotifsAbandon motifsAbandon = new LMBVentesMotifsAbandon();
                motifsAbandon.setDatas(motifs.get(0));
                return motifsAbandon.isTransfert();
            }
        }
        return false;
    }

    public String getMotifAbandonLibelle() {
        // Label of the abandonment reason, or an empty string when there is no reason or no row.
        int idMotif = GetterUtil.getInt(getDataAsInt(ID_VENTE_MOTIF_ABANDON));
        if (idMotif > 0) {
            String request = "SELECT lib FROM ventes_motifs_abandon WHERE id_vente_motif_abandon = " + idMotif;
            List<HashMap<String, Object>> motifs = QueryExecutor.rawSelect(request);
            if (motifs.size() > 0) {
                return GetterUtil.getString(motifs.get(0).get("lib"));
            }
        }
        return "";
    }

    public String getMotifAbandonRef() {
        // Internal reference of the abandonment reason, with the same empty-string fallbacks.
        int idMotif = GetterUtil.getInt(getDataAsInt(ID_VENTE_MOTIF_ABANDON));
        if (idMotif > 0) {
            String request = "SELECT ref_interne FROM ventes_motifs_abandon WHERE id_vente_motif_abandon = " + idMotif;
            List<HashMap<String, Object>> motifs = QueryExecutor.rawSelect(request);
            if (motifs.size() > 0) {
                return GetterUtil.getString(motifs.get(0).get("ref_interne"));
            }
        }
        return "";
    }

    @Override
    public void setIdTarif(long idTarif) {
        // The tariff is changed first, then recorded in the sale history.
        super.setIdTarif(idTarif);
        LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_TARIF_PANIER(this, idTarif));
    }

    @Override
    protected void beforeUpdateQtyOf(LMBDocLineStandard ligne, final BigDecimal nvlQuantite) {
        LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_QUANTITY_LINE(this, ligne, nvlQuantite));
    }

    @Override
    protected void beforeUpdateTarifOf(LMBDocLineStandard ligne, long idTarif) {
        LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_TARIF_LINE(this, ligne, idTarif));
    }

    @Override
    public LMBDocLine remove(LMBDocLine dlToRemove, OnDeleteDocLineListener deleteListener) {
        super.remove(dlToRemove, deleteListener);
        if (dlToRemove instanceof LMBDocLineVente) {
            ((LMBDocLineVente) dlToRemove).unsetDetailsRetour();
            return dlToRemove;
        } else {
            return null;
        }
    }

    public void removeDocLineOrigineDetailsQte() {
        // Clears return details on every return-origin line, in memory.
        for (LMBDocLineVente docLineVente : getDocLinesOrigineRetour()) {
            docLineVente.unsetDetailsRetour();
        }
    }

    @Override
    protected void beforeAddRemiseGlobale(Remise remiseAdded) {
        LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_REMISE_PANIER(this, remiseAdded));
    }

    @Override
    protected void beforeUpdatePromOf(LMBDocLineStandard ligne, Remise remise) {
        LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_REMISE_LINE(this, ligne, remise));
    }

    @Override
    public void onUpdatePuOrTvaOf(LMBDocLineStandard docLineStandard, boolean puTTCModified, boolean tvaModified) {
        BigDecimal newPrice = null;
        LMBTaxe newTaxe = null;
        if (puTTCModified) {
            newPrice = docLineStandard.getPuTtc();
        }
        if (tvaModified) {
            newTaxe = docLineStandard.getTva();
        }
        if (newPrice != null || newTaxe != null) {
            LMBHistoVente.trace(new LMBHistoAbstract.UPDATE_PUTTC_TVA_LINE(this, docLineStandard, newPrice, newTaxe));
        }

    }

    public boolean hasEffect(RefArticleEffet refArticleEffet) {
        // Counts this sale's vente_effets rows whose article effect type equals the enum name,
        // e.g. 'RemboursementAvoir' for that effect; true when the count is above zero.
        String requestCount = "SELECT count(*) FROM vente_effets"
                + " ve JOIN articles_effets ae ON ve.id_article_effet = ae.id_article_effet"
                + " AND ae.effet_type = '" + refArticleEffet.name() + "'";
        requestCount += (" WHERE ve.id_vente = " + getKeyValue());
        int count = QueryExecutor.rawSelectInt(requestCount);

        return count > 0;
    }

    @Override
    public LMBDocLineWithCarac createDocLine(JSONObject jsonDocLine) {
        return new fr.zalritia.core.model.document.LMBDocLineVente(this, getModeCalcul(), jsonDocLine);
    }

    @Override
    public String getDisplayableDocType(Context context)
    {
        // A negative total incl. tax shows the return label and zero or more shows the sale label,
        // both in upper case. A total of -12.50 shows the return label.
        String documentTypeTicket = (getMontantTTC().compareTo(BigDecimal.ZERO) < 0) ? CommonsCore.getResourceString(context, R.string.back) : CommonsCore.getResourceString(context, R.string.label_doc_display_vente);
        return documentTypeTicket.toUpperCase();
    }

    public static LMBVente getLastVenteValidee()
    {
        String whereClause = VENTE_STATUS + " = " + DatabaseUtils.sqlEscapeString(VenteStatus.validee.toString());
        float idLastVente = QueryExecutor.getMax(PRIMARY, "FROM " + SQL_TABLE + " WHERE " + whereClause);
        if(idLastVente > 0)
            return (LMBVente) UIFront.getById(new LMBSimpleSelectById<>(LMBVente.class, (long)idLastVente));
        return null;
    }

    public List<LMBDocLineVente> getDocLinesReturnedInOtherVente(LMBVente venteSource)
    {
        List<LMBDocLineVente> listLigneOrigine = venteSource.getDocLinesOrigineRetour();
        List<LMBDocLineVente> allLigneContenu = getContentList();
        List<LMBDocLineVente> ligneRetourInvalide = new ArrayList<>();

        for (LMBDocLineVente docLineVente : allLigneContenu)
        {
            if (!docLineVente.hasRetour())
                continue;

            for (LMBDocLineVente docLineOrigine : listLigneOrigine)
            {
                // The origin line that produced this line's recorded return is skipped, so its
                // quantity is not counted twice.
                if (docLineOrigine.getLmUuid().equals(docLineVente.getUuidDocLineRetour()))
                    continue;

                if (docLineOrigine.isRetourDe(docLineVente))
                {
                    BigDecimal qteDejaRetournee = docLineVente.getQteRetour();
                    // Return lines hold negative quantities, so the absolute value is the amount
                    // being returned.
                    BigDecimal qteEnTrainDetreRetournee = docLineOrigine.getQuantity().abs();
                    BigDecimal qteTotal = docLineVente.getQuantity();

                    if (Log_Dev.vente.i())
                    {
                        String strDebug = "qteDejaRetournee : " + qteDejaRetournee.toPlainString();
                        strDebug += "\nqteEnTrainDetreRetournee : " + qteEnTrainDetreRetournee.toPlainString();
                        strDebug += "\nqteTotal : " + qteTotal.toPlainString();
                        Log_Dev.vente.i(LMBVente.class, "getDocLinesReturnedInOtherVente", strDebug);
                    }


                    // Sold 3, already returned 2, returning 2 gives 4 > 3, so the line is listed;
                    // returning 1 gives 3, which passes.
                    if (qteDejaRetournee.add(qteEnTrainDetreRetournee).compareTo(qteTotal) > 0)
                        ligneRetourInvalide.add(docLineVente);
                }
            }
        }
        return ligneRetourInvalide;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return super.getMapForEDI();
    }

    private HashMap<String, LMBDocLineVente> getHashDocLinesOrigineRetour() {

        HashMap<String, LMBDocLineVente> hashOrigine = new HashMap<>();

        for (LMBDocLineVente docLineVente : getContentListCopy()) {
            DetailsQte detailsQte = docLineVente.getDetailsQte();
            if (detailsQte == null) continue;
            if (detailsQte.is(DetailsQte.Origine.RETOUR)) {
                hashOrigine.put(docLineVente.getUuidOrigine(), docLineVente);
            }
        }
        return hashOrigine;
    }

    public void setDetailsRetour() {
        // Writes return details onto the original sale lines in the database. Each row of
        // ventes_contenu whose uuid is among the origin uuids is loaded, given the matching return
        // line and the current date, and updated.
        HashMap<String, LMBDocLineVente> hashLignesOrigine = getHashDocLinesOrigineRetour();

        List<String> listUuidRetourSQL = new ArrayList<>();
        for (String uuid : hashLignesOrigine.keySet()) {
            listUuidRetourSQL.add(DatabaseUtils.sqlEscapeString(uuid));
        }

        // The quoted uuids are turned into an SQL list by swapping the brackets of List.toString:
        // ['a', 'b'] becomes ('a', 'b').
        List<HashMap<String, Object>> hashMapListVentesContenu = QueryExecutor.rawSelect("SELECT * FROM ventes_contenu"
                + " WHERE " + getUuidCol() + " IN " + listUuidRetourSQL.toString().replace("[", "(").replace("]", ")"));

        for (HashMap<String, Object> hashMapVenteContenu : hashMapListVentesContenu) {
            // A light sale carrying only the row's id_vente stands in as owner, so the line can be
            // built without loading its full sale.
            LMBVente fantomeVente = new LMBVente(true);
            fantomeVente.setKeyValue(GetterUtil.getLong(hashMapVenteContenu, "id_vente"));
            LMBDocLineVente docLineVente = new LMBDocLineVente(fantomeVente, MODE_CALCUL.TTC, new JSONObject(hashMapVenteContenu));
            try {
                // The matching return line is found through the row's uuid_lm value; a
                // NullPointerException is logged as a warning and that row is skipped.
                docLineVente.setDetailsRetour(hashLignesOrigine.get(GetterUtil.getString(hashMapVenteContenu, "uuid_lm")), new Date());
                docLineVente.updateRowInDatabase();
            } catch (NullPointerException e) {
                Log_Dev.retourArticle.w(getClass(), "setDetailsRetour", e.getMessage());
            }
        }
    }
}
