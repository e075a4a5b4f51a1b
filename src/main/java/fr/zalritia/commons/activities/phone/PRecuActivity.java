/*
 * Shows the end-of-sale receipt options (printed ticket, emailed ticket, gift tickets, cash
 * drawer) for the current document and validates that document when the footer button is pressed.
 * The button handler checks the email address, then launchValidation records the ticket choices.
 * Next, initDocPrinter optionally asks which lines go on gift tickets and queues them, and
 * runIfNotAlreadyRunning saves the print block before starting a DocValidationProcess. The inner
 * OnDocValidationProcess receives that process's outcomes: errors, an internet prompt for coupons,
 * a signature request that reruns printer setup and validation, and the final close. isRunning
 * guards one pass, while isDoPrintLaunched guards the print save for the activity's lifetime.
 */
package fr.zalritia.commons.activities.phone;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementOptionLayout;
import fr.zalritia.commons.activities.encaissement.displayDatas.PhonePrintBloc;
import fr.zalritia.commons.activities.encaissement.displayDatas.PhoneTiroirCaisseBloc;
import fr.zalritia.commons.activities.encaissement.displayDatas.PrintBloc;
import fr.zalritia.commons.activities.encaissement.displayDatas.TiroirCaisseBloc;
import fr.zalritia.commons.activities.phone.popup.FinishVentePopup;
import fr.zalritia.commons.composantView.lineSelection.SelectedDocLines;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketQuantityFillFieldLine;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.wrappers.modele_lmb.TicketCadeauLMBWrapper;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

public class PRecuActivity extends LMBPhoneActivity {

    // VIEW
    protected ViewGroup layout_2;
    /**
     * Built from getPrintLayout during getContentLayout, so it is null before the content view is
     * created; every later step reads user choices from it.
     */
    protected EncaissementOptionLayout encaissementOptionLayout;

