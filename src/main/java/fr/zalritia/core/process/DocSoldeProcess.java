/*
 * Settles a document by running a fixed chain of steps on a worker thread and reporting the
 * outcome to a listener on the main thread. Each step extends ThreadSoldeProcess; the runner
 * removes steps in list order, runs each through doExecute, and stops at the first one whose
 * result is false. The steps check a sales return, consume credit-note payments, debit
 * customer-wallet payments one by one, and trigger item effects once nothing remains to pay. Steps
 * reach the user only through the listener's onWait, onError and message callbacks, and use its
 * activity to resolve resource strings.
 */
package fr.zalritia.core.process;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.RemboursementPorteMonnaie;
import fr.zalritia.core.process.retourArticle.CheckLinesAlreadyReturned;
import fr.zalritia.core.process.retourArticle.ControleExterne;
import fr.zalritia.core.process.retourArticle.GetVentesSources;
import fr.zalritia.core.process.retourArticle.RetourUtils;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances are built only through the static start method, and each one runs its step list a
 * single time.
 */
public class DocSoldeProcess {

    /**
     * Steps are removed as they run, so the list is consumed and cannot be replayed on the same
     * instance.
     */
    private List<ThreadSoldeProcess> process = new ArrayList<>();
    /**
     * Shared by every step: they read its payments and amounts, and the wallet step can cancel a
     * payment on it and save it.
     */
    private LMDocument document;
    /**
     * Receives wait messages, errors and the final onEnd or onCancel, and supplies the Activity
     * used for resource strings.
     */
    private DocSoldeProcess.IDocSoldeProcess listener;

    private DocSoldeProcess(LMDocument document, DocSoldeProcess.IDocSoldeProcess listener) {
        this.document = document;
        this.listener = listener;

        // Order matters: the return is checked first, so a refused return consumes no credit note,
        // then credit notes are consumed, then wallet debits are made, and item effects are
        // triggered last, only once the document is fully paid.
        process.add(new ControleRetourProcess());
        process.add(new BurnAvoirsProcess());
        process.add(new SoldePorteMonnaieProcess());
        process.add(new ArticleEffetProcess());
    }

    /**
     * Returns as soon as the loop has been handed to Utils.ThreadUtils.createAndStart; the caller
     * learns the result only through onEnd or onCancel.
     */
    public static void start(LMDocument document, DocSoldeProcess.IDocSoldeProcess listener) {
        new DocSoldeProcess(document, listener).start();
    }

    private void start() {
        String caller = "start";
        Utils.ThreadUtils.createAndStart(getClass(), caller, new Runnable() {
            @Override
            public void run() {
                // The loop calls doExecute one step at a time, so it relies on doExecute returning
                // only after that step has called end.
                while (!process.isEmpty()) {
                    // The step is removed before it runs, so after a failure the steps still in
                    // the list are simply never executed.
                    ThreadSoldeProcess p = process.remove(0);
                    if (!p.doExecute()) {
                        // Returning right after cancel keeps end from also being called, so the
                        // listener gets either onCancel or onEnd for one run, not both.
                        cancel();
                        return;
                    }

                }
                // Reached only when every step reported success, including steps that skipped
                // their work, such as a non-return sale in the return check.
                end();
            }
        });
    }

