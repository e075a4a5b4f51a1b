/*
 * Runs a cash payment popup for incoming money. The user picks or types the amount received, the
 * popup works out the change owed, and it builds the payment entries when the sale completes.
 * initContent wires the views and creates two helpers: a ChoixMontant (quick-amount buttons,
 * keyboard entry and a money-count popup) and a currency chooser. Both report back through
 * callbacks that update montantPercu or the currencies and then call onChanged, which recomputes
 * the change and refreshes every dependent view. When completion asks for a payment, the listener
 * from getOnCompleteListener turns montantPercu into a cash entry, possibly paired with a negative
 * change or tip entry or a not-returned entry.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.popup.communication.PopupMoneyCount;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.ui.LMLogSaisie;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.model.payment.reglements.ReglementNonRendu;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.reglementations.ReglementationFR;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PopupPaymentEspeceEntrantActivity extends PopupPaymentEspeceActivity {

	/**
	 * When checked with positive change, the overpayment is recorded as a not-returned entry
	 * instead of being given back; the listeners in initContent keep it exclusive with
	 * checkBoxPourboire.
	 */
	private CustomCheckbox checkBoxNonRendu;
	/**
	 * When checked, the change entry is built with the tip mode instead of the change mode.
	 */
	private CustomCheckbox checkBoxPourboire;
	private ChoixMontant choixMontant;
	private TextView txtConversionPercu;
	private TextView txtConversionRendu;
	private TextView txtMontant;
	private TextView txtRendu;
	private TextView txtTauxChange;

	private TextView txtTauxChangeRendu;
	private View containerRenduMonnaie;

	@Override
	protected View getLayout() {
		View view;
		// In tab mode the tablet layout is scaled down when the popup is wider than 95% of the
		// screen width; e.g. popupSize 800 against width 600 gives 800 > 570, so scaleX =
		// 0.9*600/800 = 0.675 and scaleY = 0.93*600/800 = 0.6975.
		if (CommonsCore.isTabMode()) {
			view = getLayoutInflater().inflate(R.layout.popup_payment_espece_entrant_activity, null);
			/*
			 * Petit scale de bourrin pour les petites tablettes
			 */
			float popupSize = DisplayUtils.convertPixelsToDp(getResources().getDimension(R.dimen.popup_especes), this);
			float widthScreen =DisplayUtils.Screen.getWidth(this);
			if (popupSize > 0.95f * widthScreen) {
				view.setScaleX(0.9f * widthScreen / popupSize);
				view.setScaleY(0.93f * widthScreen / popupSize);
			}
		} else {
			view = getLayoutInflater().inflate(R.layout.p_popup_payment_entrant_espece, null);
		}
		return view;
	}

	@Override
	protected void initContent() {
		txtMontant = findViewById(R.id.txt_montant);
		txtPercu = findViewById(R.id.txtPercu);

		// The received field is enabled but not focusable, so a tap does not open the keyboard;
		// the calculator button in ChoixMontant makes it focusable only while a value is being
		// typed.
		txtPercu.setEnabled(true);
		txtPercu.setFocusable(false);
		txtPercu.setFocusableInTouchMode(false);
		// The signed-number flag is added only when the amount due is negative, so a refund amount
		// can be typed with a minus sign.
		if (montant.compareTo(BigDecimal.ZERO) < 0){
			txtPercu.setInputType(txtPercu.getInputType() | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}

		txtTauxChange = findViewById(R.id.txt_taux_change);
		txtTauxChangeRendu = findViewById(R.id.txt_taux_change_rendu);

		txtRendu = findViewById(R.id.txtRendu);
		txtConversionPercu = findViewById(R.id.txt_conversion_percu);
		txtConversionPercu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(BigDecimal.ZERO));
		txtConversionRendu = findViewById(R.id.txt_conversion_rendu);
		txtConversionRendu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(BigDecimal.ZERO));
		checkBoxNonRendu = findViewById(R.id.check_box_non_rendu);
		checkBoxPourboire = findViewById(R.id.check_box_pourboire);
		// Checking one box clears the other, so at most one of not-returned and tip is ever
		// checked; each toggle is logged with the payment mode label.
		checkBoxNonRendu.setOnCheckedChangeListener((compoundButton, b) -> {
			if(b){
				checkBoxPourboire.setChecked(false);
			}
			Log_User.logClick(Log_User.Element.POPUP_PAYMENT_TROP_PERCU, reglementMode.getLibelle());
		});
		checkBoxPourboire.setOnCheckedChangeListener((compoundButton, b) -> {
			if(b){
				checkBoxNonRendu.setChecked(false);
			}
			Log_User.logClick(Log_User.Element.POPUP_PAYMENT_POURBOIRE, reglementMode.getLibelle());
		});
		containerRenduMonnaie = findViewById(R.id.container_rendu_monnaie);

		// A chosen amount is stored as montantPercu and everything is recomputed through
		// onChanged.
		choixMontant = new ChoixMontant(layout_2, montant, devise, (EditText) txtPercu, new ChoixMontant.OnChoixMontant() {
			@Override
			public void choice(BigDecimal montantPercu) {
				PopupPaymentEspeceEntrantActivity.this.montantPercu = montantPercu;
				onChanged();
			}
		});
		choixDevise = new PopupPaymentEspeceActivity.ChoixDevise(this, layout_2, reglementMode, new ChoixDevise.OnChoixDevise() {
			@Override
			public void changed(LMBDevise newDevise, boolean isDeviseRegelement) {
				// Selecting the currency already in use for that role is ignored, compared by
				// symbol.
				if(	(isDeviseRegelement && devise.getSymbole().equals(newDevise.getSymbole())) ||
						(!isDeviseRegelement && deviseRendu.getSymbole().equals(newDevise.getSymbole())) ){
					return;
				}
				if (isDeviseRegelement) {
					// The received amount is converted before the currency is swapped, so the same
					// value is kept in the new currency; changing the change currency only affects
					// how montantRendu is computed and shown.
					montantPercu = devise.convertir(montantPercu, newDevise);
					devise = newDevise;
				} else {
					deviseRendu = newDevise;
				}
				onChanged();
			}
		});

		// The button is driven by montantPercu, not by the typed text; Math.abs of compareTo is 1
		// for both positive and negative amounts, so only zero disables it.
		txtPercu.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				btnEncaisser.setEnabled(Math.abs(montantPercu.compareTo(BigDecimal.ZERO)) > 0);
				btnEncaisser.setAlpha(Math.abs(montantPercu.compareTo(BigDecimal.ZERO)) > 0 ? 1f : 0.3f);
			}
		});

		TextView alerteReglementation = findViewById(R.id.alert_reglementation);
		// The alert view exists in only some layouts, hence the null check.
		if(alerteReglementation!=null){
			alerteReglementation.setText(ReglementationFR.getAlertEspeces(this));
		}
	}

	/**
	 * Created on first request and then reused for every later call.
	 */
	private CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener;
	@Override
	protected CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener getOnCompleteListener() {
		if(onCompleteNeedingListener == null){
			onCompleteNeedingListener = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener(){

				@Override
				public void onNotFinished() {
				}

				@Override
				public void onFinishWithNothingToAdd() {
					// Nothing to record, so the popup just closes.
					close();
				}

				@Override
				public void onFinishWithReglementToAdd() {
					// The entry carries the amount converted by the payment currency, the raw
					// received amount, and that currency.
					ReglementEspeces reglement = new ReglementEspeces(reglementMode, devise.convertir(montantPercu), montantPercu, devise);

					List<ReglementMode> encaissementTropPercu = reglementMode.getModesRemboursementTropPercu();
					   /*
                     * Gestion Trop perçu
                     */
					if (encaissementTropPercu.size() > 0) {
						if (checkBoxNonRendu.isChecked() && montantRendu.compareTo(BigDecimal.ZERO) > 0) {
							addNonRenduReglement(reglement);
						} else if (ReglementUtils.containsRenduMonnaie(encaissementTropPercu) && montantRendu.compareTo(BigDecimal.ZERO) > 0) {
							List reglementList = new ArrayList<>();
							reglementList.add(reglement);

							ReglementMode modeCpl;
							if(checkBoxPourboire.isChecked()){
								modeCpl = ReglementMode.getPourboire();
							}else{
								modeCpl = ReglementMode.getRenduMonnaie();
							}
							reglementList.add(new ReglementEspeces(modeCpl, deviseRendu.convertir(montantRendu).negate(), montantRendu.negate(), deviseRendu));
							finishWithListPaymentAdded(reglementList);
						} else {
							finishWithPaymentAdded(reglement);
						}
					} else if (reglement.getAmount().compareTo(toPayAmt) > 0) {
						addNonRenduReglement(reglement);
					} else {
						finishWithPaymentAdded(reglement);
					}
				}

				private void addNonRenduReglement(ReglementEspeces reglement) {
					List reglementList = new ArrayList<>();
					try {
						// The not-returned amount is toPayAmt minus the cash amount, e.g. 17.50 -
						// 20 = -2.50, so it is negative when overpaid; if building it throws a
						// NullPointerException, the list holds only the cash entry.
						ReglementNonRendu reglementNonRendu = new ReglementNonRendu(toPayAmt.subtract(reglement.getAmount()));
						reglementList.add(reglementNonRendu);
					}catch(NullPointerException e){
						e.getMessage();
					}
					// The cash entry is added after the not-returned one, so the list order is
					// not-returned first, then cash.
					reglementList.add(reglement);
					finishWithListPaymentAdded(reglementList);
				}

				@Override
				public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
					PopupPaymentEspeceEntrantActivity.this.reglementIdentity = reglementIdentity;
				}
			};
		}
		return onCompleteNeedingListener;
	}

	@Override
	protected void onChanged() {
		// Quick amounts are refreshed for the current payment currency before anything else reads
		// them.
		choixMontant.setDevise(devise);
		// Change is the received amount minus the due amount converted into the payment currency,
		// then converted into the change currency; e.g. due 10, received 15, same currency gives
		// 5. A negative result (underpaid) is clamped to zero.
		montantRendu = montantPercu.subtract(LMBDevise.Convertir(montant,devise));
		montantRendu = LMBDevise.Convertir(montantRendu, devise, deviseRendu);

		if (montantRendu.compareTo(BigDecimal.ZERO) < 0) {
			montantRendu = BigDecimal.ZERO;
		}
		txtMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(LMBDevise.Convertir(montant,devise), devise));
		// Runs on the first call only: the received amount is capped at the mode's maximum,
		// keeping its sign; e.g. max 100 and received -150 becomes -100.
		if(isFirstInit) {
			isFirstInit = false;
			BigDecimal maxReglementMode = reglementMode.getMontantMaxForCurrentVente();
			if (maxReglementMode != null && montantPercu.abs().compareTo(maxReglementMode) > 0) {
				montantPercu = montantPercu.signum() < 0 ? maxReglementMode.negate() : maxReglementMode;
			}
		}
		// The lock shows when the limit is enforced and the maximum is below the received amount;
		// the comparison is signed, so a negative amount never shows it.
		lock.setVisibility(ActionAccess.getInstance().limiterMontantMaxReglement()
				&& reglementMode.getMontantMaxForCurrentVente()!= null
				&& reglementMode.getMontantMaxForCurrentVente().compareTo(montantPercu) < 0 ? View.VISIBLE : View.GONE);
		txtPercu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantPercu, devise));
		txtRendu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantRendu, deviseRendu));

		if (montantRendu.compareTo(BigDecimal.ZERO) > 0) {

			List<ReglementMode> encaissementTropPercu = reglementMode.getModesRemboursementTropPercu();

			if (encaissementTropPercu.size() > 0) {
				// This branch only makes views visible: each one appears when its matching system
				// mode is listed, and the tip box also needs the LMB profile or an activated tip
				// configuration.
				for (ReglementMode m : encaissementTropPercu) {
					if (ReglementMode.RefModesSystem.r_mn == m.getRefReglementMode()) {
						containerRenduMonnaie.setVisibility(View.VISIBLE);
					}
					if (ReglementMode.RefModesSystem.non_rendu_monnaie == m.getRefReglementMode()) {
						checkBoxNonRendu.setVisibility(View.VISIBLE);
					}
					if (ReglementMode.RefModesSystem.pourboire == m.getRefReglementMode() &&
						(ProfileHolder.isActiveProfileLMB() || ReglementType.getPourboire().hasReglementModeConfigActivated()) ) {
						checkBoxPourboire.setVisibility(View.VISIBLE);
					}
				}
			} else {
				checkBoxNonRendu.setVisibility(View.VISIBLE);
				if(ProfileHolder.isActiveProfileLMB() || ReglementType.getPourboire().hasReglementModeConfigActivated()){
					checkBoxPourboire.setVisibility(View.VISIBLE);
				}else{
					checkBoxPourboire.setVisibility(View.GONE);
				}
			}

		} else {
			containerRenduMonnaie.setVisibility(View.GONE);
			checkBoxNonRendu.setVisibility(View.GONE);
			// The tip box is made INVISIBLE rather than GONE, so it keeps its space in the layout
			// while the others collapse.
			checkBoxPourboire.setVisibility(View.INVISIBLE);
		}

		// The converted amounts are shown only when the chosen currency's symbol differs from the
		// current currency's.
		txtConversionPercu.setText(CommonsCore.getResourceString(getApplicationContext(), R.string.conversion, LMBPriceDisplay.getDisplayablePriceWithDevise(devise.convertir(montantPercu))));
		txtConversionPercu.setVisibility(!devise.getSymbole().equals(LMBDevise.getCurrentDevise().getSymbole()) ? View.VISIBLE : View.GONE);
		txtConversionRendu.setText(
				CommonsCore.getResourceString(getApplicationContext(), R.string.conversion, LMBPriceDisplay.getDisplayablePriceWithDevise(deviseRendu.convertir(montantRendu)))
		);
		txtConversionRendu.setVisibility(!deviseRendu.getSymbole().equals(LMBDevise.getCurrentDevise().getSymbole()) ? View.VISIBLE : View.GONE);
		// Currency choice is offered only with the LMB profile and the multi-currency feature
		// enabled.
		choixDevise.setVisibility(ProfileHolder.isActiveProfileLMB() && Fonctionnalites.encaissement.multiDevise.get());
		btnEncaisser.setEnabled(Math.abs(montantPercu.compareTo(BigDecimal.ZERO)) > 0);
		btnEncaisser.setAlpha(Math.abs(montantPercu.compareTo(BigDecimal.ZERO)) > 0 ? 1f : 0.3f);
		displayTauxChange(txtTauxChange, devise);
		displayTauxChange(txtTauxChangeRendu, deviseRendu);
	}

	/**
	 * Blanks the label when the currency is the company currency, compared by key. Otherwise it
	 * shows the inverse of the stored taux_change. divide with a scale-5 dividend and mode 2
	 * (ROUND_CEILING) keeps five decimals rounded up, e.g. rate 3 gives 0.33334. A non-numeric
	 * rate string throws NumberFormatException, and a zero rate throws ArithmeticException.
	 */
	private LMBDevise displayTauxChange(TextView taux, LMBDevise devise) {
		LMBDevise deviseSoc = LMBDevise.getCurrentDevise();
		if (deviseSoc.getKeyValue() == devise.getKeyValue()) {
			taux.setText("");
		} else {
			BigDecimal rate = new BigDecimal(devise.getDataAsString("taux_change"));
			BigDecimal inverseRate = BigDecimal.ONE.setScale(5, RoundingMode.CEILING).divide(rate, 2);
			taux.setText(CommonsCore.getResourceString(getApplicationContext(), R.string.taux_change_libelle, devise.getAbrev(), inverseRate.toString(), deviseSoc.getAbrev()));
		}
		return deviseSoc;
	}

	@Override
	protected void close() {
		/*
		 * On enlève automatiquement toujours le clavier
		 */
		KeyboardUtils.hideKeyboard(getActivity(), txtPercu);
		// The keyboard is hidden before the superclass closes the popup.
		super.close();
	}

	/**
	 * Holds up to three suggested amounts, the calculator button, and its long-press money
	 * counter, and reports every pick through OnChoixMontant.choice.
	 */
	private static class ChoixMontant {

		/**
		 * Makes the received field focusable, clears it and opens the keyboard. The value is
		 * committed either when the keyboard hides or when Enter is pressed. Each path makes the
		 * field unfocusable again, treats empty text as zero, reports the amount, removes the hide
		 * listener and swaps in a no-op key listener, so only the first of the two commits.
		 */
		private View.OnClickListener onClickCalculette = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				txtMontantHolder.setFocusable(true);
				txtMontantHolder.setFocusableInTouchMode(true);
				txtMontantHolder.setText("");
				txtMontantHolder.requestFocus();
				KeyboardUtils.showKeyboard(v.getContext(), txtMontantHolder);

				// This is assigned before the key listener is set, so the Enter path can remove
				// it.
				checkKeyboardHides = KeyboardUtils.setOnKeyboardHidesListener(txtMontantHolder, new KeyboardUtils.CheckKeyboardHides.OnKeyboardHidesListener() {
					@Override
					public void onKeyboardHides() {
						txtMontantHolder.setFocusable(false);
						txtMontantHolder.setFocusableInTouchMode(false);
						String montantText = txtMontantHolder.getText().toString();
						BigDecimal montant = montantText.isEmpty() ? BigDecimal.ZERO :
								GetterUtil.getBigDecimal(txtMontantHolder.getText().toString());

						onChoixMontant.choice(montant);
						/*
						 * On a appuyer sur le bouton magique, et la keyboard se cache, on remove le listener
						 */
						checkKeyboardHides.remove();
						txtMontantHolder.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View view, int i, KeyEvent keyEvent) {
								return false;
							}
						});
					}
				});

				txtMontantHolder.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							txtMontantHolder.setFocusable(false);
							txtMontantHolder.setFocusableInTouchMode(false);
							String montantText = txtMontantHolder.getText().toString();
							BigDecimal montant = montantText.isEmpty() ? BigDecimal.ZERO :
									GetterUtil.getBigDecimal(txtMontantHolder.getText().toString());

							onChoixMontant.choice(montant);
							/*
							 * Validation par la touche entrée, on remove le listener
							 */
							checkKeyboardHides.remove();
							txtMontantHolder.setOnKeyListener(new View.OnKeyListener() {
								@Override
								public boolean onKey(View view, int i, KeyEvent keyEvent) {
									return false;
								}
							});
						}
						// Returning false lets Enter continue to the EditText's default handling.
						return false;
					}
				});

			}
		};
		private KeyboardUtils.CheckKeyboardHides checkKeyboardHides = null;
		private OnChoixMontant onChoixMontant;
		private BigDecimal montant;
		private LMBDevise devise;
		/**
		 * Parallel to txtMontants: slot i holds the amount reported when button i is clicked.
		 */
		private BigDecimal[] montants = new BigDecimal[3];
		private TextView[] txtMontants = new TextView[3];
		private EditText txtMontantHolder;

		/**
		 * Taille d'origine, réduite si 12 caractères pour homogénisation des tailles inter montants
		 */
		private float defaultSize;

		private ChoixMontant(View v, BigDecimal montant, LMBDevise devise, EditText txtMontantHolder, OnChoixMontant onChoixMontant) {
			this.montant = montant;
			this.txtMontantHolder = txtMontantHolder;
			this.devise = devise;
			this.onChoixMontant = onChoixMontant;

			TextView montant0 = v.findViewById(R.id.txtMontant0);
			// The buttons must be stored before defaultSize is read from txtMontants[0], and
			// initContent runs last because setMontant uses defaultSize.
			initTxtMontant(onChoixMontant, montant0, 0);

			TextView montant1 = v.findViewById(R.id.txtMontant1);
			initTxtMontant(onChoixMontant, montant1, 1);

			TextView montant2 = v.findViewById(R.id.txtMontant2);
			initTxtMontant(onChoixMontant, montant2, 2);

			LMLogSaisie logSaisie = new LMLogSaisie(txtMontantHolder, Log_User.Element.POPUP_PAYMENT_MONTANT, "Espèce");
			defaultSize = txtMontants[0].getTextSize();

			final View btnCalculette = v.findViewById(R.id.btnCalculette);
			btnCalculette.setOnClickListener(onClickCalculette);
			// A long press opens the money-count popup and reports its total on validation;
			// returning true consumes the press so the short-click handler does not also run.
			btnCalculette.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View longclickv) {
					final PopupMoneyCount popup = PopupMoneyCount.open(longclickv.getContext(), devise);
					popup.setOnValidate(new Runnable() {
						@Override
						public void run() {
							onChoixMontant.choice(popup.getTotal());
						}
					});
					return true;
				}
			});
			DisplayUtils.addRippleEffect(btnCalculette);

			initContent();
		}

		private void initTxtMontant(final OnChoixMontant onChoixMontant, TextView txt, final int i) {
			txtMontants[i] = txt;
			txtMontants[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The amount is read from the array at click time, so values refreshed by
					// setDevise apply without rebinding.
					onChoixMontant.choice(montants[i]);
				}
			});
			DisplayUtils.addRippleEffect(txtMontants[i]);
		}

		void setDevise(LMBDevise devise) {
			this.devise = devise;
			initContent();
		}

		private void initContent() {
			// Suggestions are computed for the due amount converted into the current currency. The
			// first three fill the buttons in order, and slots beyond the list's size are made
			// INVISIBLE.
			List<BigDecimal> usefullAmounts = Maths.getUsefullPaymentAmountsFor(LMBDevise.Convertir(montant, devise), devise);

			if (usefullAmounts.size() > 0) {
				montants[0] = usefullAmounts.get(0);
				setMontant(txtMontants[0], montants[0]);
				if (usefullAmounts.size() > 1) {
					montants[1] = usefullAmounts.get(1);
					txtMontants[1].setVisibility(View.VISIBLE);

					setMontant(txtMontants[1], montants[1]);
					if (usefullAmounts.size() > 2) {
						montants[2] = usefullAmounts.get(2);
						txtMontants[2].setVisibility(View.VISIBLE);

						setMontant(txtMontants[2], montants[2]);
					} else {
						txtMontants[2].setVisibility(View.INVISIBLE);
					}
				} else {
					txtMontants[1].setVisibility(View.INVISIBLE);
					txtMontants[2].setVisibility(View.INVISIBLE);
				}
			} else {
				txtMontants[0].setVisibility(View.INVISIBLE);
				txtMontants[1].setVisibility(View.INVISIBLE);
				txtMontants[2].setVisibility(View.INVISIBLE);
			}

		}

		private void setMontant(TextView textView, BigDecimal montant) {
			String amount = LMBPriceDisplay.getDisplayablePriceWithDevise(montant, devise);
			textView.setText(amount);

			float size = defaultSize;
			// Text of 12 or more characters shrinks to 80%, and the size is applied to all three
			// buttons so they match; the most recent call decides the size.
			if (amount.length() >= 12) {
				size = defaultSize * 0.8f;
			}

			txtMontants[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			txtMontants[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			txtMontants[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		interface OnChoixMontant {
			void choice(BigDecimal montant);
		}
	}
}
