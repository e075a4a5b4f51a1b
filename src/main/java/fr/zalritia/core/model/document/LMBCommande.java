/*
 * Models an order document held as a key/value data map, stored in the commandes table with its
 * lines in commandes_contenu and its characteristics in commandes_caracs. Its status is a
 * CmdStatus name kept in commande_statut. A preparation order counter (ordre_preparation) steps
 * through groups of lines: each step marks the current group delivered and builds a preparation
 * slip in bons_preparations for the next group. Orders link to notes through liaisons_cdc_cdc, and
 * also to delivery notes, quotes and sales. Validating a note sends its payments to the source
 * order and validates that source once every paying line is covered by validated notes. Each
 * content, discount, tariff or client change first bumps a version counter.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.note.NoteNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.printer.wrappers.document.LMBDocumentWrapperNew;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.core.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order document whose lines are LMBDocLineCdc and whose characteristics are CommandeCarac rows.
 * It also supplies bar code settings for WithBarCode and NF525 data for NormeNFBehavior.
 */
public class LMBCommande extends LMDocumentWithCarac<LMBDocLineCdc, CommandeCarac> implements WithBarCode, NormeNFBehavior {

    @Override
    public void loadCaracs() {
        // Rebuilds the characteristics from the database alone: one row per id_carac because of
        // GROUP BY, each giving the characteristic id and its stored value.
        List<HashMap<String, Object>> res = QueryExecutor.rawSelect("SELECT commandes_caracs.id_carac, commandes_caracs.valeur FROM commandes_caracs WHERE commandes_caracs.id_commande = "+getKeyValue()+" GROUP BY id_carac");
        // The list is replaced, not merged, so characteristic values set in memory and not yet
        // saved are lost on reload.
        this.listOfCaracs = new ArrayList<>();
        for (HashMap<String, Object> objectHashMap : res) {
            JSONObject obj = new JSONObject(objectHashMap);
            long id_carac = GetterUtil.getLong(obj, "id_carac");
            String libelle = GetterUtil.getString(obj, "libelle");
            String valeur = GetterUtil.getString(obj, "valeur");
            listOfCaracs.add(new CommandeCarac(id_carac, libelle, valeur));
        }
    }

    @Override
    public void setCaracValue(LMBCaracteristique carac, String value) {
        // Wraps the characteristic and value in a CommandeCarac and hands it to the
        // single-argument overload.
        setCaracValue(new CommandeCarac(carac, value));
    }

    @Override
    public String getCaracTableName() {
        return "commandes_caracs";
    }