    private void end(){
        // The loop runs off the UI thread, so the listener callback is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEnd();
            }
        });
    }

    private void cancel(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /**
     * Callbacks the steps use to reach the user; every method except getActivity and message has a
     * default that does nothing or cancels.
     */
    public interface IDocSoldeProcess {
        Activity getActivity();

        default void onCancel(){

        }

        default void onEnd(){

        }

        /**
         * Steps call onWait(null) to clear the waiting message before they finish or show a
         * dialog.
         */
        default void onWait(String message){

        }

        void message(String title, String message, Runnable onClose);

        /**
         * The default implementation calls listener.cancel() at once, so a listener that does not
         * override onError turns every error into a cancelled step. A null retry label is passed
         * where the step offers no retry action.
         */
        default void onError(String title, String message, String retry, String no_action, DocSoldeProcess.IDocSoldeProcess.IOnErrorArticleEffet listener) {
            listener.cancel();
        }

        /**
         * Handed to onError: action is the retry path, and cancel ends the failing step, returning
         * a boolean that the caller decides how to use.
         */
        interface IOnErrorArticleEffet {
            default void action() {
            }

            default boolean retryOnClose() {
                return true;
            }

            boolean cancel();
        }
    }


    public interface UIDocSoldeProcess {
        void onCancel();
        void onEnd(boolean reload);
        void refresh();
    }

    /**
     * doRun may finish asynchronously, but every path through it must eventually call end, because
     * end is the only place the lock object is released.
     */
    private abstract static class ThreadSoldeProcess {
        private LockableObject lockableTask;

        public final boolean doExecute() {
            // The boolean that decides whether the chain continues is the cast result of
            // LockableObject.start.
            return (boolean) LockableObject.start(new LockableObject.ILocked() {
                @Override
                public void run(LockableObject self) {
                    // The lock object is stored before doRun so that end, called later from any
                    // callback, can release it.
                    lockableTask = self;
                    doRun();
                }
            });
        }

        protected final void end(boolean success) {
            // Passes the step's success flag to release; this fails with a null lockableTask if
            // called before doExecute has run.
            lockableTask.release(success);
        }

        protected abstract void doRun();
    }

    /**
     * Collects the credit-note payments on the document and hands them to
     * LMBClientAvoir.burnAvoirsClient in one call.
     */
    private class BurnAvoirsProcess extends DocSoldeProcess.ThreadSoldeProcess {
        private List<ReglementAvoir.AvoirUse> avoirs = new ArrayList<>();

        @Override
        public void doRun() {
            Reglements reglements = document.getReglements();
            // The list is rebuilt on every run, so only the payments present at that moment are
            // used.
            avoirs = new ArrayList<>();
            for (Reglement reglement : reglements.getList()) {
                if (reglement instanceof ReglementAvoir.AvoirUse) {
                    avoirs.add((ReglementAvoir.AvoirUse) reglement);
                }
            }

            LMBClientAvoir.burnAvoirsClient(document, avoirs, new LMBClientAvoir.AvoirsUseResult() {
                @Override
                public void onFinished(List<LMBClientAvoir.ResultAvoirUse> list) {
                    // The per-credit-note results are not inspected, so this step always reports
                    // success once burning finishes.
                    end(true);
                }

                @Override
                public void onModeDegrade(LMBClientAvoir avoir, fr.zalritia.core.utils.Utils.BooleanListener listener) {
                    // Degraded mode is always accepted by answering true, so an unreachable
                    // credit-note service does not stop the chain.
                    listener.run(true);
                }
            });
        }

    }

    // === GESTION DES RETOUR ARTICLES =============================================================

    private class ControleRetourProcess extends DocSoldeProcess.ThreadSoldeProcess {

        @Override
        protected void doRun() {
            // Runs only for sales that are returns and are not being cancelled; every other
            // document passes straight through with end(true).
            Log_Dev.retourArticle.i(DocSoldeProcess.ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - DEBUT");

            if (!(document instanceof LMBVente)) {
                end(true);
                Log_Dev.retourArticle.i(DocSoldeProcess.ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document n'est pas une vente");
                return;
            }

            LMBVente vente = (LMBVente) document;
            if (!vente.isRetour()) {
                end(true);
                Log_Dev.retourArticle.i(DocSoldeProcess.ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document n'est pas un retour");
                return;
            }

            if (vente.isCancelling() || vente.isCancelled()) {
                end(true);
                Log_Dev.retourArticle.i(DocSoldeProcess.ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document est en cours d'annulation");
                return;
            }

            listener.onWait(CommonsCore.getResourceString(listener.getActivity(), R.string.doc_solde_process_validate_return));
            // GetVentesSources and CheckLinesAlreadyReturned return their results directly, which
            // is acceptable here because doRun runs on the worker thread.
            List<LMBVente> factures_sources = GetVentesSources.start(vente);
            CheckLinesAlreadyReturned checkController = CheckLinesAlreadyReturned.start(vente, factures_sources);
            if (!checkController.isSuccess()) {
                // No retry label is given, so the user can only cancel; cancel ends the step with
                // false, which stops the chain before any credit note is burned.
                listener.onError(CommonsCore.getResourceString(listener.getActivity(), R.string.alert), checkController.getMessage(listener.getActivity()), null, null, new DocSoldeProcess.IDocSoldeProcess.IOnErrorArticleEffet() {
                    @Override
                    public boolean cancel() {
                        listener.onWait(null);
                        end(false);
                        Log_Dev.retourArticle.i(DocSoldeProcess.ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document contient des lignes déjà retournées");
                        return true;
                    }
                });
                // Returning here leaves the step open; it ends only when the error dialog calls
                // cancel.
                return;
            }

            // Progress messages from the external controls are forwarded to onWait while the
            // checks run.
            List<ControleExterne.ResultControleExterne> failed = RetourUtils.getControlesExternesFailed(document, factures_sources, new ControleExterne.IControlProgress() {
                @Override
                public void onProgress(String message) {
                    listener.onWait(message);
                }
            });
            if(!failed.isEmpty()){
                // Builds one line per failure, so two failed controls A and B give "- A<br/>-
                // B<br/>".
                String message = "";
                for (ControleExterne.ResultControleExterne resultControleExterne : failed) {
                    message += "- "+resultControleExterne.getMessage()+"<br/>";
                }
                listener.onError(CommonsCore.getResourceString(listener.getActivity(), R.string.alert), message, null, null, new DocSoldeProcess.IDocSoldeProcess.IOnErrorArticleEffet() {
                    @Override
                    public boolean cancel() {
                        listener.onWait(null);
                        end(false);
                        Log_Dev.retourArticle.i(DocSoldeProcess.ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, echec du controle de détaxe sur le document");
                        return true;
                    }
                });
                return;
            }

            // The wait message is cleared before success is reported, so it does not stay on
            // screen while later steps start.
            listener.onWait(null);
            end(true);
            Log_Dev.retourArticle.i(DocSoldeProcess.ControleRetourProcess.class, "doRun", "Controle du retour lors de la validation de la vente - FIN, le document peut être annulé");
        }

    }

    // === SOLDE DU DOCUMENT =======================================================================

    private class SoldePorteMonnaieProcess extends DocSoldeProcess.ThreadSoldeProcess {
        /**
         * Holds the wallet debits still to be sent, consumed from the front by burnReglements.
         */
        private List<ReglementCompteClient> porteMonnaieDebits = new ArrayList<>();

        @Override
        protected void doRun() {
            Reglements reglements = document.getReglements();
            porteMonnaieDebits = new ArrayList<>();
            for (Reglement reglement : reglements.getList()) {
                // Only wallet payments with a positive amount are debited; zero or negative
                // amounts are skipped.
                if (reglement instanceof ReglementCompteClient && reglement.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                    porteMonnaieDebits.add((ReglementCompteClient) reglement);
                }
            }
            burnReglements();
        }

        /**
         * Debits run one after another: each successful transaction calls back here for the next,
         * and the step ends true once the list is empty, including when it was empty from the
         * start.
         */
        private void burnReglements() {
            if (porteMonnaieDebits.isEmpty()) {
                listener.onWait(null);
                end(true);
                return;
            }
            // The payment is removed before its transaction starts, so a retry passes the same
            // object again through the closure rather than re-queuing it.
            burnReglement(porteMonnaieDebits.remove(0));
        }

        private void burnReglement(ReglementCompteClient reglement) {
            listener.onWait(CommonsCore.getResourceString(listener.getActivity(), R.string.debit_porte_monnaie, LMBPriceDisplay.getDisplayablePrice(reglement.getAmount(), true)));
            ReglementCompteClient.transaction(document, reglement.getLmUuid(), document.getClientUuidLm(), true, reglement.getAmount(), new ReglementCompteClient.TransactionListener() {
                @Override
                public void onSuccess() {
                    burnReglements();
                }

                @Override
                public void onError(ReglementCompteClient.Error e) {
                    String title = CommonsCore.getResourceString(listener.getActivity(), R.string.alert);
                    listener.onError(title, e.getLibelle(listener.getActivity()), CommonsCore.getResourceString(listener.getActivity(), R.string.retry), null, new DocSoldeProcess.IDocSoldeProcess.IOnErrorArticleEffet() {
                        @Override
                        public void action() {
                            // Retrying sends the same payment again; the rest of the queue resumes
                            // only after it succeeds.
                            burnReglement(reglement);
                        }

                        @Override
                        public boolean cancel() {
                            // On cancel the failed payment is cancelled on the document and saved
                            // before the step reports false, so the item-effect step never runs.
                            document.annulationReglement(reglement);
                            document.save();
                            listener.onWait(null);
                            end(false);
                            return true;
                        }
                    });
                }
            });
        }
    }

    // === GESTION DES ARTICLES EFFETS =============================================================

    private class ArticleEffetProcess extends DocSoldeProcess.ThreadSoldeProcess {
        @Override
        public void doRun() {
            // Effects run only when the amount still to pay is exactly zero; with 5.00 or -5.00
            // left, the step ends true without triggering anything.
            BigDecimal toSolde = document.getToPayValue();
            if(toSolde.compareTo(BigDecimal.ZERO) != 0){
                end(true);
                return;
            }

            // A document being cancelled or already cancelled also skips the effects while still
            // letting the chain succeed.
            if (document.isCancelling() || document.isCancelled()) {
                end(true);
                return;
            }
            declencher();
        }

        private void declencher() {
            ArticleEffetProcessNew processus = ArticleEffetProcessNew.getInstance();
            // A RemboursementPorteMonnaie effect is pushed onto the shared ArticleEffetProcessNew
            // instance before it is started for this document.
            processus.pushArticleEffet(new RemboursementPorteMonnaie());
            processus.startForDocument(listener.getActivity(), LMBArticleEffetAssocie.Declenchement.vente_solde, document, new ArticleEffetProcessNew.Callback() {
                @Override
                public void onFinishedProcessus(Boolean state, final LMDocument document, BigDecimal amount, LMBArticle article) {
                    Log_Dev.effetArticle.i(ArticleEffetProcess.class, "declencher.onFinishedProcessus", "Success : "+state);
                    // Only a successful pre-processing goes on to the document's own vente_solde
                    // effects; a failure shows a generic error whose cancel ends the step with
                    // false.
                    if (state) {
                        document.declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement.vente_solde, new ArticlesEffetsProcess.ListenerArticlesEffets() {
                            @Override
                            public void onEffectFailed(final String message, final ArticlesEffetsProcess.ArticleEffetFailed listenerFailed) {
                                Log_Dev.effetArticle.w(DocSoldeProcess.class, "declencher.onEffectFailed", message);
                                // The title is left empty, and the retry and no-action choices are
                                // delegated to the failed effect, whose cancel result is returned
                                // unchanged.
                                listener.onError("", message,CommonsCore.getResourceString(listener.getActivity(), R.string.retry), listenerFailed.getTxtNoAction(listener.getActivity()), new DocSoldeProcess.IDocSoldeProcess.IOnErrorArticleEffet() {
                                    @Override
                                    public void action() {
                                        listenerFailed.retry();
                                    }

                                    @Override
                                    public boolean cancel() {
                                        return listenerFailed.cancel();
                                    }
                                });
                            }

                            @Override
                            public void onStartDeclencher(String message) {
                                Log_Dev.effetArticle.i(DocSoldeProcess.class, "declencher.onStartDeclencher", message);
                                listener.onWait(message);
                            }

                            @Override
                            public void onEnd(ArticlesEffetsProcess.ResultArticleEffets effets) {
                                Log_Dev.effetArticle.w(DocSoldeProcess.class, "declencher.onEnd", "Result : "+effets.isValid());
                                listener.onWait(null);
                                List<ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess> successList = effets.getSuccessList();
                                // Success messages are joined with no separator, and end(true)
                                // runs only when the user closes the message, so the chain waits
                                // for that dialog.
                                if(!successList.isEmpty()){
                                    String message = "";
                                    for (ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess resultMessage : successList) {
                                        message += resultMessage.getMessage(getActivity());
                                    }
                                    listener.message(CommonsCore.getResourceString(getActivity(), R.string.success), message, new Runnable() {
                                        @Override
                                        public void run() {
                                            end(true);
                                        }
                                    });
                                } else {
                                    // With no success messages, the step ends at once without
                                    // showing a dialog.
                                    end(true);
                                }
                            }

                            @Override
                            public Activity getActivity() {
                                return listener.getActivity();
                            }

                        });
                    } else {
                        listener.onError(CommonsCore.getResourceString(listener.getActivity(), R.string.alert), CommonsCore.getResourceString(listener.getActivity(), R.string.error_occur), null, null, new DocSoldeProcess.IDocSoldeProcess.IOnErrorArticleEffet() {
                            @Override
                            public boolean cancel() {
                                listener.onWait(null);
                                end(false);
                                return true;
                            }
                        });
                    }
                }
            });
        }
    }

}
