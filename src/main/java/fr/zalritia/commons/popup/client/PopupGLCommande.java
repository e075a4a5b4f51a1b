/*
 * Shows a popup for a customer order that offers a menu of order actions or, when action infos are
 * given, the form for one action: paying a deposit, returning a deposit, or refunding a received
 * return. Callers enter through the static show, which checks the current seller's permission
 * first. addAdditionalContent picks one inner view class from the infos' action type, and that
 * view fills additionalContent. On validation, the overridden setOnValidateListener loads the
 * order's related client, then runs the view's own handler. That handler builds an article from
 * the infos, adds it as a document line through DocHolder and passes the line's key to the
 * listener.
 */
package fr.zalritia.commons.popup.client;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.PriceEditTextBoxed;
import fr.zalritia.commons.graphics.componants.SpinnerBoxed;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.CCM_CommandeProcess;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.CCM.CCMActionsType;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfos;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfosPaiementAcompte;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfosRemboursement;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfosRendreAcompte;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The popup state lives in these fields, and the inner view classes read them directly. infos is
 * replaced by the NoActionView buttons before the popup is reopened.
 */
public class PopupGLCommande extends MessagePopupNice {

	public static final String CCM_JSON_COMMANDE = "CCM_JSON_COMMANDE";

	private Activity activity;
	private LMDocument.SourceAddArticle source;
	private GLClientCommande commande;
	private CCM_CommandeActionInfos infos;
	private LMBAbstractDocument.RCResultAddArticleListener listener;

	/**
	 * Builds and shows the popup only when the current seller holds the view-order permission;
	 * otherwise shows an informational popup instead. The NoActionView buttons reopen through
	 * here, so the permission is checked again for each chosen action.
	 */
	public static void show(Activity activity, LMDocument.SourceAddArticle source, GLClientCommande commande,
							CCM_CommandeActionInfos infos, LMBAbstractDocument.RCResultAddArticleListener listener) {
		LMBPermission perm = LMBPermission.getPermissionByName(LMBPermission.PermSpeGL.SPEC_CCM_ALLOW_VIEW_COMMANDE.name());
		if(VendeurHolder.getCurrentVendeur().isAllowedTo(perm)){
        	new PopupGLCommande(activity, source, commande, infos, listener).show(activity);
		} else {
			IPopup.create(activity.getString(R.string.permission_necessaire_pour_action),
							activity.getString(R.string.permission_requise))
					.show(activity);
		}
	}

	private PopupGLCommande(Activity activity, LMDocument.SourceAddArticle source, final GLClientCommande commande,
							CCM_CommandeActionInfos infos, LMBAbstractDocument.RCResultAddArticleListener listener) {
		// The message is empty and the title carries the order reference; addAdditionalContent
		// hides the message area.
		super("", activity.getString(R.string.commande_, commande.getRef()));
		this.activity = activity;
		this.source = source;
		this.commande = commande;
		this.infos = infos;
		this.listener = listener;
	}

	@Override
	protected void addAdditionalContent(final Context context) {
		// Clearing first means content left from an earlier call does not stack under the new
		// view.
		additionalContent.removeAllViews();
		hideMessage();

		// A null infos, or an action type not listed below, falls through to the action menu.
		if(infos != null){
			CCMActionsType actionType = infos.getActionsType();
            switch (actionType){
				// Both CCMPA and CCMPB open the same deposit form.
				case CCMPA:
				case CCMPB:
					initActionAccompte();
					return;
				case CCMRA:
					initActionRendreAcompte();
					return;
				case CCMRC:
					initActionRemboursementCommande();
					return;
			}
		}
		initNoAction();
	}

	//** DISPLAY !! */

	private class NoActionView {

		private View view;

		/**
		 * Inflated without a parent; the caller adds the view to additionalContent.
		 */
		private NoActionView() {
			view = LayoutInflater.from(PopupGLCommande.this.context).inflate(R.layout.popup_edit_line_no_action, null, false);
			initContent();
		}