    @Override
    public JSONObject getNorme() {
        try {
            // The norme column holds NF525 data as a JSON string. A value that cannot be parsed
            // yields null, and initNormeNFDatas and generateNoteNF then start from an empty
            // object.
            return new JSONObjectParcelable(getDataAsString(NORME));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void cancel() {
        // The parent cancel runs first. The status is then forced to annulee and the order is
        // persisted, so the stored row shows the cancellation.
        super.cancel();
        setCancelled();
        doSaveOrUpdate(true);
    }

    @Override
    public void initNormeNFDatas(Context context) {

        // Merges software, company and operator details into the existing norme JSON and writes it
        // back only at the end. Any exception, including one from a missing vendeur, is logged and
        // leaves the stored norme unchanged.
        try {
            JSONObject norme = getNorme();
            if(norme == null) {
                norme = new JSONObjectParcelable();
            }
            MappingManager mappingManager = MappingManager.getInstance();
            norme.put(NORME, "NF525");
            norme.put(ConstantNF.VERSION_LOGICIEL.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION));
            norme.put(ConstantNF.NOM_SOCIETE.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_NAME));
            norme.put(ConstantNF.ADRESSE.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS));
            norme.put(ConstantNF.CP.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_CP));
            norme.put(ConstantNF.VILLE.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_CITY));
            norme.put(ConstantNF.PAYS.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY));
            norme.put(ConstantNF.SIRET.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET));
            norme.put(ConstantNF.APE.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_APE));
            norme.put(ConstantNF.CODE_TVA.toString(), mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_TVA));
            norme.put(ConstantNF.NOM_OPERATEUR.toString(), getVendeur().getNomComplet());
            // The client count is written as a fixed 1 for every order.
            norme.put(ConstantNF.NB_CLIENTS.toString(), 1);

            setData(NORME, norme);
        } catch (Exception e) {
            Log_Dev.nf.w(getClass(), "initNormeNFDatas", "Problème lors de la génération du JSON de norme " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void generateNoteNF(Context context) {
        // NoteNF is built from this order and traced before its signature and codes are read. The
        // results overwrite the matching keys of the norme JSON. Only JSONException is caught
        // here; other exceptions reach the caller.
        try {
            JSONObject norme = getNorme();
            if(norme == null) {
                norme = new JSONObjectParcelable();
            }
            NoteNF noteNF = new NoteNF(context, this);
            noteNF.tracer();

            SignatureNF signatureNF = noteNF.getSignatureNF();
            // A missing signature leaves any signature already in the norme JSON in place.
            if(signatureNF != null) {
                norme.put(ConstantNF.SIGNATURE.toString(), signatureNF);
            }

            norme.put(ConstantNF.CODE_CAISSE.toString(), noteNF.getCodeCaisse());
            norme.put(ConstantNF.CODE_VENDEUR.toString(), noteNF.getCodeVendeurs());
            norme.put(ConstantNF.NOM_VENDEUR.toString(), noteNF.getNomVendeur());
            norme.put(ConstantNF.CODE_OPERATEUR.toString(), noteNF.getCodeOperateur());
            norme.put(ConstantNF.NOM_OPERATEUR.toString(), noteNF.getNomOperateur());
            norme.put(ConstantNF.NB_LIGNES.toString(), noteNF.getNbLignes());
            setData(NORME, norme);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets listenerEffets) {
        // Orders trigger no article effects. The listener gets an empty result right away, so a
        // caller waiting on onEnd still goes on.
        listenerEffets.onEnd(new ArticlesEffetsProcess.ResultArticleEffets());
    }

    @Override
    public List<DocumentOptions> getDocumentOptions() {
        // Only the general options and the global discount are offered for an order.
        List<DocumentOptions> options = new ArrayList<>();
        options.add(DocumentOptions.OPTIONS_GENERALES);
        options.add(DocumentOptions.REMISE_GLOBALE);
        return options;
    }

    @Override
    public String getNomFichier() {
        return "Note";
    }

    @Override
    public String getNumDoc() {
        // The document number shown is the bar code number, not the order reference.
        return getCodeBarreNumber();
    }

    /**
     * Statuses an order can have, each carrying the string resource used to display it. Constants
     * are stored by name and read back with valueOf in getStatut, so renaming a constant makes
     * existing rows resolve to a null status. encours and apreparer share the same label.
     */
    public enum CmdStatus implements withDisplayableLib {
        ensaisie(R.string.status_cdc_active),
        enattente(R.string.status_vente_waiting),
        encours(R.string.status_vente_active),
        encoursdetraitement(R.string.status_en_cours_de_prepartion),
        traitee(R.string.status_cdc_validated),
        annulee(R.string.status_cdc_cancelled),
        prete(R.string.status_cdc_ready),
        apreparer(R.string.status_vente_active),
        divisionencour(R.string.status_cdc_in_division),
        division(R.string.status_cdc_division)
        ;

        /**
         * Android string resource id for the display label, also returned by getId and
         * getIdentifiant.
         */
        private int id;

        CmdStatus(int id){
            this.id = id;
        }

        public String getName(Context context){
            // Resolves the label in the given context's language.
            return CommonsCore.getResourceString(context, id);
        }

        public int getId() {
            return id;
        }

        @Override
        public int getIdentifiant() {
            return id;
        }

        @Override
        public String getDisplayableLib(Context context) {
            return getName(context);
        }
    }

    /**
     * Primary key column of the commandes table. onSaved also uses it in its raw UPDATE of the
     * reference.
     */
    public static final String PRIMARY = "id_commande";
    public static final String SQL_TABLE = "commandes";
    public static final String EVT_MODEL_NAME = "caisse_commande";
    /**
     * Column on each content row that points back to its order.
     */
    public static final String CONTENT_DOC_KEY_REF_NAME = "id_commande";

    public static final String LIBELLE = "commande";
    public static final String CMD_SOURCE_TYPE = "CDC";

    public static final String REF_COMMANDE = "ref_commande";
    public static final String REF_ERP = "ref_erp";
    public static final String COMMANDE_STATUS = "commande_statut";
    public static final String ID_STOCK_DEPART = "id_stock_depart";
    public static final String ID_LIVRAISON_MODE = "id_livraison_mode";
    public static final String LIVRAISON_ADRESSE = "livraison_adresse";
    public static final String LIVRAISON_CP = "livraison_cp";
    public static final String LIVRAISON_VILLE = "livraison_ville";
    public static final String LIVRAISON_ID_PAYS = "livraison_id_pays";
    public static final String LIVRAISON_ID_MAGASIN = "livraison_id_magasin";
    public static final String LIVRAISON_NOTE = "livraison_note";
    public static final String LIVRAISON_ID_ETAT = "livraison_id_etat";
    public static final String LIVRAISON_ID_STOCK = "livraison_id_stock";
    public static final String FACTURATION_ADRESSE = "facturation_adresse";
    public static final String FACTURATION_CP = "facturation_cp";
    public static final String FACTURATION_VILLE = "facturation_ville";
    public static final String FACTURATION_ID_PAYS = "facturation_id_pays";
    public static final String FACTURATION_ID_ETAT = "facturation_id_etat";
    public static final String FACTURATION_NOTE = "facturation_note";
    public static final String NB_COUVERT = "nb_couvert";
    /**
     * The cab column. isFromRC compares it with a fixed origin marker.
     */
    public static final String CAB = "cab";
    public static final String NOTE = "note";
    public static final String LIB = "lib";
    public static final String TELEHONE_CLIENT = "telephone_client";
    public static final String ID_MAGASIN = "id_magasin";
    /**
     * Column holding the NF525 JSON that getNorme parses and that initNormeNFDatas and
     * generateNoteNF rewrite.
     */
    public static final String NORME = "norme";
    public static final String REF_CAISSE = "ref_caisse_origine";
    public static final String ID_CAISSE_CREATION = "id_caisse_origine";
    public static final String ID_CAISSE_LIVRAISON = "id_caisse_livraison";
    public static final String VERSION = "version";


    public static final String DATE_LIVRAISON = "date_livraison";
    /**
     * Current preparation step of the order. setDefaultValues sets it to -1, non-validated orders
     * give menu lines -1, and getMinOrder ignores -1.
     */
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String SIGNATURE_VALIDATION = "signature_validation";
    private JSONArray jsonDuplicata;

    /**
     * Parameter key under which getParams sends the id of the linked source quote.
     */
    public static final String ID_DEVIS_SOURCE = "id_dev_source";

    @Override
    public String getBarCodeColName(){
        return "code_barre";
    }

    @Override
    public String getBarCodeType(){
        return LMBCodeBarreIndex.CodeBarreTypes.commande.type;
    }

    @Override
    public String getIdBarCode(){
        return LMBCodeBarreIndex.CodeBarreTypes.commande.id;
    }

    public CmdStatus[] getClassicCmdStatues(){
        // These five statuses are the selectable ones (see getPossiblesStatus). ensaisie, prete,
        // apreparer, divisionencour and division are left out.
        return new CmdStatus[]{CmdStatus.enattente, CmdStatus.encours, CmdStatus.encoursdetraitement, CmdStatus.traitee, CmdStatus.annulee};
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_COMMANDE;
    }

    /**
     * A new empty order gets the default status, preparation order and register fields, with no
     * client data.
     */
    public LMBCommande() {
        super();
        setDefaultValues(null);
    }

    /**
     * Rebuilds an order from stored data without setDefaultValues, so status, preparation order
     * and register fields come only from the map.
     */
    public LMBCommande(HashMap<String, Object> data) {
        super(data);
    }

    public LMBCommande(LMBVendeur vendeur) {
        super(vendeur);
        setDefaultValues(null);
    }

    public LMBCommande(Client client, LMBVendeur vendeur, Date currentDate, MODE_CALCUL modeCalcul, Long idTarif) {
        // The parent stores client, seller, date, calculation mode and tariff. setDefaultValues
        // then copies the client's billing fields and sets the initial status.
        super(client, vendeur, currentDate, modeCalcul, idTarif);
        setDefaultValues(client);
    }

    public LMBCommande(Client client, LMBVendeur vendeur, RemisesInstanceObject remiseInstances,
                       Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(client, vendeur, remiseInstances, date, modeCalcul, idTarif);
        setDefaultValues(client);
    }

    @Override
    public String getLibDoc(Context context, boolean shortLib) {
        // Orders return an empty label whatever shortLib is.
        return "";
    }

    protected void setDefaultValues(Client client) {
        // Delivery and stock defaults (and client billing data) are set first. The status then
        // starts at ensaisie with no preparation step served (-1), and the current register's
        // reference and id are recorded as the creating register.
        addDefaultValues(client);
        setData(COMMANDE_STATUS, CmdStatus.ensaisie.name());
        setData(ORDRE_PREPARATION, -1);
        setData(REF_CAISSE, RoverCashVariableInstance.CAISSE_REF_INTERNE.get());
        setData(ID_CAISSE_CREATION, RoverCashVariableInstance.CAISSE_ID.get());
    }

    public LMBBonPreparation.BDPStatus getBdpStatutForOrdre(int ordre){
        // Reads only the status of the slip for this order at the given step; the order id and
        // step are concatenated into the SQL. A missing row (null) or an unknown status name both
        // give null, through the caught NullPointerException or IllegalArgumentException.
        String content = QueryExecutor.rawSelectValue("SELECT statut FROM bons_preparations WHERE source_id = "+getKeyValue()+" AND source_key = '"+DocTypes.cdc.name()+"' AND ordre_preparation = "+ordre);
        try{
            return LMBBonPreparation.BDPStatus.valueOf(content);
        }catch (IllegalArgumentException | NullPointerException iae){
            return null;
        }
    }

    public LMBBonPreparation getBonPreparationForOrdre(int ordre){
        // Loads every slip of this order from the database and returns the first whose step
        // matches, or null. Use getBdpStatutForOrdre when only the status is needed.
        List<LMBBonPreparation> relatedBons = getRelatedBons();
        for (LMBBonPreparation relatedBon : relatedBons) {
            if(relatedBon.getOrdrePreparation() == ordre) {
                return relatedBon;
            }
        }
        return null;
    }

    private boolean isThereNextOrders(){
        // Compares the highest step among the stored content rows, not the in-memory lines, with
        // the current step.
        return QueryExecutor.getMax(ORDRE_PREPARATION, " FROM commandes_contenu WHERE id_commande = "+getKeyValue()) > getOrdrePreparation();
    }

    public void setOrdrePreparation(int ordre){
        setData(ORDRE_PREPARATION, ordre);
    }

    public int getOrdrePreparation(){
        return getDataAsInt(ORDRE_PREPARATION);
    }

    public void incrementOrdrePreparation(){
        // Jumps to the next step actually used by a non-component line rather than adding one. For
        // example, current step 1 with lines at steps 1, 3 and 5 becomes 3. With no higher step
        // the value stays the same.
        int next = getNextOrdre();
        setData(ORDRE_PREPARATION, next);

        Log_Dev.vente.i(getClass(), "incrementOrdrePreparation", "Nouvel ordre: "+getOrdrePreparation());
    }

    public LMBBonPreparation generateNextBDP(){
        // A slip still in correction is finished instead of advancing. Its correction is validated
        // and the same slip is returned, with the step unchanged.
        LMBBonPreparation currentBdp = getBdpForOrdre(getOrdrePreparation());
        if(currentBdp != null && currentBdp.getStatus() == LMBBonPreparation.BDPStatus.correction){
            Log_Dev.vente.i(getClass(), "generateNextBDP", "Un bdp était en correction: on valide la correction");
            currentBdp.validateCorrection();
            return currentBdp;
        }

        Log_Dev.vente.i(getClass(), "generateNextBDP", "Incrémentation de l'ordre de préparation de la commande. On génère le bon suivant");
        // The current step must be marked served before incrementing, because setOrderServed
        // finishes the slip found through getOrdrePreparation(). After the increment it would
        // finish the wrong slip.
        setOrderServed(getOrdrePreparation());
        incrementOrdrePreparation();
        // May return null when the new step has no line eligible for a slip.
        return generateBonPreparation(getOrdrePreparation());
    }

    private LMBBonPreparation generateBonPreparation(int ordre) {
        Log_Dev.vente.i(getClass(), "generateBonPreparation", "Génération du bon pour l'ordre "+ordre);
        LMBBonPreparation newBon = new LMBBonPreparation(this, ordre);
        // Lines are sorted by preparation order before they are copied, so the slip lists them in
        // that order.
        sortLineAccordingOrdrePreparation();
        List<LMBDocLineCdc> contentList = getContentList();
        // Saving is disabled while lines are added one by one and re-enabled once the slip is
        // complete.
        newBon.enableSave(false);
        for (LMBDocLineCdc docLine : contentList) {
            ArticleComposition.Regle origine = docLine.getOrigine();
            // Lines with no composition origin or with a variable component origin go on the slip.
            // Other composition lines are left out.
            boolean lignePourLeBon = (origine == null || origine == ArticleComposition.Regle.ComposantVariable);
            if(docLine.getOrdrePreparation() == ordre && lignePourLeBon) {
                newBon.addLineFrom(this, docLine, docLine.getQteNbDecimales());
            }
        }
        newBon.enableSave(true);
        // A slip with no lines is returned as null, although the LMBBonPreparation object was
        // still built.
        if(newBon.isEmpty()) {
            return null;
        }else{
            return newBon;
        }
    }

    protected int getNextOrdre(){
        int next = getOrdrePreparation();

        List<LMBDocLineCdc> contentList = getContentList();
        // Sorts the list returned by getContentList in place, ascending by preparation order, so
        // the first greater step found below is the smallest one.
        Collections.sort(contentList, new Comparator<LMBDocLineCdc>() {
            @Override
            public int compare(LMBDocLineCdc l1, LMBDocLineCdc l2) {
                return l1.getOrdrePreparation() - l2.getOrdrePreparation();
            }
        });
        for (LMBDocLineCdc lmbDocLineCdc : contentList) {
            // Component lines are ignored, so a step used only by components is skipped. For
            // example, current -1 with a component at 2 and a normal line at 3 gives 3.
            if(next < lmbDocLineCdc.getOrdrePreparation() && !lmbDocLineCdc.isComposant()){
                next = lmbDocLineCdc.getOrdrePreparation();
                break;
            }
        }

        return next;
    }

    public int getMinOrder() {
        // Smallest step stored for this order's content rows, leaving out the -1 given to
        // unassigned or menu lines.
        String query = "SELECT min(cc.ordre_preparation) FROM commandes_contenu cc WHERE cc.id_commande = "+getKeyValue()+" AND cc.ordre_preparation != -1";
        return QueryExecutor.rawSelectInt(query);
    }

    public boolean hasNextOrdre() {
        // True only when some non-component line sits at a step strictly above the current one.
        return getNextOrdre() > getOrdrePreparation();
    }

    public boolean orderHasBeenDeliver(int orderTest) {
        // Negative steps, including -1, count as delivered without a query.
        if(orderTest < 0) {
            return true;
        }
        String query = "SELECT COUNT(*) FROM commandes_contenu WHERE id_commande = "+getKeyValue();
        query += " AND ordre_preparation = "+orderTest;
        // Only rows with nothing delivered count against the step. A partly delivered line
        // (qte_livree 1 of 3) therefore lets the step count as delivered.
        query += " AND qte_livree = 0";
        int raw = QueryExecutor.rawSelectInt(query);
        return raw == 0;
    }

    public void setOrderServed(int order) {
        // Each line at the given step gets its delivered quantity set to its ordered quantity, and
        // the row is written right away.
        List<LMBDocLineCdc> contentList = getContentList();
        for (LMBDocLineCdc cdc : contentList) {
            if(cdc.getOrdrePreparation() == order) {
                cdc.setQtyLivree(cdc.getQuantity());
                cdc.updateRowInDatabase();
            }
        }
        // The slip status is set for the order's current step, not for the order argument.
        setStatutForCurrentBdp(LMBBonPreparation.BDPStatus.termine);
    }

    private void setStatutForCurrentBdp(LMBBonPreparation.BDPStatus statut) {
        // Marks the slip of this order at the current step. The status name is concatenated and
        // the source key is escaped.
        String query = "UPDATE bons_preparations SET statut = '"+statut+"' WHERE source_id = "+getKeyValue();
        query += " AND source_key = "+ DatabaseUtils.sqlEscapeString(DocTypes.cdc.name());
        query += " AND ordre_preparation = "+getOrdrePreparation();
        DatabaseMaster.getInstance().execSQL(query);
    }

    public void cancelServed(int order) {
        // Resets delivered quantities for the step to zero and writes each row. The slip status is
        // not touched.
        List<LMBDocLineCdc> contentList = getContentList();
        for (LMBDocLineCdc cdc : contentList) {
            if(cdc.getOrdrePreparation() == order) {
                cdc.setQtyLivree(BigDecimal.ZERO);
                cdc.updateRowInDatabase();
            }
        }
    }

    public boolean containLineNotServed() {
        List<LMBDocLineCdc> contentList = getContentList();
        for (LMBDocLineCdc contentLine : contentList) {
            // True as soon as any line has less delivered than ordered. An empty order gives
            // false.
            if(contentLine.getQteLivree().compareTo(contentLine.getQuantity()) < 0) {
                return true;
            }
        }
        return false;
    }

    public List<LMBDocLineStandard> getLinesNotServed() {
        List<? extends LMBDocLineStandard> contentList = getContentList();
        List<LMBDocLineStandard> linesNotServed = new ArrayList<>();
        for (LMBDocLineStandard lmbDocLineStandard : contentList) {
            // Only LMBDocLineCdc lines can be checked for delivery, so any other line type is left
            // out of the result.
            if(lmbDocLineStandard instanceof LMBDocLineCdc){
                LMBDocLineCdc lineCdc = (LMBDocLineCdc)lmbDocLineStandard;
                if(lineCdc.getQteLivree().compareTo(lineCdc.getQuantity()) < 0) {
                    linesNotServed.add(lmbDocLineStandard);
                }
            }
        }

        return linesNotServed;
    }

    public boolean containLineServed() {
        List<LMBDocLineCdc> contentList = getContentList();
        for (LMBDocLineCdc contentLine : contentList) {
            // Menu lines are ignored. compareTo equals zero means delivered exactly equals ordered
            // whatever the scale (2.0 equals 2), so over-delivered lines do not count.
            if(!contentLine.isMenu() && contentLine.getQteLivree().compareTo(contentLine.getQuantity()) == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean containOnlyLineServed() {
        List<LMBDocLineCdc> contentList = getContentList();
        // An empty order gives false even though no line is short.
        return contentList.size() > 0 && !containLineNotServed();
    }

    public void updateOrdrePreparationOf(int numLine, int newOrdre) {
        LMBDocLine line = getLine(numLine);

        // Lines that are not order lines, or a number with no line, are ignored silently.
        if(line instanceof LMBDocLineCdc){
            updateOrdrePreparation((LMBDocLineCdc) line, newOrdre);
        }
    }

    public void updateOrdrePreparation(LMBDocLineCdc lineWhereOrdrePrepartiationIsUpdated, int newOrdre) {
        // The new step is written to the database right away, outside a full document save.
        lineWhereOrdrePrepartiationIsUpdated.setOrdrePreparation(newOrdre);
        lineWhereOrdrePrepartiationIsUpdated.updateRowInDatabase();
    }

    public int getLastOrder() {
        // Starts from -1, so an empty order, or one whose lines are all unassigned, returns -1.
        int maxOrdre = -1;
        List<LMBDocLineCdc> contentList = getContentList();
        for (LMBDocLineCdc lmbDocLineCdc : contentList) {
            maxOrdre = Math.max(maxOrdre, lmbDocLineCdc.getOrdrePreparation());
        }
        return maxOrdre;
    }


    @Override
    public String getNicePrefix() {
        return "CDC-";
    }

    @Override
    public String getSourceType() {
        return CMD_SOURCE_TYPE;
    }

    @Override
    public String getReference() {
        return getDataAsString(REF_COMMANDE);
    }

    public String getReferenceWithoutPrefix(){
        // The reference comes from the ref_commande column that getContentValues and onSaved keep
        // in sync with getNiceId().
        return getReferenceWithoutPrefix(getReference());
    }

    public static String getReferenceWithoutPrefix(String ref){
        // Removes every occurrence of the prefix, not only a leading one. ref must not be null.
        return ref.replace("CDC-", "");
    }

    public String getReferenceExterne(){
        return getDataAsString("ref_externe");
    }

    public boolean isFromRC(){
        // Compares the cab column with the fixed origin marker.
        return getDataAsString(LMBCommande.CAB).equals("cab_origine_rc");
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
        return "commandes_contenu";
    }

    @Override
    public LMBDocLineCdc fromJsonObject(JSONObject json) {
        // Builds an order line from its JSON form, using this order's calculation mode.
        return new LMBDocLineCdc(this, getModeCalcul(), json);
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.label_commande);
    }


    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.commande);
    }

    @Override
    public void setEnCours(){
        // Stores the constant itself; setEnTraitement stores its name() string.
        setData(COMMANDE_STATUS, CmdStatus.encours);
    }

    public boolean isEnCours(){
        return getStatut() == CmdStatus.encours;
    }

    public void setWaiting(){
        setData(COMMANDE_STATUS, CmdStatus.enattente);
    }

    public void setEnTraitement(){
        // Marks the order as being prepared, a status outside the selectable list.
        setData(COMMANDE_STATUS, CmdStatus.encoursdetraitement.name());
    }

    // AM
    @Override
    public String getContentKeyName() {
        // Primary key column of commandes_contenu.
        return "id_commande_contenu";
    }

    @Override
    public String getContentParentKeyName() {
        // Column linking a component line to its parent content row.
        return "parent_id_commande_contenu";
    }

    @Override
    public String getContentDocKeyRefName() {
        return CONTENT_DOC_KEY_REF_NAME;
    }

    @Override
    public String getAMTableName() {
        return "am_commandes";
    }

    @Override
    public String getAMKeyName() {
        return "id_am_commande";
    }

    @Override
    public AMDocLine createAMLine(long thisId, long ligneId, long amId, JSONObject jsonObject) {
        // Builds a marketing animation line tied to this order's key together with the given line
        // and animation ids.
        return new AMDocLine.Commande(thisId, getKeyValue(), ligneId, amId, jsonObject);
    }

    @Override
    public AMDocLine createAMLine(JSONObject jsonObject) {
        return new AMDocLine.Commande(jsonObject);
    }

    @Override
    public String[] getDBModel() {
        // Columns written and read for an order. A new field has to be added here to be stored.
        // getUuidCol comes from the parent.
        return new String[]{
                REF_COMMANDE,
                "ref_lmb",
                "ref_externe_1",
                "id_vendeur",
                "id_client",
                "nom_client",
                FACTURATION_ADRESSE,
                FACTURATION_CP,
                FACTURATION_VILLE,
                FACTURATION_ID_PAYS,
                FACTURATION_ID_ETAT,
                "date_saisie",
                "date_validation",
                COMMANDE_STATUS,
                ID_STOCK_DEPART,
                ID_LIVRAISON_MODE,
                DATE_LIVRAISON,
                LIVRAISON_ADRESSE,
                LIVRAISON_CP,
                LIVRAISON_VILLE,
                LIVRAISON_ID_PAYS,
                LIVRAISON_ID_ETAT,
                LIVRAISON_ID_STOCK,
                LIVRAISON_ID_MAGASIN,
                REF_ERP,
                "montant_ht",
                "montant_ttc",
                "detail_taxes",
                "montant_reglements",
                "detail_reglements",
                "reglements_annules",
                "signature_base64",
                NOTE,
                "codec_remise_globale",
                "detail_fidelites",
                LIB,
                LIVRAISON_NOTE,
                FACTURATION_NOTE,
                "code_barre",
                NORME,
                "id_tarif",
                ORDRE_PREPARATION,
                TELEHONE_CLIENT,

                ID_MAGASIN, "contact_ref_interne", getUuidCol(), "mode", SIGNATURE_VALIDATION,
                "is_degrade", "details_actions_lmb", "am_codes", "client_uuid_lm",
                LMBCommande.CAB, "ref_externe",
                REF_CAISSE, ID_CAISSE_CREATION, ID_CAISSE_LIVRAISON,
                VERSION
        };
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine result) {
        // A single-argument add uses a characteristic quantity of one.
        return addDocLineStdImpl(article, BigDecimal.ONE, result);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qtyCarac, OnResultAddDocLine result) {

        // DetailLineHelper works out the TTC unit price and its detail from the article, quantity
        // and the order's tariff before the priced overload is called.
        DetailLineHelper detailLineHelper = new DetailLineHelper(article, qtyCarac, getIdTarif());
        return addDocLineStdImpl(article, detailLineHelper.getPuTtc(), detailLineHelper.getDetailPu(), qtyCarac, result);
    }

    public long addDocLineStdImplTest(LMBArticle article, DetailLineHelper detailLineHelper
            , BigDecimal qtyCarac, String comment, List<LMBTaxe> taxes, OnResultAddDocLine result) {
        // Builds a LMBDocLineCdcTest from a caller-supplied helper, comment and tax list, with the
        // next line number.
        LMBDocLineCdc newDocline = new LMBDocLineCdcTest(getKeyValue(), getModeCalcul(), article, detailLineHelper, qtyCarac, comment, taxes, getNextNumLine(), getIdTarif());
        return addDocLineStdImpl(newDocline, result);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal price, DetailPuObject detailPu, BigDecimal qtyCarac, long idParentLigne, List<DocLineCarac> modelCaracs, OnResultAddDocLine result) {
        // New lines start with zero delivered, the article's taxes, and a step from
        // getOrdrePreparation(LMBArticle). The parent line id is set before the line is added.
        LMBDocLineCdc newDocline = new LMBDocLineCdc(this, getModeCalcul(), article, price, detailPu, qtyCarac, BigDecimal.ZERO, "", article.getTaxes(), modelCaracs, getOrdrePreparation(article), getNextNumLine(), getIdTarif());
        newDocline.setIdParentLine(idParentLigne);
        return addDocLineStdImpl(newDocline, result);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal priceTTC, DetailPuObject detailPu, BigDecimal qtyCarac, String comment, OnResultAddDocLine result) {
        // Uses the article's default sale characteristics and taxes and the next free line number.
        LMBDocLineCdc newDocline = new LMBDocLineCdc(this, getModeCalcul(), article, priceTTC, detailPu, qtyCarac, BigDecimal.ZERO, comment, article.getTaxes(), article.getDefaultVenteCaracs(), getOrdrePreparation(article), getNextNumLine(), getIdTarif());
        return addDocLineStdImpl(newDocline, result);
    }

    @Override
    public long addDocLineStdImpl(SourceAddArticle from, LMBArticle article, BigDecimal priceTTC, DetailPuObject detailPu, BigDecimal qtyCarac, String comment, OnResultAddDocLine result) {
        // The source of the addition is ignored, and the line is added the same way as without it.
        return addDocLineStdImpl(article, priceTTC, detailPu, qtyCarac, comment, result);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal priceTTC, DetailPuObject detailPu, BigDecimal qtyCarac, String referentURL, List<LMBTaxe> taxes, List<DocLineCarac> modelCaracs, int numLine, OnResultAddDocLine result) {
        // The caller supplies the line number, taxes and characteristics; referentURL goes into
        // the comment slot of the constructor.
        LMBDocLineCdc newDocline = new LMBDocLineCdc(this, getModeCalcul(), article, priceTTC, detailPu, qtyCarac, BigDecimal.ZERO, referentURL, taxes, modelCaracs, getOrdrePreparation(article), numLine, getIdTarif());
        return addDocLineStdImpl(newDocline, result);
    }

    @Override
    public LMBDocLine remove(LMBDocLine docLine, OnDeleteDocLineListener listener){
        // Links are cleaned only when the parent actually removed something and the line is not an
        // info line.
        LMBDocLine removed = super.remove(docLine, listener);
        if(removed != null && !(docLine instanceof LMBDocLineInfo)){
            // A note's line is also the target of a link from its source order's line, so that
            // link is deleted too.
            if(this.isNote()){
                DocLineLiaisons.CdcCdcContenu.deleteFromCible(removed.getKeyValue());
            }
            // Links where the removed line is the source are always deleted.
            DocLineLiaisons.CdcCdcContenu.deleteLiaisonFromSource(removed.getKeyValue());
        }
        return removed;
    }

    public void addDocLineFromCommande(LMBCommande commande, LMBDocLineCdc line, BigDecimal qtyCarac){
        // The first copy into an order that is not yet a note links it to the source order. Later
        // calls then see isNote() true, so the order link is created only once.
        if(!this.isNote()){
            DocLiaisons.CommandeNotes.createCdcCdcLiaison(commande, this);
        }
        // Copies the line with the source line's decimal count. The listener links each copied
        // source/target line pair in liaison_cdc_cdc_contenu.
        addLineFrom(commande, line, qtyCarac, line.getQteNbDecimales(), new LMBAbstractDocument.OnLineAddedListener() {
            @Override
            public void lineAdded(LMBDocLineWithCarac source, LMBDocLineWithCarac cible) {
                DocLineLiaisons.CdcCdcContenu.createLiaison((LMBDocLineCdc) source, (LMBDocLineCdc)cible, getKeyValue());
            }
        });
    }

    public void addDocLineFromCommande(LMBCommande commande, LMBDocLineCdc line, BigDecimal qtyCarac, int nbDec){
        if(!this.isNote()){
            DocLiaisons.CommandeNotes.createCdcCdcLiaison(commande, this);
        }
        addLineFrom(commande, line, qtyCarac, nbDec, new LMBAbstractDocument.OnLineAddedListener() {
            @Override
            public void lineAdded(LMBDocLineWithCarac source, LMBDocLineWithCarac cible) {
                // The target line's decimal count is also set in the listener, after the copy.
                cible.setQteNbDecimales(nbDec);
                DocLineLiaisons.CdcCdcContenu.createLiaison((LMBDocLineCdc) source, (LMBDocLineCdc) cible, getKeyValue());
            }
        });
    }


    public void addDocLineFromCommandeWithoutCompos(LMBCommande commande, LMBDocLineCdc line, BigDecimal qtyCarac, int nbDec){
        if(!this.isNote()){
            DocLiaisons.CommandeNotes.createCdcCdcLiaison(commande, this);
        }
        // Copies the line alone, keeping the source line's parent line id, without its
        // composition.
        addLineWithoutCompo(line, qtyCarac, nbDec, line.getIdParentLine(), new LMBAbstractDocument.OnLineAddedListener() {
            @Override
            public void lineAdded(LMBDocLineWithCarac source, LMBDocLineWithCarac cible) {
                DocLineLiaisons.CdcCdcContenu.createLiaison((LMBDocLineCdc) source, (LMBDocLineCdc) cible, getKeyValue());
            }
        });
    }

    protected int getOrdrePreparation(LMBArticle article){
        // A negative stored step means the article has not loaded its step yet, so it is loaded
        // before use.
        if(article.getOrdrePreparation() < 0){
            article.loadOrdrePreparation();
        }
        if(!isValidated()){
            // In an order that is not validated, menu lines get -1 and so go on no step's slip.
            if(ArticleComposition.isMenu(article.getKeyValue())){
                return -1;
            }else{
                // New lines never go back to a step already reached. For example, current step 2
                // with article step 1 gives 3, and article step 5 gives 5.
                return Math.max(getOrdrePreparation() + 1, article.getOrdrePreparation());
            }
        }else{
            // A validated order keeps the article's own step without adjustment.
            return article.getOrdrePreparation();

        }
    }

    public long getIdLivraisonMode() {
        return getDataAsLong(ID_LIVRAISON_MODE);
    }

    public void sortLineAccordingLineNumbers(){
        // Sorts the content list in place by line number, undoing any sort by preparation order.
        Collections.sort(this.getContentList(), (LMBDocLineCdc line1, LMBDocLineCdc line2) -> Integer.compare(line1.getNumLine(), line2.getNumLine()));
    }

    public List<LMBDocLineCdc> getLinesExceptComposition(){
        List<LMBDocLineCdc> compoLines = new ArrayList<>();
        List<LMBDocLineCdc> contentList = getContentList();
        for (LMBDocLineCdc lmbDocLineStandard : contentList) {
            // Keeps only lines without a parent (parent id zero or less), so composition children
            // are left out.
            if(lmbDocLineStandard.getIdParentLine() <= 0){
                compoLines.add(lmbDocLineStandard);
            }
        }
        return compoLines;
    }

    private void addDefaultValues(Client client) {
        // Delivery country and state start at -1 and both stock ids at 0. Client billing data is
        // copied only when a client is given.
        setData(LIVRAISON_ID_PAYS, -1);
        setData(LIVRAISON_ID_ETAT, -1);
        if(client != null) {
            setInfosClient(client);
        }
        setData(ID_STOCK_DEPART, 0);
        setData(LIVRAISON_ID_STOCK, 0);
    }

    public void setModeLivraison(LMBModeLivraison modeLivraison){
        setData(ID_LIVRAISON_MODE, modeLivraison.getKeyValue());
        // Delivery modes reset both stock ids to -1. Other modes leave the stock ids unchanged.
        if(modeLivraison.isLivraison()) {
            setData(ID_STOCK_DEPART, -1);
            setData(LIVRAISON_ID_STOCK, -1);
        }

        // The delivery country is always reset to the configured country, whatever the mode.
        long idPays = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY);
        setLivraisonIdPays(idPays);
    }

    public void setMagasinID(long idMagasin){
        setData(ID_MAGASIN, idMagasin);
    }

    public long getMagasinID(){
        return getDataAsLong(ID_MAGASIN);
    }

    public void setMagasinLivraisonID(long idMagasinLivraison){
        setData(LIVRAISON_ID_MAGASIN, idMagasinLivraison);
    }

    public long getMagasinLivraisonID(){
        return getDataAsLong(LIVRAISON_ID_MAGASIN);
    }

    public LMBMagasin getMagasinLivraison() {
        // Loads the shop stored in livraison_id_magasin, the field set by setMagasinLivraisonID.
        return UIFront.getById(new LMBSimpleSelectById<>(LMBMagasin.class, getMagasinLivraisonID()));
    }

    public void setMagasinLivraison(LMBMagasin magasinLivraison) {
        // The shop's key goes into id_magasin and is reused as both stock ids. The delivery
        // address fields are then cleared, with state and country set to -1.
        setData(ID_MAGASIN, magasinLivraison.getKeyValue());
        setData(ID_STOCK_DEPART, magasinLivraison.getKeyValue());
        setData(LIVRAISON_ID_STOCK, magasinLivraison.getKeyValue());
        setLivraisonVille("");
        setLivraisonAdresse("");
        setLivraisonCp("");
        setLivraisonIdEtat(-1);
        setLivraisonIdPays(-1);
    }

    public LMBModeLivraison getModeLivraison(){
        // Loads the delivery mode row by the stored id on each call.
        return UIFront.getById(new LMBSimpleSelectById<>(LMBModeLivraison.class, getDataAsLong(ID_LIVRAISON_MODE)));
    }

    public void setIdStockDepart(long idStockDepart){
        setData(ID_STOCK_DEPART, idStockDepart);
    }

    public long getIdStockDepart(){
        return getDataAsLong(ID_STOCK_DEPART);
    }

    public LMBStock getStockDepart() {
        return UIFront.getById(new LMBSimpleSelectById<>(LMBStock.class, getDataAsLong(ID_STOCK_DEPART)));
    }

    public LMBMagasin getMagasin(){
        return UIFront.getById(new LMBSimpleSelectById<>(LMBMagasin.class, getDataAsLong(ID_MAGASIN)));
    }

    public LMBStock getStock() {
        // Reads the delivery stock id, not the departure stock id.
        return UIFront.getById(new LMBSimpleSelectById<>(LMBStock.class, getDataAsLong(LIVRAISON_ID_STOCK)));
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // The linked quote is looked up twice, once to test and once to read its key.
        if(hasRelatedDevis()){
            params.put(ID_DEVIS_SOURCE, getRelatedDevis().getKeyValue());
        }
        return params;
    }

    @Override
    public ContentValues getContentValues() {
        // Each call refreshes the stored reference from getNiceId() and creates a bar code if one
        // is due, so even a debug log of the values changes the data.
        setData(REF_COMMANDE, getNiceId());
        initCodeBarre();
        return super.getContentValues();
    }

    @Override
    LMBDocLineCdc createLineFrom(LMBDocLineWithCarac line, BigDecimal qtyCarac, int nbDecForDocLine) {
        // Only standard lines can be copied; any other line type gives null.
        if(line instanceof LMBDocLineStandard){
            LMBDocLineStandard docLineStandard = (LMBDocLineStandard) line;
            // The copy starts with zero delivered and keeps the source's line number and tariff.
            // It takes the article's stored step as is, without getOrdrePreparation(LMBArticle).
            LMBDocLineCdc docLineFromCommande = new LMBDocLineCdc(
                    this, getModeCalcul(), docLineStandard.getArticle(), docLineStandard.getPuTtc(), docLineStandard.getDetailPu(), qtyCarac, BigDecimal.ZERO, docLineStandard.getComment(), docLineStandard.getTaxes(), docLineStandard.getDocLineCaracs(), docLineStandard.getArticle().getOrdrePreparation(), docLineStandard.getNumLine(), docLineStandard.getIdTarif()
            );
            // Copies unit, line and multi-line discounts from the source line.
            docLineFromCommande.setRemises(
                    docLineStandard.duplicateRemise(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            docLineFromCommande.setLibelle(line.getLibelle());
            docLineFromCommande.setQteNbDecimales(nbDecForDocLine);
            return docLineFromCommande;
        }
        return null;
    }

    @Override
    public void send(LMBEvent.Type type) {
        // Adds nothing to the parent behaviour.
        super.send(type);
    }

    @Override
    public void onSaved(long newCmdId) {
        super.onSaved(newCmdId);
        // The new id is set now, so the reference is recomputed here.
        setData(LMBCommande.REF_COMMANDE, getNiceId());
        // Only an order still in entry is saved as the active document.
        if (getStatut() == CmdStatus.ensaisie) {
            DocHolder.saveActiveDoc(this, newCmdId);
        }
        // Writes the reference straight to the stored row, because setData alone changes only the
        // in-memory map.
        QueryExecutor.rawQuery("UPDATE "+getSQLTable()+" SET "+REF_COMMANDE+" = '"+getNiceId()+"' WHERE "+PRIMARY+" = '"+newCmdId+"'");
    }

    @Override
    public void onUpdated(boolean calculate) {
        super.onUpdated(calculate);
        // The active document snapshot is refreshed after each update while the order is in entry.
        if (getStatut() == CmdStatus.ensaisie) {
            DocHolder.saveActiveDoc(this, getKeyValue());
        }
    }

    @Override
    public DocumentWrapper getDocWrapper(LMBImpression.TypeImpressions typeImpression, boolean showDetails, int idEtat, LMBImpressionTicketModele ticketModele){
        // An explicit ticket model wins; otherwise the default order ticket model is used.
        DocumentWrapper documentWrapper = new LMBDocumentWrapperNew(this, typeImpression, showDetails, idEtat, ticketModele){
            @Override
            protected LMBImpressionTicketModele getTicketModele() {
                if(ticketModele != null){
                    return ticketModele;
                }
                return TicketModelManager.getInstance().getTicketCommandeModel();
            }

        };
        return documentWrapper;
    }

    public boolean hasBlcInProgress() {
        // Counts linked delivery notes that are neither delivered nor cancelled.
        String query = "SELECT count(*) FROM blcs blc";
        query += " JOIN liaisons_commandes_blcs l ON blc.id_blc = l.id_blc AND l.id_commande = "+getKeyValue();
        query += " WHERE blc.blc_statut != "+DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.livre.name());
        query += " AND blc.blc_statut != " + DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.annule.name());
        return QueryExecutor.rawSelectInt(query) > 0;
    }

    public boolean hasRelatedBlcs(){
        return !getRelatedBlcs().isEmpty();
    }

    public List<LMBBlc> getRelatedBlcs(){
        // Delivery notes linked through liaisons_commandes_blcs, with this order as id_commande.
        return getLiaisons(new LMBAbstractDocument.MultipleLiaison<>(new LMBBlc(), "liaisons_commandes_blcs", 2, "id_commande", "id_blc"));
    }

    public List<LMBBonPreparation> getRelatedBons(){
        long id = getKeyValue();
        String docType = DatabaseUtils.sqlEscapeString(DocTypes.cdc.name());
        // Selects slips whose source is this order's id with the escaped order type key.
        String query = "SELECT * "+" FROM bons_preparations WHERE source_id = "+id+" AND source_key = "+docType;
        return (List<LMBBonPreparation>) (List<?>) UIFront.getListOf(LMBBonPreparation.class, query, true);
    }

    public boolean hasRelatedDevis(){
        return getRelatedDevis() != null;
    }

    public LMBDevis getRelatedDevis(){
        // At most one quote, found through liaisons_devis_commandes.
        return getLiaison(new LMBAbstractDocument.UnitaryLiaison<>(new LMBDevis(), "liaisons_devis_commandes", 3, "id_commande", "id_devis"));
    }

    public boolean hasRelatedVente(){
        return getRelatedVente() != null;
    }

    public LMBVente getRelatedVente(){
        // At most one sale, found through liaisons_commandes_ventes, with the sale instance
        // supplied by ModelBridge.
        return getLiaison(new LMBAbstractDocument.UnitaryLiaison<>(ModelBridge.getInstance().newVente(), "liaisons_commandes_ventes", 4, "id_commande", "id_vente"));
    }

    public List<? extends LMBCommande> getRelatedNotes(){
        // Notes are orders linked in liaisons_cdc_cdc with this order as source.
        return getLiaisons(new LMBAbstractDocument.MultipleLiaison<>(ModelBridge.getInstance().newCommande(), "liaisons_cdc_cdc", 5, "id_cdc_source", "id_cdc_cible"));
    }

    public List<LMBCommande> getCancelledNotes(){
        // Same table and direction as getRelatedNotes but with a different link type.
        return getLiaisons(new LMBAbstractDocument.MultipleLiaison<>(ModelBridge.getInstance().newCommande(), "liaisons_cdc_cdc", 6, "id_cdc_source", "id_cdc_cible"));
    }

    public LMBCommande getCommandeSource(){
        // Reverses the note link: finds the order for which this one is the target.
        return getLiaison(new LMBAbstractDocument.UnitaryLiaison<>(ModelBridge.getInstance().newCommande(), "liaisons_cdc_cdc", 5, "id_cdc_cible", "id_cdc_source"));
    }

    @Override
    public boolean isNote(){
        // True when this order is the target of a note link, so it was split off from a source
        // order.
        return hasLiaison(new LMBAbstractDocument.UnitaryLiaison<>(ModelBridge.getInstance().newCommande(), "liaisons_cdc_cdc", 5, "id_cdc_cible", "id_cdc_source"));
    }

    public boolean isSource(){
        // True when this order has at least one note, which makes setValidated store division and
        // validate store divisionencour.
        return hasLiaison(new LMBAbstractDocument.MultipleLiaison<>(ModelBridge.getInstance().newCommande(), "liaisons_cdc_cdc", 5, "id_cdc_source", "id_cdc_cible"));
    }

    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs(){
        // Order of the list: quote, this order, delivery notes, sale, then slips.
        List<LMBAbstractDocument> allDocs = new ArrayList<>();
        if(getRelatedDevis() != null) allDocs.add(getRelatedDevis());
        allDocs.add(this);
        allDocs.addAll(getRelatedBlcs());
        LMBVente rVente = getRelatedVente();
        if(rVente != null) allDocs.add(rVente);
        allDocs.addAll(getRelatedBons());
        return allDocs;
    }

    @Override
    public boolean hasRelatedDocs() {
        // Slips and notes are not counted here, although getAllRelatedDocs includes slips.
        return hasRelatedBlcs() || hasRelatedDevis() || hasRelatedVente();
    }

    @Override
    public void cancelDocument() {
        // Unlike cancel(), this skips the parent cancel and uses saveAndSend.
        setCancelled();
        saveAndSend();
    }

    public int getQteArticlePrepare(LMBArticle article){
        BigDecimal qte = BigDecimal.ZERO;
        for (LMBBlc lmbBlc : getRelatedBlcs()) {
            // Each linked delivery note is reloaded from the database so its lines and status are
            // current.
            LMBBlc related_blc = UIFront.getById(new LMBSimpleSelectById<>(LMBBlc.class, lmbBlc.getKeyValue()));
            if(related_blc == null || related_blc.getDocLines() == null || related_blc.getStatut() == LMBBlc.BlcStatut.annule) {
                continue;
            }
            for (LMBDocLine docLine : related_blc.getDocLines()) {
                if(!(docLine instanceof LMBDocLineBlc)){
                    continue;
                }
                LMBDocLineBlc docLineBlc = (LMBDocLineBlc)docLine;
                if(docLineBlc.getArticle().getKeyValue() == article.getKeyValue()){
                    // Sums the ordered quantity of matching lines across linked notes that are not
                    // cancelled.
                    qte = qte.add(docLineBlc.getQtyCommandee());
                }
            }
        }
        // The total is cut to an int, so 1.5 plus 1 gives 2.
        return qte.intValue();
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        List<LMBExtraDelete> extraDeletes = super.getExtraDeletes();
        // Deleting the order also deletes its quote-to-order links.
        LMBExtraDelete linkDevisToCommande = new LMBExtraDelete("liaisons_devis_commandes", "id_commande", getKeyValue());
        extraDeletes.add(linkDevisToCommande);
        return extraDeletes;
    }

    private void updateDocPaymentAmtWith(LMDocument document){
        // Appends the other document's payments and adds its paid value to montant_reglements.
        // Calling it twice with the same document counts the payments twice.
        reglements.getList().addAll(document.getReglements().getList());
        setData("montant_reglements", getDataAsBigDecimal("montant_reglements").add(document.getReglements().getPaidValue()));
    }

    /**
     * Adds the other document's payments first. Each line of this order then takes the first
     * unused line of that document that isSameAsLazy matches. Every incoming line is used at most
     * once, so with order lines A, A and one incoming A only the first order line is updated. The
     * document's lines must be LMBDocLineStandard.
     */
    public void updateDeliveredQuantitiesWith(LMDocument document) {
        List<LMBDocLine> newDocContent = document.getContentList();
        int docLineCount = newDocContent.size();
        Map<LMBDocLine, Boolean> boolDocLines = new HashMap<>(docLineCount);
        for(int i = 0; i < docLineCount; i++){
            boolDocLines.put(newDocContent.get(i), false);
        }
        List<LMBDocLineCdc> oldDocContent = getContentList();
        int oldContentCount = oldDocContent.size();
        updateDocPaymentAmtWith(document);
        for(int i = 0; i < oldContentCount; i++){
            LMBDocLineCdc targetDocLine = oldDocContent.get(i);
            for(int k = 0; k < docLineCount; k++){
                LMBDocLineStandard baseDocLine = (LMBDocLineStandard) newDocContent.get(k);
                if(!boolDocLines.get(baseDocLine) && baseDocLine.isSameAsLazy(targetDocLine)){
                    // A delivery note is recorded as a delivery, and any other document as a
                    // division.
                    targetDocLine.updateDeliveryQte(document.getKeyValue(), (document instanceof LMBBlc) ? LMBDocLineCdc.Traitements.livraison : LMBDocLineCdc.Traitements.division, baseDocLine);
                    boolDocLines.put(baseDocLine, true);
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond the parent data.
        super.writeToParcel(dest, flags);
    }

    private LMBCommande(Parcel in) {
        super(in);
        // Reads the characteristics that follow the parent data. This lines up only if the
        // parent's writeToParcel writes that list last.
        this.listOfCaracs = in.createTypedArrayList(CommandeCarac.CREATOR);
    }

    /**
     * Parcelable factory used to rebuild orders through the private Parcel constructor.
     */
    public static final Parcelable.Creator<LMBCommande> CREATOR = new Parcelable.Creator<LMBCommande>() {
        @Override
        public LMBCommande createFromParcel(Parcel in) {
            return new LMBCommande(in);
        }

        @Override
        public LMBCommande[] newArray(int size) {
            return new LMBCommande[size];
        }
    };

    public static LMBCommande createCDCFrom(LMBDevis devis){
        Client client = devis.getClient();
        LMBVendeur vendeur = devis.getVendeur();
        final Date date = Calendar.getInstance().getTime();
        // The new order takes the quote's client, seller, discounts, calculation mode and tariff,
        // dated now, then copies its lines and is saved.
        LMBCommande c = new LMBCommande(client, vendeur, devis.getRemiseInstances(), date, devis.getModeCalcul(), devis.getIdTarif());
        c.addLinesFrom(devis);
        c.doSaveOrUpdate();
        return c;
    }

    public static LMBCommande createCDCFrom(LMBVente vente){
        Client client = vente.getClient();
        LMBVendeur vendeur = vente.getVendeur();
        final Date date = Calendar.getInstance().getTime();
        LMBCommande c = new LMBCommande(client, vendeur, vente.getRemiseInstances(), date, vente.getModeCalcul(), vente.getIdTarif());
        c.addLinesFrom(vente);
        c.doSaveOrUpdate();
        // After the lines are copied and saved, the sale's content rows are deleted in the
        // database. The LMBVente object in memory keeps its lines.
        QueryExecutor.rawQuery("DELETE FROM "+ vente.getContentTableName() +" WHERE "+vente.getKeyName()+" = "+ vente.getKeyValue());
        return c;
    }

    public static LMBCommande createCommandeFrom(LMDocument document){
        Client client = document.getClient();
        LMBVendeur vendeur = document.getVendeur();
        final Date date = Calendar.getInstance().getTime();
        LMBCommande c = new LMBCommande(client, vendeur, document.getRemiseInstances(), date, document.getModeCalcul(), document.getIdTarif());
        c.addLinesFrom(document);
        // Info lines and the signature are copied as well. NF data is prepared before the save,
        // and prepareation itself saves when the legislation is active.
        c.setDocLineInfos(document.getInfoLines());
        c.setData("signature_base64", document.getData("signature_base64"));
        c.validateNFDatas();
        c.doSaveOrUpdate();
        return c;
    }

    public static LMBCommande tranformIntoCommande(LMDocument document){
        LMBCommande commande = createCommandeFrom(document);
        // Saves once more after createCommandeFrom's own save.
        commande.save();
        return commande;
    }

    public void setLib(String lib) {
        setData(LIB, lib);
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public void setNote(String note) {
        setData(NOTE, note);
    }

    public String getNote() {
        return getDataAsString(NOTE);
    }

    /**
     * Unlike the addDocLineStdImpl overloads, the step is the article's stored value without
     * getOrdrePreparation(LMBArticle), and nothing in this method adds the line to the content
     * list.
     */
    @Override
    public LMBDocLineCdc requestNewDocLineArticle(LMBArticle article, BigDecimal quantity, DetailPuObject detailPu, BigDecimal priceTTC, String comment){
        // This overload uses the document's tariff and the article's own round.
        return new LMBDocLineCdc(this, getModeCalcul(), article, priceTTC, detailPu, quantity, BigDecimal.ZERO, comment, article.getTaxes(), article.getDefaultVenteCaracs(), article.getOrdrePreparation(), getNextNumLine(), getIdTarif());
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.cdc.name();
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.cdc;
    }

    @Override
    public boolean isValidated() {
        // Only traitee counts as validated; division and divisionencour do not.
        return getStatut() == CmdStatus.traitee;
    }

    @Override
    public void setValidated() {
        super.setValidated();
        // An order with notes becomes division instead of traitee. The delivery date and
        // delivering register are stamped at that moment.
        setData(COMMANDE_STATUS, (isSource()) ? CmdStatus.division : CmdStatus.traitee);
        setData(DATE_LIVRAISON, LMBDateFormatters.getFormatterForRequest().format(new Date()));
        setData(ID_CAISSE_LIVRAISON, RoverCashVariableInstance.CAISSE_ID.get());
    }

    @Override
    public void validate(){
        // NF data is prepared after the parent validation.
        super.validate();
        validateNFDatas();
        // An order not yet traitee moves to divisionencour if it has notes, or to encours
        // otherwise.
        if(!isValidated()) {
            if(this.isSource()) {
                setCommandeStatus(CmdStatus.divisionencour);
            } else {
                setEnCours();
            }
        }
        // Validating a note creates its sale and adds its payments to the source order. The source
        // is validated once every paying source line is covered by validated notes, then saved.
        if(this.isNote()){
            validateCommandeAndCreateVenteRC(true);
            LMBCommande source = getCommandeSource();
            source.updateDocPaymentAmtWith(this);
            if(source.allNotesAreValidated()){
                source.setValidated();
            }
            source.save(true);
        }
    }

    public void setCommandeStatus(CmdStatus newStatut) {
        // Stores the constant itself as the status value.
        setData(COMMANDE_STATUS, newStatut);
    }

    /**
     * Vérifie que, pour chaque ligne payante, la quantité reprise dans les notes validées égale la quantité de la ligne.
     */
    public boolean allNotesAreValidated(){
        // Only lines with a positive TTC amount are checked, so free lines never block. Both sides
        // are rounded to two decimals HALF_UP, so 0.999 and 1 both become 1.00 and match. An empty
        // order gives true.
        List<LMBDocLineCdc> contentList = getContentList();
        for (LMBDocLineCdc lineCdc : contentList) {
            if(lineCdc.getMontantTtc().compareTo(BigDecimal.ZERO) > 0 ) {
                BigDecimal sumQteInNotes = getSumQteInNotes(lineCdc, true);
                if (sumQteInNotes.setScale(2, RoundingMode.HALF_UP).compareTo(lineCdc.getQuantity().setScale(2, RoundingMode.HALF_UP)) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public static BigDecimal getSumQteInNotes(Long idCommande, boolean useOnlyDocValidated, Long idSourceContenu) {
        // Sums the quantities of note lines linked to the given source line.
        String query = "SELECT SUM(notes_contenu.qte) FROM commandes_contenu notes_contenu";
        query += " JOIN liaison_cdc_cdc_contenu liaison ON notes_contenu.id_commande_contenu = liaison.id_cdc_contenu_cible AND liaison.id_cdc_contenu_source = " + idSourceContenu;
        // Keeps only lines belonging to orders that are notes of idCommande, excluding idCommande
        // itself, and only traitee notes when useOnlyDocValidated is set.
        query += " WHERE liaison.id_cdc_contenu_cible IN (";
        query += " SELECT cdc_cible_contenu.id_commande_contenu FROM commandes_contenu cdc_cible_contenu";
        query += " JOIN liaisons_cdc_cdc liaison_cdc ON cdc_cible_contenu.id_commande = liaison_cdc.id_cdc_cible AND liaison_cdc.id_cdc_source = " + idCommande + " AND liaison_cdc.id_liaison_type = 5";
        query += " JOIN commandes cmd ON liaison_cdc.id_cdc_cible = cmd.id_commande AND cmd.id_commande != " + idCommande + ((useOnlyDocValidated) ? " AND cmd." + COMMANDE_STATUS + " = '" + CmdStatus.traitee.name() + "'" : "");
        query += " )";
        return GetterUtil.getBigDecimal(QueryExecutor.rawSelectValue(query));
    }

    public BigDecimal getSumQteInNotes(LMBDocLineCdc lineCdc, boolean useOnlyDocValidated){
        // Uses this order's key and the line's key.
        return getSumQteInNotes(getKeyValue(), useOnlyDocValidated, lineCdc.getKeyValue());
    }

    protected void validateCommandeAndCreateVenteRC(boolean cloturerCommandes) {
        // Creates the sale with the flag that marks it as a register sale, passing on whether
        // orders are closed.
        DocumentUtils.validateCommandeAndCreateVente(this, true, cloturerCommandes);
    }

    public void refreshVenteDoclines(){
        // A linked sale is required. Its lines are replaced by copies of this order's lines and
        // saving is re-enabled.
        LMBVente relatedVente = getRelatedVente();
        relatedVente.getContentList().clear();
        relatedVente.addLinesFrom(this);
        relatedVente.enableSave(true);
    }

    public void initCodeBarre(){
        // A bar code is created only when none exists and the order has lines, a client id above
        // zero, or a client name. An existing code is never replaced.
        if((getCodeBarre() == null || getCodeBarre().isEmpty()) && (!isEmpty() || getIdClient() > 0 || !getDataAsString("nom_client").isEmpty()) ){
            setCodeBarre(CodeBarreManager.generateBarCode(this));
        }
    }

    @Override
    public void validateNFDatas() {
        // The bar code must exist before the norm data is built. The order is saved only when the
        // legislation is active.
        initCodeBarre();
        if (Legislation.isActive()) {
            Legislation.getInstance().initNorme(this);
            save();
        }
    }

    public boolean isAccepted() {
        // Same test as isValidated.
        return getStatut() == CmdStatus.traitee;
    }

    public void setAccepted(){
        // Sets traitee without the delivery date and register stamps done by setValidated.
        setData(COMMANDE_STATUS, CmdStatus.traitee);
    }

    @Override
    public boolean isCancelled() {
        return getStatut() == CmdStatus.annulee;
    }
    public boolean isDivision() {
        return getStatut() == CmdStatus.division;
    }
    public boolean isDivisionEnCour() {
        return getStatut() == CmdStatus.divisionencour;
    }
    public boolean stillCanBeDelivered() {
        // True when any order line has more ordered than delivered. Other line types are ignored.
        List<? extends LMBDocLineStandard> contentList = getContentList();
        int size = contentList.size();
        for(int i = 0; i < size; i++) {
            LMBDocLineStandard line = contentList.get(i);
            if (line instanceof LMBDocLineCdc) {
                LMBDocLineCdc lineCdc = (LMBDocLineCdc) line;
                if(lineCdc.getQuantity().compareTo(lineCdc.getQteLivree()) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean updateQtyOf(LMBDocLineCdc line, BigDecimal newQty) {
        // A positive new quantity cannot drop below what is already being processed: with 3 in
        // progress, 2 is refused and 3 or more passes. Zero or negative quantities skip this
        // check.
        if(newQty.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal sumQteInProgress = line.getSumQteInProgress();
            if(sumQteInProgress.compareTo(BigDecimal.ZERO) > 0) {
                if (sumQteInProgress.compareTo(newQty) > 0) {
                    return false;
                }
            }
        }
        return super.updateQtyOf(line, newQty);
    }

    @Override
    public boolean removeDocLine(LMBDocLineCdc docLine) {
        // A line with any quantity still in progress cannot be removed.
        if(docLine.getSumQteInProgress().compareTo(BigDecimal.ZERO) > 0) {
            return false;
        }
        return super.removeDocLine(docLine);
    }

    public boolean canBeCancelled(){
        // A traitee order, or one with any delivered linked delivery note, cannot be cancelled.
        if(getStatut() == CmdStatus.traitee) return false;
        String query = "SELECT count(*) FROM liaisons_commandes_blcs l";
        query += " JOIN blcs blc ON l.id_blc = blc.id_blc";
        query += " WHERE blc.blc_statut = "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.livre.name());
        query += " AND l.id_commande = "+getKeyValue();
        return QueryExecutor.rawSelectInt(query) == 0;
    }

    /**
     * Passe au statut annulé les blcs liés à la commande qui ne sont pas livrés.
     */
    public void cancelLinkedBlcs(){
        // Changes rows directly in blcs, so LMBBlc objects already in memory keep their old
        // status.
        String query = "UPDATE blcs SET blc_statut = "+DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.annule.name());
        query += " WHERE id_blc IN (";
        query += " SELECT id_blc FROM liaisons_commandes_blcs";
        query += " WHERE id_commande = "+getKeyValue();
        query += ")";
        query += " AND blc_statut != "+DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.livre.name());
        QueryExecutor.rawQuery(query);
    }

    @Override
    public void cloturerCommande() {
        // Closing reduces each ordered quantity to what was delivered: ordered 5 with 3 delivered
        // becomes 3.
        List<LMBDocLineCdc> contentList = getContentList();
        for (LMBDocLineCdc docLineCdc : contentList) {
            docLineCdc.setQuantity(docLineCdc.getQteLivree());
        }

        Log_Dev.vente.d(DocValidationProcess.class, "validate", "Modification de la quantité commandé par la qté livré");

        // Validation stores division instead of traitee for an order with notes. Undelivered
        // delivery notes are then cancelled and the sale is created with closing enabled.
        setValidated();
        cancelLinkedBlcs();
        DocumentUtils.validateCommandeAndCreateVente(this, false, true);
        Log_Dev.vente.d(DocValidationProcess.class, "validate", "Validation de la commande et création de la vente");
    }

    @Override
    public void setCancelled() {
        setData(COMMANDE_STATUS, CmdStatus.annulee);
    }

    @Override
    public CmdStatus getStatut() {
        try{
            // A stored value that is not a constant name is logged and gives null. Callers compare
            // with ==, so a null status matches no status.
            return CmdStatus.valueOf(getDataAsString(COMMANDE_STATUS));
        }catch(IllegalArgumentException iae){
            Log_Dev.vente.e(getClass(), "getStatut", "Echec: "+getDataAsString(COMMANDE_STATUS));
            return null;
        }
    }

    @Override
    public String getDisplayableStatut(Context context) {
        CmdStatus statut = getStatut();
        // An unreadable status is shown as the fixed text "Inconnu".
        return (statut!= null) ? statut.getName(context): "Inconnu";
    }

    @Override
    protected void setInfosClient(Client client) {
        super.setInfosClient(client);
        // Without a client, the billing fields, including the country and state ids, are cleared
        // to empty strings.
        if(client != null){
            setData(FACTURATION_ADRESSE, client.getAdresse());
            setData(FACTURATION_CP, client.getCp());
            setData(FACTURATION_VILLE, client.getVille());
            setData(FACTURATION_ID_PAYS, client.getId_pays());
            setData(FACTURATION_ID_ETAT, client.getId_etat());
        }else{
            setData(FACTURATION_ADRESSE, "");
            setData(FACTURATION_CP, "");
            setData(FACTURATION_VILLE, "");
            setData(FACTURATION_ID_PAYS, "");
            setData(FACTURATION_ID_ETAT, "");
        }
    }

    public String getLivraisonAdresse() {
        return getDataAsString(LIVRAISON_ADRESSE);
    }

    public void setLivraisonAdresse(String adresse) {
        setData(LIVRAISON_ADRESSE, adresse);
    }

    @Override
    public void setCodeBarre(String codeBarre){
        // Shares the code_barre column named by getBarCodeColName.
        setData("code_barre", codeBarre);
    }
    @Override
    public String getCodeBarre(){
        return getDataAsString("code_barre");
    }
    public String getLivraisonCp() {
        return getDataAsString(LIVRAISON_CP);
    }

    public void setLivraisonCp(String cp) {
        setData(LIVRAISON_CP, cp);
    }

    public String getLivraisonVille() {
        return getDataAsString(LIVRAISON_VILLE);
    }

    public String getTelephoneClient() {
        return getDataAsString(TELEHONE_CLIENT);
    }

    public void setTelephoneClient(String telephone) {
        setData(TELEHONE_CLIENT, telephone);
    }
    public void setLivraisonVille(String ville) {
        setData(LIVRAISON_VILLE, ville);
    }

    public void setLivraisonIdPays(long idPays) {
        setData(LIVRAISON_ID_PAYS, idPays);
    }

    public long getLivraisonIdPays() {
        return getDataAsLong(LIVRAISON_ID_PAYS);
    }

    public void setLivraisonIdEtat(long idEtat) {
        setData(LIVRAISON_ID_ETAT, idEtat);
    }

    public long getLivraisonIdEtat() {
        return getDataAsLong(LIVRAISON_ID_ETAT);
    }

    public String getRefCaisse() {
        return getDataAsString(REF_CAISSE);
    }

    @Override
    public final ResultSetClient setClient(Client client) {
        // Always passes false to the two-argument parent method, and subclasses cannot override
        // this.
        return super.setClient(client, false);
    }

    public String getLivraisonNote() {
        return getDataAsString(LIVRAISON_NOTE);
    }

    public void setLivraisonNote(String livraisonNote) {
        setData(LIVRAISON_NOTE, livraisonNote);
    }

    public String getFacturationNote() {
        return getDataAsString(FACTURATION_NOTE);
    }

    public void setFacturationNote(String billingNote) {
        setData(FACTURATION_NOTE, billingNote);
    }

    public Date getDateLivraison(){
        // The date is stored as text in the request format, the same one setValidated writes.
        return LMBDateDisplay.StringToDate(getDataAsString(DATE_LIVRAISON));
    }

    public void setDateLivraison(Date dateLivraison){
        setData(DATE_LIVRAISON, LMBDateFormatters.getFormatterForRequest().format(dateLivraison));
    }

    public BigDecimal getCloturationToPayValue() {

        // TTC total of linked delivery notes that are delivered.
        String query = "SELECT SUM(blc.montant_ttc) FROM blcs blc";
        query += " JOIN liaisons_commandes_blcs l ON blc.id_blc = l.id_blc AND l.id_commande = "+getKeyValue();
        query += " WHERE blc.blc_statut = "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.livre.name());
        BigDecimal montantTTCBlcsLivres = QueryExecutor.rawSelectBigDecimal(query);

        // Payments recorded on linked delivery notes that are not delivered.
        query = "SELECT SUM(blc.montant_reglements) FROM blcs blc";
        query += " JOIN liaisons_commandes_blcs l ON blc.id_blc = l.id_blc AND l.id_commande = "+getKeyValue();
        query += " WHERE blc.blc_statut != "+ DatabaseUtils.sqlEscapeString(LMBBlc.BlcStatut.livre.name());
        BigDecimal montantTTCBlcsNonLivres = QueryExecutor.rawSelectBigDecimal(query);

        // Delivered total minus payments on pending notes minus this order's paid value. For
        // example, 100 - 20 - 30 gives 50.
        return montantTTCBlcsLivres.subtract(montantTTCBlcsNonLivres).subtract(getReglements().getPaidValue());
    }

    @Override
    public String getRefColName() {
        return REF_COMMANDE;
    }

    @Override
    public String getStatusesColName() {
        return COMMANDE_STATUS;
    }

    @Override
    public List<CmdStatus> getPossiblesStatus() {
        // Builds the list from the five statuses of getClassicCmdStatues.
        return Arrays.asList(getClassicCmdStatues());
    }

    @Override
    public boolean printTva() {
        return false;
    }

    @Override
    public boolean canAttachSignature() {
        return true;
    }

    @Override
    public LMBDocLineWithCarac createDocLine(JSONObject jsonLine) {
        return new LMBDocLineCdc(this, getModeCalcul(), jsonLine);
    }

    @Override
    public Map<String, Object> getMapForEDI(){
        Map<String, Object> mapForEDI = super.getMapForEDI();
        // ref_externe is replaced by this order's reference without its prefix, and id_stock by
        // the departure stock.
        mapForEDI.put("ref_externe", getReferenceWithoutPrefix());
        mapForEDI.put("id_stock", getIdStockDepart());
        try{
            // Logging errors are ignored so the map is still returned.
            if(Log_Dev.commande.i()) Log_Dev.commande.i(getClass(), "getMapForEDI", JsonUtils.mapToJSON(mapForEDI).toString());
        }catch (Exception e){

        }
        return mapForEDI;
    }

    @Override
    public void setVendeur(LMBVendeur vendeur) {

        // At debug level each seller change is logged with the call stack.
        if (Log_Dev.commande.d()) {
            if (vendeur != null) {
                Log_Dev.commande.d(getClass(), "setVendeur", "Commande " + this + " : [ID_VENDEUR : " + vendeur.getKeyValue() + "]\n======\n" + Utils.getLogStack());
            } else {
                Log_Dev.commande.d(getClass(), "setVendeur", "Commande " + this + " : NULL" + "\n======\n" + Utils.getLogStack());
            }
        }
        super.setVendeur(vendeur);
    }

    @Override
    public LMBMetaModel setData(String name, Object data) {
        // Every setData call passes through here, including this class's own. Only id_vendeur
        // changes are logged.
        if (Log_Dev.commande.d() && "id_vendeur".equals(name)) {
            Log_Dev.commande.d(getClass(), "setData", "Commande " + this + " : [ID_VENDEUR : " + data + "]\n======\n" + Utils.getLogStack());
        }
        return super.setData(name, data);
    }

    @Override
    public void setDatas(HashMap<String, Object> hashMap) {
        if (Log_Dev.commande.d()) {
            for (String key : hashMap.keySet()) {
                if ("id_vendeur".equals(key)){
                    Log_Dev.commande.d(getClass(), "setDatas", "Commande " + this + " : [ID_VENDEUR : " + hashMap.get(key) + "]\n======\n" + Utils.getLogStack());
                }
            }
        }
        super.setDatas(hashMap);
    }

    @Override
    public LMBEvent.Type save(boolean sendEvent) {
        // The debug log calls getContentValues, which also refreshes the reference and bar code.
        if (Log_Dev.commande.d()) {
            Log_Dev.commande.d(getClass(), "save", this.getContentValues().toString());
        }
        return super.save(sendEvent);
    }

    @Override
    public void setVersion(Long version){
        setData(VERSION, version);
    }

    @Override
    public Long getVersion(){
        // Version counter stored in the version column and bumped by the before-change hooks
        // below.
        return getDataAsLong(VERSION);
    }

    @Override
    protected void beforeAddLine() {
        // Each content, discount, tariff or client hook bumps the version before the parent hook
        // runs.
        incrementVersion();
        super.beforeAddLine();
    }

    @Override
    protected void beforeRemove(LMBDocLineStandard docLine) {
        incrementVersion();
        super.beforeRemove(docLine);
    }

    @Override
    protected void beforeAddRemiseGlobale(Remise remiseGlobale) {
        incrementVersion();
        super.beforeAddRemiseGlobale(remiseGlobale);
    }

    @Override
    protected void beforeUpdatePromOf(LMBDocLineStandard docLine, Remise promotion) {
        incrementVersion();
        super.beforeUpdatePromOf(docLine, promotion);
    }

    @Override
    protected void beforeUpdateQtyOf(LMBDocLineStandard docLine, BigDecimal qty) {
        incrementVersion();
        super.beforeUpdateQtyOf(docLine, qty);
    }

    @Override
    protected void beforeUpdateTarifOf(LMBDocLineStandard docLine, long idTarif) {
        incrementVersion();
        super.beforeUpdateTarifOf(docLine, idTarif);
    }

    @Override
    public void beforeAddClient() {
        incrementVersion();
        super.beforeAddClient();
    }

    @Override
    public void beforeRemoveClient() {
        incrementVersion();
        super.beforeRemoveClient();
    }

    @Override
    public boolean needSignatureForValidate() {
        return true;
    }

    @Override
    public boolean canBePartiallyPaid() {
        return true;
    }

    @Override
    public boolean canDeleteReglements() {
        return false;
    }

    @Override
    public boolean updateStockOnValidationAllowed() {
        return false;
    }

    @Override
    public boolean hasNumNote() {
        return true;
    }

    @Override
    public boolean hasDuplicataManagement() {
        return false;
    }

    @Override
    public boolean hasFidelityManagement() {
        return false;
    }

    @Override
    public int getNbImprestion() {
        // Orders print a single copy.
        return 1;
    }

    @Override
    public boolean acceptPayments() {
        return true;
    }

    @Override
    public boolean ticketForNF() {
        return true;
    }

    @Override
    public int getIdRefType() {
        return 6;
    }

    @Override
    public LMBCommande getCommande() {
        // An order is its own order.
        return this;
    }

    @Override
    public CommandeCarac getValueFor(LMBCaracteristique caracTemoinReglementDispaly) {
        // No characteristic value is looked up here; the result is always null.
        return null;
    }
}
