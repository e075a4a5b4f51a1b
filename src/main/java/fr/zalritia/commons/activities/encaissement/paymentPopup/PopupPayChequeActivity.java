/*
 * Records a cheque payment in a popup. It lays out a tablet or phone form, proposes the amount
 * still due, and shows or hides the cheque detail fields depending on the payment mode. On
 * validation, ReglementProcess runs the CheckBeforeAdding pre-check. When a payment is to be
 * added, it builds a ReglementCheque straight from the typed fields. When the favourite printer
 * reads cheques and the popup is not in manual mode, it first runs LectureChequeProcess, which
 * reads the CMC7 line, optionally checks the cheque on a payment terminal, prints on it, ejects it
 * and reports back through ILectureCheque. The manuel flag and the view holder are shared by both
 * paths.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.graphics.componants.RCDatePicker;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementCheque;
import fr.zalritia.core.printer.CheckControlManager;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OnControleChequeResult;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Cheque variant of the payment popup; it overrides the content, title, fill, validate and close
 * hooks of PopupAbstractPayActivity.
 */
public class PopupPayChequeActivity extends PopupAbstractPayActivity {
    /**
     * Layout-specific views, created in initContent; every method that reads edtMontant or the
     * other fields relies on init having run first.
     */
    PayChequeViewHolder viewHolder;
    /**
     * When true, the cheque reader is skipped and the payment is built only from typed fields;
     * computed in init and switched on by the reader's onError callback.
     */
    private boolean manuel = false;

    /**
     * Entry point for callers: hands this class to the base open so the base launches it with the
     * mode and the remaining amount.
     */
    public static void open(Activity parent, ReglementMode reglementMode, BigDecimal remainingMontant){
        PopupAbstractPayActivity.open(parent, reglementMode, remainingMontant, PopupPayChequeActivity.class);
    }

    @Override
    protected void initContent() {
        // The phone holder only swaps the layout resource; the view ids come from the tablet
        // holder in both cases.
        viewHolder = CommonsCore.isTabMode() ? new TabletPayChequeViewHolder() : new PhonePayChequeViewHolder();

        // The layout must be inflated before init, because init looks every view up with
        // findViewById.
        initContent(viewHolder.getLayoutResId());
        viewHolder.init();
    }

    @Override
    protected void initTitle() {
        frameViewHolder.title.setText(R.string.header_popup_reglement_cheque);
    }

    @Override
    protected void fillContent() {
        super.fillContent();
        // A null maximum means the mode has no cap for the current sale.
        BigDecimal montantMax = reglementMode.getMontantMaxForCurrentVente();
        // The proposed amount is the amount still due, capped at the mode's maximum for the
        // current sale. The cap is compared against the absolute value and keeps the sign, so a
        // due amount of -50 with a maximum of 30 becomes -30. With no maximum, the full amount due
        // is used.
        BigDecimal montant = montantMax == null ? toPayAmt : (toPayAmt.abs().compareTo(montantMax) <= 0 ? toPayAmt : (toPayAmt.signum() < 0 ? montantMax.negate() : montantMax));
        // The flag is the same condition that hides the cheque details in showOtherInfos and turns
        // on the currency display in init, so the amount format matches the chosen layout.
        viewHolder.edtMontant.setText(LMBPriceDisplay.getDisplayablePrice(montant, reglementMode.getControleValiditeCheque() || !reglementMode.getDemanderInfosCheque()));
        // Runs after the amount is set; it is also reached again when onError refills the content
        // for manual entry.
        showOtherInfos();
    }

