/*
 * Resolves the outcome of a payment check before the payment is added, by showing whatever dialog
 * the outcome requires on the activity's UI thread. Supervisor permission requests, warning popups
 * and client identity forms each end by calling exactly one of the OnCompleteNeedingListener
 * callbacks, so the caller learns whether to add the payment, drop it or keep the document open.
 * Each text, date and country field of the identity forms writes into the one ReglementIdentity
 * held by the instance, and a successful save hands it over before the finish signal. The
 * identity-document photo field is kept in a static so that onActivityResult can route camera or
 * gallery results back to it.
 */
package fr.zalritia.commons.process.reglement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.CapLines.CapLineHelper;
import fr.zalritia.commons.graphics.view.fillField.CountrySelectorFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.DateFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.PieceIdentityFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.AskFieldsPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.PieceIdentity;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.Reglements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CompleteNeedingAfterReglementProcess {

    private Activity activity;
    private LMDocument document;
    private ReglementsNeedingInfos reglementsNeedingInfos;
    private CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener;
    /**
     * Popup for the plain identity request; it is assigned before its fields are generated so the
     * country field's focus listener can reach it.
     */
    private ReglementIdentifyAskFields reglementIdentifyAskField;
    /**
     * Popup for the reinforced request, which adds a second document number and date.
     */
    private ReglementIdentifyAskFields reglementIdentifyAskFieldRenforce;



    /**
     * Filled field by field by the save() overrides in generateFields; created once per process
     * instance and given to the listener only on a successful save.
     */
    private ReglementIdentity reglementIdentity;

    public CompleteNeedingAfterReglementProcess(final Activity activity, LMDocument document, ReglementsNeedingInfos reglementsNeedingInfos, CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener){
        this.activity = activity;
        this.document = document;
        this.reglementsNeedingInfos = reglementsNeedingInfos;
        this.onCompleteNeedingListener = onCompleteNeedingListener;
        reglementIdentity = new ReglementIdentity();
    }

    /**
     * Dispatches on the verdict stored in reglementsNeedingInfos; the overload below is also
     * re-entered with a fresh verdict after a supervisor override.
     */
    public void start(){
        start(reglementsNeedingInfos.getResultAddReglement());
    }

    public void start(Reglements.ResultAddReglement result){

        // The whole dispatch runs on the UI thread because every branch either shows a popup or
        // may call the listener straight away.
        activity.runOnUiThread(() -> {
            switch (result){
                case MAX_AMOUNT_REMBOURSABLE_OUT:
                    initForMaxRemboursable();
                    break;
                case MAX_AMOUNT_LIMTE_OUT:
                    initForMaxLimite();
                    break;
                case MIN_AMOUNT_OUT:
                    initForMin();
                    break;
                case NEED_ALERT_CLIENT_RENFORCE:
                    initForRenforceAlert();
                    break;
                case NEED_ALERT_CLIENT:
                    initForAlert();
                    break;
                case NEED_INFO_CLIENT_RENFORCE:
                    initForRenforce();
                    break;
                case NEED_INFO_CLIENT:
                    initForInfos();
                    break;
                case MONTANT_SUPERIEUR_RESTANT_BLOQUE:
                    initForMontantSuperieurRestantBloque();
                    break;
                // Any other verdict needs nothing more, so the payment is accepted at once.
                default:
                    onCompleteNeedingListener.onFinishWithReglementToAdd();
                    break;
            }
        });
    }

    private void showMessage(String msg){
        showMessage(msg, true);
    }

    /**
     * Any dismissal of the popup reports onNotFinished, so the payment is never added from this
     * path; cancellable controls whether the user may close it without pressing its button.
     */
    private void showMessage(String msg, boolean cancellable){
        MessagePopupNice messagePopupNice = new MessagePopupNice(msg, CommonsCore.getResourceString(activity, R.string.warning));

        messagePopupNice.setOnDismissListener(() -> onCompleteNeedingListener.onNotFinished());

        messagePopupNice.setCancellable(cancellable);

        messagePopupNice.show(activity);
    }

    /**
     * Needs supervisor intervention to be enabled; a granted permission lets the payment through
     * and a refusal reports onNotFinished.
     */
    private void initForMaxRemboursable() {
        if (ActionAccess.getInstance().interventionSuperviseur()) {
            PermissionsManager.getInstance().askPermDepasserMontantMaxRemboursement(activity, reglementsNeedingInfos.getAmount(), new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean accepted, LMBVendeur superviseur) {
                    if (accepted) {
                        onCompleteNeedingListener.onFinishWithReglementToAdd();
                    } else {
                        onCompleteNeedingListener.onNotFinished();
                    }
                }
            });
        } else {
            // Without supervisor intervention only a toast is shown and no listener callback is
            // made.
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
        }
    }

    /**
     * Same permission flow as the refund ceiling, but for the per-payment amount limit.
     */
    private void initForMaxLimite() {
        if (ActionAccess.getInstance().interventionSuperviseur()) {
            PermissionsManager.getInstance().askPermDepasserMontantMaxReglement(activity, reglementsNeedingInfos.getAmount(), new PermissionsManager.OnPermissionAccepted() {
                @Override
                public void accepted(boolean accepted, LMBVendeur superviseur) {
                    if (accepted) {
                        // On the GL template the check is run again with a list holding
                        // MAX_AMOUNT_LIMTE_OUT passed as needAlerts, and whatever verdict comes
                        // back is dispatched through start(), so a further requirement such as
                        // client details is still asked for after the override.
                        if (ApplicationTemplate.isGL()) {
                            List<Reglements.ResultAddReglement> needAlerts = new ArrayList<>();
                            needAlerts.add(Reglements.ResultAddReglement.MAX_AMOUNT_LIMTE_OUT);
                            Reglements.ResultAddReglement result = document.getReglements().canAddReglement(reglementsNeedingInfos.getReglementMode(), reglementsNeedingInfos.getAmount(),  document.isRefund(), needAlerts);
                            start(result);
                        } else {
                            onCompleteNeedingListener.onFinishWithReglementToAdd();
                        }
                    } else {
                        onCompleteNeedingListener.onNotFinished();
                    }
                }
            });
        } else {
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.autorisation_requise));
        }
    }

    /**
     * A cancellable warning; closing it leaves the payment unadded.
     */
    private void initForMontantSuperieurRestantBloque() {
        showMessage(CommonsCore.getResourceString(activity, R.string.encaissement_montant_superieur_restant_bloque));
    }

    /**
     * The mode's minimum is formatted with its currency and put into the message; the popup cannot
     * be cancelled, so the user must acknowledge it.
     */
    private void initForMin() {
        String montant = LMBPriceDisplay.getDisplayablePriceWithDevise(reglementsNeedingInfos.getReglementMode().getMontantMin());
        showMessage(CommonsCore.getResourceString(activity, R.string.minimum_amount_not_reached, montant), false);
    }

    /**
     * Asks for supervisor validation: validating accepts the payment, closing drops it with
     * onFinishWithNothingToAdd, and both callbacks are posted back to the UI thread.
     */
    private void showValidate(boolean cancellable){

        MessagePopupNice messagePopupNice = new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.supervisor_validation_required), CommonsCore.getResourceString(activity, R.string.warning));

        messagePopupNice.setCancellable(cancellable);

        messagePopupNice.setOnValidateListener(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    onCompleteNeedingListener.onFinishWithReglementToAdd();
                });
            }
        });

        messagePopupNice.setOnCloseListener(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    onCompleteNeedingListener.onFinishWithNothingToAdd();
                });
            }
        });

        messagePopupNice.show(activity);

    }

    /**
     * The reinforced alert allows the popup to be cancelled, while the plain alert below does not.
     */
    private void initForRenforceAlert() {
        showValidate(true);
    }

    private void initForAlert() {
        showValidate(false);
    }

    /**
     * Shows the basic identity form: surname, first name, document number, issue date, country
     * and, outside GL, a document photo.
     */
    private void initForInfos() {
        reglementIdentifyAskField = new ReglementIdentifyAskFields();
        reglementIdentifyAskField.setFields(generateFields(false));
        reglementIdentifyAskField.setCancelable(true);
        reglementIdentifyAskField.show(activity);
        // Applied after show(), keeping the keyboard hidden at first and panning the window rather
        // than resizing it; the country field's focus listener switches this later.
        reglementIdentifyAskField.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Adds the second document number and date to the form; no initial soft-input mode is set
     * here.
     */
    private void initForRenforce() {
        reglementIdentifyAskFieldRenforce = new ReglementIdentifyAskFields();
        reglementIdentifyAskFieldRenforce.setFields(generateFields(true));
        reglementIdentifyAskFieldRenforce.setCancelable(true);
        reglementIdentifyAskFieldRenforce.show(activity);
    }

    /**
     * Builds the field lines shared by both forms; forRenforce adds the second document lines and
     * picks which popup the country focus listener adjusts.
     */
    private List<FillFieldLine> generateFields(boolean forRenforce){
        Client client = document.getClient();
        List<FillFieldLine> fillFieldLines = new ArrayList<>();

        // Surname and first name are prefilled from the document's client when one exists,
        // otherwise they start empty; each must be non-blank to pass checkValue.
        fillFieldLines.add(new TextFillFieldLine.ClientDataLine(CommonsCore.getResourceString(activity, R.string.hint_nom), LINE_STYLE.CLIENT_DATA, (client != null) ? client.getNom() : "", Log_User.Element.POPUP_INFO_CLIENT_NOM) {
            @Override
            public void save(String value) {
                reglementIdentity.setNom(value);
            }

            @Override
            public boolean checkValue(String value) {
                return StringUtils.isNotBlank(value);
            }

            @Override
            public String getErrorLib() {
                return CommonsCore.getResourceString(activity, R.string.empty_fields);
            }
        });

        fillFieldLines.add(new TextFillFieldLine.ClientDataLine(CommonsCore.getResourceString(activity, R.string.hint_prenom), LINE_STYLE.CLIENT_DATA, (client != null) ? client.getPrenom() : "", Log_User.Element.POPUP_INFO_CLIENT_PRENOM) {
            @Override
            public void save(String value) {
                reglementIdentity.setPrenom(value);
            }

            @Override
            public boolean checkValue(String value) {
                return StringUtils.isNotBlank(value);
            }
            @Override
            public String getErrorLib() {
                return CommonsCore.getResourceString(activity, R.string.empty_fields);
            }
        });

        // Document number starts empty and must be non-blank.
        fillFieldLines.add(new TextFillFieldLine.ClientDataLine(CommonsCore.getResourceString(activity, R.string.hint_num_passeport), LINE_STYLE.CLIENT_DATA, Log_User.Element.POPUP_INFO_CLIENT_PIECE_IDENTITE) {
            @Override
            public void save(String value) {
                reglementIdentity.setNumPassport(value);
            }

            @Override
            public boolean checkValue(String value) {
                return StringUtils.isNotBlank(value);
            }
            @Override
            public String getErrorLib() {
                return CommonsCore.getResourceString(activity, R.string.empty_fields);
            }
        });

        // The issue date defaults to the current date and only fails validation when null.
        fillFieldLines.add(new DateFillFieldLine.Separated(CommonsCore.getResourceString(activity, R.string.hint_date_passeport), Calendar.getInstance().getTime(), Log_User.Element.POPUP_INFO_CLIENT_DATE_DELIVRANCE) {
            @Override
            public void save(Date value) {
                reglementIdentity.setDatePassport(value);
            }
            @Override
            public String getErrorLib() {
                return CommonsCore.getResourceString(activity, R.string.empty_fields);
            }

            @Override
            public boolean checkValue(Date value) {
                return (value != null);
            }
        });

        // The second date line reuses the first date's hint text and differs only in its log
        // element and the setter it saves into.
        if(forRenforce) {
            fillFieldLines.add(new TextFillFieldLine.ClientDataLine(CommonsCore.getResourceString(activity, R.string.hint_num_passeport_bis), LINE_STYLE.CLIENT_DATA, Log_User.Element.POPUP_INFO_CLIENT_NUMERO_SECONDE_PIECE_IDENTITE) {
                @Override
                public void save(String value) {
                    reglementIdentity.setNumPassport2(value);
                }

                @Override
                public boolean checkValue(String value) {
                    return StringUtils.isNotBlank(value);
                }
                @Override
                public String getErrorLib() {
                    return CommonsCore.getResourceString(activity, R.string.empty_fields);
                }
            });

            fillFieldLines.add(new DateFillFieldLine.Separated(CommonsCore.getResourceString(activity, R.string.hint_date_passeport), Calendar.getInstance().getTime(), Log_User.Element.POPUP_INFO_CLIENT_DATE_DEUXIEME_DELIVRANCE) {
                @Override
                public void save(Date value) {
                    reglementIdentity.setDatePassport2(value);
                }
                @Override
                public String getErrorLib() {
                    return CommonsCore.getResourceString(activity, R.string.empty_fields);
                }

                @Override
                public boolean checkValue(Date value) {
                    return (value != null);
                }
            });
        }

        // All countries are loaded for the selector.
        List<LMBPays> pays = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));
        // The default country is the client's own, or with no client the country whose id is held
        // in the ROVERCASH_ID_COUNTRY configuration variable.
        LMBPays defaultValue = client != null ? client.getPays() : (LMBPays) UIFront.getById(LMBPays.class, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY).longValue());
        // While the country selector has focus the popup window resizes for the keyboard, and on
        // losing focus it goes back to panning; the keyboard state is left unchanged either way.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    if(forRenforce){
                        reglementIdentifyAskFieldRenforce.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        reglementIdentifyAskField.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                } else {
                    if(forRenforce){
                        reglementIdentifyAskFieldRenforce.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    } else {
                        reglementIdentifyAskField.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        };
        fillFieldLines.add(new CountrySelectorFillFieldLine(activity.getResources().getString(R.string.country),
                LINE_STYLE.CLIENT_DATA,
                pays,
                defaultValue,
                Log_User.Element.FICHE_CLIENT_PAYS,
                onFocusChangeListener
        ) {
            @Override
            public void save(LMBPays value) {
                reglementIdentity.setPays(value);
            }

            // Selection also writes the country into the static CapLineHelper.pays, shared outside
            // this form.
            @Override
            public void onSelectedItem(LMBPays pays) {
                CapLineHelper.pays = pays;
            }

            @Override
            public String getErrorLib() {
                return CommonsCore.getResourceString(activity, R.string.empty_fields);
            }

            @Override
            public boolean checkValue(LMBPays value) {
                return (value != null);
            }
        });

        // Built on every call and stored in the static field even when GL leaves it off the form,
        // so onActivityResult always targets the most recently built photo field.
        image = new PieceIdentityFillFieldLine.Separated(
                activity,
                CommonsCore.getResourceString(activity, R.string.hint_piece_passeport),
                Log_User.Element.POPUP_INFO_CLIENT_PIECE_IDENTITE
        ) {
            @Override
            public void save(String path) {
                PieceIdentity pieceIdentity = new PieceIdentity();
                pieceIdentity.setPiecePath(path);
                reglementIdentity.setPieceIdentity(pieceIdentity);
            }

            // The photo is optional: any path, including none, passes.
            @Override
            public boolean checkValue(String path) {
                return true;
            }
        };

        if(!ApplicationTemplate.isGL()){
            fillFieldLines.add(image);
        }

        return fillFieldLines;

    }

    /**
     * Static so that the static onActivityResult can reach the photo field of the last form
     * generated; a later form replaces it.
     */
    private static PieceIdentityFillFieldLine image;

    // Forwards an activity result to the identity document field last built, if any
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        if(image != null){
            return image.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Form popup whose save and close map onto the listener callbacks.
     */
    private class ReglementIdentifyAskFields extends AskFieldsPopup {
        public ReglementIdentifyAskFields() {
            super();
        }

        public ReglementIdentifyAskFields(List<FillFieldLine> fields) {
            super(fields);
        }

        /**
         * Acts on the popup's alertDialog window, so it relies on that dialog already existing.
         */
        public void setSoftInputMode(int mode){
            alertDialog.getWindow().setSoftInputMode(mode);
        }

        /**
         * Dismisses first, then delivers the collected identity before signalling that the payment
         * can be added, so the listener holds the identity when it adds the payment.
         */
        @Override
        protected void onSave() {
            dismiss();
            onCompleteNeedingListener.onAddReglementIdentity(reglementIdentity);
            onCompleteNeedingListener.onFinishWithReglementToAdd();
        }

        /**
         * Closing the form drops the payment.
         */
        @Override
        protected void onClose() {
            onCompleteNeedingListener.onFinishWithNothingToAdd();
        }
    }

    /**
     * Each flow ends in onFinishWithReglementToAdd, onFinishWithNothingToAdd or onNotFinished,
     * with onAddReglementIdentity coming just before the first after a saved identity form; the
     * unauthorised toast branches call none of them.
     */
    public interface OnCompleteNeedingListener {
        void onFinishWithReglementToAdd();
        void onFinishWithNothingToAdd();
        void onAddReglementIdentity(ReglementIdentity reglementIdentity);
        void onNotFinished();
    }


}
