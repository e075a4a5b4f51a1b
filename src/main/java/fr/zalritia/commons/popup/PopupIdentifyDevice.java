package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.SelectPrinterProcess;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.wrappers.DeviceWrapper;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.tpe.utils.Utils;

import java.util.UUID;

import nfc.NFC;

/**
 * <b>Popup permettant d'identifier un appareil physique.</b>
 * <p>
 * Cette classe fournit une interface utilisateur multimodale pour la gestion des identifiants d'appareils.
 * Elle combine la lecture physique (NFC, Scan Code-Barres) et la génération logicielle (QR Code, Code-Barres)
 * pour lier un appareil physique (ex: Imprimante) à une entité logique.
 * </p>
 *
 * <p>
 * <b>Utilisation :</b>
 * <pre>
 * new PopupIdentifyDevice(activity, printer, true, (deviceIdentification) -> {
 *     // Identification réussie
 * }).show();
 * </pre>
 * </p>
 *
 * @see DeviceIdentification
 * @see fr.zalritia.core.printer.WithIdentification
 */
public class PopupIdentifyDevice implements BarCodeListener {

	protected Activity activity;
	private AlertDialog alertDialog;
	private DeviceIdentification.DeviceIdentificationType currentType;
	private NFC nfc;
	private LMBSVProgressHUD progressHUD;
	private DeviceIdentification deviceIdentification;
	private boolean withGeneration;

	private WithIdentification device;
	private scanPopupListener listener;

	/**
	 * <b>Interface de callback scanPopupListener.</b>
	 * <p>
	 * Doit être implémentée par la classe appelante pour être notifiée du succès de l'opération.
	 * </p>
	 */
	public interface scanPopupListener {
		/**
		 * <b>Callback de succès d'identification.</b>
		 * <p>
		 * Cette méthode est appelée après la lecture réussie d'un identifiant ou la validation
		 * d'une identification générée et imprimée avec succès.
		 * </p>
		 *
		 * @param deviceIdentification
		 *        L'objet contenant l'identifiant unique lu ou généré.
		 */
		void onIdentificationSuccess(DeviceIdentification deviceIdentification);
	}

	/**
	 * Initialise la popup d'identification avec capacité de génération.
	 * <p>
	 * Ce constructeur appelle {@link #PopupIdentifyDevice(Activity, WithIdentification, boolean, scanPopupListener)}
	 * en fixant {@code withGeneration} à {@code true}.
	 * </p>
	 *
	 * @param activity L'activité parente.
	 * @param device L'appareil cible à identifier.
	 * @param listener Le callback de succès.
	 */
	public PopupIdentifyDevice(Activity activity, WithIdentification device, scanPopupListener listener) {
		this(activity, device, true, listener);
	}

	/**
	 * Constructeur principal de la popup d'identification.
	 * <p>
	 * Permet de configurer si le mode de génération (QR Code / Code-Barres) est disponible ou non.
	 * Si {@code withGeneration} est faux, la popup s'affiche en mode "Scan uniquement".
	 * </p>
	 *
	 * @param activity L'activité parente.
	 * @param device L'appareil cible à identifier.
	 * @param withGeneration {@code true} pour afficher les options de création (et imprimer), {@code false} pour le mode scan uniquement.
	 * @param listener Le callback de succès.
	 */
	public PopupIdentifyDevice(Activity activity, WithIdentification device, boolean withGeneration, scanPopupListener listener) {
		// QR_CODE is the default type. A scan that arrives through ScannerUtils or the hidden
		// field before any scan button is pressed is recorded with this type.
		this.currentType = DeviceIdentification.DeviceIdentificationType.QR_CODE;
		this.activity = activity;
		this.device = device;
		this.listener = listener;
		this.withGeneration = withGeneration;
	}

	/**
	 * Affiche la boîte de dialogue sur l'interface utilisateur.
	 * <p>
	 * Gère l'inflating du layout XML, l'initialisation des écouteurs de clics,
	 * le démarrage du service de scan et du lecteur NFC.
	 * </p>
	 */
	public void show() {
		final LinearLayout popup_layout;
		if(CommonsCore.isTabMode()) {
			popup_layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.popup_identifiy_device, null, false);
		}
		else{
			popup_layout =  (LinearLayout) activity.getLayoutInflater().inflate(R.layout.p_popup_identify_device, null, false);
		}
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setView(popup_layout, 0, 0, 0, 0);

		// This popup is the barcode listener, so hardware scanner results go to onBarCodeScanned.
		final ScannerUtils sc = new ScannerUtils(this);
		sc.start(activity);

		View cancel = popup_layout.findViewById(R.id.popup_identify_device_cross);
		cancel.setOnClickListener((arg0) -> {
            Log_User.logClick(Log_User.Element.POPUP_IDENTIFY_DEVICE_CROSS);
            dismiss();
        });

