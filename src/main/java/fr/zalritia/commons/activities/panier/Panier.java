/*
 * Static entry points for the sale cart: opening the home screen, abandoning a sale after a
 * permission check, and adding an article to a document. Every addArticleToCart overload ends in
 * the nine-argument version. That version queues a fixed set of article effects on the shared
 * ArticleEffetProcessNew and starts them with the ajout_panier trigger. Only when the process
 * reports success does it call addDocLine. addDocLine prices the line and gives the document an
 * RCOnResultAddDocLine, whose callbacks turn each add outcome into toasts, popups, display updates
 * and listener calls.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.AbstractPhoneModifLineActivity;
import fr.zalritia.commons.activities.popup.AssociatedArticleProcess;
import fr.zalritia.commons.activities.popup.serial.PopupEditSerials;
import fr.zalritia.commons.activities.venteEdition.PackEditionActivity;
import fr.zalritia.commons.popup.PopUpAddArticleDecline;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.lineEdition.PopUpEncaissementLibre;
import fr.zalritia.commons.process.articleEffet.PermissionVendeur;
import fr.zalritia.commons.process.articleEffet.RemboursementPorteMonnaie;
import fr.zalritia.commons.process.articleEffet.avoir.RemboursementAvoir;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.ArticleCaracsCompositions;
import fr.zalritia.core.model.document.DetailLineHelper;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBVentesMotifsAbandon;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocument.SourceAddArticle;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.document.DocCancellationProcess;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.ClientIdentifie;
import fr.zalritia.core.process.effetArticle.ConditionVente;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.process.effetArticle.SaisieNGP;
import fr.zalritia.core.process.effetArticle.TicketSupplementaire;
import fr.zalritia.core.process.effetArticle.UpdateVenteTVA;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Panier {

    /**
     * Public integer codes for other classes. Nothing inside this class reads any of them.
     */
    public static final int SHOW_PANIER = 213;

    public static final int SHOW_PANIER_REFRESH_CATALOGUE = 214;
    public static final int SHOW_PANIER_ABANDON = 215;
    public static final int SHOW_AM = 216;
    public static final int SHOW_DOCUMENTS_ASSOCIES = 217;

    public static final int ARTICLE_ADDED_OR_UPDATED = 364;
    public static final int PANIER_UPDATED = 123;

    public static final int REFRESH_PANIER = 412;
    public static final int REFRESH_HEADER = 413;

    public static final int SHOW_COUPON = 446;
    public static final int ADD_COUPON = 447;

    public static final int REFRESH_ENCAISSEMENT_LIBRE = 451;
    public static final int ADD_REMISE_LINE = 6651;
    public static final int ASK_REMISE_LINE = 6652;

    public static final int SHOW_ATTRIBUTION = 741;


    /**
     * Passes -1, the value the two-argument version treats as "add no flags".
     */
    public static void open(Activity activity) {
        open(activity, -1);
    }

    /**
     * Starts whatever activity ActivityBridge reports as the home class. addFlags ORs onto the
     * intent's flags, so a caller can pass several flags combined with | in one int.
     */
    public static void open(Activity activity, int intentFlags) {
        Class<?> classToStart = ActivityBridge.getInstance().getAccueilActivityClass();
        Intent mainIntent = new Intent(activity, classToStart);

        if (intentFlags != -1) {
            mainIntent.addFlags(intentFlags);
        }

        activity.startActivity(mainIntent);
    }

    /**
     * Public form of a normal, non-transfer abandon.
     */
    public static void abandonVente(Activity activity, LMDocument document, LMBVendeur vendeur, Runnable endRunnable) {
        abandonVente(activity, document, vendeur, false, endRunnable);
    }

    /**
     * With isTransfert true the seller's rights are not checked at all. Otherwise the seller needs
     * canAdminDeleteTicket, or a supervisor must grant the permission, or the user only gets a
     * toast. A null vendeur falls back to the seller held by VendeurHolder.
     */
    static void abandonVente(final Activity activity, LMDocument document, LMBVendeur vendeur, boolean isTransfert, final Runnable endRunnable) {

        LMBVendeur currVendeur = vendeur != null ? vendeur : VendeurHolder.getCurrentVendeur();
        if (isTransfert || currVendeur.canAdminDeleteTicket()) {
            launchAbandonProcess(activity, document, isTransfert, endRunnable);
        } else if (ActionAccess.getInstance().interventionSuperviseur()) {
            // Copied into a final local so the anonymous permission callback can capture it.
            final LMDocument finalDocument = document;
            PermissionsManager.getInstance().askPermAbandonnerVente(activity, new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean permAble, LMBVendeur vendeur) {
                    // When the permission is refused nothing else runs, so endRunnable is not
                    // called on that path.
                    if (permAble) {
                        // isTransfert is known to be false on this branch, so false is passed as a
                        // literal.
                        launchAbandonProcess(activity, finalDocument, false, endRunnable);
                    }
                }
            });
        } else {
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
        }
    }

    /**
     * Builds the listener that DocCancellationProcess uses to ask for a reason, report existing
     * payments and signal the end. It then starts either the transfer abandon or the normal
     * abandon in DocumentUtils.
     */
    private static void launchAbandonProcess(Activity activity, LMDocument document, boolean isTransfer, final Runnable endRunnable) {
        DocCancellationProcess.CancellationListener cancellationListener = new DocCancellationProcess.CancellationListener() {
            @Override
            public void askMotifAbandon(DocCancellationProcess.ResultMotifAbandon result) {
                displayPopupAbandon(result);
            }

            @Override
            public void onDocHasReglements() {
                // The sale already has payments. The user gets an error message, and no reason
                // popup is shown from here.
                new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.annuler_rembourser_reglement_vente), CommonsCore.getResourceString(activity, R.string.error)).show(activity);
            }

            // Queries the active abandon reasons each time it is shown, so a reason just disabled
            // in the database does not appear.
            private void displayPopupAbandon(DocCancellationProcess.ResultMotifAbandon resultMotifAbandon) {


                final List<LMBVentesMotifsAbandon> motifAbandons = UIFront.getListOf(LMBVentesMotifsAbandon.class, "SELECT * FROM ventes_motifs_abandon WHERE actif = 1");

                RadioPopupNice popupNice = new RadioPopupNice(activity.getString(R.string.choix_motif));
                popupNice.setList(motifAbandons);
                popupNice.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
                    @Override
                    public void onChoiceDone(Selectable selectedItem) {
                        // The chosen item's id is used as an index into motifAbandons, so it has
                        // to match the item's position in that list. Otherwise the wrong reason is
                        // passed back, or get throws.
                        resultMotifAbandon.result(motifAbandons.get((int) selectedItem.getId()));
                    }
                });
                popupNice.show(activity);
            }

            @Override
            public void onEnd() {
                // endRunnable runs only when the cancellation process reports its end, not when
                // the popup is shown or payments block the abandon.
                endRunnable.run();
            }
        };
        // The transfer flag picks the DocumentUtils entry point. Both get the same listener.
        if (isTransfer) {
            DocumentUtils.venteAbandonForTransfert(activity, document, cancellationListener);
        } else {
            DocumentUtils.venteAbandon(activity, document, cancellationListener);
        }
    }

    /**
     * Empty message and a listener that overrides nothing. This compiles only because
     * RCResultAddArticleListener has no abstract methods, so its defaults handle every result.
     */
    @Deprecated
    public static void addArticleToCart(Activity activity, LMBArticle article, int requestCode) {
        addArticleToCart(activity, article, "", new LMBAbstractDocument.RCResultAddArticleListener() {
        }, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, LMBArticle article, int requestCode) {
        addArticleToCart(activity, document, article, "", new LMBAbstractDocument.RCResultAddArticleListener() {
        }, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, SourceAddArticle source, LMBArticle article, int requestCode) {
        addArticleToCart(activity, document, source, article, "", new LMBAbstractDocument.RCResultAddArticleListener() {
        }, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, LMBArticle article, DialogInterface.OnDismissListener onDismissListener, int requestCode) {
        addArticleToCart(activity, document, article, "", new LMBAbstractDocument.RCResultAddArticleListener() {
        }, onDismissListener, requestCode);
    }

    /**
     * Targets the document from DocHolder.getNonNullCurrentDoc with quantity 1 and request code 0.
     */
    @Deprecated
    public static void addArticleToCart(Activity activity, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener listener) {
        addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), article, BigDecimal.ONE, listener, 0);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener listener) {
        addArticleToCart(activity, document, article, BigDecimal.ONE, listener, 0);
    }

    /**
     * Same as the document-taking overload, with the target taken from DocHolder.
     */
    @Deprecated
    public static void addArticleToCart(Activity activity, LMBArticle article, BigDecimal quantity, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), article, quantity, listener, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, SourceAddArticle source, LMBArticle article, BigDecimal quantity, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), source, article, quantity, listener, requestCode);
    }

    /**
     * Quantity defaults to 1 further down the chain and the action message is empty.
     */
    @Deprecated
    public static void addArticleToCart(Activity activity, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), article, "", listener, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, SourceAddArticle source, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), source, article, "", listener, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, LMBArticle article, String msgAction, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), article, msgAction, listener, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, SourceAddArticle source, LMBArticle article, String msgAction, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), source, article, msgAction, listener, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener listener, DialogInterface.OnDismissListener onDismissListener, int requestCode) {
        addArticleToCart(activity, DocHolder.getInstance().getNonNullCurrentDoc(), article, "", listener, onDismissListener, requestCode);
    }

    /**
     * The cast makes the null bind to the OnDismissListener parameter of the seven-argument
     * overload, which carries no source.
     */
    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, LMBArticle article, String msgAction, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, document, article, msgAction, listener, (DialogInterface.OnDismissListener) null, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, SourceAddArticle source, LMBArticle article, String msgAction, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, document, source, article, msgAction, listener, (DialogInterface.OnDismissListener) null, requestCode);
    }

    /**
     * Passes no dismiss listener. The source reaches the line-add callbacks.
     */
    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, SourceAddArticle source, LMBArticle article, BigDecimal quantity, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, document, source, article, quantity, "", listener, null, requestCode);
    }

    /**
     * A null source reaches addDocLineStdImpl and RCOnResultAddDocLine unchanged.
     */
    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, LMBArticle article, BigDecimal quantity, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, document, null, article, quantity, "", listener, null, requestCode);
    }

    /**
     * Forwards exactly as the overload above does, so the same effect list, including
     * DefaultQuantity, is queued.
     */
    @Deprecated
    public static void addArticleToCartNoDefaultQty(Activity activity, LMDocument document, LMBArticle article, BigDecimal quantity, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, document, null, article, quantity, "", listener, null, requestCode);
    }

    @Deprecated
    public static void addArticleToCartNoDefaultQty(Activity activity, LMDocument document, SourceAddArticle source, LMBArticle article, BigDecimal quantity, LMBAbstractDocument.RCResultAddArticleListener listener, int requestCode) {
        addArticleToCart(activity, document, source, article, quantity, "", listener, null, requestCode);
    }


    /**
     * Quantity defaults to 1 and the source to null.
     */
    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, LMBArticle article, String msgAction, LMBAbstractDocument.RCResultAddArticleListener listener, DialogInterface.OnDismissListener onDismissListener, int requestCode) {
        addArticleToCart(activity, document, null, article, BigDecimal.ONE, msgAction, listener, onDismissListener, requestCode);
    }

    @Deprecated
    public static void addArticleToCart(Activity activity, LMDocument document, SourceAddArticle source, LMBArticle article, String msgAction, LMBAbstractDocument.RCResultAddArticleListener listener, DialogInterface.OnDismissListener onDismissListener, int requestCode) {
        addArticleToCart(activity, document, source, article, BigDecimal.ONE, msgAction, listener, onDismissListener, requestCode);
    }

    /**
     * All other overloads end here. The keyboard is hidden first so it does not stay over the
     * popups the effects or the line-add callbacks may open.
     */
    @Deprecated
    public static void addArticleToCart(final Activity activity, final LMDocument document, final SourceAddArticle source, final LMBArticle article, final BigDecimal quantity, final String msgAction, final LMBAbstractDocument.RCResultAddArticleListener listener, final DialogInterface.OnDismissListener onDismissListener, final int request_code){
        KeyboardUtils.hideKeyboard(activity);
        // The add pipeline runs inside the runnable given to ListenerUtils.initListener, together
        // with this activity.
        ListenerUtils.initListener(activity, new Runnable() {
            @Override
            public void run() {
                // The process is a shared singleton, so the effects below are pushed onto that
                // shared instance each time an article is added, before start is called.
                ArticleEffetProcessNew articleEffetProcess = ArticleEffetProcessNew.getInstance();
                articleEffetProcess.pushArticleEffet(new UpdateVenteTVA());
                articleEffetProcess.pushArticleEffet(new DefaultQuantity(null));
                articleEffetProcess.pushArticleEffet(new ClientIdentifie());
                articleEffetProcess.pushArticleEffet(new PermissionVendeur());
                articleEffetProcess.pushArticleEffet(new ConditionVente());
                articleEffetProcess.pushArticleEffet(new RemboursementAvoir());
                articleEffetProcess.pushArticleEffet(new RemboursementPorteMonnaie());
                articleEffetProcess.pushArticleEffet(new TicketSupplementaire(null));
                articleEffetProcess.pushArticleEffet(new SaisieNGP(new HashMap<>(), null));

                // The third PayloadInfo argument is left null. The article, document and quantity
                // given here are the inputs the effects work on.
                PayloadInfo payloadInfo = new PayloadInfo(article, document, null, quantity);
                articleEffetProcess.start(activity, LMBArticleEffetAssocie.Declenchement.ajout_panier, payloadInfo, new ArticleEffetProcessNew.Callback() {
                    @Override
                    public void onFinishedProcessus(Boolean success, LMDocument document, BigDecimal quantity, LMBArticle article) {
                        // On failure nothing more happens: no line is added and the listener is
                        // not called.
                        if(success){
                            addDocLine(document, source, article, quantity, activity, msgAction, listener, onDismissListener, request_code);
                        }
                    }
                });
            }
        });
    }

    /**
     * DetailLineHelper computes the unit TTC price and its detail from the article, the quantity
     * and the document's tariff id. These are passed to addDocLineStdImpl along with the callback
     * object. The long it returns is ignored by the caller above.
     */
    private static long addDocLine(LMDocument document, SourceAddArticle source, LMBArticle article, BigDecimal quantity, Activity activity, String msgAction, LMBAbstractDocument.RCResultAddArticleListener listener, DialogInterface.OnDismissListener onDismissListener, int request_code) {
        DetailLineHelper helper = new DetailLineHelper(article, quantity, document.getIdTarif());
        return document.addDocLineStdImpl(source, article, helper.getPuTtc(), helper.getDetailPu(), quantity, msgAction, new RCOnResultAddDocLine(activity, source, article, listener, onDismissListener, request_code));
    }


    /**
     * Routes each OnResultAddDocLine outcome to the UI and to the caller's
     * RCResultAddArticleListener. It keeps the activity, source, article, dismiss listener and
     * request code needed to open the follow-up screens.
     */
    public static class RCOnResultAddDocLine extends OnResultAddDocLine {
        private Activity activity;
        private LMBAbstractDocument.RCResultAddArticleListener listener;
        private LMBArticle article;
        private DialogInterface.OnDismissListener onDismissListener;
        private int request_code;
        private SourceAddArticle source;


        public RCOnResultAddDocLine(Activity activity, SourceAddArticle source, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener listener, int request_code) {
            this(activity, source, article, listener, null, request_code);
        }

        public RCOnResultAddDocLine(Activity activity, SourceAddArticle source, LMBArticle article, LMBAbstractDocument.RCResultAddArticleListener listener, DialogInterface.OnDismissListener onDismissListener, int request_code) {
            // The string passed to the parent constructor identifies this callback.
            super("Panier - RCOnResultAddDocLine");
            this.activity = activity;
            this.article = article;
            this.listener = listener;
            this.onDismissListener = onDismissListener;
            this.request_code = request_code;
            this.source = source;
        }

        /**
         * Returns the stored article. If none is stored, it takes the article from the first info
         * when that is an LMBDocLineVente and keeps it in the field, so later calls reuse it. With
         * no usable info it returns null.
         */
        private LMBArticle getArticle(Object... infos) {
            if (this.article != null) {
                return article;
            } else {
                if (infos.length > 0) {
                    Object info = infos[0];
                    if (info != null && info instanceof LMBDocLineVente) {
                        this.article = ((LMBDocLineVente) info).getArticle();
                    }
                }
                return this.article;
            }
        }

        /**
         * The listener always gets the line's key. The toast, customer display post,
         * UPDATE_ARTICLE message and marketing-animation check follow only when the line has an
         * article.
         */
        private void onAddedOrUpdated(LMBDocLineWithCarac duplicateLine) {
            listener.onDone(duplicateLine.getKeyValue());
            LMBArticle article_added = duplicateLine.getArticle();
            if (article_added != null) {
                UiUtils.displayToastAddArticle(activity, article_added);
                // The customer display is built from DocHolder's current document, not from the
                // document this line was added to.
                LMBDisplayerManager.getInstance().generatePostConsideringCart(article_added, DocHolder.getInstance().getCurrentDoc());
                // The Message gets a main-looper Handler as its target, so when it is dispatched
                // it is handled on the UI thread.
                RoverCashMessageService.getInstance().post(Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.UPDATE_ARTICLE));
                CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.article, "RCOnResultAddDocLine onAddedOrUpdated");
            }
        }

        /**
         * Both ADDED and UPDATED share onAddedOrUpdated; only their log text differs.
         */
        @Override
        public void ADDED(LMBDocLineWithCarac line) {
            Log_Dev.vente.i(RCOnResultAddDocLine.class, "RCOnResultAddDocLine.ADDED", "Ligne d'article ajoute au panier");
            onAddedOrUpdated(line);
        }

        @Override
        public void UPDATED(LMBDocLineWithCarac line) {
            Log_Dev.vente.i(RCOnResultAddDocLine.class, "RCOnResultAddDocLine.UPDATED", "Ligne d'article mise a jours au panier");
            onAddedOrUpdated(line);
        }

        /**
         * Associated articles can add several lines, so completion is reported with -1 instead of
         * a single line key.
         */
        private AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener onAssociatedArticleListener = new AssociatedArticleProcess.OnPopupAssociatedArticleValidatedListener() {
            @Override
            public void onValidated() {
                listener.onDone(-1L);
            }
        };

        /**
         * Sends the same toast and display notifications as onAddedOrUpdated, using the stored
         * article. It does not call onDone here: the listener gets -1 through
         * onAssociatedArticleListener once the associated-article process validates.
         */
        @Override
        public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject objectToAdd, BigDecimal qtyMother, LMBDocLineWithCarac duplicateLine) {

            UiUtils.displayToastAddArticle(activity, article);
            LMBDisplayerManager.getInstance().generatePostConsideringCart(article, DocHolder.getInstance().getCurrentDoc());
            RoverCashMessageService.getInstance().post(Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.UPDATE_ARTICLE));

            AssociatedArticleProcess.start(activity, duplicateLine, qtyMother, objectToAdd, onAssociatedArticleListener);

        }

        /**
         * Tablet mode opens the free-cashing popup with the source. Phone mode opens the line-edit
         * activity, which gets no source. Both receive the caller's bundle, request code and
         * listener.
         */
        @Override
        public boolean NOT_ADDED_MUST_BE_EDITED(LMBArticle article) {
            if (CommonsCore.isTabMode()) {
                PopUpEncaissementLibre.open(activity, source, article, listener.addBundleForPopupEdition(), request_code, listener);
            } else {
                AbstractPhoneModifLineActivity.open(activity, article, listener.addBundleForPopupEdition(), request_code, listener);
            }
            return true;
        }

        @Override
        public void NOT_ADDED_QTE_NOT_UPDATABLE() {
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.not_added_qte_not_updatable));
        }

        /**
         * Uses the stored article. The popup reports the chosen line id, which goes straight to
         * the listener.
         */
        @Override
        public void NOT_ADDED_PARENT_ARTICLE() {
            PopUpAddArticleDecline.open(activity, article, (long l) -> {
                listener.onDone(l);
            });
        }

        /**
         * The line is cast to LMBDocLineStandard, so any other line type throws
         * ClassCastException. Its own article and quantity seed the popup, and onDismissListener
         * is passed on.
         */
        @Override
        public boolean NOT_ADDED_PERSONNALISATION(LMBDocLineWithCarac duplicateLine) {
            LMBDocLineStandard docLineStandard = (LMBDocLineStandard) duplicateLine;
            PopUpAddArticleDecline.open(activity, docLineStandard.getArticle(), docLineStandard.getQuantity(),
                    (long l) -> {
                        listener.onDone(l);
                    },
                    onDismissListener
            );
            return true;
        }

        /**
         * Reads the menu composition from the line's article. A simple menu is filled in at once.
         * Any other menu opens the pack editor.
         */
        @Override
        public boolean NOT_ADDED_IS_MENU(LMBDocLineWithCarac duplicateLine) {

            ArticleComposition articleComposition = UIFront.getById(ArticleComposition.class, duplicateLine.getArticle().getIdArticleComposition());

            if (articleComposition.isMenuSimple()) {


                // Each component is added with empty characteristic lists, -1 and zero for the
                // last two values. No choice is asked for, and the menu goes through DocHolder.
                List<LMBArticle> articleList = articleComposition.getAllArticlesComposants();
                List<ArticleCaracsCompositions> acc = new ArrayList<>();
                for (LMBArticle article : articleList) {
                    acc.add(new ArticleCaracsCompositions(article, new ArrayList(), new ArrayList(), -1, BigDecimal.ZERO));
                }
                DocHolder.getInstance().addMenuAndContent(articleComposition, acc);
                // Reports it as an ordinary add, so the listener gets the line key and the usual
                // notifications fire.
                onAddedOrUpdated(duplicateLine);
                return true;
            } else {
                // The pack editor gets the stored article, not the line's. It is started on the UI
                // thread, and false is returned without waiting for it.
                activity.runOnUiThread(() -> {

                    PackEditionActivity.start(activity, article);

                });

                return false;
            }
        }

        /**
         * Opens the same option popup as NOT_ADDED_PERSONNALISATION, with the line's article and
         * quantity, but returns false where that one returns true.
         */
        @Override
        public boolean ADDED_HAS_OPTIONS(LMBDocLineWithCarac duplicateLine) {
            LMBArticle article = duplicateLine.getArticle();
            PopUpAddArticleDecline.open(activity, article, duplicateLine.getQuantity(),
                    (long l) -> {
                        listener.onDone(l);
                    },
                    onDismissListener
            );
            return false;
        }

        @Override
        public void ASK_SERIAL(LMBDocLineWithCarac actualLine) {
            // Serials are asked for only when DocHolder holds a sale. The line is then cast to
            // LMBDocLineVente.
            if (DocHolder.getInstance().isVente()) {
                new PopupEditSerials(activity, (LMBDocLineVente) actualLine, actualLine.getArticle(), new PopupEditSerials.OnSerialFinish() {
                    @Override
                    public void onFinish() {
                        // The ticket adapter is reached through a weak reference. The refresh is
                        // skipped when the reference or the adapter it held is gone.
                        if (TicketRecyclerListAdapter.WEAK_INSTANCE != null) {
                            TicketRecyclerListAdapter adapter = TicketRecyclerListAdapter.WEAK_INSTANCE.get();
                            if (adapter != null) {
                                adapter.refresh();
                            }
                        }
                    }
                }).show();
            }
        }
    }
}
