/*
 * Bridges the app's payment-device abstraction to the SDK's on-device payment and refund screens.
 * onStartActivity turns the minor-unit amount into a decimal amount and opens either the SDK
 * payment activity or its refund activity. The SDK later hands back an intent, which
 * onActivityResult reads to tell the inherited handler whether the transaction succeeded, was
 * refused or was cancelled. The device reports a built-in printer and describes it with a small
 * JSON object.
 */
package fr.zalritia.tpe.mypos;

import android.app.Activity;
import android.content.Intent;

import com.fenlalio.smartsdk.MyPOSAPI;
import com.fenlalio.smartsdk.MyPOSPayment;
import com.fenlalio.smartsdk.MyPOSRefund;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceOutter;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONObject;

public class MyPosDevice extends PaymentDeviceOutter {

	public MyPosDevice() {
		super(PaymentDeviceType.MY_POS);
	}

	@Override
	protected void onStartActivity(Activity activity, PayCodes.PaymentOperation operation, long paymentAmount, Currency currency, String transactionId) {
		// The amount arrives in minor units and its sign is dropped, because the operation alone
		// picks debit or refund; for example -1250 with 2 decimals becomes 12.5.
		double amount = Math.abs(paymentAmount) / Math.pow(10, currency.decimals);
		// Every operation other than DEBIT goes down the refund path.
		if (operation == PayCodes.PaymentOperation.DEBIT) {
			MyPosDevice.startPayment(activity, amount, currency, transactionId);
		} else {
			MyPosDevice.startRefund(activity, amount, currency, transactionId);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result intent the transaction is reported to the handler as cancelled.
		if (data != null) {
			// A missing "status" extra defaults to 3, so an intent without it is handled as a
			// failure, just like any status other than 0.
			int status = data.getIntExtra("status", 3);
			if (status == 0) {
				getHandler().success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
			} else {
				String statusText = data.getStringExtra("status_text");
				// Only the exact text TRANSACTION_DECLINED, after trimming, maps to the refused
				// message; any other status text, or none at all, is reported as cancelled.
				int resId = statusText != null && statusText.trim().equals("TRANSACTION_DECLINED") ? R.string.sys_refused : R.string.sys_canceled;
				getHandler().error(getString(resId));
			}
		} else {
			getHandler().error(getString(R.string.sys_canceled));
		}
	}

	@Override
	public boolean hasPrinter() {
		return true;
	}

	@Override
	public JSONObject getPrinterJSON() {
		// Describes the printer with two fields: a fixed device_type value and this device's name.
		JSONObject res = new JSONObject();
		Utils.JSONUtils.put(res, "device_type", "printer_mypos_device");
		Utils.JSONUtils.put(res, "name", getName());
		return res;
	}

	private static void startPayment(Activity activity, double amount, Currency currencyCode, String transactionId) {
		MyPOSPayment payment = MyPOSPayment.builder()
				.productAmount(amount)
				.currency(translateCurrency(currencyCode))
				.foreignTransactionId(transactionId)
				.fixedPinpad(true)
				.build();
		// Payments and refunds both use request code 1, and onActivityResult never looks at
		// requestCode, so the outcome is read the same way for both.
		MyPOSAPI.openPaymentActivity(activity, payment, 1);
	}

	private static void startRefund(Activity activity, double amount, Currency currencyCode, String transactionId) {
		MyPOSRefund refund = MyPOSRefund.builder()
				.refundAmount(amount)
				.currency(translateCurrency(currencyCode))
				.foreignTransactionId(transactionId)
				.fixedPinpad(true)
				.build();
		MyPOSAPI.openRefundActivity(activity, refund, 1);
	}

	/**
	 * Maps the app currency's numeric code string to the SDK enum; any code not listed here,
	 * including an unknown one, falls back to EUR.
	 */
	private static com.fenlalio.smartsdk.Currency translateCurrency(Currency curr) {
		switch (curr.code) {
			case "208":
				return com.fenlalio.smartsdk.Currency.DKK;

			case "578":
				return com.fenlalio.smartsdk.Currency.NOK;

			case "352":
				return com.fenlalio.smartsdk.Currency.ISK;

			case "826":
				return com.fenlalio.smartsdk.Currency.GBP;

			case "203":
				return com.fenlalio.smartsdk.Currency.CZK;

			case "348":
				return com.fenlalio.smartsdk.Currency.HUF;

			case "191":
				return com.fenlalio.smartsdk.Currency.HRK;

			case "985":
				return com.fenlalio.smartsdk.Currency.PLN;

			case "946":
				return com.fenlalio.smartsdk.Currency.RON;

			case "975":
				return com.fenlalio.smartsdk.Currency.BGN;

			case "840":
				return com.fenlalio.smartsdk.Currency.USD;

			case "756":
				return com.fenlalio.smartsdk.Currency.CHF;

			case "752":
				return com.fenlalio.smartsdk.Currency.SEK;

			default:
				return com.fenlalio.smartsdk.Currency.EUR;
		}
	}

	public static void check() {
		// The device counts as built-in only when an app with the package name "com.fenlalio" is
		// installed.
		PaymentDeviceType.MY_POS.setBuiltIn(true, Utils.appInstalledOnDevice("com.fenlalio"));
	}

}
