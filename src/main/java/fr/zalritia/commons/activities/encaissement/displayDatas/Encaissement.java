/*
 * Moves the current document from the basket to the payment screen and handles what follows once a
 * document is validated. OnClickEncaisser first runs the article-effect processes on the current
 * document. AsyncClickEncaisser then checks the document on a worker thread (license, emptiness,
 * zero quantities, serials, returned lines, seller permissions) and reacts on the UI thread to the
 * first check that fails. If every check passes, it goes on to the terminal-open and stock checks,
 * which lead to GoToEncaissement; that class regroups the lines, runs the automatic
 * marketing-animation check and opens the target activity. onDocValidated ties printing to the
 * validated popup and to end-of-sale cleanup. startSoldeProcess adapts DocSoldeProcess callbacks
 * to popups and a progress HUD, and PaymentAddedListenerFinal forwards payment events to an
 * OnDataRefresh on the UI thread.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.activity.Caisse;
import fr.zalritia.commons.activities.popup.PopupMaxModelDone;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.process.DefautPrintProcess;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.process.articleEffet.RemboursementPorteMonnaie;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.DocSoldeProcess;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.ClientIdentifie;
import fr.zalritia.core.process.effetArticle.CoffretSmartbox;
import fr.zalritia.core.process.effetArticle.RefArticleEffet;
import fr.zalritia.core.process.effetArticle.RemboursementAvoir;
import fr.zalritia.core.process.retourArticle.CheckLinesAlreadyReturned;
import fr.zalritia.core.process.retourArticle.RetourUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.TouchSoundsUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static entry points and nested helper classes, with no top-level fields, so every
 * call gets its state from its arguments or from the singletons it reads.
 */
public class Encaissement {

    /**
     * onDocValidated calls setOnEnd before show, so an implementation must keep that runnable and
     * run it when the popup finishes; the end-of-sale cleanup, the disconnection check and the
     * caller's doOnEnd only happen through it.
     */
    public interface PopupDocValidated{
        void setOnEnd(Runnable runnable);
        void show();
    }
    /**
     * Passes no options bundle and goes through the overload that looks up the payment activity
     * class in ActivityBridge.
     */
    public static void goToEncaissement(Activity parent){
        goToEncaissement(parent, null);
    }

    /**
     * The target class is read from ActivityBridge at each call, so a change in the bridge applies
     * to the next navigation.
     */
    public static void goToEncaissement(Activity parent, Bundle options){
        goToEncaissement(parent, ActivityBridge.getInstance().getEncaissementActivity(), options);
    }

    /**
     * The GoToEncaissement instance is not stored: its constructor starts the whole flow, and the
     * anonymous callbacks it creates keep it reachable until the activity is opened.
     */
    public static void goToEncaissement(Activity parent, Class classe, Bundle options){
        new GoToEncaissement(parent, classe, options);
    }

    public static void onDocValidated(RCFragmentActivity activity, PopupDocValidated popupDocValidated, Runnable doOnEnd){
        onDocValidated(activity, popupDocValidated, doOnEnd, null);
    }

