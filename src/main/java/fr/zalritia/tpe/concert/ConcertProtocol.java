/*
 * Drives one payment request to a Concert payment terminal over a TCP, Bluetooth or USB link and
 * reports the outcome through a ConcertListener. sendMontant rejects a missing connection or a
 * task already running, then hands off to a version-specific start, which calls openAndWait on a
 * background thread; openAndWait opens the socket through createSocket on a ConnectThread and, on
 * success, launches a ReadThread, after which subclasses start a WriteThread that repeatedly runs
 * the Protocol's execute. The reader passes each buffer to readMessage, and checkResultBytes maps
 * status bytes to end, which notifies the listener and closes the socket. The listener, socket and
 * closed flag are shared by all these threads, and static create methods pick the subclass by
 * version number and bind a connection to the PaymentDevice.
 */
package fr.zalritia.tpe.concert;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDevice;

import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.sockets.RCSocket;
import fr.zalritia.tpe.utils.Utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public abstract class ConcertProtocol {

	/**
	 * Key of the Concert port at the top level of the connector JSON, read by create and written
	 * by toJSON.
	 */
	public static final String PORT = "port_concert";
	public static final String VERSION = "version";
	public boolean DEBUG = false;

	/**
	 * Non-null while a task is running; sendMontant refuses new work until end or close sets it
	 * back to null.
	 */
	protected ConcertListener listener;
	protected Protocol protocol;
	protected PaymentDevice device;
	protected RCSocket socket;
	/**
	 * Set by close and cleared by openAndWait; the reader and writer loops stop once it is true.
	 */
	protected boolean closed = false;
	/**
	 * TCP port used by createSocket for Ethernet; stays -1 unless a create overload, the
	 * ConcertProtocolTMP constructor or setPort sets it.
	 */
	protected int port = -1;

	protected ConcertProtocol(PaymentDevice device){
		this.device = device;
	}

	/**
	 * Méthode publique assurant la communication avec Concert
	 * @param caisse
	 * @param listener
	 */
	public void init(String caisse, ConcertListener listener){
		// Runs a fixed debit of 1000 in EUR through the same path as any payment.
		sendMontant(PayCodes.PaymentOperation.DEBIT, 1000, Currency.EUR, caisse, listener);
	}

	public void sendMontant(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String caisse, ConcertListener listener) {
		// Without a connection there is no address to open, so the listener gets WRONG_IP_OR_PORT
		// and start is never reached.
		if(device.getConnection() == null){
			listener.onEnd(ReturnCode.WRONG_IP_OR_PORT);
			return;
		}
		if(this.listener != null){
			//L'action en cours doit être annulée avant de poursuivre
			listener.onEnd(ReturnCode.ALREADY_CURRENT_TASK);
			return;
		}
		log("start");
		start(paymentOperation, montant, currency, caisse, listener);
	}

	protected abstract void start(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String caisse, ConcertListener tpeListener);

	/**
	 * Ouvre la connection, attends la réponse et la parse
	 * Méthode exécuté dans un Thread autre que la main
	 * @return True si succès
	 */
	protected final boolean openAndWait() {
		// The connection is opened on its own thread and polled here: one second first, then every
		// 100 ms until success is non-null, which ConnectThread sets whether the socket opens,
		// comes back null or throws an IOException or RuntimeException.
		ConnectThread connectThread = new ConnectThread();
		connectThread.start();
		Utils.sleep(1000);
		while(connectThread.success == null){
			Utils.sleep(100);
		}

		if(connectThread.success == Boolean.TRUE){
			//On lance la lecture tout de suite
			closed = false;
			read();
		}
		return connectThread.success;
	}

	protected final void end(ReturnCode returnCode){
		end(new Result(returnCode));
	}

	/**
	 * Met fin à la connection
	 */
	protected final void end(Result result){
		// The listener is nulled right after onEnd, so a later end call finds it null and only
		// closes.
		if(this.listener != null) {

			listener.onEnd(result);
			this.listener = null;
		}

		close();
	}

	/**
	 * Ferme tout les flux ouverts
	 */
	public final void close(){
		// Repeated calls do nothing until openAndWait clears the flag again.
		if(closed) return;
		log(getClass().getSimpleName()+" :: close");
		// Dropping the listener also lets sendMontant accept a new task.
		listener = null;
		closed = true;
		// ReadThread ignores an IOException that arrives once closed is set, which covers a read
		// cut short by this close.
		close(socket);
		socket = null;
	}
	
	/**
	 * Opens the transport matching the device type; returns null when the Bluetooth or USB device
	 * is not found among paired devices or no type matches, which ConnectThread counts as a
	 * failure.
	 */
	protected RCSocket createSocket() throws IOException{
		RCSocket ret = null;
		String address = device.getConnection().getAddress();
		if(device.isEthernet()){
			ret = new RCSocket(new RCSocket.IpSocket(new Socket(address, port)));
		}
		else if(device.isBluetooth()){
			BluetoothDevice bluetoothDevice = Utils.BluetoothUtils.getPairedDeviceByAddress(address);
			if(bluetoothDevice != null){
				BluetoothSocket btSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				btSocket.connect();
				ret = new RCSocket(new RCSocket.BtSocket(btSocket));
			}
		}
		else if(device.isUSB()){
			UsbDevice usbDevice = Utils.USBUtils.getPairedDeviceByAddress(address);
			if(usbDevice != null){
				RCSocket.UsbSocket usbSocket = new RCSocket.UsbSocket(usbDevice);
				usbSocket.connect();
				ret = new RCSocket(usbSocket);
			}
		}
		return ret;
	}

	/**
	 * Traite un message reçu
	 * @return 1 pour continuer, 2 pour arrêter, 0 sinon
	 */
	protected int readMessage(byte[] buffer){
		// On ne fait rien par défaut
		return 0;
	}

	/**
	 * Démarre le read
	 */
	protected final void read() {
		new ReadThread().start();
	}

	/**
	 * Ferme le flux d'écriture et d'écoute
	 * @param strm
	 */
	protected static void close (RCSocket strm){
		// Null is accepted so close() works before any socket was created; close errors are
		// printed and swallowed.
		if(strm != null) {
			try {
				strm.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ferme une socket
	 * @param strm
	 */
	protected static void close (Socket strm){
		try {
			strm.close();
		}catch (Exception ignored){}
	}

	/**
	 * Ferme le flux d'écriture et d'écoute
	 * @param strm
	 */
	protected static void close (ServerSocket strm){
		try {
			strm.close();
		}catch (Exception ignored){}
	}

	/**
	 * Retourne le device utilisé
	 */
	public PaymentDevice getDevice(){
		return device;
	}


	public static int[] versions(){
		// Ascending order matters: create(PaymentDevice, JSONObject) uses the last entry as the
		// upper bound.
		return new int[]{1,2,3};
	}

	public static ConcertProtocol create(int version, PaymentDevice payDevice){
		ConcertProtocol ret = null;
		// Any other version falls through and null is returned.
		switch (version){
			case 1: ret = new ConcertProtocolV1(payDevice); break;
			case 2: ret = new ConcertProtocolV2(payDevice); break;
			case 3: ret = new ConcertProtocolV3(payDevice); break;
		}
		return ret;
	}

	public static ConcertProtocol create(PaymentDevice payDevice, JSONObject connecter){
		ConcertProtocol ret = null;
		// The version sits inside the nested config_setup_rc object, while the port sits at the
		// top level of the connector.
		JSONObject configSetup = Utils.JSONUtils.getJSONObject(connecter, "config_setup_rc");
		int version = Utils.JSONUtils.getInt(configSetup, VERSION);
		// Accepts 1 to 3; version 0 or 4, for example, goes straight to the fallback below.
		if(version > 0 && version <= versions()[versions().length-1]){
			if(payDevice.isEthernet()){
				ret = ConcertProtocol.create(version,
						payDevice.getConnection().getAddress(), Utils.JSONUtils.getInt(connecter, ConcertProtocol.PORT), payDevice);
			}else if(payDevice.isBluetooth()){
				// Bluetooth and USB keep the device's current connection; only Ethernet rebuilds
				// it from the address and the JSON port.
				ret = ConcertProtocol.create(version, payDevice.getConnection(), payDevice);
			}else if(payDevice.isUSB()){
				ret = ConcertProtocol.create(version, payDevice.getConnection(), payDevice);
			}
		}

		// A null result, from an out-of-range version or a device of no known type, becomes a
		// ConcertProtocolTMP that only keeps the port.
		if(ret == null){
			//Version inconnue : on ne garde que le port concert
			ret = new ConcertProtocolTMP(payDevice, Utils.JSONUtils.getInt(connecter, PORT));
		}

		return ret;
	}

	public static ConcertProtocol create(int version, String address, int port, PaymentDevice payDevice){
		ConcertProtocol ret = create(version, payDevice);
		if(ret != null){
			// device is the PaymentDevice passed in, so its connection is replaced for every
			// holder of that object.
			ret.device.setConnection(new Connection.CheckConnectionEthernet(address));
			ret.port = port;
		}
		return ret;
	}

	public static ConcertProtocol create(int version, BluetoothDevice bluetoothDevice, PaymentDevice payDevice){
		ConcertProtocol ret = create(version, payDevice);
		if(ret != null){
			ret.device.setConnection(new Connection.CheckConnectionBluetooth(bluetoothDevice.getAddress()));
		}
		return ret;
	}

	public static ConcertProtocol create(int version, UsbDevice usbDevice, PaymentDevice payDevice){
		// With no USB device there is no connection to bind, so null is returned before any
		// instance is built.
		if(usbDevice == null){
			return null;
		}
		ConcertProtocol ret = create(version, payDevice);
		if(ret != null){
			ret.device.setConnection(new Connection.CheckConnectionUSB(usbDevice));
		}
		return ret;
	}

	public static ConcertProtocol create(int version, Connection conn, PaymentDevice payDevice){
		ConcertProtocol ret = create(version, payDevice);
		if(ret != null){
			ret.device.setConnection(conn);
		}
		return ret;
	}

	public abstract int getVersion();

	public int getPort(){
		return port;
	}
	public void setPort(int port){
		this.port = port;
	}

	/**
	 * Writes the version into config_setup_rc and, for Ethernet only, the port; devices is changed
	 * in place and returned, and a null cp leaves it untouched.
	 */
	public static JSONObject toJSON(PaymentDevice payDevice, JSONObject devices, ConcertProtocol cp){
		if(cp != null){
			JSONObject configSetup = Utils.JSONUtils.getJSONObject(devices, "config_setup_rc");//Par sécurité, on le récupère puis le remet
			Utils.JSONUtils.put(configSetup, VERSION, Integer.valueOf(cp.getVersion()));
			Utils.JSONUtils.put(devices, "config_setup_rc", configSetup);
			if(payDevice.isEthernet()){
				Utils.JSONUtils.put(devices, PORT, Integer.valueOf(cp.port));
			}
		}
		return devices;
	}

	protected boolean checkResultBytes(byte[] buffer) {
		// Looks for 0x02 in the first 16 bytes and tests the byte three places after it. Example:
		// buffer {0x02, a, b, 0x30, ...} ends with TRANSACTION_SUCCESS and returns true on that
		// first match, while a status of 0x39 lets the scan go on.
		for (int i = 0; i < 16; i++) {
			if(buffer.length > (i+3) && buffer[i] == 0x02){
				//traitement du byte
				if(checkResultByte(buffer[i+3])){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only 0x30 and 0x37 call end and return true; any other value returns false, so reading
	 * continues.
	 */
	protected boolean checkResultByte(byte status){
		log("Check "+status);
		if(status == 0x30){
			//Transaction success
			log("Transaction succès");
			end(ReturnCode.TRANSACTION_SUCCESS);
			return true;
		}
		else if(status == 0x37){
			//Transaction echec
			log("Transaction échec");
			end(ReturnCode.USER_CANCEL);
			return true;
		}
		else if(status == 0x39){
			//Transaction en cours
			log("Transaction en cours");
		}
		return false;
	}

	public static String getMessageTransaction(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency){
		// Builds an eight-digit zero-padded amount, then "11", a credit flag, the currency code
		// and ten zeros. Example: a DEBIT of 1000 gives "00001000" + "11" + "0" + code +
		// "0000000000". The sign of montant is dropped, and an absolute amount of nine or more
		// digits makes the substring end negative, so substring throws.
		String mess = String.valueOf(Math.abs(montant));

		String messFinal = "00000000";
		messFinal = messFinal.substring(0, 8 - mess.length()) + mess;
		messFinal += "11";

		boolean credit = paymentOperation == PayCodes.PaymentOperation.CREDIT;
		// Every operation other than CREDIT, such as DEBIT, is encoded as 0.
		messFinal += (credit ? "1" : "0");

		messFinal += currency.code;
		messFinal += "0000000000";// TODO TIP
		return messFinal;
	}

	/**
	 * Log
	 *
	 * @param t
	 */
	protected void log(String t){
		log(this.getClass(), t);
	}

	/**
	 * Pour les classes qui dépendent de ConcertProtocol
	 * @param cls
	 * @param t
	 */
	public static void log(Class cls, String t) {
		RCSocket.log(cls, t);
	}

	/**
	 * Calcul la LRC d'une liste de byte
	 */
	public static byte calculLRC(List<Byte> data) {
		// Plain XOR of all bytes, 0 for an empty list. Example: 0x01, 0x09, 0x03 gives 0x0B.
		byte lrc = 0;
		for (Byte b : data) {
			lrc ^= b;
		}
		return lrc;
	}

	/**
	 * XORs all bytes and then XORs in 3; {0x01, 0x02} gives 0x00 here, where the list version
	 * gives 0x03.
	 */
	public static byte calculLRC(byte[] data) {
		byte lrc = 0;
		for (Byte b : data) {
			lrc ^= b;
		}
		return (byte) (lrc ^ 3);// DTE
	}

	/**
	 * Enumeration listant les différents status que concert peut communiquer.
	 */
	public enum ReturnCode{
		UNABLE_TO_CONNECT,
		UNABLE_TO_DIALOG,
		USER_CANCEL,//Transaction annulé par l'utilisateur
		TRANSACTION_SUCCESS,//Transaction approuvée
		TRANSACTION_ERROR,//Transaction refusée
		UNKNOWN_REP,//Message de concert inconnu
		WRONG_IP_OR_PORT, // Il manque un champs essentiel dans la config du device
		ALREADY_CURRENT_TASK, // Une action est déjà en cours
	}

	public static class Result{
		private ReturnCode returnCode;
		/**
		 * Stays none unless a caller sets it; end(ReturnCode) never does.
		 */
		private CardType cardType = CardType.none;

		public Result(ReturnCode returnCode) {
			this.returnCode = returnCode;
		}

		public ReturnCode getReturnCode() {
			return returnCode;
		}

		public CardType getCardType() {
			return cardType;
		}

		public void setCardType(CardType cardType) {
			this.cardType = cardType;
		}
	}

	/**
	 * Used when the stored version is unknown: it keeps the port for toJSON, but start does
	 * nothing, so once sendMontant's checks pass the listener is never called back.
	 */
	public static class ConcertProtocolTMP extends ConcertProtocol{

		public ConcertProtocolTMP(PaymentDevice payDevice, int port) {
			super(payDevice);
			this.port = port;
		}

		@Override
		protected void start(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency, String caisse, ConcertListener tpeListener) {
			//Nous ne connaissons pas la version du concert, du coup on ne peut pas connect avec lui
		}

		@Override
		public int getVersion() {
			// 0 is outside the range create accepts, so a JSON written by toJSON from this object
			// leads create to choose this class again.
			return 0;
		}
	}

	//--------------------------------------------------------
	//Protocol class
	//--------------------------------------------------------

	protected abstract class Protocol {
		protected PayCodes.PaymentOperation paymentOperation;
		protected long montant;
		protected Currency currency;
		/**
		 * WriteThread keeps calling execute until this is true.
		 */
		protected boolean isFinished = false;

		protected Protocol(PayCodes.PaymentOperation paymentOperation, long montant, Currency currency) {
			this.montant = montant;
			this.currency = currency;
			this.paymentOperation = paymentOperation;
		}

		protected abstract void execute();
	}

	//--------------------------------------------------------
	//Threads classes
	//--------------------------------------------------------

	private class ConnectThread extends Thread {

		/**
		 * Stays null while connecting; a null socket or one that is not connected is reported as
		 * false.
		 */
		public Boolean success = null;

		@Override
		public void run() {
			try {
				//Create socket
				socket = createSocket();
			} catch (IOException | RuntimeException e) {
				log(e.getMessage());
				success = false;
				return;
			}
			success = socket != null && socket.isConnected();
		}

	}

	protected class ReadThread extends Thread {
		@Override
		public void run() {
			// The whole buffer is handed to readMessage, whatever the number of bytes just read.
			byte[] buffer = new byte[256];
			try {
				if(socket.isClosed()){
					end(ReturnCode.UNABLE_TO_CONNECT);
					return;
				}
				log("Start read");
				while (!closed) {
					int readBytes = socket.read(buffer);

					// End of stream means the link closed before any result arrived.
					if(readBytes == -1){
						end(ReturnCode.UNKNOWN_REP);
						return;
					}
					if(readBytes > 0){
						int response = readMessage(buffer);//On traite la data
						// 1 reads again at once, 2 leaves the loop, and 0 or any other value waits
						// 50 ms before the next read.
						if(response == 1){
							continue; // Si next, on passe.
						}else if(response == 2){
							break; // Si stop, on sort.
						}
					}
					Utils.sleep(50);
				}
			} catch (IOException e) {
				if(closed){
					return;
				} else {
					if(e.getMessage() != null){
						log("Error read > "+e.getMessage());
					}else{
						log("Error read > "+e.getClass().getSimpleName());
					}
					e.printStackTrace();
					end(ReturnCode.UNABLE_TO_CONNECT);
				}
			}
			log("End reading");
		}

	}

	protected class WriteThread extends Thread {
		@Override
		public void run() {
			// Calls execute every 200 ms until the protocol is finished; it returns without
			// calling end if closed was set.
			while (!protocol.isFinished) {
				if(closed) return;
				if(socket.isClosed()){
					log("is Closed");
					end(ReturnCode.UNABLE_TO_CONNECT);
					return;
				}
				protocol.execute();
				Utils.sleep(200);
			}
		}
	}

	//--------------------------------------------------------
	//Listener class
	//--------------------------------------------------------

	public static abstract class ConcertListener{
		public void onStart() {}

		public void onConnected() {}

		public void onEnd(Result result){}

		/**
		 * Wraps the code in a Result with card type none, so subclasses only override
		 * onEnd(Result).
		 */
		public final void onEnd(ReturnCode returnCode){
			onEnd(new Result(returnCode));
		}
	}

}
