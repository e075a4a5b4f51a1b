/*
 * Models a Blc document on top of LMDocument. It supplies the table, column and key names, builds
 * its lines as LMBDocLineBlc, and keeps a BlcStatut in the data map under blc_statut. A Blc may be
 * linked to one LMBCommande through liaisons_commandes_blcs. The public createBlcFrom copies that
 * command's lines, adds a bar code, records the link and saves. validate reloads the linked
 * command, updates its delivered quantities, validates it into a sale once nothing is left to
 * deliver, and leaves the Blc in status livre. Payments live in a Reglements object that setDatas
 * rebuilds from detail_reglements.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LMBBlc extends LMDocument<LMBDocLineBlc> implements WithBarCode {

    /**
     * Required by Parcelable; rebuilds instances through the private Parcel constructor, which
     * only reads what the superclass wrote.
     */
    public static final Parcelable.Creator<LMBBlc> CREATOR = new Parcelable.Creator<LMBBlc>() {
        @Override
        public LMBBlc createFromParcel(Parcel source) {
            return new LMBBlc(source);
        }
        @Override
        public LMBBlc[] newArray(int len) {
            return new LMBBlc[len];
        }
    };

    /**
     * Primary key column, returned by getKeyName and also used as the document column in the
     * liaison and extra-delete lookups.
     */
    public static final String PRIMARY = "id_blc";
    public static final String EVT_MODEL_NAME = "caisse_blc";
    public static final String SQL_TABLE = "blcs";
    public static final String LIBELLE = "Blc";
    /**
     * Returned by getSourceType for this document kind.
     */
    public static final String BLC_SOURCE_TYPE = "CDC";

    /**
     * These three keys are added to getParams only when a linked LMBCommande is found.
     */
    public static final String ID_CDC_SOURCE = "id_cdc_source";
    public static final String STATUS_CDC_SOURCE = "status_cdc_source";
    public static final String UUID_LM_CDC_SOURCE = "uuid_lm_cdc_source";

    public static final String REF_BLC = "ref_blc";
    public static final String BLC_STATUS = "blc_statut";
    public static final String NORME = "norme";
    public static final String CODE_SUIVI = "code_suivi";
    public static final String DETAIL_REMISES = "detail_remises";
    /**
     * Same literal as the one returned by getContentDocKeyRefName, naming the column that ties
     * content rows to this document.
     */
    public static final String CONTENT_DOC_KEY_REF_NAME = "id_blc";

    /**
     * Each public constructor creates the payment holder and sets the status to apreparer, so
     * getStatut has a constant name to read back on a new document.
     */
    public LMBBlc() {
        super();
        this.setPayments(new Reglements(this));
        setData(BLC_STATUS, BlcStatut.apreparer);
    }

    public LMBBlc(Client cltPrefered, LMBVendeur vendeurPrefered, RemisesInstanceObject remisesInstanceObject, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(cltPrefered, vendeurPrefered, remisesInstanceObject, date, modeCalcul, idTarif);
        this.setPayments(new Reglements(this));
        setData(BLC_STATUS, BlcStatut.apreparer);
    }

    public LMBBlc(Client cltPrefered, LMBVendeur vendeurPrefered, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(cltPrefered, vendeurPrefered, date, modeCalcul, idTarif);
        this.setPayments(new Reglements(this));
        setData(BLC_STATUS, BlcStatut.apreparer);
    }

    @Override
    public String getLibDoc(Context context, boolean isUppercase) {
        // Returns an empty label for any context and case flag.
        return "";
    }

    @Override
    public String getContentKeyName() {
        return "id_blc_contenu";
    }

    @Override
    public String getContentDocKeyRefName() {
        return "id_blc";
    }

    @Override
    public String getContentParentKeyName() {
        return "parent_id_blc_contenu";
    }

    @Override
    public String getAMTableName() {
        return "am_blcs";
    }

    @Override
    public AMDocLine createAMLine(long amId, long articleId, long docId, JSONObject jsonLine) {
        // The document's own key is passed next to docId when building the animation-marketing
        // line.
        return new AMDocLine.Blc(amId, getKeyValue(), articleId, docId, jsonLine);
    }

    @Override
    public AMDocLine createAMLine(JSONObject jsonLine) {
        return new AMDocLine.Blc(jsonLine);
    }

    @Override
    public String getAMKeyName() {
        return "id_am_blc";
    }

    @Override
    public String getContentTableName() {
        return "blcs_contenu";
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
    public String getSourceType() {
        return BLC_SOURCE_TYPE;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String getNicePrefix() {
        return "BLC-";
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.label_blc);
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.print_note);
    }

    @Override
    public LMBDocLineBlc fromJsonObject(JSONObject jsonObject) {
        return new LMBDocLineBlc(this.getKeyValue(), this.getModeCalcul(), jsonObject);
    }

    @Override
    public String[] getDBModel() {
        // Header columns persisted for this document; ref_blc is refreshed from getNiceId in
        // getContentValues just before these values are built.
        return new String[]{
                REF_BLC,
                "ref_lmb",
                "ref_externe_1",
                "id_vendeur",
                "id_client",
                "nom_client",
                "date_saisie",
                "date_validation",
                BLC_STATUS,
                "montant_ht",
                "montant_ttc",
                "detail_taxes",
                "montant_reglements",
                "detail_reglements",
                "reglements_annules",
                "signature_base64",
                "note",
                "codec_remise_globale",
                "detail_fidelites",
                CODE_SUIVI,
                NORME,
                "code_barre",
                "id_tarif",
                "contact_ref_interne",
                getUuidCol(),
                "mode",
                "is_degrade",
                "details_actions_lmb",
                "client_uuid_lm"
        };
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine onResultListener) {
        // Shortcut with a quantity of one.
        return addDocLineStdImpl(article, BigDecimal.ONE, onResultListener);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, OnResultAddDocLine onResultListener) {
        // DetailLineHelper derives the unit TTC price and its detail from the article, quantity
        // and this document's tariff; the line is parented to this document's key, with an empty
        // comment and the article's own taxes.
        DetailLineHelper tmpDetailLine = new DetailLineHelper(article, qte, getIdTarif());
        return addDocLineStdImpl(getKeyValue(), article, tmpDetailLine.getPuTtc(), tmpDetailLine.getDetailPu(), qte, "", article.getTaxes(), onResultListener);
    }

    @Override
    @Deprecated
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, long idTarifUsed, List<DocLineCarac> caracList, OnResultAddDocLine onResultListener) {
        // Uses the caller's tariff and characteristics instead of the document's, and numbers the
        // line with getNextNumLine before adding it.
        DetailLineHelper tmpDetailLine = new DetailLineHelper(article, qte, idTarifUsed);
        LMBDocLineBlc docLineStandard = new LMBDocLineBlc(this.getKeyValue(), getModeCalcul(), article, tmpDetailLine.getPuTtc(), tmpDetailLine.getDetailPu(), qte, qte, "", article.getTaxes(), caracList, getNextNumLine());
        return addDocLineStdImpl(docLineStandard, onResultListener);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal prixTtc, DetailPuObject mind, BigDecimal quantity, String comment, OnResultAddDocLine onResultListener) {
        return addDocLineStdImpl(getKeyValue(), article, prixTtc, mind, quantity, comment, article.getTaxes(), onResultListener);
    }

    @Override
    public long addDocLineStdImpl(SourceAddArticle sourceArticle, LMBArticle article, BigDecimal prixTtc, DetailPuObject detailPu, BigDecimal quantity, String comment, OnResultAddDocLine onResultListener) {
        // Delegates to the overload taking the same price, detail, quantity and comment, which
        // uses the article's taxes and this document's key.
        return addDocLineStdImpl(article, prixTtc, detailPu, quantity, comment, onResultListener);
    }

    public long addDocLineStdImpl(long parentId, LMBArticle article, BigDecimal prixTtc, DetailPuObject mind, BigDecimal quantity, String comment, List<LMBTaxe> taxes, OnResultAddDocLine onResultListener) {
        // Same as the overload below with an offered quantity of zero.
        return addDocLineStdImpl(parentId, article, prixTtc, mind, BigDecimal.ZERO, quantity, comment, taxes, onResultListener);
    }

    public long addDocLineStdImpl(long parentId, LMBArticle article, BigDecimal prixTtc, DetailPuObject mind, BigDecimal quantiteOffert, BigDecimal quantite, String comment, List<LMBTaxe> taxes, OnResultAddDocLine onResultListener) {
        // Builds a line with no characteristics, numbered by getNextNumLine, then hands it to the
        // generic add routine, which returns the result as a long.
        LMBDocLineBlc docLineStandard = new LMBDocLineBlc(parentId, getModeCalcul(), article, prixTtc, mind, quantiteOffert, quantite, comment, taxes, new ArrayList<DocLineCarac>(), getNextNumLine());
        return addDocLineStdImpl(docLineStandard, onResultListener);
    }

    @Override
    public ContentValues getContentValues() {
        // The reference column is rewritten on every call, so the stored ref_blc always matches
        // getNiceId at save time.
        setData(REF_BLC, getNiceId());
        return super.getContentValues();
    }

    @Override
    public void cancel() {
        // After the superclass cancel, the status is forced to annule and the document is saved or
        // updated.
        super.cancel();
        this.setCancelled();
        this.doSaveOrUpdate(true);
    }

    @Override
    LMBDocLineBlc createLineFrom(LMBDocLineWithCarac docLine, BigDecimal qteLivree, int qteNbDecimales) {
        //Blc à partir cdc
        if (docLine instanceof LMBDocLineStandard) {
            LMBDocLineStandard cdcLine = (LMBDocLineStandard) docLine;
            LMBDocLineBlc newBlcStandardLine = new LMBDocLineBlc(this.getKeyValue(), getModeCalcul(), cdcLine.getArticle(), cdcLine.getPuTtc(),
                    cdcLine.getDetailPu(), BigDecimal.ZERO,
                    qteLivree, cdcLine.getComment(), cdcLine.getTaxes(), cdcLine.getDocLineCaracs(), cdcLine.getNumLine());
            newBlcStandardLine.setRemises(cdcLine.duplicateRemise(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            newBlcStandardLine.setQteNbDecimales(qteNbDecimales);
            return newBlcStandardLine;
        }
        return null;
    }

    @Override
    public LMBDocLineBlc requestNewDocLineArticle(LMBArticle article, BigDecimal quantity, DetailPuObject mind, BigDecimal price, String comment) {
        // Builds a line with a zero offered quantity and the next line number; the line is
        // returned but not added to the document.
        return new LMBDocLineBlc(this.getKeyValue(), getModeCalcul(), article, price, mind, BigDecimal.ZERO, quantity, comment, getNextNumLine());
    }

    @Override
    public boolean hasFidelityManagement() {
        return true;
    }

    @Override
    public void setDatas(HashMap<String, Object> items) {
        // Must run after super.setDatas so that detail_reglements is already in the data map when
        // the payments are rebuilt from it.
        super.setDatas(items);
        this.setPayments(Reglements.fromJSON(this, getDataAsString("detail_reglements")));
    }

    @Override
    public Map<String, Object> getParams() {
        // When a command is linked, its key, status and uuid are added under the three
        // *_CDC_SOURCE keys.
        Map<String, Object> params = super.getParams();
        if (hasRelatedCDC()) {
            LMBCommande relatedCDC = getRelatedCDC();
            params.put(ID_CDC_SOURCE, relatedCDC.getKeyValue());
            params.put(STATUS_CDC_SOURCE, relatedCDC.getStatut());
            params.put(UUID_LM_CDC_SOURCE, relatedCDC.getLmUuid());
        }
        return params;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_BLC;
    }

    public boolean hasRelatedCDC() {
        return getRelatedCDC() != null;
    }

    public LMBCommande getRelatedCDC() {
        // Resolves the single LMBCommande linked to this Blc through liaisons_commandes_blcs,
        // matching id_blc to id_commande; null when there is no link.
        return (LMBCommande) getLiaison(new LMBAbstractDocument.UnitaryLiaison<>(new LMBCommande(), "liaisons_commandes_blcs", 2, "id_blc", "id_commande"));
    }

    @Override
    public boolean hasRelatedDocs() {
        return hasRelatedCDC();
    }

    @Override
    public void cancelDocument() {
        setCancelled();
        saveAndSend();
    }

    @Override
    public void send(LMBEvent.Type type) {
        // Whatever type is requested, the event is always sent as UPDATE.
        super.send(LMBEvent.Type.UPDATE);
    }

    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs() {
        // A linked Blc reports its command's whole related set; an unlinked one reports only
        // itself.
        LMBCommande relatedCDC = getRelatedCDC();
        if (relatedCDC != null) {
            return relatedCDC.getAllRelatedDocs();
        } else {
            return Collections.singletonList((LMBAbstractDocument) this);
        }
    }

    @Override
    public String getReference() {
        return getDataAsString(REF_BLC);
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.blc.name();
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.blc;
    }

    @Override
    public boolean printTva() {
        return false;
    }

    /**
     * Stored statuses are the constant names, read back with valueOf, so renaming a constant
     * breaks the parsing of values already saved. Each constant carries a string resource id for
     * its display label.
     */
    public enum BlcStatut implements withDisplayableLib {
        apreparer(R.string.status_to_be_prepared),
        encours(R.string.status_en_cours_de_prepartion),
        prepare(R.string.status_blc_prepared),
        livre(R.string.status_blc_finished),
        annule(R.string.status_blc_cancelled);

        private int id;

        BlcStatut(int id) {
            this.id = id;
        }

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
    }

    @Override
    public boolean isValidated() {
        // Only the livre status counts as validated.
        return getStatut() == BlcStatut.livre;
    }

    public void setToBePrepared(){
        setData(BLC_STATUS, BlcStatut.apreparer);
    }

    public boolean isToBePrepared(){
        return getStatut() == BlcStatut.apreparer;
    }

    @Override
    public void setEnCours(){
        setData(BLC_STATUS, BlcStatut.encours);
    }
    public boolean isEnCours(){
        return getStatut() == BlcStatut.encours;
    }

    public void setPrepared(){
        setData(BLC_STATUS, BlcStatut.prepare);
    }
    public boolean isPrepared(){
        return getStatut() == BlcStatut.prepare;
    }

    @Override
    public void setCancelled(){
        setData(BLC_STATUS, BlcStatut.annule);
    }
    @Override
    public boolean isCancelled(){
        return getStatut() == BlcStatut.annule;
    }

    @Override
    public boolean updateStockOnValidationAllowed() {
        LMBCommande relatedCDC = getRelatedCDC();
        return  (relatedCDC == null ||  StringUtils.isBlank(relatedCDC.getDataAsString("ref_erp")));
    }

    @Override
    public BlcStatut getStatut() {
        // Enum.valueOf throws NullPointerException on a null value and IllegalArgumentException on
        // text that is not a constant name.
        return BlcStatut.valueOf(getDataAsString(BLC_STATUS));
    }

    @Override
    public String getDisplayableStatut(Context context) {
        return getStatut().getName(context);
    }

    @Override
    public String getRefColName() {
        return REF_BLC;
    }

    @Override
    public String getStatusesColName() {
        return BLC_STATUS;
    }

    @Override
    public List<BlcStatut> getPossiblesStatus() {
        // All five statuses, in declaration order.
        return Arrays.asList(BlcStatut.values());
    }

    public String getCodeSuivi() {
        return getDataAsString(CODE_SUIVI);
    }

    public void setCodeSuivi(String codeSuivi) {
        setData(CODE_SUIVI, codeSuivi);
    }

    public boolean completesDeliverOfRelatedCommand() {
        // An unlinked Blc never completes a command.
        if (!hasRelatedCDC()) {
            return false;
        }
        LMBCommande commande = getRelatedCDC();
        commande.onLoadedFromDatabase();/* pour avoir la qte deja livrees*/
        List<? extends LMBDocLine> lignes = getContentList();
        List<? extends LMBDocLine> lignesCommande = commande.getContentList();
        int nbLignesCommande = lignesCommande.size();
        int nbLignesBlc = lignes.size();
        // Keyed by command line, each value starts as ordered minus already delivered; every
        // matching Blc line then subtracts its quantity. For example, ordered 10 and delivered 4
        // leaves 6; a matching Blc line of 6 brings it to 0 and the result is true, while a line
        // of 5 leaves 1 and the result is false.
        HashMap<LMBDocLineCdc, BigDecimal> dejaLivres = new HashMap<>(nbLignesCommande);
        for (int i = 0; i < nbLignesCommande; i++) {
            // Every command line must be an LMBDocLineCdc, and below every Blc line must be an
            // LMBDocLineBlc, or the cast throws ClassCastException.
            LMBDocLineCdc ligneCommande = (LMBDocLineCdc) lignesCommande.get(i);
            dejaLivres.put(ligneCommande, ligneCommande.getQuantity().subtract(ligneCommande.getQteLivree()));
        }
        for (int i = 0; i < nbLignesCommande; i++) {
            LMBDocLineCdc ligneCdc = (LMBDocLineCdc) lignesCommande.get(i);
            for (int j = 0; j < nbLignesBlc; j++) {
                LMBDocLineBlc ligneBlc = (LMBDocLineBlc) lignes.get(j);
                // A Blc line is subtracted from every command line it matches, not only the first
                // one.
                if (ligneCdc.isSameAs(ligneBlc, true)) {
                    dejaLivres.put(ligneCdc, dejaLivres.get(ligneCdc).subtract(ligneBlc.getQuantity()));
                }
            }
        }
        for (int i = 0; i < nbLignesCommande; i++) {
            LMBDocLineCdc docline = (LMBDocLineCdc) lignesCommande.get(i);
            // Zero or negative remainders, including over-delivery, count as complete.
            if (dejaLivres.get(docline).compareTo(BigDecimal.ZERO) > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isFullDeliverOfRelatedCommand() {
        // Lines are compared by position, so the same lines in another order, or a different line
        // count, give false.
        if (!hasRelatedCDC()) {
            return false;
        }
        LMBCommande commande = getRelatedCDC();
        List<? extends LMBDocLine> lignes = getContentList();
        List<? extends LMBDocLine> lignesCommande = commande.getContentList();
        if (lignesCommande == null || lignes == null || lignesCommande.size() != lignes.size()) {
            return false;
        }
        int n = lignesCommande.size();
        for (int i = 0; i < n; i++) {
            if (!lignesCommande.get(i).isSameAs(lignes.get(i),true)) {
                return false;
            }
        }
        return true;

    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        // Removing this Blc also removes its rows in the command link table.
        List<LMBExtraDelete> extraDeletes = super.getExtraDeletes();
        extraDeletes.add(new LMBExtraDelete("liaisons_commandes_blcs", "id_blc", getKeyValue()));
        return extraDeletes;
    }

    @Override
    public long addLineFrom(LMDocument fromDocument, LMBDocLineWithCarac docLine, int densite) {
        // For a command line, the quantity still to deliver is ordered minus already delivered,
        // e.g. 10 minus 4 gives 6; other line types use the superclass rule.
        if (docLine instanceof LMBDocLineCdc) {
            BigDecimal qte = docLine.getQuantity().subtract(((LMBDocLineCdc) docLine).getQteLivree());
            return addLineFrom(fromDocument, docLine, qte, densite);
        } else {
            return super.addLineFrom(fromDocument, docLine, densite);
        }
    }

    public static LMBBlc createBlcFrom(LMBCommande commande) {
        // Order matters here: lines are copied, saving is enabled, a bar code is ensured, and the
        // link is created before saveAndSend, so the saved and sent document already carries its
        // bar code and its link.
        LMBBlc newBLC = new LMBBlc(commande.getClient(), commande.getVendeur(), commande.getRemiseInstances(), Calendar.getInstance().getTime(), commande.getModeCalcul(), commande.getIdTarif());
        newBLC.addLinesFrom(commande);
        newBLC.enableSave(true);
        newBLC.initCodeBarre();
        DocLiaisons.CommandeBlc.createCDCBLCLiaisonBetween(commande, newBLC);
        newBLC.saveAndSend();
        return newBLC;
    }

    private void initCodeBarre(){
        // Keeps an existing bar code and generates one only when it is null or empty.
        if(getCodeBarre() == null || getCodeBarre().isEmpty()){
            setCodeBarre(CodeBarreManager.generateBarCode(this));
        }
    }

    @Override
    public String getBarCodeColName() {
        return "code_barre";
    }

    @Override
    public String getBarCodeType() {
        return LMBCodeBarreIndex.CodeBarreTypes.blc.type;
    }

    @Override
    public String getIdBarCode() {
        return LMBCodeBarreIndex.CodeBarreTypes.blc.id;
    }

    @Override
    public String getCodeBarre() {
        return getDataAsString("code_barre");
    }

    @Override
    public void setCodeBarre(String codeBarre) {
        setData("code_barre", codeBarre);
    }

    @Override
    public void validate() {
        // The client, when present, records this purchase, and a bar code is ensured before the
        // linked command is handled.
        super.validate();
        if(this.getClient() != null) {
            this.getClient().createClientAchats(this);
        }
        initCodeBarre();
        LMBCommande relatedCDC = getRelatedCDC();
        // A BLC created without a related order has no order to update
        LMBCommande cdc = relatedCDC != null
                ? (LMBCommande) UIFront.getById(new LMBSimpleSelectById(LMBCommande.class, relatedCDC.getKeyValue()))
                : null;
        // cdc is also null when the lookup by key returns nothing; in that case only the status
        // changes below apply.
        if(cdc != null) {
            // The reloaded command first takes this Blc's quantities; when nothing is left to
            // deliver it is validated and a sale is created, then the command is saved.
            cdc.updateDeliveredQuantitiesWith(this);
            if(!cdc.stillCanBeDelivered()){
                DocumentUtils.validateCommandeAndCreateVente(cdc, false, true);
            }
            cdc.save(true);
            // Payments are replaced by a new Reglements only when a linked command was found and
            // updated.
            this.setPayments(new Reglements(this));
        }
        // Done last, so the status becomes livre only after the command side has been processed.
        this.setValidated();
    }

    @Override
    public void setValidated() {
        // The status is set after the superclass runs, so isValidated reports true afterwards.
        super.setValidated();
        setData(BLC_STATUS, BlcStatut.livre);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBBlc(Parcel in) {
        super(in);
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets listenerArticlesEffets) {
        // No article effects run for this document: the listener is called at once, on the calling
        // thread, with a new empty-constructed result.
        listenerArticlesEffets.onEnd(new ArticlesEffetsProcess.ResultArticleEffets());
    }

    @Override
    public List<DocumentOptions> getDocumentOptions() {
        // Only the general options and the global discount are offered.
        List<DocumentOptions> options = new ArrayList<>();
        options.add(LMDocument.DocumentOptions.OPTIONS_GENERALES);
        options.add(LMDocument.DocumentOptions.REMISE_GLOBALE);
        return options;
    }

    @Override
    public boolean acceptPayments() {
        return true;
    }

    @Override
    @Deprecated
    public long addDocLineStdImpl(LMBArticle article, BigDecimal prixTtc, DetailPuObject detailPu, BigDecimal quantity, long idTarifUsed, List<DocLineCarac> caracList, OnResultAddDocLine onResultListener) {
        // This deprecated overload adds no line and always returns -1.
        return -1L;
    }

    @Override
    public boolean canAttachSignature() {
        return true;
    }

    @Override
    public boolean canBePartiallyPaid() {
        // Partial payment is refused while payments themselves are accepted.
        return false;
    }

    private static LMBBlc createBlcFrom(LMDocument sourceDocument){
        // Unlike the command variant, this copies lines, info lines and the signature, but creates
        // no bar code, no link and no save.
        LMBBlc newBLC = new LMBBlc(sourceDocument.getClient(), sourceDocument.getVendeur(), sourceDocument.getRemiseInstances(), Calendar.getInstance().getTime(), sourceDocument.getModeCalcul(), sourceDocument.getIdTarif());
        newBLC.addLinesFrom(sourceDocument);
        newBLC.setDocLineInfos(sourceDocument.getInfoLines());
        newBLC.setData("signature_base64", sourceDocument.getData("signature_base64"));
        //:TODO Voir si liaisons
        return newBLC;
    }

    public static LMBBlc tranformIntoBlc (LMDocument sourceDocument){
        // The returned Blc has not been saved; the caller must save it.
        return createBlcFrom(sourceDocument);
    }

    @Override
    public void onSaved(long keyValue) {
        super.onSaved(keyValue);
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return super.getMapForEDI();
    }
}
