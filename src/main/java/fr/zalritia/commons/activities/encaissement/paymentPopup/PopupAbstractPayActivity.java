/*
 * Base popup for entering a payment in one payment mode. It picks a tablet or phone frame layout
 * and binds its shared header, validate and close views. The rest of setup waits until the
 * marketing effects for the payment type have been checked. When that check calls back, initPopup
 * creates the optional content view holder, inflates its layout into the frame's content area, and
 * runs handleExtras, initContent, fillContent and initListeners in that order. The validate button
 * is locked on press and unlocked through unlockValidate. A price-input helper caps amounts at the
 * payment mode's maximum and shows a lock icon when the typed price exceeds it.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.payments.PopupAbstractPayBehavior;
import fr.zalritia.commons.process.amProcess.AnimationMarketingVenteEffect;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.reglementations.ReglementationFR;

import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses choose the content holder type by overriding initContentViewHolder. The default
 * returns null, and then no content layout is inflated and every content-holder callback is
 * skipped.
 */
public abstract class PopupAbstractPayActivity<CONTENT_VIEW_HOLDER extends PaymentContentViewHolder> extends PopupAbstractPayBehavior {

    /**
     * Set first thing in onCreate. Every header and button helper below dereferences it.
     */
    protected AbstractPayViewHolder frameViewHolder;
    /**
     * Stays null until initPopup runs, which happens only after the marketing check calls back, so
     * code that runs earlier must not rely on it.
     */
    protected CONTENT_VIEW_HOLDER contentViewHolder;
    /**
     * Read in initPopup, after any marketing advantage has already changed the current document.
     */
    protected LMDocument document;


    protected LMBSVProgressHUD progressHUD;
    protected ViewGroup viewContainer;
    protected View viewContenu;



    /**
     * Chargement de la popup
     * initialise le frame view holder et lance l'application des animations marketing
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both holder variants map the same view ids; only the layout resource differs between
        // them.
        frameViewHolder = CommonsCore.isTabMode() ? new TabletAbstractPayViewHolder() : new PhoneAbstractPayViewHolder();
        // This must run before init, because init looks views up by id in the layout set here.
        setContentView(frameViewHolder.getLayoutResId());
        frameViewHolder.init();
        // The title is set now so it is visible while the marketing check is still pending.
        initTitle();

        // Content, extras handling and listeners are set up only in the listener's onDone, so the
        // validate and close buttons have no click listener until the check answers.
        launchAmApplication();
    }

    private void launchAmApplication(){
        // The amount due before any effect is kept so the code can tell whether an applied
        // advantage actually changed it.
        final BigDecimal oldAmtVente = DocHolder.getInstance().getCurrentDoc().getToPayValue();
        AnimationMarketingVenteEffect.checkPaymentTypeEffets(this, reglementMode.getReglementTypeID(), new AMApplicationListener() {
            @Override
            public void onDone(AMApplicationResult appResult) {
                if(appResult.advantageApplied){
                    BigDecimal newAmt = DocHolder.getInstance().getCurrentDoc().getToPayValue();
                    // BigDecimal.equals also compares scale, so 10.0 and 10.00 count as different
                    // amounts and would still trigger the message.
                    if(!oldAmtVente.equals(newAmt)) {
                        new MessagePopupNice(getResources().getString(R.string.avantage_applique), "").show(PopupAbstractPayActivity.this);
                    }
                    // The inherited amount to pay takes the new total whenever an advantage was
                    // applied, even if the total is unchanged.
                    toPayAmt = newAmt;
                    setExtra();
                }
                // Runs whether or not an advantage was applied, so the popup always finishes its
                // setup.
                initPopup();
            }

            // Writes the updated amount into the intent's request_params map under the key amount.
            // A missing bundle or map is created, and other entries in the map are kept.
            // toPlainString avoids exponent notation such as 1E+2 in the stored string.
            private void setExtra(){
                Bundle extras = getIntent().getExtras();
                HashMap<String, Object> requestParam = null;
                if(extras != null) {
                    requestParam = ((HashMap<String, Object>) extras.getSerializable("request_params"));
                }else{
                    extras = new Bundle();
                }
                if(requestParam == null){
                    requestParam = new HashMap();
                }
                requestParam.put("amount", Reglements.absolute(toPayAmt).toPlainString());
                extras.putSerializable("request_params", requestParam);
                // Intent.putExtras copies the bundle back into the intent, so later getIntent
                // reads, such as in handleExtras, see the updated map.
                getIntent().putExtras(extras);
            }
        });
    }

    /**
     * The content layout is swapped in before the holder's init so that init can find its views.
     * The document is reloaded afterwards so the hooks see any marketing change.
     */
    private void initPopup() {
        contentViewHolder = initContentViewHolder();
        // With no content holder the frame keeps its own content area and only the no-arg
        // initContent hook fills it.
        if(contentViewHolder != null){
            initContent(contentViewHolder.getLayoutResId());
            contentViewHolder.init();
        }
        document = DocHolder.getInstance().getCurrentDoc();
        handleExtras();
        initContent();
        fillContent();
        initListeners();

        // For payment types flagged horsCaisse, the regulatory alert is shown only when the text
        // is not blank. StringUtils.isNotBlank treats null and whitespace as blank, so either
        // leaves the alert hidden.
        if (reglementMode.getReglementTypes().horsCaisse) {
            String alertDemat = ReglementationFR.getAlertDemat(this);
            if (StringUtils.isNotBlank(alertDemat)) {
                setAlertMsg(alertDemat);
            }
        }
    }

