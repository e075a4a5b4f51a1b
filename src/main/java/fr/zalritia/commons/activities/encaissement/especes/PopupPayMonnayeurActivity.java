/*
 * Runs a cash payment through a coin machine inside the payment popup. The base class calls
 * initContent first, which reads the amount due and the currency and shows the loader. It then
 * calls fillContent, which starts a MonnayeurOperation.Payment. From then on the operation reports
 * back only through operationListener: start, received amounts, enabling or disabling actions,
 * errors, GIFs and the final list of Reglement objects. The activity drives the operation with
 * validateOperation, cancelOperation and finish. The inner view holder owns every amount, info,
 * error and loader view.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PaymentContentViewHolder;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.List;

public class PopupPayMonnayeurActivity extends PopupAbstractPayActivity {

    /**
     * Created in launchMonnayeurOperation, so it stays null until fillContent has run; finish
     * checks for that, while validate and the cancel listener assume it is set.
     */
    private MonnayeurOperation operation;
    private LMBDevise devise;
    /**
     * Starts as the document's remaining amount due, then is re-read from the amount field when
     * the machine reports that the operation started.
     */
    protected BigDecimal montantARegler = BigDecimal.ZERO;
    private PayMonnayeurViewHolder holder;
    private Button buttonCancel;

    @Override
    protected PaymentContentViewHolder initContentViewHolder(){
        return new PayMonnayeurViewHolder();
    }

    /**
     * Replaces the thread policy with one that permits everything, so StrictMode reports no disk
     * or network access made on this thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Stops the machine operation as well whenever the popup finishes, if one was started,
     * whatever path closed the popup.
     */
    @Override
    public void finish(){
        super.finish();
        if(operation!=null){
            operation.finish();
        }
    }

    /**
     * The holder cast must happen before showLoader, which calls into it. Buttons stay disabled
     * until the operation reports back.
     */
    @Override
    protected void initContent() {
        montantARegler = document.getReglements().getToPayValue();
        devise = DeviseHolder.getInstance().getCurrentDevise();
        frameViewHolder.cross.setVisibility(View.GONE);
        buttonCancel = findViewById(R.id.annuler);
        holder = (PayMonnayeurViewHolder) contentViewHolder;
        showLoader();
    }

    @Override
    protected void fillContent(){
        // The cancel button takes weight 2 in a horizontal LinearLayout, with zero width so the
        // weight decides its size.
        super.fillContent();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(0.1f);
        drawable.setColor(getResources().getColor(R.color.green));
        buttonCancel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        buttonCancel.setVisibility(View.VISIBLE);
        buttonCancel.setText(R.string.cancel);

        // The operation is started only here, after the content views are filled, because its
        // callbacks write into them.
        launchMonnayeurOperation();
    }

    private void launchMonnayeurOperation(){
        // The listener passed here is the only channel through which the machine's progress
        // reaches this popup.
        operation = new MonnayeurOperation.Payment(montantARegler, devise, reglementMode, operationListener);
        operation.startOperation(this);
    }

    @Override
    protected void validate() {
        Log_User.logClick(Log_User.Element.ENCAISSEMENT_MONNAYEUR_VALIDER);
        showLoader();
        operation.validateOperation();
    }

    /**
     * Both the cancel and validate buttons take the same state; when disabled they drop to 45%
     * opacity as a visual cue.
     */
    private void setEnable(boolean newState){
        buttonCancel.setEnabled(newState);
        buttonCancel.setAlpha(newState?1:0.45f);
        frameViewHolder.valider.setEnabled(newState);
        frameViewHolder.valider.setAlpha(newState?1:0.45f);
    }
    private void showLoader(){
        setEnable(false);
        holder.showLoader();
    }

    /**
     * Hides only the loading overlay; the buttons stay disabled until enableActions or
     * onIncompletChange turns them back on.
     */
    private void hideLoader(){
        setEnable(false);
        holder.hideLoader();
    }

    /**
     * Attached to the cancel button only in onOperationStarted, so a click before the machine has
     * started does not reach the operation.
     */
    private final PerformedClickListener cancelPaymentListener = new PerformedClickListener(Log_User.Element.ENCAISSEMENT_MONNAYEUR_ANNULER) {
        @Override
        public void performClick(View v) {
            showLoader();
            operation.cancelOperation();
        }
    };

    @Override
    protected boolean executeOnBackPressed() {
        return true;
    }

    public class PayMonnayeurViewHolder extends PaymentContentViewHolder {

        private ConstraintLayout containerMontantAjoute;
        private TypefaceTextView txtMontantAjoute;
        private TypefaceTextView txtDeviseMontantAjoute;
        private TypefaceTextView txtDeviseConversionMontantAjoute;

        private TextView edtARegler;
        private TypefaceTextView txtDeviseARegler;
        private TypefaceTextView txtDeviseConversionARegler;

        private TextView libMontantRestant;
        private ConstraintLayout containerMontantRestant;
        private TypefaceTextView txtMontantRestant;

        private TextView communicationInfos;
        private View communicationLoader;

        private LinearLayout containerError;
        private TypefaceTextView errorMessage;
        private ImageView gifView;

        private FrameLayout loading;

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_monnayeur;
        }

        /**
         * Views are looked up on the activity rather than on a holder root, so the content layout
         * must already be attached when init runs.
         */
        @Override
        protected void init() {
            edtARegler = PopupPayMonnayeurActivity.this.findViewById(R.id.edt_a_regler);
            txtDeviseConversionARegler = PopupPayMonnayeurActivity.this.findViewById(R.id.txt_devise_conversion_a_regler);
            txtDeviseARegler = PopupPayMonnayeurActivity.this.findViewById(R.id.txt_devise_a_regler);

            containerMontantAjoute = PopupPayMonnayeurActivity.this.findViewById(R.id.container_montant_ajoute);
            txtMontantAjoute = PopupPayMonnayeurActivity.this.findViewById(R.id.txt_montant_ajoute);
            txtDeviseConversionMontantAjoute = PopupPayMonnayeurActivity.this.findViewById(R.id.txt_devise_conversion_montant_ajoute);
            txtDeviseMontantAjoute = PopupPayMonnayeurActivity.this.findViewById(R.id.txt_devise_montant_ajoute);

            libMontantRestant = PopupPayMonnayeurActivity.this.findViewById(R.id.txt_label_montant_restant);
            containerMontantRestant = PopupPayMonnayeurActivity.this.findViewById(R.id.container_montant_restant);
            txtMontantRestant = PopupPayMonnayeurActivity.this.findViewById(R.id.txt_montant_restant);

            loading = PopupPayMonnayeurActivity.this.findViewById(R.id.loadingMonnayeur);

            containerError = PopupPayMonnayeurActivity.this.findViewById(R.id.container_error);
            gifView = PopupPayMonnayeurActivity.this.findViewById(R.id.error_gif);
            errorMessage = PopupPayMonnayeurActivity.this.findViewById(R.id.error_message);

            communicationInfos = PopupPayMonnayeurActivity.this.findViewById(R.id.details_infos);
            communicationLoader = PopupPayMonnayeurActivity.this.findViewById(R.id.details_progress);
        }

        /**
         * Clears any error left from before, makes the amount field clickable and writes the
         * amount due with its currency.
         */
        @Override
        protected void fillContent() {
            containerError.setVisibility(View.GONE);
            initEditText();
            refreshMontants();
        }

        @Override
        protected void onFinishWithReglementToAdd() {
        }

        public void displayInfos(boolean isProgress, String infos) {
            hideError();
            communicationLoader.setVisibility(isProgress? View.VISIBLE : View.GONE);
            communicationInfos.setText(infos);
        }

        public void showErrorMessage(String error){
            communicationLoader.setVisibility(View.GONE);
            communicationInfos.setText("");
            containerError.setVisibility(View.VISIBLE);
            holder.errorMessage.setText(error);
        }

        private void initEditText(){
            edtARegler.setEnabled(true);
            // Not focusable at first, so a tap runs onClickEditText instead of opening the
            // keyboard directly.
            edtARegler.setFocusable(false);
            edtARegler.setFocusableInTouchMode(false);
            edtARegler.setOnClickListener(v -> onClickEditText());
        }

        private void refreshMontants(){
            edtARegler.setText(LMBPriceDisplay.getDisplayablePrice(montantARegler));
            txtDeviseARegler.setText(devise.getSymbole());
            txtDeviseConversionARegler.setText(getStringConversion(montantARegler));
            // The "Soit" conversion line is hidden when the chosen currency's key equals the
            // current currency id, since it would repeat the same amount.
            txtDeviseConversionARegler.setVisibility((devise.getKeyValue()==DeviseHolder.getCurrentId())?View.GONE:View.VISIBLE);
            txtDeviseMontantAjoute.setText(devise.getSymbole());
            txtDeviseConversionMontantAjoute.setVisibility((devise.getKeyValue()==DeviseHolder.getCurrentId())?View.GONE:View.VISIBLE);
        }

        /**
         * Clears the field and opens the keyboard for a new amount. The typed value is read back
         * into montantARegler only in onOperationStarted.
         */
        private void onClickEditText(){
            edtARegler.setFocusable(true);
            edtARegler.setFocusableInTouchMode(true);
            edtARegler.setText("");
            edtARegler.requestFocus();
            edtARegler.setOnEditorActionListener((v, actionId, event) -> {
                // On Enter the entry is logged, the keyboard is hidden and the field goes back to
                // click-only. Returning false lets the default editor action still run.
                if (KeyboardUtils.pressedEnter(actionId, event)) {
                    Log_User.logSaisie(Log_User.Element.ENCAISSEMENT_MONNAYEUR_MONTANT_PAIEMENT, edtARegler.getText().toString());
                    KeyboardUtils.hideKeyboard(PopupPayMonnayeurActivity.this.getActivity(), edtARegler);
                    edtARegler.setFocusable(false);
                    edtARegler.setFocusableInTouchMode(false);
                }
                return false;
            });
            KeyboardUtils.showKeyboard(PopupPayMonnayeurActivity.this.getActivity(), edtARegler);
        }

        private String getStringConversion(BigDecimal montant){
            return "Soit " + LMBPriceDisplay.getDisplayablePrice(LMBDevise.Convertir(montant, devise, DeviseHolder.getInstance().getCurrentDevise()),  true);
        }

        /**
         * Remaining = amount due converted by the chosen currency minus the amount received. For
         * example, 20 due and 50 inserted give −30, so the label switches to the give-back text
         * and 30 is shown as the absolute value.
         */
        private void refreshDisplayedAmt(BigDecimal montant){
            txtMontantAjoute.setText(LMBPriceDisplay.getDisplayablePrice(montant));
            BigDecimal montantRestant = LMBDevise.Convertir(PopupPayMonnayeurActivity.this.montantARegler, PopupPayMonnayeurActivity.this.devise).subtract(montant);
            if(montantRestant.compareTo(BigDecimal.ZERO) < 0){
                libMontantRestant.setText(getString(R.string.string_to_give_back));
            }
            txtMontantRestant.setText(LMBPriceDisplay.getDisplayablePrice(montantRestant.abs()));
        }

        public void showErrorGif(String gifUrl) {
            containerError.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.VISIBLE);
            Glide.with(PopupPayMonnayeurActivity.this)
                    .asGif()
                    .load(gifUrl)
                    .into(gifView);
        }

        public void hideError() {
            containerError.setVisibility(View.GONE);
        }

        public void showLoader() {
            loading.setVisibility(View.VISIBLE);
        }

        public void hideLoader() {
            loading.setVisibility(View.GONE);
        }

    }

    /**
     * Callbacks from the machine operation, each mapped onto the popup's buttons, holder views or
     * closing.
     */
    private MonnayeurOperation.PaymentListener operationListener = new MonnayeurOperation.PaymentListener() {
        @Override
        public void onOperationStarted() {
            PopupPayMonnayeurActivity.this.hideLoader();
            // Parses whatever is in the amount field, which may have been edited by hand, as the
            // new amount due. Received display then restarts at zero.
            montantARegler = GetterUtil.getBigDecimal(PopupPayMonnayeurActivity.this.holder.edtARegler.getText().toString());
            PopupPayMonnayeurActivity.this.holder.refreshDisplayedAmt(BigDecimal.ZERO);
            PopupPayMonnayeurActivity.this.buttonCancel.setOnClickListener(cancelPaymentListener);
        }

        @Override
        public void onFailedToConnect() {
            // Shows a connection-error toast and closes the popup at once.
            PopupPayMonnayeurActivity.this.hideLoader();
            RCToast.makeText(PopupPayMonnayeurActivity.this, PopupPayMonnayeurActivity.this.getResources().getString(R.string.monnayeur_error_connection));
            PopupPayMonnayeurActivity.this.close();
        }

        @Override
        public void updateReceiveAmt(BigDecimal montant) {
            PopupPayMonnayeurActivity.this.holder.refreshDisplayedAmt(montant);
        }

        @Override
        public void enableActions(boolean isEnable, String infos) {
            setEnable(isEnable);
            // While actions are disabled, the progress spinner is shown next to the info text;
            // once they are enabled, it is hidden.
            PopupPayMonnayeurActivity.this.holder.displayInfos(!isEnable, infos);
        }

        @Override
        public void onIncompletChange() {
            // Buttons come back so the user can cancel or retry after the machine reports it
            // cannot give enough change.
            setEnable(true);
            PopupPayMonnayeurActivity.this.holder.showErrorMessage("Monnaie insuffisante pour finaliser l'opération");
        }

        @Override
        public void displayGIF(String gifUrl) {
            PopupPayMonnayeurActivity.this.holder.showErrorGif(gifUrl);
        }

        @Override
        public void finishWithReglementsToAdd(List<Reglement> reglementsToAdd) {
            // Hands the Reglement list produced by the machine to the base class, which ends the
            // popup with those payments.
            finishWithListPaymentAdded(reglementsToAdd);
        }

        @Override
        public void closeOperation() {
            close();
        }
    };
}
