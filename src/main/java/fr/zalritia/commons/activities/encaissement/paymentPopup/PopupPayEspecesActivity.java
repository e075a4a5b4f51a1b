/*
 * Runs a payment popup whose content depends on reglementMode.isEntrant(). When it is true, the
 * user enters montantPercu, picks suggested amounts, switches its currency, and can book the
 * surplus over montant on the mode from getRenduRapideTropPercu in a second currency. Otherwise
 * the screen's entered amount is stored negated. initContent seeds the shared fields montant,
 * montantPercu, devise and remboursementDevise, and both view holders read and rewrite them.
 * validate has the holder parse its text field into montantPercu before CheckBeforeAdding receives
 * the converted amount; the holder then builds a ReglementEspeces in onFinishWithReglementToAdd
 * or, on the first screen, restores the prefilled amount in onReglementNotAdded.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.components.EspecesLayout;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;
import java.util.List;

public class PopupPayEspecesActivity extends PopupAbstractPayActivity {

    /**
     * Amount requested by the screen, set once in initContent; it is never reconverted when devise
     * changes, so every comparison with montantPercu first expresses it in devise.
     */
    protected BigDecimal montant = BigDecimal.ZERO;
    /**
     * Entered amount, expressed in devise; each currency switch converts it, and each holder
     * overwrites it from its text field in onValidate.
     */
    protected BigDecimal montantPercu = BigDecimal.ZERO;

    /**
     * Currency montantPercu is counted in; starts as the current currency.
     */
    private LMBDevise devise;
    /**
     * Currency the surplus is shown and booked in; only the second selector and onSelectedDevise
     * change it after initContent.
     */
    private LMBDevise remboursementDevise;

    /**
     * Set only by getPayEspecesViewHolder, so it stays null when the popup shows
     * PayRenduMonnaieViewHolder.
     */
    private PayEspecesViewHolder content;

    @Override
    protected PaymentContentViewHolder initContentViewHolder() {
        // isEntrant modes get the screen with suggestions and surplus handling, other modes the
        // negated-amount screen; tablet or phone layout follows CommonsCore.isTabMode().
        return reglementMode.isEntrant() ? getPayEspecesViewHolder() : getRenduMonnaieViewHolder();
    }

    private PayEspecesViewHolder getPayEspecesViewHolder() {
        content = CommonsCore.isTabMode() ? new TabletPayEspecesViewHolder() : new PhonePayEspecesViewHolder();
        return content;
    }

    private PayRenduMonnaieViewHolder getRenduMonnaieViewHolder() {
        return CommonsCore.isTabMode() ? new TabletPayRenduMonnaieViewHolder() : new PhonePayRenduMonnaieViewHolder();
    }

    @Override
    protected void initContent() {
        // Both currencies start on the current one, so converting the surplus between them is a
        // no-op until a selector changes one.
        devise = remboursementDevise = DeviseHolder.getInstance().getCurrentDevise();
        // The amount the payment screen asks for (an order's deposit may be less than its due).
        montant = toPayAmt;
        // Must run after montant is assigned, since the initial montantPercu is derived from it.
        setInitialMontantPercu();
    }

    /**
     * Caps the prefilled amount when the per-sale limit applies, keeping the sign: with a max of
     * 100, montant 150 gives 100 and montant -150 gives -100, while 80 is kept. A null max or the
     * limit switched off leaves montantPercu equal to montant.
     */
    private void setInitialMontantPercu(){
        BigDecimal maxForCurrentVente = reglementMode.getMontantMaxForCurrentVente();
        if( maxForCurrentVente != null && montant.abs().compareTo(maxForCurrentVente) > 0 && ActionAccess.getInstance().limiterMontantMaxReglement() ){
            montantPercu = montant.compareTo(BigDecimal.ZERO) <= 0 ? maxForCurrentVente.negate() : maxForCurrentVente;
        }
        else {
            montantPercu = montant;
        }
    }

    @Override
    public void validate() {
        // onValidate runs before the check so the value parsed from the text field, not the last
        // displayed one, is what CheckBeforeAdding receives, after devise.convertir.
        super.validate();
        contentViewHolder.onValidate();
        CheckBeforeAdding.checkAddReglement(this, this.document, this.reglementMode, devise.convertir(montantPercu), onCompleteNeedingListener);
    }

    /**
     * Returns null when the popup was opened for a mode that is not isEntrant.
     */
    public PayEspecesViewHolder getContent() {
        return content;
    }

    /**
     * Screen for isEntrant modes: the amount field opens a keyboard on tap, up to four suggestion
     * chips set the amount directly, and when the mode allows it the surplus can be ticked to be
     * booked on remboursementMode in remboursementDevise.
     */
    public abstract class PayEspecesViewHolder extends PaymentContentViewHolder {
        private LinearLayout suggestionsContainer;
        private EditText edtMontant;
        private TextView montantCurrency;
        private boolean manageTropPercu;
        private View layoutTropPercu;
        private CustomCheckbox chkTropPercu;
        private TextView tvCurrencyTropPercu;
        private TextView tvTropPercu;
        private TextView tvConvertedMontant;
        private TextView tvConvertedTropPercu;
        private View selectDeviseZone;
        private View selectDeviseChevron;
        private View selectRefundDeviseZone;
        private View selectDeviseTropPercuChevron;

        /**
         * Each layout variant supplies these ids and init resolves all of them, so every returned
         * id has to exist in the variant's layout.
         */
        protected abstract int getSuggestionContainerResId();
        protected abstract int getEdtMontantResId();
        protected abstract int getTvMontantCurrencyResId();
        protected abstract int getLayoutTropPercuResId();
        protected abstract int getTvCurrencyResId();
        protected abstract int getTvTropPercuResId();
        protected abstract int getChkTropPercuResId();
        protected abstract int getTvConvertedMontantResId();
        protected abstract int getSelectDeviseZoneResId();
        protected abstract int getSelectDeviseChevronId();
        protected abstract int getSelectRefundDeviseZoneResId();
        protected abstract int getSelectRefundDeviseChevronId();
        protected abstract int getTvConvertedTropPercuResId();

        @Override
        protected void init() {
            suggestionsContainer = findViewById(getSuggestionContainerResId());
            edtMontant = findViewById(getEdtMontantResId());
            montantCurrency = findViewById(getTvMontantCurrencyResId());
            layoutTropPercu = findViewById(getLayoutTropPercuResId());
            tvCurrencyTropPercu = findViewById(getTvCurrencyResId());
            tvTropPercu = findViewById(getTvTropPercuResId());
            chkTropPercu = findViewById(getChkTropPercuResId());
            selectDeviseZone = findViewById(getSelectDeviseZoneResId());
            selectDeviseChevron = findViewById(getSelectDeviseChevronId());
            selectRefundDeviseZone = findViewById(getSelectRefundDeviseZoneResId());
            selectDeviseTropPercuChevron = findViewById(getSelectRefundDeviseChevronId());
            tvConvertedMontant = findViewById(getTvConvertedMontantResId());
            tvConvertedTropPercu = findViewById(getTvConvertedTropPercuResId());
            // Surplus handling needs both the mode's permission and a non-null
            // getRenduRapideTropPercu mode; manageTropPercu then gates the checkbox, the second
            // selector and onSelectedDevise.
            remboursementMode = reglementMode.getRenduRapideTropPercu();
            manageTropPercu = reglementMode.getAutoriserTropPercu() && remboursementMode != null;

            ((EspecesLayout) viewContenu).setOnBackPressed(new Runnable() {
                @Override
                public void run() {
                    onValidate();
                }
            });
        }

        @Override
        protected void fillContent() {
            // The amount view is captured because SelectDeviseListener loads the currency list as
            // new content; both selection callbacks put this view back in viewContainer before
            // refreshing.
            final View viewMontant = viewContenu;
            setSubTitle(getString(R.string.amt_to_pay, LMBPriceDisplay.getDisplayablePrice(montant, true)));
            // onSelectedDevise must run before refreshSelectedMontant so the surplus is shown in
            // the remboursementDevise matching the newly chosen devise.
            onSelectedDevise();
            initMontantTv();
            refreshSelectedMontant();
            refreshSuggestions();

            if(Fonctionnalites.encaissement.multiDevise.get()) {
                final List<LMBDevise> devises = reglementMode.getDevisesAutorisees();
                // The selector is wired only when at least two currencies are allowed; otherwise
                // this method attaches no listener, and clickDevise then opens nothing.
                if (devises.size() > 1){
                    selectDeviseChevron.setVisibility(View.VISIBLE);
                    selectDeviseZone.setContentDescription("devise_zone");
                    selectDeviseZone.setOnClickListener(new SelectDeviseListener(devises, new OnDeviseSlectedListener() {
                        @Override
                        public void deviseSelected(LMBDevise selectedDevise) {
                            // Conversion happens before devise is reassigned, because the old
                            // devise is the source currency; fillContent is rerun so suggestions
                            // and listeners are rebuilt for the new currency.
                            montantPercu = LMBDevise.Convertir(montantPercu, devise, selectedDevise);
                            devise = selectedDevise;
                            viewContenu = viewMontant;
                            viewContainer.removeAllViews();
                            viewContainer.addView(viewMontant);
                            onSelectedDevise();
                            unlockValidate();
                            fillContent();
                        }
                    }));
                }
                else {
                    selectDeviseChevron.setVisibility(View.INVISIBLE);
                }

                selectDeviseTropPercuChevron.setVisibility(View.INVISIBLE);
                if(manageTropPercu){
                    final List<LMBDevise> devisesRefund = remboursementMode.getDevisesAutorisees();
                    if(devisesRefund.size() > 1) {
                        selectDeviseTropPercuChevron.setVisibility(View.VISIBLE);
                        selectRefundDeviseZone.setOnClickListener(new SelectDeviseListener(devisesRefund, new OnDeviseSlectedListener() {
                            @Override
                            public void deviseSelected(LMBDevise selectedDevise) {
                                // Only the surplus currency changes, so a display refresh
                                // suffices; montantPercu and the suggestions stay as they were.
                                remboursementDevise = selectedDevise;
                                viewContenu = viewMontant;
                                viewContainer.removeAllViews();
                                viewContainer.addView(viewMontant);
                                unlockValidate();
                                refreshSelectedMontant();
                            }
                        }));
                    }
                }
                else {
                    selectRefundDeviseZone.setVisibility(View.GONE);
                }
            }
            else {
                // Without the multi-currency feature both chevrons are hidden and this method
                // wires neither selector.
                selectDeviseChevron.setVisibility(View.INVISIBLE);
                selectDeviseTropPercuChevron.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onFinishWithReglementToAdd() {
            // Carries montantPercu both after devise.convertir and as counted in devise, with that
            // currency.
            ReglementEspeces reglementEspeces = new ReglementEspeces(reglementMode, devise.convertir(montantPercu), montantPercu, devise);
            // The surplus is booked only when handling is on, the box is ticked and the entered
            // amount exceeds what is due. With both currencies the current one, montant 20 and
            // montantPercu 50 give 30, stored as -30 in remboursementDevise and -30 converted back
            // into devise.
            if(manageTropPercu && chkTropPercu.isChecked()){
                BigDecimal tropPercuDevise = getMontantTropPercuDevise();
                if(tropPercuDevise.compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal tropPercuRefund = LMBDevise.Convertir(tropPercuDevise, devise, remboursementDevise);
                    reglementEspeces.setTropPercu(tropPercuRefund.negate(),
                            LMBDevise.Convertir(tropPercuRefund, remboursementDevise, devise).negate(),
                            remboursementDevise);
                }
            }
            finishWithPaymentAdded(reglementEspeces);
        }

        @Override
        protected boolean onReglementNotAdded() {
            // Restores the prefilled amount after a refused payment. setInitialMontantPercu works
            // from montant, so its result goes through the same two-argument conversion into
            // devise used on montant elsewhere, then the screen is rebuilt with validation
            // unlocked.
            setInitialMontantPercu();
            montantPercu = LMBDevise.Convertir(montantPercu, devise);
            unlockValidate();
            fillContent();
            return true;
        }

        /**
         * Surplus in devise: 50 entered on 20 due gives 30, and an underpayment gives a negative
         * value, which hides the surplus block.
         */
        private BigDecimal getMontantTropPercuDevise(){
            BigDecimal montantDevise = LMBDevise.Convertir(montant, devise);
            return montantPercu.subtract(montantDevise);
        }

        /**
         * When the surplus mode offers several currencies, picks the first whose key equals
         * devise's key. If none matches, or only one is allowed, remboursementDevise keeps its
         * previous value.
         */
        private void onSelectedDevise(){
            if(!manageTropPercu)return;
            List<LMBDevise> devises = remboursementMode.getDevisesAutorisees();
            if(devises.size() > 1) {
                for (LMBDevise d : devises) {
                    if (d.getKeyValue() == devise.getKeyValue()) {
                        remboursementDevise = d;
                        break;
                    }
                }
            }
        }

        private void initMontantTv(){
            edtMontant.setEnabled(true);
            // Enabled but not focusable, so a tap fires the click listener instead of opening the
            // keyboard; onClickCalculette turns focusability on.
            edtMontant.setFocusable(false);
            edtMontant.setFocusableInTouchMode(false);
            edtMontant.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    onClickCalculette();
                }
            });
            // The box starts ticked whenever the surplus can be handled, unticked otherwise.
            chkTropPercu.setChecked(manageTropPercu);
        }

        private void refreshSelectedMontant() {
            edtMontant.setText(LMBPriceDisplay.getDisplayablePrice(montantPercu));
            montantCurrency.setText(devise.getSymbole());
            // The converted line appears only when devise's key differs from the current currency
            // id.
            tvConvertedMontant.setVisibility(devise.getKeyValue() != DeviseHolder.getCurrentId() ? View.VISIBLE : View.GONE);
            tvConvertedMontant.setText(getString(R.string.converti_montant_, LMBPriceDisplay.getDisplayablePrice(LMBDevise.Convertir(montantPercu, devise, DeviseHolder.getInstance().getCurrentDevise()), true)));

            // The surplus is computed in devise, then converted into remboursementDevise, so the
            // block shows it in the currency it would be booked in.
            final BigDecimal tropPercuRefund = LMBDevise.Convertir(getMontantTropPercuDevise(), devise, remboursementDevise);
            if(tropPercuRefund.compareTo(BigDecimal.ZERO) > 0) {
                // A positive surplus is always displayed; the checkbox to book it appears only
                // when manageTropPercu holds.
                chkTropPercu.setVisibility(manageTropPercu ? View.VISIBLE : View.GONE);
                if (manageTropPercu) {
                    chkTropPercu.setText(getString(R.string.pay_trop_percu_rendu_especes, remboursementMode.getLibelle()));
                }
                layoutTropPercu.setVisibility(View.VISIBLE);
                tvTropPercu.setText(LMBPriceDisplay.getDisplayablePrice(tropPercuRefund));
                tvCurrencyTropPercu.setText(remboursementDevise.getSymbole());
                tvConvertedTropPercu.setVisibility(remboursementDevise.getKeyValue() != DeviseHolder.getCurrentId() ? View.VISIBLE : View.GONE);
                tvConvertedTropPercu.setText(getString(R.string.converti_montant_, LMBPriceDisplay.getDisplayablePrice(LMBDevise.Convertir(tropPercuRefund, remboursementDevise, DeviseHolder.getInstance().getCurrentDevise()), true)));
            } else {
                layoutTropPercu.setVisibility(View.GONE);
                chkTropPercu.setVisibility(View.GONE);
            }

            // The lock icon shows when the limit is on and montantPercu exceeds the per-sale max,
            // e.g. max 100 with 120 entered.
            frameViewHolder.cadenasValider.setVisibility(ActionAccess.getInstance().limiterMontantMaxReglement() && reglementMode.getMontantMaxForCurrentVente() != null && reglementMode.getMontantMaxForCurrentVente().compareTo(montantPercu) < 0 ? View.VISIBLE : View.GONE);
        }

        private void refreshSuggestions(){
            // Suggestions come from the due amount expressed in devise; at most four are shown,
            // and the row is hidden unless there are at least two.
            List<BigDecimal> montantsUseful = Maths.getUsefullPaymentAmountsFor(LMBDevise.Convertir(montant, devise), devise);
            int max = Math.min(montantsUseful.size(), 4);
            if(max > 1) {
                suggestionsContainer.setVisibility(View.VISIBLE);
                // Clearing first keeps chips from piling up, since fillContent rebuilds this row
                // after each currency change and after a refused payment.
                suggestionsContainer.removeAllViews();
                for (int i = 0; i < max; i++) {
                    final int finalI = i;
                    TextView tvSuggestion = (TextView) getLayoutInflater().inflate(R.layout.text_view_suggestion_espece, suggestionsContainer, false);
                    tvSuggestion.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantsUseful.get(finalI), devise));
                    tvSuggestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A chip sets the amount in devise and refreshes the display only; it
                            // does not validate.
                            montantPercu = montantsUseful.get(finalI);
                            refreshSelectedMontant();
                        }
                    });
                    DisplayUtils.addRippleEffect(tvSuggestion);
                    suggestionsContainer.addView(tvSuggestion);
                }
            }
            else {
                suggestionsContainer.setVisibility(View.GONE);
            }
        }

        private void onClickCalculette(){

            edtMontant.setFocusable(true);
            edtMontant.setFocusableInTouchMode(true);
            // Cleared so the user types a new amount rather than editing the formatted one.
            edtMontant.setText("");
            edtMontant.requestFocus();

            edtMontant.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // On Enter the keyboard closes and the field returns to tap-only mode. A
                    // physical Enter validates the whole payment, which parses the field too; a
                    // soft-keyboard Enter only parses and refreshes. Returning false leaves the
                    // action unconsumed.
                    if (KeyboardUtils.pressedEnter(actionId, event)) {
                        KeyboardUtils.hideKeyboard(getActivity(), edtMontant);
                        edtMontant.setFocusable(false);
                        edtMontant.setFocusableInTouchMode(false);
                        if (KeyboardUtils.pressedEnterPhysical(event)) {
                            validate();
                        } else {
                            onValidate();
                        }
                    }
                    return false;
                }
            });

            KeyboardUtils.showKeyboard(getActivity(), edtMontant);
        }

        @Override
        protected void onValidate() {
            // Typed text is parsed for devise into montantPercu, and the refresh recomputes the
            // surplus and lock icon from it.
            montantPercu = LMBPriceDisplay.getPriceValueFrom(edtMontant.getText().toString(), devise);
            refreshSelectedMontant();
        }

        /**
         * Writes the plain string into the field and parses it through onValidate, so the amount
         * follows the same path as typed input.
         */
        public void setMontant(BigDecimal montant){
            edtMontant.setText(montant.toPlainString());
            onValidate();
        }

        /**
         * Simulates a tap on the currency zone; it opens the list only if fillContent attached a
         * selector.
         */
        public void clickDevise(){
            selectDeviseZone.performClick();
        }

        /**
         * Shows the given currencies as the popup's content and locks validation; the listener it
         * carries restores the amount view and unlocks.
         */
        private class SelectDeviseListener implements View.OnClickListener {

            private List<LMBDevise> devises;
            private OnDeviseSlectedListener listener;

            private SelectDeviseListener(List<LMBDevise> devises, OnDeviseSlectedListener listener) {
                this.devises = devises;
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                setSubTitle(getString(R.string.choix_devise));
                lockValidate();

                initContent(R.layout.basic_list_view);
                ListView listDevises = findViewById(R.id.list_view);
                listDevises.setAdapter(new DevisesAdapter(devises, listener));
            }
        }
    }

    /**
     * Screen for modes that are not isEntrant: the entered amount is stored with a minus sign, and
     * the currency list is shown next to the hidden amount view.
     */
    private abstract class PayRenduMonnaieViewHolder extends PaymentContentViewHolder{

        private TextView txtMontant;
        private TextView txtDevise;
        private TextView txtDeviseConversion;

        protected abstract int getLibResId();
        protected abstract int getEdtRenduMonnaieResId();
        protected abstract int getTxtDeviseResId();
        protected abstract int getTxtDeviseConversionResId();
        protected abstract int getSelectDeviseZoneResId();
        protected abstract int getSelectDeviseChevronId();

        @Override
        protected void init() {
            ((TextView)findViewById(getLibResId())).setText(reglementMode.getLibelle());
            txtMontant = findViewById(getEdtRenduMonnaieResId());
            txtDevise = findViewById(getTxtDeviseResId());
            txtDeviseConversion = findViewById(getTxtDeviseConversionResId());
        }

        @Override
        protected void fillContent(){
            updateMontant();
            txtMontant.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        // Runs on every editor action, not only Enter; if parsing throws,
                        // montantPercu keeps its previous value.
                        montantPercu = LMBPriceDisplay.getPriceValueFrom(txtMontant.getText().toString()).negate();
                    } catch (Exception e) {
                    }

                    // Enter closes the keyboard and reformats the field from montantPercu;
                    // returning true consumes the action.
                    if (KeyboardUtils.pressedEnter(actionId, event)) {
                        txtMontant.clearFocus();
                        KeyboardUtils.hideKeyboard(getActivity(), txtMontant);
                        updateMontant();
                        return true;
                    }
                    return false;
                }
            });

            final List<LMBDevise> devises = reglementMode.getDevisesAutorisees();
            // Currency choice is offered only when the mode allows several currencies.
            if(devises.size() > 1){
                findViewById(getSelectDeviseChevronId()).setVisibility(View.VISIBLE);
                findViewById(getSelectDeviseZoneResId()).setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View v) {
                        // The amount view is only hidden and the list added beside it, so the
                        // selection callback just shows it again and removes the list.
                        viewContenu.setVisibility(View.GONE);
                        setSubTitle(getString(R.string.choix_devise));
                        lockValidate();
                        final View viewDevises =  getLayoutInflater().inflate(R.layout.basic_list_view, viewContainer, false);
                        viewContainer.addView(viewDevises);
                        ListView listDevises = findViewById(R.id.list_view);
                        listDevises.setAdapter(new DevisesAdapter(devises, new OnDeviseSlectedListener() {
                            @Override
                            public void deviseSelected(LMBDevise selectedDevise) {
                                unlockValidate();
                                viewContenu.setVisibility(View.VISIBLE);
                                viewContainer.removeView(viewDevises);
                                // Converted before devise is reassigned, since the old devise is
                                // the source currency.
                                montantPercu = LMBDevise.Convertir(montantPercu, devise, selectedDevise);
                                devise = selectedDevise;
                                updateMontant();
                            }
                        }));
                    }
                });
            }
        }

        private void updateMontant(){
            txtMontant.setText(LMBPriceDisplay.getDisplayablePrice(montantPercu, false));
            txtDevise.setText(devise.getSymbole());
            // The conversion line shows only when devise is not the current currency.
            txtDeviseConversion.setVisibility(devise.getKeyValue() != LMBDevise.getCurrentDevise().getKeyValue() ? View.VISIBLE : View.GONE);
            txtDeviseConversion.setText(getString(R.string.converti_montant_,  LMBPriceDisplay.getDisplayablePrice(LMBDevise.Convertir(montantPercu, devise, LMBDevise.getCurrentDevise()), true)));
        }

        @Override
        protected void onValidate() {
            // abs then negate gives zero or a negative amount whatever sign was typed: 5 and -5
            // both become -5.
            montantPercu = LMBPriceDisplay.getPriceValueFrom(txtMontant.getText().toString()).abs().negate();
        }

        @Override
        protected void onFinishWithReglementToAdd() {
            // No surplus handling here; the amount is recorded with its converted value and
            // currency.
            finishWithPaymentAdded(new ReglementEspeces(reglementMode, devise.convertir(montantPercu) , montantPercu, devise));
        }
    }

    /**
     * Tablet layout and view ids; PhonePayEspecesViewHolder reuses these ids with its own layout.
     */
    private class TabletPayEspecesViewHolder extends PayEspecesViewHolder{

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_especes;
        }

        @Override
        protected int getSuggestionContainerResId() {
            return R.id.layout_montants_especes;
        }

        @Override
        protected int getEdtMontantResId() {
            return R.id.edt_montant_recu;
        }

        @Override
        protected int getTvMontantCurrencyResId() {
            return R.id.txt_devise_montant_recu;
        }

        @Override
        protected int getLayoutTropPercuResId() {
            return R.id.group_trop_percu;
        }

        @Override
        protected int getTvCurrencyResId() {
            return R.id.txt_devise_trop_percu;
        }

        @Override
        protected int getTvTropPercuResId() {
            return R.id.txt_trop_percu;
        }

        @Override
        protected int getChkTropPercuResId() {
            return R.id.check_box_trop_percu;
        }

        @Override
        protected int getTvConvertedMontantResId() {
            return R.id.txt_devise_conversion_montant_recu;
        }

        @Override
        protected int getSelectDeviseZoneResId() {
            return R.id.select_devise_zone;
        }

        @Override
        protected int getSelectDeviseChevronId() {
            return R.id.chevron_select_devise;
        }

        @Override
        protected int getSelectRefundDeviseZoneResId() {
            return R.id.select_remboursement_devise_zone;
        }

        @Override
        protected int getSelectRefundDeviseChevronId() {
            return R.id.chevron_select_devise_trop_percu;
        }

        @Override
        protected int getTvConvertedTropPercuResId() {
            return R.id.txt_devise_conversion_trop_percu;
        }

    }

    private class TabletPayRenduMonnaieViewHolder extends PayRenduMonnaieViewHolder{

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_tablette_rendu_monnaie;
        }

        @Override
        protected int getLibResId() {
            return R.id.txt_rendu_monnaie;
        }

        @Override
        protected int getEdtRenduMonnaieResId() {
            return R.id.edt_rendu_monnaie;
        }

        @Override
        protected int getTxtDeviseResId() {
            return R.id.txt_devise;
        }

        @Override
        protected int getTxtDeviseConversionResId() {
            return R.id.txt_devise_conversion_rendu_monnaie;
        }

        @Override
        protected int getSelectDeviseZoneResId() {
            return R.id.select_devise_zone;
        }

        @Override
        protected int getSelectDeviseChevronId() {
            return R.id.chevron_select_devise;
        }
    }

    /**
     * Only the layout changes, so the phone layout has to declare every id the tablet holder
     * returns.
     */
    private class PhonePayEspecesViewHolder extends TabletPayEspecesViewHolder{

        @Override
        protected int getLayoutResId() {
            return R.layout.contenu_reglement_phone_especes;
        }

    }

    /**
     * Keeps the tablet layout and ids unchanged.
     */
    private class PhonePayRenduMonnaieViewHolder extends TabletPayRenduMonnaieViewHolder{
    }

    //Listeners

    private interface OnDeviseSlectedListener {
        /**
         * Receives the currency whose row was tapped in DevisesAdapter.
         */
        void deviseSelected(LMBDevise selectedDevise);
    }

    /**
     * Lists currencies for selection, inflating each row fresh; getItem and getItemId carry no
     * data, so a currency reaches the caller only through the row's click listener.
     */
    private class DevisesAdapter extends BaseAdapter {

        List<LMBDevise> devises;
        OnDeviseSlectedListener listener;

        DevisesAdapter(List<LMBDevise> devises, OnDeviseSlectedListener listener){
            this.devises = devises;
            this.listener = listener;
        }
        @Override
        public int getCount() {
            return devises.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = getLayoutInflater().inflate(R.layout.popup_pay_especes_devise_line, viewGroup, false);
            final LMBDevise deviseItem = devises.get(i);
            ImageView flag = (ImageView) v.findViewById(R.id.devise_flag);
            TextView symbole = (TextView) v.findViewById(R.id.devise_symbole);
            TextView lib = (TextView) v.findViewById(R.id.devise_lib);
            TextView taux = (TextView) v.findViewById(R.id.devise_conversion);

            // A flag that fails to load leaves the image empty instead of aborting the row.
            try {
                flag.setImageDrawable(deviseItem.getFlag(getActivity()));
            }
            catch (Exception e){

            }
            symbole.setText(deviseItem.getSymbole());
            lib.setText(deviseItem.getLib(getActivity()));
            // The current currency gets an empty rate line; others show LMBDevise.getTaux
            // formatted with the current and the row's abbreviations.
            if(deviseItem.getKeyValue() == DeviseHolder.getCurrentId()){
                taux.setText("");
            }
            else {
                BigDecimal tauxChange = LMBDevise.getTaux(deviseItem);
                taux.setText(CommonsCore.getResourceString(getApplicationContext(), R.string.taux_change_libelle, DeviseHolder.getInstance().getCurrentDevise().getAbrev(), tauxChange.toString(), deviseItem.getAbrev()));
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.deviseSelected(deviseItem);
                }
            });

            // Content description built from the lowercased symbol, giving each row a distinct
            // label.
            v.setContentDescription(("devise_" + deviseItem.getSymbole()).toLowerCase());

            return v;
        }
    }
}