		private void initContent() {
			TextView txtCommande = (TextView) view.findViewById(R.id.txtCommande);

			txtCommande.setText(activity.getString(R.string.amount_val, LMBPriceDisplay.getDisplayablePrice(commande.getAmount(), true)));

			View btnEncaisserAcompte = view.findViewById(R.id.btnEncaisserAcompte);
			btnEncaisserAcompte.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// Each button stores a fresh action-info object for the order, dismisses this
					// popup and reopens through show, so addAdditionalContent then routes to the
					// matching view.
					infos = new CCM_CommandeActionInfosPaiementAcompte(CCMActionsType.CCMPA, commande);
					PopupGLCommande.this.dismiss();
					PopupGLCommande.show(activity, source, commande, infos, listener);
				}
			});

			DisplayUtils.addRippleEffect(btnEncaisserAcompte);

			View btnRendreAcompte = view.findViewById(R.id.btnRendreAcompte);
			btnRendreAcompte.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					infos = new CCM_CommandeActionInfosRendreAcompte(CCMActionsType.CCMRA, commande);
					PopupGLCommande.this.dismiss();
					PopupGLCommande.show(activity, source, commande, infos, listener);
				}
			});
			DisplayUtils.addRippleEffect(btnRendreAcompte);
			// button disabled
			btnRendreAcompte.setEnabled(false);
			btnRendreAcompte.setAlpha(0.3f);

			View btnRembourserCommande = view.findViewById(R.id.btnRembourserCommande);
			btnRembourserCommande.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					infos = new CCM_CommandeActionInfosRemboursement(CCMActionsType.CCMRC, commande);
					PopupGLCommande.this.dismiss();
					PopupGLCommande.show(activity, source, commande, infos, listener);
				}
			});
			DisplayUtils.addRippleEffect(btnRembourserCommande);
		}
	}

	private class RendreAccompteView {

		private CCM_CommandeActionInfosRendreAcompte infos;
		private View view;
		private LayoutInflater inflater;

		private RendreAccompteView() {
			// The cast assumes infos was created as CCM_CommandeActionInfosRendreAcompte, as the
			// NoActionView button does; an infos of another class with action CCMRA would throw
			// ClassCastException here.
			infos = (CCM_CommandeActionInfosRendreAcompte) PopupGLCommande.this.infos;
			setTitle(activity.getString(R.string.rendre_accompte_commande_, commande.getRef()));;
			inflater = LayoutInflater.from(PopupGLCommande.this.context);
			view = inflater.inflate(R.layout.popup_gl_commande_choose_rendre_accompte, null, false);
			initContent();
		}

		private void initContent() {

		}
	}

	/**
	 * Lists the order's received returns as checkbox rows, with at most one row checked at a time.
	 * Validation turns the checked return into a refund line priced at that return's amount.
	 */
	private class RemboursementCommandeView {

		/**
		 * Holds only the data rows; the header row is never added, so validation and the
		 * single-selection logic ignore it.
		 */
		private List<Return> returns = new ArrayList<>();
		private CCM_CommandeActionInfosRemboursement infos;
		private View view;
		private LayoutInflater inflater;

		private RemboursementCommandeView() {
			infos = (CCM_CommandeActionInfosRemboursement) PopupGLCommande.this.infos;
			setTitle(activity.getString(R.string.remboursement_commande_, commande.getRef()));;
			inflater = LayoutInflater.from(PopupGLCommande.this.context);
			view = inflater.inflate(R.layout.popup_gl_commande_choose_return, null, false);
			initContent();
		}

		private void initContent() {
			// Only return requests with the status string passed here are listed.
			JSONArray returnRequests = commande.getReturnRequests("RETURN_RECEIVED_OK");
			View txtNoReturns = view.findViewById(R.id.txtNoReturns);
			// With no matching returns, only the empty-state text shows and nothing can be
			// checked, so validation adds no line.
			txtNoReturns.setVisibility(returnRequests.length() == 0 ? View.VISIBLE : View.GONE);

			if (returnRequests.length() > 0) {
				ViewGroup containerReturns = (ViewGroup) view.findViewById(R.id.containerReturns);
				// A Return built from null is the column header row, with uppercase labels and a
				// hidden checkbox.
				Return ret = new Return(null);
				containerReturns.addView(ret.view);
				for (int i = 0 ; i < returnRequests.length() ; i++) {
					JSONObject jsonReturn = Utils.JSONUtils.getJSONObject(returnRequests, i);
					// Null or empty JSON entries are skipped, so they produce no row.
					if(jsonReturn != null && jsonReturn.length() > 0) {
						Return newReturn = new Return(jsonReturn);
						containerReturns.addView(newReturn.view);
						returns.add(newReturn);
					}
				}
			}

			setOnValidateListener(new Runnable() {
				@Override public void run() {
					final LMBSVProgressHUD loading = new LMBSVProgressHUD(PopupGLCommande.this.context).showInView(300);
					// Only the first checked return is handled; the return below leaves the loop
					// after starting the line insertion.
					for(Return ret : returns) {
						if(ret.checkbox.isChecked()) {

							// Without a configured article the loader is closed, a toast is shown
							// and the popup stays open.
							LMBArticle a = infos.generateArticle();
							if(a == null){
								loading.dismiss();
								RCToast.makeText(PopupGLCommande.this.context, activity.getString(R.string.aucun_article_configure));
								return;
							} else {
								// The return code is stored on infos before the line is added, so
								// addInfosToDocLine in onDone sees it.
								infos.setCodeRetour(ret.code);
								// Adds the line at the return's amount as a manual price, with the
								// quantity taken from infos and a label that includes the order
								// reference.
								DocHolder.getInstance().addDocLineStdImpl(source, a, ret.montant,
										new DetailPuObject.TarifManuel(ret.montant), infos.getQuantityForPanier(),
										CommonsCore.getResourceString(activity, R.string.commande_number, commande.getRef()), new OnResultAddDocLine(PopupGLCommande.class.getSimpleName()){
											// ADDED and UPDATED both end in onDone, so a new line
											// and a merged line are finished the same way.
											@Override
											public void ADDED(LMBDocLineWithCarac docLine) {
												super.ADDED(docLine);
												onDone((LMBDocLineStandard) docLine);
											}

											@Override
											public void UPDATED(LMBDocLineWithCarac docLine) {
												super.UPDATED(docLine);
												onDone((LMBDocLineStandard) docLine);
											}

											// Attaches the action infos to the line, closes the
											// loader and the popup, then gives the line key to the
											// listener if one is set.
											private void onDone(LMBDocLineStandard docLine){
												infos.addInfosToDocLine(activity, docLine);
												loading.dismiss();
												PopupGLCommande.this.dismiss();
												if(listener != null)
													listener.onDone(docLine.getKeyValue());
											}
										});
							}
							return;
						}
					}
					// Reached only when no row is checked; the loader closes and the popup stays
					// open because dismiss-on-validate is off.
					loading.dismiss();
				}
			});
		}

		/**
		 * One return row holding its code and amount, read from the JSON keys "code" and "amount".
		 */
		private class Return {
			private CustomCheckbox checkbox;
			private View view;
			private BigDecimal montant;
			private String code;

			private Return(JSONObject jsonReturn) {
				view = inflater.inflate(R.layout.popup_gl_commande_choose_return_item, null, false);
				TextView txtCode = (TextView) view.findViewById(R.id.txtCode);
				TextView txtMontant = (TextView) view.findViewById(R.id.txtMontant);
				checkbox = (CustomCheckbox) view.findViewById(R.id.checkReturn);

				if(jsonReturn != null) {
					code = GetterUtil.getString(jsonReturn, "code");;
					txtCode.setText(code);
					montant = GetterUtil.getBigDecimal(jsonReturn, "amount");
					txtMontant.setText(LMBPriceDisplay.getDisplayablePrice(montant, true));

					checkbox = (CustomCheckbox) view.findViewById(R.id.checkReturn);
					checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Checking a row unchecks every other row through
							// setCheckWithNoListener, so those rows do not run this listener
							// again.
							if(isChecked){
								for(Return ret : returns){
									if(Return.this != ret){
										ret.checkbox.setCheckWithNoListener(false);
									}
								}
							}
						}
					});

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap anywhere on the row toggles its checkbox, which goes through
							// the single-selection listener above.
							checkbox.setChecked(!checkbox.isChecked());
						}
					});
					DisplayUtils.addRippleEffect(R.color.gris_clair, view);
				} else {
					// Header row: the text fields show column labels and the checkbox is hidden
					// but still takes its space.
					txtCode.setText(activity.getString(R.string.code).toUpperCase());;
					txtMontant.setText(activity.getString(R.string.amount).toUpperCase());
					checkbox.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Deposit form with an amount field and a percent spinner. Picking a percent fills the field,
	 * and editing the field by hand dims the spinner. Validation keeps the amount between
	 * minValueToPay and the order amount.
	 */
	private class AccompteView {

		private View view;
		private PriceEditTextBoxed edtAmtToPay;
		private SpinnerBoxed percentSpinner;

		private BigDecimal minValueToPay;
		private BigDecimal maxPriceValue;
		/**
		 * Null until the spinner first reports a selection; after that it holds the amount
		 * computed for the chosen percent.
		 */
		private BigDecimal valueFromSpinner;
		private List<Percent> percents;

		private AccompteView() {
			if(CommonsCore.isTabMode()) {
				view = LayoutInflater.from(PopupGLCommande.this.context).inflate(R.layout.popup_edit_line_acompte, null, false);
			} else {
				view = LayoutInflater.from(PopupGLCommande.this.context).inflate(R.layout.p_popup_edit_line_acompte, null, false);
			}
			initContent();
		}

		private void initContent() {
			setTitle(String.format(activity.getString(R.string.enregistrement_acompte_cmde_num), commande.getRef()));
			// The keyboard is hidden before closing so it does not stay open over the activity.
			cross.setOnClickListener(v-> {
				KeyboardUtils.hideKeyboard(activity, edtAmtToPay);
				onClickClose();
				PopupGLCommande.this.dismiss();
	        });

			// maxPriceValue must be set before the next line, because toPayForSelectedPercent
			// reads it.
			maxPriceValue = commande.getAmount();
			// If any amount has already been settled on the order, the minimum is zero; otherwise
			// it is the amount toPayForSelectedPercent gives for the CCMPA default percent.
			minValueToPay = commande.getMontantRegle().compareTo(BigDecimal.ZERO) != 0 ? BigDecimal.ZERO: toPayForSelectedPercent(CCMActionsType.CCMPA.getPercent());

			((TextView) view.findViewById(R.id.txt_montant_total)).setText(LMBPriceDisplay.getDisplayablePrice(commande.getMontantTotal()));
			((TextView) view.findViewById(R.id.txt_statut)).setText(commande.getStatutClientCommande().getLibelle(activity));
            ((TextView) view.findViewById(R.id.acompte_price)).setText(LMBPriceDisplay.getDisplayablePrice(commande.getAmount()));

			edtAmtToPay = (PriceEditTextBoxed) view.findViewById(R.id.acompte_edt_amt);
			edtAmtToPay.removeFocusChangeListener();
			// The field is prefilled before the watcher is registered, so this setText does not
			// run onTextChanged while valueFromSpinner is still null.
			edtAmtToPay.setText(minValueToPay.toPlainString());
			edtAmtToPay.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
					// A typed amount that differs from the spinner's computed value dims the
					// spinner to show the percent no longer applies; selecting an item sets the
					// alpha back to 1.
					if(valueFromSpinner.compareTo(edtAmtToPay.getPrice()) != 0){
						percentSpinner.setAlpha(0.5f);
					}
				}
				@Override public void afterTextChanged(Editable s) {}
			});
			edtAmtToPay.setOnEditorActionListener((v, actionId, event) -> {
				// Enter reformats the price, and returning false leaves the default editor action
				// handling in place.
				if (KeyboardUtils.pressedEnter(actionId, event)){
					edtAmtToPay.formatText();
                }
				return false;
			});

			percentSpinner = (SpinnerBoxed) view.findViewById(R.id.acompte_percent_spinner);
			// Must run after edtAmtToPay is assigned, because the selection listener writes into
			// that field.
			initPercents();

			setOnValidateListener(new Runnable() {
				@Override public void run() {
					KeyboardUtils.hideKeyboard(activity, edtAmtToPay);

					BigDecimal amount = edtAmtToPay.getPrice();
					// Bounds are inclusive: with minimum 0 and maximum 150.00, both 0 and 150.00
					// pass and 150.01 is refused with a toast.
					if(amount.compareTo(minValueToPay) < 0) {
						RCToast.makeText(context, activity.getString(R.string.montant_minimum_, minValueToPay.toPlainString()));
						return;
					} else if(amount.compareTo(maxPriceValue) > 0) {
						RCToast.makeText(context, activity.getString(R.string.montant_max_depasse));
						return;
					}

					LMBArticle a = infos.generateArticle();
					if(a == null){
						RCToast.makeText(context, activity.getString(R.string.aucun_article_configure));
						return;
					} else {

						// The article's data is flagged as not needing further editing before the
						// line is added.
						a.setDatasMustBeEdited(false);
						// A deposit is always one unit at the entered amount, set as a manual
						// price.
						DocHolder.getInstance().addDocLineStdImpl(source, a, amount,
								new DetailPuObject.TarifManuel(amount), BigDecimal.ONE, new OnResultAddDocLine(PopupGLCommande.class.getSimpleName()){
									@Override
									public void ADDED(LMBDocLineWithCarac docLine) {
										super.ADDED(docLine);
										infos.addInfosToDocLine(PopupGLCommande.this.activity, (LMBDocLineStandard) docLine);
										PopupGLCommande.this.dismiss();
										if(listener != null) {
											listener.onDone(docLine.getKeyValue());
										}
									}
									@Override
									public void UPDATED(LMBDocLineWithCarac docLine) {
										// An update of an existing line is logged as a warning,
										// and any failure while attaching infos or notifying is
										// only logged, so the popup is still dismissed.
										Log_Dev.vente.w(PopupGLCommande.class, "AccompteView","Accompte on updatedDocLine ?????" );
										super.UPDATED(docLine);
										try {
											infos.addInfosToDocLine(PopupGLCommande.this.activity, (LMBDocLineStandard) docLine);
											if (listener != null) {
												listener.onDone(docLine.getKeyValue());
											}
										}catch (Exception e){
											Log_Dev.vente.e(PopupGLCommande.class, "AccompteView", e.getMessage());
										}
										PopupGLCommande.this.dismiss();
									}
								});
					}

				}
			});
		}

		/**
		 * Rounds to two decimals half-up, so a raw result of 12.345 becomes 12.35.
		 */
		private BigDecimal toPayForSelectedPercent(BigDecimal percent) {
			return Maths.getPromoAmtOf(maxPriceValue, percent).setScale(2, RoundingMode.HALF_UP);
		}

		/**
		 * The default percent comes first, followed by 25, 50, 75 and 100, skipping any value
		 * equal to the default's integer part. A default of 30 gives 30, 25, 50, 75 and 100; a
		 * default of 50 gives 50, 25, 75 and 100.
		 */
		private void initPercents() {
            BigDecimal defaultPercent = CCMActionsType.CCMPA.getPercent();
            percents = new ArrayList<>();
			percents.add(new Percent(defaultPercent));
			Integer[] percents10 = new Integer[]{25, 50, 75, 100};
			for(Integer val : percents10) {
				if(defaultPercent.intValue() != val)
					percents.add(new Percent(new BigDecimal(val)));
			}
			LMBAdvancedSpinnerAdapter adapter = new LMBAdvancedSpinnerAdapter<>(percents);
			adapter.setBaseLayoutID(R.layout.spinner_base_boxed);
			percentSpinner.setAdapter(adapter);
			percentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					percentSpinner.setAlpha(1f);
					valueFromSpinner = toPayForSelectedPercent(percents.get(position).value);
					edtAmtToPay.setText(valueFromSpinner.toPlainString());
					edtAmtToPay.formatText();
				}
				@Override public void onNothingSelected(AdapterView<?> parent) {}
			});
			// Selects the default percent; when the spinner reports it, onItemSelected sets
			// valueFromSpinner and replaces the prefilled amount.
			percentSpinner.setSelection(0);
		}

		private class Percent {
			private BigDecimal value;
			private Percent(BigDecimal val){
				value = val;
			}

			@Override public String toString() {
				// setScale(0) is called without a rounding mode, so this needs whole percentages;
				// a value such as 12.5 would throw ArithmeticException.
				return value.setScale(0).toPlainString() + "%";
			}
		}
	}

	////////////// COMPORTEMENT //////////////

	private void initActionAccompte() {
		additionalContent.addView(new AccompteView().view);
	}

	private void initActionRendreAcompte() {
		additionalContent.addView(new RendreAccompteView().view);
	}

	private void initActionRemboursementCommande() {
		additionalContent.addView(new RemboursementCommandeView().view);
	}

	private void initNoAction() {
		additionalContent.addView(new NoActionView().view);
	}

	/**
	 * Every view registers its handler through here. Dismiss-on-validate is turned off, so the
	 * popup stays open until a view dismisses it after success.
	 */
	@Override
	public void setOnValidateListener(final Runnable onValidate) {
		setDismissOnValidate(false);
		super.setOnValidateListener(new Runnable() {
			@Override
			public void run() {
			// A modal progress dialog stays up while the related client loads, and closes on
			// either outcome.
			final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity);
			loading.setAsDialog(true);
			loading.showInView();
			loading.setMessage(activity.getString(R.string.ajout_client));
				CCM_CommandeProcess.loadRelatedClient(new CCM_CommandeProcess.CCMLoadClient() {
					@Override
					public Activity getActivity() {
						return activity;
					}

					@Override
					public CCM_CommandeActionInfos getInfos() {
						return infos;
					}

					@Override
					public void onCommandeInvalidated(int errorMssg) {
						loading.dismiss();
						// -1 means no specific message, so the generic error text is shown
						// instead.
						if(errorMssg != -1){
							RCToast.makeText(activity, CommonsCore.getResourceString(activity, errorMssg));
						} else {
							RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.error_occur));
						}
					}

					@Override
					public void executeAfterCheck() {
						loading.dismiss();
						// The view's own handler runs only after the client check succeeds; an
						// invalidated order never reaches it.
						onValidate.run();
					}
				});
			}
		});
	}
}
