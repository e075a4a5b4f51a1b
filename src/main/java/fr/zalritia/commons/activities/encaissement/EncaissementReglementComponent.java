/*
 * Drives the payment step for one document. It finds views already inflated in the given scroll
 * view, wires a barcode scan zone and the list of recorded payments with its remove button, and
 * keeps them in step through refresh(). Each refresh recomputes the paid total and the amount
 * still due, and rebuilds the payment-mode grid while something is due. Once nothing is due it
 * starts the balance check, and a successful check shows a validation popup that finally runs
 * onAllPaid. onDestroy releases the scan zone and is also called just before that popup.
 */
package fr.zalritia.commons.activities.encaissement;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementReglementFragment;
import fr.zalritia.commons.activities.encaissement.displayedIcons.EncaissementIcons;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.process.reglement.ReglementsScanZone;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.process.DocSoldeProcess;
import fr.zalritia.core.utils.activity.ActivityListenable;

import java.math.BigDecimal;

public class EncaissementReglementComponent {


    private Activity activity;
    private LMDocument document;

    private GridLayout gridViewPayMeth;
    private TextView txtTitleGrid, resteAPayer;
    private TextView resteAPayerValeur;
    private View btnRetourPayMeth;
    private TextView payedAmt;
    private ReglementsModesGrid reglementsModesGrid;
    private ReglementsScanZone reglementsScanZone;
    private View reglementScanZoneContainer;
    private boolean scanZoneUsable;
    private DocReglementsAdapter adapter;

    /**
     * Run when the validation popup shown after a successful balance check ends.
     */
    private Runnable onAllPaid;


