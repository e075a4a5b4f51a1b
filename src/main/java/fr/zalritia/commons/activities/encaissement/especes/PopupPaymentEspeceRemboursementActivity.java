/*
 * Cash refund popup (it is also used for tips) that keeps the amount entered as a negative
 * montantPercu in the selected currency. The text watcher rejects amounts larger than montant and
 * updates montantPercu on each edit. Pressing Enter, or changing the currency through ChoixDevise,
 * calls onChanged to reformat the field and refresh the lock icon and the encaisser button. When
 * the parent's completion process asks for a reglement, getOnCompleteListener builds a
 * ReglementEspeces from montantPercu and devise.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.profile.ProfileHolder;

import java.math.BigDecimal;

@Deprecated
public class PopupPaymentEspeceRemboursementActivity extends PopupPaymentEspeceActivity {

	private PriceEditText txtPercu;
	private CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener;

	@Override
	protected View getLayout(){
		return getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.popup_payment_espece_remboursement : R.layout.p_popup_payment_espece_remboursement, null);
	}

	@Override
	protected void initContent(){
		TextView montantTitle = (TextView) findViewById(R.id.popup_remboursement_especes_title);
		// The title uses the tip string only when the mode's type reference equals the pourboire
		// system mode; every other mode gets the cash-refund string.
		montantTitle.setText(CommonsCore.getResourceString(this, reglementMode.getReglementType().getRefReglementType().equals(ReglementMode.RefModesSystem.pourboire.toString()) ? R.string.pourboire : R.string.remboursement_espece));
		txtPercu = findViewById(R.id.txt_percu);
		txtPercu.setClearedOnFocus();
		PriceTextWatcher priceTextWatcher = new PriceTextWatcher();
		txtPercu.addTextChangedListener(priceTextWatcher);
		txtPercu.setOnEditorActionListener(priceTextWatcher);

		btnEncaisser = findViewById(R.id.btn_encaisser);
		btnClose = findViewById(R.id.btn_close);

		choixDevise = new ChoixDevise(this, layout_2, reglementMode, new ChoixDevise.OnChoixDevise() {
			@Override
			public void changed(LMBDevise devise, boolean single) {
				// Comparing by symbol makes reselecting the current currency a no-op, so the
				// amount is not converted a second time.
				if(PopupPaymentEspeceRemboursementActivity.this.devise.getSymbole().equals(devise.getSymbole()))
					return;

				// The amount is converted from the old currency before this.devise is replaced,
				// because convertir is called on the old currency.
				montantPercu = PopupPaymentEspeceRemboursementActivity.this.devise.convertir(montantPercu, devise);
				txtPercu.setDevise(devise);
				PopupPaymentEspeceRemboursementActivity.this.devise = devise;
				onChanged();
			}
		});
	}

	@Override
	protected CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener getOnCompleteListener() {
		// Created lazily and cached, so repeated calls return the same listener instance.
		if (onCompleteNeedingListener == null) {
			onCompleteNeedingListener = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
				@Override
				public void onFinishWithNothingToAdd() {
					close();
				}

				@Override
				public void onFinishWithReglementToAdd() {
					// The reglement holds both devise.convertir(montantPercu) and the raw amount
					// with its currency.
					finishWithPaymentAdded(new ReglementEspeces(reglementMode, devise.convertir(montantPercu), montantPercu, devise));
				}

				@Override
				public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
					PopupPaymentEspeceRemboursementActivity.this.reglementIdentity = reglementIdentity;
				}

				@Override
				public void onNotFinished() {}
			};
		}

		return onCompleteNeedingListener;
	}

	@Override
	protected void onChanged() {
		// The cap runs only on the first call; later edits are limited by the text watcher against
		// montant instead. For example, with montantPercu -50 and a maximum of 30, the magnitude
		// 50 is above 30, so the amount becomes -30.
		if(isFirstInit){
			isFirstInit = false;
			BigDecimal maxRembourse = reglementMode.getMontantMaxForCurrentVente();
			if(maxRembourse != null && montantPercu.abs().compareTo(maxRembourse) > 0){
				montantPercu = maxRembourse.negate();
			}
		}
		View lock = findViewById(R.id.img_lock);
		lock.setVisibility(ActionAccess.getInstance().limiterMontantMaxReglement() && reglementMode.getMontantMaxForCurrentVente() != null && reglementMode.getMontantMaxForCurrentVente().compareTo(montantPercu) < 0 ? View.VISIBLE : View.GONE);
		String displayablePriceWithDevise = LMBPriceDisplay.getDisplayablePriceWithDevise(montantPercu, devise);
		txtPercu.setText(displayablePriceWithDevise);
		txtPercu.clearFocus();
		choixDevise.setVisibility(ProfileHolder.isActiveProfileLMB());

		// compareTo returns -1, 0 or 1, so its absolute value is above zero for any nonzero
		// amount, negative refunds included.
		btnEncaisser.setEnabled(Math.abs(montantPercu.compareTo(BigDecimal.ZERO)) > 0);
		btnEncaisser.setAlpha(Math.abs(montantPercu.compareTo(BigDecimal.ZERO)) > 0 ? 1 : 0.3f);
	}

	private class PriceTextWatcher implements TextView.OnEditorActionListener, SimpleTextWatcher {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Enter is consumed here by returning true; onChanged reformats the raw input with its
			// currency symbol.
			if(KeyboardUtils.pressedEnter(actionId, event)){
				onChanged();
				KeyboardUtils.hideKeyboard(PopupPaymentEspeceRemboursementActivity.this);
				return true;
			}
			return false;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			BigDecimal price = txtPercu.getPrice(devise);
			// The check uses absolute values in the current currency, so the sign typed and the
			// selected currency do not change the limit.
			boolean amountIsTooHigh = LMBDevise.Convertir(price.abs(), devise, LMBDevise.getCurrentDevise()).compareTo(montant.abs()) > 0;
			if(amountIsTooHigh){
				Toast.makeText(getActivity(), CommonsCore.getResourceString(getActivity(), R.string.encaissement_montant_rembourser), Toast.LENGTH_LONG).show();
				// The toast is shown and the field is reset to montant converted into the selected
				// currency. That setText fires this watcher again with an allowed value, which
				// then stores it.
				txtPercu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(LMBDevise.Convertir(montant, LMBDevise.getCurrentDevise(), devise), devise));
				return;
			}
			// Stored negative whatever sign was typed: 12.50 and -12.50 both give -12.50.
			montantPercu = price.abs().negate();
			btnEncaisser.setEnabled((Math.abs(montantPercu.compareTo(BigDecimal.ZERO)) > 0));
			btnEncaisser.setAlpha((Math.abs(montantPercu.compareTo(BigDecimal.ZERO)) > 0) ? 1 : 0.3f);
		}
	}
}