    /**
     * Hands two callbacks to DefautPrintProcess.printOnMain: the first does the UI work and shows
     * the validated popup, and the second receives whether the print succeeded. The KPI is created
     * before printing and ended only in the result callback, so it measures validation through
     * print result. doOnEnd runs when the popup ends, and doOnPrintEnd runs after the print result
     * and the mail queue have been handled.
     */
    public static void onDocValidated(RCFragmentActivity activity, PopupDocValidated popupDocValidated, Runnable doOnEnd, Runnable doOnPrintEnd){
        Log_Dev.printers.i(Encaissement.class, "onDocValidated", "Impression du ticket DEBUT");
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.VENTE_VALIDATION_IMPRESSION);
        DefautPrintProcess.printOnMain(() -> {
            Log_Dev.printers.i(Encaissement.class, "onDocValidated", "Impression du ticket AVANT");
            TouchSoundsUtils.doSound(activity);
            DocHolder.getInstance().onDocValidated();
            // Message.obtain with a main-looper Handler sets the message's target to the UI
            // thread, with MSMasks.UPDATE_ARTICLE as its what code, before it is posted through
            // the message service.
            RoverCashMessageService.getInstance().post(Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.UPDATE_ARTICLE));
            // The ending-sale message is posted to the customer display first and the default
            // message second, so the display ends on the default message.
            LMBDisplayerManager.getInstance().postEndingVenteMessage(activity.getBaseContext());
            LMBDisplayerManager.getInstance().postDefaultMessage();

            // The end callback is attached before show so it is already in place however quickly
            // the popup is closed.
            popupDocValidated.setOnEnd(new Runnable() {
                @Override
                public void run() {
                    // The order is: cash drawer reset, then the disconnection check, then the
                    // caller's doOnEnd. doOnEnd still runs when a disconnection has been launched.
                    doSomethingEndVente();
                    checkDeconnectionFinVente(activity);
                    if (doOnEnd != null) {
                        doOnEnd.run();
                    }
                }
            });
            popupDocValidated.show();
        }, isSuccess -> {
            kpi.end();
            // A failed print is only reported as a HIGH importance info message; the document
            // stays validated and the mail queue below is still sent.
            if(!isSuccess){
                RoverCashMessageService.getInstance().postInfo(activity.getString(R.string.echec_impression_ticket), RoverCashMessageService.ImportanceLevel.HIGH);
            }
            Log_Dev.printers.i(Encaissement.class, "onDocValidated", "Impression du ticket FIN");
            // The mail queue is flushed after the print result whether or not the print succeeded.
            LMBResendMail.sendQueue(activity);
            if (doOnPrintEnd != null) {
                doOnPrintEnd.run();
            }
        });
    }

    /**
     * Acts only on a shared terminal whose PURGE_TC variable equals after_vente, and there clears
     * the terminal's cash drawer by setting it to null; any other PURGE_TC value, or a non-shared
     * terminal, leaves the drawer as it is.
     */
    private static void doSomethingEndVente(){
        if(TerminalCaisseHolder.getInstance().isCaissePartage()){
            // The enum constant is the receiver of equals, so an unset PURGE_TC value compares as
            // false instead of throwing.
            if(TerminalCaisseHolder.PurgeTC.after_vente.equals(RoverCashVariableInstance.PURGE_TC.get())){
                Log_Dev.caisse.i(Encaissement.class, "doSomethingEndVente", "Reinitialisation du tiroir caisse a la fin de la vente");
                TerminalCaisseHolder.getInstance().setTiroirCaisse(null);
            }
        }
    }

    /**
     * @return true si la deconnection a été lancé, false sinon
     */
    public static boolean checkDeconnectionFinVente(final RCFragmentActivity currentFragmentActivity){
        // Driven only by the DECONNECT_FIN_VENTE variable: when it is true the activity's
        // deconnection is started and true is returned so callers know a logout is under way;
        // otherwise nothing happens and false is returned.
        final boolean mustDisconnect = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DECONNECT_FIN_VENTE);
        Log_Dev.general.i(Encaissement.class, "checkDeconnectionFinVente", "Need disconnection : "+mustDisconnect);
        if(mustDisconnect){
            currentFragmentActivity.deconnection();
            return true;
        }
        return false;
    }

    /**
     * One-shot navigator: the constructor stores its three arguments and calls start at once, so
     * each instance performs exactly one regroup, marketing check and activity start.
     */
    private static class GoToEncaissement {

        private Activity activity;
        private Class target;
        private Bundle options;

        GoToEncaissement(Activity activity, Class target, Bundle options){
            this.activity = activity;
            this.target = target;
            this.options = options;
            start();
        }

        private void start(){
            // The HUD is shown on the calling thread before the worker starts, and is dismissed on
            // the UI thread when the marketing check reports back.
            final LMBSVProgressHUD progressHUD = (new LMBSVProgressHUD(activity)).showInView(750);
            // Line regrouping and the marketing-animation check both run on this worker thread
            // rather than the UI thread.
            Utils.ThreadUtils.createAndStart(Encaissement.class, "goToEncaissement", new Runnable() {

                @Override
                public void run() {
                    Log_Dev.general.i(Encaissement.class, "goToEncaissement", "Regroupement des lignes avant l'encaissement en cours");
                    // Lines are merged in DocHolder before the marketing check starts.
                    DocHolder.getInstance().regroupLines();

                    final AMApplicationListener amListener = new AMApplicationListener() {
                        @Override
                        public void onDone(AMApplicationResult result) {
                            Log_Dev.general.i(Encaissement.class, "checkAMs.encaissement", "onDone : " + result);
                            GoToEncaissement.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressHUD.dismiss();
                                }
                            });

                            if (result.somethingToPop) {
                                // onDone is the end runnable of AMPopupsManager, so the payment
                                // screen opens only after the animation popups are closed.
                                AMPopupsManager amPopupsManager = new AMPopupsManager(new Runnable() {
                                    @Override
                                    public void run() {
                                        onDone();
                                    }
                                });
                                amPopupsManager.start(GoToEncaissement.this.activity);
                            } else {
                                onDone();
                            }
                        }

                        // This no-argument onDone is separate from the listener's onDone(result).
                        // It posts to the UI thread the start of the target activity with a
                        // fade-out, a touch sound and the clearing of the customer display.
                        private void onDone() {
                            Log_Dev.general.i(Encaissement.class, "checkAMs.encaissement", "onDone");
                            GoToEncaissement.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log_Dev.general.i(Encaissement.class, "checkAMs.encaissement", "startActivity Encaissement");

                                    // The options bundle is passed through as given; it is null
                                    // when the flow comes from OnClickEncaisser's goToNextPage.
                                    RCFragmentActivity.startActivityWithFadeOut(GoToEncaissement.this.activity, new Intent(GoToEncaissement.this.activity, GoToEncaissement.this.target), GoToEncaissement.this.options);

                                    TouchSoundsUtils.doSound(GoToEncaissement.this.activity);
                                    LMBDisplayerManager.getInstance().clear();
                                }
                            });
                        }
                    };

                    Log_Dev.general.i(Encaissement.class, "checkAMs.encaissement");
                    // The listener is the only path that dismisses the HUD and opens the screen,
                    // so if checkAMs never calls onDone the HUD stays up and no activity is
                    // started.
                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.encaissement, "AccueilActivity goToEncaissement", amListener);
                }
            });


        }

    }

    /**
     * Click listener for the pay button: the base class receives the user-log element, and each
     * click starts the checks on whatever document DocHolder holds at that moment.
     */
    public static class OnClickEncaisser extends PerformedClickListener {
        private Activity activity;
        private Class target;

        public OnClickEncaisser(Activity activity){
            this(activity, ActivityBridge.getInstance().getEncaissementActivity());
        }
        public OnClickEncaisser(Activity activity, Class target){
            super(Log_User.Element.GLOBAL_MENU_CLICK_ENCAISSEMENT);
            this.activity = activity;
            this.target = target;
        }

        @Override
        public void performClick(final View v) {
            // The current document is read at click time and may be null; AsyncClickEncaisser logs
            // and reports that case and then stops without opening anything.
            start(DocHolder.getInstance().getCurrentDoc());
        }

        /**
         * When the target is an RCFragmentActivity subclass, a KPI is started and ended by a
         * listener on the target's next ON_RESUME; the event holder is reset for that target
         * before the listener is added. Other targets get only an error log, and in both cases the
         * checks start.
         */
        public void start(final LMDocument currentDoc) {
            if (RCFragmentActivity.class.isAssignableFrom(target)) {
                final Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.PANIER_VERS_ENCAISSEMENT);
                RCFragmentActivity.EventHolder.reset(target, RCFragmentActivity.EventHolder.Event.ON_RESUME);
                RCFragmentActivity.EventHolder.addEventListener(target, RCFragmentActivity.EventHolder.Event.ON_RESUME, new Runnable() {
                    @Override
                    public void run() {
                        kpi.end();
                    }
                });
            } else {
                // Logging only: the payment flow below still runs without the KPI.
                Log_Dev.general.e(Encaissement.class, "onClickEncaisser", "Impossible de mesurer Kpi.Transition.Encaissement car la classe " + target.getSimpleName() + " n'est pas un RCFragmentActivity");
            }

            new AsyncClickEncaisser(activity, target, currentDoc).start();
        }

        /**
         * Works like an AsyncTask built by hand: start runs the article effects, doStart runs
         * doInBackground on a worker thread and then onPostExecute on the UI thread. The chain
         * continues through continuePayment, payIfPrerequisitesOkay, managementControlStock and
         * goToNextPage, and ends in goToEncaissement.
         */
        private static class AsyncClickEncaisser {

            private Activity activity;
            private Class target;
            private LMBSVProgressHUD progress;
            private LMDocument document;

            private AsyncClickEncaisser(Activity activity, Class target, LMDocument document) {
                this.activity = activity;
                this.target = target;
                this.document = document;
                // A null document is logged and sent to Crashlytics here, and start then returns
                // before any effect or check runs.
                if (this.document == null) {
                    Log_Dev.general.i(AsyncClickEncaisser.class, "init", "Le document est null");
                    DocHolder.sendDocNullToCrashlytics("AsyncClickEncaisser.init");
                }
            }

            private void start() {
                Log_Dev.general.i(AsyncClickEncaisser.class, "start with document : " + document);
                if (document == null) {
                    return;
                }

                // ArticleEffetProcessNew is a shared singleton; the four effects are pushed in
                // this order on every start, before startForDocument runs them for the
                // encaissement trigger.
                final ArticleEffetProcessNew aep = ArticleEffetProcessNew.getInstance();
                aep.pushArticleEffet(new ClientIdentifie());
                aep.pushArticleEffet(new RemboursementAvoir());
                aep.pushArticleEffet(new CoffretSmartbox());
                aep.pushArticleEffet(new RemboursementPorteMonnaie());

                aep.startForDocument(activity, LMBArticleEffetAssocie.Declenchement.encaissement, document, new ArticleEffetProcessNew.Callback() {
                    @Override
                    public void onFinishedProcessus(Boolean success, LMDocument document, BigDecimal amount, LMBArticle article) {
                        Log_Dev.general.i(AsyncClickEncaisser.class, "start.ArticleEffetProcessNew", "success : " + success);
                        // The document checks run only when the effect process reports success; on
                        // failure the user stays on the current screen with nothing else shown.
                        if (success) {
                            doStart();
                        }
                    }
                });
            }

            /**
             * Creates the HUD without showing it; showProgress shows it later, and onPostExecute
             * and the supervisor path dismiss it only when it is set.
             */
            protected void onPreExecute() {
                Log_Dev.general.i(AsyncClickEncaisser.class, "onPreExecute");
                progress = new LMBSVProgressHUD(activity);
            }

            /**
             * Runs on the worker thread and returns the first failing check as a Result. The order
             * is: null document, license limit for ventes, empty document, zero quantity,
             * avoir-refund effect, then serials, permissions and returned lines for ventes, or
             * permissions for commandes. Documents of any other type that pass the common checks
             * get SUCCESS.
             */
            protected Object doInBackground() {
                Log_Dev.general.i(AsyncClickEncaisser.class, "doInBackground", "document is NULL ? " + (document == null));
                if (document == null) {
                    return Result.IS_EMPTY;
                }
                // The license limit on document creation applies only to LMBVente documents.
                if (document instanceof LMBVente && !RoverCashLicense.getInstance().userIsAllowedToCreate((LMBVente) document)) {
                    return Result.NOT_ALLOWED_TO_CREATE;
                } else if (document.isEmpty()) {
                    return Result.IS_EMPTY;
                } else if (document.hasZeroQuantity()) {
                    return Result.HAVE_ZERO_QUANTITY;
                } else if(document instanceof LMBVente && ((LMBVente)document).hasEffect(RefArticleEffet.remboursement_avoir) && QueryExecutor.getCountOf("ventes_contenu", "id_vente = " + " " + document.getKeyValue()) > 1){
                    return Result.CONTAINS_AVOIR_EFFECT;
                } else if (document instanceof LMBVente) {
                    LMBVente vente = (LMBVente) document;
                    List<LMBDocLineVente> lignesLoadeViaDb = vente.getContentList();
                    List<Long> idArticleNotToCheck = getIdArticleNotToCheck(vente);
                    for (LMBDocLineVente dl : lignesLoadeViaDb) {
                        // The exclusion list holds article ids, not lines, so any line whose
                        // article also appears on a negative-quantity line is skipped too. For
                        // example, article 12 sold at quantity 1 and returned at quantity -1 skips
                        // both lines.
                        final boolean articleContained = idArticleNotToCheck.contains(dl.getArticle().getKeyValue());
                        Log_Dev.general.i(AsyncClickEncaisser.class, "doInBackground.containsArticle", String.valueOf(articleContained));
                        if (!articleContained) {
                            final boolean checkSerialsConsistency = dl.checkSerialsConsistency();
                            Log_Dev.general.i(AsyncClickEncaisser.class, "doInBackground.checkSerialConsistency", String.valueOf(checkSerialsConsistency));
                            if (!checkSerialsConsistency) {
                                final Boolean forceSerialsConsistency = RoverCashVariableInstance.FORCE_SERIALS_CONSISTENCY.get();
                                final boolean gestionSerialObligatoire = dl.getArticle().getGestionSNObligatoire();
                                Log_Dev.general.i(AsyncClickEncaisser.class, "doInBackground.forceSerialConsistency", String.valueOf(forceSerialsConsistency));
                                Log_Dev.general.i(AsyncClickEncaisser.class, "doInBackground.gestionSerialObligatoire", String.valueOf(gestionSerialObligatoire));

                                // An inconsistent line blocks payment only when
                                // FORCE_SERIALS_CONSISTENCY is set or the article requires serial
                                // management; otherwise it is ignored and the loop goes on, and
                                // the first blocking line ends it.
                                if (forceSerialsConsistency || gestionSerialObligatoire) {
                                    Log_Dev.general.i(AsyncClickEncaisser.class, "doInBackground", "Une popup devrait se lancer");
                                    // Result is an enum, so params is set on the single
                                    // SERIALS_CONSISTENCY constant and stays visible to every
                                    // later reader until it is overwritten; onPostExecute reads
                                    // the offending line from there.
                                    Result result = Result.SERIALS_CONSISTENCY;
                                    result.params = new Object[1];
                                    result.params[0] = dl;
                                    return result;
                                }
                            }
                        }
                    }
                    // Permissions are computed with the current seller before the returned-lines
                    // check, but a returned-line failure wins: MISSING_PERMISSION is returned only
                    // when the returned-lines check succeeds.
                    resultCheckPermissions = checkPermissionsOnEncaisser(vente, VendeurHolder.getCurrentVendeur());
                    CheckLinesAlreadyReturned checkArticleCanBeReturable = CheckLinesAlreadyReturned.start(vente);
                    if (!checkArticleCanBeReturable.isSuccess()) {
                        // The message is built here with the activity's resources and stored in
                        // messageRetour for onPostExecute to show.
                        messageRetour = checkArticleCanBeReturable.getMessage(activity);
                        return Result.ARTICLE_ALREADY_RETURNED;
                    }
                    if(resultCheckPermissions.getPermissions().size() > 0) {
                        return Result.MISSING_PERMISSION;
                    }
                } else if (document instanceof LMBCommande){
                    // Commandes go through only the permission check, which reads the current
                    // seller itself.
                    resultCheckPermissions = checkPermissionsOnEncaisser((LMBCommande) document);
                    if(resultCheckPermissions.getPermissions().size() > 0) {
                        return Result.MISSING_PERMISSION;
                    }
                }
                return Result.SUCCESS;
            }

            /**
             * Runs on the UI thread: the HUD is dismissed, then each Result gets its popup and
             * returns. IS_EMPTY stops silently. SERIALS_CONSISTENCY returns only after its toast,
             * which needs a live activity and a params entry holding a line with a non-null
             * article. In any other SERIALS_CONSISTENCY case control falls through to the checks
             * below, gets recorded to Crashlytics and continues to payment.
             */
            protected void onPostExecute(Object resultObject) {
                Result result = (Result) resultObject;
                Log_Dev.general.i(AsyncClickEncaisser.class, "onPostExecute", "result : " + result);
                if (progress != null) {
                    progress.dismiss();
                }
                if (result == Result.NOT_ALLOWED_TO_CREATE) {
                    (new PopupMaxModelDone(activity, new LMBVente())).show();
                    return;
                }

                if (result == Result.HAVE_ZERO_QUANTITY) {
                    MessagePopupNice.show(activity, activity.getResources().getString(R.string.vente_contain_zero_qte), activity.getString(R.string.warning));
                    return;
                }

                if(result == Result.CONTAINS_AVOIR_EFFECT){
                    MessagePopupNice.show(activity, activity.getString(R.string.vente_contain_article), activity.getString(R.string.warning));
                    return;
                }

                if (result == Result.IS_EMPTY) {
                    return;
                }

                if(result == Result.SERIALS_CONSISTENCY){
                    if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        if(result.params == null){
                            Log_Dev.general.i(AsyncClickEncaisser.class, "onPostExecute.SERIALS_CONSISTENCY", "Le result.params est null");
                        } else if(result.params.length <= 0){
                            Log_Dev.general.i(AsyncClickEncaisser.class, "onPostExecute.SERIALS_CONSISTENCY", "Le result.params à une longueur de 0");
                        } else if(!(result.params[0] instanceof  LMBDocLineVente)){
                            Log_Dev.general.i(AsyncClickEncaisser.class, "onPostExecute.SERIALS_CONSISTENCY", "Le result.params[0] n'est pas un LMBDocLineVente");
                        } else {
                            try {
                                LMBArticle art = ((LMBDocLineVente) (result.params[0])).getArticle();
                                if ( art != null) {
                                    Log_Dev.general.i(AsyncClickEncaisser.class, "onPostExecute.SERIALS_CONSISTENCY", "Lancement du toast d'erreur : " + art.getLibelle());
                                    // The toast text depends on the application template: one
                                    // serial-error string for isGL and another for every other
                                    // template.
                                    Toast.makeText(
                                            activity,
                                            ApplicationTemplate.isGL() ? R.string.error_no_serial_smartbox : R.string.error_no_serial,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else{
                                    Log_Dev.general.i(AsyncClickEncaisser.class, "onPostExecute.SERIALS_CONSISTENCY", "L'article est null'");
                                }
                            } catch (Exception e) {
                                Log_Dev.general.e(AsyncClickEncaisser.class, "onPostExecute.SERIALS_CONSISTENCY", "Exception : " + e.getMessage());
                            }
                        }
                    } else{ Log_Dev.general.i(AsyncClickEncaisser.class, "onPostExecute.SERIALS_CONSISTENCY", "L'activity est null'"); }
                }

                if(result == Result.ARTICLE_ALREADY_RETURNED){
                    MessagePopupNice.show(activity, messageRetour, activity.getResources().getString(R.string.warning));
                    return;
                }

                if(result == Result.MISSING_PERMISSION){
                    openPopupSuperviseur(resultCheckPermissions.getMessage(), resultCheckPermissions.getPermissions());
                    return;
                }

                // A null result or SUCCESS passes silently; any other result reaching this point
                // is recorded to Crashlytics as unexpected, and payment continues all the same.
                if(!(result == null || result == Result.SUCCESS)){
                    CrashlyticsUtils.recordException(new OnClickEncaisserException("On devrait pas arriver dans l'encaissement car le result est : " + result));
                }
                continuePayment(document);
            }

            /**
             * Also reached after a supervisor accepts, so the current seller is set on the
             * document only when it has none, and the terminal and stock checks always run before
             * navigation.
             */
            private void continuePayment(LMDocument doc) {
                Log_Dev.general.i(AsyncClickEncaisser.class, "continuePayment");
                doc.setCurrentVendeurIfNull();
                payIfPrerequisitesOkay(doc);
            }
            //Vérifie si le terminal est ouvert (si besoin) et affiche une popup d'alerte si rupture de stock
            private void payIfPrerequisitesOkay(final LMDocument document) {
                Log_Dev.general.i(AsyncClickEncaisser.class, "payIfPrerequisitesOkay");
                // With the terminal closed, the user is offered to open the cash register;
                // choosing to open only calls Caisse.open and does not resume the payment, and
                // Back does nothing.
                if (!TerminalCaisseHolder.getInstance().isTerminalOpen()) {
                    Log_Dev.general.i(AsyncClickEncaisser.class, "payIfPrerequisitesOkay", "caisse closed");
                    YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(activity.getResources().getString(R.string.caisse_not_opened), activity.getResources().getString(R.string.warning));
                    yesNoPopupNice.setYesButtonText(activity.getResources().getString(R.string.caisse_to_open));
                    yesNoPopupNice.setNoButtonText(activity.getResources().getString(R.string.back));
                    yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                        @Override
                        public void onPopupValidated(boolean ok) {
                            if (ok) {
                                Caisse.open(activity);
                            }
                        }
                    });
                    yesNoPopupNice.show(activity);
                } else if (!document.isEmpty()) {
                    // Documents that do not accept payments skip the stock check and go straight
                    // to the payment screen; an empty document only logs.
                    if (document.acceptPayments()) {
                        managementControlStock(document);
                    }
                    else {
                        goToNextPage();
                    }
                } else {
                    Log_Dev.general.i(AsyncClickEncaisser.class, "payIfPrerequisitesOkay", "document is empty");
                }

            }

            private void managementControlStock(LMDocument document) {
                Log_Dev.general.i(AsyncClickEncaisser.class, "managementControlStock");
                // Passes for any commande, for a vente with no out-of-stock line, or when the
                // current seller may force sales without stock; in every other case the document
                // is treated as an LMBVente and the user is alerted.
                if (document instanceof LMBCommande || (document instanceof LMBVente && !((LMBVente) document).isOutOfStock()) || VendeurHolder.getInstance().getCurrent().canForceVenteWhenNoStock()) {
                    goToNextPage();
                } else {
                    alertUserForOutOfStock((LMBVente) document);
                }
            }

            private void goToNextPage() {
                Log_Dev.general.i(AsyncClickEncaisser.class, "goToNextPage");
                // Navigation from this path never passes an options bundle.
                goToEncaissement(activity, target, null);
            }


            //Alerte l'utilisateur et appelle la sécurité que s'il y ait des articles en rupture de stock
            private void alertUserForOutOfStock(LMBVente vente) {
                Log_Dev.general.i(AsyncClickEncaisser.class, "alertUserForOutOfStock");
                // Joins the out-of-stock line labels into one phrase: the first label alone, the
                // last one after the localized word for and, and the ones in between after commas.
                List<LMBDocLineStandard> listArticlesOutOfStock = vente.getLinesOutOfStock();
                StringBuilder textToConcat = new StringBuilder();
                int lengthListArticles = listArticlesOutOfStock.size();
                // For example, labels A, B and C give "A, B and C", A and B give "A and B", a
                // single A gives "A", and an empty list gives an empty string.
                for (int i = 0; i < listArticlesOutOfStock.size(); i++) {
                    if (i == 0) {
                        textToConcat.append(listArticlesOutOfStock.get(i).getLibelle());
                    } else if (i == lengthListArticles - 1) {
                        textToConcat.append(" ").append(activity.getResources().getString(R.string.and)).append(" ").append(listArticlesOutOfStock.get(i).getLibelle());
                    } else {
                        textToConcat.append(", ").append(listArticlesOutOfStock.get(i).getLibelle());
                    }

                }

                // The plural form is chosen from the number of lines, and the joined labels are
                // the format argument.
                String message = activity.getResources().getQuantityString(R.plurals.articles_are_out_of_stock, listArticlesOutOfStock.size(), textToConcat.toString());
                // Asks for the single perm_nostock_forcer_vente permission; only acceptance
                // continues to the payment screen, and a refusal leaves the user on the current
                // screen.
                PermissionsManager.getInstance().askVendeurPermissions(
                        activity,
                        new ArrayList<LMBPermission>(Arrays.asList(
                                LMBPermission.Permission.perm_nostock_forcer_vente.get()
                        )),
                        message,
                        new PermissionsManager.OnPermissionAccepted() {
                            @Override
                            public void accepted(boolean accepted, LMBVendeur forcer) {
                                if (accepted) {
                                    goToNextPage();
                                }
                            }
                        }
                );
            }

            // region Checkers
            /**
             * Les articles qui ont une qté < 0  ne doivent pas vérifier les Serials
             *
             * @return les ids des articles dont la quantité est < 0
             */
            private List<Long> getIdArticleNotToCheck(LMBVente vente) {
                // Reads the content list a second time and collects the article id of every line
                // whose quantity, read through GetterUtil.getInt, is below zero; an id may appear
                // more than once, which the later contains lookup tolerates.
                List<Long> articleToNotCheck = new ArrayList<>();
                List<LMBDocLineVente> contenu = vente.getContentList();
                for (LMBDocLineVente dl : contenu) {
                    if (GetterUtil.getInt(dl.getQuantity()) < 0) {
                        articleToNotCheck.add(dl.getArticle().getKeyValue());
                    }
                }
                return articleToNotCheck;
            }

            /**
             * Both fields are written by doInBackground on the worker thread and read by
             * onPostExecute on the UI thread. resultCheckPermissions stays null for documents that
             * are neither ventes nor commandes, but MISSING_PERMISSION is returned only after it
             * has been set.
             */
            private ResultCheckPermissions resultCheckPermissions;
            private String messageRetour;

            /**
             * Asks for the missing permissions with the stored message. When they are granted, the
             * check is run again on a worker thread, the HUD is dismissed, and payment continues
             * only if nothing is still missing; otherwise a popup shows the remaining message. A
             * refusal does nothing.
             */
            private void openPopupSuperviseur(String messageID, List<LMBPermission> permissions){
                PermissionsManager.getInstance().askVendeurPermissions(activity, permissions, messageID, new PermissionsManager.OnPermissionAccepted() {
                    @Override
                    public void accepted(boolean accepted, LMBVendeur forcer) {
                        if (accepted) {
                            Utils.ThreadUtils.createAndStart(Encaissement.class, "openPopupSuperviseur.accepted", new Runnable() {
                                @Override
                                public void run() {
                                    // The permissions are checked again with the supervisor who
                                    // accepted, so that supervisor's limits decide. An
                                    // LMBCommande is covered by the supervisor's acceptance.
                                    ResultCheckPermissions resultAfterSuperviseur = document instanceof LMBVente ? checkPermissionsOnEncaisser((LMBVente)document, forcer) : new ResultCheckPermissions();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progress != null) {
                                                progress.dismiss();
                                            }
                                        }
                                    });
                                    // With nothing missing, continuePayment runs on the UI thread
                                    // and therefore repeats the terminal-open and stock checks
                                    // before navigation.
                                    if(resultAfterSuperviseur.getPermissions().size() == 0) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                continuePayment(document);
                                            }
                                        });
                                    }else {
                                        MessagePopupNice.show(
                                                activity,
                                                resultAfterSuperviseur.getMessage(),
                                                "",
                                                activity.getResources().getString(R.string.fermer)
                                        );
                                    }
                                }
                            });
                        }
                    }
                });
            }

            /**
             * Posts to the UI thread, so it can be called from the worker thread in
             * doInBackground; the HUD is created lazily if onPreExecute never ran.
             */
            private void showProgress() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress == null) {
                            progress = new LMBSVProgressHUD(activity);
                        }
                        progress.showTest(activity, false);
                    }
                });
            }

            /**
             * Returns an empty result when the seller is null or supervisor intervention is off.
             * Each failed rule adds its own permission, while the message is overwritten, so all
             * permissions build up but only the last failing rule's message is kept. For example,
             * a return over the max amount by a seller who may not record returns adds
             * perm_enregistrer_retour and perm_retour_montant_max and keeps the return-amount
             * message.
             */
            public ResultCheckPermissions checkPermissionsOnEncaisser(LMBVente vente, LMBVendeur vendeur){
                ResultCheckPermissions result = new ResultCheckPermissions();

                if(vendeur != null && ActionAccess.getInstance().interventionSuperviseur()) {
                    if (!vendeur.checkMontantVenteMax(vente)) {
                        result.message = activity.getResources().getString(
                                R.string.superviseur_autoriser_vente_montant,
                                LMBPriceDisplay.getDisplayablePrice(vendeur.getMontantVenteMax(), true));
                        result.permissions.add(LMBPermission.Permission.perm_vente_montant_max.get());
                    }

                    // Return documents are checked for the return right, degraded-mode lines, an
                    // out-of-delay date and the return max amount; other ventes are checked only
                    // for free-return lines.
                    if (vente.isRetour()) {
                        if(!vendeur.canAdminEnregistrerRetourTicket()){
                            result.message = activity.getResources().getString(
                                    R.string.superviseur_autoriser_retour);
                            result.permissions.add(LMBPermission.Permission.perm_enregistrer_retour.get());
                        }

                        if(vente.hasDocLineRetourModeDegrade() && !vendeur.canAdminEnregistrerRetourDegrade()){
                            result.message = CommonsCore.getResourceString(
                                    activity,
                                    R.string.superviseur_autoriser_retour_degrade,
                                    LMBPriceDisplay.getDisplayablePrice(vendeur.getMontantRetourMax(), true));
                            result.permissions.add(LMBPermission.Permission.perm_enregistrer_retour_degrade.get());
                        }

                        // The HUD is shown only on the return path, before the delay comparison,
                        // and is dismissed later by onPostExecute or by the supervisor path.
                        showProgress();
                        // first tells whether the return is outside the allowed delay, and second
                        // is the date shown in the message; a null date is shown as an empty
                        // string.
                        Pair<Boolean, Date> dateCompare = RetourUtils.isVenteRetourHorsDelai(vente);
                        if(dateCompare.first && !vendeur.canAdminEnregistrerRetourHorsDelai()){
                            // The allowed delay is read from the "value" field of the
                            // VENTE_RETOUR_DELAI_MAX variable's JSON and shown as a number in the
                            // message.
                            int value = GetterUtil.getInt(GetterUtil.getJson(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.VENTE_RETOUR_DELAI_MAX)), "value");
                            result.message = activity.getResources().getString(
                                    R.string.superviseur_autoriser_retour_delai,
                                    dateCompare.second != null ? LMBDateDisplay.getDateAsStr(dateCompare.second) : "",
                                    String.valueOf(value));
                            result.permissions.add(LMBPermission.Permission.perm_enregistrer_retour_hors_delai.get());
                        }

                        if (!vendeur.checkMontantRetourMax(vente)) {
                            result.message = activity.getResources().getString(
                                    R.string.superviseur_autoriser_retour_montant,
                                    LMBPriceDisplay.getDisplayablePrice(vendeur.getMontantRetourMax(), true));
                            result.permissions.add(LMBPermission.Permission.perm_retour_montant_max.get());
                        }
                    }else {
                        if(vente.containsRetourLibre() && !vendeur.canAdminEnregistrerRetourLibre()){
                            result.message = activity.getResources().getString(
                                    R.string.superviseur_autoriser_retour);
                            result.permissions.add(LMBPermission.Permission.perm_enregistrer_retour_libre.get());
                        }
                    }

                    // Refunds face two independent rules. The refund right is checked only when
                    // the total including tax is below zero, and its message shows the document
                    // field's total. The max-refund amount is checked only when ActionAccess
                    // limits it.
                    if (vente.isRefund()) {
                        if(vente.getMontantTTC().compareTo(BigDecimal.ZERO) < 0) {
                            if (!vendeur.canAdminDoRefund()) {
                                result.message = activity.getResources().getString(
                                        R.string.superviseur_autoriser_remboursement_montant,
                                        LMBPriceDisplay.getDisplayablePrice(document.getMontantTTC(), true));
                                result.permissions.add(LMBPermission.Permission.perm_remboursement_reglement.get());
                            }
                        }

                        if (ActionAccess.getInstance().limiterMontantMaxRemboursement()){
                            if (!vendeur.checkMontantRembourserMax(vente)) {
                                result.message = activity.getResources().getString(
                                        R.string.superviseur_autoriser_remboursement_montant,
                                        LMBPriceDisplay.getDisplayablePrice(vendeur.getMontantRemboursementMax(), true));
                                result.permissions.add(LMBPermission.Permission.perm_depasser_montant_max_remboursement.get());
                            }
                        }
                    }
                }
                return result;
            }

            /**
             * Unlike the vente overload, this reads the current seller itself and does not depend
             * on supervisor intervention; only the max sale amount and the refund rules are
             * checked, with the same last-message-wins behaviour.
             */
            public ResultCheckPermissions checkPermissionsOnEncaisser(LMBCommande commande){
                ResultCheckPermissions result = new ResultCheckPermissions();
                LMBVendeur vendeur = VendeurHolder.getCurrentVendeur();

                if(vendeur != null){
                    if (!vendeur.checkMontantVenteMax(commande)) {
                        result.message = activity.getResources().getString(
                                R.string.superviseur_autoriser_vente_montant,
                                LMBPriceDisplay.getDisplayablePrice(vendeur.getMontantVenteMax(), true));
                        result.permissions.add(LMBPermission.Permission.perm_vente_montant_max.get());
                    }

                    if (commande.isRefund()) {
                        if(commande.getMontantTTC().compareTo(BigDecimal.ZERO) < 0) {
                            if (!vendeur.canAdminDoRefund()) {
                                result.message = activity.getResources().getString(
                                        R.string.superviseur_autoriser_remboursement_montant,
                                        LMBPriceDisplay.getDisplayablePrice(document.getMontantTTC(), true));
                                result.permissions.add(LMBPermission.Permission.perm_remboursement_reglement.get());
                            }
                        }

                        if (ActionAccess.getInstance().limiterMontantMaxRemboursement()){
                            if (!vendeur.checkMontantRembourserMax(commande)) {
                                result.message = activity.getResources().getString(
                                        R.string.superviseur_autoriser_remboursement_montant,
                                        LMBPriceDisplay.getDisplayablePrice(vendeur.getMontantRemboursementMax(), true));
                                result.permissions.add(LMBPermission.Permission.perm_depasser_montant_max_remboursement.get());
                            }
                        }
                    }
                }

                return result;
            }

            /**
             * The result is computed on a new worker thread and handed to onPostExecute through
             * runOnUiThread, so every popup and HUD change in onPostExecute happens on the UI
             * thread.
             */
            private void doStart(){
                Utils.ThreadUtils.createAndStart(Encaissement.class, "doStart", new Runnable() {
                    @Override
                    public void run() {
                        Object result = doInBackground();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(result);
                            }
                        });
                    }
                });
            }

            // endregion

            public static class ResultCheckPermissions{
                /**
                 * A new result has an empty message and an empty list; callers treat an empty list
                 * as nothing missing and read the message only when the list has entries.
                 */
                private String message = "";
                private List<LMBPermission> permissions = new ArrayList<>();

                public String getMessage() {
                    return message;
                }

                public List<LMBPermission> getPermissions() {
                    return permissions;
                }
            }
        }

        /**
         * params is a mutable field on the enum constants; in the shown code only
         * SERIALS_CONSISTENCY sets it, to carry the offending line.
         */
        private enum Result {
            NOT_ALLOWED_TO_CREATE, SERIALS_CONSISTENCY, HAVE_ZERO_QUANTITY, IS_EMPTY, MISSING_PERMISSION, ARTICLE_ALREADY_RETURNED, CONTAINS_AVOIR_EFFECT, SUCCESS;
            public Object[] params;
        }
    }

    /**
     * Built only so that an unexpected Result can be recorded to Crashlytics in onPostExecute; the
     * shown code never throws it.
     */
    public static class OnClickEncaisserException extends Exception {
        public OnClickEncaisserException(String message) {
            super(message);
        }
    }

    /**
     * Bridges payment events to the screen: a refund and a plain refresh are both posted to the UI
     * thread as LMBRefreshData for the OnDataRefresh given at construction.
     */
    public static class PaymentAddedListenerFinal extends PaymentAddedListener {

        private Activity activity;
        private OnDataRefresh onDataRefresh;

        public PaymentAddedListenerFinal(Activity activity, LMDocument document, OnDataRefresh onDataRefresh) {
            super(activity, document);
            this.activity = activity;
            this.onDataRefresh = onDataRefresh;
        }

        @Override
        protected void actRefund(final Reglement refund) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CODE_REFUND is the refresh code that carries the refund payment to the screen.
                    onDataRefresh.onDataRefresh(new LMBRefreshData(CODE_REFUND, refund));
                }
            });
        }

        @Override
        public void onRefreshDatas() {
            // With no OnDataRefresh, a refresh request posts nothing; the refresh sent otherwise
            // carries code -1 and no payload.
            if (onDataRefresh != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataRefresh.onDataRefresh(new LMBRefreshData(-1));
                    }
                });
            }
        }

        @Override
        public final void onError(String title, String message) {
            final MessagePopupNice popupNice = new MessagePopupNice(
                    title,
                    StringUtils.defaultIfBlank(message, activity.getResources().getString(R.string.error)),
                    CommonsCore.getResourceString(activity, R.string.ok));
            popupNice.setButonColor(R.color.red_grey);
            popupNice.show(activity);
        }
    }

    /**
     * Adapts DocSoldeProcess callbacks to the activity. onWait drives one progress HUD, onError
     * shows a retry or cancel popup, and hasError tracks whether the last error ended without a
     * successful retry; onEnd then reports success as the opposite of hasError.
     */
    public static void startSoldeProcess(final Activity activity, LMDocument doc, final DocSoldeProcess.UIDocSoldeProcess soldeProcessListener){
        DocSoldeProcess.start(doc, new DocSoldeProcess.IDocSoldeProcess() {
            private LMBSVProgressHUD progress;
            private boolean hasError = false;

            @Override
            public void message(String message, String titre, Runnable onClose) {
                MessagePopupNice messagePopupNice = new MessagePopupNice(titre, message);
                messagePopupNice.setOnValidateListener(onClose);
                messagePopupNice.setOnCloseListener(onClose);
                messagePopupNice.show(activity);
            }

            @Override
            public void onError(String titre, final String message, final String txtAction, final String txtCancel, final DocSoldeProcess.IDocSoldeProcess.IOnErrorArticleEffet onErrorAnswer) {
                hasError = true;
                // The HUD is dismissed before the popup so it does not stay over it while the user
                // decides.
                onWait(null);
                final String finalTxtCancel = StringUtils.isBlank(txtCancel) ? activity.getResources().getString(R.string.continuer) : txtCancel ;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log_Dev.vente.i(Encaissement.class, "startSoldeProcess.onError", "Erreur d'encaissement : "+message);
                        String titreFinal =  StringUtils.isBlank(titre) ? activity.getResources().getString(R.string.error_occur) : titre;
                        YesNoPopupNice popupNice = new YesNoPopupNice(message, titreFinal);
                        if(StringUtils.isBlank(txtAction)) {
                            popupNice.hideYesButton();
                        }else{
                            popupNice.setYesButtonText(txtAction.toUpperCase());
                        }
                        popupNice.setNoButtonText(finalTxtCancel.toUpperCase());
                        popupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                            @Override
                            public void onPopupValidated(boolean ok) {
                                Log_User.logClick(
                                        Log_User.Element.ENCAISSEMENT_CLICK_VALIDATE_ERROR_SOLDE,
                                        StringUtils.isNotBlank(titre) ? titre : message
                                );
                                if(ok){
                                    retry();
                                } else {
                                    onWait(null);
                                    // hasError takes the value returned by cancel, so a cancel
                                    // that returns false makes the later onEnd report success.
                                    hasError = onErrorAnswer.cancel();
                                }
                            }
                        });
                        popupNice.setOnCloseListener(new Runnable() {
                            @Override
                            public void run() {
                                // Closing the popup without a button either retries or cancels,
                                // depending on the error's own retryOnClose rule; with no retry
                                // button it cancels, as the only button does.
                                if(!StringUtils.isBlank(txtAction) && onErrorAnswer.retryOnClose()){
                                    retry();
                                } else {
                                    onWait(null);
                                    hasError = onErrorAnswer.cancel();
                                }
                            }
                        });
                        popupNice.show(activity);
                    }

                    // The error flag is cleared before the action is retried, so a retry that ends
                    // without a new error is reported as a success by onEnd.
                    private void retry(){
                        hasError = false;
                        onErrorAnswer.action();
                    }
                });
            }

            @Override
            public void onEnd() {
                // The listener refreshes before it is told of the end or the cancel, in both
                // callbacks.
                soldeProcessListener.refresh();
                soldeProcessListener.onEnd(!hasError);
            }

            @Override
            public void onCancel() {
                soldeProcessListener.refresh();
                soldeProcessListener.onCancel();
            }

            @Override
            public void onWait(final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(message != null){
                            if(progress == null) {
                                progress = new LMBSVProgressHUD(activity, message, true, true).showInView();
                            } else {
                                progress.setMessage(message);
                            }
                        }else {
                            if (progress != null) {
                                progress.dismiss();
                                progress = null;
                            }
                        }
                    }
                });
            }

            @Override
            public Activity getActivity() {
                // Gives DocSoldeProcess the activity that the popups and the HUD are attached to.
                return activity;
            }
        });
    }

}
