/*
 * Runs the interactive flow for adding a payment terminal. It starts from a five-button popup for
 * the Bluetooth, network, USB, built-in and not-connected paths. Each path narrows the choice
 * through radio popups (device, then terminal type) until startConfiguration builds a
 * PaymentDevice and runs its Configuration operation. TPEConfiguration receives the operation's
 * callbacks; on success it registers the device with RCTpe and hands an RCPaymentDevice to the
 * caller's AddTPEListener. AbstractUI and DefaultUI turn the terminal's prompts (input, question,
 * pin pad, choice, message) into popups. They keep at most one prompt popup open by closing the
 * others before showing a new one.
 */
package fr.zalritia.commons.utils;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.MultiInputPopupNice;
import fr.zalritia.commons.popup.communication.PinPadInputPopup;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.commons.popup.communication.SpinnerPopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.marketPlace.modules.ModuleNorvaTec;
import fr.zalritia.core.utils.UsbUtils;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.ingenico_es.IngenicoApiPayment;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.pax.PAXHolder;
import fr.zalritia.tpe.norvatec.NorvaTecDevice;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddTPEProcess {

	/**
	 * Entry point: only shows the connection-type chooser. Everything after that runs in popup
	 * callbacks, so this returns before any terminal is added.
	 */
	public static void AddTPEProcess(Activity activity, AddTPEListener listener){
		new PopupAddNewTPE(activity, listener).show();
	}

	/**
	 * Wraps a paired Bluetooth device for a RadioPopupNice, labelled by its name and identified by
	 * its hardware address. Every item reports id 0.
	 */
	private static Selectable tpvToSelectableItem(final BluetoothDevice device){
		return new DeviceSelectable() {
			@Override
			public String getAddress() {
				return device.getAddress();
			}

			@Override
			public String getLabel(Context context) {
				return device.getName();
			}

			@Override
			public BluetoothDevice getDevice() {
				return device;
			}

			@Override
			public long getId() {
				return 0;
			}
		};
	}

	/**
	 * Wraps a USB device for a RadioPopupNice, using its serial number as the address. Every item
	 * reports id 0.
	 */
	private static Selectable tpvToSelectableItem(final UsbDevice device){
		return new DeviceSelectable() {
			@Override
			public String getAddress() {
				return device.getSerialNumber();
			}

			@Override
			public String getLabel(Context context) {

				// Label is built as "product : deviceName(vendor)". For example, product "P",
				// device name "/dev/bus/usb/001/002" and vendor "V" give "P :
				// /dev/bus/usb/001/002(V)". A blank product drops the "P : " prefix, and a blank
				// vendor is appended as-is without brackets.
				String labelTpv = device.getProductName();
				String deviceName = device.getDeviceName();
				String vendorName = Utils.USBUtils.getVendorName(device);

				return (StringUtils.isBlank(labelTpv)?"":labelTpv+" : ") +deviceName+(StringUtils.isBlank(vendorName)?vendorName:"("+vendorName+")");
			}

			@Override
			public UsbDevice getDevice() {
				return device;
			}

			@Override
			public long getId() {
				return 0;
			}
		};
	}

	/**
	 * First popup of the flow: hides the base message, validate button and button bar, and shows
	 * instead the layout holding the five connection buttons.
	 */
	private static class PopupAddNewTPE extends MessagePopupNice {

		private Activity activity;
		private AddTPEListener listener;

		public PopupAddNewTPE(Activity activity, AddTPEListener listener) {
			super("", activity.getResources().getString(R.string.config_tpe_type_terminal_title));
			this.activity = activity;
			this.listener = listener;
		}

		public void show(){
			show(activity);
		}

		@Override
		protected void addAdditionalContent(Context context) {
			text.setVisibility(View.GONE);
			validate.setVisibility(View.GONE);
			containerButtons.setVisibility(View.GONE);

			// The tablet layout is chosen in tab mode, the other layout otherwise. Both must
			// define all five button ids used below, or findViewById returns null and initBouton
			// fails.
			View view = inflater.inflate(CommonsCore.isTabMode()? R.layout.popup_add_tpe_bluetooth_or_wifi:R.layout.p_popup_add_tpe_bluetooth_or_wifi, null);
			additionalContent.addView(view);

			ClickBluetoothOrWifi clickBluetoothOrWifi = new ClickBluetoothOrWifi();

			initBouton(view.findViewById(R.id.popup_add_tpe_btn_bluetooth), clickBluetoothOrWifi);
			initBouton(view.findViewById(R.id.popup_add_tpe_btn_wifi), clickBluetoothOrWifi);
			initBouton(view.findViewById(R.id.popup_add_tpe_btn_usb), clickBluetoothOrWifi);
			initBouton(view.findViewById(R.id.popup_add_tpe_btn_not_connected), clickBluetoothOrWifi);
			initBouton(view.findViewById(R.id.popup_add_tpe_btn_integre), clickBluetoothOrWifi);
		}

		/**
		 * The same listener handles both click and touch, so the press animation and the routing
		 * share one object.
		 */
		private void initBouton(View bt, ClickBluetoothOrWifi clickBluetoothOrWifi) {
			bt.setOnClickListener(clickBluetoothOrWifi);
			bt.setOnTouchListener(clickBluetoothOrWifi);
		}

		/**
		 * Routes each button id to its sub-flow and undoes the pressed scale set by onTouch.
		 */
		private class ClickBluetoothOrWifi implements View.OnClickListener, View.OnTouchListener {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.popup_add_tpe_btn_bluetooth){
					chooseBluetooth();
				}
				if(v.getId() == R.id.popup_add_tpe_btn_wifi){
					chooseWifi();
				}
				if(v.getId() == R.id.popup_add_tpe_btn_usb){
					chooseUSB();
				}
				if(v.getId() == R.id.popup_add_tpe_btn_integre){
					chooseIntegre();
				}
				if(v.getId() == R.id.popup_add_tpe_btn_not_connected){
					chooseNotConnected();
				}
				v.setScaleX(1);
				v.setScaleY(1);
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shrinks the button to 97% on press as visual feedback. Returning false lets the
				// view go on to dispatch the click to onClick.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setScaleX(0.97f);
					v.setScaleY(0.97f);
				}

				return false;
			}
		}

		/**
		 * Each choose method logs the click, opens the next popup of its path, then dismisses this
		 * chooser. The next popup is already shown by then, so the flow continues without the
		 * chooser.
		 */
		private void chooseBluetooth(){
			Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_CLICK_BLUETOOTH);
			addNewTPVBluetooth(activity, listener);
			dismiss();
		}

		private void chooseWifi(){
			Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_CLICK_NETWORK);
			addNewTPVWifi(activity, listener);
			dismiss();
		}

		private void chooseUSB(){
			Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_CLICK_USB);
			addNewTPVUSB(activity, listener);
			dismiss();
		}

		private void chooseIntegre(){
			Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_CLICK_INTEGRE);
			addNewTPVIntegre(activity, listener);
			dismiss();
		}

		private void chooseNotConnected(){
			Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_CLICK_NOT_CONNECTED);
			addNewTPVNotConnected(activity, listener);
			dismiss();
		}

		/**
		 * Bluetooth path: lists paired devices that are not already registered as payment devices,
		 * and offers a link to the system Bluetooth settings for pairing a new one.
		 */
		private static void addNewTPVBluetooth(Activity activity, AddTPEListener listener){
			// Makes sure paired_device.txt exists in the app files directory before the paired
			// devices are read.
			createPairedDevices(activity);

			final RadioPopupNice popup = new RadioPopupNice(activity.getResources().getString(R.string.choose_tpv), activity.getResources().getString(R.string.pair_new_tpv));
			for (BluetoothDevice bd: BluetoothUtils.getPairedDevices()) {
				// Devices whose address is already known to RCPaymentDevice are skipped, so the
				// same terminal cannot be added twice through this list.
				if(!RCPaymentDevice.Utils.alreadyExistsByAddress(bd.getAddress()))
					popup.addSelectableItem(tpvToSelectableItem(bd));
			}
			popup.setHorizontalButtons();
			popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
				@Override
				public void onChoiceDone(Selectable selectable) {
					// Items come from tpvToSelectableItem, so the cast to DeviceSelectable holds
					// for them.
					bluetoothDeviceSelected(activity, (DeviceSelectable) selectable, listener);
				}
			});
			popup.setOnClickOptionTextListener(new LMOnClickListener(Log_User.Element.CONFIG_TPE_ADD_CLICK_BLUETOOTH_APPAIRER) {
				@Override
				public void onClickDone(View v) {
					// The list popup is dismissed only when the settings screen could be opened.
					// If no activity handles that request, the exception is swallowed and the
					// popup stays open.
					try {
						BluetoothUtils.goToBluetoothParams(activity);
						popup.dismiss();
					}
					catch (ActivityNotFoundException e){}
				}
			});
			popup.show(activity);
		}

		/**
		 * Network path: offers the network-capable types and builds the chosen one with
		 * instanciateEthernet. EXAMPLE is added only when DebugHolder.AF.isMyTablette() is true.
		 */
		private static void addNewTPVWifi(Activity activity, AddTPEListener listener){

			List<PaymentDeviceType> pdt = new ArrayList<>();
			pdt.add(PaymentDeviceType.INGENICO);
			pdt.add(PaymentDeviceType.CONCERT);
			pdt.add(PaymentDeviceType.SYLAVEX);
			pdt.add(PaymentDeviceType.SMILE_AND_PAY);
			pdt.add(PaymentDeviceType.VERIFONE);
			pdt.add(PaymentDeviceType.PAY_PLUG);
			if(DebugHolder.AF.isMyTablette()){
				pdt.add(PaymentDeviceType.EXAMPLE);
			}
			askTpvType(activity, pdt, new OnTypeSelected() {
				@Override
				public void onSelected(PaymentDeviceType type) {
					Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_SELECTED_TPE_TYPE, type.name());
					startConfiguration(activity, type.instanciateEthernet(), listener);
				}
			});
		}

		/**
		 * Permet d'ajouter un TPE en USB :<br>
		 * Affiche la liste des devices USB connectés à la tablette dans un RadioPopupNice
		 *
		 * @see {@link AddTPEProcess#usbDeviceSelected(Activity, DeviceSelectable, AddTPEListener)}
		 * @param activity
		 * @param listener
		 */
		private static void addNewTPVUSB(Activity activity, AddTPEListener listener) {

			// Unlike the Bluetooth list, USB devices are not filtered against already registered
			// terminals.
			final RadioPopupNice popup = new RadioPopupNice(activity.getResources().getString(fr.zalritia.core.R.string.choose_tpv));
			for (UsbDevice usbDevice: Utils.USBUtils.getPairedDevices()) {
				popup.addSelectableItem(tpvToSelectableItem(usbDevice));
			}

			popup.setHorizontalButtons();
			popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
				@Override
				public void onChoiceDone(Selectable selectable) {
					usbDeviceSelected(activity, (DeviceSelectable) selectable, listener);
				}
			});
			popup.show(activity);
		}

		/**
		 * Built-in path: INGENICO_ES needs one more step to pick the payment app, while FAMOCO
		 * goes straight to configuration.
		 */
		private static void addNewTPVIntegre(final Activity activity, final AddTPEListener listener) {

			List<PaymentDeviceType> pdt = new ArrayList<>();
			pdt.add(PaymentDeviceType.INGENICO_ES);
			pdt.add(PaymentDeviceType.FAMOCO);
			askTpvType(activity, pdt, new OnTypeSelected() {
				@Override
				public void onSelected(final PaymentDeviceType type) {
					if(type.equals(PaymentDeviceType.INGENICO_ES)){
						final SpinnerPopupNice spinnerPopupNice = new SpinnerPopupNice<>(activity, "Choisir l'application de paiement utilisée",
								Arrays.asList(IngenicoApiPayment.PaymentApp.values()));
						spinnerPopupNice.setOnValidateListener(new SpinnerPopupNice.OnSpinnerPopupValidatedListener() {
							@Override
							public void onValidated() {
								// With no selection, nothing is configured and only a warning is
								// logged. The spinner popup's own behaviour decides whether it is
								// still visible.
								IngenicoApiPayment.PaymentApp selectedItem = (IngenicoApiPayment.PaymentApp) spinnerPopupNice.getSelectedItem();
								if(selectedItem != null) {
									// The chosen app is applied only if instanciateIntegre returns
									// an IngenicoApiPayment. Any other device is configured
									// without it.
									PaymentDevice pd = type.instanciateIntegre();
									if (pd instanceof IngenicoApiPayment) {
										((IngenicoApiPayment) pd).setPaymentApp(selectedItem);
									}
									startConfiguration(activity, pd, listener);
								}else{
									Log_Dev.tpe.w(getClass(), "addNewTPVIntegre.onSelected#onClose", "Aucune application de paiement choisit");
								}
							}
						});
						spinnerPopupNice.show();
					}else{
						startConfiguration(activity, type.instanciateIntegre(), listener);
					}
				}
			});
		}

		/**
		 * Not-connected path: the device is built with the plain instanciate and marked
		 * setPhysique(false) before configuration, so it is registered as a non-physical terminal.
		 */
		private static void addNewTPVNotConnected(Activity activity, AddTPEListener listener){
			List<PaymentDeviceType> pdt = new ArrayList<>();
			pdt.add(PaymentDeviceType.INGENICO);
			pdt.add(PaymentDeviceType.SYLAVEX);
			pdt.add(PaymentDeviceType.SMILE_AND_PAY);
			askTpvType(activity, pdt, new OnTypeSelected() {
				@Override
				public void onSelected(PaymentDeviceType type) {
					Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_SELECTED_TPE_TYPE, type.name());
					PaymentDevice paymentDevice = type.instanciate();
					paymentDevice.setPhysique(false);
					startConfiguration(activity, paymentDevice, listener);
				}
			});
		}

		/**
		 * Only creates the file when it is missing and never writes to it. A creation failure is
		 * logged and the Bluetooth flow goes on anyway.
		 */
		private static void createPairedDevices(Context context){
			String path = context.getFilesDir().getAbsolutePath();

			File file = new File(path + "/paired_device.txt");
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					LMBLog.exception("Exception", e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Operation listener that shows the terminal's free-text messages in one reusable
	 * MessagePopupNice, alongside the prompt popups inherited from AbstractUI.
	 */
	public static class DefaultUI extends AbstractUI implements OperationListener{

		private MessagePopupNice popup;
		/**
		 * When set, titles read "init_" with this device's name; when null, they use the generic
		 * configuration title. In the shown code only TPEAllInit.onNext assigns it.
		 */
		protected RCPaymentDevice device;

		public DefaultUI(Activity activity) {
			super(activity);
		}

		@Override
		public void onDisplayMessage(Object pMessage) {
			// The raw message object is turned into text by PaymentDevice.translateMessage before
			// display, and the message popup is shown without buttons.
			popupMessage(device==null? activity.getResources().getString(R.string.config_tpe_concert_title):activity.getString(R.string.init_, device.getName()), PaymentDevice.translateMessage(getContext(), pMessage), false);
		}

		@Override
		public void onInput(String message, String[] hint, String[] defaults, Integer[] inputType, PaymentDevice.Result<String[]> results) {
			// The popup is created with the empty/added title by AbstractUI and then retitled
			// here, so the device-based title wins.
			super.onInput(message, hint, defaults, inputType, results);
			if(popupMulti!=null) {
				popupMulti.setTitre(device == null ? activity.getResources().getString(R.string.config_tpe_concert_title) : activity.getString(R.string.init_, device.getName()));
			}
		}

		@Override
		public void onQuestion(String message, String yesLabel, String noLabel, PaymentDevice.Result<Boolean> result) {
			super.onQuestion(message, yesLabel, noLabel, result);
			if(popupYesNo!=null){
				popupYesNo.setTitle(device == null ? activity.getResources().getString(R.string.config_tpe_concert_title) : activity.getString(R.string.init_, device.getName()));
			}
		}

		/**
		 * Reuses one message popup: the first call creates and shows it, and later calls only
		 * update its title and text. Validating or closing it clears the field, so the next call
		 * builds a new popup. The last argument shows both the validate and close buttons; false
		 * leaves the user no way to close it.
		 */
		protected void popupMessage(String title, String message, boolean afficherXmoimemefor){
			// Nothing is shown once the activity is gone or finishing, so a late terminal message
			// cannot open a popup on a dead window.
			if(!checkContext()) {
				return;
			}
			if(popup == null) {
				popup = new MessagePopupNice(message, title);
				// Starts non-cancellable; setCancelable can relax this later while the popup is
				// alive.
				popup.setCancellable(false);
				popup.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener() {
					@Override
					public void onValidated() {
						popup = null;
					}
				});
				popup.setOnCloseListener(new MessagePopupNice.OnMessagePopupCloseListener() {
					@Override
					public void onClose() {
						popup = null;
					}
				});
				popup.show(activity);
			}else{
				popup.setTitle(title);
				popup.setMessage(message);
			}
			popup.showValidationButton(afficherXmoimemefor);
			popup.showCloseButton(afficherXmoimemefor);
		}

		/**
		 * Clears the keep-screen-on flag added by the AbstractUI constructor, then closes every
		 * open popup. Subclasses call this first and show their result popup afterwards, so that
		 * popup is not killed.
		 */
		@Override
		public void onResult(OperationResult pResult) {
			if(checkContext()){
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			killPopups();
		}

		@Override
		public void setCancelable(boolean cancelable) {
			if(popup!=null)
				popup.setCancellable(cancelable);
			super.setCancelable(cancelable);
		}

		@Override
		public void showLoading(boolean visible) {
			if(popup != null){
				popup.showLoading(visible);
			}
		}

		@Override
		protected void killPopups() {
			if(popup!=null){
				popup.dismiss();
				popup = null;
			}
			super.killPopups();
		}
	}

	/**
	 * Listener for the day's first initialisation across several terminals. Each onNext switches
	 * the title to the next device.
	 */
	public static class TPEAllInit extends DefaultUI implements RCPaymentDevice.FirstInitOfDay.InitialisationListener{

		public TPEAllInit(Activity activity) {
			super(activity);
		}

		@Override
		public void onNext(final RCPaymentDevice pPaymentDevice) {
			this.device = pPaymentDevice;
			// Posted to the main looper because popups must be built on the UI thread, and this
			// callback may arrive from another thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					popupMessage(activity.getString(R.string.init_, pPaymentDevice.getName()), "", false);
				}
			});
		}

		@Override
		public void onQuestion(String message, String yesLabel, String noLabel, final PaymentDevice.Result<Boolean> pResult) {
			super.onQuestion(message, yesLabel, noLabel, pResult);
			if(popupYesNo!=null){
				// Registers a Runnable validate listener that reports true to the terminal's
				// question.
				popupYesNo.setOnValidateListener(new Runnable() {
					@Override
					public void run() {
						pResult.run(true);
					}
				});
			}
		}
	}

	/**
	 * Shows the outcome of a terminal initialisation, releasing the device before the popup
	 * appears.
	 */
	public static class TPEInitialisation extends DefaultUI {

		/**
		 * This field hides DefaultUI.device. The title logic in DefaultUI reads the inherited
		 * field, not this one.
		 */
		private PaymentDevice device;

		public TPEInitialisation(Activity activity, PaymentDevice paymentDevice) {
			super(activity);
			this.device = paymentDevice;
		}

		@Override
		public void onResult(OperationResult pResult) {
			// Must run before popupMessage: the super call kills all popups, and running it after
			// would close the result popup.
			super.onResult(pResult);
			device.release();

			// Result popups show their buttons so the user can dismiss them. Any result type other
			// than SUCCESS, including non-error ones, shows the error title with errorLabel.
			if(pResult.type == OperationResult.Type.SUCCESS){
				popupMessage(activity.getResources().getString(R.string.config_tpe_concert_title), activity.getResources().getString(R.string.config_tpe_concert_success_title), true);
			}
			else{
				popupMessage(activity.getResources().getString(R.string.error), pResult.errorLabel, true);
			}
		}
	}

	/**
	 * Listener for the Configuration operation started by startConfiguration. It owns the new
	 * device and, on success, registers it and reports it to the caller.
	 */
	private static class TPEConfiguration extends DefaultUI {

		private AddTPEListener onValidated;
		/**
		 * This field hides DefaultUI.device, which stays null here unless it is set elsewhere.
		 */
		private PaymentDevice device;

		private TPEConfiguration(Activity activity, PaymentDevice paymentDevice, AddTPEListener onValidated) {
			super(activity);
			this.device = paymentDevice;
			this.onValidated = onValidated;
			// A NorvaTecDevice is given the client id and login of the smile_and_pay module, if
			// that module is present. Without it the device is configured without them.
			if(device instanceof NorvaTecDevice){
				ModuleNorvaTec sap = (ModuleNorvaTec) LMBModule.getModule(LMBModule.RefModules.smile_and_pay);
				if(sap!=null){
					((NorvaTecDevice) device).setParams(sap.getIdClient(), sap.getLogin());
				}
			}
		}

		@Override
		public void onResult(OperationResult pResult) {
			super.onResult(pResult);
			// Detaches this listener and releases the device before it is registered, so the
			// registered device carries no UI listener from this flow.
			device.setUIListener(null);
			device.release();

			if(pResult.type == OperationResult.Type.SUCCESS){
				// The check runs before addPaymentDevice, so an empty list means this is the first
				// usable terminal, and it becomes the favourite.
				if(RCPaymentDevice.Utils.getPaymentDevicesUtilisables().isEmpty()) {
					device.setFavori(activity,null);
				}
				RCTpe.addPaymentDevice(device);
				onValidated.addDevice(new RCPaymentDevice(device));
				popupMessage(activity.getResources().getString(R.string.config_tpe_concert_success_title), activity.getResources().getString(R.string.config_tpe_concert_success, RCCommons.getAppName(activity)), true);
			}
			// Only SUCCESS and ERROR show a popup; any other result type ends the flow with no
			// popup.
			if(pResult.type == OperationResult.Type.ERROR){
				popupMessage(activity.getResources().getString(R.string.config_tpe_concert_failure), pResult.errorLabel, true);
			}
		}
	}

	/**
	 * Callback given to AddTPEProcess: called once per successfully configured terminal, with a
	 * fresh RCPaymentDevice wrapping it.
	 */
	public static interface AddTPEListener {
		public void addDevice(RCPaymentDevice device);
	}

	/**
	 * Second step of the Bluetooth path: asks for the terminal type, then builds it from the
	 * chosen Bluetooth device.
	 */
	private static void bluetoothDeviceSelected(final Activity activity, final DeviceSelectable device, final AddTPEListener onValidated){

		Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_SELECTED_BLUETOOTH_DEVICE, device.getLabel(activity));

		List<PaymentDeviceType> pdt = new ArrayList<>();
		pdt.add(PaymentDeviceType.CONCERT);
		pdt.add(PaymentDeviceType.SMILE_AND_PAY);
		pdt.add(PaymentDeviceType.INGENICO);
		pdt.add(PaymentDeviceType.SYLAVEX);
		askTpvType(activity, pdt, new OnTypeSelected() {
			@Override
			public void onSelected(PaymentDeviceType type) {
				Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_SELECTED_TPE_TYPE, type.name());
				// The cast holds because the Bluetooth list only contains items from
				// tpvToSelectableItem(BluetoothDevice).
				startConfiguration(activity, type.instanciateBluetooth((BluetoothDevice) device.getDevice()), onValidated);
			}
		});
	}

	/**
	 * Second step of the USB path: without permission for the device, it requests permission and
	 * calls itself again once it is granted. The second run then takes the granted branch.
	 */
	private static void usbDeviceSelected(final Activity activity, final DeviceSelectable device, final AddTPEListener onValidated){

		Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_SELECTED_USB_DEVICE, device.getLabel(activity));

		final UsbDevice usbDevice = (UsbDevice) device.getDevice();
		boolean isAllowed =  Utils.USBUtils.getManager(activity).hasPermission(usbDevice);
		if(isAllowed) {
			List<PaymentDeviceType> pdt = new ArrayList<>();
			pdt.add(PaymentDeviceType.INGENICO);
			pdt.add(PaymentDeviceType.CONCERT);
			pdt.add(PaymentDeviceType.SYLAVEX);
			pdt.add(PaymentDeviceType.VERIFONE);
			// PAXESerie is offered only when PAXHolder reports an E-series unit.
			if(PAXHolder.getINSTANCE().isESerie()) pdt.add(PaymentDeviceType.PAXESerie);
			askTpvType(activity, pdt, new OnTypeSelected() {
				@Override
				public void onSelected(PaymentDeviceType type) {
					Log_User.logClick(Log_User.Element.CONFIG_TPE_ADD_SELECTED_TPE_TYPE, type.name());
					startConfiguration(activity, type.instanciateUSB(usbDevice), onValidated);
				}
			});
		}
		else{
			UsbUtils.askPermission(activity, usbDevice, new Utils.USBUtils.UsbReceiver.USBPermissionListener() {
				@Override
				public void onPermissionGranted() {
					usbDeviceSelected(activity, device, onValidated);
				}

				// Denial ends the flow silently, with no popup or log.
				@Override
				public void onPermissionDenied() {

				}
			});
		}
	}

	/**
	 * Common end of every path: a null device, which the instanciate methods can return, shows a
	 * "terminal not found" error. Otherwise the device is wrapped and its Configuration operation
	 * runs for the current seller id, with TPEConfiguration receiving the callbacks.
	 */
	private static void startConfiguration(Activity activity, PaymentDevice device, AddTPEListener listener){
		if(device == null){
			MessagePopupNice.show(activity, activity.getResources().getString(R.string.error_occur), activity.getString(R.string.terminal_introuvable));
		}
		else{
			RCPaymentDevice rcpd = new RCPaymentDevice(device);
			rcpd.executeOperation(activity, new TPEConfiguration(activity, device, listener),
					PaymentDevice.Operation.Configuration(VendeurHolder.getCurrentID()));
		}
	}

	/**
	 * Shows the given types as a radio list and calls onTypeSelected only for a valid choice. A
	 * selection that is not a PDSelectable, or has no type, is ignored.
	 */
	private static void askTpvType(Activity activity, List<PaymentDeviceType> pdts, final OnTypeSelected onTypeSelected) {
		final RadioPopupNice popup = new RadioPopupNice(activity.getResources().getString(R.string.tpv_type_chooser));
		for(PaymentDeviceType pdt : pdts){
			popup.addSelectableItem(new PDSelectable(pdt));
		}
		popup.setHorizontalButtons();
		popup.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
			@Override
			public void onChoiceDone(Selectable selectedItem) {
				PaymentDeviceType pdt = null;
				try {
					pdt = ((PDSelectable) selectedItem).getType();
				} catch (Exception e){}
				if(pdt != null)
					onTypeSelected.onSelected(pdt);
			}
		});
		popup.show(activity);
	}

	private interface OnTypeSelected {
		public void onSelected(PaymentDeviceType type);
	}

	private interface PaymentDeviceSelectable extends Selectable {
		PaymentDeviceType getType();

		@Override
		String getLabel(Context p_context);
	}

	/**
	 * Radio item for a terminal type, labelled by the type's getLibelle.
	 */
	private static class PDSelectable implements PaymentDeviceSelectable{

		private PaymentDeviceType type;

		public PDSelectable(PaymentDeviceType type) {
			this.type = type;
		}

		@Override
		public PaymentDeviceType getType() {
			return type;
		}

		@Override
		public long getId() {
			// The id is the enum constant's hash code, so ids differ between types within a run
			// but are not stable across runs.
			return type.hashCode();
		}

		@Override
		public String getLabel(Context p_context) {
			return type.getLibelle();
		}
	}

	/**
	 * Common base for the Bluetooth and USB list items, so the selection callbacks can read back
	 * the underlying device and its address.
	 */
	private abstract static class DeviceSelectable implements Selectable{
		public abstract Object getDevice();
		public abstract String getAddress();
	}


	/**
	 * Base operation listener that maps terminal prompts to popups. Each prompt method checks the
	 * activity, closes any open popup, then shows a new one, so at most one of the four prompt
	 * popups exists at a time.
	 */
	public abstract static class AbstractUI implements TpeHandler.UITpeListener{

		/**
		 * Title used by new input and question popups. It is empty until addTitre is called.
		 */
		private String titre="";

		protected YesNoPopupNice popupYesNo;
		protected Activity activity;
		protected MultiInputPopupNice popupMulti;
		protected PinPadInputPopup popupPinPad;
		protected RadioPopupNice popupRadio;

		public AbstractUI(Activity activity){
			this.activity = activity;
			// Keeps the screen on while the operation runs. DefaultUI.onResult clears the flag
			// again.
			if(activity!=null)
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		public void addTitre(String titre) {
			this.titre = titre;
		}

		@Override
		public void onInput(String message, String[] hint, String[] defaults, Integer[] inputType, final PaymentDevice.Result<String[]> results) {
			if(!checkContext()) {
				return;
			}
			killPopups();
			// One input field is created per hint, so hint, defaults and inputType are expected to
			// line up index by index.
			popupMulti = new MultiInputPopupNice(titre, hint.length);
			popupMulti.setHintAsInputName(true);
			popupMulti.setHint(hint);
			popupMulti.setDefaultValue(defaults);
			popupMulti.setInputType(inputType);
			popupMulti.setMessage(message);
			popupMulti.setOnValidateListener(new MultiInputPopupNice.OnInputPopupValidatedListener() {
				@Override
				public boolean onValidated(String... strings) {
					// Validation closes the popup and hands back the values in field order.
					// Closing without validating cancels the result.
					popupMulti.dismiss();
					results.run(strings);
					return false;
				}
			});
			popupMulti.setOnCloseListener(new MultiInputPopupNice.OnInputPopupCloseListener() {
				@Override
				public void onClose() {
					results.cancel();
				}
			});
			// If any default value is longer than 15 characters, the inputs are widened to 250.
			// Null defaults are skipped.
			for(String defaut : defaults){
				if(!(defaut==null) && defaut.length()>15){
					popupMulti.setInputWidth(250);
				}
			}
			popupMulti.show(activity);
		}

		@Override
		public void onQuestion(String message, String yesLabel, String noLabel, final PaymentDevice.Result<Boolean> result) {
			if(!checkContext()) {
				return;
			}
			killPopups();
			popupYesNo = new YesNoPopupNice(message, titre);
			popupYesNo.setCancellable(false);
			popupYesNo.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
				@Override
				public void onPopupValidated(boolean answer) {
					result.run(answer);
				}
			});
			popupYesNo.setOnCloseListener(new Runnable() {
				@Override
				public void run() {
					result.cancel();
				}
			});
			// A blank label hides its button. With both blank, the question can only end through
			// setCancelable or killPopups.
			if(StringUtils.isNotBlank(yesLabel)) {
				popupYesNo.setYesButtonText(yesLabel);
			}
			else{
				popupYesNo.hideYesButton();
			}
			if(StringUtils.isNotBlank(noLabel)) {
				popupYesNo.setNoButtonText(noLabel);
			}
			else{
				popupYesNo.hideNoButton();
			}
			popupYesNo.show(activity);
		}

		@Override
		public void onEditFile(String path, List<String> fileContent, PaymentDevice.Result<List<String>> editedFileConsumer) {
			// No editor is shown: the content is returned unchanged right away.
			editedFileConsumer.run(fileContent);
		}

		@Override
		public void onPinPad(String message, Integer inputType, boolean silent, boolean allowMinusOperator, boolean allowCommaOperator, final PaymentDevice.Result<String> consumer) {
			if (!checkContext()) {
				return;
			}
			killPopups();

			// Unlike the other prompts, no close listener is registered, so the consumer gets a
			// value only on validation.
			popupPinPad = PinPadInputPopup.open(activity, message);
			popupPinPad.setDirect(silent);
			popupPinPad.showMinus(allowMinusOperator);
			popupPinPad.showComma(allowCommaOperator);
			popupPinPad.setInputType(inputType);
			popupPinPad.setOnValidateListener(new PinPadInputPopup.OnPopupValidatedListener() {
				@Override
				public void onPopupValidated(String value) {
					consumer.run(value);
				}
			});
		}

		@Override
		public void onChoice(List choiceList, boolean cancelable, final PaymentDevice.Result<Integer> consumer) {
			if (!checkContext())
				return;
			killPopups();
			popupRadio = new RadioPopupNice(activity.getResources().getString(R.string.choose));
			popupRadio.setHorizontalButtons();
			popupRadio.setCancelable(cancelable);
			// The first entry is preselected, so validating without touching the list returns item
			// 0.
			popupRadio.setItemSelected(0);
			popupRadio.setList(choiceList);
			popupRadio.setOnValidateListener(new RadioPopupNice.OnPopupValidatedListener() {
				@Override
				public void onChoiceDone(Selectable item) {
					// The selected item's id, cast to int, is what goes back to the terminal, so
					// the entries' getId values must be what the terminal expects.
					consumer.run((int) item.getId());
				}
			});
			popupRadio.setOnCloseListener(new Runnable() {
				@Override
				public void run() {
					consumer.cancel();
				}
			});
			popupRadio.show(activity);
		}

		@Override
		public void onSignature(final PaymentDevice.Result<String> consumer) {
			if(!checkContext())
				return;
		}

		protected boolean checkContext(){
			// True only while the activity exists and is neither destroyed nor finishing. Every
			// prompt method returns early when this is false.
			return activity != null && !(activity.isDestroyed() || activity.isFinishing());
		}


		@Override
		public Context getContext() {
			// Returns the application context rather than the activity, so callers cannot use it
			// to show windows. It is null when there is no activity.
			if(activity!=null)
				return activity.getApplicationContext();
			return null;
		}

		/**
		 * Applies to whichever prompt popups are currently open; popups created later use their
		 * own defaults.
		 */
		@Override
		public void setCancelable(boolean cancelable) {
			if(popupYesNo!=null){
				popupYesNo.setCancellable(cancelable);
			}
			if(popupPinPad!=null){
				popupPinPad.setCancelable(cancelable);
			}
			if(popupRadio!=null){
				popupRadio.setCancelable(cancelable);
			}
			if(popupMulti!=null){
				popupMulti.setCancelable(cancelable);
			}
		}

		/**
		 * Closes and clears every open prompt popup. The null checks make repeated calls harmless.
		 */
		protected void killPopups(){
			if(popupYesNo!=null){
				popupYesNo.close();
				popupYesNo = null;
			}
			if(popupPinPad!=null){
				popupPinPad.close();
				popupPinPad = null;
			}
			if(popupRadio!=null){
				popupRadio.dismiss();
				popupRadio = null;
			}
			if(popupMulti!=null){
				popupMulti.dismiss();
				popupMulti = null;
			}
		}

		@Override
		public void dismiss() {
			killPopups();
		}
	}
}
