/*
 * Acts as the front for one printer object and passes its connection calls to a
 * ConnectivityManager. It turns numbered requests into printer command bytes and writes them.
 * Before each write that expects a reply, it records the request number in a PrinterHandler, which
 * is also the handler that the ConnectivityManager reports to. Failures that are found here go to
 * the application Handler, tagged with the printer object's hash code. The instance also keeps the
 * model, code page, print speed and density that were last requested, and disconnecting clears the
 * code page.
 */
package teltato.printer.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import teltato.printer.TeltaTo;
import teltato.printer.connectivity.ConnectivityManager;
import teltato.printer.utility.Command;
import teltato.printer.utility.Utility;

public final class ServiceManager{

    private static final String TAG = "ServiceManager";
    private static final boolean D = TeltaTo.D;

    // constant values for the model of printer supported list.
    static final int MODEL_SRP_150 = 150;
    static final int MODEL_SRP_275 = 275;
    static final int MODEL_SRP_F310 = 310;
    static final int MODEL_SRP_F312 = 312;
    static final int MODEL_SRP_330 = 330;
    static final int MODEL_SRP_350II = 350;
    static final int MODEL_SRP_350IIOBE = 35025;
    static final int MODEL_SRP_350plusII = 35072;
    static final int MODEL_SRP_352plusII = 35272;
    static final int MODEL_SPP_R200II = 2002;
    static final int MODEL_SPP_R300 = 300;
    static final int MODEL_SPP_R400 = 400;
    static final int MODEL_SPP_R210 = 210;
    static final int MODEL_SPP_100II = 1002;
    static final int MODEL_STP_103II = 1032;

    //STR
    private static final String SRP_150 = "SRP-150";
    private static final String SRP_275 = "SRP-275";
    private static final String SRP_F310 = "SRP-F310";
    private static final String SRP_F312 = "SRP-F312";
    private static final String SRP_330 = "SRP-330";
    private static final String SRP_350II = "SRP-350II";
    private static final String SRP_350IIOBE = "SRP-350IIOBE";
    private static final String SRP_350plusII = "SRP-350plusII";
    private static final String SRP_352plusII = "SRP-352plusII";
    private static final String SPP_R200II = "SPP-R200II";
    private static final String SPP_R300 = "SPP-R300";
    private static final String SPP_R400 = "SPP-R400";
    private static final String SPP_R210 = "SPP-R210";
    private static final String SPP_100II = "SPP-100II";
    private static final String STP_103II = "STP-103II";

    //assets
    static final String ASSETS_RX = "rx";
    static final String ASSETS_NEC = "nec";
    static final String ASSETS_ST = "st";

    static final int MAX_WIDTH_400DOT = 400;
    static final int MAX_WIDTH_4INCH = 832;
    private final int MAX_WIDTH_2INCH = 576;

    /**
     * Sent as the message obj on every failure notice, so the application can tell which printer
     * object raised it.
     */
    private final int mPrinterObjectHashCode;
    private int mPrintSpeed;
    private int mPrintDensity;

    private Context mContext;
    private PrinterHandler mPrinterHandler;
    private ConnectivityManager mConnectivityManager;

    private Handler mApplicationHandler;

    private int mPrinterModel;
    /**
     * -1 means no code page is known. It is set again by requests 10, 11 and 27 or by setCodePage.
     */
    private int mCodePage = -1;

    /**
     * The PrinterHandler must exist before the ConnectivityManager, because that manager is given
     * the handler to deliver connection events and printer replies to. Passing a null looper picks
     * the PrinterHandler constructor that takes no looper.
     */
    public ServiceManager(int printerObjectHashCode, Context context, Handler handler, Looper looper) {
        this.mContext = context;
        this.mApplicationHandler = handler;
        this.mPrinterObjectHashCode = printerObjectHashCode;

        if(looper == null){
            mPrinterHandler = new PrinterHandler(this, mContext, mApplicationHandler);
        }else{
            mPrinterHandler = new PrinterHandler(this, mContext, mApplicationHandler, looper);
        }

        mConnectivityManager = new ConnectivityManager(mContext, mPrinterHandler);
    }