    /**
     * Returns true when it has started the reader flow, whose outcome arrives later through the
     * ILectureCheque callbacks. Returns false in manual mode or without a cheque-reading printer,
     * so the caller finishes with the typed fields.
     */
    private boolean handleLectureCheque(){
        if(manuel) {
            return false;
        }
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        if (printer != null && printer.isLectureCheque()) {
            // A loading indicator covers the one-second wait; the runnable dismisses it before
            // LectureChequeProcess shows its own progress view.
            LMBSVProgressHUD progress = new LMBSVProgressHUD(this, getResources().getString(R.string.loading)).postShowWithRetry(5);
            // Posted on the main looper with a 1000 ms delay, so the reader process starts on the
            // UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    // Shop name and city are forwarded only so print() can write them on the
                    // cheque.
                    String societe = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_NAME);
                    String city = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.MAGASIN_CITY);
                    // The amount is read from the field at this point, after the pre-check has
                    // accepted it.
                    LectureChequeProcess.start(PopupPayChequeActivity.this, viewHolder.edtMontant.getPrice(), societe, city, reglementMode, new LectureChequeProcess.ILectureCheque() {
                        @Override
                        public void onError(boolean manu) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    manuel = manu;
                                    fillContent();
                                    unlockValidate();
                                }
                            });
                        }

                        @Override
                        public void onAnnuler(boolean printeur) {
                            if(printeur){
                                MessagePopupNice msg = new MessagePopupNice(CommonsCore.getResourceString(getActivity(), R.string.control_cheque_rappel_remove), CommonsCore.getResourceString(getActivity(), R.string.warning));
                                msg.setOnValidateListener((Runnable) PopupPayChequeActivity.this::close);
                                msg.show(getActivity());
                            }else{
                                close();
                            }
                        }

                        @Override
                        public void onInfos(String numeroCheque, String nomBanque, String porteur) {
                            viewHolder.edtNumeroCheque.setText(numeroCheque);
                            viewHolder.edtBanque.setText(nomBanque);
                            viewHolder.edtPorteur.setText(porteur);
                        }

                        @Override
                        public void onEnd(boolean accepter, Map<String, String> infos) {
                            if(accepter) {
                                reglementProcess.finish(infos);
                            }
                        }
                    });
                }
            }, 1000);
            // The caller must not finish on its own in this case, since onEnd will do it.
            return true;
        }
        return false;
    }

    /**
     * When the cheque is checked or no details are asked for, the details and due date are hidden
     * and the amount field is re-anchored to fill the content; otherwise the details show and the
     * due date shows only if the mode asks for it.
     */
    private void showOtherInfos(){
        if (reglementMode.getControleValiditeCheque() || !reglementMode.getDemanderInfosCheque()) {
            findViewById(R.id.group_infos_cheque).setVisibility(View.GONE);
            findViewById(R.id.txt_date_echeance).setVisibility(View.GONE);
            viewHolder.edtMontant.setGravity(Gravity.CENTER_VERTICAL| Gravity.CENTER_HORIZONTAL);
            ConstraintSet set = new ConstraintSet();
            // The cast requires the inflated content root to be a ConstraintLayout.
            ConstraintLayout layout = (ConstraintLayout) viewContenu;
            set.clone(layout);
            // Removing the old left and top anchors lets the four connections below pin the field
            // to the parent, with 16 dp side margins and 60 dp top and bottom margins.
            set.clear(R.id.edt_montant_cheque, ConstraintSet.LEFT);
            set.clear(R.id.edt_montant_cheque, ConstraintSet.TOP);
            set.connect(R.id.edt_montant_cheque, ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, DisplayUtils.convertDpToPixelInt(16, getActivity()));
            set.connect(R.id.edt_montant_cheque, ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, DisplayUtils.convertDpToPixelInt(16, getActivity()));
            set.connect(R.id.edt_montant_cheque, ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, DisplayUtils.convertDpToPixelInt(60, getActivity()));
            set.connect(R.id.edt_montant_cheque, ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, DisplayUtils.convertDpToPixelInt(60, getActivity()));
            set.applyTo(layout);
        } else {
            findViewById(R.id.group_infos_cheque).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the due-date space, so the rest of the form does
            // not shift.
            findViewById(R.id.txt_date_echeance).setVisibility(reglementMode.getDemanderEcheance() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * One instance, used both by validate and by the reader's onEnd callback.
     */
    private ReglementProcess reglementProcess = new ReglementProcess();
    /**
     * Receives the outcome of CheckBeforeAdding through the OnCompleteNeedingListener callbacks
     * and then builds the cheque payment.
     */
    public class ReglementProcess implements CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener {

        /**
         * Passes the current document, mode and typed amount, with this object as the listener
         * that receives the verdict.
         */
        public void process(){
           CheckBeforeAdding.checkAddReglement(PopupPayChequeActivity.this, PopupPayChequeActivity.this.document, reglementMode, viewHolder.edtMontant.getPrice(), this);
        }

        @Override
        public void onFinishWithNothingToAdd() {
            close();
        }

        @Override
        public void onFinishWithReglementToAdd() {
            KeyboardUtils.hideKeyboard(getActivity(), viewHolder.edtBanque);
            if(!handleLectureCheque()) {
                finish(null);
            }
        }

        @Override
        public void onNotFinished() {
            unlockValidate();
        }

        @Override
        public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
            PopupPayChequeActivity.this.reglementIdentity = reglementIdentity;
        }

        /**
         * infosSupp is null on the manual path and holds the terminal's extras on the reader path.
         */
        public void finish(Map<String, String> infosSupp){
            KeyboardUtils.hideKeyboard(getActivity(), viewHolder.edtMontant);
            BigDecimal montant = viewHolder.edtMontant.getPrice();
            String noCheque = viewHolder.edtNumeroCheque.getText().toString();
            String banque = viewHolder.edtBanque.getText().toString();
            String porteur = viewHolder.edtPorteur.getText().toString();
            // The due date is read back from the TextView in display format and rewritten in
            // request format; an empty or unparseable text throws ParseException and leaves date
            // as "".
            String dateSt = ((TextView)findViewById(R.id.txt_date_echeance)).getText().toString();
            String date = "";
            try {
                Date d = LMBDateFormatters.getDateFormatter().parse(dateSt);
                date = LMBDateFormatters.getFormatterForRequest().format(d);
            } catch (ParseException e) {
                e.getMessage();
            }
            ReglementCheque reglement = new ReglementCheque(reglementMode, montant, noCheque, banque, porteur, date);
            // Entries with a null value are skipped, so only present extras reach the payment.
            if(infosSupp != null) {
                for (Map.Entry<String, String> infos : infosSupp.entrySet()) {
                    if (infos.getValue() != null) {
                        reglement.setExtra(infos.getKey(), infos.getValue());
                    }
                }
            }
            // Hands the finished payment to the base class.
            finishWithPaymentAdded(reglement);
        }
    }

    @Override
    public void validate() {
        super.validate();
        Log_User.logClick(Log_User.Element.PAIEMENT_CHEQUE_CLICK_VALIDATE, viewHolder.edtMontant.getPrice());
        reglementProcess.process();

    }

    @Override
    protected void close(){
        KeyboardUtils.hideKeyboard(PopupPayChequeActivity.this, viewHolder.edtMontant);
        super.close();
    }


    /**
     * Supplies the layout and the ids of the cheque detail views.
     */
    private class TabletPayChequeViewHolder extends PayChequeViewHolder {
        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_cheque;
        }

        @Override
        protected int getEdtNumeroCheque() {
            return R.id.edt_numero_cheque;
        }

        @Override
        protected int getEdtBanque() {
            return R.id.edt_banque;
        }

        @Override
        protected int getTxtDevise() {
            return R.id.txt_devise_montant;
        }

        @Override
        protected int getEdtPorteur() {
            return R.id.edt_porteur;
        }
    }

    /**
     * Only the layout differs, so the phone layout must declare the same view ids as the tablet
     * one.
     */
    private class PhonePayChequeViewHolder extends TabletPayChequeViewHolder {
        @Override
        protected int getLayoutResId() {
            return R.layout.p_popup_encaissement_cheque;
        }
    }

    /**
     * Subclasses supply the layout and detail view ids, while the amount field and due-date ids
     * are fixed; init binds all of them.
     */
    abstract class PayChequeViewHolder {
        PriceEditText edtMontant;
        EditText edtNumeroCheque;
        EditText edtBanque;
        TextView txtDevise;
        EditText edtPorteur;

        protected abstract int getLayoutResId();
        protected abstract int getEdtNumeroCheque();
        protected abstract int getEdtBanque();
        protected abstract int getTxtDevise();
        protected abstract int getEdtPorteur();

        /**
         * Needs the layout inflated already; it also decides the initial manuel value.
         */
        void init(){
            TextView txtDate = findViewById(R.id.txt_date_echeance);
            edtMontant = findViewById(R.id.edt_montant_cheque);
            // The currency appears inside the amount field under the same condition that hides the
            // cheque details.
            edtMontant.setShowDevise(reglementMode.getControleValiditeCheque() || !reglementMode.getDemanderInfosCheque());
            edtMontant.setClearedOnFocus();
            edtMontant.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The lock icon may be absent from the frame. When the max-amount limit
                    // applies and the typed amount exceeds the mode's maximum, it shows: with a
                    // maximum of 30, typing 45 shows it and typing 30 hides it.
                    if(frameViewHolder.cadenasValider != null) {
                        frameViewHolder.cadenasValider.setVisibility(ActionAccess.getInstance().limiterMontantMaxReglement()
                                && (reglementMode.getMontantMaxForCurrentVente() != null
                                && reglementMode.getMontantMaxForCurrentVente().compareTo(edtMontant.getPrice()) < 0) ? View.VISIBLE : View.GONE);
                    }
                }
            });
            edtNumeroCheque = findViewById(getEdtNumeroCheque());
            edtBanque = findViewById(getEdtBanque());
            edtPorteur = findViewById(getEdtPorteur());
            txtDevise = findViewById(getTxtDevise());
            txtDevise.setText(LMBDevise.getCurrentDevise().getSymbole());

            // Manual entry unless a cheque-reading printer and cheque control are available
            LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
            // Manual entry is chosen when any of these fails: no favourite printer, printer cannot
            // read cheques, cheque control off for the mode, or cheque-printer feature disabled.
            manuel = printer == null || !printer.isLectureCheque() || !reglementMode.getControleValiditeCheque() || !Fonctionnalites.materiel.imprimanteCheque.get();
            // Starts hidden; showOtherInfos, called from fillContent, decides the final
            // visibility.
            PopupPayChequeActivity.this.findViewById(R.id.group_infos_cheque).setVisibility(View.GONE);
            // The selection callback does nothing; finish takes the due date from txtDate's text
            // instead.
            new RCDatePicker(PopupPayChequeActivity.this.getActivity(), txtDate, date -> {});
            // An empty text makes the date parse fail in finish, giving an empty due date.
            txtDate.setText("");
            // Identifier used to find the validate button in UI automation tests.
            setValidateAppiumId(Appium.AppiumId.REGLEMENT_CHEQUE_BUTTON_VALIDER);
        }


    }

    /**
     * Drives one cheque through the printer: open a session, read the CMC7 line, optionally check
     * it on the payment terminal, print on it, eject it, and report every outcome through
     * ILectureCheque.
     */
    public static class LectureChequeProcess{
        /**
         * Without a cheque-reading favourite printer nothing starts and no listener method is
         * called.
         */
        public static void start(Activity activity, BigDecimal montant, String societe, String city, ReglementMode reglementMode, ILectureCheque listener) {
            LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
            if (printer != null && printer.isLectureCheque()) {
                // This progress view shows the status messages and hosts the cancel button for the
                // whole session.
                LMBSVProgressHUD progress = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.loading),true, true).showInView();
                // Session creation is asynchronous; onCreated receives the session, or null when
                // the printer cannot connect.
                CheckControlManager.startSession(new CheckControlManager.ChequeSession.ICreateSession() {
                    // Dismissal is posted to the UI thread, since session callbacks may arrive on
                    // another thread.
                    private void hideProgress(){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onCreated(CheckControlManager.ChequeSession session) {
                        // A null session means no connection. The user can still accept the
                        // cheque, giving onEnd(true, null), which records it from the typed
                        // fields; refusing gives onAnnuler(false), which closes the popup.
                        if (session == null) {
                            hideProgress();
                            popupYesNo(R.string.warning, activity.getResources().getString(R.string.printer_cant_connect), R.string.control_cheque_accepter_cheque, R.string.control_cheque_refuser_cheque, new YesNoPopupNice.OnPopupValidatedListener() {
                                @Override
                                public void onPopupValidated(boolean validated) {
                                    if (validated) {
                                        listener.onEnd(true, null);
                                    } else {
                                        listener.onAnnuler(false);
                                    }
                                }
                            });
                        } else {
                            // The constructor starts reading at once, so the instance need not be
                            // kept.
                            new SessionManager(session);
                        }
                    }

                    // Resolves the message resource and delegates to the String overload.
                    private YesNoPopupNice popupYesNo(int title, int message, int btnYes, int btnNo, YesNoPopupNice.OnPopupValidatedListener listener) {
                        return popupYesNo(title, activity.getResources().getString(message), btnYes, btnNo, listener);
                    }

                    // The popup cannot be dismissed without a choice. It is built on the calling
                    // thread but configured and shown on the UI thread, and it is returned at once
                    // so callers can add the extra manual button.
                    private YesNoPopupNice popupYesNo(int title, String message, int btnYes, int btnNo, YesNoPopupNice.OnPopupValidatedListener listener) {
                        YesNoPopupNice popup = new YesNoPopupNice(message, activity.getResources().getString(title));
                        popup.setCancellable(false);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popup.setYesButtonText(activity.getResources().getString(btnYes));
                                popup.setNoButtonText(activity.getResources().getString(btnNo));
                                popup.setOnValidateListener(listener);
                                popup.show(activity);
                            }
                        });
                        return popup;
                    }

                    @Override
                    public void onMessage(String s) {
                        displayMessage(s);
                    }

                    private void displayMessage(String s) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage(s);
                            }
                        });
                    }

                    // Strips separator characters from a CMC7 field
                    private String formatInfo(String s){
                        // For example "=1234567*" becomes "1234567": each separator character is
                        // removed, then surrounding spaces are trimmed.
                        return s.replaceAll("=","")
                                .replaceAll("\\*", "")
                                .replaceAll("/", "")
                                .replaceAll("//", "")
                                .trim();
                    }

                    // Holds the state of one read-control-print-eject sequence on an open session.
                    class SessionManager {
                        /**
                         * Set by the cancel button; it makes the read result be ignored, so only
                         * the cancel path reports back.
                         */
                        private boolean canceled = false;
                        private CheckControlManager.ChequeSession session;
                        /**
                         * Null until the reader calls onRead.
                         */
                        private String cmc7 = null;
                        /**
                         * Authorization number taken from the terminal's extras and appended to
                         * the printed reference.
                         */
                        private String numAuto = null;
                        /**
                         * The final decision passed to onEnd after the eject.
                         */
                        private boolean accepterCheque = false;
                        /**
                         * The terminal's extras; stays null when no terminal check ran.
                         */
                        private Map<String, String> infosSupp;
                        private View btnAnnuler;

                        SessionManager(CheckControlManager.ChequeSession session) {
                            this.session = session;
                            // The available flag ignores taps while an eject is pending.
                            // Cancelling marks the session canceled, ejects the cheque and then
                            // reports onAnnuler(false).
                            this.btnAnnuler = progress.setButton(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
                                private boolean available = true;

                                @Override
                                public void onClick(View v) {
                                    if (!available) {
                                        return;
                                    }
                                    canceled = true;
                                    available = false;
                                    session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                        @Override
                                        public void onEnd(boolean success) {
                                            available = true;
                                            listener.onAnnuler(false);
                                        }
                                    }, true);
                                }
                            });
                            // Reading starts as soon as the session is wrapped.
                            read();
                        }

                        private void showAnnuler() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnAnnuler.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        private void hideAnnuler() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnAnnuler.setVisibility(View.GONE);
                                }
                            });
                        }

                        /**
                         * Shows the cancel button and asks the session to read. A successful read
                         * must split on spaces into exactly three parts, for example "A B C"; a
                         * read like "A B" goes to lectureErronee.
                         */
                        private void read() {
                            showAnnuler();
                            String message = activity.getResources().getString(R.string.connecting_to);
                            displayMessage(message);
                            session.readCheque(new LMBPrinterService.IReadCheck() {
                                @Override
                                public void onRead(String cmc7) {
                                    // The parameter shadows the field, so the value is normalized
                                    // and then stored explicitly on SessionManager.
                                    cmc7 = cmc7 == null ? "" : cmc7;
                                    SessionManager.this.cmc7 = cmc7;
                                }

                                @Override
                                public void onEnd(ResultReadCheck resultReadCheck) {
                                    // After a cancel, the cancel button's eject callback has
                                    // already reported, so the read result is dropped.
                                    if (canceled) {
                                        return;
                                    }
                                    // Here cmc7 is the field. A SUCCESS result with no onRead call
                                    // therefore leaves it null and is treated as an impossible
                                    // read.
                                    if (ResultReadCheck.SUCCESS == resultReadCheck && cmc7 != null) {
                                        String[] infos = cmc7.split(" ");
                                        if (infos == null || infos.length != 3) {
                                            lectureErronee();
                                            return;
                                        }
                                        // The form is filled on the UI thread while controle
                                        // continues on the current thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String nomBanque = "";
                                                String porteur = "";
                                                String numeroCheque = "";
                                                try {
                                                    nomBanque = infos[0];
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    numeroCheque = infos[1];
                                                } catch (Exception ignored) {
                                                }
                                                try {
                                                    porteur = infos[2];
                                                } catch (Exception ignored) {
                                                }
                                                listener.onInfos(formatInfo(nomBanque), formatInfo(numeroCheque), formatInfo(porteur));
                                            }
                                        });
                                        controle();
                                    } else {
                                        lectureImpossible(resultReadCheck);
                                    }
                                }

                                // Retry reads again without ejecting. Cancel closes the session
                                // and reports onAnnuler, with printeur true only for FAIL_NOTIFY.
                                // The optional third button switches to manual entry.
                                private void lectureImpossible(ResultReadCheck resultReadCheck) {
                                    YesNoPopupNice popupYesNo = popupYesNo(R.string.error, R.string.control_cheque_error_read, R.string.retry, R.string.cancel, new YesNoPopupNice.OnPopupValidatedListener() {
                                        @Override
                                        public void onPopupValidated(boolean yes) {
                                            if (yes) {
                                                read();
                                            } else {
                                                session.close();
                                                btnAnnuler.setVisibility(View.GONE);
                                                progress.dismiss();
                                                listener.onAnnuler(ResultReadCheck.FAIL_NOTIFY == resultReadCheck);
                                            }
                                        }

                                        @Override
                                        public void onClickOther() {
                                            onClickManuel();
                                        }
                                    });
                                    addButtonManuel(popupYesNo);

                                }

                                // The read worked but the line was not in three parts; both
                                // choices eject the cheque first, then retry the read or report
                                // onAnnuler(false).
                                private void lectureErronee() {
                                    YesNoPopupNice popupYesNo = popupYesNo(R.string.warning, R.string.control_cheque_failed_read, R.string.retry, R.string.cancel,
                                            new YesNoPopupNice.OnPopupValidatedListener() {
                                                @Override
                                                public void onPopupValidated(boolean yes) {
                                                    if (yes) {
                                                        session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                                            @Override
                                                            public void onEnd(boolean success) {
                                                                read();
                                                            }
                                                        }, false);
                                                    } else {
                                                        session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                                            @Override
                                                            public void onEnd(boolean success) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        progress.dismiss();
                                                                        listener.onAnnuler(false);
                                                                    }
                                                                });
                                                            }
                                                        }, true);
                                                    }
                                                }

                                                @Override
                                                public void onClickOther() {
                                                    onClickManuel();
                                                }
                                            });
                                    addButtonManuel(popupYesNo);

                                }

                                // The manual button is offered only when the mode accepts
                                // disconnected use; its click reaches onClickOther.
                                private void addButtonManuel(YesNoPopupNice popupYesNo) {
                                    if (reglementMode.getAcceptDeconnecte()) {
                                        popupYesNo.setOtherButtonText("Manuel");
                                    }
                                }

                                // onError(true) makes the activity switch to manual entry and
                                // re-enable validate.
                                private void onClickManuel() {
                                    hideProgress();
                                    listener.onError(true);
                                }

                            });
                        }

                        /**
                         * The cancel button is hidden once control starts. Without a validity
                         * check the cheque is accepted and printed directly; with one but no
                         * capable, authorized terminal, the user decides, with the mode's forcing
                         * message shown.
                         */
                        private void controle() {
                            hideAnnuler();
                            if (reglementMode.getControleValiditeCheque()) {
                                RCPaymentDevice device = RCPaymentDevice.Utils.getFavori();
                                if (device == null || !device.hasControleCheque() || !device.getAutoriserControleCheque()) {
                                    popupAccepterRefuser(activity.getResources().getString(R.string.control_cheque_no_terminal) + " " + reglementMode.getMessageForcageCheque());
                                    return;
                                }
                                // Keeps the extras and the authorization number, prints on OK, and
                                // otherwise asks the user with a message for KO or DEGRADE. For
                                // DEGRADE, a non-blank error label is appended after a line break.
                                OnControleChequeResult chequeResult = new OnControleChequeResult(device.get()) {
                                    @Override
                                    public void onControleChequeResult(OperationResult operationResult, ControleCheque controleCheque) {
                                        infosSupp = operationResult.getExtras();
                                        accepterCheque = controleCheque == ControleCheque.OK;
                                        numAuto = operationResult.getExtras().get("cNumAuto");
                                        if (accepterCheque) {
                                            print();
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String message = "";
                                                    if (controleCheque == ControleCheque.KO) {
                                                        message = activity.getResources().getString(R.string.control_cheque_failure_control) + " " + reglementMode.getMessageForcageCheque();
                                                    } else if (controleCheque == ControleCheque.DEGRADE) {
                                                        message = activity.getResources().getString(R.string.control_cheque_error_control) + " " + reglementMode.getMessageControleImpossible();
                                                        if (StringUtils.isNotBlank(operationResult.errorLabel)) {
                                                            message += "<br/>" + operationResult.errorLabel;
                                                        }
                                                    }
                                                    popupYesNo(R.string.warning, message,
                                                            R.string.control_cheque_accepter_cheque, R.string.control_cheque_refuser_cheque,
                                                            new YesNoPopupNice.OnPopupValidatedListener() {
                                                                @Override
                                                                public void onPopupValidated(boolean validated) {
                                                                    // Refusing here ejects and reports onAnnuler(false),
                                                                    // so onEnd is not reached on this path.
                                                                    accepterCheque = validated;
                                                                    if (validated) {
                                                                        print();
                                                                    } else {
                                                                        displayMessage(activity.getResources().getString(R.string.control_cheque_eject_cheque));
                                                                        session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                                                            @Override
                                                                            public void onEnd(boolean success) {
                                                                                activity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        progress.dismiss();
                                                                                        listener.onAnnuler(false);
                                                                                    }
                                                                                });
                                                                            }
                                                                        }, true);
                                                                    }
                                                                }
                                                            });
                                                }
                                            });
                                        }
                                    }
                                };
                                // The same text appears on the progress view and on the terminal
                                // UI listener, which is set not to require validation for errors.
                                String msg = activity.getApplicationContext().getResources().getString(R.string.control_cheque_controlling);
                                displayMessage(msg);
                                UIBuiltIn uiListener = new UIBuiltIn(activity, msg);
                                uiListener.setDisplayErrorWithValidation(false);
                                device.setUIListener(uiListener);
                                // The amount is converted with montantC3FromMontant in EUR and
                                // sent with the CMC7 line and the current seller id.
                                device.executeOperation(activity, chequeResult, PaymentDevice.Operation.ControleCheque(
                                        cmc7, PaymentDevice.montantC3FromMontant(montant, Currency.EUR), Currency.EUR, VendeurHolder.getCurrentID()));
                            } else {
                                accepterCheque = true;
                                print();
                            }
                        }

                        /**
                         * Both choices go through print(): a refusal leaves accepterCheque false,
                         * so printing is skipped and the eject reports onEnd(false, null).
                         */
                        private void popupAccepterRefuser(String message) {
                            popupYesNo(R.string.warning, message, R.string.control_cheque_accepter_cheque, R.string.control_cheque_refuser_cheque,
                                    new YesNoPopupNice.OnPopupValidatedListener() {
                                        @Override
                                        public void onPopupValidated(boolean validated) {
                                            accepterCheque = validated;
                                            print();
                                        }
                                    });
                        }

                        /**
                         * Prints only when the printer can print cheques and the cheque was
                         * accepted. The reference is the till reference (skipped if null, empty or
                         * "null"), the date, the seller reference and the authorization number,
                         * separated by spaces. A print failure is shown, then the cheque is
                         * ejected anyway.
                         */
                        private void print() {
                            // printer is the local captured in start.
                            if (printer.isImpressionCheque() && accepterCheque) {
                                String msg = activity.getResources().getString(R.string.control_cheque_print_cheque);
                                displayMessage(msg);
                                String numeroCaisse = RoverCashProfile.getRefCaisse();
                                StringBuilder refClient = new StringBuilder();
                                if (numeroCaisse != null && !numeroCaisse.isEmpty() && !numeroCaisse.equals("null")) {
                                    refClient.append(numeroCaisse);
                                    refClient.append(" ");
                                }
                                Date date = new Date();
                                // The date is formatted with the check date formatter from the
                                // Date's string form.
                                refClient.append(LMBDateDisplay.getDisplayableDate(LMBDateFormatters.getCheckDateFormatter(), date.toString()));
                                refClient.append(" ");
                                String vendeur = VendeurHolder.getCurrentVendeur().getRefInterne();
                                if (vendeur != null && !vendeur.isEmpty()) {
                                    refClient.append(vendeur);
                                    refClient.append(" ");
                                }
                                if (numAuto != null) {
                                    refClient.append(numAuto);
                                }
                                session.printCheque(montant, societe, city, date, refClient.toString(), new LMBPrinterService.IPrintCheck() {
                                    @Override
                                    public void onEnd(boolean success) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (success) {
                                                    eject();
                                                } else {
                                                    MessagePopupNice.show(activity, activity.getResources().getString(R.string.control_cheque_error_print), activity.getResources().getString(R.string.error))
                                                            .setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
                                                                @Override
                                                                public void onValidated() {
                                                                    eject();
                                                                }
                                                            });
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                eject();
                            }
                        }

                        /**
                         * The last step on every path that reaches it: eject, dismiss the progress
                         * view on the UI thread, then report the decision and extras.
                         */
                        private void eject() {
                            session.ejectCheque(new LMBPrinterService.IEjectCheck() {
                                @Override
                                public void onEnd(boolean success) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                            listener.onEnd(accepterCheque, infosSupp);
                                        }
                                    });
                                }
                            }, true);
                        }
                    }
                });
            }
        }



        /**
         * Callbacks from LectureChequeProcess: manual-entry fallback, cancellation (with the
         * reminder flag), parsed cheque details, and the final accept or refuse with the terminal
         * extras.
         */
        public interface ILectureCheque{
            void onError(boolean manuel);
            void onAnnuler(boolean printeur);
            void onInfos(String numeroCheque, String nomBanque, String porteur);
            void onEnd(boolean accepter, Map<String, String> infos);
        }
    }

}
