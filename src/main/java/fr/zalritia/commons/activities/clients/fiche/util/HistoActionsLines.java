/*
 * Sets up the action buttons of one sale-history row: retour, duplicate print, pay, invoice, view
 * and resend. The ticket entry point passes the document as it is with a docID of -2. The article
 * entry point first loads the document by id and UUID and forwards the caller's docID. Whether a
 * button shows depends on a feature flag, the document's type and state, and the application
 * template. Paying needs an open till. It stores the document as current and then signals the
 * refresh callback with request code 246.
 */
package fr.zalritia.commons.activities.clients.fiche.util;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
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

public class HistoActionsLines {

    private static String TAG = "HistoLineActions";

    public static void initLineListenersTicket(final Activity activity, final View rootView, final LMDocument document, final OnDataRefresh onDataRefresh) {
        initLineListeners(activity, rootView, document, onDataRefresh, -2);
    }

    public static void initLineListenersArticle(final Activity activity, final View rootView, final long articleID, final String articleUUID, final OnDataRefresh onDataRefresh, final long docID) {
        final LMDocument document = LMDocument.getDocumentByIdAndType(articleID, articleUUID);
        initLineListeners(activity, rootView, document, onDataRefresh, docID);
    }

    /**
     * Sets up the action buttons of one history line; Retour, pay and invoice buttons whose
     * condition fails are hidden explicitly.
     */
    public static void initLineListeners(final Activity activity, final View rootView, final LMDocument doc, final OnDataRefresh onDataRefresh, final long docID) {
        final boolean retourTicketAllowed = Fonctionnalites.vente.retourDepuisTicket.get();
        final boolean isVente = doc instanceof LMBVente;
        final boolean isValidated = doc.isValidated();
        // Because of &&, the cast and the isReturnedArticle(docID) call run only for an LMBVente.
        final boolean isNotReturned = isVente && LMBVente.RetourArticleStatut.NOT_RETURNED == ((LMBVente) doc).isReturnedArticle(docID);

        // Retour needs all four conditions. When they hold, the button keeps the visibility it
        // already had. In every other case it is set to GONE.
        if (retourTicketAllowed && isVente && isValidated && isNotReturned) {
            View bt = rootView.findViewById(R.id.do_retour);
            bt.setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_RETOUR, doc.toString()) {
                @Override
                public void performClick(View v) {
                    RetourArticle.open(activity, (LMBVente) doc);
                }
            });
        } else {
            rootView.findViewById(R.id.do_retour).setVisibility(View.GONE);
        }

        DocActionUtils.handleDuplicataPrint(activity, rootView.findViewById(R.id.print_tickets), doc);
        // Pay is offered for documents that are not orders and not paid, and only outside the GL
        // template. It is set VISIBLE explicitly, which undoes a GONE left by an earlier call on
        // the same view.
        if (!doc.isCommande() && !doc.isPaid() && !ApplicationTemplate.isGL()) {
            View bt = rootView.findViewById(R.id.pay_ticket);
            bt.setVisibility(View.VISIBLE);
            bt.setOnClickListener(v -> payTicket(activity, doc, onDataRefresh));
        } else {
            rootView.findViewById(R.id.pay_ticket).setVisibility(View.GONE);
        }

        // The invoice button is hidden first and shown again only for GL sales that already have
        // an invoice or can be invoiced, so its template condition is the reverse of pay's.
        rootView.findViewById(R.id.facture).setVisibility(View.GONE);
        if (ApplicationTemplate.isGL() && isVente) {
            LMBVente vente = (LMBVente) doc;
            if (vente.hasFacture() || vente.canFacture()) {
                View bt = rootView.findViewById(R.id.facture);
                bt.setVisibility(View.VISIBLE);
                bt.setOnClickListener(v -> DocActionUtils.handleFacture(activity, (LMBVente) doc));
            }
        }

        // Viewing the ticket is logged under HISTORIQUE_VENTE_LINE_CONSULTER with the document's
        // text.
        rootView.findViewById(R.id.show_tickets).setOnClickListener(new LMOnClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_CONSULTER, doc.toString()) {
            @Override
            public void onClickDone(View v) {
                DocActionUtils.showTicket(activity, doc);
            }
        });

        DocActionUtils.handleDuplicataSend(activity, rootView.findViewById(R.id.resend_tickets), doc);
    }

    static void payTicket(Activity activity, LMDocument doc, OnDataRefresh onDataRefresh) {
        // With the till closed, only a warning popup appears: the current document is left
        // unchanged and no refresh is sent.
        if (!TerminalCaisseHolder.getInstance().isTerminalOpen()) {
            MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.caisse_not_opened), CommonsCore.getResourceString(activity, R.string.warning));
        } else {
            // The document is stored before the callback fires, so the receiver can read it from
            // DocHolder.
            DocHolder.getInstance().setCurrentDocument(doc);
            // With a null callback the document still becomes current, but nothing is notified.
            if (onDataRefresh != null) {
                // Payment request code
                onDataRefresh.onDataRefresh(246, doc);
            }
        }
    }
}