    int getPrinterObjectHashCode(){
        return mPrinterObjectHashCode;
    }
    public void connect(String mAddress, boolean secure) {
        if(TeltaTo.L)TeltaTo.sdklog.info("[ServiceManager] connect by Bluetooth, addr:" + mAddress + ", secure:" + secure);
        mConnectivityManager.connect(mAddress, secure);
    }

    public void connect(String IP, int port, int timeout) {
        if(TeltaTo.L)TeltaTo.sdklog.info("[ServiceManager] connect by Network, IP:" + IP + ", port:" + port);
        mConnectivityManager.connect(IP, port, timeout);
    }

    public void connect(){
        mConnectivityManager.connect();
    }

    public void findUsbPrinters() {
        mConnectivityManager.findUsbPrinters();
    }

    public void findUsbPrintersBySerial() {
        mConnectivityManager.findUsbPrintersBySerial();
    }

    public void connectUsb(String serial) {
        mConnectivityManager.connectUsb(serial);
    }

    public void connect(UsbDevice usbDevice){
        mConnectivityManager.connect(usbDevice);
    }

    public void findNetworkPrinters(String range, int startPort, int endPort) {
        mConnectivityManager.findNetworkPrinters(range, startPort, endPort);
    }

    public String getUsbSerial(){
    	return mConnectivityManager.getUsbSerial();
    }

    public String getMacAddress(){
    	return mConnectivityManager.getMacAddress();
    }

    /**
     * Resets the code page and the handler state before closing the link. It then calls the static
     * PrinterHandler.ClearSecrete, which Tcp_disconnect does not call.
     */
    public void disconnect(){
        mCodePage = -1;
        mPrinterHandler.initialize();
        mConnectivityManager.disconnect();
        PrinterHandler.ClearSecrete();
    }
    
    public void Tcp_connect(String IP, int port, int timeout) {
        if(TeltaTo.L)TeltaTo.sdklog.info("[ServiceManager] tcp connect by Network, IP:" + IP + ", port:" + port);
        mConnectivityManager.Tcp_connect(IP, port, timeout);
    }
    
    public void Tcp_disconnect() {
        mCodePage = -1;
        mPrinterHandler.initialize();
        mConnectivityManager.Tcp_disconnect();
    }
    
    /**
     * Both fields are nulled after disconnect, so any later call on this instance that uses them
     * throws NullPointerException. shutDown has to be the last call.
     */
    public void shutDown(){
        disconnect();
        mConnectivityManager = null;
        mPrinterHandler = null;
    }

    public void findBluetoothPrinters() {
        mConnectivityManager.findBluetoothPrinters();
    }

    public int getPrinterModel(){
        return mPrinterModel;
    }

    /**
     * The argument is only logged. The model is always recorded as MODEL_SPP_R200II, and the
     * method always returns true.
     */
    boolean setPrinterModel(String printerModel){
        if(TeltaTo.L)TeltaTo.sdklog.info("[ServiceManager] setPrinterModel, PrinterModel::"+printerModel);
		mPrinterModel = MODEL_SPP_R200II;
        return true;
    }

    /**
     * Reads the shared TeltaTo.maxPrinterWidth, not the MAX_WIDTH constants of this class.
     */
    public int getMaxWidth(){
        return TeltaTo.maxPrinterWidth;
    }

    /**
     * Returns 8 only for MODEL_SRP_275 and 24 for every other model.
     */
    public int getBitmapMode(){
        if(mPrinterModel == MODEL_SRP_275){
            return 8;
        }else {
            return 24;
        }
    }

    public int getCodePage(){ //Will be set when retrieve the character code page
        if(D){
            Log.d(TAG, "getCodePage(): " + mCodePage);
        }
        return mCodePage;
    }

    public void setCodePage(int codePage){
        if(D){
            Log.d(TAG, "setCodePage(" + mCodePage);
        }
        this.mCodePage = codePage;
    }

