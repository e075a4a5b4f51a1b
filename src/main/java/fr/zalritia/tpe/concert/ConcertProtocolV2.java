/*
 * Version 2 runs a byte-level handshake with the terminal: ProtocolV2 keeps a queue of outgoing
 * byte arrays that WriteThread flushes every 200 ms, while readMessage on the reader thread reacts
 * to control bytes by queueing the next step or a reply. The exchange starts with a 5 queued at
 * construction; each 6 received moves to the next step, sending a 2 plus the framed transaction
 * and then a 4. A result found by checkResultBytes ends the task and marks the protocol finished,
 * which stops the writer.
 */
package fr.zalritia.tpe.concert;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConcertProtocolV2 extends ConcertProtocol{

	/**
	 * Shadows the inherited field with the concrete type; start assigns both, so WriteThread,
	 * which reads the inherited one, and readMessage use the same object.
	 */
	private ProtocolV2 protocol; // Override

	protected ConcertProtocolV2(PaymentDevice payDevice) {
		super(payDevice);
	}

	@Override
	protected void start(final PayCodes.PaymentOperation paymentOperation, final long montant, final Currency currency, final String caisse, final ConcertListener listener) {
		this.listener = listener;
		this.listener.onStart();
		super.protocol = protocol = new ProtocolV2(paymentOperation, montant, currency);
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
		// A first byte of 6 moves to the next step and a first byte of 5 queues a single 6 in
		// reply; any other first byte is checked for a result.
		byte firstChar = buffer[0];
		if(firstChar == 6){//ACK
			log("NEXT");
			protocol.next();
			return 1;
		}else if(firstChar == 5){//NEXT
			log("ACK");
			protocol.ack();
			return 1;
		}else{
			if(checkResultBytes(buffer)){
				log("END");
				protocol.isFinished = true;
				return 2;
			}
		}
		return 0;
	}

	@Override
	public int getVersion(){
		return 2;
	}

	//--------------------------------------------------------
	//Protocol class
	//--------------------------------------------------------

	private class ProtocolV2 extends Protocol{
		private List<byte[]> nextMessages = Collections.synchronizedList(new ArrayList<byte[]>());
		/**
		 * Counts calls to next: 0 queues 5, 1 queues 2 and the framed message, 2 queues 4, and
		 * later calls only log while still incrementing.
		 */
		private int step = 0;

		private ProtocolV2(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency) {
			super(paymentOperation, montant, currency);

			next();
		}

		@Override
		protected void execute() {
			// The queue is sent whole and then cleared; readMessage on the reader thread adds
			// entries under the same lock.
			synchronized (protocol.nextMessages) {
			if(!protocol.nextMessages.isEmpty()){
				try {
					for (byte[] tab : protocol.nextMessages) {
						log("Send : "+ ConcertProtocolV3.bytesToChar(tab));
						if(socket.write(tab) >= 0){

						}else{
							end(ReturnCode.UNABLE_TO_CONNECT);
							break;
						}
					}
					// The queue is cleared even when a write failed and the loop broke; after an
					// exception it is kept.
					protocol.onSend();
				} catch (Exception e) {
					e.printStackTrace();
					end(ReturnCode.UNABLE_TO_CONNECT);
				}
			}
			}
		}

		private void ack(){
			nextMessages.add(new byte[]{6});
		}

		private void next(){
			switch(step){
				case 0:
					log("STEP "+step);
					nextMessages.add(new byte[]{5});//Send 05 to concert
					break;
				case 1:
					log("STEP "+step);
					nextMessages.add(new byte[]{2});//Send 02 to concert

					try {
						byte[] messBytes = formatMessage(paymentOperation, montant, currency).getBytes("UTF-8");
						List<Byte> bytesList = new ArrayList<>();
						bytesList.add((byte) 0x01);//start message char
						bytesList.add((byte) 0x09);//data version
						for(byte b : messBytes) bytesList.add(b);
						bytesList.add((byte) 0x03);//end message char
						// The LRC covers SOH, version, data and ETX and is appended after them.
						// Example: 0x01, 0x09 and 0x03 alone would give 0x0B.
						bytesList.add(calculLRC(bytesList));// Calcul le LRC
						byte[] mess = new byte[bytesList.size()];
						for(int i = 0; i < mess.length; i++) mess[i] = bytesList.get(i);

						// Sends the framed array built above with SOH, version, ETX and LRC.
						nextMessages.add(mess);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					log("STEP "+step);
					nextMessages.add(new byte[]{4});//Send 04 to concert (STOP)
					break;
				default:
					log("Step "+step);
			}
			step ++;
		}

		private void onSend(){
			nextMessages.clear();
		}

		@SuppressWarnings("UnusedParameters")
		private String formatMessage(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency){
			// Appends the fixed "A010B010" to the shared transaction string.
			return getMessageTransaction(paymentOperation, montant, currency) + "A010B010";
		}

	}

}
