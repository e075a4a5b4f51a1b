/*
 * Drives an Ingenico payment terminal by passing most work to one protocol delegate held in the
 * ingenico field. That delegate is built from the saved "protocole" JSON value or from the type
 * picked in the configuration choice dialog. Pairing, USB lookup, connection, transactions,
 * initialisation, stop, release and serialisation go to the delegate when one is set. Otherwise
 * they fall back to the parent behaviour, or report that the terminal is not paired. Cheque
 * control, Alipay, WeChat, Prosodie, pre-reading and the extra menu options are available only
 * when the delegate is an IngenicoC3. The options list is rebuilt each time the delegate changes.
 */
package fr.zalritia.tpe.ingenico;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.util.Pair;

import com.alnolix.fr.jc3api.JC3ApiVersionAndroid;
import com.alnolix.fr.jc3api.pclutils.PclUtilsUsbCompanion;

import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.operationResult.OnControleChequeResult;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;
import fr.zalritia.tpe.utils.logging.Log_User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IngenicoDevice extends PaymentDevice {

	/**
	 * Shared by all instances and keyed by UsbDevice.toString(). A failed lookup is stored as ""
	 * so it is not queried again while the class stays loaded.
	 */
	private static HashMap<String, String> companionsName = new HashMap<String, String>();
	/**
	 * Stays null until constructJSONObject or a configuration choice sets it. Every null check
	 * below depends on this.
	 */
	private Ingenico ingenico;

	public IngenicoDevice() {
		super(PaymentDeviceType.INGENICO);
	}

	@Override
	public void constructUSB(UsbDevice device) {
		// getCompanionName runs twice here. The second call is answered from the static cache, so
		// the PCL lookup happens at most once per device string.
		super.construct(
				new Connection.CheckConnectionUSB(getCompanionName(device), device.getDeviceName()),
				getCompanionName(device));
		deviceName = device.getProductName();
		this.usbDevice = device;
	}

	@Override
	public void constructJSONObject(JSONObject object) {
		super.constructJSONObject(object);
		// The protocol tests are case-insensitive substring checks taken in order, so the first
		// match wins. For example, a value containing both "c3" and "pcl" picks C3.
		if (isPhysique()) {
			String typeIngenico = Utils.JSONUtils.getString(object, "protocole", "");
			if (typeIngenico.toLowerCase().contains("C3".toLowerCase())) {
				// An existing delegate of the same C3 or Concert type is updated in place rather
				// than rebuilt. An existing PCL delegate is kept without an update, and Monetico
				// is always rebuilt.
				if (ingenico != null && ingenico instanceof IngenicoC3) {
					ingenico.updateJSON(object);
				} else {
					ingenico = new IngenicoC3(this, object);
				}
			} else if (typeIngenico.toLowerCase().contains("PCL".toLowerCase())) {
				if (ingenico == null || !(ingenico instanceof IngenicoPCL)) {
					ingenico = new IngenicoPCL(this, object);
				}
			} else if (typeIngenico.toLowerCase().contains("MONETICO".toLowerCase())) {
				ingenico = new MoneticoPCL(this, object);
			} else if (typeIngenico.toLowerCase().contains(IngenicoConcertV2.TYPE.toLowerCase())) {
				if (ingenico != null && ingenico instanceof IngenicoConcertV2) {
					ingenico.updateJSON(object);
				} else {
					ingenico = new IngenicoConcertV2(this, object);
				}
			} else if (typeIngenico.toLowerCase().contains(IngenicoConcertV3.TYPE.toLowerCase())) {
				if (ingenico != null && ingenico instanceof IngenicoConcertV3) {
					ingenico.updateJSON(object);
				} else {
					ingenico = new IngenicoConcertV3(this, object);
				}
			}

			// A C3 delegate loaded from JSON with no explicit "controler_cheque" key turns cheque
			// control on.
			if (ingenico instanceof IngenicoC3 && !object.has("controler_cheque")) {
				controlerCheque = true;
			}

			// An empty or unknown protocol falls back to C3. This comes after the cheque check, so
			// the fallback does not switch cheque control on.
			if (ingenico == null) {
				ingenico = new IngenicoC3(this, object);
			}
		}
		// Rebuilt after the delegate is chosen, because createOptions adds the C3 menu only when
		// the delegate is an IngenicoC3.
		options = createOptions();
	}

	@Override
	protected UsbDevice getUsbDevice(TpeHandler handler) {
		// Lookup order: the device passed to constructUSB, then the delegate's own search, then
		// the parent.
		if(usbDevice != null){
			return usbDevice;
		}else if(ingenico != null){
			return ingenico.getUsbDevice(handler);
		}
		return super.getUsbDevice(handler);
	}

	@Override
	public boolean needInitialisation() {
		return ingenico != null && ingenico.needInitialisation();
	}

	@Override
	protected void startCheckAppairage(final Runnable onCheckOK, final String caisse) {
		if (ingenico != null) {
			// The delegate's check runs first. The parent check runs only if the delegate calls
			// back, so a failed delegate check never reaches it.
			ingenico.checkAppairage(getHandler(), caisse, new Runnable() {
				@Override
				public void run() {
					IngenicoDevice.super.startCheckAppairage(onCheckOK, caisse);
				}
			});
		} else if (isEthernet()) {
			// With no delegate, an Ethernet terminal skips the pairing check and goes straight to
			// success.
			onCheckOK.run();
		} else {
			super.startCheckAppairage(onCheckOK, caisse);
		}
	}

	@Override
	protected void startTypeCheckAppairage(String caisse, Runnable runnable) {
		if (ingenico != null) {
			ingenico.typeCheckAppairage(getHandler(), runnable);
		} else {
			super.startTypeCheckAppairage(caisse, runnable);
		}
	}

	@Override
	protected boolean isCompatible(UsbDevice device) {
		if (ingenico != null) {
			return ingenico.isCompatible(device);
		} else {
			return super.isCompatible(device);
		}
	}

	@Override
	protected List<UsbDevice> getUsbDevices() {
		if (ingenico != null) {
			return ingenico.getUsbDevices();
		} else {
			return super.getUsbDevices();
		}
	}

	@Override
	protected void createConnection() {
		// With no delegate, the existing connection field is left unchanged.
		if (ingenico != null) {
			connection = ingenico.createConnection();
		}
	}

	@Override
	protected void startExecuteConfiguration(Activity activity, final String caisse) {
		// The constructor opens the type choice dialog and the rest happens in its callback, so
		// the instance itself is not kept.
		new Configuration(caisse);
	}

	@Override
	protected void startExecuteTransaction(Activity activity, final PayCodes.PaymentOperation operation, final long montant_centimes,
										   final Currency currency, final String caisse, final String reference, PaymentDevice.Extra... extras) {
		if (ingenico != null) {
			ingenico.startExecute(getHandler(), operation, montant_centimes, currency, caisse, reference, extras);
		} else {
			getHandler().error("Terminal non appairé");
		}
	}

	@Override
	public void startExecuteInitialisation(Activity activity, final String caisse) {
		if (ingenico != null) {
			ingenico.startInitialisation(getHandler(), caisse);
		} else {
			getHandler().error("Terminal non appairé");
		}
	}

	@Override
	public JSONObject toJSON() {
		JSONObject object = super.toJSON();
		// With no delegate, no "protocole" key is written, so only the parent's fields are saved.
		if (ingenico == null) {
			return object;
		}
		// Saving getType() here lets constructJSONObject rebuild the same delegate class on the
		// next load.
		Utils.JSONUtils.put(object, "protocole", ingenico.getType());
		return ingenico.toJSON(object);
	}

	@Override
	public boolean canStopTransaction() {
		return ingenico != null && ingenico.canStopTransaction();
	}

	@Override
	public void doStopTransaction() {
		if (ingenico != null) {
			ingenico.tryStopTransaction();
		}
	}

	@Override
	protected void abortAfterCardAcquisition(String session) {
		if (ingenico != null) {
			ingenico.abortAfterCardAcquisition(session);
		}
	}

	@Override
	public boolean isCarteRecuperableApresPaiement(CardType cardType) {
		return ingenico != null && ingenico instanceof IngenicoC3;
	}

	@Override
	protected void onReleased() {
		if (ingenico != null) {
			ingenico.release();
		}
	}

	@Override
	public void onDeleted() {
		super.onDeleted();
		if (ingenico != null) {
			ingenico.onDeleted();
		}
	}

	//------------------------------ Controle Cheque ------------------------------

	@Override
	public boolean hasControleCheque() {
		// Terminals whose name contains "ismp", in any case, are excluded from cheque control even
		// with a C3 delegate.
		return ingenico instanceof IngenicoC3 && !getName().toLowerCase().contains("ismp");
	}

	@Override
	public boolean hasAlipay() {
		return ingenico instanceof IngenicoC3;
	}

	@Override
	protected void startExecuteAlipay(Activity activity, PayCodes.PaymentOperation operation, long montant_centimes, Currency currency, String caisse, String reference, String operateur) {
		if (ingenico != null) {
			((IngenicoC3) ingenico).executeAlipay(getHandler(), operation, montant_centimes, currency, caisse, reference, operateur);
		} else {
			getHandler().error("Terminal non appairé");
		}
	}

	@Override
	public boolean hasWeChat() {
		return ingenico instanceof IngenicoC3;
	}

	@Override
	protected void startExecuteWeChat(Activity activity, PayCodes.PaymentOperation operation, long montant_centimes, Currency currency, String caisse, String reference, String operateur) {
		if (ingenico != null) {
			((IngenicoC3) ingenico).executeWeChat(getHandler(), operation, montant_centimes, currency, caisse, reference, operateur);
		} else {
			getHandler().error("Terminal non appairé");
		}
	}

	@Override
	public boolean hasProsodie() {
		return ingenico instanceof IngenicoC3;
	}

	@Override
	protected void startExecuteProsodie(Activity activity, PayCodes.PaymentOperation operation, long montant, String caisse, String reference) {
		if (ingenico instanceof IngenicoC3) {
			((IngenicoC3) ingenico).executeProsodie(getHandler(), operation, montant, caisse, reference);
		} else {
			getHandler().error(Utils.getString(getHandler().getContext(), R.string.tpe_not_compatbile));
		}
	}

	@Override
	protected void startExecuteProsodieDemat(Activity activity, PayCodes.PaymentOperation operation, long montant, String caisse, String reference, String operateur) {
		if (ingenico instanceof IngenicoC3) {
			((IngenicoC3) ingenico).executeProsodieDemat(getHandler(), operation, montant, caisse, reference, operateur);
		} else {
			getHandler().error(Utils.getString(getHandler().getContext(), R.string.tpe_not_compatbile));
		}
	}

	@Override
	protected void startExecuteProsodieActivationCarte(Activity activity, long montant, String caisse, String reference, boolean controler_valeur) {
		if (ingenico instanceof IngenicoC3) {
			((IngenicoC3) ingenico).executeProsodieActivationCarte(getHandler(), montant, caisse, reference, controler_valeur);
		} else {
			getHandler().error(Utils.getString(getHandler().getContext(), R.string.tpe_not_compatbile));
		}
	}

	@Override
	protected void startExecuteProsodieActivationCoffretCadeau(Activity activity, long montant, String caisse, String reference, String codePin, String controlePin) {
		if (ingenico instanceof IngenicoC3) {
			((IngenicoC3) ingenico).executeProsodieActivationCoffretCadeau(getHandler(), montant, caisse, reference, codePin, controlePin);
		} else {
			getHandler().error(Utils.getString(getHandler().getContext(), R.string.tpe_not_compatbile));
		}
	}

	@Override
	protected void startExecuteProsodieConsultation(Activity activity, String caisse, String reference) {
		if (ingenico instanceof IngenicoC3) {
			((IngenicoC3) ingenico).executeProsodieConsultation(getHandler(), caisse, reference);
		} else {
			getHandler().error("Terminal incompatible");
		}
	}

	@Override
	public void startExecuteControleCheque(Activity activity, String reference, long montant, Currency currency, String num_cheque) {
		if (ingenico instanceof IngenicoC3) {
			((IngenicoC3) ingenico).executeControleCheque(getHandler(), reference, montant, currency, num_cheque);
		} else {
			getHandler().error(getString(R.string.tpe_not_compatbile));
		}
	}

	@Override
	public OnControleChequeResult.ControleCheque getControleCheque(OperationResult res) {
		if (ingenico instanceof IngenicoC3) {
			return ((IngenicoC3) ingenico).getControleCheque(res);
		}
		// Any non-C3 delegate, or none at all, always reports the DEGRADE cheque state.
		return OnControleChequeResult.ControleCheque.DEGRADE;
	}

	@Override
	public boolean hasCofinoga() {
		return ingenico instanceof IngenicoC3;
	}

	@Override
	public boolean hasGax() {
		return ingenico instanceof IngenicoC3;
	}

	@Override
	protected void startExecutePrelecture(Activity activity, final String caisse, boolean refresh, final TenderType type) {
		if (ingenico instanceof IngenicoC3) {
			((IngenicoC3) ingenico).executePrelecture(getHandler(), caisse, refresh, type);
		} else {
			getHandler().error(Utils.getString(getHandler().getContext(), R.string.tpe_not_compatbile));
		}
	}

	@Override
	protected Options createOptions() {
		// Assigns the field as well as returning it. A physical C3 device gains five menu entries
		// on top of the parent's options, and a new Options is created if the parent returned
		// null.
		options = super.createOptions();
		if (isPhysique()) {
			if (ingenico instanceof IngenicoC3) {
				if (options == null) {
					options = new Options();
				}
				final IngenicoC3 ingenicoBis = (IngenicoC3) ingenico;

				options.add(new Option(false, "Voir les applications") {
					@Override
					protected void startExecute(Activity activity, Object... params) {
						getHandler().question(Utils.StringUtils.join("<br/>",ingenicoBis.getSupportedCards()), "OK", null, new Result<Boolean>() {
							@Override
							public void run(Boolean bool) {
								getHandler().success(null);
							}
						});
					}
				});

				options.add(new Option(false, "Vérifier les transactions") {
					@Override
					protected void startExecute(Activity activity, Object... params) {
						getHandler().displayMessage("Connexion au terminal...");
						ingenicoBis.executeOperationTransactionsOffline(getHandler());
					}
				});

				options.add(new Option(false, "Édition simple") {
					@Override
					protected void startExecute(Activity activity, Object... params) {
						// Defaults to "1" when no parameter is given or the first one is not a
						// String. The caught index or cast exception leaves the default in place.
						String val = "1";
						try {
							val = (String) params[0];
						} catch (Exception e) {
						}
						ingenicoBis.editionSimple(getHandler(), val);
					}
				});

				options.add(new Option(false, "Édition complète") {
					@Override
					protected void startExecute(Activity activity, Object... params) {
						String val = "1";
						try {
							val = (String) params[0];
						} catch (Exception e) {
						}
						ingenicoBis.editionComplete(getHandler(), val);
					}
				});
				options.add(new Option(false, "Informations sur le terminal") {
					@Override
					protected void startExecute(Activity activity, Object... params) {
						String infos = "";
						// Reports the versions of the JC3, PCL and C3 driver libraries bundled
						// with the app, not values read from the terminal.
						String version = JC3ApiVersionAndroid.getVersion();
						String versionPcl = JC3ApiVersionAndroid.getPclVersion();
						String versionDriver = JC3ApiVersionAndroid.getC3DriverVersion();

						infos += "Version JC3 : " + version + "\n<br/>";
						infos += "Version PCL : " + versionPcl + "\n<br/>";
						infos += "Version C3Driver : " + versionDriver + "\n<br/>";
						getHandler().question(infos, "OK", null, new Result<Boolean>() {
							@Override
							public void run(Boolean bool) {
								getHandler().success(PaymentDevice.Operation.TypeSuccess.CONFIGURATION);
							}
						});
					}
				});

				return options;
			}
		}

		return options;
	}

	@Override
	public List<Pair<String, String>> getInfosToDisplay() {
		List<Pair<String, String>> infos = super.getInfosToDisplay();
		if (ingenico != null && isPhysique()) {
			infos.addAll(ingenico.getInfosToDisplay());
		}
		return infos;
	}

	@Override
	protected void retroCompatibilite(JSONObject object) {
		super.retroCompatibilite(object);
		// Only JSON without an "ingenico_type" key is migrated. The checks run in sequence, so a
		// later match overwrites an earlier one. For example, a device_type containing both "C3"
		// and "PCL" ends up as "PCL", and "MONETICO" beats both.
		if (!object.has("ingenico_type")) {
			String type = Utils.JSONUtils.getString(object, "device_type");
			if (type.contains("C3")) {
				Utils.JSONUtils.put(object, "protocole", "C3");
			}
			if (type.contains("PCL")) {
				Utils.JSONUtils.put(object, "protocole", "PCL");
			}
			if (type.contains("MONETICO")) {
				Utils.JSONUtils.put(object, "protocole", "MONETICO");
			}
		}
	}

	/**
	 * Resolves the PCL companion name for a USB device, with results memoised in companionsName.
	 */
	public static String getCompanionName(final UsbDevice usbDevice) {
		String key = usbDevice.toString();
		if(companionsName.containsKey(key)){
			return companionsName.get(key);
		}
		// A null companion means the PCL utilities cannot map this USB device. Both outcomes are
		// cached under the same key.
		PclUtilsUsbCompanion pclUsbCompanion = IngenicoC3.getPclUtilsInterface().pclUtilsToUsbCompanion(usbDevice);
		if(pclUsbCompanion != null){
			String deviceName = pclUsbCompanion.getDeviceName();
			companionsName.put(key, deviceName);
			return deviceName;
		}else{
			// The Exception is built only to carry the message text into the log. It is not
			// thrown.
			String message = new Exception("Impossible de récupérer le terminal (PCL off sur le terminal ?)").getMessage();
			Log_Dev.e(IngenicoDevice.class, "getCompanionName", message + "\n" + key);
			companionsName.put(key, "");
			return "";
		}
	}

	@Override
	public boolean hasPrinter() {
		return false;
	}

	private class Configuration {

		private Configuration(final String caisse) {
			List<String> liste = new ArrayList<String>();
			liste.add("Ingénico C3");
			liste.add("Ingénico PCL");
			liste.add("Ingénico ConcertV2");
			liste.add("Ingénico ConcertV3");
			// Indexes 0 to 3 are fixed in every case. Monetico takes index 4 only on non-USB
			// links, which matches the final else branch in onChoice.
			if (!isUSB()) {
				liste.add("Monético PCL");
			}

			getHandler().choice(liste, false, new Result<Integer>() {
				@Override
				public void run(Integer result) {
					onChoice(result, caisse);
				}

				@Override
				public void cancel() {
					getHandler().error(null);
				}
			});
			getHandler().setCancelable(true);
		}

		/**
		 * Maps the dialog index to a delegate. Anything other than 0 to 3 becomes Monetico, so a
		 * new entry added to the list must also get its own branch here.
		 */
		private void onChoice(int result, String caisse) {
			if (result == 0) {
				Log_User.logClick(Log_User.Element.CONFIG_TPE_CONFIG_INGENICO_TYPE_SELECTED, "C3");
				// The display name is overwritten only for Ethernet C3, or for Ethernet or USB
				// PCL. Other links keep their current name.
				if (isEthernet()) {
					name = "Ingénico C3";
				}
				ingenico = new IngenicoC3(IngenicoDevice.this);
				// Choosing C3 always turns cheque control on, matching the default that applies
				// when loading from JSON.
				controlerCheque = true;
			} else if (result == 1) {
				Log_User.logClick(Log_User.Element.CONFIG_TPE_CONFIG_INGENICO_TYPE_SELECTED, "PCL");
				if (isEthernet() || isUSB()) {
					name = "Ingénico PCL";
				}
				ingenico = new IngenicoPCL(IngenicoDevice.this);
			} else if (result == 2) {
				Log_User.logClick(Log_User.Element.CONFIG_TPE_CONFIG_INGENICO_TYPE_SELECTED, "CONCERTV2");
				ingenico = new IngenicoConcertV2(IngenicoDevice.this);
			} else if (result == 3) {
				Log_User.logClick(Log_User.Element.CONFIG_TPE_CONFIG_INGENICO_TYPE_SELECTED, "CONCERTV3");
				ingenico = new IngenicoConcertV3(IngenicoDevice.this);
			} else {
				Log_User.logClick(Log_User.Element.CONFIG_TPE_CONFIG_INGENICO_TYPE_SELECTED, "MONETICO");
				ingenico = new MoneticoPCL(IngenicoDevice.this);
			}
			// Starts configuring the new delegate, then rebuilds the options so the C3 menu
			// appears or disappears to match the new type.
			ingenico.startConfiguration(getHandler(), caisse);

			options = createOptions();
		}

	}
}