    int getPrintSpeed() {
        return mPrintSpeed;
    }

    void setPrintSpeed(int mSpeed) {
        mPrintSpeed = mSpeed;
    }

    int getPrintDensity() {
        return mPrintDensity;
    }

    void setPrintDenstiy(int mDensity) {
        mPrintDensity = mDensity;
    }

    /**
     * A null buffer writes nothing and leaves the handler's process unchanged.
     */
    public void executeCommand(byte[] outBuffer, boolean expectedResponse) {
        if(TeltaTo.D)Log.d("executeCommand","out="+Utility.toHexString(outBuffer)+",response="+expectedResponse);
        if(TeltaTo.L)TeltaTo.sdklog.info("[ServiceManager] executeCommand, out="+Utility.toHexString(outBuffer)+",response="+expectedResponse);
        if(outBuffer != null){
            // Sending the exact INITIALIZATION bytes first resets the handler's process to 0.
            if(Arrays.equals(outBuffer, Command.INITIALIZATION)){
                mPrinterHandler.setCurrentProcess(0);
            }
            mConnectivityManager.write(outBuffer);
            // Process 1 is set only after the write, and only when the caller expects a reply.
            if(expectedResponse)mPrinterHandler.setCurrentProcess(1);
        }
    }

    /**
     * realCommand is the process number handed to PrinterHandler so that it can interpret the
     * reply. Any number not listed here is ignored, with no write and no notice.
     */
    public void executeCommand(int realCommand, byte[] outBuffer) {

        String strIn;
    	
    	if(TeltaTo.D)Log.d("executeCommand","out="+Utility.toHexString(outBuffer)+",process="+realCommand);
        if(TeltaTo.L)TeltaTo.sdklog.info("[ServiceManager] executeCommand, out="+Utility.toHexString(outBuffer)+",process="+realCommand);
        switch (realCommand) {
            case 19:
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(outBuffer);
                break;
            case 20:
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(outBuffer);
                break;
            case 22:
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(outBuffer);
                break;
            // The bytes are written first. Then, through the fall-through, the same buffer is also
            // checked as a file path, so a buffer that ends in "bin" or "fls" has that file's
            // contents sent as well, and the process is switched to 21.
            case 9:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(outBuffer);
                //To bottom
            case 21: //outBuffer may be a path to a .bin or .fls file
                // The bytes are decoded with the platform default charset. The path test is a
                // plain suffix check, so "xbin" also passes.
                strIn = new String(outBuffer);
                if(!strIn.endsWith("bin")&&!strIn.endsWith("fls")) {
                    break;
                }
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(new File(strIn));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // The application is notified with message 13 and the printer object's hash
                    // code, and nothing is written.
                    mApplicationHandler.obtainMessage(13, getPrinterObjectHashCode()).sendToTarget();
                    break;
                }

                int chunkSize;
                try {
                    // available() sets the array size, and one read() call fills it. The file is
                    // therefore sent as a single write.
                    chunkSize = fis.available();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                byte[] firmware = new byte[chunkSize];

                try {
                    fis.read(firmware);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // In this case the bytes are written before the process is set, which is the
                // opposite order from the other cases.
                mConnectivityManager.write(firmware);
                mPrinterHandler.setCurrentProcess(21);
                break;
            case 45:
            case 90:
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(outBuffer);
                break;
        }
    }

    /**
     * param is either a sub-selector or a value to store or send, depending on realCommand.
     * Numbers that are not listed do nothing.
     */
    public void executeCommand(int realCommand, int param) {
    	if(TeltaTo.D)Log.d("executeCommand","param="+param+",process="+realCommand);
    	if(TeltaTo.L)TeltaTo.sdklog.info("[ServiceManager] executeCommand, param="+param+",process="+realCommand);

        switch (realCommand) {
            case 5: // printer ID request
                // This buffer is replaced by the wrapped command for each listed param. Any other
                // param sends the zero-filled buffer, which has the length of PRINTER_ID_MODEL_ID.
                ByteBuffer byteBuffer = ByteBuffer.allocate(Command.PRINTER_ID_MODEL_ID.length);
                switch (param) {
                    case 1:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_MODEL_ID);
                        break;
                    case 2:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_TYPE_ID);
                        break;
                    case 3:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_FEATURE_ID);
                        break;
                    case 66:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_MANUFACTURER);
                        break;
                    case 69:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_CODE_PAGE);
                        break;
                    case 65:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_FIRMWARE_VERSION);
                        break;
                    case 67:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_PRINTER_MODEL);
                        break;
                    case 68:
                        byteBuffer = ByteBuffer.wrap(Command.PRINTER_ID_PRODUCT_SERIAL);
                        break;
                }
                // All ID requests share process 5, so the handler tells them apart only by the
                // reply it gets.
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(byteBuffer.array());
                break;
            case 30:
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(Command.MSR_SETTING_VALUE);
                break;

            // The pin byte depends on the model. param 0 selects REALTIME_KICKOUT_DRAWER1, and any
            // other value selects DRAWER2. Models that are not listed, including MODEL_SPP_R200II,
            // leave drawerPin at 0, so nothing is sent. No process is set, so no reply is
            // expected.
            case 32: // drawer kick
            	int drawerPin = 0;

                switch(mPrinterModel){
                case MODEL_SRP_150:
                case MODEL_SRP_275:
                case MODEL_SRP_F310:
                case MODEL_SRP_F312:
                case MODEL_SRP_350II:
                	drawerPin = 56;
                break;
                case MODEL_SRP_330:
                	drawerPin = 7;
                break;
                case MODEL_STP_103II:
                	drawerPin = 1;
                break;
                case MODEL_SRP_350IIOBE:
                	drawerPin = 7;
                break;
                case MODEL_SRP_350plusII:
                case MODEL_SRP_352plusII:
                	drawerPin = 2;
                break;
                default : drawerPin = 0;
                }
                if(drawerPin > 0) {
                	ByteBuffer dk_buff = ByteBuffer.allocate(Command.REALTIME_KICKOUT_DRAWER1.length + 1);

	                if(param==0)	dk_buff.put(Command.REALTIME_KICKOUT_DRAWER1);
	                else			dk_buff.put(Command.REALTIME_KICKOUT_DRAWER2);
	                dk_buff.put((byte)drawerPin);

	                mConnectivityManager.write(dk_buff.array());
                }
                break;

            // The code page is sent as one byte, so values above 255 wrap, for example 256 becomes
            // 0. No process is set, so the printer's answer is not awaited.
            case 10: // set character code page
                mCodePage = param;
                byteBuffer = ByteBuffer.allocate(Command.CHARACTER_CODE_PAGE.length + 1);
                byteBuffer.put(Command.CHARACTER_CODE_PAGE);
                byteBuffer.put((byte)mCodePage);
                mConnectivityManager.write(byteBuffer.array());
                break;
            case 13:
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(Command.PRINTER_ID_CODE_PAGE);
                break;

            case 11: // set international character set, needs the rx assets
            	// The literals match the MODEL_ constants for F310, F312, 330, 350II, 100II,
            	// 103II, 350IIOBE, 350plusII and 352plusII. Any other model gets message 3 with
            	// arg1 11 and arg2 -1.
            	if((mPrinterModel!=310)&&(mPrinterModel!=312)
            		&&(mPrinterModel!=330)&&(mPrinterModel!=350)&&(mPrinterModel!=1002)&&(mPrinterModel!=1032)&&(mPrinterModel!=35025)
            		&&(mPrinterModel!=35072)&&(mPrinterModel!=35272)){
                    mApplicationHandler.obtainMessage(3, 11, -1, getPrinterObjectHashCode()).sendToTarget();
            		break;
            	}
            	AssetManager assetManager = mContext.getAssets();
            	try {
            		String[] data = assetManager.list(ASSETS_RX);
            		// The request goes ahead only when the rx asset folder lists at least one
            		// entry. An empty folder or an IOException falls through to the same failure
            		// message used for unsupported models.
            		if(data.length>0){
            			mCodePage = param;
                        mPrinterHandler.setCurrentProcess(realCommand);
                        mConnectivityManager.write(Command.MEMORY_SWITCH_SETTING_FUNCTION1);
                        break;
            		}
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
                mApplicationHandler.obtainMessage(3, 11, -1, getPrinterObjectHashCode()).sendToTarget();
                break;
            // Requests 14 to 17 all send MEMORY_SWITCH_SETTING_FUNCTION4 followed by the byte 1.
            // They differ only in the process number, and 15 and 17 also store param as the speed
            // and the density.
            case 14:
            	ByteBuffer iddfuff = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length+1);
            	iddfuff.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
            	iddfuff.put((byte)1);
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(iddfuff.array());
                break;

            case 15:
            	ByteBuffer iddguff = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length+1);
            	iddguff.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
            	iddguff.put((byte)1);
            	mPrintSpeed = param;
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(iddguff.array());
                break;
            case 16:
            	ByteBuffer iddhuff = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length+1);
            	iddhuff.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
            	iddhuff.put((byte)1);
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(iddhuff.array());
                break;
            case 17:
            	ByteBuffer idduff = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION4.length+1);
            	idduff.put(Command.MEMORY_SWITCH_SETTING_FUNCTION4);
            	idduff.put((byte)1);
            	mPrintDensity = param;
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(idduff.array());
                // A copy of the request is kept in TeltaTo.D_buf.
                TeltaTo.D_buf = idduff.array().clone();
                break;
                
            case 18:
                mPrinterHandler.setCurrentProcess(realCommand);
                mConnectivityManager.write(Command.NV_IMAGE_KEY_CODE_LIST);
                break;
                
            case 24:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.GET_POWER_SAVING_TIME_STATUS);
            	break;
            
            case 39:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.REAL_TIME_PAPER_STATUS);
            	break;
            case 40:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.REAL_TIME_OFF_LINE_STATUS);
            	break;
            case 41:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.REAL_TIME_ERROR_STATUS);
            	break;
            case 42:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.REAL_TIME_PAPER_ROLL_SENSOR_STATUS);
            	break;
            // Requests 7, 8 and 25 send the same status query. The handler tells the replies apart
            // by the recorded process.
            case 7:
            case 8:
            case 25:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.REAL_TIME_TPH_POWER_STATUS);
            	break;
            	
            case 91:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.TIMEOUT_TEST);
            	break;
            case 43:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.REAL_TIME_KIOSK_STATUS);
            	break;
            	
            case 44:
            	mPrinterHandler.setCurrentProcess(realCommand);
            	mConnectivityManager.write(Command.GET_PRINTER_MAXWIDTH);
            	break;
	        // In this overload, 45 sends GET_CODE_PAGE and ignores param. The byte-array overload
	        // handles 45 by writing the caller's buffer.
	        case 45:
	            mPrinterHandler.setCurrentProcess(realCommand);
	            mConnectivityManager.write(Command.GET_CODE_PAGE);
	            break;
	        case 46:
	            mPrinterHandler.setCurrentProcess(realCommand);
	            mConnectivityManager.write(Command.GET_CHARSET);
	            break;
			// Requests 26 and 27 run only on MODEL_SRP_275 and otherwise do nothing. Request 27
			// stores param as the code page before sending.
			case 26:
				if(mPrinterModel==MODEL_SRP_275){
					mPrinterHandler.setCurrentProcess(realCommand);
					mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_2);
				}
				break;
			case 27:
				if(mPrinterModel==MODEL_SRP_275){
					mCodePage = param;
					mPrinterHandler.setCurrentProcess(realCommand);
					mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION4_8);
				}
				break;
			case 28:
				mPrinterHandler.setCurrentProcess(realCommand);
				mConnectivityManager.write(Command.BS_MEMORY_SWITCH_SETTING_FUNCTION1);
            break;
        }
    }
}