    /**
     * Hook for subclasses to read the intent extras. It runs after the document is loaded and
     * before initContent, so it sees the amount written by setExtra.
     */
    protected void handleExtras() {

    }

    protected void initTitle() {
        frameViewHolder.title.setText(reglementMode.getLibelle());
    }

    /**
     * Vide le contenu du layout contentLayout
     * Sauvegarde le nouveau layout et le présente à l'écran
     */
    protected void initContent(int layoutId) {
        // The title is set again because this can be called for each content swap.
        initTitle();
        viewContainer = (ViewGroup) findViewById(R.id.layout_content);
        // Clearing first keeps exactly one content view in the container. Inflating with
        // attachToRoot false and then calling addView attaches the view once, with the container's
        // layout params.
        viewContainer.removeAllViews();
        viewContenu = getLayoutInflater().inflate(layoutId, viewContainer, false);
        viewContainer.addView(viewContenu);
    }

    /**
     * No-arg hook run after handleExtras. It is separate from initContent(int), which replaces the
     * layout.
     */
    protected void initContent() {
    }

    /**
     * Remplit le contenu via le content view holder
     */
    protected void fillContent(){
        if(contentViewHolder!= null){
            contentViewHolder.fillContent();
        }
    }

    /**
     * Default of null means no content holder, so fillContent and the completion listener's holder
     * calls do nothing.
     */
    protected CONTENT_VIEW_HOLDER initContentViewHolder(){
        return null;
    }


