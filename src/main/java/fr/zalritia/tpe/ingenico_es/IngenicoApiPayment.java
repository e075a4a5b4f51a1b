/*
 * Drives payments and refunds through a separate payment service app by explicit Intent.
 * startCheckAppairage only checks that the service package is installed. onStartActivity sends a
 * PAYMENT or REFUND intent carrying the device id, payment app id, absolute amount, currency and
 * ticket id. onActivityResult maps the returned PaymentResponse parcel onto the handler's success
 * or error. The chosen PaymentApp is the only state beyond the parent's; toJSON saves it under
 * "payment_app" and constructJSONObject restores it.
 */
package fr.zalritia.tpe.ingenico_es;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceOutter;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONObject;

/**
 * Built-in terminal whose payments go through the Ingenico payment service installed on the
 * device (com.alnolix.emea.iberia.ingenicopaymentservice). The service forwards the request to the
 * payment application chosen at set-up and answers with a PaymentResponse parcel.
 */
public class IngenicoApiPayment extends PaymentDeviceOutter {

	/**
	 * The package check and the explicit intent target both use this name, and both actions are
	 * built from it by adding a suffix.
	 */
	public static final String SERVICE_PACKAGE = "com.alnolix.emea.iberia.ingenicopaymentservice";
	public static final String ACTION_PAYMENT = SERVICE_PACKAGE + ".PAYMENT";
	public static final String ACTION_REFUND = SERVICE_PACKAGE + ".REFUND";

	/**
	 * Keys of the extras put on the request; EXTRA_RESPONSE is the key of the parcel read back
	 * from the result intent.
	 */
	public static final String EXTRA_DEVICE_ID = "deviceId";
	public static final String EXTRA_PAYMENT_APP = "paymentApp";
	public static final String EXTRA_AMOUNT = "amount";
	public static final String EXTRA_CURRENCY_CODE = "currencyCode";
	public static final String EXTRA_TRANSACTION_ID = "transactionId";
	public static final String EXTRA_RESPONSE = "PaymentResponse";

	/** PaymentResult.TRANSACTION_ACCEPTED of the service library. */
	private static final int TRANSACTION_ACCEPTED = 100;
	/** PaymentStatus codes of the service library that mean the customer or a timeout stopped it. */
	private static final int TRANSACTION_CANCELLED_BY_USER = -1020;
	private static final int TRANSACTION_CANCELLED_DUE_TIMEOUT = -1021;
	/**
	 * Both denial statuses are shown as a refusal rather than as a failure with its code.
	 */
	private static final int TRANSACTION_DENIED_ONLINE = -1010;
	private static final int TRANSACTION_DENIED_OFFLINE = -1011;

	/**
	 * JSON key under which toJSON saves the enum name and constructJSONObject reads it back.
	 */
	private static final String PAYMENT_APP = "payment_app";

	/**
	 * Payment application that the service drives; id is the name the service knows it by.
	 */
	public enum PaymentApp {
		/**
		 * With a single constant, get resolves "INGENICO" through either the constant name or the
		 * id.
		 */
		INGENICO("Ingenico", "INGENICO");

		private final String libelle;
		private final String id;

		PaymentApp(String libelle, String id) {
			this.libelle = libelle;
			this.id = id;
		}

		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return libelle;
		}

