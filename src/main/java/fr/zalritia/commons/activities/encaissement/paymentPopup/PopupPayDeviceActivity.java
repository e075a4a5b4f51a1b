/*
 * Charges or refunds an amount through a payment terminal and turns an accepted operation into a
 * payment line. The static open methods put the direction, the absolute amount and the current
 * document key into the intent and start the activity for a result; fillContent reads them back,
 * restores the sign and picks a device. validate caps a refund, runs the pre-adding check, and its
 * listener starts the terminal operation. PaymentDeviceHandler gets the terminal's callbacks and
 * hands a success to a subclass through createReglement. The processingOperation flag, shared by
 * these steps, gates validation, back press and clearing of the amount field.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiInputPopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.commons.popup.communication.ToastPopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.payments.PopupAbstractPayBehavior;
import fr.zalritia.commons.process.amProcess.AMInterraction.CodeCofinoga;
import fr.zalritia.commons.process.amProcess.AnimationMarketingVenteEffect;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.AddTPEProcess;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.process.GLClientByCarte;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.MapUtils;
import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.virtual.VirtualDevice;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class PopupPayDeviceActivity extends PopupAbstractPayActivity {

	/**
	 * DEBIT or CREDIT, chosen from the amount's sign in open() and read back from request_params
	 * in fillContent; it also sets the sign of the stored payment amount.
	 */
	protected PayCodes.PaymentOperation paymentOperation;
	/**
	 * Key of the current document as text, or "0" when request_params has no ticket_nbr; it is
	 * sent with the transaction.
	 */
	protected String ticketNbr;
	protected RCPaymentDevice paymentDevice;

	protected PriceEditText input;
	protected LMBDevise currency;
	/**
	 * Signed after fillContent: positive for DEBIT, negative for CREDIT. onStartTransaction and
	 * the card pre-read step overwrite it later.
	 */
	protected BigDecimal amount;
	/**
	 * Copied into an array and sent with each transaction that startExecute starts.
	 */
	protected List<PaymentDevice.Extra> extras = new ArrayList<>();
	/**
	 * Null until startExecute creates it for the chosen device, so the handler checks for null
	 * before using it.
	 */
	Log_Kpi.KpiTPE log_kpi;

	//graphic element
	private View progress;
	protected YesNoPopupNice popupAnnuler;
	protected TextView btnAnnuler;
	protected TextView terminal;
	protected TextView message;
	/**
	 * True from startExecuteUI until unlockValidate or a completed cancellation. While it is true,
	 * validate does nothing, back press asks before leaving, and tapping the amount does not clear
	 * it.
	 */
	protected boolean processingOperation;


	/**
	 * The direction comes from the sign. For example, -20 gives CREDIT, and only "20" travels in
	 * the intent.
	 */
	protected static void open(Activity from, Intent intent, BigDecimal montant, RCPaymentDevice nicelyPayDevice) {
		open(from, intent, montant, Reglements.isPositive(montant) ? PayCodes.PaymentOperation.DEBIT : PayCodes.PaymentOperation.CREDIT, nicelyPayDevice);
	}

    /**
     * Only the absolute amount is stored; the direction travels as the enum name under
     * requestCode, and fillContent puts the sign back. It needs a current document in DocHolder
     * for the ticket number.
     */
    private static void open(Activity from, Intent intent, BigDecimal montant, PayCodes.PaymentOperation paymentOperation, RCPaymentDevice nicelyPayDevice) {
        HashMap<String, String> mapA = new HashMap<>();
        mapA.put("requestCode", paymentOperation.name());
        mapA.put("amount", Reglements.absolute(montant).toPlainString());
        mapA.put("ticket_nbr", String.valueOf(DocHolder.getInstance().getCurrentDoc().getKeyValue()));
        Bundle extras = new Bundle();
        extras.putSerializable("request_params", mapA);
        intent.putExtras(extras);
        // The UUID is optional. Without it, getPaymentDevice falls back to the favourite device
        // and then to the first usable one.
        if (nicelyPayDevice != null) {
            intent.putExtra("device_uuid", nicelyPayDevice.getUuid());
        }
        // REQUEST_CODE_PAYMENT is the request code that the caller's onActivityResult receives for
        // this payment popup.
        from.startActivityForResult(intent, PopupAbstractPayBehavior.REQUEST_CODE_PAYMENT);
    }

	@Override
	protected void initContent() {
		// Tab mode and phone mode use different layouts; both must define the view ids that
		// fillContent looks up.
		initContent(CommonsCore.isTabMode() ? R.layout.popup_pay_content : R.layout.p_popup_pay_content);
	}

	@Override
	protected void fillContent() {
		super.fillContent();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		Map mapA;
		// A missing bundle, a missing requestCode or an unknown enum name ends the popup with
		// result -3. The return skips all view binding, so nothing below may run in that case.
		try {
			mapA = (Map) extras.getSerializable("request_params");
			paymentOperation = PayCodes.PaymentOperation.valueOf(mapA.get("requestCode").toString());
		} catch (Exception e) {
			handleRequestParamsFailed();
			return;
		}

		// Keeps the screen on while the customer works the terminal; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		message = findViewById(R.id.popup_pay_cb_message);
		terminal = findViewById(R.id.popup_pay_cb_terminal);
		btnAnnuler = findViewById(R.id.annuler);
		progress = findViewById(R.id.progress);
		progress.setVisibility(View.GONE);

		initAppiumIds();

		currency = LMBDevise.getCurrentDevise();
		// The sign is rebuilt from the direction. For example, "15.50" with CREDIT becomes -15.50;
		// taking the absolute value first means a signed string cannot flip it twice.
		amount = new BigDecimal(MapUtils.getMapValue(mapA, "amount", "0"));
		amount = Reglements.absolute(amount);
		amount = paymentOperation == PayCodes.PaymentOperation.DEBIT ? amount : amount.negate();
		ticketNbr = MapUtils.getMapValue(mapA, "ticket_nbr", "0");
		input = findViewById(R.id.popup_pay_cb_input);
		updateInputPrice(input, amount);

		// Runs after the views are bound, because updatePaymentDevice writes into the terminal
		// label.
		updatePaymentDevice(getPaymentDevice());
	}

	/**
	 * Tries, in order, the UUID from the intent, the favourite device and the first usable device.
	 * The result may still be null, which updatePaymentDevice handles.
	 */
	protected RCPaymentDevice getPaymentDevice(){
		RCPaymentDevice selectedPaymentDevice = RCPaymentDevice.Utils.getByUUID(GetterUtil.getString(getIntent().getStringExtra("device_uuid")));
		if (selectedPaymentDevice == null) {
			selectedPaymentDevice = RCPaymentDevice.Utils.getFavori();
		}
		return selectedPaymentDevice != null ? selectedPaymentDevice : RCPaymentDevice.Utils.getFirstUtilisable();
	}

	/**
	 * The switch button shows when more than one device exists, or when at least one exists and
	 * the current choice is virtual. For example, one device with a real terminal selected keeps
	 * the button hidden.
	 */
	protected void affichePaymentDevices(List<RCPaymentDevice> devices) {
		View changePrinter = findViewById(R.id.btn_switch_printer);
		int nbPrinters = devices.size();

		// A missing device counts as virtual, so a single listed device can still be picked.
		boolean selectedIsVirtual = true;
		if (paymentDevice != null) {
			selectedIsVirtual = paymentDevice.getType() == PaymentDeviceType.VIRTUAL;
		}
		boolean canDisplayChangePrinter = (nbPrinters > 0) && selectedIsVirtual;

		if (nbPrinters > 1 || canDisplayChangePrinter) {
			changePrinter.setVisibility(View.VISIBLE);
			changePrinter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SwitchDevicePopup.PaymentDevices.build().open(PopupPayDeviceActivity.this, new SwitchDevicePopup.ChangeDeviceListener<RCPaymentDevice>() {
						@Override
						public void onSelected(RCPaymentDevice object) {
							// Both callbacks apply the choice and redraw with the same captured
							// list; the list is not fetched again.
							if (object != null) {
								updatePaymentDevice(object);
								//refresh ui
								affichePaymentDevices(devices);
							}
						}

						@Override
						public void onSet(RCPaymentDevice object) {
							if (object != null) {
								updatePaymentDevice(object);
								//refresh ui
								affichePaymentDevices(devices);
							}
						}
					});
				}
			});
			DisplayUtils.addRippleEffect(changePrinter);
		} else {
			// INVISIBLE keeps the button's layout space, and removing the listener stops stale
			// clicks.
			changePrinter.setVisibility(View.INVISIBLE);
			changePrinter.setOnClickListener(null);
		}
	}


	@Override
	protected void initListeners() {
		super.initListeners();
		// One listener handles both tapping the field and the keyboard action.
		PriceInputListener priceInputListener = new PriceInputListener();
		input.setOnClickListener(priceInputListener);
		input.setOnEditorActionListener(priceInputListener);

		btnAnnuler.setText(R.string.annuler_transaction);
		// Stays hidden until startExecuteUI shows it, and only for devices that can stop a
		// transaction.
		btnAnnuler.setVisibility(View.GONE);
		btnAnnuler.setOnClickListener(new LMOnClickListener(Log_User.Element.POPUP_PAYMENT_DEVICE_CLICK_ANNULER) {
			@Override
			public void onClickDone(View v) {
				onClickAnnuler();
			}
		});
	}

	/**
	 * A null device in connected-only mode stays null, and if no usable device exists the popup
	 * shows a configuration error and locks validation. Every other mode, including accepting
	 * neither, swaps in a virtual device.
	 */
	protected void updatePaymentDevice(RCPaymentDevice paymentDevice){
		this.paymentDevice = paymentDevice;
		if (paymentDevice == null) {
			boolean acceptConnecte = reglementMode.getAcceptConnecte();
			boolean acceptDeconnecte = reglementMode.getAcceptDeconnecte();
			if(acceptConnecte && !acceptDeconnecte){
				List<RCPaymentDevice> list = RCPaymentDevice.Utils.getPaymentDevicesUtilisables();
				if (list.isEmpty()) {
					MessagePopupNice.show(this, CommonsCore.getResourceString(this, R.string.erreur_config_payment_card, new Object[0]), CommonsCore.getResourceString(this, R.string.error, new Object[0]));
					lockValidate();
				}
			} else {
				this.paymentDevice = new RCPaymentDevice(new VirtualDevice());
			}
			// Disconnected-only mode leaves the label blank; any other mode says no terminal is
			// selected, even when a virtual device was swapped in.
			if(!acceptConnecte && acceptDeconnecte){
				terminal.setText("");
			} else {
				terminal.setText(R.string.aucun_terminal_selectionne);
			}
		} else {
			terminal.setText(paymentDevice.getName());
			terminal.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for confirmation, then asks the device to stop. popupAnnuler stays set while the
	 * question is open, so onResult and the terminal callbacks can close it.
	 */
	private void onClickAnnuler() {
		popupAnnuler = YesNoPopupNice.open(PopupPayDeviceActivity.this, getResources().getString(R.string.warning),
				getResources().getString(R.string.cb_confirm_cancel));
		popupAnnuler.hideTitle();
		popupAnnuler.setYesButtonText(getResources().getString(R.string.please_confirm));
		popupAnnuler.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
			@Override
			public void onPopupValidated(boolean isConfirmed) {
				if (isConfirmed) {
					hideButtonsManuelOuAnnuler();
					message.setText(getResources().getString(R.string.cb_cancellation));
					Log_Dev.reglement.d(getClass(), "onClickAnnuler", "Annulation depuis caisse");
					// The stop callback may run off the UI thread, so all view changes are posted
					// to it.
					paymentDevice.tryStopTransaction(new Runnable() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.btn_switch_printer).setVisibility(View.GONE);
									input.setFocusable(false);
									showValidateButton(false);
									showCloseButton(false);
									btnAnnuler.setVisibility(View.GONE);
									progress.setVisibility(View.INVISIBLE);
									// Clearing the flag lets a later back press finish at once.
									processingOperation = false;
									message.setVisibility(View.INVISIBLE);
									// A popup cannot be shown on an activity that is finishing or
									// destroyed; in that case nothing is shown.
									if(!getActivity().isFinishing() && !getActivity().isDestroyed()){
										MessagePopupNice.show(PopupPayDeviceActivity.this, CommonsCore.getResourceString(PopupPayDeviceActivity.this, R.string.error_comm_reboot, new Object[0]), getResources().getString(R.string.warning))
												.setOnDismissListener(new Runnable() {
													@Override
													public void run() {
														finish();
													}
												});
									}
								}
							});
						}
					});
				}
				// Reset after either answer, so a later terminal result does not take the
				// confirmation path.
				popupAnnuler = null;
			}
		});
	}

	/**
	 * Called when the terminal asks a question, wants a signature, pre-reads a card or returns a
	 * result, so the cancel question never sits over the terminal's own prompt.
	 */
	private void killPopupAnnuler(){
		if(popupAnnuler != null){
			popupAnnuler.close();
			popupAnnuler = null;
		}
	}

	protected void hideButtonsManuelOuAnnuler(){
		btnAnnuler.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only refunds are changed: the typed value is capped at the smaller of the original amount
	 * and the sale's maximum, then shown as negative. For example, with an amount of -30 and a
	 * maximum of 25, typing 40 gives -25, and typing 20 gives -20.
	 */
	private void formatInputIfCredit() {
		if (paymentOperation == PayCodes.PaymentOperation.CREDIT) {
			BigDecimal p = input.getPrice();
			BigDecimal montantMaxNonReglé = reglementMode.getMontantMaxForCurrentVente();
			// With no maximum, Integer.MAX_VALUE acts as the cap, so only the original amount
			// limits the refund.
			if(montantMaxNonReglé == null){
				montantMaxNonReglé = new BigDecimal(Integer.MAX_VALUE);
			}
			boolean sup = p.abs().compareTo(amount.abs()) > 0 || p.abs().compareTo(montantMaxNonReglé.abs()) > 0;
			if (sup) {
				Toast.makeText(getActivity(), getResources().getString(R.string.encaissement_montant_rembourser), Toast.LENGTH_LONG).show();
				// Picks whichever of the original amount and the maximum is smaller in absolute
				// value.
				p = (amount.abs().compareTo(montantMaxNonReglé.abs()) > 0) ? montantMaxNonReglé : amount;
			}
			// Makes the shown value negative whatever the user typed.
			p = p.compareTo(BigDecimal.ZERO) > 0 ? p.negate() : p;
			input.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(p));
		}
	}

	/**
	 * The check gets the absolute typed amount; its outcome comes back only through
	 * onCompleteNeedingListener.
	 */
	private void launchPaymentOperation() {
		CheckBeforeAdding.checkAddReglement(this, document, reglementMode, input.getPrice().abs(), onCompleteNeedingListener);
	}

	/**
	 * Nothing to add closes the popup, a payment to add starts the terminal, an unfinished check
	 * unlocks validation, and a returned identity is kept in the inherited field.
	 */
	CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener onCompleteNeedingListener = new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
		@Override
		public void onFinishWithNothingToAdd() {
			close();
		}

		@Override
		public void onFinishWithReglementToAdd() {
			startExecuteUI();
			startExecute();
		}

		@Override
		public void onNotFinished() {
			unlockValidate();
		}

		@Override
		public void onAddReglementIdentity(ReglementIdentity reglementIdentity) {
			PopupPayDeviceActivity.this.reglementIdentity = reglementIdentity;
		}
	};

	/**
	 * The progress spinner is hidden in manual mode, which is a missing or virtual device.
	 */
	protected void startExecuteUI() {
		input.setFocusable(false);
		showValidateButton(false);
		showCloseButton(false);
		btnAnnuler.setVisibility((paymentDevice != null && paymentDevice.canStopTransaction()) ? View.VISIBLE : View.GONE);
		progress.setVisibility(isManuel() ? View.GONE : View.VISIBLE);
		processingOperation = true;
		message.setText(getResources().getString(R.string.config_tpe_connexion));
	}

	/**
	 * Needs a non-null paymentDevice. The transaction carries the direction, the current seller
	 * ID, the amount in minor units, the currency, the ticket number and the extras; the terminal
	 * reports back to a new PaymentDeviceHandler.
	 */
	protected void startExecute() {
		log_kpi = new Log_Kpi.KpiTPE(paymentDevice.getName());
		// Converts the displayed price to minor units for the terminal: round to the currency's
		// decimal count, drop the sign, then shift by that count. Example with 2 decimals: -12.345
		// becomes 12.35, then 1235. The sign is not sent; the direction travels in
		// paymentOperation instead.
		long amt = input.getPrice().setScale(currency.getNbDecimals(), RoundingMode.HALF_UP).abs().movePointRight(currency.getNbDecimals()).longValue();
		paymentDevice.executeOperation(this, new PaymentDeviceHandler(), PaymentDevice.Operation.Transaction(paymentOperation, VendeurHolder.getCurrentID(),
				amt, currency.getRCCurrency(), ticketNbr, extras.toArray(new PaymentDevice.Extra[extras.size()])));
	}

	/**
	 * Only a success builds and stores a payment line; both outcomes go on to waitAndFinish. On
	 * failure operationResult may be null, and it is not read.
	 */
	protected void manageResponse(boolean success, OperationResult operationResult) {
		if (success) {
			Reglement reg = createAndManageReglement(operationResult);
			setReglementForFinish(reg);
		}
		waitAndFinish();
	}

	/**
	 * The amount comes from the terminal result and is re-signed by direction. The signature, both
	 * tickets and every result extra with a non-null value are copied onto the payment line.
	 */
	protected Reglement createAndManageReglement(OperationResult operationResult) {
		Log_Dev.tpe.d(getClass(), "createAndManageReglement", "Montant : " + operationResult.getMontant());
		BigDecimal mnt = getMontantForReglement(operationResult.getMontant());
		Reglement r = createReglement(operationResult, mnt);
		r.setExtra("signature", operationResult.getSignature());
		r.setExtra("ticket_client", operationResult.getTicketClient());
		r.setExtra("ticket_merchant", operationResult.getTicketMerchant());

		for (Map.Entry<String, String> entry : operationResult.getExtras().entrySet()) {
			if (entry.getValue() != null) {
				r.setExtra(entry.getKey(), entry.getValue());
			}
		}
		// The JSON dump is built only when tpe debug logging is on, and a conversion failure is
		// only logged.
		if (Log_Dev.tpe.d()) {
			try {
				JSONObject op = Utils.JSONUtils.mapToJSON(operationResult.getExtras());
				JSONObject reg = Utils.JSONUtils.mapToJSON(r.getExtras());
				Log_Dev.tpe.d(getClass(), "-- createAndManageReglement", op.toString() + "\r\n" + reg.toString());
			} catch (Exception e) {
				Log_Dev.tpe.d(getClass(), "-- createAndManageReglement", e.getMessage());
			}
		}
		return r;
	}

	/**
	 * Shows the terminal's text, sets the aborted title and finishes without a payment line.
	 */
	private void manageError(String message) {
		setMessage(message);
		setTitle(getResources().getString(R.string.transac_aborted));
		manageResponse(false, null);
	}

	/**
	 * A null message leaves the previous text on screen; the text is trimmed and rendered as HTML.
	 */
	protected void setMessage(String message) {
		if (message != null) {
			this.message.setText(Html.fromHtml(message.trim()));
		}
	}

	/**
	 * mnt is already signed by getMontantForReglement: negative for CREDIT, positive for DEBIT.
	 */
	protected abstract Reglement createReglement(OperationResult operationResult, BigDecimal mnt);

	/**
	 * The element logged when the user validates the amount.
	 */
	protected abstract Log_User.Element getElementOnClickValidate();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void validate() {
		if(!processingOperation) {
			// The connected-only mode with no usable device leaves paymentDevice null. That case
			// shows the same not-connected warning as a non-physical device.
			if (paymentDevice == null || (!paymentDevice.isPhysique() && !reglementMode.getAcceptDeconnecte())) {
				MessagePopupNice.show(this, getString(R.string.terminal_pas_connecte_pdv), getString(R.string.warning));
			} else {
				// The refund is capped before onStartTransaction reads the amount.
				formatInputIfCredit();
				if (onStartTransaction()) {
					launchPaymentOperation();
				}
			}
		}
	}

	/**
	 * Stores the displayed amount in amount and logs the click. An unreadable number shows a toast
	 * by the message view and returns false, so nothing is launched and the buttons stay as they
	 * were.
	 */
	protected boolean onStartTransaction() {
		try {
			amount = input.getPriceWithLMBDisplay();
			Log_User.logClick(getElementOnClickValidate(), paymentOperation.name(), input.getPrice().toPlainString());
			showValidateButton(false);
			findViewById(R.id.btn_switch_printer).setVisibility(View.GONE);
			return true;
		} catch (NumberFormatException e) {
			ToastPopup toast = new ToastPopup(this, getResources().getString(R.string.invalid_amt));
			toast.setToastPosition(UiUtils.getAbsoluteRight(message), UiUtils.getAbsoluteBottom(message));
			toast.show();
		}
		return false;
	}

	/**
	 * Also clears the running flag, so validate works again after an unfinished check.
	 */
	@Override
	protected void unlockValidate() {
		super.unlockValidate();
		processingOperation = false;
	}

	/**
	 * Hides the keyboard before the parent closes the popup.
	 */
	@Override
	public void close() {
		Log_User.logClick(Log_User.Element.POPUP_PAYMENT_DEVICE_CLICK_CLOSE);
		KeyboardUtils.hideKeyboard(this, input);
		super.close();
	}

	/**
	 * The caller's onActivityResult gets -3 when the request parameters could not be read.
	 */
	private void handleRequestParamsFailed() {
		setResult(-3);
		finishNoPaymentAdded();
	}

	@Override
	protected boolean executeOnBackPressed() {
		Log_User.logClick(Log_User.Element.POPUP_PAYMENT_DEVICE_CLICK_BACK, processingOperation);
		if (processingOperation) {
			if (paymentDevice != null && paymentDevice.canStopTransaction()) {
				onClickAnnuler();
			} else {
				YesNoPopupNice yesNoPopup = new YesNoPopupNice(getResources().getString(R.string.paycard_cancel_transaction), getResources().getString(R.string.cancel));
				yesNoPopup.setYesButtonText(getResources().getString(R.string.yes));
				yesNoPopup.setNoButtonText(getResources().getString(R.string.no));
				yesNoPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
					@Override
					public void onPopupValidated(boolean isConfirmed) {
						Log_User.logClick(Log_User.Element.POPUP_PAYMENT_DEVICE_VALIDATE_BACK, isConfirmed);
						if (isConfirmed) {
							finishNoPaymentAdded();
						}
					}
				});
				yesNoPopup.show(PopupPayDeviceActivity.this);
			}
		} else {
			finishNoPaymentAdded();
		}
		return true;
	}

	/**
	 * Hiding the cancel button is posted to the UI thread because this can be reached from
	 * terminal callbacks.
	 */
	@Override
	protected void waitAndFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideButtonsManuelOuAnnuler();
			}
		});
		super.waitAndFinish();
	}

	@Override
	public void onDestroy() {
		// Clears the keep-screen-on flag that fillContent set.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * Called after every keyboard action on the amount field; it does nothing here.
	 */
	protected void inputLoseFocus() {

	}

	//GESTION DES TOUCHES ENTER
	private class PriceInputListener implements TextView.OnEditorActionListener, View.OnClickListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			input.clearFocus();
			KeyboardUtils.hideKeyboard(getActivity());
			if (KeyboardUtils.pressedEnter(actionId, event)) {
				formatInputIfCredit();
				if (KeyboardUtils.pressedEnterPhysical(event)) {
					validate();
				}
			}
			inputLoseFocus();
			return false;
		}

		@Override
		public void onClick(View v) {
			// The first tap clears the prefilled amount for typing. The listener is then removed,
			// so later taps keep what was typed.
			if(!processingOperation){
				input.setText("");
			}
			input.setOnClickListener(null);
		}
	}

	/**
	 * Sets test automation ids on the validate button and the amount field.
	 */
	private void initAppiumIds() {
		setValidateAppiumId(Appium.AppiumId.REGLEMENT_PAIMENT_CARTE_BANCAIRE_BUTTON_VALIDER);
		Appium.setId(input, Appium.AppiumId.REGLEMENT_PAIMENT_CARTE_BANCAIRE_MONTANT);
	}

	/**
	 * Gets the terminal's callbacks and shows their popups on this activity.
	 */
	protected class PaymentDeviceHandler extends AddTPEProcess.DefaultUI {

		public PaymentDeviceHandler() {
			super(PopupPayDeviceActivity.this);
		}

		@Override
		public void onDisplayMessage(Object msg) {
			String msgString = PaymentDevice.translateMessage(getContext(), msg);
			if (log_kpi != null) {
				log_kpi.setMessage(msgString);
				log_kpi.end();
			}
			PopupPayDeviceActivity.this.setMessage(msgString);
		}

		@Override
		public void onInput(final String title, final String[] subTitles, final String[] defaultValues, final Integer[] inputType, final PaymentDevice.Result<String[]> results) {
			MultiInputPopupNice multiInputPopupNice = new MultiInputPopupNice("", subTitles.length);
			multiInputPopupNice.setCancelable(false);
			multiInputPopupNice.setDefaultValue(defaultValues);
			multiInputPopupNice.setHint(subTitles);
			multiInputPopupNice.setMessage(title);
			multiInputPopupNice.setHintAsInputName(true);
			multiInputPopupNice.setInputType(inputType);
			multiInputPopupNice.setOnValidateListener(new MultiInputPopupNice.OnInputPopupValidatedListener() {
				@Override
				public boolean onValidated(String... values) {
					results.run(values);
					return true;
				}
			});
			multiInputPopupNice.show(PopupPayDeviceActivity.this);
		}

		@Override
		public void onQuestion(final String title, String yesLabel, final String noLabel, final PaymentDevice.Result<Boolean> result) {
			killPopupAnnuler();
			YesNoPopupNice questionPopup = new YesNoPopupNice(title, "");
			questionPopup.setCancellable(false);
			questionPopup.setYesButtonText(yesLabel);
			questionPopup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
				@Override
				public void onPopupValidated(boolean isConfirmed) {
					result.run(isConfirmed);
				}
			});
			questionPopup.setOnCloseListener(new Runnable() {
				@Override
				public void run() {
					result.cancel();
				}
			});
			if (StringUtils.isNotBlank(noLabel)) {
				questionPopup.setNoButtonText(noLabel);
			} else {
				questionPopup.hideNoButton();
			}
			questionPopup.show(PopupPayDeviceActivity.this);
		}

		@Override
		public void onSignature(final PaymentDevice.Result<String> imageB64) {
			killPopupAnnuler();
			SignaturePopup signaturePopup = new SignaturePopup(PopupPayDeviceActivity.this, false, new SignaturePopup.OnSignatureValidated() {
				@Override
				public void onSignatureValidated(Bitmap imBitmap) {
					ByteArrayOutputStream signature = new ByteArrayOutputStream();
					imBitmap.compress(Bitmap.CompressFormat.PNG, 0, signature);
					String sig = new String(Base64.encode(signature.toByteArray(), Base64.NO_WRAP));
					imageB64.run(sig);
				}
			});
			signaturePopup.show();
		}

		@Override
		public void onPrelecture(TpeHandler.IPrelecture prelectureReceived) {
			killPopupAnnuler();
			Utils.ThreadUtils.createAndStart(PopupPayDeviceActivity.class, "onPrelecture", new Runnable() {
				private void handleClient() {
					final String numFid = prelectureReceived.getNumFid();
					final String carteCOF = prelectureReceived.getDF71();
					if (StringUtils.isBlank(numFid)) {
						return;
					}
					final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(PopupPayDeviceActivity.this);
					progressHUD.showTest(activity, false, activity.getString(R.string.recherche_du_client));
					// The client lookup outcomes shown call release on the lock; the progress
					// indicator is dismissed once start returns.
					LockableObject.start(new LockableObject.ILocked() {
						@Override
						public void run(final LockableObject lockTask) {
							GLClientByCarte.get(activity, numFid, carteCOF, new LMBHttpRequestNew.SearchClientListener() {
								@Override
								public void onDummyClient(Client client, LMBHttpRequestNew.Origine origine) {
									client.selectForCurrentVente();
									lockTask.release();
								}

								@Override
								public void onNotFound(String message) {
									RCToast.makeText(getActivity(), getResources().getString(R.string.aucun_client_associe));
									lockTask.release();
								}

								@Override
								public void onClientFound(final Client c) {
									// A client from another brand who is not an RH client is
									// replaced by a dummy client built from the loyalty number.
									final Client clientToSet = c.isFromThisEnseigne() || ((GLClient) c).isClientRH() ? c : GLClientByCarte.instanciateDummyClient(numFid);
									ListenerUtils.setClientForCurrentVente(activity, clientToSet, new ListenerUtils.SelectClientListener() {
										@Override
										public void onSuccess() {
											lockTask.release();
										}

										@Override
										public void onError(LMDocument.ResultSetClient result) {
											lockTask.release();
										}
									});
								}

								@Override
								public void onAfficheMessage(String message) {
									RCToast.makeText(getActivity(), message);
								}
							});
						}
					});
					progressHUD.dismiss();
				}

				// Applies the marketing effects for the card type and marks every available
				// Cofinoga code as used while adding it to the terminal's credit codes.
				private void handleCardType() {
					BigDecimal montantCurrentVente = DocHolder.getInstance().getMontant();
					CardType cardType = prelectureReceived.getCardType();
					AMApplicationResult amApplicationResult = AnimationMarketingVenteEffect.checkPaymentTypeCardEffects(getActivity(), cardType);

					List<CodeCofinoga> listCodesCofinogas = AnimationMarketingVenteEffect.getAvailableCodeCofinoga();
					for (CodeCofinoga codeCofinoga : listCodesCofinogas) {
						codeCofinoga.setUsed();
						prelectureReceived.addCodeCredit(RCTpe.buildCodeCreditCofinoga(codeCofinoga.ref, codeCofinoga.lib));
					}

					if (amApplicationResult.advantageApplied) {
						// If the effects changed the sale total, the user is told that an
						// advantage was applied.
						if (!montantCurrentVente.equals(DocHolder.getInstance().getMontant())) {
							new MessagePopupNice(activity.getResources().getString(R.string.avantage_applique), "").show(activity);
						}
						BigDecimal montantOperationPayment = input.getPrice();
						BigDecimal montantMaxForPayment = DocHolder.getInstance().getToPayValue();
						// If the amount now exceeds what is left to pay, both the terminal amount
						// and the field are lowered to it. For example, 50 typed with 45 left
						// becomes 45. The field update is posted to the main looper because this
						// runs on a worker thread.
						if (montantOperationPayment.abs().compareTo(montantMaxForPayment.abs()) > 0) {
							amount = montantMaxForPayment;
							prelectureReceived.changeMontant(PaymentDevice.montantC3FromMontant(amount, Currency.EUR));
							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									input.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(amount));
								}
							});
						}
					}
				}

				@Override
				public void run() {
					if (!document.hasClient()) {
						handleClient();
					}
					handleCardType();
					prelectureReceived.end();
				}
			});
		}


		@Override
		public void onResult(final OperationResult result) {
			Log_Dev.tpe.d(PopupPayDeviceActivity.this.getClass(), "onResult", result.type.name());
			if (log_kpi != null) {
				log_kpi.setMessage(result.type.name());
				log_kpi.end();
			}

			if (result.type == OperationResult.Type.SUCCESS) {
				onDisplayMessage(getResources().getString(R.string.sys_accepted));
				// If the cancel question is open, it is closed and the accepted message is shown,
				// and the payment is handled only when that message is dismissed.
				if (popupAnnuler != null) {
					killPopupAnnuler();
					MessagePopupNice toastPopup = MessagePopupNice.show(PopupPayDeviceActivity.this, getResources().getString(R.string.sys_accepted_tpe), null);
					toastPopup.hideTitle();
					toastPopup.setOnDismissListener(new Runnable() {
						@Override
						public void run() {
							manageResponse(true, result);
						}
					});
				} else {
					manageResponse(true, result);
				}
			} else {
				// A failed or cancelled payment triggers the payment marketing check before the
				// error is shown.
				CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.paiement, "Annulation de paiement");
				if (popupAnnuler != null) {
					killPopupAnnuler();
					MessagePopupNice toastPopup = MessagePopupNice.show(PopupPayDeviceActivity.this, getResources().getString(R.string.transac_aborted), null);
					toastPopup.hideTitle();
					toastPopup.setOnDismissListener(new Runnable() {
						@Override
						public void run() {
							manageError(result.errorLabel);
						}
					});
				} else {
					manageError(result.errorLabel);
				}
			}
		}
	}

	/**
	 * The sign comes from the direction, not from the terminal. For example, 12.00 or -12.00 with
	 * CREDIT both give -12.00.
	 */
	protected BigDecimal getMontantForReglement(BigDecimal montant) {
		return paymentOperation == PayCodes.PaymentOperation.CREDIT ? montant.abs().negate() : montant.abs();
	}

	/**
	 * Manual means no device or a virtual one; startExecuteUI uses it to hide the spinner.
	 */
	protected boolean isManuel() {
		return paymentDevice == null || paymentDevice.get() instanceof VirtualDevice;
	}
}
