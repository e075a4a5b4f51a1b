package teltato.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.BitSet;
import java.util.logging.Logger;

import teltato.printer.service.ServiceManager;

/**
 * Entry point of the printer SDK: one printer connection (Bluetooth, network or USB) run by a
 * ServiceManager, whose events reach the application's Handler. The printer state the service
 * learns is kept in the static fields below (status bits, maximum print width, code page,
 * character set); the network link is only held for the connection handshake (Net_disconnect).
 */
public class TeltaTo {

	/** Debug output to the platform log. */
	public static final boolean D = false;
	/** Trace of the SDK calls to sdklog. */
	public static final boolean L = false;
	public static final Logger sdklog = Logger.getLogger("TeltaTo");

	/** Bits of the printer status, indexed by Status ordinals. */
	public enum Status {
		BIT_OFFLINE, BIT_COVER_OPPEN, BIT_FEDBUTTON, BIT_WAITING, BIT_HAS_ERROR, BIT_HAS_RECOVERABLE_ERROR,
		BIT_AUTO_RECOVERABLE_ERROR, BIT_UNRECOVERABLE_ERROR, BIT_AUTOCUTTER_ERROR, BIT_PAPERNOTPRESENT,
		BIT_ROLLPAPER_NEAR_END, BIT_STOP_BY_PAPEREND, BIT_PAPERFEED_BY_BUTTON, BIT_KIOSK_END1
	}

	public static final int DEVICE_TYPE_NONE = 0;
	public static final int DEVICE_TYPE_BLUETOOTH = 1;
	public static final int DEVICE_TYPE_NETWORK = 2;
	public static final int DEVICE_TYPE_USB = 3;

	private static final String SDK_VERSION = "1.0.0";

	public static final BitSet PrinterStatus = new BitSet(Status.values().length);
	/** Widest print line in dots, as the printer reports it. */
	public static int maxPrinterWidth = 576;
	public static int CodePageValue = -1;
	public static int CharSetValue = -1;
	/** Copy of the last print density request. */
	public static byte[] D_buf;
	/** Kind of the current connection (DEVICE_TYPE_*). */
	public static int Device_type = DEVICE_TYPE_NONE;

	private static ServiceManager sCurrentService;

	private final ServiceManager mServiceManager;

	public TeltaTo(Context context, Handler handler, Looper looper) {
		mServiceManager = new ServiceManager(hashCode(), context, handler, looper);
	}

	public static String get_SDK_Version() {
		return SDK_VERSION;
	}

	/** Closes the network link of the current connection once its handshake is done. */
	public static void Net_disconnect() {
		ServiceManager service = sCurrentService;
		if (service != null && Device_type == DEVICE_TYPE_NETWORK) {
			service.Tcp_disconnect();
		}
	}

	private void use(int deviceType) {
		Device_type = deviceType;
		sCurrentService = mServiceManager;
		PrinterStatus.clear();
	}

	public void connect(String address, boolean secure) {
		use(DEVICE_TYPE_BLUETOOTH);
		mServiceManager.connect(address, secure);
	}

	public void connect(String ip, int port, int timeout) {
		use(DEVICE_TYPE_NETWORK);
		mServiceManager.connect(ip, port, timeout);
	}

	public void connect(UsbDevice device) {
		use(DEVICE_TYPE_USB);
		mServiceManager.connect(device);
	}

	public void disconnect() {
		mServiceManager.disconnect();
		if (sCurrentService == mServiceManager) {
			sCurrentService = null;
			Device_type = DEVICE_TYPE_NONE;
		}
	}
}
