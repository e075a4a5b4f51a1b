/*
 * Builds an article return from a reference to a source sale through a chain of asynchronous
 * steps: finding the sale and its client, checking the return deadline, running an external
 * control, then comparing the sale's client with the current document. Each step reports through a
 * callback that starts the next one, and any step that stops the chain sets a flag on the shared
 * RetourResult and hands it to the listener. Once the checks pass, one return line per
 * still-returnable source line is built on a worker thread and passed to listener.executeRetour,
 * where the caller sets quantities and return motives. The caller must then call onRetourExecuted,
 * which adjusts discounts, places the lines in the current or a new sale, saves it and reports
 * success. The fields carry state between these steps, so onRetourExecuted relies on the earlier
 * chain having filled venteSource, elClient, docLinesRetour and detailsRetour.
 */
package fr.zalritia.core.process.retourArticle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMBVentesMotifsRetour;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.model.document.details.DetailsRetour;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Process de création d'un retour d'article
 */
public class RetourCreateProcess {

    /**
     * One result object is shared by every step; flags accumulate on it and the same instance is
     * passed to each listener.onResult call.
     */
    private RetourResult result = new RetourResult();
    private Client elClient;
    /**
     * venteLocal comes from GetVenteSource and may be null; it is only read in setDetailsRetour to
     * reattach the origin line held in the local copy.
     */
    private LMBVente venteSource, venteLocal;
    /**
     * requestNewVente becomes true only when the user answers yes in the different-client case,
     * and it makes createVenteRetour open a new sale instead of reusing the current one;
     * modeDegrade is copied into each line's details_retour JSON and into the sale's volatile
     * data.
     */
    private boolean requestNewVente = false, modeDegrade;
    /**
     * One holder per source line. The same list is handed to the listener in executeRetour, so the
     * quantities and motives set there are read back in onRetourExecuted, which also removes
     * entries from it.
     */
    private List<DocLinesHolder> docLinesRetour;
    private LMBVente venteRetour;
    /**
     * Set from a successful external control and serialized into every return line in
     * addDocLinesRetourToDoc.
     */
    private DetailsRetour detailsRetour;

    private IRetourCreateProcess listener;

    /**
     * Package-private; callers outside the package obtain an instance through create.
     */
    RetourCreateProcess() {

    }

    /**
     * The chain starts at once. The instance is returned so the caller can later call
     * onRetourExecuted on it.
     */
    public static RetourCreateProcess create(final String reference, final IRetourCreateProcess listener) {

        Log_Dev.retourArticle.i(RetourCreateProcess.class, "create", "Retour d'article - DEBUT");
        final RetourCreateProcess retourCreateProcess = new RetourCreateProcess();
        retourCreateProcess.start(reference, listener);
        return retourCreateProcess;
    }

