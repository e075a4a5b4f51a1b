/*
 * Shows the payment step of a document: the total, the amount already paid, the list of recorded
 * payments, the amount still due, a grid of payment methods and an optional barcode scan zone.
 * Each refresh reads the current document from DocHolder and redraws the payments list. It then
 * recomputes the amount due and hands it to tryToPay. At zero, tryToPay hides the grid and runs
 * the solde check; otherwise it rebuilds the method grid. New payments go to the supplied
 * PaymentAddedListener. Validation is signalled through ValidateDocumentListener when the solde
 * check ends with an auto-validating document found balanced.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.DocReglementsAdapter;
import fr.zalritia.commons.activities.encaissement.ReglementsModesGrid;
import fr.zalritia.commons.activities.encaissement.displayedIcons.EncaissementIcons;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.process.reglement.ReglementsScanZone;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.process.DocSoldeProcess;
import fr.zalritia.core.utils.activity.ActivityListenable;

import java.math.BigDecimal;

public class EncaissementReglementFragment extends LMBRefreshFragments {
    private LinearLayout lstPayments;
    private TextView payedAmt;
    private View removeReglements;
    private DocReglementsAdapter adapter;

    private TextView resteAPayer; //TextView "reste à payer"
    private TextView resteAPayerValeur; //TextView contenant la valeur "reste à payer"
    private TextView txtTitleGrid;
    private GridLayout gridViewPayMeth; //Les moyens de paiements
    private Button btnRetourPayMeth; //le bouton retour (dans la vue des moyens de paiements)
    private View reglementScanZoneContainer;
    private boolean scanZoneUsable;

    /**
     * Assigned only by getToPayValue, so tryToPay and the payment removal callback work on
     * whatever document that last call read.
     */
    private LMDocument doc;
    /**
     * Null until the first refresh with a non-zero amount due, then rebuilt on each such refresh.
     */
    private ReglementsModesGrid reglementsModesGrid;

    private ReglementsScanZone reglementsScanZone;

    /**
     * Stays null until a non-zero amount due is met; in that branch the amount is never zero, so
     * true means strictly positive.
     */
    private Boolean isToPayValueIsPositive = null;
    /**
     * Prevents a second solde process from starting while one is open. It is cleared before the
     * start and set back on cancel or on end.
     */
    private boolean canCheckSolde = true;
    private DocIntention intention;

    private PaymentAddedListener onPaymentAddedListener;

    /**
     * Matters only for commandes: any value other than VALIDATION makes the amount due the
     * cloturation amount.
     */
    public enum DocIntention {
        VALIDATION,
        CLOTURATION;
    }

    public interface ValidateDocumentListener{
        void onValidate();
    }
    private ValidateDocumentListener docValidationListener;

    public EncaissementReglementFragment(Activity activity, ViewGroup viewContainer, DocIntention intention, OnDataRefresh onDataRefresh, ValidateDocumentListener docValidationListener, PaymentAddedListener onPaymentAddedListener) {
        super(activity, viewContainer, onDataRefresh);
        this.intention = intention;
        this.docValidationListener = docValidationListener;
        this.onPaymentAddedListener = onPaymentAddedListener;
    }

    public EncaissementReglementFragment(Activity activity, ViewGroup viewContainer, OnDataRefresh onDataRefresh, ValidateDocumentListener docValidationListener, PaymentAddedListener onPaymentAddedListener) {
        this(activity, viewContainer, DocIntention.VALIDATION, onDataRefresh, docValidationListener, onPaymentAddedListener);
    }

    /**
     * Also refreshes the doc field from DocHolder as a side effect. A commande under CLOTURATION
     * uses its cloturation amount; any other document, or a commande under VALIDATION, uses
     * getToPayValue.
     */
    private BigDecimal getToPayValue(){
        doc = DocHolder.getInstance().getCurrentDoc();
        if(doc instanceof LMBCommande && intention != DocIntention.VALIDATION){
            return ((LMBCommande) doc).getCloturationToPayValue();
        }
        return doc.getToPayValue();
    }


    @Override
    public View initView() {

        NestedScrollView rootView = (NestedScrollView) getLayoutInflater().inflate(R.layout.fragment_encaissement_reglement, container, false);

        txtTitleGrid = rootView.findViewById(R.id.txtTitleGrid);

        gridViewPayMeth = rootView.findViewById(R.id.encaissement_gridlayout);
        resteAPayer = rootView.findViewById(R.id.reste_a_payer);
        resteAPayerValeur = rootView.findViewById(R.id.reste_a_payer_value);
        btnRetourPayMeth = rootView.findViewById(R.id.btn_retour_pay_meth);

        lstPayments = rootView.findViewById(R.id.encaissement_payment_list);
        payedAmt = rootView.findViewById(R.id.encaissement_payed_amt);
        removeReglements = rootView.findViewById(R.id.encaissement_remove_reglements);
        reglementScanZoneContainer = rootView.findViewById(R.id.un_linear);


        // Scanned payments go straight to the payment listener, while device and pole selections
        // only trigger a data refresh.
        reglementsScanZone = new ReglementsScanZone(activity, new ReglementsScanZone.OnReglementScanZoneListener() {
            @Override
            public void onPaymentToAdd(Reglement reglement) {
                onPaymentAddedListener.onPaymentAdded(reglement);
            }

            @Override
            public void onDeviceSelected(WithIdentification device) {
                // runOnUiThread makes the refresh run on the UI thread, whichever thread reports
                // the selection.
                activity.runOnUiThread(() -> {
                    EncaissementReglementFragment.this.onDataRefresh.onDataRefresh();
                });
            }


            @Override
            public void onPoleDeviceSelected(LMBPolePeripherique.PoleSelectionResult poleSelectionResult) {
                activity.runOnUiThread(() -> {
                    EncaissementReglementFragment.this.onDataRefresh.onDataRefresh();
                });
            }
        });
        // init reports whether the scan zone can be used. The flag is kept so that later refreshes
        // never show an unusable zone again.
        scanZoneUsable = reglementsScanZone.init((EditText) rootView.findViewById(R.id.edt_numero_code_barre), rootView.findViewById(R.id.img_scan_code_barre));
        if(!scanZoneUsable){
            reglementScanZoneContainer.setVisibility(View.GONE);
        }


        // The first callback shows the remove button only while the adapter allows removal. The
        // second runs after payments are removed: it hides the button, refreshes the screen and
        // saves the document held in doc.
        adapter = new DocReglementsAdapter(activity, lstPayments, rootView, new DocReglementsAdapter.CanRemove() {
            @Override
            public void run(boolean value) {
                removeReglements.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        }, new Runnable() {
            @Override
            public void run() {
                removeReglements.setVisibility(View.GONE);
                onDataRefresh.onDataRefresh();
                doc.doSaveOrUpdate();
            }
        });

        removeReglements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.tryRemoveReglements();
            }
        });
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan zone exists only once initView has run.
        if(reglementsScanZone != null){
            reglementsScanZone.onDestroy();
        }
    }

    @Override
    public Integer getIdFragment() {
        return ENCAISSEMENT_REGLEMENT_FRAGMENT_ID;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // The refresh data is ignored, and nothing is redrawn when no document is current.
        if (DocHolder.getInstance().getCurrentDoc() != null) {
            refreshListOfPayments();
        }
    }

    /**
     * Needs a grid built by an earlier refresh with a non-zero amount due, because
     * reglementsModesGrid is null before that.
     */
    public void actFor(Reglement from) {
        reglementsModesGrid.actFor(from);
    }

    /**
     * A new grid is built on each call. It uses the icons for this document, the sign flag as
     * isAcceptOnly and a freshly computed amount due.
     */
    private void refreshPossiblePayMeth(LMDocument document, boolean isAcceptOnly) {
        btnRetourPayMeth.setVisibility(View.GONE);

        reglementsModesGrid = new ReglementsModesGrid((ActivityListenable) getActivity(), txtTitleGrid, gridViewPayMeth, btnRetourPayMeth, EncaissementIcons.getEncaissementIcons(activity, document, isAcceptOnly), document, getToPayValue(), onPaymentAddedListener, null);
        reglementsModesGrid.generatePayMethView();
    }



    /**
     * Returns false, leaving the back press unconsumed, when no grid has been built yet.
     */
    public boolean onBackPressed() {
        if (reglementsModesGrid != null) {
            return reglementsModesGrid.onBackPressed();
        } else {
            return false;
        }
    }

    /*
    //REGLEMENTS METIER
     */

    private void refreshListOfPayments() {
        // The total, the paid amount and the payment list are drawn before refreshToPayValue,
        // which ends in tryToPay and may start validation.
        txtTitleGrid.setText(activity.getString(R.string.doc_vignette_total_amt) + " " + LMBPriceDisplay.getDisplayablePrice(DocHolder.getInstance().getCurrentDoc().getMontantTTC(), true));
        BigDecimal paidValue = DocHolder.getInstance().getCurrentDoc().getMontantReglementsFromPayments();

        // A zero paid amount leaves the label empty instead of showing 0.
        if (paidValue.compareTo(BigDecimal.ZERO) != 0) {
            payedAmt.setText(activity.getString(R.string.encaissement_payed_amt, LMBPriceDisplay.getDisplayablePrice(paidValue, true)));
        } else {
            payedAmt.setText("");
        }
        adapter.refresh();
        refreshToPayValue();
    }

    private void refreshToPayValue(){
        BigDecimal toPay = getToPayValue();
        // At zero, the remaining value and the scan zone are hidden and any running animation on
        // the method grid is cancelled. Otherwise the amount is shown through Reglements.absolute,
        // and the scan zone reappears only if it was usable.
        if(toPay.compareTo(BigDecimal.ZERO) == 0){
            //pas de valeur affichée si le reste à payer est égal a 0
            resteAPayerValeur.setVisibility(View.GONE);
            reglementScanZoneContainer.setVisibility(View.GONE);

            Animation animation = gridViewPayMeth.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
        } else {
            resteAPayerValeur.setVisibility(View.VISIBLE);
            reglementScanZoneContainer.setVisibility(scanZoneUsable ? View.VISIBLE : View.GONE);
            resteAPayerValeur.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(Reglements.absolute(toPay)));
        }
        tryToPay(doc, toPay);
    }

    private void tryToPay(LMDocument doc, BigDecimal toPayValue) {
        // A validated document stops here, before any label, grid or LMBDisplayerManager update.
        if (doc.isValidated()) {
            Log_Dev.vente.e(EncaissementReglementFragment.class, "tryToPay", "Tetative de validation d'un document déjà validé");
            return;
        }

        // A document that refuses payments hides the grid and is still posted to
        // LMBDisplayerManager.
        if (!doc.acceptPayments()) {
            Log_Dev.vente.e(EncaissementReglementFragment.class, "tryToPay", "Ce document n'accepte pas les paiement");
            gridViewPayMeth.setVisibility(View.GONE);
            LMBDisplayerManager.getInstance().post(doc);
            return;
        }

        // The label depends on four things: whether payments exist, whether the amount due is
        // zero, whether it is zero or positive, and whether the document is a return.
        resteAPayer.setText(DocumentUtils.getEncaissementLabel(
                getActivity()
                , doc.getReglements().getList().isEmpty()
                , toPayValue.compareTo(BigDecimal.ZERO) == 0
                , toPayValue.compareTo(BigDecimal.ZERO) >= 0
                , doc.isRetour()));

        Log_Dev.vente.i(EncaissementReglementFragment.class, "tryToPay", "Reste a payer : " + toPayValue);

        // Example: an amount due of 0 hides the grid and starts the solde check. An amount of 5.00
        // shows the grid with the flag true, and -5.00 shows it with the flag false.
        if (toPayValue.compareTo(BigDecimal.ZERO) == 0) {
            btnRetourPayMeth.setVisibility(View.GONE);
            gridViewPayMeth.setVisibility(View.GONE);

            // autoValidate is read once here, and the onEnd callback uses this captured value.
            boolean isAutoValidate = doc.autoValidate();
            if(canCheckSolde) {
                canCheckSolde = false;
                Log_Dev.vente.i(EncaissementReglementFragment.class, "tryToPay", "Vérification du solte avant validation");
                // The refresh callback posts a VENTE_EFFET_END refresh on the UI thread. Cancel
                // and end both reopen the check, and end calls the validation listener only when
                // the document is auto-validating and isSolde is true.
                Encaissement.startSoldeProcess(activity, doc, new DocSoldeProcess.UIDocSoldeProcess() {
                    @Override
                    public void refresh() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onDataRefresh.onDataRefresh(new LMBRefreshData(VENTE_EFFET_END));
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        canCheckSolde = true;
                    }

                    @Override
                    public void onEnd(boolean isSolde) {
                        canCheckSolde = true;
                        if(isAutoValidate && isSolde) {
                            docValidationListener.onValidate();
                        }
                    }
                });
            }
            // An auto-validating document skips the display post below; a zero-amount document
            // that does not auto-validate is still posted.
            if(isAutoValidate){
                return;
            }
        } else {
            gridViewPayMeth.setVisibility(View.VISIBLE);
            isToPayValueIsPositive = toPayValue.compareTo(BigDecimal.ZERO) >= 0;
            refreshPossiblePayMeth(doc, isToPayValueIsPositive);
        }

        LMBDisplayerManager.getInstance().post(doc);
    }

    /**
     * Identifier carried in the refresh data sent when the solde process asks for a refresh.
     */
    public static final int VENTE_EFFET_END = 74;
}
