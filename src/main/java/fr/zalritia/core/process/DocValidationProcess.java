/*
 * Validates, closes or cancels a point-of-sale document, and starts work as soon as it is
 * constructed. It first stops on an unpaid or overpaid balance or a missing signature, then runs
 * article effects, then finalizes the document on a background task. After that step, a
 * non-cancelled document has loyalty points applied, either locally or through a remote ticket
 * post, and then coupons, before saving; a cancellation goes straight to saving. Saving persists
 * the document according to the finalize result, and printing queues tickets, extra tickets,
 * credit notes and marketing animations. The listener is notified at the end. The document,
 * finalizeDocResult and couponsManagerProcess are shared across these asynchronous steps.
 */
package fr.zalritia.core.process;

import android.app.Activity;
import android.os.AsyncTask;

import fr.zalritia.core.R;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.internet.httpRequest.OctoHttpRequest;
import fr.zalritia.core.internet.httpRequest.RetourWebServiceExterneProcess;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.ModulesHolder;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.animationMarketing.AMVenteEntete;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.FideliteAcquisitionRule;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;
import fr.zalritia.core.model.fidelity.LMBFideliteHisto;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.printer.wrappers.TicketEffetWrapper;
import fr.zalritia.core.printer.wrappers.avoir.ClientAvoirWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.process.animationMarketing.AMValidationProcess;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.CoffretSmartbox;
import fr.zalritia.core.process.effetArticle.TicketSupplementaire;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DocValidationProcess {

    /**
     * Chosen by the caller: ANNULATION cancels the document and skips loyalty and coupons,
     * CLOTURATION validates and then closes the order, and VALIDATION only validates.
     */
    public enum DocIntention{
        VALIDATION,
        CLOTURATION,
        ANNULATION
    }

    /**
     * Outcome of the background finalization; saveAndPrint switches on it to choose how the
     * document is persisted and whether printing follows.
     */
    private enum FinalizeDocResult{
        already_validated,
        blc,
        send_creation;
    }

    /**
     * Callbacks for the validation flow; every default only logs a warning, so subclasses override
     * what they need. The constructor binds each instance to its process, which lets a subclass
     * call manageCoupons or forceCouponsNoInternet back on it.
     */
    public abstract static class OnDocValidation {
        protected DocValidationProcess docValidationProcess;

        public void onDocValidated(LMDocument doc) {
            Log_Dev.vente.w(DocValidationProcess.class, "onDocValidated", "");
        }

        /**
         * Fired when money is still due on a document that cannot be partially paid and
         * checkNonPaye is set; validation then stops.
         */
        public void onDocNotPayed() {
            Log_Dev.vente.w(DocValidationProcess.class, "onDocNotPayed", "");
        }

        /**
         * Fired when more than the total was received and checkTropPercu is set; validation then
         * stops.
         */
        public void onDocTropPercu() {
            Log_Dev.vente.w(DocValidationProcess.class, "onDocTropPercu", "");
        }

        /**
         * Fired when a signature is required but none is attached; validate returns and nothing in
         * this class resumes the flow.
         */
        public void onRequestSignature(LMDocument doc) {
            Log_Dev.vente.w(DocValidationProcess.class, "onRequestSignature", "");
        }

        public void onToastErrorToDisplay(String inTxt) {
            Log_Dev.vente.w(DocValidationProcess.class, "onToastErrorToDisplay", inTxt);
        }

        public void onAfficheMessage(String inMsg) {
            Log_Dev.vente.w(DocValidationProcess.class, "onAfficheMessage", inMsg);
        }

        /**
         * Raised when the coupons manager reports no connection; the flow waits until the bound
         * process gets manageCoupons or forceCouponsNoInternet.
         */
        public void askInternetConnection() {
            Log_Dev.vente.w(DocValidationProcess.class, "askInternetConnection", "");
        }

        //Lie le processus de validation à ce listener
        public void setDocValidationProcess(DocValidationProcess docValidationProcess) {
            this.docValidationProcess = docValidationProcess;
        }
    }

    private LMDocument document;
    private OnDocValidation onDocValidation;
    private Activity activity;
    private DocIntention intention;
    /**
     * When false, an overpaid document is validated anyway.
     */
    private boolean checkTropPercu;
    /**
     * When false, a document with an amount still due is validated anyway.
     */
    private boolean checkNonPaye;
    /**
     * Written in onDocFinalized before any path reaches saveAndPrint; switching on it while it is
     * still null would throw NullPointerException.
     */
    private FinalizeDocResult finalizeDocResult;
    /**
     * Created by initCouponsManager once the loyalty step ends; manageCoupons and
     * forceCouponsNoInternet need it non-null, so they must not be called earlier.
     */
    private CouponsManagerProcess couponsManagerProcess;

    public DocValidationProcess(Activity activity, LMDocument document, OnDocValidation onDocValidation) {
        this(activity, document, onDocValidation, DocIntention.VALIDATION);
    }

    public DocValidationProcess(Activity activity, LMDocument document, OnDocValidation onDocValidation, DocIntention intention) {
        this(activity, document, onDocValidation, intention, true, true);
    }

    /**
     * onDocValidation must be non-null and ready to receive callbacks, because the whole flow
     * starts from this constructor.
     */
    public DocValidationProcess(Activity activity, LMDocument document, OnDocValidation onDocValidation, DocIntention intention, boolean checkTropPercu, boolean checkNonPaye) {
        this.activity = activity;
        this.document = document;
        this.onDocValidation = onDocValidation;
        this.intention = intention;
        // Binding before validate() means callbacks fired synchronously during validation can
        // already reach this process.
        this.onDocValidation.setDocValidationProcess(this);
        this.checkTropPercu = checkTropPercu;
        this.checkNonPaye = checkNonPaye;
        validate();
    }

    public LMDocument getDocument(){
        return this.document;
    }


    /**
     * Runs the blocking checks in order: balance first, then signature. Each failure reports
     * through one callback and returns, and a passing document goes on to article effects.
     */
    private void validate() {

        Log_Dev.vente.i(DocValidationProcess.class, "validate", "Début validation du document");

        //Check validation possible
        if (!document.canBePartiallyPaid()) {
            //Pas autorisé au paiement partiel
            BigDecimal resteAReglerTTC = document.getToPayValue();

            // A positive remainder, for example 5.00 still due, blocks only when checkNonPaye is
            // true; with the flag off the flow falls through to the signature check.
            if (resteAReglerTTC.compareTo(BigDecimal.ZERO) > 0) {
                if(checkNonPaye) {
                    onDocValidation.onDocNotPayed();
                    Log_Dev.vente.d(DocValidationProcess.class, "validate", "Validation impossible : vente partiellement réglé");
                    return;
                }
            }

            // A negative remainder, for example -2.00, means overpayment and blocks only when
            // checkTropPercu is true.
            if (resteAReglerTTC.compareTo(BigDecimal.ZERO) < 0) {
                if(checkTropPercu) {
                    onDocValidation.onDocTropPercu();
                    Log_Dev.vente.d(DocValidationProcess.class, "validate", "Validation impossible : vente partiellement réglé");
                    return;
                }
            }
        }

        //Check demande signature
        boolean isBLCommande = document instanceof LMBBlc;
        boolean needSignature = document.needSignatureForValidate();

        boolean askSignatureForCommande = RoverCashVariableInstance.DEMANDER_SIGNATURE_CLIENT.get().booleanValue();
        boolean hasAttachedSignature = document.hasAttachedSignature();

        // A BLC always needs an attached signature. Any other document needs one only when it asks
        // for it and the DEMANDER_SIGNATURE_CLIENT setting is on. For example, a sale with
        // needSignature true but the setting off proceeds without one.
        if (!hasAttachedSignature &&
                (isBLCommande
                        || (needSignature
                        && askSignatureForCommande))) {

            Log_Dev.vente.i(DocValidationProcess.class, "validate", "Validation impossible : besoin d'une signature" +
                    "\nisBLC : " + isBLCommande + "\nneedSignature : " + needSignature + "\naskSignatureForCommmande : " + askSignatureForCommande + "\nhasSignature : " + hasAttachedSignature);

            onDocValidation.onRequestSignature(document);
            return;
        }

        // Finalization starts only when the article effects report success; on failure the flow
        // ends here without any listener callback.
        lancementEffetArticle(new ArticleEffetProcessNew.Callback() {
            @Override
            public void onFinishedProcessus(Boolean reussite, LMDocument document, BigDecimal montant, LMBArticle article) {
                if(reussite) {
                    // The document is validated or cancelled on the safe thread pool, and
                    // onDocFinalized receives the result from onPostExecute.
                    new FinalizeDocAsync(document, intention, new FinalizeDocListener() {
                        @Override
                        public void onDocFinalized(FinalizeDocResult result){
                            //On vide les tables des animations marketing en base
                            AMDocContenu.cleanTable();
                            AMVenteEntete.cleanTable();

                            // Stored before branching because saveAndPrint reads it on both paths,
                            // including after the asynchronous coupon and loyalty steps.
                            finalizeDocResult = result;
                            // Cancellation skips loyalty and coupons and saves at once.
                            if (intention != DocIntention.ANNULATION) {

                                updateClientFidelityPoints();
                                Log_Dev.vente.d(DocValidationProcess.class, "validate", "Update des point fidélité client en cas d'une " + intention.name() + " de document");
                            } else {
                                saveAndPrint();
                            }
                        }
                    }).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Picks one loyalty path, and each one ends in initCouponsManager. An LMBClient with an active
     * account is handled by a local task. A document without GL loyalty goes directly to coupons.
     * Otherwise a ticket is posted to the GL service, and every listener outcome continues to
     * coupons. The trailing block only logs why no ticket was posted.
     */
    private void updateClientFidelityPoints() {

        //Rempli les points fidelité du comptes clients
        final Client client = document.getClient();
        if(client instanceof GLClient){
            Log_Dev.client.i(GLHttpRequest.PostTickDegrade.class, "PostTickDegrade", "Id socle du client : "+document.getContactRefInterne());
            Log_Dev.client.i(GLHttpRequest.PostTickDegrade.class, "PostTickDegrade", "Numéro de fidélité du client : "+document.getDataAsString("numero_fidelite"));
        }

        // Points are computed off the main thread and the coupons step starts only after the task
        // has saved the document.
        if(client instanceof LMBClient && client.hasActiveFidelityAccount()){
            //Cas de client lambda avec programme de fidélité déclenché.
            new FidelityProgramApplicationTask((LMBClient) client, document, new Runnable() {
                @Override
                public void run() {
                    initCouponsManager();
                }
            }).execute();
        }else if(client == null || !client.isFromThisEnseigne() || !ApplicationTemplate.isGL() || (!client.hasActiveFidelityAccount() && !StringUtils.isNotBlank(document.getDataAsString("numero_fidelite")))){
            //Document sans client, ou client not GL.
            initCouponsManager();
        }else{
            // The GL detail is written before posting so the ticket carries the client id and
            // loyalty number; a successful response replaces it.
            majDetailFid();
            GLHttpRequest.PostTicketRequest.postTicket(document, new GLPostListener());
        }
        // Logging only; repeats the skip conditions above so the reason appears in the client log.
        if(client != null && ApplicationTemplate.isGL()) {
            if (!client.isFromThisEnseigne()) {
                Log_Dev.client.i(DocValidationProcess.class, "updateClientFidelityPoints", "Pas de post ticket, le client n'est pas dans la bonne enseigne");
            }
            if (!client.hasActiveFidelityAccount() && !StringUtils.isNotBlank(document.getDataAsString("numero_fidelite"))) {
                Log_Dev.client.i(DocValidationProcess.class, "updateClientFidelityPoints", "Pas de post ticket, le client n'est pas fid");
            }
        } else if(ApplicationTemplate.isGL()){
            Log_Dev.client.i(DocValidationProcess.class, "updateClientFidelityPoints", "Pas de post ticket, pas de client");
        }
    }

    /**
     * Replaces detail_fidelites with a one-element JSON array that holds the GL client id, read
     * from the column named by getContactRefInterneCol, and the loyalty number.
     */
    private void majDetailFid(){
        DetailFidelite.GLDetailFidelite detailFidelite = new DetailFidelite.GLDetailFidelite();
        detailFidelite.setIdGLClient(document.getDataAsLong(document.getContactRefInterneCol()));
        detailFidelite.setNumGLCompte(document.getDataAsString("numero_fidelite"));
        JSONArray detailFid = new JSONArray();
        detailFid.put(detailFidelite.toJson());
        document.setData("detail_fidelites", detailFid);
    }

    /**
     * A new coupons process is built on each call and run at once: onDone continues to
     * saveAndPrint, and onNoInternet hands control to the listener.
     */
    private void initCouponsManager(){
        couponsManagerProcess = new CouponsManagerProcess(document, new CouponsManagerProcess.ManageCouponsListener() {
            @Override
            public void onNoInternet() {
                onDocValidation.askInternetConnection();
            }

            @Override
            public void onDone() {
                saveAndPrint();
            }
        });
        manageCoupons();
    }


    /**
     * Public so a listener can retry after connectivity returns; it reruns the current coupons
     * process on the same document.
     */
    public void manageCoupons(){
        couponsManagerProcess.runProcess(document);
    }

    /**
     * Lets the listener finish the coupons step without a connection when the user chooses to
     * proceed offline.
     */
    public void forceCouponsNoInternet() {
        couponsManagerProcess.forceNoInternet();
    }

    /**
     * Persists according to finalizeDocResult, handles return sales, then prepares printing. A BLC
     * returns early, so only the listener's onDocValidated follows.
     */
    private void saveAndPrint() {

        switch (finalizeDocResult){
            // A BLC is saved, sent and reported as validated immediately: no ticket, credit note,
            // marketing animation or LMB JSON send.
            case blc:
                document.saveAndSend();
                onDocValidation.onDocValidated(document);
                return;
            // An already validated document is only re-saved and sent, then continues through
            // returns and printing like a new one.
            case already_validated:
                document.saveAndSend();
                break;
            case send_creation:
                // A newly validated or cancelled document is saved, then sent to the back office as
                // a creation; saveAndSend() is used when the document was already validated.
                document.doSaveOrUpdate(true);
                document.send(LMBEvent.Type.CREATE);
                break;
        }


        // For a return sale, return details are set first, then the external web service is called
        // when required. endOnDocValidated still runs afterwards through preparePrintings.
        if(document instanceof LMBVente && document.isRetour()){
            ((LMBVente)document).setDetailsRetour();
            //Envoi de la vente au web service si en cas de retour
            if(RetourWebServiceExterneProcess.getCurrent().needCheck()){
                RetourWebServiceExterneProcess.getCurrent().processEndVente(activity, onDocValidation, (LMBVente) document);
                Log_Dev.vente.i(DocValidationProcess.class, "validate", "Envoi de la vente au web service en cas de retour");
            }
        }

        preparePrintings();
    }

    /**
     * Queues the fiscal ticket, runs the extra-ticket effect, prints generated credit notes,
     * launches marketing animations and optionally posts article serials. Every branch ends in
     * endOnDocValidated.
     */
    private void preparePrintings(){
        //On place le ticket dans la queue d'impression.
        if(!document.isCancelled() && !document.isCancelling() || !document.getReglements().isEmpty()) {
            boolean eticket = document.getDataAsInt("eticket") > 0;
            boolean containsToPrint = DocQueueBuilder.getInstance().containsToPrint(document);
            // Passed to the queue as 1 when the document must be physically printed and 0
            // otherwise.
            int print = document.hasToBePrint() ? 1 : 0;

            // The ticket is queued only under active legislation, when it is not an e-ticket and
            // not already queued; for example, eticket = 1 skips queuing.
            if (Legislation.isActive() && !eticket && !containsToPrint) {
                DocQueueBuilder.getInstance().queue(document, print, true);
                Log_Dev.printers.i(DocValidationProcess.class, "validate", "Ticket placé dans la file d'attente pour impression");
            }
        }


        Log_Dev.effetArticle.d(DocValidationProcess.class, "preparePrintings", "Effet de ticket supplémentaire : document.isCancelled() : " + document.isCancelled() + " ; document.isCancelling() : " + document.isCancelling());
        //Effet de ticket supplémentaire
        if (!document.isCancelled() && !document.isCancelling()) {
            Log_Dev.effetArticle.d(DocValidationProcess.class, "preparePrintings", "Lancement de l'effet de ticket supplémentaire.");

            ArticleEffetProcessNew articleEffetProcess = ArticleEffetProcessNew.getInstance();
            articleEffetProcess.pushArticleEffet(new TicketSupplementaire(new TicketSupplementaire.UIListener() {
                @Override
                public void onParamToPrint(List<JSONObject> jsonArray) {
                    for (JSONObject json : jsonArray) {
                        Log_Dev.effetArticle.d(DocValidationProcess.class, "preparePrintings", "Impression d'un ticket supplémentaire'. JSON : " + json.toString());
                        RCSinglePrinterManager.Queue(new TicketEffetWrapper(json));
                    }
                }
            }));
            // No completion callback here, so the flow continues without waiting for this effect.
            articleEffetProcess.startForDocument(activity, LMBArticleEffetAssocie.Declenchement.vente_validation, document, null);
        }

        // Credit notes produced by the payments are printed whatever the document status,
        // including cancellations.
        for (LMBClientAvoir avoir : document.getReglements().getClientAvoirsGenerated()) {
            ClientAvoirWrapper wrapper = ClientAvoirWrapper.createAvoirWrapper(avoir, document);
            RCSinglePrinterManager.Queue(wrapper);
        }

        Log_Dev.vente.i(DocValidationProcess.class, "validate", "Lancement des AM avant l'impression d'un ticket");
        new AMValidationProcess(document).execute();

        // Serials are posted only for an active, non-cancelled sale with the octo module on.
        // Success, failure and error all end in endOnDocValidated, and failure also shows a toast.
        if (!document.isCancelled() && !document.isCancelling() && document instanceof LMBVente && ModulesHolder.isActif(LMBModule.RefModules.octo))
        {
            OctoHttpRequest.postArticleSerials((LMBVente) document, new OctoHttpRequest.OctoServiceListener() {
                @Override
                public void onDone()
                {
                    endOnDocValidated();
                }

                @Override
                public void onFail() {
                    onDocValidation.onToastErrorToDisplay(activity.getString(R.string.rfid_non_dispo));
                    endOnDocValidated();
                }

                @Override
                public void onError()
                {
                    endOnDocValidated();
                }
            });

            Log_Dev.vente.d(DocValidationProcess.class, "validate", "OctoHttpRequest postArticleSerials");
        } else {
            endOnDocValidated();
        }
    }

    /**
     * Pushes the CoffretSmartbox effect onto the shared effect process and starts it for the
     * validation trigger; the callback reports whether validation may continue.
     */
    private void lancementEffetArticle(ArticleEffetProcessNew.Callback callback) {
        ArticleEffetProcessNew articleEffetProcess = ArticleEffetProcessNew.getInstance();
        articleEffetProcess.pushArticleEffet(new CoffretSmartbox());
        articleEffetProcess.startForDocument(activity, LMBArticleEffetAssocie.Declenchement.vente_validation, document, callback);
    }

    /**
     * Under an LMB profile, queues the document's JSON ticket on a separate thread. It then
     * notifies the listener, or sends the pending mail queue when there is no listener.
     */
    private void endOnDocValidated(){
        //Envoi du ticket en JSON vers LMB
        if(ProfileHolder.isActiveProfileLMB()){
            // A sale is sent itself, an order sends its related sale, and any other type sends
            // nothing; for example, a BLC yields null and no thread is started.
            final LMDocument docToSend = (document instanceof LMBVente) ? document : (document instanceof LMBCommande ? ((LMBCommande) document).getRelatedVente() : null);
            if(docToSend != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DocumentWrapper wrapper = DocumentWrapper.createDocumentWrapper(docToSend, LMBImpression.TypeImpressions.impression, false);
                        wrapper.initJsonWrapper(activity);

                        ConnecteurManager.queueIn(wrapper, LMBEvent.Type.CREATE);
                        Log_Dev.vente.i(DocValidationProcess.class, "validate", "Envoit du ticket JSON a LMB");
                    }
                }).start();
            }
        }

        if(onDocValidation != null){
            onDocValidation.onDocValidated(document);
        } else {
            LMBResendMail.sendQueue(activity);
        }

        Log_Dev.vente.i(DocValidationProcess.class, "validate", "Fin du processus de validation");
    }
    //region UTILS
    private static List<String> addMailsToList(List<String> emails, String textMail) {
        if (StringUtils.isBlank(textMail)) return emails;

        JSONArray jsonArray = GetterUtil.getJsonArray(textMail);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                emails.add(jsonArray.getString(i));
            } catch (Exception ignored) {
            }
        }
        return emails;
    }
    //endregion

    /**
     * Ne pas oublier de mettre à jours les points fidélité du client à la fin du traitement.
     */
    private static class FidelityProgramApplicationTask extends AsyncTask<Void, Void, DetailFidelite.LMBDetailFidelite>{
        /**
         * Computes earned points in the background and applies them on the main thread by writing
         * history entries, updating the account balance and storing detail_fidelites. It then
         * saves the document and runs onTaskEnded in every case.
         */
        private LMBClient client;
        private LMDocument doc;
        private Runnable onTaskEnded;

        private FidelityProgramApplicationTask(LMBClient client, LMDocument doc, Runnable onTaskEnded) {
            this.client = client;
            this.doc = doc;
            this.onTaskEnded = onTaskEnded;
        }

        @Override
        protected DetailFidelite.LMBDetailFidelite doInBackground(Void... voids) {
            // A negative total, such as a -30.00 return, earns nothing; onPostExecute then only
            // saves and runs the callback.
            if(doc.getMontantTTC().compareTo(BigDecimal.ZERO) < 0){
                return null;
            }

            LMBFideliteCompteClient compteFidelite = client.getCompteFidelite();
            LMBFideliteProgramme programme = compteFidelite.getProgramme();
            // Without a programme the result is null and the document gets no loyalty detail.
            if(programme != null) {
                DetailFidelite.LMBDetailFidelite detailFidelite = new DetailFidelite.LMBDetailFidelite(programme);
                FideliteAcquisitionRule rule = programme.getAcquisitionRule();
                // Without an acquisition rule the detail is still returned, but no earned points
                // are set on it.
                if(rule != null) {
                    detailFidelite.setEarnPoints(rule.getAcquisitionResumeFor(doc).getWonPoints());
                } else {
                    Log_Dev.client.w(DocValidationProcess.class, "FidelityProgramApplicationTask", "acquisitionRule null, programme id " + programme.getKeyValue());
                }
                return detailFidelite;
            } else {
                Log_Dev.client.w(DocValidationProcess.class, "FidelityProgramApplicationTask", "programme null, compte id " + compteFidelite.getKeyValue());
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, using its detail or null.
         */
        @Override
        protected void onPostExecute(DetailFidelite.LMBDetailFidelite detailFidelite) {
            if(detailFidelite != null) {
                BigDecimal montantHT = doc.getMontantHT();
                BigDecimal montantTTC = doc.getMontantTTC();
                String origineType = doc.getSourceType();
                long idVendeur = doc.getIdVendeur();
                List<Remise> remiseFid = doc.getRemises(Remise.Origine.REMISE_FIDELITE);
                BigDecimal remiseFidHt = BigDecimal.ZERO;
                BigDecimal remiseFidTtc = BigDecimal.ZERO;
                BigDecimal usedPoints = doc.getNbUsedPoints();
                BigDecimal earnPoints = GetterUtil.getBigDecimal(detailFidelite.getEarnPoints());

                LMBFideliteCompteClient compteClient = client.getCompteFidelite();
                // Only the first loyalty discount found on the document is recorded in the history
                // entries.
                if(!remiseFid.isEmpty()) {
                    Remise.RemiseFidelite remise = (Remise.RemiseFidelite) remiseFid.get(0);
                    remiseFidHt = remise.getMontantHT();
                    remiseFidTtc = remise.getMontantTTC();
                }
                // Earned points create a positive history entry and are added to the account
                // balance before it is saved.
                if(earnPoints.compareTo(BigDecimal.ZERO) != 0) {
                    //Le client a gagné des points.
                    LMBFideliteHisto histo = new LMBFideliteHisto(
                            compteClient,
                            earnPoints,
                            montantHT,
                            montantTTC,
                            remiseFidHt,
                            remiseFidTtc,
                            idVendeur,
                            origineType, doc.getKeyValue(), "");
                    histo.save();

                    compteClient.addFidelityPoints(earnPoints);
                    compteClient.save();
                }
                detailFidelite.setBurnPoints(usedPoints);
                // Consumed points create a negated history entry labelled with the amount; for
                // example, 150 used points give -150 labelled CONSO-150.
                if(usedPoints.compareTo(BigDecimal.ZERO) != 0) {
                    //Le client a consommé des points
                    LMBFideliteHisto histo = new LMBFideliteHisto(
                            compteClient,
                            usedPoints.negate(),
                            montantHT,
                            montantTTC,
                            remiseFidHt,
                            remiseFidTtc,
                            idVendeur,
                            origineType, doc.getKeyValue(), "CONSO-" + usedPoints.toPlainString());
                    histo.save();
                }
                // The balance is read after earned points were added, so it reflects this sale's
                // gain.
                detailFidelite.setNewSolde(compteClient.getNbFidelityPoints());

                JSONArray detailFid = new JSONArray();
                detailFid.put(detailFidelite.toJson());
                Log_Dev.client.d(DocValidationProcess.class, "onPostExecute", "detail fidélité : " + detailFid.toString());
                doc.setData("detail_fidelites", detailFid);
            }
            // The document is saved and the next step runs even when no loyalty detail was
            // produced.
            doc.save();
            onTaskEnded.run();
        }
    }

    /**
     * Every GL post outcome continues to coupons. Only success replaces detail_fidelites with the
     * service's detail; on failure or when there is no account, the detail set by majDetailFid
     * stays.
     */
    private class GLPostListener implements GLHttpRequest.CompteFidelityRequest.GLPostTicketListener {

        @Override
        public void onFailed(int errorCode, String msg) {
            initCouponsManager();
        }

        @Override
        public void onNoAccount() {
            initCouponsManager();
        }

        @Override
        public void onSuccess(DetailFidelite.GLDetailFidelite detailFidelite) {
            JSONArray detailFid = new JSONArray();
            detailFid.put(detailFidelite.toJson());
            document.setData("detail_fidelites", detailFid);
            initCouponsManager();
        }
    }

    /**
     * Receives the finalize result back on the main thread.
     */
    private interface FinalizeDocListener{
        void onDocFinalized(FinalizeDocResult result);
    }

    /**
     * Decides how the document is finalized in the background and reports the result through its
     * listener.
     */
    private static class FinalizeDocAsync extends RCAsyncTask<Void, Void, FinalizeDocResult>{

        private LMDocument document;
        private DocIntention intention;
        private FinalizeDocListener listener;
        FinalizeDocAsync(LMDocument document, DocIntention intention, FinalizeDocListener listener) {
            super("Validation du document");
            this.document = document;
            this.intention = intention;
            this.listener = listener;
        }

        @Override
        protected FinalizeDocResult doInBackground(Void... voids) {
            // Extra parameters are refreshed before the status checks so they see the current
            // document state.
            document.refreshExtraParams();
            Log_Dev.vente.d(DocValidationProcess.class, "FinalizeDocAsync.doInBackground", "RefreshExtraParams : OK");

            //Check si le document est deja validé, auquel cas on le sauve tranquillou.
            if (document.isValidated()) {
                Log_Dev.vente.d(DocValidationProcess.class, "validate", "Vente déjà validée");
                return FinalizeDocResult.already_validated;
            }

            if (intention == DocIntention.ANNULATION) {

                document.cancel();
                Log_Dev.vente.d(DocValidationProcess.class, "validate", "Vente annulée");

                return FinalizeDocResult.send_creation;
            } else {

                document.validate();
                Log_Dev.vente.d(DocValidationProcess.class, "validate", "Document validé");

                // A BLC returns before the closure check, so CLOTURATION never closes a BLC.
                if(document instanceof LMBBlc) {
                    return FinalizeDocResult.blc;
                }

                // Closure happens only after a successful validate call, and the result stays
                // send_creation.
                if(intention == DocIntention.CLOTURATION){
                    document.cloturerCommande();
                }

            }

            return FinalizeDocResult.send_creation;
        }

        /**
         * Hands the result to the listener on the main thread, where the rest of the flow
         * continues.
         */
        @Override
        protected void onPostExecute(FinalizeDocResult finalizeDocResult) {
            listener.onDocFinalized(finalizeDocResult);
        }
    }
}