    private boolean isDoPrintLaunched;
    /**
     * Number of gift tickets to print, read from the gift-ticket line on each initDocPrinter call
     * and used inside the selection callback.
     */
    private int nbNoPrice;
    /**
     * Email is checked only when the dematerialized ticket feature is on, the active profile is
     * not the demo one and the ticket print parameters enable email. In every other case
     * validation starts directly.
     */
    private final PerformedClickListener onValidateDoc = new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CLICK_TERMINER_VENTE) {
        @Override
        public void performClick(View v) {

            PrintBloc.SendMailTicket sendMailLine = encaissementOptionLayout.getSendMailLine();
            boolean checkMail = false;

            if(Fonctionnalites.ticket.ticketDemat.get() && !ProfileHolder.isActiveProfileDemo() && RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isEmailActive() ){
                // Example: the send-mail toggle is on and the address field is empty, so an error
                // popup appears and checkMail stays false, so nothing is validated until the user
                // fixes it.
                if(sendMailLine.getValue() && sendMailLine.getTxtMail().isEmpty()){
                    MessagePopupNice.show(PRecuActivity.this,CommonsCore.getResourceString(PRecuActivity.this,R.string.message_erreur_adresse_mail_vide));
                }
                else {
                    checkMail = true;
                }
            }
            else {
                checkMail = true;
            }

            if(checkMail){
                launchValidation();
            }

        }
    };

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.p_header_vente_recu);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        hideMenu();
        hideHeaderImgRight();
        layout_2 = (ViewGroup)inflater.inflate(R.layout.p_recu_activity, null, false);
        encaissementOptionLayout = getPrintLayout(layout_2);
        setFooterText(getResources().getString(R.string.end_vente));
        setFooterTextListener(onValidateDoc);
        return layout_2;
    }

    /**
     * With no current document there is nothing to validate, so the activity just returns
     * RESULT_OK and closes.
     */
    private void launchValidation() {
        final LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc != null) {
            showWaiting();
            // The vendor and the ticket-emitted flags are written onto the document before
            // printing and validation, so both of those steps see them.
            formatMailingDatas(doc);
            initTicketEmisInfos(doc);
            initDocPrinter(doc, new Runnable() {
                @Override
                public void run() {
                    launchValidationProcess(doc);
                }
            });
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Stores whether a paper ticket and a mailed ticket were chosen; the third flag is always
     * passed as false here.
     */
    public void initTicketEmisInfos(LMDocument doc) {
        doc.setTicketEmisInfos(encaissementOptionLayout.getPrintTicketLine().getValue(), encaissementOptionLayout.getSendMailLine().getValue(), false);
    }

    private void formatMailingDatas(LMDocument doc){
        doc.setCurrentVendeurIfNull();
    }

    public void initDocPrinter(final LMDocument doc, final Runnable runnable) {

        TicketQuantityFillFieldLine ticketCadeau = encaissementOptionLayout.printCadeauLine();
        // Both counters are reset on every call, so a second pass started after a signature reads
        // the gift count again and may run the print and validation step again.
        this.nbNoPrice = 0;
        isRunning = false;
        final LMBImpressionTicketModele modeleTicketCadeau;
        // If the layout has no gift-ticket line, no gift tickets are printed and no model is
        // needed.
        if(ticketCadeau != null){
            nbNoPrice = ticketCadeau.getValue();
            modeleTicketCadeau = ticketCadeau.getTicketModele();
        }
        else {
            modeleTicketCadeau = null;
        }
        if(this.nbNoPrice > 0){
            // Only document lines with a positive quantity are offered for gift tickets.
            final SelectedDocLines selectionLines = new SelectedDocLines(getResources().getString(R.string.ticket_cadeau), LineAndQtes.getLinesByQtePositive(doc),
                    selection -> {
                        // Example: a gift count of 2 queues two wrappers built from the same
                        // selection and model, and then the print and validation step continues
                        // once.
                        for(int i=0;i<nbNoPrice;i++){
                            RCSinglePrinterManager.Queue(TicketCadeauLMBWrapper.getWrapper(doc, selection,modeleTicketCadeau));
                        }
                        runIfNotAlreadyRunning(doc, runnable);
                    });
            selectionLines.setMessageNoLine(getResources().getString(R.string.error_no_ticket_cadeau));
            // Closing the dialog without choosing still moves the sale forward; the isRunning
            // guard stops a second run if the selection callback already fired.
            selectionLines.setOnDismissListener(() -> runIfNotAlreadyRunning(doc, runnable));
            // The dialog is shown on the UI thread, as the surrounding code may run elsewhere.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectionLines.show(PRecuActivity.this);
                }
            });
        }
        else {
            runIfNotAlreadyRunning(doc, runnable);
        }
    }

    /**
     * Shared by both exits of the gift-ticket dialog (selection callback and dismiss listener) so
     * the print and validation step runs at most once, whichever fires first. It is reset at the
     * start of each initDocPrinter call, so a later call from onRequestSignature runs again.
     */
    private boolean isRunning = false;
    private void runIfNotAlreadyRunning(LMDocument doc, Runnable runnable){
        if(!isRunning){
            isRunning = true;
            doPrint(doc);
            runnable.run();
        }
    }

    /**
     * The print block is saved at most once per activity instance, because isDoPrintLaunched is
     * never reset. For a cancelled or cancelling document it is saved only when payments exist;
     * otherwise the flag stays false and a later pass may still save it.
     */
    private void doPrint(LMDocument doc){
        if(!isDoPrintLaunched){
            if(doc.isCancelled() || doc.isCancelling()) {
                if(!doc.getReglements().isEmpty()) {
                    isDoPrintLaunched = true;
                    encaissementOptionLayout.getPrintBloc().save();
                }
            }else{
                isDoPrintLaunched = true;
                encaissementOptionLayout.getPrintBloc().save();
            }
        }
    }

    /**
     * The keyboard is hidden first. Creating the DocValidationProcess with the callback object
     * below is what drives the validation steps and their outcomes.
     */
    protected void launchValidationProcess(final LMDocument doc) {
        KeyboardUtils.hideKeyboard(getActivity(), layout_2);
        new DocValidationProcess(PRecuActivity.this, doc, new OnDocValidationProcess(PRecuActivity.this));
    }

    /**
     * Subclasses can override this and the two bloc factories below to supply other option blocs.
     */
    protected EncaissementOptionLayout getPrintLayout(ViewGroup parent) {
        return new EncaissementOptionLayout(parent, this, getPrintBloc(), getTiroirCaisseBloc());
    }

    protected TiroirCaisseBloc getTiroirCaisseBloc() {
        return new PhoneTiroirCaisseBloc(this, getString(R.string.tiroir_caisse), getDrawable(R.drawable.rc_drawer));
    }

    protected PrintBloc getPrintBloc(){
        return new PhonePrintBloc(this, getString(R.string.ticket_de_caisse), getDrawable(R.drawable.receipt)){
            @Override
            protected List<FillFieldLine> getLines() {
                List<FillFieldLine> lines = new ArrayList<>();
                lines.add(getPrintTicketLine());
                lines.add(getSendTicketLine());
                lines.addAll(getModeleTicketLines());
                lines.add(getTicketCadeauLine());
                lines.add(getPrintRecu());
                return lines;
            }
        };
    }

    @Override
    protected boolean executeOnBackPressed() {
        return true;
    }

    /**
     * Turns validation outcomes into UI actions and keeps a reference to the activity for dialogs
     * and toasts.
     */
    public class OnDocValidationProcess extends DocValidationProcess.OnDocValidation {

        private RCFragmentActivity activity;

        public OnDocValidationProcess(RCFragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Holds the last message given to onAfficheMessage, so it is shown only after validation
         * completes and before the activity closes.
         */
        private MessagePopupNice popupNice;
        @Override
        public void onAfficheMessage(String message) {
            super.onAfficheMessage(message);
            popupNice = new MessagePopupNice(message, getString(R.string.information));
        }

        @Override
        public void onToastErrorToDisplay(String toastError) {
            // The waiting indicator is removed before the short error toast so the user can act
            // again.
            dismissWaiting();
            RCToast.makeText(activity, toastError, Toast.LENGTH_SHORT);
        }

        @Override
        public void askInternetConnection() {
            dismissWaiting();
            // This dialog cannot be cancelled. The yes button (retry) calls manageCoupons again,
            // and the no button (continue) forces coupon handling without internet on the
            // inherited docValidationProcess.
            final YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(activity.getResources().getString(R.string.create_coupon_need_internet), "");
            yesNoPopupNice.setNoButtonText(activity.getResources().getString(R.string.continuer));
            yesNoPopupNice.setYesButtonText(activity.getResources().getString(R.string.retry));
            yesNoPopupNice.setCancellable(false);
            yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean isValidate) {
                    dismissWaiting();
                    if (isValidate)
                        docValidationProcess.manageCoupons();
                    else
                        docValidationProcess.forceCouponsNoInternet();
                }
            });

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yesNoPopupNice.show(activity);
                }
            });
        }

        /**
         * These two outcomes have no handling in this activity, so no popup or navigation follows
         * them.
         */
        @Override
        public void onDocNotPayed() {
        }

        @Override
        public void onDocTropPercu() {
        }

        @Override
        public void onDocValidated(LMDocument doc) {
            // Completion goes through the shared Encaissement handler with a finish-sale popup.
            // The runnable calls Print, which runs only once validation succeeds, after gift
            // tickets were queued earlier. It then sets RESULT_OK and closes, waiting for any
            // stored message popup to be dismissed first.
            Encaissement.onDocValidated(activity, new FinishVentePopup(getActivity()), new Runnable() {
                @Override
                public void run() {
                    RCSinglePrinterManager.Print();
                    dismissWaiting();
                    setResult(RESULT_OK);
                    if (popupNice != null) {
                        popupNice.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                        popupNice.show(getActivity());
                    } else {
                        finish();
                    }
                }
            }, null);
        }

        @Override
        public void onRequestSignature(final LMDocument doc) {
            SignaturePopup signaturePopup = new SignaturePopup(getActivity(), new SignaturePopup.OnSignatureValidated() {
                @Override
                public void onSignatureValidated(Bitmap signature) {
                    doc.attachSignature(signature);
                    initDocPrinter(doc, new Runnable() {
                        @Override
                        public void run() {
                            launchValidationProcess(doc);
                        }
                    });
                }
            });
            signaturePopup.show();
        }
    }

}