    /**
     * Branche les actions valider et fermer de la popup
     */
    protected void initListeners() {
        // Both buttons log the user action with the payment mode label through
        // PerformedClickListener before running.
        frameViewHolder.valider.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PAYMENT_VALIDER, reglementMode.getLibelle()) {
            @Override
            public void performClick(View v) {
                validate();
            }
        });

        frameViewHolder.cross.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PAYMENT_CROSS, reglementMode.getLibelle()) {
            @Override
            public void performClick(View v) {
                close();
            }
        });
    }

    /**
     * Permet de gérer des action qui impose le validate bouton à l'utilisateur pour continuer
     */
    protected void validate(){
        // Overrides should keep this lock, for example by calling super, so the button cannot be
        // pressed again while the validation is in progress.
        lockValidate();
    };

    /**
     * Verrouille le validate bouton empêchant l'utilisateur de reappuyer dessus
     */
    protected void lockValidate() {
        Log_Dev.general.i(getClass(), "mytest", "lockvalidate");
        // The button is hidden, dimmed, stripped of its listener, made unclickable and disabled.
        // unlockValidate undoes each of these steps, so the two methods must be changed together.
        frameViewHolder.valider.setVisibility(View.GONE);
        frameViewHolder.valider.setAlpha(0.5f);
        frameViewHolder.valider.setOnClickListener(null);
        frameViewHolder.valider.setClickable(false);
        frameViewHolder.valider.setEnabled(false);
    }

    /**
     * Déverrouille le validate bouton permettant à l'utilisateur de reappuyer dessus
     */
    protected void unlockValidate() {
        frameViewHolder.valider.setVisibility(View.VISIBLE);
        frameViewHolder.valider.setAlpha(1f);
        // The listener is recreated because lockValidate cleared it. It must stay identical to the
        // one set in initListeners.
        frameViewHolder.valider.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_PAYMENT_VALIDER, reglementMode.getLibelle()) {
            @Override
            public void performClick(View v) {
                validate();
            }
        });
        frameViewHolder.valider.setClickable(true);
        frameViewHolder.valider.setEnabled(true);
    }

    protected void setAlertMsg(String msg) {
        frameViewHolder.msgAlert.setVisibility(View.VISIBLE);
        frameViewHolder.msgAlert.setText(msg);
    }

    protected void loading(boolean load) {
        // Posted to the UI thread so it can be called from background callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading).setVisibility(load ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * A non-static inner class, so init can call the activity's findViewById. Each subclass
     * supplies one layout and the ids of the views inside it.
     */
    public abstract class AbstractPayViewHolder {

        public TextView title;

        public TextView subtitle;

        public TextView headerAction;

        public LinearLayout container;

        public View cross;

        public View valider;

        public TextView txtValider;

        public View cadenasValider;

        public TextView msgAlert;

        /**
         * Must run after setContentView with this holder's layout, because every view is looked up
         * in the current content view.
         */
        void init(){
            title =  (TextView) PopupAbstractPayActivity.this.findViewById(getTitleResId());
            subtitle =  (TextView) PopupAbstractPayActivity.this.findViewById(getSubTitleResId());
            headerAction =  (TextView) PopupAbstractPayActivity.this.findViewById(getHeaderActionResId());
            cross =  (View) PopupAbstractPayActivity.this.findViewById(getCrossResId());
            msgAlert =  (TextView) PopupAbstractPayActivity.this.findViewById(getMsgAlertResId());
            valider =  (View) PopupAbstractPayActivity.this.findViewById(getValiderResId());
            txtValider =  (TextView) PopupAbstractPayActivity.this.findViewById(getTxtValiderResId());
            cadenasValider =  (View) PopupAbstractPayActivity.this.findViewById(getCadenasResId());
            container =  (LinearLayout) PopupAbstractPayActivity.this.findViewById(getContainerResId());
        }

        protected abstract int getLayoutResId();

        protected abstract int getCadenasResId();

        protected abstract int getTxtValiderResId();

        protected abstract int getValiderResId();

        protected abstract int getMsgAlertResId();

        protected abstract int getCrossResId();

        protected abstract int getHeaderActionResId();

        protected abstract int getSubTitleResId();

        protected abstract int getTitleResId();

        protected abstract int getContainerResId();
    }

    /**
     * Tablet variant, which uses the popup_abstract_pay layout.
     */
    class TabletAbstractPayViewHolder extends AbstractPayViewHolder {
        @Override
        protected int getLayoutResId() {
            return R.layout.popup_abstract_pay;
        }

        @Override
        protected int getCadenasResId() {
            return R.id.img_lock;
        }

        @Override
        protected int getTxtValiderResId() {
            return R.id.txt_valider;
        }

        @Override
        protected int getValiderResId() {
            return R.id.popup_pay_valider;
        }

        @Override
        protected int getMsgAlertResId() {
            return R.id.alert_reglementation;
        }

        @Override
        protected int getCrossResId() {
            return R.id.popup_pay_cross;
        }

        @Override
        protected int getHeaderActionResId() {
            return R.id.popup_pay_action;
        }

        @Override
        protected int getSubTitleResId() {
            return R.id.popup_pay_sub_title;
        }

        @Override
        protected int getTitleResId() {
            return R.id.popup_pay_title;
        }

        @Override
        protected int getContainerResId() {
            return R.id.layout_content;
        }
    }

    /**
     * Phone variant, which uses the p_popup_abstract_pay layout with the same view ids as the
     * tablet one.
     */
    class PhoneAbstractPayViewHolder extends AbstractPayViewHolder {
        @Override
        protected int getLayoutResId() {
            return R.layout.p_popup_abstract_pay;
        }

        @Override
        protected int getCadenasResId() {
            return R.id.img_lock;
        }

        @Override
        protected int getTxtValiderResId() {
            return R.id.txt_valider;
        }

        @Override
        protected int getValiderResId() {
            return R.id.popup_pay_valider;
        }

        @Override
        protected int getMsgAlertResId() {
            return R.id.alert_reglementation;
        }

        @Override
        protected int getCrossResId() {
            return R.id.popup_pay_cross;
        }

        @Override
        protected int getHeaderActionResId() {
            return R.id.popup_pay_action;
        }

        @Override
        protected int getSubTitleResId() {
            return R.id.popup_pay_sub_title;
        }

        @Override
        protected int getTitleResId() {
            return R.id.popup_pay_title;
        }

        @Override
        protected int getContainerResId() {
            return R.id.layout_content;
        }

    }


    protected void setSubTitle(String st) {
        frameViewHolder.subtitle.setText(st);
    }

    protected void setHeaderLibelle(String st) {
        frameViewHolder.headerAction.setText(st);
    }

    /**
     * Unlike the other setters here, this one trims the text and posts to the UI thread. The other
     * setters must already be called on the UI thread.
     */
    protected void setTitle(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frameViewHolder.title.setText(msg.trim());
            }
        });
    }

    protected void setHeaderAction(String libele, View.OnClickListener onClickListener) {
        frameViewHolder.headerAction.setText(libele);
        frameViewHolder.headerAction.setOnClickListener(onClickListener);
    }

    protected void updateHeaderActionLib(String libele) {
        frameViewHolder.headerAction.setText(libele);
    }

    protected View getHeaderActionView() {
        return frameViewHolder.headerAction;
    }

    protected void setValidateAppiumId(Appium.AppiumId appiumId) {
        Appium.setId(frameViewHolder.valider, appiumId);
    }

    protected void setValidateText(String valider) {
        frameViewHolder.txtValider.setText(valider);
    }

    protected void showValidateButton(boolean visible) {
        frameViewHolder.valider.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    protected void showCloseButton(boolean visible) {
        frameViewHolder.cross.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Reacts to the outcomes of CompleteNeedingAfterReglementProcess. It forwards outcomes to the
     * content holder or changes the validate button.
     */
    protected CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {

        @Override
        public void onFinishWithNothingToAdd() {
            // Closes only when a content holder exists and its onReglementNotAdded returns false,
            // which is the default. With no content holder the popup stays open.
            if(contentViewHolder != null && !contentViewHolder.onReglementNotAdded()){
                close();
            }
        }

        @Override
        public void onFinishWithReglementToAdd() {
            if(contentViewHolder != null) contentViewHolder.onFinishWithReglementToAdd();
        }

        @Override
        public void onNotFinished() {
            // Re-enables the validate button so the user can try again. showValidateButton repeats
            // the visibility that unlockValidate already set.
            unlockValidate();
            showValidateButton(true);
        }

        @Override
        public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
            // The identity is stored in the inherited field.
            PopupAbstractPayActivity.this.reglementIdentity = reglementIdentity;

        }

    };

    /**** INPUT PRICE ------------------------------------------------------------------------***/
    private InputPriceTextWatcher inputPriceTextWatcher;

    /**
     * The first call installs the watcher, the clear-on-focus behaviour and the decimal keyboard.
     * Later calls only reset the existing watcher, so the watcher stays attached to the first
     * PriceEditText passed in.
     */
    private void initInputPrice(PriceEditText inputPrice) {
        if(inputPriceTextWatcher != null){
            inputPriceTextWatcher.reset();
        }else{
            inputPrice.setClearedOnFocus();
            inputPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            inputPrice.addTextChangedListener(inputPriceTextWatcher = getInputPriceTextWatcher(inputPrice));
        }
    }

    /**
     * Overridable factory so a subclass can supply its own watcher behaviour.
     */
    protected PopupAbstractPayActivity<CONTENT_VIEW_HOLDER>.InputPriceTextWatcher getInputPriceTextWatcher(PriceEditText inputPrice){
        return new InputPriceTextWatcher(inputPrice);
    }

    protected class InputPriceTextWatcher implements SimpleTextWatcher {
        /**
         * Becomes true on the first text change after creation or after reset.
         */
        protected boolean inited = false;
        protected PriceEditText inputPrice;

        protected InputPriceTextWatcher(PriceEditText inputPrice) {
            this.inputPrice = inputPrice;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!inited) {
                inited = true;
            }
            // The lock icon shows only when max-amount limiting is enabled, a maximum exists, and
            // the typed price is above it. For example, with a maximum of 100, a price of 120
            // shows it and 100 hides it.
            BigDecimal montantMaxForCurrentVente = getMontantMaxFromReglementMode();
            frameViewHolder.cadenasValider.setVisibility(ActionAccess.getInstance().limiterMontantMaxReglement() && montantMaxForCurrentVente != null &&
                    montantMaxForCurrentVente.compareTo(inputPrice.getPrice()) < 0 ?
                    View.VISIBLE : View.GONE);
        }

        public void reset() {
            this.inited = false;
        }
    }

    /**
     * Overridable so a subclass can compute the cap from something other than the payment mode.
     */
    protected BigDecimal getMontantMaxFromReglementMode() {
        return reglementMode.getMontantMaxForCurrentVente();
    }

    protected void updateInputPrice(PriceEditText inputPrice, BigDecimal value) {
        initInputPrice(inputPrice);

        BigDecimal montantMaxForCurrentVente = getMontantMaxFromReglementMode();
        // Caps the value only when a non-zero maximum exists and the absolute value exceeds it, so
        // a zero maximum means no cap.
        if (montantMaxForCurrentVente != null &&
                montantMaxForCurrentVente.compareTo(BigDecimal.ZERO) != 0 &&
                value.abs().compareTo(montantMaxForCurrentVente) > 0) {

            // The cap keeps the value's sign. With a maximum of 50, a value of -80 displays as -50
            // and 80 displays as 50, while 30 displays as 30.
            inputPrice.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(
                    value.compareTo(BigDecimal.ZERO) > 0? montantMaxForCurrentVente : montantMaxForCurrentVente.negate()
            ));
        } else {
            inputPrice.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(value));
        }

        // The lock is recomputed from the price just written, using the same rule as the watcher,
        // so it is correct even if the text change did not trigger the watcher.
        frameViewHolder.cadenasValider.setVisibility(ActionAccess.getInstance().limiterMontantMaxReglement() &&
                montantMaxForCurrentVente != null &&
                montantMaxForCurrentVente.compareTo(inputPrice.getPrice()) < 0 ?
                View.VISIBLE : View.GONE);
    }
}
