/*
 * Refund popup that pays cash out through a MonnayeurOperation. initContent sets the amount from
 * the negated to-pay value of the document's reglements. The view holder shows that amount in a
 * field that only becomes editable when tapped. The validate button starts a
 * MonnayeurOperation.Payment with the field's amount, negated. operationListener then drives the
 * UI: it toggles the loader, shows an error GIF, closes the popup, or finishes with the reglements
 * the operation returns. finish() also ends any operation that has been launched.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PaymentContentViewHolder;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

public class PopupRefundMonnayeurActivity extends PopupAbstractPayActivity {

    private Button buttonCancel;
    private RefundMonnayeurViewHolder holder;
    private MonnayeurOperation operation;

    /**
     * Positive while shown to the user. It is negated again whenever it is passed on as a payment.
     */
    protected BigDecimal montantARembourser = BigDecimal.ZERO;

    private final MonnayeurOperation.PaymentListener operationListener = new MonnayeurOperation.PaymentListener() {

        @Override
        public void onOperationStarted() {
            // The loader stays visible from the click in launchOperation until the operation
            // reports that it has started.
            hideLoader();
        }

        @Override
        public void onFailedToConnect() {
            RCToast.makeText(PopupRefundMonnayeurActivity.this, getResources().getString(R.string.monnayeur_error_connection));
            close();
        }

        @Override
        public void updateReceiveAmt(BigDecimal amount) {
        }

        @Override
        public void displayGIF(String gifUrl) {
            holder.showErrorGif(gifUrl);
        }

        @Override
        public void finishWithReglementsToAdd(List<Reglement> reglements) {
            // Reglements built by the operation are passed on as they are;
            // onFinishWithReglementToAdd in the view holder is a separate path.
            finishWithListPaymentAdded(reglements);
        }

        @Override
        public void closeOperation() {
            close();
        }

        @Override
        public void enableActions(boolean enable, String messageError) {
            // Only the flag is used here; messageError is not shown.
            if (enable) {
                hideLoader();
            } else {
                showLoader();
            }
        }

        @Override
        public void onIncompletChange() {
            MessagePopupNice messagePopupNice = new MessagePopupNice("Il n'y a pas assez de monnaie pour finaliser cette opération", "Erreur");
            // Closing is deferred until the user validates the message, so it stays readable.
            messagePopupNice.setOnValidateListener((Runnable) () -> close());
            messagePopupNice.show(getActivity());
        }
    };

    private final PerformedClickListener closeListener = new PerformedClickListener(Log_User.Element.ENCAISSEMENT_MONNAYEUR_ANNULER){
        @Override
        public void performClick(View v) {
            close();
        }
    };

    private final PerformedClickListener startRefundListener = new PerformedClickListener(Log_User.Element.ENCAISSEMENT_MONNAYEUR_REMBOURSER) {
        @Override
        public void performClick(View v) {
            launchOperation();
        }
    };

    @Override
    protected PaymentContentViewHolder initContentViewHolder() {
        return new RefundMonnayeurViewHolder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces this thread's StrictMode policy with one that permits everything, so disk or
        // network calls made on it are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void finish() {
        super.finish();
        // operation is null until launchOperation has run, so closing before a refund only
        // finishes the activity.
        if(operation != null) operation.finish();
    }

    @Override
    protected void initContent() {
        // For example, a to-pay value of -20 gives 20 to refund.
        montantARembourser = document.getReglements().getToPayValue().negate();

        buttonCancel = findViewById(R.id.annuler);

        frameViewHolder.cross.setVisibility(View.GONE);

        // This cast holds because initContentViewHolder returns a RefundMonnayeurViewHolder.
        holder = (RefundMonnayeurViewHolder) contentViewHolder;
    }

    @Override
    protected void fillContent() {
        super.fillContent();

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(0.1f);
        gd.setColor(getResources().getColor(R.color.green));

        frameViewHolder.valider.setBackground(gd);
        frameViewHolder.txtValider.setText(getResources().getString(R.string.rembourser));

        // A zero width with weight 2 lets the cancel button take its share of a horizontal
        // LinearLayout instead of sizing to its text.
        buttonCancel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,2));
        buttonCancel.setVisibility(View.VISIBLE);
        buttonCancel.setText(R.string.cancel);
    }

    @Override
    protected void initListeners() {
        frameViewHolder.valider.setOnClickListener(startRefundListener);

        frameViewHolder.cross.setOnClickListener(closeListener);
        buttonCancel.setOnClickListener(closeListener);
    }

    private void launchOperation() {
        showLoader();
        // The amount is read from the field's current text rather than from montantARembourser,
        // and negated: a displayed 20 is sent as -20.
        operation = new MonnayeurOperation.Payment(GetterUtil.getBigDecimal(holder.edtARembourser.getText().toString()).negate(), DeviseHolder.getInstance().getCurrentDevise(), reglementMode, operationListener);
        operation.startOperation(this);
    }

    private void showLoader() {
        // The UI work runs through runOnUiThread so these helpers can be called from the
        // operation's listener callbacks on any thread.
        this.runOnUiThread(() -> {
            buttonCancel.setEnabled(false);
            buttonCancel.setAlpha(0.7f);
            frameViewHolder.valider.setEnabled(false);
            frameViewHolder.valider.setAlpha(0.7f);
            holder.showLoader();
        });
    }

    private void hideLoader(){
        this.runOnUiThread(() -> {
            buttonCancel.setEnabled(true);
            buttonCancel.setAlpha(1f);
            frameViewHolder.valider.setEnabled(true);
            frameViewHolder.valider.setAlpha(1f);
            holder.hideLoader();
        });
    }

    @Override
    protected boolean executeOnBackPressed() {
        return true;
    }

    public class RefundMonnayeurViewHolder extends PaymentContentViewHolder{

        private EditText edtARembourser;
        private FrameLayout loading;
        private LinearLayout containerError;
        private ImageView gifView;
        private TypefaceTextView errorMessage;

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_remboursement_monnayeur;
        }

        @Override
        protected void init() {
            edtARembourser = PopupRefundMonnayeurActivity.this.findViewById(R.id.edt_a_rembourser);
            loading = PopupRefundMonnayeurActivity.this.findViewById(R.id.loadingMonnayeur);
            containerError = PopupRefundMonnayeurActivity.this.findViewById(R.id.container_error);
            gifView = PopupRefundMonnayeurActivity.this.findViewById(R.id.error_gif);
            errorMessage = PopupRefundMonnayeurActivity.this.findViewById(R.id.error_message);
        }

        @Override
        protected void fillContent() {
            containerError.setVisibility(View.GONE);
            refreshMontants();
            initEditText();
        }

        private  void refreshMontants(){
            edtARembourser.setText(LMBPriceDisplay.getDisplayablePrice(montantARembourser));
        }

        private void initEditText(){
            edtARembourser.setEnabled(true);
            // Enabled but not focusable, so a tap fires the click listener instead of opening the
            // keyboard directly.
            edtARembourser.setFocusable(false);
            edtARembourser.setFocusableInTouchMode(false);

            edtARembourser.setOnClickListener(v -> onClickEdtARembourser());
        }

        public void showLoader(){
            loading.setVisibility(View.VISIBLE);
        }

        public void hideLoader(){
            loading.setVisibility(View.GONE);
        }

        public void showErrorGif(String gifUri){
            containerError.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.VISIBLE);
            Glide.with(PopupRefundMonnayeurActivity.this).asGif().load(gifUri).into(gifView);
        }

        public void showErrorMessage(String message){
            containerError.setVisibility(View.VISIBLE);
            holder.errorMessage.setText(message);
        }

        private void onClickEdtARembourser(){
            edtARembourser.setFocusable(true);
            edtARembourser.setFocusableInTouchMode(true);
            // The field is cleared so the user types a fresh amount instead of editing the
            // formatted one.
            edtARembourser.setText("");
            edtARembourser.requestFocus();
            edtARembourser.setOnEditorActionListener((v, actionId, event) -> {
                if(KeyboardUtils.pressedEnter(actionId, event)){
                    Log_User.logSaisie(Log_User.Element.ENCAISSEMENT_MONNAYEUR_MONTANT_REMBOURSEMENT, holder.edtARembourser.getText().toString());
                    KeyboardUtils.hideKeyboard(getActivity(), edtARembourser);
                    edtARembourser.setFocusable(false);
                    edtARembourser.setFocusableInTouchMode(false);

                    // montantARembourser only changes on Enter; leaving the field another way
                    // keeps the previous value in it.
                    montantARembourser = GetterUtil.getBigDecimal(holder.edtARembourser.getText().toString());
                    edtARembourser.setText(LMBPriceDisplay.getDisplayablePrice(montantARembourser));
                }
                // Returning false lets the default editor action run as well.
                return false;
            });
            KeyboardUtils.showKeyboard(getActivity(), edtARembourser);
        }

        @Override
        protected void onFinishWithReglementToAdd() {
            // Negated into a negative cash reglement: montantARembourser 20 becomes -20.
            ReglementEspeces newRegle = new ReglementEspeces(reglementMode, montantARembourser.negate());
            finishWithPaymentAdded(newRegle);
        }
    }
}
