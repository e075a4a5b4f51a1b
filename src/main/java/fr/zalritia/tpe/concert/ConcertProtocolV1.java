/*
 * Version 1 of the Concert exchange: "01" followed by the transaction string is written once, then
 * the reader waits for a status byte. start stores the listener, opens the link on a named
 * background thread and, once connected, marks the device connected and starts a WriteThread that
 * runs ProtocolV1.execute a single time.
 */
package fr.zalritia.tpe.concert;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;

/**
 * Protocole Concert version 1
 */
public class ConcertProtocolV1 extends ConcertProtocol{

	protected ConcertProtocolV1(PaymentDevice payDevice) {
		super(payDevice);
	}

	@Override
	protected void start(final PayCodes.PaymentOperation paymentOperation, final long montant, final Currency currency, final String caisse, final ConcertListener listener) {
		// Storing the listener marks a task as running, so sendMontant rejects new calls until end
		// or close.
		this.listener = listener;
		this.listener.onStart();
		protocol = new ProtocolV1(paymentOperation, montant, currency, caisse);
		Thread openThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(openAndWait()){//Success
					log("Success connect");
					listener.onConnected();
					device.setConnected();
					//On lance l'écriture
					new WriteThread().start();

				}else{
					log("Error connect");
					end(ReturnCode.UNABLE_TO_CONNECT);
				}
			}
		});
		openThread.setName(getClass().getName());
		openThread.start();
	}

	@Override
	protected int readMessage(byte[] buffer) {//1-> next 2->stop
		// checkResultBytes has already called end when it returns true; returning 2 just stops the
		// reader.
		if(checkResultBytes(buffer)){
			return 2;
		}
		return 0;
	}

	@SuppressWarnings("UnusedParameters")
	private String formatMessage(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String caisse) {
		return "01" + getMessageTransaction(paymentOperation, montant, currency);
	}

	@Override
	public int getVersion(){
		return 1;
	}

	//--------------------------------------------------------
	//Protocol class
	//--------------------------------------------------------

	private class ProtocolV1 extends Protocol{
		private String caisse;

		protected ProtocolV1(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String caisse) {
			super(paymentOperation, montant, currency);
			this.caisse = caisse;
		}

		@Override
		protected void execute() {
			try {
				// The caisse argument is ignored by formatMessage; the message is upper-cased and
				// sent as UTF-8 bytes.
				String message = formatMessage(paymentOperation, montant, currency, caisse).toUpperCase();

				byte[] bytes = message.getBytes("UTF-8");
				if(socket.write(bytes) < 0){
					end(ReturnCode.UNABLE_TO_CONNECT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				end(ReturnCode.UNABLE_TO_CONNECT);
			}
			// Set even after a failed write, so WriteThread runs execute only once.
			isFinished = true;
		}

	}

}
