/*
 * Provides the screen side of basket shortcuts: an abstract base that a screen extends, keeping
 * the activity on which popups and new screens are opened. The screen-specific actions are
 * abstract. The other methods open a picker, popup or activity and pass the result back through
 * small listener interfaces. PanierShortCut supplies those listeners as lambdas to chain its
 * steps, such as sale, then printer, then quantity or lines, then printing.
 */
package fr.zalritia.commons.activities.panier.shortcuts;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.ConsultationSoldeCartesActivity;
import fr.zalritia.commons.activities.popup.ScanTicketActivity;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.composantView.lineSelection.SelectedDocLines;
import fr.zalritia.commons.graphics.view.SelectVenteView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.SelectQtePopup;
import fr.zalritia.commons.popup.client.PopupGLCommande;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.SelectPrinterProcess;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

import java.util.List;

public abstract class ShortCutsDisplayer {

    /**
     * Each interface carries one selection step's result back to the shortcut that requested it.
     */
    public interface OnVenteSelectedListener {
        void onVenteSelected(LMBVente vente);
    }

    public interface OnPrinterSelectedListener {
        void onPrinterSelected(LMBAbstractPrinter printer);
    }

    public interface OnQteSelectedListener {
        void onQteSelected(int qte);
    }

    public interface OnLinesSelectedListener {
        void onLinesSelected(List<LineAndQtes> lines);
    }

    private RCFragmentActivity activity;

    public ShortCutsDisplayer(RCFragmentActivity activity) {
        this.activity = activity;
    }

    public abstract void onClickAccueil();

    public abstract void onClickAddArticle(LMBArticle article);

    public abstract void executeSearch(String colName, String list_articles_crud);

    /**
     * Shows the message in a popup titled with the generic error string.
     */
    public void onError(String error) {
        new MessagePopupNice(error, activity.getString(R.string.error)).show(activity);
    }

    /**
     * Permet à l'utilisateur de choisir une vente sur une liste
     */
    public void askSelectVente(OnVenteSelectedListener selectedVenteListener) {
        // Adapts the view's own listener to the shortcut's listener and opens the view through
        // activity.pop.
        SelectVenteView view = new SelectVenteView(new SelectVenteView.VenteSelectedListener() {
            @Override
            public void onVenteSelected(LMBVente vente) {
                selectedVenteListener.onVenteSelected(vente);
            }
        });
        activity.pop(view);
    }

    public void askSelectPrinter(OnPrinterSelectedListener onPrinterSelectedListener) {
        // The printer chosen through this process is forwarded unchanged to the shortcut's
        // listener.
        new SelectPrinterProcess(activity, new SelectPrinterProcess.OnPrinterSelectedListener() {
            @Override
            public void onPrinterSelected(LMBAbstractPrinter printer) {
                onPrinterSelectedListener.onPrinterSelected(printer);
            }
        });
    }

    public void askSelectQteForPrinting(OnQteSelectedListener onQteSelectedListener) {
        // The quantity entered in the popup titled with the ticket-count prompt is forwarded as
        // is.
        new SelectQtePopup(activity.getString(R.string.nb_ticket_a_imprime)) {
            @Override
            protected void onQteSelected(int qte) {
                onQteSelectedListener.onQteSelected(qte);
            }
        }.show(activity);
    }

    public void askSelectLinesForPrinting(List<LineAndQtes> lines, OnLinesSelectedListener onLinesSelectedListener) {
        SelectedDocLines popup = new SelectedDocLines(activity.getString(R.string.ticket_cadeau), lines, selectedLignes -> onLinesSelectedListener.onLinesSelected(selectedLignes));
        // This message is what the popup shows when the sale has no line to offer.
        popup.setMessageNoLine(activity.getResources().getString(R.string.error_no_ticket_cadeau));
        popup.show(activity);
    }

    /**
     * Permet l'intéraction "Consulter le solde des cartes"
     */
    public void consulterSoldeCarte() {
        ConsultationSoldeCartesActivity.open(activity);
    }

    public void startRetourArticle() {
        // With the terminal open, the return screen opens with no document. Otherwise the
        // cash-register activity is started, unless it is the current activity, in which case
        // nothing happens.
        if (TerminalCaisseHolder.getInstance().isTerminalOpen()) {
            RetourArticle.open(activity, null);
        } else {
            if (activity.getClass() != ActivityBridge.getInstance().getCaisseActivity()) {
                Intent keepClass = new Intent(activity, ActivityBridge.getInstance().getCaisseActivity());
                activity.startActivity(keepClass);
            }
        }
    }

    /**
     * Permet de scanner un coupon
     */
    public void onClickScanCoupon() {
        ScanTicketActivity.open(activity);
    }

    /**
     * Permet de récupérer et utiliser une commande ccm
     */
    public void saisieNumCommandeCCM() {
        // Posts to the main looper so that the popup is built on the UI thread, whichever thread
        // calls this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            InputPopupNice popup = new InputPopupNice(activity.getString(R.string.saisie_num_commande));
            popup.setInputType(InputType.TYPE_CLASS_TEXT);
            popup.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener() {
                @Override
                public void onValidated(String num) {
                    // The loading indicator is dismissed on both the failure and the success path.
                    LMBSVProgressHUD dialogLoading = new LMBSVProgressHUD(activity).showInView(200);
                    GLHttpRequest.OMS.getCommande(num, new GLHttpRequest.OMS.OMS_Commande_listener() {
                        @Override
                        public void onFail() {
                            dialogLoading.dismiss();
                            // The toast is posted to the main looper so it can be shown whichever
                            // thread delivers the failure.
                            Handler h = new Handler(Looper.getMainLooper());
                            h.post(()->{
                                Toast.makeText(activity, R.string.command_not_found, Toast.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                        public void loadedCommande(GLClientCommande commande) {
                            dialogLoading.dismiss();
                            // Once the order's articles are added, onDone sends the screen back to
                            // its home view through the subclass's onClickAccueil.
                            PopupGLCommande.show(activity, null, commande, null, new LMBAbstractDocument.RCResultAddArticleListener() {
                                @Override
                                public void onDone(long idLine) {
                                    onClickAccueil();
                                }
                            });
                        }
                    });
                }
            });
            popup.show(activity);
        });
    }

    public RCFragmentActivity getActivity() {
        return activity;
    }
}
