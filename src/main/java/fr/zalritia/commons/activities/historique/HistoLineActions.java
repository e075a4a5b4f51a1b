/*
 * Wires the action buttons of one history row to its document: return, duplicate print, pay,
 * invoice, view and resend. Each optional button is shown or hidden according to the document.
 * Paying and returning are handed to an OnHistoDocActionListener supplied by the caller.
 */
package fr.zalritia.commons.activities.historique;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.DocActionUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;

public class HistoLineActions {

    private static String TAG ="HistoLineActions";

    /**
     * Pay is offered only for a sale that is not yet paid; any other document type gets showPay
     * false.
     */
    static void initLineListeners(final Activity activity, View view, final LMDocument doc, final OnHistoDocActionListener onHistoDocActionListener){
        boolean showPay = doc instanceof LMBVente && !((LMBVente) doc).isPaid();
        initLineListeners(activity, view, doc, showPay, onHistoDocActionListener);
    }

    /**
     * Passes isValid as true.
     */
    private static void initLineListeners(final Activity activity, View view, final LMDocument doc, boolean showPay, final OnHistoDocActionListener onHistoDocActionListener){
        initLineListeners(activity, view, doc, showPay, true, onHistoDocActionListener);
    }

    public static void initLineListeners(final Activity activity, View view, final LMDocument doc, boolean showPay, boolean isValid, final OnHistoDocActionListener onHistoDocActionListener){

        // The return button needs the feature flag, a validated sale, and no return already
        // pending for that sale; otherwise it is hidden.
        if(Fonctionnalites.vente.retourDepuisTicket.get() && doc instanceof LMBVente && doc.isValidated() && !DocumentUtils.hasVenteRetourEnAttente((LMBVente) doc)) {
            view.findViewById(R.id.do_retour).setVisibility(View.VISIBLE);
            view.findViewById(R.id.do_retour).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A return cannot start while the cash terminal is closed: a warning is shown
                    // and the click ends there.
                    if(!TerminalCaisseHolder.getInstance().isTerminalOpen()){
                        MessagePopupNice.show(activity,
                                CommonsCore.getResourceString(activity, R.string.caisse_not_opened),
                                CommonsCore.getResourceString(activity, R.string.warning));
                        return;
                    }


                    // The return is handed to the listener only after the user confirms; a
                    // negative choice does nothing.
                    YesNoPopupNice yesNoPopup = new YesNoPopupNice(CommonsCore.getResourceString(activity, R.string.confirm_sell_back), CommonsCore.getResourceString(activity, R.string.warning));
                    yesNoPopup.setOnValidateListener(choice -> {
                        if(choice){
                            onHistoDocActionListener.onRetour((LMBVente) doc);
                        }
                    });
                    yesNoPopup.show(activity);
                }
            });
        } else {
            view.findViewById(R.id.do_retour).setVisibility(View.GONE);
        }

        DocActionUtils.handleDuplicataPrint(activity, view.findViewById(R.id.print_tickets), doc);

        // The pay and invoice buttons are hidden when this row does not need them, so a reused
        // view does not keep them from an earlier row.
        if (showPay){
            View btnPayer = view.findViewById(R.id.pay_ticket);
            btnPayer.setVisibility(View.VISIBLE);
            btnPayer.setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_PAYER) {
                @Override
                public void performClick(View v) {
                    payTicket(doc, onHistoDocActionListener);
                }
            });
        } else {
            view.findViewById(R.id.pay_ticket).setVisibility(View.GONE);
        }

        view.findViewById(R.id.facture).setVisibility(View.GONE);
        // The invoice button appears only under the GL application template, for a sale that
        // already has an invoice or can get one.
        if(ApplicationTemplate.isGL() && doc.isVente()){
            LMBVente vente = (LMBVente) doc;
            if(vente.hasFacture() || vente.canFacture()){
                View btnFacture = view.findViewById(R.id.facture);
                btnFacture.setVisibility(View.VISIBLE);
                btnFacture.setOnClickListener(v -> DocActionUtils.handleFacture(activity, (LMBVente) doc));
            }

        }

        // Viewing the ticket is wired for every document, with no condition.
        view.findViewById(R.id.show_tickets).setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_CONSULTER) {
            @Override
            public void performClick(View v) {
                DocActionUtils.showTicket(activity, doc);
            }
        });

        DocActionUtils.handleDuplicataSend(activity, view.findViewById(R.id.resend_tickets), doc);
    }

    /**
     * onPayTicket takes no argument, so the document is first set as DocHolder's current one.
     */
    private static void payTicket(LMDocument doc, OnHistoDocActionListener onHistoDocActionListener) {
        DocHolder.getInstance().setCurrentDocument(doc);
        onHistoDocActionListener.onPayTicket();
    }

    /**
     * Callbacks for the two row actions that this class does not carry out itself.
     */
    interface OnHistoDocActionListener{
        void onPayTicket();
        void onRetour(LMBVente vente);
    }
}
