/*
 * Represents an invoice ("factures" table) as a keyed data map whose lines are LMBDocLineFacture
 * rows in "factures_contenu". Building it from a client, vendor and tariff starts it as a draft,
 * copies the client's identity and address into its own columns, and stores the status as an enum
 * name. Validation then moves the status to validee. Most sales behaviour is switched off: no
 * payments, no marketing-animation lines, no stock update and no line-adding entry points. It
 * links back to its sale through a stored sale UUID and prints through a document wrapper that
 * falls back to the shared invoice ticket model.
 */
package fr.zalritia.core.model.document;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCivilite;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.printer.wrappers.document.LMBDocumentWrapperNew;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class LMBFacture extends LMDocument<LMBDocLineFacture> implements WithBarCode, NormeNFBehavior {

    public static final String FAC_SOURCE_TYPE = "FAC";
    public static final String CLIENT_REF_INTERNE = "client_ref_interne";
    public static final String BASE_CALCUL = "base_calcul";

    public static final String PRIMARY = "id_facture";
    public static final String UUID_FACTURE = "uuid_facture";
    public static final String CAB_FACTURE = "code_barre_facture";
    public static final String REF_LMB_FACTURE = "ref_lmb_facture";
    public static final String REF_EXTERNE_FACTURE = "ref_externe_facture";
    public static final String FACTURE_STATUT = "facture_statut";
    public static final String CIVILITE = "civilite";
    public static final String PRENOM = "prenom";
    public static final String NOM = "nom";
    public static final String ORGANISATION_TYPE = "organisation_type";
    public static final String ORGANISATION = "organisation";
    public static final String ORGANISATION_LEGAL_ID = "organisation_legal_id";
    public static final String ORGANISATION_FISCAL_ID = "organisation_fiscal_id";
    public static final String ADRESSE = "adresse";
    public static final String CP = "cp";
    public static final String VILLE = "ville";
    public static final String PAYS = "pays";
    public static final String ID_PAYS = "id_pays";
    public static final String NORME = "norme";
    public static final String DATE_VENTE = "date_vente";
    public static final String VENTE_UUID = "uuid_vente";
    public static final String VENTE_CODE_BARRE = "code_barre_vente";

    public static final String EVT_MODEL_NAME = "caisse_facture";

    public static final String SQL_TABLE = "factures";

    public LMBFacture() {

    }

    /**
     * Every invoice built through this constructor starts as a draft. It stays a draft until
     * setValidated moves it on.
     */
    public LMBFacture(Client client, LMBVendeur vendeur, RemisesInstanceObject remisesGlobales, Date remote_date_creation, MODE_CALCUL mode_calcul, Long idTarif) {
        super(client, vendeur, remisesGlobales, remote_date_creation, mode_calcul, idTarif);
        setStatus(FactureStatus.brouillon);
    }

    protected LMBFacture(Parcel in) {
        super(in);
    }

    /**
     * Runs the parent's client handling first, then copies the client's name, civility, address,
     * country and organisation into the invoice's own columns. The invoice keeps these values even
     * if the client record changes later. Labels are resolved with the application context from
     * CommonsCore, because no context is passed in.
     */
    @Override
    protected void setInfosClient(Client client) {
        super.setInfosClient(client);
        setNom(client.getNom());
        setPrenom(client.getPrenom());
        setCivilite(client.getCivilite(), CommonsCore.getContext());
        setAdresse(client.getAdresse());
        setCp(client.getCp());
        setVille(client.getVille());
        setPays(client.getPays(), CommonsCore.getContext());
        setOrganisation(client.getNom_organisation());
    }

    @Override
    public String getLibDoc(final Context context, boolean raw) {
        return "";
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Column names persisted for the invoice. The bare literals (id_vendeur, id_client, amounts,
     * taxes, payments, signature) are columns the parent document fills, while the constants are
     * the invoice-specific ones.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                UUID_FACTURE,
                CAB_FACTURE,
                REF_LMB_FACTURE,
                REF_EXTERNE_FACTURE,
                FACTURE_STATUT,

                "id_vendeur",
                CIVILITE,
                PRENOM,
                NOM,
                ORGANISATION_TYPE,
                ORGANISATION,
                ORGANISATION_LEGAL_ID,
                ORGANISATION_FISCAL_ID,

                "id_client", CLIENT_REF_INTERNE, ADRESSE, CP, VILLE, PAYS, ID_PAYS,


                "date_saisie", "date_validation",

                "montant_ht", "montant_ttc", BASE_CALCUL, "detail_taxes", "montant_reglements",
                "detail_reglements", "codec_remise_globale", "signature_base64", NORME, DATE_VENTE,
                VENTE_UUID, VENTE_CODE_BARRE
        };
    }

    @Override
    public String getContentTableName() {
        return "factures_contenu";
    }

    /**
     * Each JSON content row is rebuilt as an invoice line tied to this invoice's key and its
     * current calculation mode.
     */
    @Override
    public LMBMetaContent fromJsonObject(JSONObject jobj) {
        return new LMBDocLineFacture(getKeyValue(), getModeCalcul(), jobj);
    }

    public String getCivilite() {
        return getDataAsString(CIVILITE);
    }

    /**
     * A null civility is ignored, so any civility already stored is left unchanged. Otherwise the
     * abbreviation for the given context is stored, not the object itself.
     */
    public void setCivilite(LMBCivilite civ, Context context) {
        if (civ != null) {
            setData(CIVILITE, civ.getAbrev(context));
        }
    }

    /**
     * Joins the stored family name and first name with one space, family name first.
     */
    @Override
    public String getNomClient() {
        return getNom() + " " + getPrenom();
    }

    public String getNom() {
        return getDataAsString(NOM);
    }

    public void setNom(String nom) {
        setData(NOM, nom);
    }

    public String getPrenom() {
        return getDataAsString(PRENOM);
    }

    public void setPrenom(String prenom) {
        setData(PRENOM, prenom);
    }

    public void setAdresse(String adresse) {
        setData(ADRESSE, adresse);
    }

    public void setCp(String cp) {
        setData(CP, cp);
    }

    public void setVille(String ville) {
        setData(VILLE, ville);
    }

    /**
     * A null country leaves both country columns untouched. The country label is written only when
     * the country's id differs from the configured home-country id, so domestic addresses carry no
     * country text. The id is always stored. Example: with a home id of 1, a country with id 1
     * sets only id_pays, while one with id 5 sets both pays and id_pays.
     */
    public void setPays(LMBPays pays, Context context) {
        if (pays == null) return;
        if (pays.getKeyValue() != RoverCashVariableInstance.ROVERCASH_ID_COUNTRY.get()) {
            setData(PAYS, pays.getLib(context));
        }
        setData(ID_PAYS, pays.getKeyValue());
    }

    public void setOrganisation(String organisation) {
        setData(ORGANISATION, organisation);
    }

    public void setOrganisationType(String organisationType) {
        setData(ORGANISATION_TYPE, organisationType);
    }

    public void setOrganisationLegalId(String organisationLegalId) {
        setData(ORGANISATION_LEGAL_ID, organisationLegalId);
    }

    public void setOrganisationFiscalId(String organisationFiscalId) {
        setData(ORGANISATION_FISCAL_ID, organisationFiscalId);
    }

    /**
     * Stores the enum value itself. getStatut later reads it back as a string and maps it through
     * FactureStatus.get, so the stored text must match an enum name.
     */
    public void setStatus(FactureStatus status) {
        setData(FACTURE_STATUT, status);
    }

    @Override
    public String getContactRefInterneCol() {
        return CLIENT_REF_INTERNE;
    }


    @Override
    public String getModeCalculCol() {
        return BASE_CALCUL;
    }

    @Override
    public void setCodeBarre(String codeBarre) {
        setData(CAB_FACTURE, codeBarre);
    }

    @Override
    public String getBarCodeColName() {
        return CAB_FACTURE;
    }

    /**
     * The barcode type and id both come from the same "fac" entry of the barcode index, so they
     * stay consistent with each other.
     */
    @Override
    public String getBarCodeType() {
        return LMBCodeBarreIndex.CodeBarreTypes.fac.type;
    }

    @Override
    public String getIdBarCode() {
        return LMBCodeBarreIndex.CodeBarreTypes.fac.id;
    }

    @Override
    public String getCodeBarre() {
        return getDataAsString(CAB_FACTURE);
    }

    @Override
    public String getSourceType() {
        return FAC_SOURCE_TYPE;
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.facture);
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.facture);
    }

    @Override
    public String getDuplicataLabel(Context context) {
        return context.getString(R.string.duplicata_facture, getCodeBarre());
    }

    @Override
    public String getContentKeyName() {
        return "id_facture_contenu";
    }

    @Override
    public String getContentDocKeyRefName() {
        return "id_facture";
    }

    @Override
    public String getContentParentKeyName() {
        return "parent_id_facture_contenu";
    }

    public void setDateVente(String date) {
        setData(DATE_VENTE, date);
    }

    public String getDateVenteStr() {
        return getDataAsString(DATE_VENTE);
    }

    /**
     * Parses the stored sale date with the same formatter used for requests. A value that
     * formatter cannot parse is logged as a warning and yields null, so callers must handle a null
     * date.
     */
    @Nullable
    public Date getDateVente() {
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDateVenteStr());
        } catch (ParseException e) {
            Log_Dev.vente.w(LMBFacture.class, "getDateVente", e.getMessage());
            return null;
        }
    }

    /**
     * The parent's validation steps run first, then the status is set to validee. This keeps the
     * invoice status as the last value written for the status column.
     */
    @Override
    public void setValidated() {
        super.setValidated();
        setStatus(FactureStatus.validee);
    }

    /**
     * Only standard lines can be converted. Any other line type returns null, so callers must
     * check the result. The new line keeps the source's article, prices, price detail, comment,
     * taxes, characteristics, line number and label, and uses the given quantity and its number of
     * decimals. Only discounts of the unitaire, ligne and multilignes kinds are duplicated onto
     * it.
     */
    @Override
    LMBDocLineFacture createLineFrom(LMBDocLineWithCarac docLine, BigDecimal qte, int qteNbDecimales) {
        if (docLine instanceof LMBDocLineStandard) {
            LMBDocLineStandard documentLineStandard = (LMBDocLineStandard) docLine;
            LMBDocLineFacture factureLine = new LMBDocLineFacture(getKeyValue(), getModeCalcul(), documentLineStandard.getArticle(), documentLineStandard.getPuTtc(), documentLineStandard.getDetailPu(), qte, documentLineStandard.getComment(), documentLineStandard.getTaxes(), documentLineStandard.getDocLineCaracs(), documentLineStandard.getNumLine(), getIdTarif());
            factureLine.setRemises(documentLineStandard.duplicateRemise(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            factureLine.setQteNbDecimales(qteNbDecimales);
            factureLine.setLibelle(docLine.getLibelle());
            return factureLine;
        }
        return null;
    }

    /**
     * The price detail is computed from the article, the quantity and this invoice's tariff
     * through DetailLineHelper. The line takes the article's taxes, an empty characteristic list
     * and the next free line number.
     */
    @Override
    public LMBDocLineFacture requestNewDocLineArticle(LMBArticle article, BigDecimal qte, DetailPuObject detailPu, BigDecimal prixUnit, String commentaire) {
        DetailLineHelper detail = new DetailLineHelper(article, qte, getIdTarif());
        return new LMBDocLineFacture(getKeyValue(), getModeCalcul(), article, detail, qte, commentaire, article.getTaxes(), new ArrayList<>(), getNextNumLine(), getIdTarif());
    }

    @Override
    public String getNicePrefix() {
        return "FACTURE-";
    }

    @Override
    public String getReference() {
        return getDataAsString(REF_LMB_FACTURE);
    }

    @Override
    public String getRefColName() {
        return REF_LMB_FACTURE;
    }

    @Override
    public String getStatusesColName() {
        return FACTURE_STATUT;
    }

    @Nullable
    @Override
    public List<? extends withDisplayableLib> getPossiblesStatus() {
        return Arrays.asList(FactureStatus.values());
    }

    /**
     * Both checks go through getStatut. Because unknown or missing status text maps to validee, an
     * invoice without a readable status counts as validated and not cancelled.
     */
    @Override
    public boolean isValidated() {
        return getStatut() == FactureStatus.validee;
    }


    @Override
    public boolean isCancelled() {
        return getStatut() == FactureStatus.annule;
    }

    @Override
    public FactureStatus getStatut() {
        return FactureStatus.get(getDataAsString(FACTURE_STATUT));
    }

    /**
     * Shows the localised label of the status as resolved by getStatut.
     */
    @Override
    public String getDisplayableStatut(Context context) {
        return getStatut().getName(context);
    }

    /**
     * A signature can be attached as soon as at least one payment is tied to the client. With no
     * payments, the result is false.
     */
    @Override
    public boolean canAttachSignature() {
        for (Reglement reglement : this.getReglements().getList()) {
            if (reglement.isRelatedToClient()) return true;
        }
        return false;
    }

    @Override
    public String getUuidCol() {
        return UUID_FACTURE;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_FACTURE;
    }

    /**
     * Always returns exactly two entries: the linked sale first, whatever the lookup returned,
     * then this invoice.
     */
    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs() {
        List<LMBAbstractDocument> relatedDocs = new ArrayList<>();
        relatedDocs.add(getLinkedVente());
        relatedDocs.add(this);
        return relatedDocs;
    }

    /**
     * Looks up the sale whose uuid_lm equals the stored sale UUID. The value is escaped with
     * sqlEscapeString so it is compared as a quoted literal inside the WHERE clause.
     */
    public LMBVente getLinkedVente() {
        String venteUUID = getDataAsString(VENTE_UUID);
        return UIFront.get(LMBVente.class, "uuid_lm=" + DatabaseUtils.sqlEscapeString(String.valueOf(venteUUID)), true);
    }

    public String getVenteCodeBarre() {
        return getDataAsString(VENTE_CODE_BARRE);
    }

    /**
     * getAllRelatedDocs always adds two entries, so this check returns true in every case.
     */
    @Override
    public boolean hasRelatedDocs() {
        return !getAllRelatedDocs().isEmpty();
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.fac.name();
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.fac;
    }

    /**
     * Returns an anonymous wrapper whose ticket model is the one passed in when it is not null.
     * Otherwise it uses the shared invoice model from TicketModelManager.
     */
    @Override
    public DocumentWrapper getDocWrapper(LMBImpression.TypeImpressions typeImpression, boolean isCopy, int nbCopies, LMBImpressionTicketModele docModel) {
        return new LMBDocumentWrapperNew(this, typeImpression, isCopy, nbCopies, docModel) {
            @Override
            protected LMBImpressionTicketModele getTicketModele() {
                if (docModel != null) {
                    return docModel;
                }
                return TicketModelManager.getInstance().getFactureModele();
            }
        };
    }

    /**
     * Adds no invoice-specific fields, so the parcel layout is the parent's. The Parcel
     * constructor used by CREATOR must read the same layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LMBFacture> CREATOR = new Parcelable.Creator<LMBFacture>() {
        @Override
        public LMBFacture createFromParcel(Parcel in) {
            return new LMBFacture(in);
        }

        @Override
        public LMBFacture[] newArray(int size) {
            return new LMBFacture[size];
        }
    };

    /**
     * Parses the stored norme column text as a JSON object with GetterUtil.
     */
    @Override
    public JSONObject getNorme() {
        return GetterUtil.getJson(getDataAsString(NORME));
    }

    @Override
    public void initNormeNFDatas(Context context) {
    }

    @Override
    public void validateNFDatas() {
    }

    /**
     * The NF hooks on this class do nothing: no NF data is prepared or checked, and invoices are
     * not treated as NF tickets.
     */
    @Override
    public boolean ticketForNF() {
        return false;
    }

    @Override
    public boolean hasDuplicataManagement() {
        return true;
    }

    @Override
    public boolean printTva() {
        return true;
    }

    /**
     * Marketing-animation lines are disabled for invoices, so both createAMLine variants return
     * null.
     */
    @Override
    public boolean manageAM() {
        return false;
    }

    @Override
    public AMDocLine createAMLine(long idAmEffet, long idRefTypeEffet, long idRefEffet, JSONObject paramsAM) {
        return null;
    }

    @Override
    public AMDocLine createAMLine(JSONObject jsonAM) {
        return null;
    }
    
    @Override
    public int getNbImprestion() {
        return 0;
    }

    @Override
    public String getNumDoc() {
        return null;
    }

    @Override
    public String getAMTableName() {
        return null;
    }

    @Override
    public String getAMKeyName() {
        return null;
    }

    @Override
    public String getNomFichier() {
        return null;
    }

    @Override
    public boolean hasFidelityManagement() {
        return false;
    }

    @Override
    public boolean hasNumNote() {
        return false;
    }

    @Override
    public void cancelDocument() {

    }

    @Nullable
    @Override
    public List<DocumentOptions> getDocumentOptions() {
        return null;
    }

    /**
     * None of the addDocLineStdImpl variants adds anything here. Each returns 0, and lines come
     * from createLineFrom or requestNewDocLineArticle instead.
     */
    @Override
    public long addDocLineStdImpl(LMBArticle docLine, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(SourceAddArticle sourceAddArticle, LMBArticle article, BigDecimal prixUnit, DetailPuObject detailPu, BigDecimal qte, String commentaire, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal prixUnit, DetailPuObject detailPu, BigDecimal qte, String commentaire, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle late, BigDecimal qte, long packParentCaracId, List<DocLineCarac> packParentRemises, OnResultAddDocLine lifecycleOwner) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle latest, BigDecimal prixUnit, DetailPuObject detailPu, BigDecimal qte, long packParentCaracId, List<DocLineCarac> packParentRemises, OnResultAddDocLine lifecycleOwner) {
        return 0;
    }

    @Override
    public LMBCommande getCommande() {
        return null;
    }

    @Override
    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets listener) {

    }

    /**
     * Invoices here take no payments, not even partial ones, and their validation does not update
     * stock.
     */
    @Override
    public boolean canBePartiallyPaid() {
        return false;
    }

    @Override
    public boolean acceptPayments() {
        return false;
    }

    @Override
    public boolean updateStockOnValidationAllowed() {
        return false;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    /**
     * Each status carries the string resource id of its display label, and getIdentifiant exposes
     * that same id.
     */
    public enum FactureStatus implements withDisplayableLib {
        brouillon(R.string.doc_state_brouillon),
        validee(R.string.doc_state_validated),
        annule(R.string.doc_state_cancel);

        private int id;

        FactureStatus(int id) {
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

        /**
         * Maps stored text back to a status by exact enum name. valueOf throws on a null or
         * unknown name, and the catch turns every such case into validee. Example: "annule" gives
         * annule, while "ANNULE" or a missing value gives validee.
         */
        public static FactureStatus get(String statut) {
            try {
                return FactureStatus.valueOf(statut);
            } catch (Exception e) {
                return FactureStatus.validee;
            }
        }
    }
}
