/*
 * Models a quote as a document whose lines are LMBDocLineDevis, stored in the "devis" table with
 * its lines in "devis_contenu". The quote's state lives in the "devis_statut" data field as a
 * DevisStatut and moves from ensaisie at construction to encours on validate, valide on
 * setAccepted, refuse on setRejected or cancel, and annule on setCancelled. Lines can be removed
 * only while the status is ensaisie. Linked orders and sales are read through the link tables
 * liaisons_devis_commandes and liaisons_devis_ventes. Payments, stock updates on validation and
 * article effects are switched off, and createDevisFrom builds and saves a quote copied from
 * another document.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LMBDevis extends LMDocument<LMBDocLineDevis> {

    /**
     * Used as the key column, as the quote column in both link tables, and in the extra delete
     * that clears order links.
     */
    public static final String PRIMARY = "id_devis";
    public static final String EVT_MODEL_NAME = "caisse_devis";

    public final static String LIBELLE = "devis";

    public static final String SQL_TABLE = "devis";

    public final static String DEV_SOURCE_TYPE = "DEV";
    public final static String CONTENT_DOC_KEY_REF_NAME = "id_devis";

    public static final String DEVIS_STATUS = "devis_statut";
    public static final String REF_DEVIS = "ref_devis";

    /**
     * Each constant holds a string resource id, and getIdentifiant returns that id rather than an
     * ordinal. getStatut reads the status back with valueOf, so the constant names are what is
     * stored, and renaming one makes existing rows unreadable.
     */
    public enum DevisStatut implements withDisplayableLib{
        ensaisie(R.string.status_devis_brouillon),
        encours(R.string.status_vente_active),
        valide(R.string.status_devis_accepted),
        refuse(R.string.status_devis_rejected),
        annule(R.string.status_blc_cancelled);

        private int id;

        DevisStatut(int res){
            id = res;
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
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_DEVIS;
    }

    @Override
    public boolean updateStockOnValidationAllowed() {
        return false;
    }

    @Override
    public String getSourceType() {
        return DEV_SOURCE_TYPE;
    }

    @Override
    public String getKeyName() {
        return LMBDevis.PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return LMBDevis.SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        // Column names saved for the quote row. The uuid column name comes from getUuidCol rather
        // than a literal.
        return new String[]{
                REF_DEVIS,
                "ref_lmb",
                "ref_externe_1",
                "id_vendeur",
                "id_client",
                "nom_client",
                "date_saisie",
                "date_validation",
                DEVIS_STATUS,
                "montant_ht",
                "montant_ttc",
                "detail_taxes",
                "signature_base64",
                "note",
                "codec_remise_globale",
                "detail_fidelites",
                "id_tarif",
                "contact_ref_interne",
                getUuidCol(),
                "mode",
                "is_degrade",
                "details_actions_lmb",
                "client_uuid_lm"
        };
    }

    //<editor-fold desc="Constructeurs">
    public LMBDevis() {
        super();
        // Attaches a payment holder bound to this quote and starts every new quote in ensaisie.
        // The parcel constructor at the end of the file does neither.
        setPayments(new Reglements(this));
        setData(DEVIS_STATUS, DevisStatut.ensaisie);
    }

    public LMBDevis(Client client, LMBVendeur vendeur, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(client, vendeur, date, modeCalcul, idTarif);
        setPayments(new Reglements(this));
        setData(DEVIS_STATUS, DevisStatut.ensaisie);
    }
    //</editor-fold>

    //<editor-fold desc="Abstract methods">
    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String getNicePrefix() {
        return "DEV-";
    }

    @Override
    public String getRefColName() {
        return REF_DEVIS;
    }

    @Override
    public String getReference() {
        return getDataAsString(REF_DEVIS);
    }

    @Override
    public String getLibDoc(Context context, boolean maj) {
        return "";
    }

    @Override
    public String getStatusesColName() {
        return DEVIS_STATUS;
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.dev.name();
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.dev;
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.label_devis);
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.print_note);
    }

    @Override
    public void setDatas(HashMap<String, Object> datas) {
        super.setDatas(datas);
        // The base class copies the raw data first, so the payments can then be rebuilt from the
        // "detail_reglements" JSON string. This replaces the empty holder set by the constructor.
        setPayments(Reglements.fromJSON(this, getDataAsString("detail_reglements")));
    }

    @Override
    public String getContentTableName() {
        return "devis_contenu";
    }

    @Override
    public LMBDocLineDevis requestNewDocLineArticle(LMBArticle pArticle, BigDecimal qte, DetailPuObject puHtGlobal, BigDecimal tauxRemise, String comment) {
        // The new line takes the article's taxes and default characteristics, the next free line
        // number and this quote's tariff.
        return new LMBDocLineDevis(getKeyValue(), getModeCalcul(), pArticle, tauxRemise, puHtGlobal, qte, comment, pArticle.getTaxes(), pArticle.getDefaultVenteCaracs(), getNextNumLine(), getIdTarif());
    }

    @Override
    public LMBMetaContent fromJsonObject(JSONObject json){
        return new LMBDocLineDevis(getKeyValue(), getModeCalcul(), json);
    }

    @Override
    public ContentValues getContentValues() {
        // The reference is rewritten from getNiceId before the base class builds the values, so
        // each saved row carries the current reference.
        setData(REF_DEVIS, getNiceId());
        return super.getContentValues();
    }

    //</editor-fold>

    //<editor-fold desc="Ventes liees">

    public List<LMBCommande> getAllRelatedCommandes(){
        // Returns every order linked to this quote through liaisons_devis_commandes, keyed on
        // id_devis on this side and id_commande on the other.
        return getLiaisons(new MultipleLiaison<>(ModelBridge.getInstance().newCommande(), "liaisons_devis_commandes", 3, LMBDevis.PRIMARY, "id_commande"));
    }

    public LMBCommande getRelatedCommand(){
        // Reads a single linked order from the same table and casts the generic result to
        // LMBCommande.
        return (LMBCommande) getLiaison(new UnitaryLiaison<LMBCommande>(new LMBCommande(), "liaisons_devis_commandes", 3, LMBDevis.PRIMARY, "id_commande"));
    }

    public List<LMBVente> getAllRelatedVentes(){
        return getLiaisons(new MultipleLiaison<>(ModelBridge.getInstance().newVente(), "liaisons_devis_ventes", 6, LMBDevis.PRIMARY, "id_vente"));
    }

    public LMBVente getRelatedVente(){
        return (LMBVente) getLiaison(new UnitaryLiaison<LMBVente>(new LMBVente(), "liaisons_devis_ventes", 6, LMBDevis.PRIMARY, "id_vente"));
    }

    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs() {
        // Gathers the documents related to each linked order and each linked sale, skipping this
        // quote itself by comparing key values with ==. No deduplication is done, so a document
        // reached through both an order and a sale appears twice.
        List<LMBAbstractDocument> rtn = new ArrayList<>();
        for (LMBCommande commande : getAllRelatedCommandes()) {
            for (LMBAbstractDocument lmbAbstractDocument : commande.getAllRelatedDocs()) {
                if( lmbAbstractDocument instanceof LMBDevis
                        && lmbAbstractDocument.getKeyValue() == getKeyValue() ){
                    continue;
                }
                rtn.add(lmbAbstractDocument);
            }
        }
        for (LMBVente vente : getAllRelatedVentes() ) {
            for (LMBAbstractDocument lmbAbstractDocument : vente.getAllRelatedDocs()) {
                if( lmbAbstractDocument instanceof LMBDevis
                        && lmbAbstractDocument.getKeyValue() == getKeyValue() ){
                    continue;
                }
                rtn.add(lmbAbstractDocument);
            }
        }
        return rtn;

    }

    @Override
    public boolean hasRelatedDocs() {
        // Only the order link is checked, so a quote linked only to sales returns false here.
        return getRelatedCommand() != null;
    }

    @Override
    public void cancelDocument() {
        // setCancelled already stores annule and saves; saveAndSend then runs on the updated
        // state.
        setCancelled() ;
        saveAndSend();
    }
    //</editor-fold>

    //<editor-fold desc="Gestion signature">
    @Override
    public boolean canAttachSignature() {
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Paiements">

    /**
     * Un devis n'accepte pas de paiement
     */
    @Override
    public boolean acceptPayments() {
        return false;
    }

    //</editor-fold>

    //<editor-fold desc="Articles effets">
    @Override
    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement pDeclencheur, ArticlesEffetsProcess.ListenerArticlesEffets pOnAllEnd) {
        // A quote triggers no article effects. The listener is still called at once with an empty
        // result, so callers waiting on it go on.
        pOnAllEnd.onEnd(new ArticlesEffetsProcess.ResultArticleEffets());
    }

    //</editor-fold>

    //<editor-fold desc="Validation annulation">
    @Override
    public void validate() {
        // Runs base validation first. setValidated then moves the status to encours and saves.
        super.validate();
        setValidated();
    }

    @Override
    public boolean printTva() {
        return false;
    }

    @Override
    public void setValidated() {
        super.setValidated();
        // Validation gives encours, not valide. isValidated returns true only for valide, so a
        // freshly validated quote reports false until setAccepted is called.
        setData(DEVIS_STATUS, DevisStatut.encours);
        doSaveOrUpdate(true);
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        List<LMBExtraDelete> rtn = super.getExtraDeletes();
        rtn.add(new LMBExtraDelete("liaisons_devis_commandes", PRIMARY, getKeyValue()));
        return rtn;
    }

    public void setAccepted() {
        // Unlike setRejected and setCancelled, this does not save. The caller must persist the
        // change.
        setData(DEVIS_STATUS, DevisStatut.valide);
    }

    public boolean isAccepted() {
        // Compares case-insensitively with the constant's string form. getStatut, by contrast,
        // needs an exact match through valueOf.
        return StringUtils.equalsIgnoreCase(getDataAsString(DEVIS_STATUS), DevisStatut.valide.toString());
    }

    public void setRejected() {
        setData(DEVIS_STATUS, DevisStatut.refuse);
        doSaveOrUpdate(true);
    }

    public boolean isRejected() {
        return StringUtils.equalsIgnoreCase(getDataAsString(DEVIS_STATUS), DevisStatut.refuse.toString());
    }
    //</editor-fold desc="Validation annulation">

    @Override
    public List<DocumentOptions> getDocumentOptions() {
        List<DocumentOptions> list = new ArrayList<>();
        // Options depend on the status. For example, encours and valide both give general options,
        // sending and printing, while a draft only offers the global discount. An unreadable
        // status makes getStatut return null, and the switch then throws NullPointerException.
        switch (getStatut()) {
            case ensaisie:
                list.add(DocumentOptions.REMISE_GLOBALE);
                break;
            case encours:
            case valide:
                list.add(DocumentOptions.OPTIONS_GENERALES);
                list.add(DocumentOptions.ENVOI);
                list.add(DocumentOptions.IMPRESSION);
                break;
            case annule:
            case refuse:
                list.add(DocumentOptions.OPTIONS_GENERALES);
                break;
        }
        return list;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public DevisStatut getStatut() {
        try {
            // An unknown name gives null. A missing value reaches valueOf as null, which throws
            // NullPointerException, and that is not caught here.
            return DevisStatut.valueOf(getDataAsString(DEVIS_STATUS));
        } catch (IllegalArgumentException ill) {
            return null;
        }
    }

    @Override
    public String getDisplayableStatut(Context context) {
        // Dereferences getStatut directly, so the stored status must be a valid constant name.
        return getStatut().getName(context);
    }

    @Override
    public List<DevisStatut> getPossiblesStatus(){
        // All five statuses are listed, in declaration order.
        return Arrays.asList(DevisStatut.values());
    }

    @Override
    public boolean isValidated() {
        return getStatut() == DevisStatut.valide;
    }

    @Override
    public boolean isCancelled() {
        return getStatut() == DevisStatut.annule;
    }

    @Override
    public void setCancelled() {
        // Persists straight away, unlike setAccepted.
        setData(DEVIS_STATUS, DevisStatut.annule);
        doSaveOrUpdate(true);
    }

    @Override
    public boolean hasFidelityManagement() {
        return false;
    }

    @Override
    public void cancel() {
        // Ends in refuse, not annule, which is what separates cancel from setCancelled.
        // setRejected already saves, and one more save follows.
        super.cancel();
        setRejected();
        doSaveOrUpdate(true);
    }

    //<editor-fold desc="Gestion lignes">

    @Override
    LMBDocLineDevis createLineFrom(LMBDocLineWithCarac line, BigDecimal qte, int pMultiLineRemiseDiv) {
        // Only standard lines are converted, and any other line type gives null. The copy keeps
        // the source's unit price, price detail, comment, taxes, characteristics, line number and
        // tariff. It also duplicates the unit, line and multi-line discounts and keeps the label.
        LMBDocLineDevis newLine = null;
        if(line instanceof LMBDocLineStandard){
            LMBDocLineStandard docLineStd = (LMBDocLineStandard) line;

            newLine = new LMBDocLineDevis(getKeyValue(), getModeCalcul(), docLineStd.getArticle(), docLineStd.getPuTtc(), docLineStd.getDetailPu(), qte, docLineStd.getComment(), docLineStd.getTaxes(), docLineStd.getDocLineCaracs(), docLineStd.getNumLine(), docLineStd.getIdTarif());
            newLine.setRemises(docLineStd.duplicateRemise(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            newLine.setLibelle(line.getLibelle());
        }
        return newLine;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle pArticle, OnResultAddDocLine OnResultAddDocLine) {
        // With no quantity given, the line gets one unit.
        return addDocLineStdImpl(pArticle, BigDecimal.ONE, OnResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle pArticle, BigDecimal qte, OnResultAddDocLine OnResultAddDocLine) {
        // DetailLineHelper works out the unit price and its detail for this quote's tariff.
        DetailLineHelper detailHelper = new DetailLineHelper(pArticle, qte, getIdTarif());
        return addDocLineStdImpl(pArticle, detailHelper.getPuTtc(), detailHelper.getDetailPu(), qte, OnResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle pArticle, BigDecimal qte, long idFeet, List<DocLineCarac> pCaracs, OnResultAddDocLine OnResultAddDocLine) {
        // Here the price comes from idFeet instead of the quote's tariff, and the given
        // characteristics replace the article defaults.
        DetailLineHelper detailHelper = new DetailLineHelper(pArticle, qte, idFeet);
        return addDocLineStdImpl(pArticle, detailHelper.getPuTtc(), detailHelper.getDetailPu(), qte, "", pCaracs, OnResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle pArticle, BigDecimal pPuTTC, DetailPuObject puHtGlobal, BigDecimal qte, String comment, OnResultAddDocLine onResultAddDocLine) {
        // Each new line is numbered with getNextNumLine and uses the article's default
        // characteristics.
        return addDocLineStdImpl(new LMBDocLineDevis(getKeyValue(), getModeCalcul(), pArticle, pPuTTC, puHtGlobal, qte, comment, pArticle.getTaxes(), pArticle.getDefaultVenteCaracs(), getNextNumLine(), getIdTarif()), onResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(SourceAddArticle SourceAddArticle, LMBArticle pArticle, BigDecimal pPuTTC, DetailPuObject puHtGlobal, BigDecimal qte, String comment, OnResultAddDocLine onResultAddDocLine) {
        // The add source is not used, so this behaves like the overload without it.
        return addDocLineStdImpl(pArticle, pPuTTC, puHtGlobal, qte, comment, onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle pArticle, BigDecimal pPuTTC, DetailPuObject puHtGlobal, BigDecimal qte, String comment, List<DocLineCarac> pCarac, OnResultAddDocLine onResultAddDocLine) {
        // Same as the overload above, except the caller supplies the characteristics.
        return addDocLineStdImpl(new LMBDocLineDevis(getKeyValue(), getModeCalcul(), pArticle, pPuTTC, puHtGlobal, qte, comment, pArticle.getTaxes(), pCarac, getNextNumLine(), getIdTarif()), onResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle pArticle, BigDecimal pPuTTC, DetailPuObject puHtGlobal, BigDecimal qte, long idLinkedLine, List<DocLineCarac> pCarac, OnResultAddDocLine onResultAddDocLine) {
        LMBDocLineDevis newLine = new LMBDocLineDevis(getKeyValue(), getModeCalcul(), pArticle, pPuTTC, puHtGlobal, qte, "", pArticle.getTaxes(), pCarac, getNextNumLine(), getIdTarif());
        // Links the new line to its parent line before adding it, with an empty comment.
        newLine.setIdParentLine(idLinkedLine);
        return addDocLineStdImpl(newLine, onResultAddDocLine);
    }

    @Override
    public LMBDocLine remove(LMBDocLine line, OnDeleteDocLineListener OnDeleteDocLineListenr) {
        // Removal is refused, with null returned, when the line is null or the quote has left
        // ensaisie. Standard lines go through removeDocLine, which can also refuse, and any other
        // line leaves the info list. The row is then deleted and prices are recomputed.
        if (line != null && getStatut().equals(DevisStatut.ensaisie)) {
            if (line instanceof LMBDocLineStandard) {
                if (!removeDocLine((LMBDocLineDevis) line)) {
                    return null;
                }
            } else {
                getInfoLines().remove(line);
            }
            line.deleteRowInDatabase();
            updatePrices();
            return line;
        }
        return null;
    }
    //</editor-fold>

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        // Rebuilds the document-level discount from the JSON stored in codec_remise_globale once
        // the base class has loaded the data.
        remisesInstanceObject = RemisesInstanceObject.Doc.fromJSON(this, GetterUtil.getJson(getDataAsString("codec_remise_globale")));
    }

    public static LMBDevis createDevisFrom(LMDocument pDoc) {
        // The quote is dated now, not with the source's date. The client, seller, pricing mode,
        // tariff, discounts, lines and info lines are copied, and saving is enabled before the
        // first save so that it can take effect.
        Client client = pDoc.getClient();
        LMBVendeur vendeur = pDoc.getVendeur();
        Date date = Calendar.getInstance().getTime();
        LMBDevis devis = new LMBDevis(client, vendeur, date, pDoc.getModeCalcul(), pDoc.getIdTarif());
        devis.setRemises(pDoc.getRemises());
        devis.addLinesFrom(pDoc);
        devis.setDocLineInfos(pDoc.getInfoLines());
        devis.enableSave(true);
        devis.doSaveOrUpdate(true);
        return devis;
    }


    public static LMBDevis transformIntoDevis(LMDocument pDoc) {
        // Builds the quote as createDevisFrom does, which already saves, and then calls save once
        // more.
        LMBDevis devis = createDevisFrom(pDoc);
        devis.save();
        return devis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields of its own are written, which matches the parcel constructor reading nothing
        // beyond the base class.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<LMBDevis> CREATOR = new Parcelable.Creator<LMBDevis>() {
        @Override
        public LMBDevis createFromParcel(Parcel source) {
            // Uses the private constructor, which only calls the base parcel constructor and sets
            // neither payments nor the default status.
            return new LMBDevis(source);
        }

        @Override
        public LMBDevis[] newArray(int size) {
            return new LMBDevis[size];
        }
    };

    @Override
    public boolean canBePartiallyPaid() {
        return true;
    }

    @Override
    public String getContentKeyName() {
        // Key column of a row in devis_contenu.
        return "id_devis_contenu";
    }

    @Override
    public String getContentDocKeyRefName() {
        // Column in devis_contenu that points back to the quote.
        return "id_devis";
    }

    @Override
    public String getContentParentKeyName() {
        // Column in devis_contenu that links a line to its parent line.
        return "parent_id_devis_contenu";
    }

    @Override
    public String getAMTableName() {
        return "am_devis";
    }

    @Override
    public AMDocLine createAMLine(long id_am, long id_line, long prix, JSONObject datas) {
        // The marketing line is tied to this quote's key value, along with the given line id and
        // price.
        return new AMDocLine.Devis(id_am, getKeyValue(), id_line, prix, datas);
    }

    @Override
    public AMDocLine createAMLine(JSONObject data) {
        return new AMDocLine.Devis(data);
    }

    @Override
    public String getAMKeyName() {
        return "id_am_devis";
    }


    private LMBDevis(Parcel source) {
        super(source);
    }

}