		/**
		 * Matches either the constant name or the service id, ignoring case, so a saved name and a
		 * service id both resolve. Returns null when nothing matches, and constructJSONObject then
		 * keeps the current app.
		 */
		static PaymentApp get(String name) {
			for (PaymentApp app : values()) {
				if (app.name().equalsIgnoreCase(name) || app.id.equalsIgnoreCase(name)) {
					return app;
				}
			}
			return null;
		}
	}

	/**
	 * Defaults to INGENICO, so a device loaded from JSON without the key, or with an unknown
	 * value, still has an app id to send.
	 */
	private PaymentApp paymentApp = PaymentApp.INGENICO;

	public IngenicoApiPayment() {
		super(PaymentDeviceType.INGENICO_ES);
	}

	public PaymentApp getPaymentApp() {
		return paymentApp;
	}

	public void setPaymentApp(PaymentApp paymentApp) {
		this.paymentApp = paymentApp;
	}

	/**
	 * When the service is missing, the success runnable is not run and the handler gets the error
	 * instead.
	 */
	@Override
	protected void startCheckAppairage(Runnable successRunnable, String appairageId) {
		// Nothing to pair: the service only has to be installed.
		if (Utils.isPackageInstalled(fr.zalritia.tpe.RCTpe.getContext().getPackageManager(), SERVICE_PACKAGE)) {
			successRunnable.run();
		} else {
			getHandler().error("Le service de paiement Ingenico n'est pas installé sur l'appareil.");
		}
	}

	@Override
	protected void onStartActivity(Activity activity, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String ticketId) {
		// A CREDIT operation is sent as a refund; every other operation is sent as a payment.
		Intent intent = new Intent(paymentOperation == PayCodes.PaymentOperation.CREDIT ? ACTION_REFUND : ACTION_PAYMENT);
		intent.setPackage(SERVICE_PACKAGE);
		intent.putExtra(EXTRA_DEVICE_ID, getUUID());
		intent.putExtra(EXTRA_PAYMENT_APP, paymentApp.getId());
		// The service takes a positive amount in minor units; the action tells payment from refund.
		intent.putExtra(EXTRA_AMOUNT, Math.abs(montantC3));
		intent.putExtra(EXTRA_CURRENCY_CODE, currency.code);
		intent.putExtra(EXTRA_TRANSACTION_ID, ticketId);
		// Thrown when no activity answers the explicit intent, for example when the service was
		// removed after the installation check.
		try {
			activity.startActivityForResult(intent, REQUEST);
		} catch (ActivityNotFoundException e) {
			getHandler().error("Le service de paiement Ingenico n'est pas installé sur l'appareil.");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no data intent, RESULT_CANCELED is shown as a cancellation and any other result
		// code as a failure.
		if (data == null) {
			getHandler().error(getString(resultCode == Activity.RESULT_CANCELED ? R.string.sys_canceled : R.string.sys_failed));
			return;
		}
		Parcelable parcelable = data.getParcelableExtra(EXTRA_RESPONSE);
		if (parcelable == null) {
			getHandler().error(getString(R.string.sys_failed));
			return;
		}
		// Only result decides acceptance; status is consulted only to choose the error message
		// when result is not TRANSACTION_ACCEPTED.
		Response response = Response.read(parcelable);
		if (response.result == TRANSACTION_ACCEPTED) {
			// The response details are added to the handler's result before success is signalled,
			// so they are already there when success is handled.
			getHandler().getResult().addExtra("transactionType", response.transactionType);
			getHandler().getResult().addExtra("refundId", response.refundId);
			getHandler().getResult().addExtra("paymentApp", response.paymentApp);
			getHandler().getResult().addExtra("additionalData", response.additionalData);
			getHandler().success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
		} else if (response.status == TRANSACTION_CANCELLED_BY_USER || response.status == TRANSACTION_CANCELLED_DUE_TIMEOUT) {
			getHandler().error(getString(R.string.sys_canceled));
		} else if (response.status == TRANSACTION_DENIED_ONLINE || response.status == TRANSACTION_DENIED_OFFLINE) {
			getHandler().error(getString(R.string.sys_refused));
		} else {
			// Unknown statuses keep their number in the message; for example, a status of -1030
			// gives the failure text followed by " (-1030)".
			getHandler().error(getString(R.string.sys_failed) + " (" + response.status + ")");
		}
	}

	/**
	 * The parent fields are restored first; paymentApp changes only when the key holds a known
	 * name or id.
	 */
	@Override
	public void constructJSONObject(JSONObject jsonObject) {
		super.constructJSONObject(jsonObject);
		PaymentApp app = PaymentApp.get(Utils.JSONUtils.getString(jsonObject, PAYMENT_APP));
		if (app != null) {
			paymentApp = app;
		}
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = super.toJSON();
		// The enum name is stored, and PaymentApp.get accepts it back.
		Utils.JSONUtils.put(json, PAYMENT_APP, paymentApp.name());
		return json;
	}

	/**
	 * Fields of the service's PaymentResponse, read from its parcel in the order the library
	 * writes them.
	 */
	private static class Response {
		String deviceId;
		String transactionType;
		long amount;
		String currencyCode;
		String refundId;
		int result;
		int status;
		String paymentApp;
		String additionalData;

		/**
		 * The parcelable is written to a fresh parcel and read back field by field. The reads must
		 * keep the order and types of the library's writeToParcel, or every later field is
		 * misread. The parcel is recycled even if a read throws.
		 */
		static Response read(Parcelable parcelable) {
			Parcel parcel = Parcel.obtain();
			try {
				parcelable.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				Response r = new Response();
				r.deviceId = parcel.readString();
				r.transactionType = parcel.readString();
				r.amount = parcel.readLong();
				r.currencyCode = parcel.readString();
				r.refundId = parcel.readString();
				r.result = parcel.readInt();
				r.status = parcel.readInt();
				r.paymentApp = parcel.readString();
				r.additionalData = parcel.readString();
				return r;
			} finally {
				parcel.recycle();
			}
		}
	}
}