		View identify_nfc = popup_layout.findViewById(R.id.identify_device_nfc);
		identify_nfc.setOnClickListener((arg0) -> {
            Log_User.logClick(Log_User.Element.POPUP_IDENTIFY_DEVICE_IDENTIFY_NFC);
            // Each NFC click replaces progressHUD. Only the last one created is dismissed when the
            // popup closes.
            progressHUD = new LMBSVProgressHUD(activity);
            progressHUD.showTest(activity,true);
        });

		View identify_scan = popup_layout.findViewById(R.id.identify_device_scan);
		identify_scan.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_IDENTIFY_DEVICE_SCAN_QR_CODE) {
			@Override
			public void performClick(View arg0) {
				currentType = DeviceIdentification.DeviceIdentificationType.QR_CODE;
				PopUpScanDevice scanDevice = new PopUpScanDevice(activity, PopupIdentifyDevice.this, currentType);
				scanDevice.createAlertDialog(activity).show();
			}
		});
		View identify_upc = popup_layout.findViewById(R.id.identify_device_scan_barcode);
		identify_upc.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_IDENTIFY_DEVICE_SCAN_BARCODE) {
			@Override
			public void performClick(View arg0) {
				currentType = DeviceIdentification.DeviceIdentificationType.CODE_BARRE;
				PopUpScanDevice scanDevice = new PopUpScanDevice(activity, PopupIdentifyDevice.this, currentType);
				scanDevice.createAlertDialog(activity).show();
			}
		});

		// Without generation, both generate buttons are hidden and get no listener.
		if(withGeneration) {
			View generate_qr = popup_layout.findViewById(R.id.popup_identify_device_generate_qrcode);
			generate_qr.setOnClickListener(onClickGenerateQRCode);

			View generate_barcode = popup_layout.findViewById(R.id.popup_identify_device_generate_barcode);
			generate_barcode.setOnClickListener(onClickGenerateBarcode);
		}
		else{
			popup_layout.findViewById(R.id.popup_identify_device_generate_qrcode).setVisibility(View.GONE);
			popup_layout.findViewById(R.id.popup_identify_device_generate_barcode).setVisibility(View.GONE);
		}

		NFC.setMessageOnCannotLaunchEnableNFC(CommonsCore.getResourceString(activity, R.string.nfc_disabled_Albert));
		// The activity must implement NFC.ActivityListenable, otherwise this cast throws
		// ClassCastException.
		nfc = NFC.start((NFC.ActivityListenable) this.activity, new ActivityListener(), new NFC.OnReceivedID() {
			@Override
			protected void run(String hexadecimalID) {
				DeviceIdentification deviceIdentification = new DeviceIdentification(hexadecimalID);
				// NFC reads always set the type to NFC, whatever currentType holds.
				device.setIdentificationType(DeviceIdentification.DeviceIdentificationType.NFC);
				device.setIdentification(deviceIdentification);
				listener.onIdentificationSuccess(deviceIdentification);
				dismiss();
			}
		});

		EditText dummyForScan = (EditText) popup_layout.findViewById(R.id.dummy_for_scan);
		dummyForScan.setOnEditorActionListener((view, actionId, event) -> {
			boolean handled = false;
			// Only a real key event (Enter, ACTION_DOWN) submits. This ignores null-event IME
			// actions and avoids a second submit on ACTION_UP.
			if((event != null) && // keyboard
					(event.getAction() == KeyEvent.ACTION_DOWN) &&
					(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
				PopupIdentifyDevice.this.onBarCodeScanned(view.getText().toString());
				// The field is cleared so the next scan does not append to the previous one.
				view.setText("");
				handled = true;
			}
			return handled;
		});
		// Focus is placed here so that keyboard-wedge scanner input lands in this field.
		dummyForScan.requestFocus();
		// This runs on every close path (cross, scan, NFC, generate), so NFC is always stopped
		// with the dialog.
		alertDialog.setOnDismissListener(dialog -> {
            if(progressHUD!=null){
                progressHUD.dismiss();
            }
            nfc.stop();
        });

		if(alertDialog.getWindow() != null){
			// The soft keyboard stays hidden even though the hidden field holds focus.
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		alertDialog.show();
	}

    /**
     * <b>Fermeture de la boîte de dialogue.</b>
     */
    private void dismiss() {
		alertDialog.dismiss();
	}

    /**
     * Génère un identifiant unique pour l'appareil.
     * <p>
     * La méthode génère une chaîne de caractères structurée selon le format QR Code ou Code-Barres
     * (composée notamment d'éléments UUID, de l'ID caisse et de l'ID objet), puis lance l'impression
     * via l'appareil lui-même s'il s'agit d'une imprimante, sinon via la sélection d'une imprimante.
     * </p>
     *
     * @param deviceIdentificationType Le type d'identifiant à générer (QR Code ou Code-Barres).
     */
	public void generateIdentification (DeviceIdentification.DeviceIdentificationType deviceIdentificationType){
        // The popup is closed before the progress HUD is created. Any earlier HUD is dismissed
        // here, and the dismiss listener is replaced so that it only stops NFC and does not hide
        // the HUD made below.
        if(progressHUD!=null){
            progressHUD.dismiss();
        }
        alertDialog.setOnDismissListener(dialog -> nfc.stop());
        this.dismiss();
        String identificationString;
        // Dashes are stripped first, so every index below counts only the remaining characters.
        // For a standard 36-character UUID, 32 characters remain.
        String uuid = device.getUuid().replace("-", "");
        if(deviceIdentificationType == DeviceIdentification.DeviceIdentificationType.CODE_BARRE){
            String caisseId = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_ID);
            // Both ids are cut (to 4 and 6 characters) before padding, so each segment keeps a
            // fixed width even when the value is longer.
            caisseId = caisseId.substring(0, Math.min(caisseId.length(), 4));
            String deviceID = GetterUtil.getString(device.getIdObject());
            deviceID = deviceID.substring(0, Math.min(deviceID.length(), 6));
            // Barcode id layout: 3 UUID characters (indices 9 to 11), then the till id left-padded
            // to 4 with "0", then 5 random characters, then the object id left-padded to 6. With
            // caisseId "12" and object id "345", the result is "xxx" + "0012" + "rrrrr" +
            // "000345", which is 18 characters.
            identificationString = uuid.substring(9, 12) + Utils.StringUtils.leftPad(caisseId, 4, "0");
            // The first 5 characters of a random UUID string are always hex digits, because its
            // first group is 8 hex characters long.
            identificationString += UUID.randomUUID().toString().substring(0,5);
            identificationString += Utils.StringUtils.leftPad(deviceID, 6, "0");
            deviceIdentification = new DeviceIdentification(identificationString);
        }
        else{
            // QR id: everything from index 9 on. With 32 characters left after stripping dashes,
            // this is 23 characters.
            identificationString = uuid.substring(9);
            deviceIdentification = new DeviceIdentification(identificationString);
        }
        // The device is updated before printing. It keeps the new id even if the print later
        // fails, but the listener is only told on success.
        device.setIdentification(deviceIdentification);
        device.setIdentificationType(deviceIdentificationType);

        progressHUD = new LMBSVProgressHUD(activity);
        progressHUD.showInView();
        // A printer identifies itself by printing its own label. Any other device asks the user to
        // pick a printer.
        if(device instanceof LMBAbstractPrinter){
            RCSinglePrinterManager.Print((LMBAbstractPrinter) device, new DeviceWrapper(device, deviceIdentificationType), callback);
        }
        else {
            new SelectPrinterProcess(activity, printer -> {
                // A null printer means none was chosen or none is active. The HUD and the popup
                // are closed and no identification success is reported.
                if(printer == null){
                    RCToast.makeText(activity, activity.getString(R.string.aucune_imprimante_active), Toast.LENGTH_LONG);
					progressHUD.dismiss();
					PopupIdentifyDevice.this.dismiss();
                }
                else{
                    RCSinglePrinterManager.Print(printer, new DeviceWrapper(device, deviceIdentificationType), callback);
                }
            });
        }
    }

    /**
     * Shared by both print paths. onDone reports the deviceIdentification field, which is the
     * value set by the last generateIdentification call.
     */
    private final LMBPrintingCallback callback = new LMBPrintingCallback() {
        @Override
        public void onFailed(String message) {
            // On failure, only a toast is shown. The listener is not called.
            RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.printer_printing_echec), Toast.LENGTH_LONG);
            progressHUD.dismiss();
        }
        @Override
        public void onDone() {
            progressHUD.dismiss();
            listener.onIdentificationSuccess(deviceIdentification);
        }
    };

    /**
     * {@inheritDoc}
     * <p>
     * Déclenché lors de la réception d'une donnée depuis le module de scan.
     * Crée un objet {@link DeviceIdentification} et le transmet au listener.
     * </p>
     */
    @Override
    public void onBarCodeScanned(String barcode) {
        DeviceIdentification identification = new DeviceIdentification(barcode);
        // The type comes from the last scan button pressed, or from the QR_CODE default.
        device.setIdentificationType(currentType);
        device.setIdentification(identification);
        listener.onIdentificationSuccess(identification);
        dismiss();
    }

    private final View.OnClickListener onClickGenerateBarcode = v -> {
		Log_User.logClick(Log_User.Element.POPUP_IDENTIFY_DEVICE_CLICK_GENERATE_BARCODE);
		generateIdentification(DeviceIdentification.DeviceIdentificationType.CODE_BARRE);
	};

	private final View.OnClickListener onClickGenerateQRCode = v -> {
		Log_User.logClick(Log_User.Element.POPUP_IDENTIFY_DEVICE_CLICK_GENERATE_QR_CODE);
		generateIdentification(DeviceIdentification.DeviceIdentificationType.QR_CODE);
	};
}