    public EncaissementReglementComponent(Activity context, NestedScrollView mainView, LMDocument document, Runnable onAllPaid) {
        activity = context;
        this.onAllPaid = onAllPaid;
        this.document = document;
        this.gridViewPayMeth = mainView.findViewById(R.id.encaissement_gridlayout);
        this.txtTitleGrid = mainView.findViewById(R.id.txtTitleGrid);
        this.resteAPayer = mainView.findViewById(R.id.reste_a_payer);
        this.resteAPayerValeur = mainView.findViewById(R.id.reste_a_payer_value);

        this.payedAmt = mainView.findViewById(R.id.encaissement_payed_amt);
        LinearLayout encaissementPaymentList = mainView.findViewById(R.id.encaissement_payment_list);


        this.btnRetourPayMeth = mainView.findViewById(R.id.btn_retour_pay_meth);
        final View removeReglements = mainView.findViewById(R.id.encaissement_remove_reglements);
        this.reglementScanZoneContainer = mainView.findViewById(R.id.un_linear);


        // Each payment added through the scan zone triggers a full refresh, so the totals and the
        // grid follow it.
        reglementsScanZone = new ReglementsScanZone(context, new ReglementsScanZone.OnReglementScanZoneListener() {
            @Override
            public void onPaymentToAdd(Reglement reglement) {
                refresh();
            }
        });
        // When init returns false, the scan zone is hidden for the whole life of this component.
        scanZoneUsable = reglementsScanZone.init(mainView.findViewById(R.id.edt_numero_code_barre), mainView.findViewById(R.id.img_scan_code_barre));
        if (!scanZoneUsable) {
            reglementScanZoneContainer.setVisibility(View.GONE);
        }

        // The adapter reports whether any payment can currently be removed, and the remove button
        // is shown only then.
        DocReglementsAdapter.CanRemove removeListener = new DocReglementsAdapter.CanRemove() {
            @Override
            public void run(boolean canRemove) {
                removeReglements.setVisibility(canRemove ? View.VISIBLE : View.GONE);
            }
        };

        // After payments are removed, the button is hidden again and the document is saved so that
        // the removal persists.
        Runnable onAfterRemoved = new Runnable() {
            @Override
            public void run() {
                removeReglements.setVisibility(View.GONE);
                document.doSaveOrUpdate();
            }
        };
        // Must be built before the refresh call at the end of the constructor, because refresh
        // calls adapter.refresh().
        adapter = new DocReglementsAdapter(context, encaissementPaymentList, mainView, removeListener, onAfterRemoved);

        removeReglements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.tryRemoveReglements();
            }
        });

        refresh();
    }

    /**
     * Recomputes the whole display from the document. It runs at construction and on each scanned
     * payment, and callers may run it again. Each call made while an amount is due creates a new
     * ReglementsModesGrid for that amount.
     */
    public void refresh() {
        BigDecimal totalPaye = document.getMontantReglementsFromPayments();
        // A zero paid total leaves the label empty rather than showing a zero amount.
        if(totalPaye.compareTo(BigDecimal.ZERO) != 0){
            payedAmt.setText(activity.getString(R.string.encaissement_payed_amt,
                    LMBPriceDisplay.getDisplayablePrice(totalPaye, true)));
        } else {
            payedAmt.setText("");
        }

        adapter.refresh();

        BigDecimal montantAPayer = document.getToPayValue();
        // While the order cycle takes a deposit, the deposit typed on its page is what is asked
        // for, less what is already paid.
        BigDecimal montantAcompte = (BigDecimal) document.getDataVolatile("montant_acompte");
        // Example: a deposit of 50 with 20 already paid asks for 30.
        if (montantAcompte != null) {
            montantAPayer = montantAcompte.subtract(totalPaye);
        }


        // When nothing is left to pay, the remaining amount and the scan zone are hidden, and any
        // running animation on the grid is cancelled.
        if(montantAPayer.compareTo(BigDecimal.ZERO) == 0){
            resteAPayerValeur.setVisibility(View.GONE);
            reglementScanZoneContainer.setVisibility(View.GONE);
            Animation animation = gridViewPayMeth.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
        } else {
            resteAPayerValeur.setVisibility(View.VISIBLE);
            // The scan zone only comes back if its init succeeded at construction.
            reglementScanZoneContainer.setVisibility(scanZoneUsable ? View.VISIBLE : View.GONE);
            // The absolute value is shown, so a negative remainder displays without its sign; the
            // label set below carries the direction.
            resteAPayerValeur.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(Reglements.absolute(montantAPayer)));
        }



        // Zero counts as positive. The flag chooses the label wording and the icons offered in the
        // grid.
        boolean isPositive = montantAPayer.compareTo(BigDecimal.ZERO) >= 0;
        String messageTotal = activity.getString(R.string.doc_vignette_total_amt);
        txtTitleGrid.setText(messageTotal + " " + LMBPriceDisplay.getDisplayablePrice(document.getMontantTTC(), true));

        // The label depends on whether any payment exists, whether nothing is left, the sign of
        // the remainder and whether the document is a return.
        resteAPayer.setText(DocumentUtils.getEncaissementLabel(activity, document.getReglements().getList().isEmpty(), montantAPayer.compareTo(BigDecimal.ZERO) == 0, isPositive, document.isRetour()));



        // The grid is made visible first and hidden again just below when nothing is due.
        gridViewPayMeth.setVisibility(View.VISIBLE);
        if (montantAPayer.compareTo(BigDecimal.ZERO) == 0) {
            btnRetourPayMeth.setVisibility(View.GONE);
            gridViewPayMeth.setVisibility(View.GONE);
            Log_Dev.vente.i(EncaissementReglementFragment.class, "tryToPay", "Vérification du solde avant validation");

            // The balance process runs once the remainder is zero. Its refresh and cancel
            // callbacks only print to the error stream.
            Encaissement.startSoldeProcess(activity, document, new DocSoldeProcess.UIDocSoldeProcess() {
                @Override
                public void refresh() {
                    System.err.println("refresh");
                }

                @Override
                public void onCancel() {
                    System.err.println("onCancel");
                }

                @Override
                public void onEnd(boolean success) {
                    // A failed balance leaves the screen as it is, with the grid hidden.
                    if (!success) {
                        return;
                    }
                    // The scan zone is released before the popup opens, and onAllPaid runs only
                    // when the popup ends.
                    onDestroy();
                    ValidationPopup popup = new ValidationPopup(activity, getMessageValidatedDoc(activity, document));

                    popup.setOnEnd(onAllPaid);
                    popup.show();
                }
            });
        } else {
            btnRetourPayMeth.setVisibility(View.GONE);
            // The grid receives the remainder and the icons chosen for its sign. The payment-added
            // listener keeps the base behaviour with nothing overridden.
            reglementsModesGrid = new ReglementsModesGrid((ActivityListenable) activity, txtTitleGrid, gridViewPayMeth, btnRetourPayMeth, EncaissementIcons.getEncaissementIcons(activity, document, isPositive), document, montantAPayer, new PaymentAddedListener(activity, document) {

            }, null);
            reglementsModesGrid.generatePayMethView();
        }
    }


    /**@return true if the back key has been consumed*/
    public boolean onBackPressed() {
        // Until a grid has been built, the key is left to the caller.
        if (reglementsModesGrid != null) {
            return reglementsModesGrid.onBackPressed();
        }
        return false;
    }

    /**
     * Only the scan zone is released here. It can run from the success path of refresh and from
     * the host.
     */
    public void onDestroy() {
        if(reglementsScanZone != null){
            reglementsScanZone.onDestroy();
        }
    }


    /**
     * Picks the confirmation text by document type, checked in this order: LMBDevis, LMBCommande,
     * then LMBBlc only once validated. Anything else, including an unvalidated LMBBlc, falls to
     * the amount check. Example: a total of -15 gives the refund message, while 0 or more gives
     * the paid message.
     */
    public static String getMessageValidatedDoc(Context context, LMDocument document){
        if(document instanceof LMBDevis){
            return context.getResources().getString(R.string.devis_validated);
        } else if(document instanceof LMBCommande){
            return context.getResources().getString(R.string.cdc_validated);
        } else if(document instanceof LMBBlc && document.isValidated()){
            return context.getResources().getString(R.string.blc_validated);
        } else{
            if(document.getMontantTTC().compareTo(BigDecimal.ZERO) >= 0){
                return context.getResources().getString(R.string.client_has_paid);
            } else {
                return context.getResources().getString(R.string.client_has_been_refund);
            }
        }
    }

}
