/*
 * Keeps one active sales document behind a single static holder, which the application installs
 * with setCurrentHolder and reaches through getInstance; subclasses supply document creation and
 * the three document-type setters. Read methods return neutral values (empty list, zero, empty
 * string, -1, null) when no document is active. Most write methods first create a document on
 * demand through instanciateNewDoc, using the stored tariff id. Switching documents parks a
 * replaced sale as waiting and saves it, and setting a null document leaves a pending crash report
 * that sendDocNullToCrashlytics sends at most once.
 */
package fr.zalritia.core.holder;

import android.content.Context;
import android.util.Pair;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.animationMarketing.AMVenteEntete;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.ArticleCaracsCompositions;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentEditQteListener;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cette classe DocHolder sert simplement à la gestion du document actif ({@link #getCurrentDoc()})
 * S'occupe du même principe qu'un singleton pour avoir qu'un seul ticket en cours à la fois.
 */
public abstract class DocHolder<DOC_TYPE extends CheckVente> {
    /**
     * Shared by every caller and null until setCurrentHolder runs. getDocumentOptions and
     * checkMontant read through it rather than through this.
     */
    protected static DocHolder INSTANCE = null;
    /**
     * Created when setCurrentDocument receives null and cleared when a non-null document is set or
     * once the report has been sent. Being static, it does not depend on which holder is
     * installed.
     */
    private static CrashlyticsUtils.CrashlyticsException docNull;

    /**
     * Null means no active document. All other members go through getCurrent and setCurrent,
     * except regroupLines, which reads the field directly.
     */
    protected LMDocument currentDoc = null;
    /**
     * Answers the type questions (isVente, isCommande, isBLC, isDevis) only while no document is
     * active. Once a document exists, the document itself answers them.
     */
    protected DOC_TYPE defaultType;
    /**
     * Tariff for the next document created by instanciateNewDoc. It is consulted only while no
     * document is active, and clearCurrentDoc resets it to the configured default.
     */
    private long idTarif = RoverCashVariableInstance.DEFAUT_ID_TARIF.get().longValue();

    protected final void setCurrent(LMDocument doc){
        currentDoc = doc;
    }

    protected final LMDocument getCurrent(){
        return currentDoc;
    }

    /**
     * Callers such as addDocLineInfo and setNomClient dereference getCurrent() right after this
     * call, so an implementation must leave a non-null current document built for the given
     * tariff.
     */
    protected abstract void instanciateNewDoc(long idTarif);

    protected final void instanciateNewDoc(){
        instanciateNewDoc(idTarif);
    }

    /**
     * Replaces the shared holder and then runs its init hook, so init runs once for each
     * installation.
     */
    public static void setCurrentHolder(DocHolder factory){
        INSTANCE = factory;
        INSTANCE.init();
    }

    public static DocHolder getInstance() {
        return INSTANCE;
    }

    protected void init() {

    }

    /**
     * Switches only when the current document has neither payments nor lines. Payments are checked
     * first, so a document holding both returns REQUEST_CONFIRMATION_HAS_PAY_METHS. With no active
     * document both lists are empty, and the switch happens at once.
     */
    public synchronized Result requestNewDocument(LMDocument doc) {
        if (!getReglementList().isEmpty()) {
            return Result.REQUEST_CONFIRMATION_HAS_PAY_METHS;
        }
        if (!getContentList().isEmpty()) {
            return Result.REQUEST_CONFIRMATION_HAS_DOC_LINES;
        }
        return setCurrentDocument(doc);
    }

    /**
     * The order matters: the outgoing sale is set waiting and saved before it is replaced. The
     * null case is then recorded, and the incoming sale is marked en cours and saved. Passing the
     * document that is already current therefore sets it waiting and then back to en cours.
     */
    public synchronized Result setCurrentDocument(LMDocument doc) {
        if (isNotNull() && getCurrent() instanceof LMBVente) {
            ((LMBVente) getCurrent()).setWaiting();
            getCurrent().save();
        }

        setCurrent(doc);
        if (getCurrent() == null) {
            Date date = new Date();
            docNull = new CrashlyticsUtils.CrashlyticsException(date+" : "+"Doc set to null");
            Log_Dev.general.i(DocHolder.class, "setCurrentDocument", "document = null" );
        } else {
            docNull = null;
        }
        if (getCurrent() instanceof LMBVente) {
            getCurrent().setData("vente_statut", LMBVente.VenteStatus.encours);
            getCurrent().save();
        }

        // Enum constants are single shared instances, so the document stored on SET is always the
        // one from the most recent call.
        return Result.SET.setDocument(getCurrent());
    }

    /**
     * Unlike setCurrentDocument, this parks the sale but keeps it as the current document. It then
     * empties both marketing-animation tables. It does nothing for documents that are not
     * LMBVente.
     */
    public void setWaiting() {
        if (isNotNull() && getCurrent() instanceof LMBVente) {
            ((LMBVente) getCurrent()).setWaiting();
            getCurrent().doSaveOrUpdate();
            AMDocContenu.cleanTable();
            AMVenteEntete.cleanTable();
        }
    }

    /**
     * With an active document, the tariff goes onto that document. Otherwise it is kept for the
     * next document that instanciateNewDoc creates. For example, setIdTarif(3) with no document
     * means the next created document uses tariff 3.
     */
    public void setIdTarif(long idTarif) {
        if (isNotNull()) {
            getCurrent().setIdTarif(idTarif);
        } else {
            this.idTarif = idTarif;
        }
    }

    public long getCurrentIdTarif() {
        if (isNotNull()) {
            return getCurrent().getIdTarif();
        } else {
            return idTarif;
        }
    }


    @Nullable
    public final LMDocument getCurrentDoc() {
        return getCurrent();
    }

    public final boolean isNull(){
        return getCurrent() == null;
    }

    public final boolean isNotNull(){
        return getCurrent() != null;
    }

    /**
     * Also resets the tariff and blanks DOCUMENT_ACTIF, the persisted reference that saveActiveDoc
     * writes. The log includes a stack trace so the caller that dropped the document can be found.
     */
    public void clearCurrentDoc(){
        setCurrent(null);
        idTarif = RoverCashVariableInstance.DEFAUT_ID_TARIF.get().longValue();
        Date date = new Date();
        Log_Dev.general.i(DocHolder.class, "clearCurrentDoc", "document = null\n"+Utils.logStackTrace() );
        RoverCashVariableInstance.DOCUMENT_ACTIF.set("");
    }

    /**
     * Clears only when the given document has the same LM UUID as the current one. A null argument
     * or no active document does nothing.
     */
    public void clearThisDoc(LMDocument doc){
        if(doc == null){
            return;
        }else if(isNull()){
            return;
        }else if(getCurrent().getLmUuid().equals(doc.getLmUuid())){
            clearCurrentDoc();
        }
    }

    public void onDocValidated(){
        clearCurrentDoc();
    }

    public void cancelCurrentDoc() {
        cancelCurrentDoc(true);
    }

    /**
     * Cancels the document if there is one. With clear set to false, the cancelled document stays
     * current and keeps its tariff.
     */
    public void cancelCurrentDoc(boolean clear) {
        if (isNotNull()) {
            getCurrent().cancel();
        }
        if (clear) {
            clearCurrentDoc();
        }
    }

    /**
     * Unlike getCurrentDoc, this never returns null, provided instanciateNewDoc keeps its
     * contract.
     */
    public LMDocument getNonNullCurrentDoc(){
        if(isNull()){
            instanciateNewDoc();
        }
        return getCurrent();
    }

    public final void setCurrentDocType(DOC_TYPE type) {
        defaultType = type;
    }

    public abstract void setCurrentDocTypeVente();

    public abstract void setCurrentDocTypeCommande();

    public abstract void setCurrentDocTypeBlc();

    /**
     * An active document takes precedence over defaultType, so type checks follow the real
     * document once one exists.
     */
    public CheckVente getCurrentType() {
        LMDocument doc = getCurrentDoc();
        if (doc != null) {
            return doc;
        }
        return defaultType;
    }

    public boolean isVente() {
        return getCurrentType().isVente();
    }

    /**
     * With no document, options come from a throwaway LMBVente or LMBCommande matching the default
     * type. Otherwise four fixed general options are returned. A fresh list is built on each call,
     * so callers may change it.
     */
    public List<fr.zalritia.core.model.document.LMDocument.DocumentOptions> getDocumentOptions() {
        if (isNull()) {
            if (INSTANCE.isVente()) {
                return new LMBVente().getDocumentOptions();
            } else if (INSTANCE.isCommande() || INSTANCE.isBLC()) {
                return new LMBCommande().getDocumentOptions();
            } else {
                List<fr.zalritia.core.model.document.LMDocument.DocumentOptions> options = new ArrayList();
                options.add(LMDocument.DocumentOptions.OPTIONS_GENERALES);
                options.add(LMDocument.DocumentOptions.MISE_EN_ATTENTE);
                options.add(LMDocument.DocumentOptions.REMISE_GLOBALE);
                options.add(fr.zalritia.core.model.document.LMDocument.DocumentOptions.ANIMATION_MARKETING);
                return options;
            }
        }
        return getCurrent().getDocumentOptions();
    }

    public boolean isCommande() {
        return getCurrentType().isCommande();
    }

    public boolean isBLC() {
        return getCurrentType().isBonLivraison();
    }

    public final boolean isDevis() {
        return getCurrentType().isDevis();
    }

    /**
     * -1 marks the absence of a document, so it must not be mistaken for a stored key.
     */
    public final long getCurrentId() {
        return isNull() ? -1 : getCurrent().getKeyValue();
    }

    /**
     * The empty list is a new instance, so adding to it changes no document.
     */
    public final List<LMBDocLineStandard> getContentList() {
        if (isNotNull()) {
            return getCurrent().getContentList();
        }
        return new ArrayList<>();
    }

    public final List<Reglement> getReglementList() {
        if (isNotNull()) {
            return getCurrent().getReglementList();
        }
        return new ArrayList<>();
    }

    public final BigDecimal getToPayValue() {
        if (isNotNull()) {
            return getCurrent().getToPayValue();
        }
        return BigDecimal.ZERO;
    }

    public final boolean isPaid() {
        if (isNotNull()) {
            return getCurrent().isPaid();
        }
        return false;
    }

    public boolean hasRelatedDocs() {
        return isNotNull() && getCurrent().hasRelatedDocs();
    }

    public BigDecimal getNbArticles() {
        return isNull() ? BigDecimal.ZERO : getCurrent().getNbArticles();
    }

    public BigDecimal getMontant() {
        if (isNotNull()) {
            return getCurrent().getMontant();
        }
        return BigDecimal.ZERO;
    }

    public final void doSaveOrUpdate() {
        if (isNotNull()) {
            getCurrent().doSaveOrUpdate();
        }
    }

    public String getLibDoc(Context context) {
        if (isNotNull()) {
            return getCurrent().getLibDoc(context, true);
        }
        return "";
    }

    /**
     * Checks the document's lines, not its payments. It is true only when a document is active and
     * has no lines.
     */
    public boolean hasNoReglement(){
        return isNotNull() && getCurrent().getContentList().isEmpty();
    }

    /**
     * Zero when no document is active, so the result is then false.
     */
    public boolean positiveAmount(){
        return getMontant().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * The name is stored as plain document data under nom_client. It is shown only when no Client
     * object is linked (see getNomClient).
     */
    public void setNomClient(String nomClient) {
        if (isNull()) instanciateNewDoc();
        getCurrent().setData("nom_client", nomClient);
    }

    /**
     * A linked client's name takes precedence over the free-text nom_client value.
     */
    public String getNomClient(Context context) {
        if (isNotNull()) {
            if (getCurrent().getClient() != null) {
                return getCurrent().getClientName(context);
            } else {
                return getCurrent().getDataAsString("nom_client");
            }
        }
        return "";
    }

    /**
     * Unlike the addDocLineStdImpl overloads, this saves the whole document right after adding the
     * line.
     */
    public LMBDocLineInfo addDocLineInfo(String txt) {
        if (isNull()) instanciateNewDoc();
        LMBDocLineInfo lineInfo = new LMBDocLineInfo(getCurrent(), txt, "");
        getCurrent().addDocLineInfo(lineInfo);
        doSaveOrUpdate();
        return lineInfo;
    }

    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine onResultAddDocLine) {
        if (isNull()) instanciateNewDoc();
        return getCurrent().addDocLineStdImpl(article, onResultAddDocLine);
    }

    /**
     * The tariff is read before any document is created. With no document it is the stored
     * idTarif, which is the same value instanciateNewDoc will then use.
     */
    public final long addDocLineStdImpl(LMBArticle article, BigDecimal qte, List<fr.zalritia.core.model.document.DocLineCarac> caraclines, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(article, qte, getCurrentIdTarif(), caraclines, onResultAddDocLine);
    }

    public final long addDocLineStdImpl(LMBArticle article, BigDecimal qte, long idTarif, List<fr.zalritia.core.model.document.DocLineCarac> caraclines, OnResultAddDocLine onResultAddDocLine) {
        if (isNull()) instanciateNewDoc();
        return getCurrent().addDocLineStdImpl(article, qte, idTarif, caraclines, onResultAddDocLine);
    }

    public final long addDocLineStdImpl(LMBArticle article, BigDecimal qte, OnResultAddDocLine onResultAddDocLine) {
        if (isNull()) instanciateNewDoc();
        return getCurrent().addDocLineStdImpl(article, qte, onResultAddDocLine);
    }

    /**
     * A null source means the article was added without a recorded origin.
     */
    public final long addDocLineStdImpl(LMBArticle article, BigDecimal quantity, DetailPuObject detailPu, BigDecimal prix, String idIntegFromOneMag, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(null, article, quantity, detailPu, prix, idIntegFromOneMag, onResultAddDocLine);
    }

    public final long addDocLineStdImpl(LMDocument.SourceAddArticle sourceAddArticle, LMBArticle article, BigDecimal quantity, DetailPuObject detailPu, BigDecimal prix, String idIntegFromOneMag, OnResultAddDocLine onResultAddDocLine) {
        if (isNull()) instanciateNewDoc();
        return getCurrent().addDocLineStdImpl(sourceAddArticle, article, quantity, detailPu, prix, idIntegFromOneMag, onResultAddDocLine);
    }

    /**
     * Same as the overload above, but without an integration id.
     */
    public final long addDocLineStdImpl(LMBArticle article, BigDecimal quantity, DetailPuObject detailPu, BigDecimal prix, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(null, article, quantity, detailPu, prix, onResultAddDocLine);
    }

    public final long addDocLineStdImpl(LMDocument.SourceAddArticle sourceAddArticle, LMBArticle article, BigDecimal quantity, DetailPuObject detailPu, BigDecimal prix, OnResultAddDocLine onResultAddDocLine) {
        if (isNull()) instanciateNewDoc();
        return getCurrent().addDocLineStdImpl(sourceAddArticle, article, quantity, detailPu, prix, onResultAddDocLine);
    }

    /**
     * The EPC is passed through unchanged; the document decides how to use it.
     */
    public long addDocLineStdImplFromEPC(LMBArticle article, String EPC, OnResultAddDocLine onResultAddDocLine) {
        if (isNull()) instanciateNewDoc();
        return getCurrent().addDocLineStdImplFromEPC(article, EPC, onResultAddDocLine);
    }

    public void updateLineAddingQte(LMBDocLineStandard docLine, BigDecimal newQte, DocumentEditQteListener listener) {
        if (isNull()) instanciateNewDoc();
        getCurrent().updateLineAddingQte(docLine, newQte, listener);
    }

    public void updateLineSettingQte(LMBDocLineStandard docLine, BigDecimal newQte, DocumentEditQteListener listener) {
        if (isNull()) instanciateNewDoc();
        getCurrent().updateLineSettingQte(docLine, newQte, listener);
    }

    public void addMenuAndContent(ArticleComposition composition, List<ArticleCaracsCompositions> compositionCaracs) {
        if (isNull()) instanciateNewDoc();
        getCurrent().addMenuAndContent(composition, compositionCaracs);
    }

    /**
     * Outcome of requestNewDocument and setCurrentDocument. Only SET carries a document; the two
     * confirmation values tell the caller why no switch happened.
     */
    public enum Result {
        SET,
        REQUEST_CONFIRMATION_HAS_DOC_LINES,
        REQUEST_CONFIRMATION_HAS_PAY_METHS;
        private LMDocument doc;

        public Result setDocument(LMDocument doc) {
            this.doc = doc;
            return this;
        }

        public LMDocument getDocument() {
            return doc;
        }
    }

    public LMDocument.ResultSetClient setCurrentClient(Client newClient) {
        return setCurrentClient(newClient, true);
    }

    /**
     * A document is created only when a client is given. A null client with no document returns
     * SUCCESS without creating one, and with a document it unlinks the client. A non-null client
     * handles its own selection through selectForVente, which receives the document.
     */
    public LMDocument.ResultSetClient setCurrentClient(Client newClient, boolean askForCustomerVoucher) {
        if (isNull() && newClient != null) instanciateNewDoc();

        if (newClient != null) {
            return newClient.selectForVente(getCurrent(), askForCustomerVoucher);
        }else if (isNotNull()) {
            return getCurrent().setClient(null);
        }
        return LMDocument.ResultSetClient.SUCCESS;
    }

    public final Client getCurrentClient() {
        if (isNotNull()) {
            return getCurrent().getClient();
        }
        return null;
    }

    public final String getCurrentClientUUID() {
        if (isNotNull()) {
            return getCurrent().getClientUuidLm();
        }
        return null;
    }

    /**
     * Does nothing when no document is active; unlike most setters here, it does not create one.
     */
    public void setVendeur(LMBVendeur vendeur) {
        if (isNotNull()) {
            getCurrent().setVendeur(vendeur);
            getCurrent().doSaveOrUpdate();
        }
    }

    public boolean isTTC() {
        return getCurrentModeCalcul() == LMDocument.MODE_CALCUL.TTC;
    }

    public boolean acceptPayments() {
        return isNotNull() && getCurrent().acceptPayments();
    }

    /**
     * Falls back to the globally configured calculation mode when no document is active, so isTTC
     * still answers.
     */
    public LMDocument.MODE_CALCUL getCurrentModeCalcul() {
        if (isNotNull()) {
            return getCurrent().getModeCalcul();
        }
        return LMDocument.MODE_CALCUL.getCurrent();
    }

    /**
     * Persists a JSON reference shaped like {"doc_type": table, "id": id} in DOCUMENT_ACTIF. If a
     * JSONException occurs it is only printed, and whatever was put so far is still stored. The id
     * argument is written, while the log shows doc.getKeyValue().
     */
    public static void saveActiveDoc(LMDocument doc, long id) {
        JSONObject json = new JSONObject();
        try {
            json.put("doc_type", doc.getSQLTable());
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoverCashVariableInstance.DOCUMENT_ACTIF.set(json.toString());
        Log_Dev.vente.i(DocHolder.class, "saveActiveDoc", "Vente id : "+doc.getKeyValue()+" nombre de lignes : "+doc.getContentList().size()+" prix : "+doc.getMontantTTC()+"");
    }

    // Retire un coupon du document actif s'il gère les coupons.
    public void removeCoupon(String coupon) {
        // instanceof is false for null, so with no document, or one without characteristics, this
        // is a no-op and no document is created.
        if (getCurrent() instanceof LMDocumentWithCarac) {
            ((LMDocumentWithCarac) getCurrent()).removeCoupon(coupon);
        }
    }

    // Lie un coupon sur ce dernier le document actif s'il est compatible avec le coupon.
    public void setCoupon(String idIntegFromOneMag) {
        // A document is created even if its type then turns out not to accept coupons, in which
        // case nothing is attached.
        if (isNull()) instanciateNewDoc();
        if (getCurrent() instanceof LMDocumentWithCarac) {
            ((LMDocumentWithCarac) getCurrent()).addAMCoupon(idIntegFromOneMag);
        }
    }

    /**
     * Codes are applied in list order. An empty list creates no document.
     */
    public void setCoupon(List<String> codePromos) {
        for (String codePromo : codePromos) setCoupon(codePromo);
    }

    public void setCodePromo(String codePromo) {
        if (isNull()) instanciateNewDoc();
        if (getCurrent() instanceof LMDocumentWithCarac) {
            ((LMDocumentWithCarac) getCurrent()).addAMCodePromo(codePromo);
        }
    }
    /**
     * Codes are applied in list order. An empty list creates no document.
     */
    public void setCodePromo(List<String> codePromos) {
        for (String codePromo : codePromos) setCodePromo(codePromo);
    }

    /**
     * Looks for an exact match first among the document's coupons, then among its promo codes. An
     * entry that cannot be read as a string is logged and skipped. The result is false with no
     * document or with a document that has no characteristics.
     */
    public boolean containCoupon(String idInteg) {
        if (getCurrent() instanceof LMDocumentWithCarac) {
            JSONArray carlinkCoupons = ((LMDocumentWithCarac) getCurrent()).getAMCoupon();
            for (int i = 0; i < carlinkCoupons.length(); i++) {
                try {
                    String carlinkCoupon = carlinkCoupons.getString(i);
                    if (carlinkCoupon.equals(idInteg)) return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray carlinkCodePromo = ((LMDocumentWithCarac) getCurrent()).getAMCodesPromo();
            for (int i = 0; i < carlinkCodePromo.length(); i++) {
                try {
                    String carlinkCodePromos = carlinkCodePromo.getString(i);
                    if (carlinkCodePromos.equals(idInteg)) return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public List<String> getListCouponAndCodePromo() {
        if (getCurrent() instanceof LMDocumentWithCarac) {
            return ((LMDocumentWithCarac) getCurrent()).getAMCodesPromoAndCoupon();
        }
        return new ArrayList<>();
    }

    /**
     * Sends only when a null document is pending. The caller's label and current stack trace are
     * prepended to the original message, separated by a rule. Clearing docNull afterwards means
     * each null setting is reported at most once.
     */
    public static void sendDocNullToCrashlytics(String from) {
        if (docNull != null) {
            Date date = new Date();
            Exception e = new Exception();
            String crashTxt = "\n"+date+" : "+from;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                crashTxt += stackTraceElement.toString() + "\n";
            }
            crashTxt += "\n____________________\n" + docNull.getMessage();
            docNull.setMessage(crashTxt);
            docNull.printStackTrace();
            CrashlyticsUtils.recordException(docNull);
            docNull = null;
        }
    }

    /**
     * No-op without a document. A KPI timer measures the regrouping, and its end call runs only if
     * regroupLine returns normally.
     */
    public void regroupLines() {
        if (currentDoc == null) return;
        Log_Dev.vente.i(DocHolder.class, "regroupLine", "Debut du processus de regroupement des lignes");
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.DOCUMENT_REGROUPEMENT_LIGNE);
        regroupLine();
        kpi.end();
        Log_Dev.vente.i(DocHolder.class, "regroupLine", "Fin du processus de regroupement des lignes");
    }

    private void regroupLine() {
        //Copies des listes de lignes du document
        List<LMBDocLineStandard> oriList = getCurrent().getContentListCopy();
        List<LMBDocLineStandard> newList = getCurrent().getContentListCopy();

        //Listes temporaires : ids déjà traités et doublons à regrouper
        List<Long> alreadyDealtId = new ArrayList<>();
        List<Pair<LMBDocLineStandard, List<LMBDocLineStandard>>> linesToDelete = new ArrayList<>();

        for (LMBDocLineStandard firstCmpDocLine : oriList) {
            // A line already merged into an earlier base is never used as a base itself.
            if (alreadyDealtId.contains(firstCmpDocLine.getKeyValue())) continue;
            alreadyDealtId.add(firstCmpDocLine.getKeyValue());

            List<LMBDocLineStandard> lineToDelete = new ArrayList<>();

            for (LMBDocLineStandard CmpDocLine : newList) {
                // isSameAs is checked in both directions so the match does not depend on which
                // line is the base. Comparing the two compareTo results to zero requires equal
                // quantity signs, so returns are never merged into sales.
                if(firstCmpDocLine.getKeyValue()!=CmpDocLine.getKeyValue() && firstCmpDocLine.isSameAs(CmpDocLine,false,true) && CmpDocLine.isSameAs(firstCmpDocLine,false,true) && firstCmpDocLine.getQuantity().compareTo(BigDecimal.ZERO) == CmpDocLine.getQuantity().compareTo(BigDecimal.ZERO)) {
                    Log_Dev.vente.i(DocHolder.class, "regroupLine", "La ligne "+CmpDocLine.getLibelle()+" a été trouvé en double : "+firstCmpDocLine.getKeyValue()+" et "+CmpDocLine.getKeyValue());
                    alreadyDealtId.add(CmpDocLine.getKeyValue()); //pour ne pas traiter deux fois les doublons
                    lineToDelete.add(CmpDocLine);
                }
            }

            //Si on a trouvé des doublons de cette ligne, on les regroupe
            if (lineToDelete.size() > 0) linesToDelete.add(new Pair<>(firstCmpDocLine, lineToDelete));
        }
        for (final Pair<LMBDocLineStandard, List<LMBDocLineStandard>> blToBl : linesToDelete) {
            getCurrent().regroupLine(blToBl.first, blToBl.second);
        }
    }

    /**
     * Callers receive one callback per outcome. onDocNull also covers any exception raised during
     * the check.
     */
    public interface CheckMontantListener{
        void onMontantOk();
        void onMontantKo(BigDecimal correctMontant);
        void onDocNull();
    }

    /**
     * Recomputes the document's prices and compares the shown amount with the new total using
     * compareTo, so scale is ignored: 12.50 against 12.5 is OK, while 12.50 against 13.00 calls
     * onMontantKo(13.00). The recomputed prices stay on the document in both cases. The amount
     * before the update is only logged.
     */
    public void checkMontant(BigDecimal montantAffiche, CheckMontantListener listener){
        try{
            if(isNotNull()){
                BigDecimal montantBefore = DocHolder.getInstance().getMontant();
                getCurrentDoc().updatePrices();
                BigDecimal montantAfter = getCurrentDoc().getMontant();

                if(montantAffiche.compareTo(montantAfter) != 0){
                    Log_Dev.vente.e(getClass(), "checkMontant", "Montant affiché " + montantAffiche + " montant après update " + montantAfter + " montant doc avant update " + montantBefore);
                    listener.onMontantKo(montantAfter);
                }else{
                    Log_Dev.vente.d(getClass(), "checkMontant", "Montant affiché OK  " + montantAffiche);
                    listener.onMontantOk();
                }

            }else{
                listener.onDocNull();
            }

        }catch (Exception e){
            Log_Dev.vente.e(getClass(), "checkMontant", e.getMessage());
            listener.onDocNull();
        }
    }
}
