/*
 * Concert protocol version 2 variant: amount messages are prefixed with 01, and the terminal's
 * result is read from the third byte of the result reply.
 */
package fr.zalritia.tpe.ingenico;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.concert.ConcertProtocol;

import org.json.JSONObject;

public class IngenicoConcertV2 extends IngenicoConcert {

	public static String TYPE = "CONCERTV2";

	protected IngenicoConcertV2(IngenicoDevice device) {
		super(device);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	protected IngenicoConcertV2(IngenicoDevice device, JSONObject jsonObject) {
		super(device, jsonObject);
	}

	@Override
	protected ProtocolIngenico createProtocol() {
		return new ProtocolIngenicoV2(device);
	}

	@Override
	protected ProtocolIngenico createProtocol(final JSONObject jsonObject) {
		return new ProtocolIngenicoV2(device, jsonObject);
	}



	protected class ProtocolIngenicoV2 extends ProtocolIngenico {

		protected ProtocolIngenicoV2(PaymentDevice paymentDevice) {
			super(paymentDevice);
		}

		protected ProtocolIngenicoV2(PaymentDevice paymentDevice, JSONObject jsonObject) {
			super(paymentDevice, jsonObject);
		}

		@Override
		protected String formatMontant(PayCodes.PaymentOperation paymentOperation, long montant, Currency currencyCode, String numCaisse) {
			return "01" + this.getMessageTransaction(paymentOperation, montant, currencyCode);
		}


		@Override
		protected ConcertProtocol.ReturnCode getResult(byte[] result) {
			// Needs a reply of at least three bytes. Character 0 means success and 7 means user
			// cancel; 9 is only logged as in progress and, like any other value, returns
			// TRANSACTION_ERROR.
			byte response = result[2];
			log("Check " + response);
			if (response == 48/*0*/) {
				log("Transaction succès");
				return ConcertProtocol.ReturnCode.TRANSACTION_SUCCESS;
			} else if (response == 55/*7*/) {
				log("Transaction échec");
				return ConcertProtocol.ReturnCode.USER_CANCEL;
			} else if (response == 57/*9*/) {
				log("Transaction en cours");
			}
			return ConcertProtocol.ReturnCode.TRANSACTION_ERROR;
		}

		@Override
		public int getVersion() {
			// Because the version is 2, init sends the formatted 1000 EUR debit instead of the
			// fixed version 3 command.
			return 2;
		}

	}



}
