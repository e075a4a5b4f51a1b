/*
 * Binds to the POS control service and distributes its connection to one client per device class.
 * createClient builds the shared instance, fills a slot per device class, and starts the bind.
 * When Android reports the connection, the binder is wrapped and handed to every device client,
 * and the init callback fires once. On disconnect each client is told, and a message to a
 * main-thread handler triggers a rebind; freeClient cancels any pending rebind, unbinds and drops
 * the instance, so a later createClient starts fresh.
 */
package com.hp.android.possdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class POSControlSrvClient implements ServiceConnection {
	private static final String TAG = "POSControlSrvClient";	

	/**
	 * Slot indexes into mServices; each value must stay below SRVINDEX_LAST, which doubles as the
	 * array length.
	 */
	public static final int SRVINDEX_IJposEntryPopulator = 0;
	public static final int SRVINDEX_IBelt = 1;
	public static final int SRVINDEX_IBillAcceptor = 2;
	public static final int SRVINDEX_IBillDispenser = 3;
	public static final int SRVINDEX_IBiometrics = 4;
	public static final int SRVINDEX_IBumpBar = 5;
	public static final int SRVINDEX_ICashChanger = 6;
	public static final int SRVINDEX_ICashDrawer = 7;
	public static final int SRVINDEX_ICAT = 8;
	public static final int SRVINDEX_ICheckScanner = 9;
	public static final int SRVINDEX_ICoinAcceptor = 10;
	public static final int SRVINDEX_ICoinDispenser = 11;
	public static final int SRVINDEX_IElectronicJournal = 12;
	public static final int SRVINDEX_IElectronicValueRW = 13;
	public static final int SRVINDEX_IFiscalPrinter = 14;
	public static final int SRVINDEX_IGate = 15;
	public static final int SRVINDEX_IHardTotals = 16;
	public static final int SRVINDEX_IImageScanner = 17;
	public static final int SRVINDEX_IItemDispenser = 18;
	public static final int SRVINDEX_IKeylock = 19;
	public static final int SRVINDEX_ILights = 20;
	public static final int SRVINDEX_ILineDisplay = 21;
	public static final int SRVINDEX_IMICR = 22;
	public static final int SRVINDEX_IMotionSensor = 23;
	public static final int SRVINDEX_IMSR = 24;
	public static final int SRVINDEX_IPINPad = 25;
	public static final int SRVINDEX_IPointCardRW = 26;
	public static final int SRVINDEX_IPOSKeyboard = 27;
	public static final int SRVINDEX_IPOSPower = 28;
	public static final int SRVINDEX_IPOSPrinter = 29;
	public static final int SRVINDEX_IRemoteOrderDisplay = 30;
	public static final int SRVINDEX_IRFIDScanner = 31;
	public static final int SRVINDEX_IScale = 32;
	public static final int SRVINDEX_IScanner = 33;
	public static final int SRVINDEX_ISignatureCapture = 34;
	public static final int SRVINDEX_ISmartCardRW = 35;
	public static final int SRVINDEX_IToneIndicator = 36;
	public static final int SRVINDEX_IPackageEditor = 37;
	/**
	 * Array size; adding a device class means a new index, a larger value here and a matching
	 * assignment in the constructor.
	 */
	public static final int SRVINDEX_LAST = 38;

	private static POSControlSrvClient sClientInst;
	/**
	 * Invoked on the first successful connection only, then cleared.
	 */
	private IJPOSInitCompleteCallBack mCallback;

	private IPOSControlSrv posService;
	/**
	 * Every slot is filled in the constructor; the connect and disconnect loops call into each
	 * slot, so an empty one would throw NullPointerException.
	 */
	POSServiceConnection[] mServices;
	
	private Context mContext;
	/**
	 * True only between a connection callback and a disconnect or unbind; attemptToBindService
	 * skips binding while it is set.
	 */
	private boolean mBound = false;
	/**
	 * Records that bindService was called, so unbindService runs only after a bind request.
	 */
	private boolean mBindRequested = false;

	/**
	 * The message code posted after a disconnect and removed on unbind to cancel a pending rebind.
	 */
	private static int MSG_RECONNECT_TO_SERVER = 100;

	/**
	 * Runs on the main looper; any message it receives starts a bind attempt.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			attemptToBindService();
		}
	};

	private POSControlSrvClient(Context context, IJPOSInitCompleteCallBack callback) {
		mContext = context;
		mCallback = callback;
		mServices = new POSServiceConnection[SRVINDEX_LAST];

		mServices[SRVINDEX_IJposEntryPopulator] = JposEntryPopulatorClient.createClient();
		mServices[SRVINDEX_IBelt] = BeltClient.createClient();
		mServices[SRVINDEX_IBillAcceptor] = BillAcceptorClient.createClient();
		mServices[SRVINDEX_IBillDispenser] = BillDispenserClient.createClient();
		mServices[SRVINDEX_IBiometrics] = BiometricsClient.createClient();
		mServices[SRVINDEX_IBumpBar] = BumpBarClient.createClient();
		mServices[SRVINDEX_ICashChanger] = CashChangerClient.createClient();
		mServices[SRVINDEX_ICashDrawer] = CashDrawerClient.createClient();
		mServices[SRVINDEX_ICAT] = CATClient.createClient();
		mServices[SRVINDEX_ICheckScanner] = CheckScannerClient.createClient();
		mServices[SRVINDEX_ICoinAcceptor] = CoinAcceptorClient.createClient();
		mServices[SRVINDEX_ICoinDispenser] = CoinDispenserClient.createClient();
		mServices[SRVINDEX_IElectronicJournal] = ElectronicJournalClient.createClient();
		mServices[SRVINDEX_IElectronicValueRW] = ElectronicValueRWClient.createClient();
		mServices[SRVINDEX_IFiscalPrinter] = FiscalPrinterClient.createClient();
		mServices[SRVINDEX_IGate] = GateClient.createClient();
		mServices[SRVINDEX_IHardTotals] = HardTotalsClient.createClient();
		mServices[SRVINDEX_IImageScanner] = ImageScannerClient.createClient();
		mServices[SRVINDEX_IItemDispenser] = ItemDispenserClient.createClient();
		mServices[SRVINDEX_IKeylock] = KeylockClient.createClient();
		mServices[SRVINDEX_ILights] = LightsClient.createClient();
		mServices[SRVINDEX_ILineDisplay] = LineDisplayClient.createClient();
		mServices[SRVINDEX_IMICR] = MICRClient.createClient();
		mServices[SRVINDEX_IMotionSensor] = MotionSensorClient.createClient();
		mServices[SRVINDEX_IMSR] = MSRClient.createClient();		
		mServices[SRVINDEX_IPINPad] = PINPadClient.createClient();
		mServices[SRVINDEX_IPointCardRW] = PointCardRWClient.createClient();
		mServices[SRVINDEX_IPOSKeyboard] = POSKeyboardClient.createClient();
		mServices[SRVINDEX_IPOSPower] = POSPowerClient.createClient();
		mServices[SRVINDEX_IPOSPrinter] = POSPrinterClient.createClient();		
		mServices[SRVINDEX_IRemoteOrderDisplay] = RemoteOrderDisplayClient.createClient();
		mServices[SRVINDEX_IRFIDScanner] = RFIDScannerClient.createClient();
		mServices[SRVINDEX_IScale] = ScaleClient.createClient();
		mServices[SRVINDEX_IScanner] = ScannerClient.createClient();
		mServices[SRVINDEX_ISignatureCapture] = SignatureCaptureClient.createClient();
		mServices[SRVINDEX_ISmartCardRW] = SmartCardRWClient.createClient();
		mServices[SRVINDEX_IToneIndicator] = ToneIndicatorClient.createClient();
		mServices[SRVINDEX_IPackageEditor] = PackageEditorClient.createClient();
	}

	/**
	 * Only the first call creates and binds; later calls return the existing instance and ignore
	 * their context and callback.
	 */
	public static POSControlSrvClient createClient(Context context, IJPOSInitCompleteCallBack callback) {
		if (sClientInst == null) {
			sClientInst = new POSControlSrvClient(context, callback);
			sClientInst.attemptToBindService();
		}

		return sClientInst;
	}

	public static IPOSControlSrv getProxy() {
		// Null before createClient, after freeClient, or while disconnected.
		return (sClientInst == null) ? null : sClientInst.posService;
	}

	public static void freeClient() {
		if (sClientInst != null) {
			sClientInst.attemptToUnbindService();
			sClientInst = null;
		}
	}

	private void attemptToBindService() {		 
		// Skipped while connected, so a stray reconnect message does not bind twice.
		if (!mBound) {
			Intent intent = new Intent();
			intent.setPackage("com.hp.android.possdk");
			// An explicit component, so the intent is resolved to this one service class.
			intent.setClassName("com.hp.android.possdk","com.hp.android.possdk.POSControlSevice");
			// BIND_AUTO_CREATE starts the service if it is not running; the result is only logged.
			boolean ret = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			// Set regardless of the return value, so attemptToUnbindService will call
			// unbindService.
			mBindRequested = true;
			Log.i(TAG, "bindService return "+ret);		 			
		}
	}

	private void attemptToUnbindService() {
		// Cancels a queued rebind first, so the handler cannot bind again after this unbind.
		mHandler.removeMessages(MSG_RECONNECT_TO_SERVER);
		if (mBindRequested) {
			mBindRequested = false;
			mBound = false;
			mContext.unbindService(this);
		}
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.i(TAG,"service connected");

		// asInterface wraps the raw binder in the generated IPOSControlSrv proxy.
		posService = IPOSControlSrv.Stub.asInterface(service);
		mBound = true;
		for (int i=0;i<mServices.length;i++) {
			// Each device client resets its cached interface and notifies its controls.
			mServices[i].onServiceConnected(posService);
		}
		
		if (mCallback != null) {
			// Cleared after firing, so a reconnect after a disconnect does not report completion
			// again.
			mCallback.onComplete();
			mCallback = null;
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i(TAG,"service disconnected");

		mBound = false;
		posService = null;
		for (int i=0;i<mServices.length;i++) {
			mServices[i].onServiceDisconnected();
		}
		
		// Posted to the main-looper handler, which calls attemptToBindService now that mBound is
		// false.
		mHandler.obtainMessage(MSG_RECONNECT_TO_SERVER, null).sendToTarget();		
	}
}
