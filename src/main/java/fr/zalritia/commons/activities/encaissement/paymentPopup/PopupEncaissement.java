/*
 * Shows the current document's payments through an EncaissementReglementFragment, in validation
 * mode or, if requested by intent extra, closing mode. Results from payment popups pass through
 * PopupAbstractPayActivity.manageActivityResult into a shared payment-added listener, and then the
 * fragment and buttons refresh. refreshContent shows the validate button only when the document is
 * paid, closes at once when auto-validation is enabled and the document is paid, and shows the
 * close cross only when no payment exists or closing is forced. The validate button, the
 * fragment's validation callback, auto-validation and back handling each set
 * VALIDATE_REGLEMENT_CODE as the result.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementReglementFragment;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;

public class PopupEncaissement extends RCPopupActivity {


    /**
     * Result code the caller receives when this popup ends through validation, auto-validation or
     * back.
     */
    public static final int VALIDATE_REGLEMENT_CODE = 778;
    /**
     * Boolean extra: when true, the close cross stays visible even after payments have been added.
     */
    public static final String FORCE_CLOSE = "force_close";
    /**
     * Boolean extra: when true, the fragment opens with the CLOTURATION intention instead of
     * VALIDATION.
     */
    public static final String CLOTURATION_INTENT = "cloturation_intent";

    private View validate, cross;
    private EncaissementReglementFragment fragmentReglement;
    private PaymentAddedListener onPaymentAddedListener;

    public static void open(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PopupEncaissement.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_encaissement_document);

        cross = findViewById(R.id.img_close_popup);
        cross.setOnClickListener(view -> onBackPressed());

        FrameLayout frameLayoutPanier = (FrameLayout) findViewById(R.id.encaissement_ticket_reglement_fragment);

        EncaissementReglementFragment.DocIntention intention = EncaissementReglementFragment.DocIntention.VALIDATION;
        if (getIntent().getBooleanExtra(CLOTURATION_INTENT, false)) {
            intention = EncaissementReglementFragment.DocIntention.CLOTURATION;
        }
        // One listener instance is shared by the fragment and onActivityResult, so payments added
        // from either side go through the same handler.
        this.onPaymentAddedListener = new Encaissement.PaymentAddedListenerFinal(this, DocHolder.getInstance().getCurrentDoc(), onDataRefresh);
        fragmentReglement = new EncaissementReglementFragment(this, frameLayoutPanier, intention, onDataRefresh, docValidationListener, onPaymentAddedListener);
        fragmentReglement.show();

        validate = findViewById(R.id.btn_validate_popup);
        // Saves the document before reporting validation to the caller.
        validate.setOnClickListener(view -> {
            DocHolder.getInstance().doSaveOrUpdate();
            setResult(VALIDATE_REGLEMENT_CODE);
            finish();
        });
        // Needs validate and cross to be assigned first, which is why it runs last.
        refreshContent();
    }

    private void refreshContent() {
        boolean isPaid = DocHolder.getInstance().isPaid();
        boolean autoValidate = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ENCAISSEMENT_AUTO_VALIDATE_PAYMENT);
        // With auto-validation on and the document fully paid, the popup finishes right away. The
        // visibility updates below still run.
        if (autoValidate && isPaid) {
            setResult(VALIDATE_REGLEMENT_CODE);
            finish();
        }
        validate.setVisibility(isPaid ? View.VISIBLE : View.GONE);

        // The cross shows only while the payment list is empty or the caller forced it.
        boolean forceClose = DocHolder.getInstance().getReglementList().isEmpty() || getIntent().getBooleanExtra(FORCE_CLOSE, false);
        cross.setVisibility(forceClose ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentReglement.refresh();
    }


    private OnDataRefresh onDataRefresh = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData data) {
            fragmentReglement.refresh();
            refreshContent();
        }
    };

    private EncaissementReglementFragment.ValidateDocumentListener docValidationListener = () -> {
        setResult(VALIDATE_REGLEMENT_CODE);
        finish();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the result was a payment result and has been handled. Otherwise
        // default handling applies. Either way the view is refreshed.
        if (!PopupAbstractPayActivity.manageActivityResult(requestCode, resultCode, data, onPaymentAddedListener)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        fragmentReglement.refresh();
        refreshContent();
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Leaving by back also reports VALIDATE_REGLEMENT_CODE. The false return goes to
        // RCPopupActivity's back handling.
        setResult(VALIDATE_REGLEMENT_CODE);
        return false;
    }
}