    private void start(String reference, final IRetourCreateProcess listener) {

        this.listener = listener;
        listener.showProgress(CommonsCore.getContext().getString(R.string.recherche_vente));
        GetVenteSource.start(reference, new GetVenteSource.IGetVente() {
            @Override
            public void onResult(final LMBVente vente, final LMBVente pVenteLocal, final boolean pModeDegrade) {

                if(vente != null) {
                    venteSource = vente;
                    ClientUtils.loadClientFromDoc(venteSource, new ClientUtils.loadClientListener() {
                        @Override
                        public void onClientLoaded(Client client) {
                            elClient = client;
                            venteLocal = pVenteLocal;
                            modeDegrade = pModeDegrade;
                            // A source sale with nothing left to return ends the process with
                            // aucunArticleRetour set, before any deadline or control check.
                            if(!vente.hasAnyRetournableArticle(true)){
                                result.aucunArticleRetour = true;
                                listener.onResult(result);
                            } else {
                                checkDelaiRetour();
                            }
                        }

                        // On client load failure a toast is shown and progress is hidden;
                        // listener.onResult is not called, as the result has no outcome yet.
                        @Override
                        public void onError(final String message) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(listener.getContext(), message, Toast.LENGTH_LONG).show();
                                    listener.hideProgress();
                                }
                            });
                        }
                    },true);
                } else {
                    // Without a source sale, nothing else runs; the result only carries
                    // venteSourceNotFound.
                    result.venteSourceNotFound = true;
                    listener.hideProgress();
                    listener.onResult(result);
                }
            }
        });

    }

    private void checkDelaiRetour() {
        CheckDelaiRetour.start(venteSource, new CheckDelaiRetour.ICheckDelaiRetour() {
            @Override
            public void onSuccess(boolean isHorsDelai, Date dateMax) {
                // Being past the deadline is only recorded on the result; the chain goes on to the
                // external control either way.
                result.isHorsDelai = isHorsDelai;
                controleExterne();
            }
        });
    }

    private void controleExterne() {
        // Progress messages from the control are forwarded to the listener. On failure the chain
        // stops with the control's result stored on the result; on success its detailsRetour is
        // kept and any non-blank message is shown before the client check.
        ControleExterne.start(null, venteSource, new ControleExterne.IControleExterne() {
            @Override
            public void progress(String message) {
                listener.showProgress(message);
            }

            @Override
            public void onResult(ControleExterne.ResultControleExterne controleExterne) {
                result.controleExterne = controleExterne;
                if(controleExterne.success) {
                    detailsRetour = controleExterne.detailsRetour;
                    if(StringUtils.isNotBlank(controleExterne.getMessage())){
                        listener.showMessage(controleExterne.getMessage());
                    }
                    checkSameClient();
                } else {
                    listener.hideProgress();
                    listener.onResult(result);
                }
            }
        });
    }

    private void checkSameClient() {
        // Compares the current document with the source sale. There are three outcomes: nothing to
        // do builds the lines directly, a new client attaches the source client first, and a
        // different client needs the user's answer.
        CheckSameClient.start(DocHolder.getInstance().getNonNullCurrentDoc(), venteSource, new CheckSameClient.ICheckSameClient() {
            @Override
            public void onNothingToDo() {
                executeRetour();
            }

            @Override
            public void onDifferentClient() {
                Log_Dev.retourArticle.i(RetourCreateProcess.class, "create", "Client différent entre la vente en cours et la vente source");
                result.clientDifferent = true;
                // The user's answer and the client load can arrive in either order, and whichever
                // comes second continues the chain. The initializer asks the user as soon as the
                // listener is created. A "no" ends the process with clientDifferent set. A "yes"
                // sets requestNewVente. If the answer is "yes" first, next only shows progress and
                // the later load calls next again, which now proceeds. If the load comes first,
                // next does nothing until the "yes" arrives.
                ClientUtils.loadClientFromDoc(venteSource, new ClientUtils.loadClientListener() {
                    private boolean clientFound = false;
                    private Boolean miseEnAttente = null;
                    {
                        listener.onDifferentClient(new Utils.BooleanListener() {
                            @Override
                            public void run(boolean param) {
                                requestNewVente = miseEnAttente = param;
                                if(miseEnAttente){
                                    next();
                                } else {
                                    listener.hideProgress();
                                    listener.onResult(result);
                                }
                            }
                        });
                    }
                    @Override
                    public void onClientLoaded(Client client) {
                        // A load that arrives after a "no" is ignored, so no newClient is recorded
                        // and the chain does not restart.
                        if(miseEnAttente == null || miseEnAttente){
                            clientFound = true;
                            loadClientSource(client);
                            next();
                        }
                    }
                    private void next() {
                        if(!clientFound){
                            listener.showProgress(CommonsCore.getContext().getString(R.string.association_client));
                        } else {
                            if(miseEnAttente != null && miseEnAttente){
                                checkRequestNewVente();
                            }
                        }
                    }
                });
            }

            @Override
            public void onNewClient() {
                // Shows progress while the source client loads, records it as newClient, then
                // builds the lines without asking the user.
                listener.showProgress(CommonsCore.getContext().getString(R.string.association_client));
                ClientUtils.loadClientFromDoc(venteSource, new ClientUtils.loadClientListener() {
                    @Override
                    public void onClientLoaded(Client client) {
                        loadClientSource(client);
                        executeRetour();
                    }
                });
            }

            private void loadClientSource(Client client) {
                // ClientSource falls back to data on the source sale when the loaded client is
                // null.
                result.newClient = new ClientSource(venteSource, client);
            }
        });
    }

    /**
     * Both branches lead to executeRetour. The choice between reusing the current sale and opening
     * a new one is made later in createVenteRetour from requestNewVente.
     */
    private void checkRequestNewVente() {
        if(requestNewVente) {
            executeRetour();
        } else {
            ApplicationTemplate.isGL();
            executeRetour();
        }
    }

    private void executeRetour() {
        // Building lines runs on a worker thread, and the listener calls are posted to the main
        // looper because they drive the UI.
        fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(getClass(), "executeRetour", new Runnable() {
            @Override
            public void run() {
                createDocLinesRetour();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.hideProgress();
                        listener.executeRetour(docLinesRetour, result);
                    }
                });
            }
        });
    }

    private void createDocLinesRetour() {
        docLinesRetour = new ArrayList<>();
        // Iterates over a copy of the source sale's content list, so the sale's own list is not
        // traversed while return lines are created.
        for(LMBDocLineVente li : new ArrayList<>(venteSource.getContentList())) {
            LMBDocLineVente liRetour = li.createDocLineRetour();
            docLinesRetour.add(new DocLinesHolder(li, liRetour));
        }

        for (Iterator<DocLinesHolder> iterator = docLinesRetour.iterator(); iterator.hasNext(); ) {
            DocLinesHolder docLinesHolder = iterator.next();

            if(DocHolder.getInstance().isVente()) {
                for (LMBDocLineVente docLine : (List<LMBDocLineVente>) DocHolder.getInstance().getContentList()) {
                    if(!docLine.isRetour()){
                        continue;
                    }
                    BigDecimal reMiseQte = BigDecimal.ZERO;
                    DetailsQte detailsQte = docLine.getDetailsQte();
                    if(detailsQte != null && detailsQte.getOrigine().equals(DetailsQte.Origine.RETOUR)){
                        for(DetailsQte.InstanceRetour retour : detailsQte.getRetourList()) {
                            if (retour.getUuidLm().equals(docLinesHolder.docLineOrigine.getLmUuid())) {
                                reMiseQte = reMiseQte.add(retour.getQte());
                            }
                        }
                    }
                }
            }
            // An origin line whose already-returned quantity reaches its sold quantity is dropped,
            // since nothing remains to return. Example: sold 3 and returned 3 means the line is
            // removed. Sold 3 and returned 1 means the line stays and 1 is added to its return
            // line's quantity.
            if(docLinesHolder.docLineOrigine.getQteRetour().compareTo(docLinesHolder.docLineOrigine.getQuantity()) >= 0){
                iterator.remove();
            } else if(docLinesHolder.docLineOrigine.getQteRetour().compareTo(BigDecimal.ZERO) > 0){
                docLinesHolder.docLineRetour.setQuantity(docLinesHolder.docLineRetour.getQuantity().add(docLinesHolder.docLineOrigine.getQteRetour()));
            }
        }
    }

    /**
     * Called by the caller after it has filled quantities and motives on the holders from
     * executeRetour. When motive management is on and a returned line lacks a motive, checkMotifs
     * reports and nothing is changed. Otherwise the worker runs its steps in a fixed order:
     * quantities and discounts are set before the lines join the sale, and the sale must exist
     * before setClient and the line additions.
     */
    public void onRetourExecuted() {

        if(RoverCashVariableInstance.GESTION_MOTIFS_RETOUR.get() && !checkMotifs()){
            return;
        }

        listener.showProgress(null);
        fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(getClass(), "onRetourExecuted", new Runnable() {
            @Override
            public void run() {
                setQuantityDocLinesToReturn();
                createVenteRetour();
                venteRetour.setClient(elClient, true);
                setDetailsRetour();
                addDocLinesRetourToDoc();
                finish();
            }

            /**
             * Vérifie les lignes à retourner et appose la quantité résultate sur elles
             */
            private void setQuantityDocLinesToReturn() {
                for (Iterator<DocLinesHolder> iterator = docLinesRetour.iterator(); iterator.hasNext(); ) {
                    DocLinesHolder docLinesHolder = iterator.next();
                    // Holders left at zero quantity are removed from the shared list, so the
                    // motive details, sale lines and saving only concern lines actually returned.
                    if(docLinesHolder.qte.compareTo(BigDecimal.ZERO) == 0){
                        iterator.remove();
                        continue;
                    }

                    LMBDocLineVente docLineRetour = docLinesHolder.docLineRetour;

                    if (docLineRetour.haveRemiseLigne()) {
                        for (Remise remiseDocLine : docLineRetour.getRemises(RemiseInstanceType.ligne)) {
                            // Each line discount is spread per sold unit and then scaled to the
                            // returned quantity. Example: 6 TTC over 3 sold units with 2 returned
                            // gives 6/3 = 2, times 2 = 4, stored as a fixed amount of -4 for
                            // quantity 2. abs().negate() keeps the value negative whatever the
                            // sign of qte.
                            BigDecimal remiseRetour = Arrondis.divide(remiseDocLine.getMontantTTC(), docLinesHolder.docLineOrigine.getQuantity());
                            remiseRetour = Arrondis.multiply(remiseRetour, docLinesHolder.qte);
                            remiseDocLine.setValue(remiseRetour.abs().negate());
                            remiseDocLine.setType(Remise.Type.MONTANT);
                            remiseDocLine.setQte(docLinesHolder.qte.abs());
                        }
                    }

                    // Each global discount becomes a line discount on the return line. A
                    // percentage is turned into an amount: its TTC total is divided by the sold
                    // quantity and multiplied by the returned quantity. A fixed amount is
                    // multiplied by the returned quantity, so 1.5 with qte -2 gives -3. The global
                    // list is then cleared, so the discount remains only as line discounts.
                    if (docLineRetour.haveRemiseGlobale()) {
                        for(Remise remiseDocLine : docLineRetour.getRemises(RemiseInstanceType.globale)){
                            Remise remiseClone = remiseDocLine.getCopie();

                            //Vérification du type de la remise
                            if (remiseDocLine.isRemisePercent()) {
                                remiseClone.setType(Remise.Type.MONTANT);
                                BigDecimal valueHT = Arrondis.divide(remiseDocLine.getMontantTTC(), docLinesHolder.docLineOrigine.getQuantity());
                                remiseClone.setValue(Arrondis.multiply(valueHT, docLinesHolder.qte.abs()).negate());

                            } else {
                                BigDecimal value = Arrondis.multiply(remiseDocLine.getValue(), docLinesHolder.qte.abs());
                                remiseClone.setValue(value.negate());
                            }

                            docLineRetour.addRemise(RemiseInstanceType.ligne, remiseClone);
                        }
                        docLineRetour.setRemises(RemiseInstanceType.globale, new ArrayList<Remise>());
                    }

                    // The quantity is set last, because the discount formulas above read the
                    // origin line's quantity together with the holder's qte.
                    docLineRetour.setQuantity(docLinesHolder.qte);
                }
            }

            private void createVenteRetour() {
                LMDocument currentDoc =  DocHolder.getInstance().getCurrentDoc();
                // The current document is reused only when no new sale was requested and it is an
                // LMBVente sale. Otherwise the current document is set waiting and cleared, and a
                // new sale from ModelBridge is registered with DocHolder.
                if(!requestNewVente && currentDoc != null && DocHolder.getInstance().isVente() && currentDoc instanceof LMBVente) {
                    venteRetour = (LMBVente) DocHolder.getInstance().getCurrentDoc();
                } else {
                    DocHolder.getInstance().setWaiting();
                    DocHolder.getInstance().clearCurrentDoc();
                    venteRetour = ModelBridge.getInstance().newVente();
                    DocHolder.getInstance().requestNewDocument(venteRetour);
                }
            }

            private void setDetailsRetour() {

                //Il nous faut une instance par docLine
                for(DocLinesHolder holder : docLinesRetour) {
                    // The motive id is passed as is; checkMotifs only rejects ids of zero or below
                    // when motives are managed and configured.
                    long id = holder.getIdMotifRetour();

                    DetailsQte.InstanceRetour instanceRetour = new DetailsQte.InstanceRetour(venteSource, holder.docLineOrigine, holder.docLineRetour, id);
                    // Each return line gets its own DetailsQte of origin RETOUR with a single
                    // instance linking the source sale, the origin line and the return line, and
                    // is saved right away. That RETOUR origin is what createDocLinesRetour looks
                    // for on lines of the current sale.
                    holder.docLineRetour.setDetailsQte(new DetailsQte(DetailsQte.Origine.RETOUR, new ArrayList<>(Arrays.asList(instanceRetour))));
                    holder.docLineRetour.updateRowInDatabase();

                    if (venteLocal != null) {
                        //On rattache la ligne d'origine présente dans la vente locale à cette vente.
                        LMBDocLineVente lineLocal = venteLocal.getDocLineWithUUID(holder.docLineOrigine.getLmUuid());
                        if (lineLocal != null) {
                            lineLocal.setDocument(venteLocal);
                        }
                    }
                }
            }

            private void addDocLinesRetourToDoc() {
                for(Iterator<DocLinesHolder> iterator = docLinesRetour.iterator(); iterator.hasNext();) {
                    DocLinesHolder docLinesHolder = iterator.next();
                    LMBDocLineVente docLineRetour = docLinesHolder.docLineRetour;
                    // The JSON is rebuilt from the same detailsRetour for every line, with
                    // mode_degrade added before it is stored under details_retour.
                    JSONObject object = DetailsRetour.toJson(detailsRetour);
                    fr.zalritia.tpe.utils.Utils.JSONUtils.put(object, "mode_degrade", Boolean.valueOf(modeDegrade));
                    docLineRetour.setData("details_retour", object.toString());
                    LMDocument.SourceAddArticle sourceAddArticle = new LMDocument.SourceAddArticle();
                    sourceAddArticle.setMotifRecherche("RETOUR");
                    docLineRetour.addSource(sourceAddArticle);
                    // Each callback outcome is only logged here; ADDED_HAS_OPTIONS answers true.
                    venteRetour.addDocLineStdImpl(docLineRetour, new OnResultAddDocLine("RetourCreateProcess - addDocLinesRetourToDoc") {
                        @Override
                        public void ADDED(LMBDocLineWithCarac docLineWithCarac) {
                            Log_Dev.retourArticle.i(RetourCreateProcess.class, "addDocLinesRetourToDoc", "Ajout de la ligne de retour "+docLineRetour.getLibelle()+", résultat : ADDED");
                        }

                        @Override
                        public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject articleLinkedObject, BigDecimal coeff, LMBDocLineWithCarac docLineWithCarac) {
                            Log_Dev.retourArticle.i(RetourCreateProcess.class, "addDocLinesRetourToDoc", "Ajout de la ligne de retour "+docLineRetour.getLibelle()+", résultat : DONE_MANAGE_ASSOCIATED_ARTICLES");
                        }

                        @Override
                        public void UPDATED(LMBDocLineWithCarac docLineWithCarac) {
                            Log_Dev.retourArticle.i(RetourCreateProcess.class, "addDocLinesRetourToDoc", "Ajout de la ligne de retour "+docLineRetour.getLibelle()+", résultat : DONE_MANAGE_ASSOCIATED_ARTICLES");
                        }

                        @Override
                        public boolean ADDED_HAS_OPTIONS(LMBDocLineWithCarac docLineWithCarac) {
                            Log_Dev.retourArticle.i(RetourCreateProcess.class, "addDocLinesRetourToDoc", "Ajout de la ligne de retour "+docLineRetour.getLibelle()+", résultat : DONE_MANAGE_ASSOCIATED_ARTICLES");
                            return true;
                        }
                    });
                }
            }

            private void finish() {
                // After the sale is linked to its source and saved, marketing animations are
                // checked with the contact trigger when a client is set. Success is then posted to
                // the main thread.
                venteRetour.setDataVolatile("mode_degrade", modeDegrade);
                venteRetour.addVenteSource(venteSource);
                venteRetour.doSaveOrUpdate();

                if(venteRetour.getClient() != null) {
                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.contact, "Retour finish with client added");
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.success = true;
                        listener.hideProgress();
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    private boolean checkMotifs(){
        // The flag is reset first, so a failed check from an earlier call does not linger once
        // motives are complete.
        result.motifRetourEmpty = false;
        // With no motives configured, the check always passes. Otherwise the first holder that has
        // a non-zero quantity and a motive id of zero or below sets motifRetourEmpty, reports on
        // the main thread and returns false. Zero-quantity holders are never checked.
        if(LMBVentesMotifsRetour.getMotifs().isEmpty()){
            return true;
        } else {
            for (DocLinesHolder holder : docLinesRetour) {
                if (holder.getQte().compareTo(BigDecimal.ZERO) != 0 && holder.getIdMotifRetour() <= 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            result.motifRetourEmpty = true;
                            listener.hideProgress();
                            listener.onResult(result);
                        }
                    });
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Every call from the worker threads reaches the listener through a post to the main looper.
     * onRetourExecuted calls showProgress with null.
     */
    public interface IRetourCreateProcess {

        void showProgress(String s);

        void hideProgress();

        Context getContext();

        void onResult(RetourResult result);

        void executeRetour(List<DocLinesHolder> docLinesRetour, RetourResult result);

        void onDifferentClient(Utils.BooleanListener booleanListener);

        void showMessage(String message);
    }

    /**
     * Describes the source sale's client for display. When no loaded client is given, it is
     * rebuilt from the sale itself.
     */
    public static class ClientSource {
        private Client client;

        public ClientSource(LMBVente venteSource, Client client) {
            this.client = client;
            if(client == null){
                load(venteSource);
            }
        }

        /**
         * Takes the sale's client, or a new GLClient or LMBClient when it has none, then copies in
         * the internal ref, loyalty number and client id found on the sale. The full name falls
         * back through nom_client, then the internal ref, then the loyalty number, then the id.
         * Example: with no nom_client and no internal ref but a loyalty number, the loyalty number
         * becomes the full name.
         */
        private void load(LMBVente vente){
            client = vente.getClient();
            if(client == null){
                if (ApplicationTemplate.isGL()) {
                    client = new GLClient();
                }else {
                    client = new LMBClient();
                }
            }

            String clientLibelle = vente.getDataAsString("nom_client");
            String refInterne = vente.getContactRefInterne();
            if(StringUtils.isNotBlank(refInterne)){
                client.setRef_interne(refInterne);
                client.setData("ref_interne", refInterne);
                if (StringUtils.isBlank(clientLibelle)) {
                    clientLibelle = refInterne;
                }
            }
            String numFidelite = vente.getDataAsString("numero_fidelite");
            if(StringUtils.isNotBlank(numFidelite)){
                client.setNum_fidelite(numFidelite);
                client.setData("num_fidelite", numFidelite);
                client.setData("numero_carte_fidelite", numFidelite);
                if (StringUtils.isBlank(clientLibelle)) {
                    clientLibelle = numFidelite;
                }
            }
            long idClient = vente.getIdClient();
            if(idClient > 0) {
                client.setData("id_client", idClient);
                if (StringUtils.isBlank(clientLibelle)) {
                    clientLibelle = String.valueOf(idClient);
                }
            }

            client.setNom_complet(clientLibelle);
        }

        /**
         * Returns an empty string when there is no client.
         */
        public String getLibelle() {
            if(client != null){
                return client.getNom_complet();
            } else {
                return "";
            }
        }
    }
}
