// Stand-in for honeywell.hedc_usb_com.HEDCUsbCom of Honeywell's USB barcode reader library (closed, not served by
// any registry). No reader is driven: connectDevice reports the reader connected, scan(code) hands a code to every
// connected reader's barcode listener, as a scan would, the trigger mode is kept, and a menu command is
// acknowledged by echoing it followed by ACK.
package honeywell.hedc_usb_com;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HEDCUsbCom {
    public enum ConnectionState {
        Disconnected,
        Connecting,
        Connected
    }

    public interface OnConnectionStateListener {
        void OnConnectionStateEvent(ConnectionState state);
    }

    public interface OnBarcodeListener {
        void OnBarcodeData(byte[] barcodeData, int nLength);
    }

    public interface OnImageListener {
        void OnImageData(byte[] imageData, int nLength);
    }

    private static final byte ACK = 0x06;
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = -1;
    private static final List<HEDCUsbCom> connected = new CopyOnWriteArrayList<>();

    private final OnConnectionStateListener stateListener;
    private final OnBarcodeListener barcodeListener;
    private final OnImageListener imageListener;
    private byte triggerMode;

    public HEDCUsbCom(Context context, OnConnectionStateListener stateListener, OnBarcodeListener barcodeListener,
                      OnImageListener imageListener) {
        this.stateListener = stateListener;
        this.barcodeListener = barcodeListener;
        this.imageListener = imageListener;
    }

    /** Hands a code to every connected reader, as a scan would. */
    public static void scan(String code) {
        byte[] data = code.getBytes(StandardCharsets.UTF_8);
        for (HEDCUsbCom reader : connected) {
            if (reader.barcodeListener != null) {
                reader.barcodeListener.OnBarcodeData(data.clone(), data.length);
            }
        }
    }

    public void connectDevice(Context context) {
        if (!connected.contains(this)) {
            connected.add(this);
        }
        if (stateListener != null) {
            stateListener.OnConnectionStateEvent(ConnectionState.Connected);
        }
    }

    public int SetTriggerMode(byte mode) {
        if (!connected.contains(this)) {
            return RESULT_ERROR;
        }
        triggerMode = mode;
        return RESULT_OK;
    }

    public int SendMenuCommand(byte[] command, int commandLength, byte[] reply, int replySize, int[] actualSize, int timeout) {
        if (!connected.contains(this) || commandLength + 1 > replySize) {
            return RESULT_ERROR;
        }
        System.arraycopy(command, 0, reply, 0, commandLength);
        reply[commandLength] = ACK;
        actualSize[0] = commandLength + 1;
        return RESULT_OK;
    }
}
