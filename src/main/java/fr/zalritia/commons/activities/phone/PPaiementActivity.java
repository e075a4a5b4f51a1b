/*
 * Drives the phone payment view for the document held by DocHolder, as a helper that the host
 * activity feeds with layout, activity results and destroy calls. getContentLayout inflates the
 * view, and initContent wires the payment list adapter, the remove button and the barcode scan
 * zone, then calls refreshDatas. refreshDatas checks the license, then shows either the payment
 * modes, footer and payment list, or the empty panel. Payments added from the mode grid, the scan
 * zone or a payment popup all go through onPaymentAddedListener, which posts a refresh to the UI
 * thread. The done flag stops startSoldeProcess from starting twice.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.gridlayout.widget.GridLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.DocReglementsAdapter;
import fr.zalritia.commons.activities.encaissement.ReglementsModesGrid;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.encaissement.displayedIcons.EncaissementIcons;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.process.reglement.ReglementsScanZone;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.process.DocSoldeProcess;
import fr.zalritia.core.utils.activity.ActivityListenable;

import java.math.BigDecimal;

public class PPaiementActivity {
    /**
     * Set when a solde process starts. It is cleared on cancel, or when refreshPaiement finds the
     * document still open for payment.
     */
    private boolean done = false;

    private Activity activity;

    private ConstraintLayout layout_2;
    private LinearLayout paiementList;
    private View panierEmpty;
    private GridLayout gridViewPayMeth;
    private TextView txtTitleGrid;
    private Button btnRetourPayMeth;

    private ReglementsScanZone reglementsScanZone;

    private DocReglementsAdapter adapter;
    private View removeReglements;
    private Class classRecuActivity;
    private FooterListener footerListener;
    private ReglementsModesGrid reglementsModesGrid;
    private ReglementsModesGrid.DisplayGroupListener displayGroupListener;
    private AutoValidateListener autoValidateListener;

    /**
     * Built once in the constructor with the document current at that moment. It is shared by the
     * mode grid, the scan zone and onActivityResult, so every added payment leads to the same
     * refresh.
     */
    private final PaymentAddedListener onPaymentAddedListener;

    public PPaiementActivity(Activity activity, Class classRecuActivity, FooterListener footerListener, ReglementsModesGrid.DisplayGroupListener displayGroupListener, AutoValidateListener autoValidateListener) {
        this.activity = activity;
        this.classRecuActivity = classRecuActivity;
        this.footerListener = footerListener;
        this.displayGroupListener = displayGroupListener;
        this.autoValidateListener = autoValidateListener;
        onPaymentAddedListener = new Encaissement.PaymentAddedListenerFinal(activity, DocHolder.getInstance().getCurrentDoc(), null) {
            @Override
            public void onRefreshDatas() {
                // refreshDatas touches views, so it is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDatas();
                    }
                });
            }
        };
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        layout_2 = (ConstraintLayout) inflater.inflate(R.layout.p_fragment_paiement, null, false);
        initContent();
        return layout_2;
    }

    private void initContent() {
        paiementList = layout_2.findViewById(R.id.p_paiement_list);
        panierEmpty = layout_2.findViewById(R.id.p_vente_empty);
        txtTitleGrid = layout_2.findViewById(R.id.txtTitleGrid);
        gridViewPayMeth = layout_2.findViewById(R.id.encaissement_grid_pay_meth);
        btnRetourPayMeth = layout_2.findViewById(R.id.btn_retour_pay_meth);

        removeReglements = layout_2.findViewById(R.id.encaissement_remove_reglements);
        // The first callback shows the remove button only while the adapter reports removable
        // payments. The second runs after a removal: it hides the button and refreshes the whole
        // view.
        adapter = new DocReglementsAdapter(activity, paiementList,
                (NestedScrollView) layout_2.findViewById(R.id.scroll),
                new DocReglementsAdapter.CanRemove() {
                    @Override
                    public void run(boolean can) {
                        removeReglements.setVisibility(can ? View.VISIBLE : View.GONE);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        removeReglements.setVisibility(View.GONE);
                        refreshDatas();
                    }
                });

        removeReglements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.tryRemoveReglements();
            }
        });

        // Only payments from the scan zone are acted on; device and pole selections are ignored
        // here.
        reglementsScanZone = new ReglementsScanZone(activity, new ReglementsScanZone.OnReglementScanZoneListener() {
            @Override
            public void onDeviceSelected(WithIdentification w) {

            }

            @Override
            public void onPoleDeviceSelected(LMBPolePeripherique.PoleSelectionResult res) {

            }

            @Override
            public void onPaymentToAdd(Reglement reglementToAdd) {
                onPaymentAddedListener.onPaymentAdded(reglementToAdd);
            }
        });

        // When init returns false, the whole barcode row is hidden.
        if (!reglementsScanZone.init((EditText) layout_2.findViewById(R.id.edt_numero_code_barre), layout_2.findViewById(R.id.img_scan_code_barre))) {
            layout_2.findViewById(R.id.un_linear).setVisibility(View.GONE);
        }

        refreshDatas();
    }

    public void refreshDatas() {
        // Without a license that allows new sales, the payment area is hidden and the empty panel
        // shows a message asking the user to validate their mail. A null or empty current document
        // also leads to the empty panel.
        if (!RoverCashLicense.getInstance().userIsAllowedToCreate(new LMBVente())) {
            //Vente interdite car licence invalide !
            showPayMeth(false);
            TextView txtNoMore = (TextView) layout_2.findViewById(R.id.no_more_vente);
            txtNoMore.setText(activity.getResources().getString(R.string.must_validate_mail));
        } else {
            LMDocument doc = DocHolder.getInstance().getCurrentDoc();
            if (doc != null && !doc.isEmpty()) {
                showPayMeth(true);
                refreshFooter();
            } else {
                showPayMeth(false);
            }
        }
    }

    /**
     * Callers reach this only after the current document has passed a null check. For example, a
     * to-pay value of -12.50 on a non-refund document shows the refund label with 12.50. Only a
     * positive amount on a non-refund document gets the "to pay" label.
     */
    private void refreshFooter() {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        BigDecimal amount = doc.getToPayValue();
        BigDecimal amountPos = Reglements.absolute(amount);
        String textFooter;
        if (!doc.isRefund() && Reglements.isPositive(amount)) {
            textFooter = activity.getResources().getString(R.string.p_to_pay_amt) + " " + LMBPriceDisplay.getDisplayablePriceWithDevise(amountPos) + "";
        } else {
            textFooter = activity.getResources().getString(R.string.p_to_refund_amt) + " " + LMBPriceDisplay.getDisplayablePriceWithDevise(amountPos) + "";
        }
        footerListener.onFooterText(textFooter);

        // For a paid, non-empty document the footer text is replaced with the validation message,
        // and the host is then notified through onFooterTextListener.
        if (!doc.isEmpty() && doc.isPaid()) {
            footerListener.onFooterText(activity.getResources().getString(R.string.p_valide_reglement));
            footerListener.onFooterTextListener();
        }
    }

    /**
     * With false, it hides the list and the mode grid, shows the empty panel and asks the host to
     * hide the footer. With true, it also rebuilds the modes, the footer and the payment list.
     */
    private void showPayMeth(boolean all) {
        paiementList.setVisibility(all ? View.VISIBLE : View.GONE);
        layout_2.findViewById(R.id.scroll_pay_meth).setVisibility(all ? View.VISIBLE : View.GONE);
        panierEmpty.setVisibility(all ? View.GONE : View.VISIBLE);

        if (all) {
            refreshPossiblePaymeth();
            refreshFooter();
            refreshPaiement();
        } else {
            footerListener.onHideFooter();
        }
    }

    private void refreshPossiblePaymeth() {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        btnRetourPayMeth.setVisibility(View.GONE);
        // The grid is rebuilt on each refresh. Its icons depend on whether the reglements' to-pay
        // value is positive, and it receives that same amount.
        reglementsModesGrid = new ReglementsModesGrid((ActivityListenable) activity,
                txtTitleGrid,
                gridViewPayMeth,
                btnRetourPayMeth,
                EncaissementIcons.getEncaissementIcons(activity, doc, Reglements.isPositive(doc.getReglements().getToPayValue())),
                doc,
                doc.getReglements().getToPayValue(),
                onPaymentAddedListener, displayGroupListener
        );


        reglementsModesGrid.generatePayMethView();
    }

    private void refreshPaiement() {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        boolean isEmpty = doc.isEmpty();
        boolean isPaid = doc.isPaid();
        boolean canBePartial = doc.canBePartiallyPaid();

        // Auto-validation happens only when the document is non-empty, fully paid and not
        // partially payable, and the grid is hidden so no more payments are offered. Otherwise
        // done is cleared so a later solde process can start.
        if (!isEmpty && isPaid && !canBePartial) {
            gridViewPayMeth.setVisibility(View.GONE);
            autoValidateListener.onAutoValidate(doc);
        } else {
            gridViewPayMeth.setVisibility(View.VISIBLE);
            done = false;
        }

        refreshFooter();

        adapter.refresh();
    }

    /**
     * Runs Encaissement.startSoldeProcess at most once while done is set. The process's refresh
     * calls refreshDatas and its cancel clears done. When autoValidate is set and onEnd reports
     * canceled as true, classRecuActivity starts with request code 4589.
     */
    public void startSoldeProcess(final LMDocument doc, final boolean autoValidate) {
        if (!done) {
            done = true;
            Encaissement.startSoldeProcess(activity, doc, new DocSoldeProcess.UIDocSoldeProcess() {
                @Override
                public void refresh() {
                    refreshDatas();
                }

                @Override
                public void onCancel() {
                    done = false;
                }

                @Override
                public void onEnd(boolean canceled) {
                    if (autoValidate && canceled) {
                        Intent recu = new Intent(activity, classRecuActivity);
                        activity.startActivityForResult(recu, 4589);
                    }
                }
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PopupAbstractPayActivity handles the result and forwards any payment to the shared
        // listener. The view is refreshed only when it returns true.
        boolean needRefresh = PopupAbstractPayActivity.manageActivityResult(requestCode, resultCode, data, onPaymentAddedListener);
        if (needRefresh) {
            refreshDatas();
        }
    }

    public void onDestroy() {
        // The scan zone is null if getContentLayout never ran.
        if (this.reglementsScanZone != null) {
            this.reglementsScanZone.onDestroy();
        }
    }

    /**
     * Implemented by the host. onFooterText is called twice in one refreshFooter when the document
     * is paid and non-empty.
     */
    public interface FooterListener {
        void onFooterText(String txt);

        void onFooterTextListener();

        void onHideFooter();
    }

    /**
     * Receives the current document each time refreshPaiement finds it non-empty, fully paid and
     * not partially payable.
     */
    public interface AutoValidateListener {
        void onAutoValidate(LMDocument doc);
    }
}
