package android.elo.peripheral;

import android.os.Handler;
import android.os.RemoteException;

/**
 * Stub API surface: every constructor and method here throws RuntimeException("stub"), so none of
 * it runs in this form.
 */
public class ELOPeripheralManager {

	/**
	 * api for idle mode
	 */
	public class IDLE {
		public IDLE() {
			throw new RuntimeException("stub");
		}
		
		public boolean activeIdleMode() {
			throw new RuntimeException("stub");
		}
		
		public boolean disactiveIdleMode() {
			throw new RuntimeException("stub");
		}
	}
	
	/**
	 * BCR APIs
	 */
	public class BCR {
		/**
		 * Each API group takes the same IELOPeripheralService, and its methods mirror that
		 * interface's calls one for one.
		 */
		public BCR(IELOPeripheralService service) {
			throw new RuntimeException("stub");
		}
		
		public boolean isBCRDeviceConnected() throws RemoteException {
			throw new RuntimeException("stub");
		}
		
		public boolean activeBCR() throws RemoteException {
			throw new RuntimeException("stub");
		}
		
		public boolean disactiveBCR() throws RemoteException {
			throw new RuntimeException("stub");
		}
	}
	
	/**
	 * MSR APIs
	 */
	public class MSR {
		public MSR(IELOPeripheralService service) {
			throw new RuntimeException("stub");
		}
	}
	
	/**
	 * NFC APIs
	 */
	public class NFC {
		public NFC(IELOPeripheralService service) {
			throw new RuntimeException("stub");
		}
	}
	
	/**
	 * GPIO APIs
	 */
	public class GPIOs {
		public GPIOs(IELOPeripheralService service) {
			throw new RuntimeException("stub");
		}
		
		/**
		 * Returns names that pullHighGPIO and pullLowGPIO take as gpioName, such as the
		 * GPIO_IFACE_ constants.
		 */
		public String[] getGPIOInterafces() throws RemoteException {
			throw new RuntimeException("stub");
		}
		
		public void pullHighGPIO(String gpioName) throws RemoteException {
			throw new RuntimeException("stub");
		}
		
		public void pullLowGPIO(String gpioName) throws RemoteException {
			throw new RuntimeException("stub");
		}
		
	}
	
	/**
	 * The two GPIO states are distinct single bits, 0x10 and 0x20, apart from the BCR state bits
	 * below.
	 */
	public static final int GPIO_STATE_LOW = 0x10;
	public static final int GPIO_STATE_HIGH = 0x20;
	
	public static final String GPIO_IFACE_80_OUT = "gpio80";
	public static final String GPIO_IFACE_81_IN = "gpio81";
	public static final String GPIO_IFACE_82_IN = "gpio82";
	
	/**
	 * BCR state constants
	 */
	public static final int BCR_STATE_DEVICE_CONNECTION 	= 0x01;
	public static final int BCR_STATE_DEVICE_DISCONNECTION 	= 0x02;
	public static final int BCR_STATE_DATA_RECEIVIED 		= 0x04;
	public static final int BCR_STATE_PIN_AUTO_DISABLE 		= 0x08;
	
	/**
	 * Takes the service interface plus a Handler; the API group fields below stay null in this
	 * stub.
	 */
	public ELOPeripheralManager(IELOPeripheralService service, Handler handler){
		throw new RuntimeException("stub");
	}
	
	public void disableInputEvents(){
		throw new RuntimeException("stub");
	}
	
	public void enableInputEvents() {
		throw new RuntimeException("stub");
	}
	
	public String getUsbDeviceID(){
		throw new RuntimeException("stub");
	}
	
	public void actviateLogcatOnce(){
		throw new RuntimeException("stub");
	}
	
	public void actviateLogcatKeep(){
		throw new RuntimeException("stub");
	}
	
	public void deactviateLogcatKeep(){
		throw new RuntimeException("stub");
	}
	
	public void registerListener(ELOPeripheralEventListener mListener){
		throw new RuntimeException("stub");
	}
	
	/**
	 * Un-register listener 
	 */
	public void unregisterListener(ELOPeripheralEventListener mListener){
		throw new RuntimeException("stub");
	}
	
	/*
	 * All define APIs
	 */
	public IDLE mIDLE_APIs;
	public GPIOs mGPIO_APIs;
	public BCR mBCR_APIs;
	public MSR mMSR_APIs;
	public NFC mNFC_APIs;
	
}
