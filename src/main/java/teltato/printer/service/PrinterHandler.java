/*
 * Turns messages from the printer service into results for the application handler. handleMessage
 * routes each message by its what code. For byte reads, handleAutoStatusBack first peels off a
 * leading four-byte auto status block, and the rest reaches dispatchMessage. dispatchMessage
 * appends the bytes to a 1024-byte receive buffer, except for processes that read the raw chunk,
 * and parses them according to mCurrentProcess. Finished branches go back to 0, or set the next
 * process and send its command through ServiceManager. On connect the chain runs process 22
 * (model), then 90 (challenge, with a five-second timeout), then 44 (maximum width); the check
 * result lives in static fields shared by all instances.
 */
package teltato.printer.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import teltato.printer.TeltaTo;
import teltato.printer.connectivity.ConnectivityManager;
import teltato.printer.property.CodePageManager;
import teltato.printer.property.MsrManager;
import teltato.printer.property.PropertyManager;
import teltato.printer.utility.AES;
import teltato.printer.utility.Command;
import teltato.printer.utility.Encryptor;
import teltato.printer.utility.Utility;

/**
 * Handles messages coming from the printer service: parses the printer's responses
 * according to the current process and forwards the results to the application handler.
 */
public final class PrinterHandler extends Handler {
    private static final String TAG = "PrinterHandler";
    /**
     * Text the decrypted challenge reply must equal, once its last four bytes are dropped and the
     * rest is trimmed.
     */
    private static final String SecurityKey = "AES_PLACEHOLDER";

    // Disconnects when the printer has not answered the SDK check in time
    private Runnable runnable = new Runnable() {
        public void run() {
            // Posted by StartOneShotTimer with a 5000 ms delay. If a matching reply in process 90
            // has not set Checked_SDK by then, it clears the pass flag, disconnects and reports
            // failure to the app as what 2 with arg2 21 under the current process.
            OSThandler.removeCallbacks(runnable);
            if (Checked_SDK == false) {
                forgivemyhide = false;
                mServiceManager.disconnect();
                mApplicationHandler.obtainMessage(2, mCurrentProcess, 21, "Printer not support!!").sendToTarget();
            }
        }
    };
    /**
     * Request sent in process 90. Bytes 3 to 6 are overwritten with the low 32 bits of
     * System.nanoTime() before each send, so that the reply can be matched against them. It is
     * static, so every instance shares and overwrites the same array.
     */
    private static byte[] challenge = new byte[]{0x1D, 0x69, 0x3A,
            0x00, 0x00, 0x00, 0x00};
    /**
     * Static. Set true when a decrypted reply matches both the nonce and the key, set false when
     * the key text differs, and read by the timeout runnable.
     */
    private static boolean Checked_SDK = false;
    private Context mContext;
    /**
     * Selects how dispatchMessage parses incoming bytes. 0 is the default, where bytes are read as
     * a status block; most other values wait for the reply to one specific request.
     */
    private int mCurrentProcess;
    private ServiceManager mServiceManager;
    private MsrManager mMsrManager;
    /**
     * Collects reply chunks across reads until a branch of dispatchMessage recognises a complete
     * reply and clears it. Absolute get(index) reads are used throughout, so position tells how
     * many bytes have arrived.
     */
    private ByteBuffer mReceiveBuffer;
    private Handler mApplicationHandler;
    /**
     * Static and replaced by each StartOneShotTimer call, so StopOneShotTimer and the runnable act
     * on the most recently created handler.
     */
    private static Handler OSThandler;
    private static final boolean DEBUG = TeltaTo.D;
    /**
     * Constant true, so a recognised model always moves on to the challenge step, and the break
     * inside that block ends process 22.
     */
    private final boolean CHECK_AES_ENABLE = true;
    /**
     * Static. True while process 90 holds a short first chunk in oldBuffer and waits for the chunk
     * that completes it.
     */
    private static boolean re_read = false;
    /**
     * Static flag returned by thereneedtokeepsecrete(). Set true only after a reply passes the key
     * check. Cleared on a key or nonce mismatch, on timeout, when the service rejects the model,
     * and by ClearSecrete().
     */
    private static boolean forgivemyhide = false;
    private byte[] oldBuffer;
    /**
     * Baseline auto status block. mAutoStatusBack starts as a copy of it, so a first block equal
     * to it counts as unchanged and is reported with status 0.
     */
    private final byte[] NORMAL_STATUS = new byte[]{0x10, 0x00, 0x00, 0x0F};
    /**
     * Status bits built up by process 0 and by the step chain 39 to 43, sent as arg2, and reset to
     * 0 after processes 0, 43 and 44.
     */
    private int mStatus;
    /**
     * Last auto status block seen. handleAutoStatusBack decodes a new block only when it differs
     * from this one.
     */
    private byte[] mAutoStatusBack = new byte[4];
    /**
     * Switch bytes 2 to 9 of the process 27 reply, kept while the flow moves on to process 28.
     */
    private byte[] mMemorySwitch2;

    /**
     * ByteBuffer.get returns a signed byte that widens to int when compared. A received 0x80
     * therefore equals 0xFFFFFF80 (-128), and a trailing 0xFF equals 0xFFFFFFFF (-1), which is why
     * these look odd but still match the frame bytes 0x02, 0x80 and 0xFF.
     */
    private static final int SMART_CARD_RESPONSE_HEADER1 = 0x02;
    private static final int SMART_CARD_RESPONSE_HEADER2 = 0xFFFFFF80;
    private static final int SMART_CARD_RESPONSE_FOOTER = 0xFFFFFFFF;
    /**
     * Bundle keys for the results of process 26 (code page name) and process 5 (printer id).
     */
    private static final String CODE_PAGE = "code_page";
    private static final String PRINTER_ID = "printer_id";

    /**
     * Binds to the looper of the thread that constructs it. Starts idle in process 0, with the
     * auto status baseline copied from NORMAL_STATUS and an empty 1024-byte receive buffer.
     */
    public PrinterHandler(ServiceManager serviceManager, Context context, Handler handler) {
        mServiceManager = serviceManager;
        mContext = context;
        mApplicationHandler = handler;
        mCurrentProcess = 0;
        mMsrManager = new MsrManager();
        // Copied element by element, so mAutoStatusBack never shares its array with NORMAL_STATUS.
        for (int i = 0; i < mAutoStatusBack.length; i++) {
            mAutoStatusBack[i] = NORMAL_STATUS[i];
        }
        mReceiveBuffer = ByteBuffer.allocate(1024);
    }

    /**
     * Same setup as the other constructor, but messages are handled on the given looper.
     */
    public PrinterHandler(ServiceManager serviceManager, Context context, Handler handler, Looper looper) {
        super(looper);
        mServiceManager = serviceManager;
        mContext = context;
        mApplicationHandler = handler;
        mCurrentProcess = 0;
        mMsrManager = new MsrManager();
        for (int i = 0; i < mAutoStatusBack.length; i++) {
            mAutoStatusBack[i] = NORMAL_STATUS[i];
        }
        mReceiveBuffer = ByteBuffer.allocate(1024);
    }

    int getCurrentProcess() {
        return mCurrentProcess;
    }

    /**
     * Also clears the receive buffer, so bytes left over from an earlier reply are not read as the
     * start of the new one. dispatchMessage parses by the process in effect when the bytes arrive,
     * so the process has to be set before the reply can come in.
     */
    void setCurrentProcess(int process) {
        mCurrentProcess = process;
        mReceiveBuffer.clear();
    }

    /**
     * Resets to idle and restores the normal status baseline. Unlike setCurrentProcess, it leaves
     * the receive buffer as it is.
     */
    void initialize() {
        mCurrentProcess = 0;
        for (int i = 0; i < mAutoStatusBack.length; i++) {
            mAutoStatusBack[i] = NORMAL_STATUS[i];
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (DEBUG) {
            Log.d(TAG, "[msg]= " + msg);
        }
        if (TeltaTo.L) {
            TeltaTo.sdklog.info("[PrinterHandler] handleMessage, msg=" + msg);
        }
        switch (msg.what) {
            case 1:
                if (DEBUG) {
                    Log.d(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                }
                // On connection, the model request (command 22) is sent and this state change is
                // not forwarded. The app hears of the connection later, when process 44 sends what
                // 1 with arg1 2.
                if (msg.arg1 == ConnectivityManager.STATE_CONNECTED) {
                    try {
                        // Blocks this handler's thread for 100 ms before the first request goes
                        // out.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mServiceManager.executeCommand(22, Command.PRINTER_ID_PRINTER_MODEL);
                    break;
                }
                // Any other state goes straight to the app, with the printer's hash code as obj.
                int printerHashCode1 = mServiceManager.getPrinterObjectHashCode();
                mApplicationHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, printerHashCode1).sendToTarget();
                break;
            case 2:
                // arg1 is the number of valid bytes in the read buffer; zero or less means there
                // is nothing to parse.
                if (msg.arg1 <= 0) {
                    return;
                }
                byte[] readBuffer = (byte[]) msg.obj;
                if (DEBUG) {
                    byte[] temp = new byte[msg.arg1];
                    System.arraycopy(readBuffer, 0, temp, 0, msg.arg1);
                    String readMessage = new String(temp, 0, msg.arg1);
                    Log.d(TAG, "[" + msg.arg1 + "] MESSAGE_READ: " + Utility.toHexString(Utility.copyOfRange(readBuffer, 0, msg.arg1)) + "\nreadMessage: " + readMessage);
                }
                // A leading auto status block is consumed first, and whatever follows it in the
                // same read is parsed as an ordinary reply. For example, a 6-byte read that starts
                // with a status block leaves bytes 4 and 5 for dispatchMessage, while a 4-byte one
                // leaves nothing.
                if (!handleAutoStatusBack(readBuffer, msg.arg1)) {
                    byte[] data = Utility.copyOfRange(readBuffer, 0, msg.arg1);
                    dispatchMessage(data);
                } else {
                    if (msg.arg1 > 4) {
                        byte[] data = Utility.copyOfRange(readBuffer, 4, msg.arg1);
                        dispatchMessage(data);
                    }
                }
                break;
            case 3: {
                // Only acted on during process 21. It returns to idle and reports what 3 with arg1
                // 21.
                if (mCurrentProcess == 21) {
                    mCurrentProcess = 0;
                    int printerHashCode = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(3, 21, -1, printerHashCode).sendToTarget();
                }
                break;
            }
            case 4:
                String deviceName = msg.getData().getString("device_name");
                // Built with this handler's obtainMessage, but sendMessage on the application
                // handler makes that handler the target. The device name is copied into a fresh
                // bundle.
                Message nameMsg = obtainMessage(4, mServiceManager.getPrinterObjectHashCode());
                Bundle bundle = new Bundle();
                bundle.putString("device_name", deviceName);
                nameMsg.setData(bundle);
                mApplicationHandler.sendMessage(nameMsg);
                break;
            case 5:
                String toast = msg.getData().getString("toast");
                // Same pattern as the device name case, carrying the toast text under "toast".
                Message toastMsg = obtainMessage(5, mServiceManager.getPrinterObjectHashCode());
                Bundle bundleToast = new Bundle();
                bundleToast.putString("toast", toast);
                toastMsg.setData(bundleToast);
                mApplicationHandler.sendMessage(toastMsg);
                break;
            case 6:
                // Debug text is only logged and never forwarded.
                if (DEBUG) {
                    String debug = (String) msg.obj;
                    Log.d(TAG, debug);
                }
                break;
            // Forwarded with obj only, so arg1 and arg2 are dropped.
            case 7:
            case 10:
            case 11:
            case 12:
                mApplicationHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
                break;
            // Forwarded with both args and obj unchanged.
            case 17:
                mApplicationHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                break;
        }
    }

    /**
     * Recognises an auto status block by byte 1 being 0x00 and byte 3 being 0x0F, whatever bytes 0
     * and 2 hold. Every such block is reported as what 2, arg1 6, but its bits are decoded only
     * when it differs from the last block; a repeated block is reported with status 0. Returns
     * whether the first four bytes were consumed as a status block.
     */
    private boolean handleAutoStatusBack(byte[] buffer, int size) {
        if (DEBUG) {
            Log.d(TAG, "handle AutoStatusBack: " + buffer);
        }
        boolean isWpAutoStatus = false;
        if (size >= 4 && buffer[1] == (byte) 0x00 && buffer[3] == (byte) 0x0F) {
            byte[] temp = Utility.copyOfRange(buffer, 0, 4);
            isWpAutoStatus = true;
            int msgStatus = 0x00;
            if (!Arrays.equals(temp, mAutoStatusBack)) {
                // Remembered so that an identical next block is reported as 0.
                mAutoStatusBack = temp;
                //byte[0]
                //Bit 3
                if ((mAutoStatusBack[0] & 0x08) == 0x08) {
                    msgStatus |= 0x08;
                }

                //Bit 5
                if ((mAutoStatusBack[0] & 0x20) == 0x20) {
                    msgStatus |= 0x20;
                }

                //Bit 6
                if ((mAutoStatusBack[0] & 0x40) == 0x40) {
                    msgStatus |= 0x40;
                }

                //byte[1]
                //Bit 5
                if ((mAutoStatusBack[1] & 0x20) == 0x20) {
                    msgStatus |= 0x02;
                }

                //Bit 6
                if ((mAutoStatusBack[1] & 0x40) == 0x40) {
                    msgStatus |= 0x04;
                }

                //byte[2]
                //Bit 2,3
                if ((mAutoStatusBack[2] & 0x0C) == 0x0C) {
                    msgStatus |= 0x0C;
                }
            }
            int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
            mApplicationHandler.obtainMessage(2, 6, msgStatus, printerHashCode2).sendToTarget();
        }
        return isWpAutoStatus;
    }

    /**
     * Parses one chunk of reply bytes according to mCurrentProcess. Most branches wait until the
     * collected buffer holds a complete, recognisable reply. A finished branch clears the buffer
     * and either returns to 0 or sets the next process and sends its command. An incomplete reply
     * is left in place for the next chunk. It takes a byte array, so it overloads
     * Handler.dispatchMessage(Message) rather than overriding it.
     */
    public void dispatchMessage(byte[] data) {
        if (TeltaTo.L) {
            TeltaTo.sdklog.info("[PrinterHandler] dispatchMessage=" + Utility.toHexString(data));
        }
        // These processes evaluate the incoming data directly instead of the receive buffer
        if (mCurrentProcess != 3
                && mCurrentProcess != 4
                && mCurrentProcess != 7
                && mCurrentProcess != 8
                && mCurrentProcess != 25
                && mCurrentProcess != 9
                && mCurrentProcess != 19
                && mCurrentProcess != 20) {
            // On overflow the buffer is emptied and only this chunk is kept, so an unfinished
            // earlier reply cannot block later ones.
            try {
                mReceiveBuffer.put(data);
            } catch (BufferOverflowException er) {
                er.printStackTrace();
                mReceiveBuffer.clear();
                mReceiveBuffer.put(data);
            }
        }
        if (DEBUG) {
            Log.d(TAG, "dispatchMessage(" + Utility.toHexString(data) + ")");
            Log.d(TAG, "CurrentProcess: " + mCurrentProcess + ", ReceiveBuffer: " + Utility.toHexString(Utility.copyOfRange(mReceiveBuffer.array(), 0, mReceiveBuffer.position())));
            Log.d(TAG, "re-read:" + re_read);
        }
        switch (mCurrentProcess) {
            case 0:
                // Reads from the buffer, not from data. Only when bits 2, 3 and 4 of byte 0 are
                // all set (mask 0x1C) are bytes 0 to 2 treated as a status block that updates
                // TeltaTo.PrinterStatus. The buffer is cleared either way, so unmatched bytes are
                // dropped.
                if (data.length >= 1) {
                    byte statusByte = mReceiveBuffer.get(0x00);
                    byte statusByte1 = statusByte;
                    if ((statusByte1 & 0x1C) == 0x1C) {
                        if ((statusByte1 & 0x08) == 0x08) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_OFFLINE.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_OFFLINE.ordinal());
                        }
                        if ((statusByte1 & 0x20) == 0x20) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_COVER_OPPEN.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_COVER_OPPEN.ordinal());
                        }
                        if ((statusByte1 & 0x40) == 0x40) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_FEDBUTTON.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_FEDBUTTON.ordinal());
                        }
                        // Byte 1 bits 0, 2, 3, 5 and 6 map to the waiting and error flags.
                        statusByte = mReceiveBuffer.get(0x01);
                        if ((statusByte & 0x01) == 0x01) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_WAITING.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_WAITING.ordinal());
                        }
                        if ((statusByte & 0x04) == 0x04) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_HAS_RECOVERABLE_ERROR.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_HAS_RECOVERABLE_ERROR.ordinal());
                        }
                        if ((statusByte & 0x08) == 0x08) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_AUTOCUTTER_ERROR.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_AUTOCUTTER_ERROR.ordinal());
                        }
                        if ((statusByte & 0x20) == 0x20) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_UNRECOVERABLE_ERROR.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_UNRECOVERABLE_ERROR.ordinal());
                        }
                        if ((statusByte & 0x40) == 0x40) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
                        }
                        // Byte 2: both bits of 0x03 set means paper near end, and both bits of
                        // 0x0C set means no paper.
                        statusByte = mReceiveBuffer.get(0x02);
                        if ((statusByte & 0x03) == 0x03) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_ROLLPAPER_NEAR_END.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_ROLLPAPER_NEAR_END.ordinal());
                        }
                        if ((statusByte & 0x0C) == 0x0C) {
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_PAPERNOTPRESENT.ordinal());
                        } else {
                            TeltaTo.PrinterStatus.clear(TeltaTo.Status.BIT_PAPERNOTPRESENT.ordinal());
                        }
                        // statusByte now holds byte 2. The code takes byte 0 masked with 0x68,
                        // adds byte 1 bits 5 and 6 shifted down four places, and adds 0x0C when
                        // paper is out. For example, bytes 0x1C, 0x20, 0x0C give 0x08 | 0x02 |
                        // 0x0C = 0x0E.
                        mStatus = (statusByte1 & 0x68) | ((mReceiveBuffer.get(0x01) & 0x60) >> 4) | ((statusByte & 0x0C) == 0x0C ? 0x0C : 0x00);
                        int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                        mApplicationHandler.obtainMessage(2, 6, mStatus, printerHashCode2).sendToTarget();
                    }
                    mStatus = 0x00;
                    mReceiveBuffer.clear();
                }
                break;
            case 1:
                // Decodes only the filled part of the buffer and waits until the text contains
                // "_Wp"; then it goes idle and sends what 8.
                if (new String(mReceiveBuffer.array(), 0, mReceiveBuffer.position()).trim().indexOf("_Wp") >= 0) {
                    mCurrentProcess = 0;
                    mApplicationHandler.obtainMessage(8, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
                    mReceiveBuffer.clear();
                }
                break;
            case 5: {
                // A complete reply starts with '_' (0x5F) and ends with 0x00, and the bytes in
                // between are the id. For example, '_', 'A', 'B', 0x00 gives position 4, a 3-byte
                // array, and the id "AB" once trim() drops the unused zero.
                if (mReceiveBuffer.get(0x00) == 0x5F && (mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00)) {
                    mCurrentProcess = 0;
                    byte[] idBuffer = new byte[mReceiveBuffer.position() - 1];
                    int index = 1;
                    while ((mReceiveBuffer.get(index) != 0x00) && (index < mReceiveBuffer.position())) {
                        idBuffer[index - 1] = mReceiveBuffer.get(index);
                        index++;
                    }
                    String printerId = new String(idBuffer).trim();
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    Message msg = mApplicationHandler.obtainMessage(2, 5, -1, printerHashCode2);
                    Bundle bundle = new Bundle();
                    bundle.putString(PRINTER_ID, printerId);
                    msg.setData(bundle);
                    mApplicationHandler.sendMessage(msg);
                    mReceiveBuffer.clear();
                }
                break;
            }
            case 11: {
                // Runs once the 0x37 0x20 0x00 reply arrives. The buffer is sized with
                // Command.KS5601 standing for the code page slot, so the command from
                // CodePageManager must not be longer than that, or put throws
                // BufferOverflowException.
                if (mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x20 && mReceiveBuffer.get(2) == 0x00) {
                    ByteBuffer buffer = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + Command.DOUBLE_BYTE_FONT.length + Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + Command.KS5601.length + Command.ENABLE_PRINTER.length + Command.MEMORY_SWITCH_SETTING_FUNCTION2.length);
                    buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
                    buffer.put(Command.DOUBLE_BYTE_FONT);
                    buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
                    buffer.put(CodePageManager.getCodePageCommand(mServiceManager.getCodePage(), true));
                    buffer.put(Command.ENABLE_PRINTER);
                    buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
                    mServiceManager.executeCommand(buffer.array(), false);
                    // Folder for the font binary, chosen from the model number; models not listed
                    // here leave it null.
                    String model = null;
                    int printerModel = mServiceManager.getPrinterModel();
                    switch (printerModel) {
                        case 310:
                        case 312:
                            model = "st";
                            break;
                        case 330:
                        case 350:
                            model = "nec";
                            break;
                        case 1002:
                            model = "rx";
                            break;
                        case 1032:
                            model = "nec";
                            break;
                        case 35025:
                            model = "rx";
                            break;
                        case 35072:
                        case 35272:
                            model = "nec";
                            break;
                    }
                    // Code pages 124 to 127 each load a font binary from the model folder, decrypt
                    // it and send it. Any other code page sends no font.
                    switch (mServiceManager.getCodePage()) {
                        case 124:
                            mServiceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(mContext, model + "/ks5601.bin")), false);
                            break;
                        case 125:
                            mServiceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(mContext, model + "/big5.bin")), false);
                            break;
                        case 126:
                            mServiceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(mContext, model + "/gb2312.bin")), false);
                            break;
                        case 127:
                            mServiceManager.executeCommand(Encryptor.decrypt(Utility.getBinary(mContext, model + "/shift_jis.bin")), false);
                            break;
                    }
                    // The process is set to 13 before command 13 is sent, so its '_'…0x00 reply is
                    // parsed by case 13.
                    mCurrentProcess = 13;
                    mServiceManager.executeCommand(13, 0);

                    mReceiveBuffer.clear();
                }
                break;
            }
            case 22: {
                // Only the bytes up to position are decoded. trim() removes the
                // trailing 0x00 bytes, since it strips every char at or below a space.
                String printerModel = new String(mReceiveBuffer.array(), 0, mReceiveBuffer.position()).trim();
                if (DEBUG) {
                    Log.d(TAG, "Model Name:" + printerModel + ",IndexOfWP:" + String.valueOf(printerModel.indexOf("WP")));
                }
                // '_' ... 0x00
                if ((mReceiveBuffer.get(0x00) == 0x5F && (mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00))
                        || (printerModel.indexOf("WP") >= 0)) {
                    // A model the service does not accept ends the connection here, before any
                    // challenge is sent, and the handler goes idle.
                    if (!mServiceManager.setPrinterModel(printerModel)) {
                        mServiceManager.disconnect();
                        forgivemyhide = false;
                        mCurrentProcess = 0;
                        mReceiveBuffer.clear();
                        break;
                    }

                    // Bytes 3 to 6 of the challenge take the low 32 bits of nanoTime, least
                    // significant first; for example, 0x12345678 gives 0x78, 0x56, 0x34, 0x12. The
                    // process is switched to 90 before sending, so the encrypted reply is parsed
                    // there, and the timeout is started right after.
                    if (CHECK_AES_ENABLE) {
                        long lnCurrentTime = System.nanoTime();
                        challenge[3] = (byte) lnCurrentTime;
                        challenge[4] = (byte) (lnCurrentTime >> 8);
                        challenge[5] = (byte) (lnCurrentTime >> 16);
                        challenge[6] = (byte) (lnCurrentTime >> 24);
                        mCurrentProcess = 90;
                        mServiceManager.executeCommand(90, challenge);
                        //start timer
                        StartOneShotTimer();
                        String SDK_VERSION = TeltaTo.get_SDK_Version();
                        if (DEBUG) {
                            Log.d(TAG, "SDK_VERSION:" + SDK_VERSION);
                        }
                        break;
                    }
                } else {
                    // Not recognised yet: the method returns without clearing, so the next chunk
                    // is appended and the test runs again.
                    if (DEBUG) {
                        Log.d(TAG, "~~~Model Name wrong");
                    }
                    return;
                }
                break;
            }
            // Works on data, although the bytes are also appended to the buffer. A first chunk
            // under 22 bytes is kept in oldBuffer and joined with the next short chunk; for
            // example, two 16-byte reads are decoded as one 32-byte block. A chunk of 22 bytes or
            // more is decoded on its own.
            case 90: {
                byte[] decodeBuffer = new byte[1024];
                if (DEBUG) {
                    Log.d(TAG, "Begin Get SDK Process...");
                    Log.d(TAG, "Check SDK Maker, message: " + Utility.toHexString(data));
                    Log.d(TAG, "Check SDK Maker, re_read: " + re_read);
                }
                if (data.length < 22) {
                    if (!re_read) {
                        re_read = true;
                        oldBuffer = Utility.copyOfRange(data, 0, data.length);
                        return;
                    } else {
                        if (re_read) {
                            re_read = false;
                            decodeBuffer = new byte[oldBuffer.length + data.length];
                            System.arraycopy(oldBuffer, 0, decodeBuffer, 0, oldBuffer.length);
                            System.arraycopy(data, 0, decodeBuffer, oldBuffer.length, data.length);
                        }
                    }
                } else {
                    byte[] inDal = new byte[data.length];
                    decodeBuffer = Utility.copyOfRange(data, 0, data.length);
                }

                if (DEBUG) {
                    Log.d(TAG, "c: " + Utility.toHexString(decodeBuffer));
                }
                byte[] decriptBuffer = AES.DecodeTgiiiCommand(decodeBuffer);
                // A null result counts as a failed decode. An error goes to the app with arg2 19,
                // and the model request is repeated in process 22.
                if (decriptBuffer == null) {
                    Log.d(TAG, "~~~ASE ERROR");
                    mApplicationHandler.obtainMessage(2, mCurrentProcess, 19, "Check Printer Error").sendToTarget();
                    mCurrentProcess = 22;
                    mServiceManager.executeCommand(22, 0);
                    mReceiveBuffer.clear();
                    break;
                }
                if (DEBUG) {
                    Log.d(TAG, "Check SDK Maker, decode result is: " + Utility.toHexString(decriptBuffer));
                }

                String response;
                try {
                    // The decrypted block must echo the four nonce bytes at indexes 12 to 15 and,
                    // with its last four bytes dropped and trimmed, equal SecurityKey; only then
                    // is the timer stopped. A block shorter than 16 bytes throws
                    // ArrayIndexOutOfBoundsException, which the catch below logs, and the handler
                    // stays in process 90.
                    if (challenge[3] == decriptBuffer[12]
                            && challenge[4] == decriptBuffer[13]
                            && challenge[5] == decriptBuffer[14]
                            && challenge[6] == decriptBuffer[15]) {
                        byte[] SecurityValue = Utility.copyOfRange(decriptBuffer, 0, decriptBuffer.length - 4);
                        if (new String(SecurityValue).trim().contentEquals(SecurityKey)) {
                            Checked_SDK = true;
                            forgivemyhide = true;
                            StopOneShotTimer();
                            response = "Check Printer Pass";
                        } else {
                            response = "Printer not support!!";
                            Checked_SDK = false;
                            forgivemyhide = false;
                            mServiceManager.disconnect();
                        }
                    } else {
                        response = "Printer not support!!";
                        mServiceManager.disconnect();
                        forgivemyhide = false;
                    }

                    if (TeltaTo.D) {
                        Log.d(TAG, "Check SDK Maker, response is: " + response);
                    }
                    // The result text goes to the app with its length as arg2, under process code
                    // 90. The flow then continues to process 44 whether the check passed or not.
                    mApplicationHandler.obtainMessage(2, mCurrentProcess, response.length(), response).sendToTarget();
                    mCurrentProcess = 44;
                    mServiceManager.executeCommand(44, 0);
                    mReceiveBuffer.clear();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case 7:
                // Process 7 is excluded from buffering, so its single-byte reply is read straight
                // from data: bit 2 (0x04) set gives 4, otherwise 0, sent as arg2.
                if (data.length == 1) {
                    int statusBit = (data[0] & 0x04) == 0x04 ? 4 : 0;
                    mCurrentProcess = 0;
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 7, statusBit, printerHashCode2).sendToTarget();
                }
                break;
            case 8:
                if (data.length == 1) {
                    // Same one-byte pattern as process 7, testing bit 6 (0x40) and reporting 64 or
                    // 0.
                    int statusBit = (data[0] & 0x40) == 0x40 ? 64 : 0;
                    mCurrentProcess = 0;
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 8, statusBit, printerHashCode2).sendToTarget();
                }
                break;
            case 9: {
                // Any chunk ends this process, and its raw bytes go to the app under "direct_io".
                // Bytes of the reply that arrive in later reads are parsed under process 0.
                mCurrentProcess = 0;
                int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                Message msg = mApplicationHandler.obtainMessage(2, 9, -1, printerHashCode2);
                Bundle bundle = new Bundle();
                bundle.putByteArray("direct_io", data);
                msg.setData(bundle);
                mApplicationHandler.sendMessage(msg);
                break;
            }
            case 13:
                // The '_'…0x00 reply to command 13 ends the font setup begun in process 11,
                // reported as what 3 with arg1 11.
                if (mReceiveBuffer.get(0) == 0x5F && (mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00)) {
                    mCurrentProcess = 0;
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(3, 11, -1, printerHashCode2).sendToTarget();
                    mReceiveBuffer.clear();
                }
                break;
            case 14:
                // A memory switch reply is 0x37 0x21, then eight setting bytes at indexes 2 to 9,
                // then 0x00 at index 10. The eight bytes are turned into the print speed, which is
                // sent as arg2.
                if (mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21 && mReceiveBuffer.get(10) == 0x00) {
                    ByteBuffer speedBuffer = ByteBuffer.allocate(8);
                    speedBuffer.put(mReceiveBuffer.array(), 2, 8);
                    int speed = PropertyManager.getSpeed(speedBuffer.array());
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 14, speed, printerHashCode2).sendToTarget();
                    mCurrentProcess = 0;
                    mReceiveBuffer.clear();
                }
                break;
            case 15:
                // Two steps. The first reply stores the density read back, so the value written
                // next keeps it, then sends MEMORY_SWITCH_SETTING_FUNCTION1. The 0x37 0x20 0x00
                // reply then triggers writing a switch value built from the service's speed and
                // density, and the process ends.
                if (mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21 && mReceiveBuffer.get(10) == 0x00) {
                    ByteBuffer densityBuffer = ByteBuffer.allocate(8);
                    densityBuffer.put(mReceiveBuffer.array(), 2, 8);
                    mServiceManager.setPrintDenstiy(PropertyManager.getDensity(densityBuffer.array()));
                    mServiceManager.executeCommand(Command.MEMORY_SWITCH_SETTING_FUNCTION1, false);
                    mReceiveBuffer.clear();
                } else if (mReceiveBuffer.position() == 3 && mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x20 && mReceiveBuffer.get(2) == 0x00) {
                    // Sized for a nine-byte switch value from PropertyManager.getMemorySwitch
                    // between the two fixed commands; a longer value would overflow.
                    ByteBuffer buffer = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + 9 + Command.MEMORY_SWITCH_SETTING_FUNCTION2.length);
                    buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
                    buffer.put(PropertyManager.getMemorySwitch(1, mServiceManager.getPrintSpeed(), mServiceManager.getPrintDensity()));
                    buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
                    mServiceManager.executeCommand(buffer.array(), false);
                    mCurrentProcess = 0;
                    mReceiveBuffer.clear();
                }
                break;
            case 16:
                // Reads the density from the eight switch bytes and reports it as arg2.
                if (mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21 && mReceiveBuffer.get(10) == 0x00) {
                    mCurrentProcess = 0;
                    int density = 0;

                    ByteBuffer densityBuffer = ByteBuffer.allocate(8);
                    densityBuffer.put(mReceiveBuffer.array(), 2, 8);

                    density = PropertyManager.getDensity(densityBuffer.array());

                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 16, density, printerHashCode2).sendToTarget();
                    mReceiveBuffer.clear();
                }
                break;
            case 17:
                // Mirrors process 15, but the first reply stores the speed read back and keeps it
                // for the switch value written after the 0x37 0x20 0x00 reply.
                if (mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21 && mReceiveBuffer.get(10) == 0x00) {
                    ByteBuffer buffer = ByteBuffer.allocate(8);
                    buffer.put(mReceiveBuffer.array(), 2, 8);
                    mServiceManager.setPrintSpeed(PropertyManager.getSpeed(buffer.array()));
                    mServiceManager.executeCommand(Command.MEMORY_SWITCH_SETTING_FUNCTION1, false);
                    mReceiveBuffer.clear();
                } else if (mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x20 && mReceiveBuffer.get(2) == 0x00) {
                    ByteBuffer buffer = ByteBuffer.allocate(Command.MEMORY_SWITCH_SETTING_FUNCTION3.length + 9 + Command.MEMORY_SWITCH_SETTING_FUNCTION2.length);
                    buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION3);
                    buffer.put(PropertyManager.getMemorySwitch(1, mServiceManager.getPrintSpeed(), mServiceManager.getPrintDensity()));
                    buffer.put(Command.MEMORY_SWITCH_SETTING_FUNCTION2);
                    mServiceManager.executeCommand(buffer.array(), false);
                    mCurrentProcess = 0;
                    mReceiveBuffer.clear();
                }
                break;
            case 18:
                // The reply is 0x37 0x72 0x40, then two ASCII digits per key code, then 0x00. The
                // single byte 0x06 is sent back first. For example, 0x37 0x72 0x40 '1' '2' '0' '5'
                // 0x00 gives 12 and 5, sorted to [5, 12]. With no codes, no bundle is attached.
                if (mReceiveBuffer.position() >= 4 && (mReceiveBuffer.get(0x00) == 0x37) && (mReceiveBuffer.get(0x01) == 0x72) && (mReceiveBuffer.get(0x02) == 0x40) && (mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00)) {
                    mCurrentProcess = 0;
                    mServiceManager.executeCommand(new byte[]{0x06}, false);
                    ArrayList<Integer> keyArray = new ArrayList<Integer>();
                    for (int index = 0x03; index < mReceiveBuffer.position() - 1; index += 2) {
                        if (mReceiveBuffer.get(index) == 0x00) {
                            break;
                        }
                        int keyCode = (mReceiveBuffer.get(index) - (byte) 0x30) * 10 + (mReceiveBuffer.get(index + 1) - (byte) 0x30);
                        keyArray.add(keyCode);
                    }
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    Message msg = mApplicationHandler.obtainMessage(2, 18, -1, printerHashCode2);
                    if (keyArray.size() > 0) {
                        int[] keyCodes = new int[keyArray.size()];
                        for (int index = 0; index < keyCodes.length; index++) {
                            keyCodes[index] = keyArray.get(index);
                        }
                        Arrays.sort(keyCodes);
                        Bundle bundle = new Bundle();
                        bundle.putIntArray("nv_image_key_codes", keyCodes);
                        msg.setData(bundle);
                    }
                    mApplicationHandler.sendMessage(msg);
                    mReceiveBuffer.clear();
                }
                break;
            case 19:
                // Processes 19 and 20 are excluded from buffering; any chunk ends them with what 3
                // and the process number as arg1.
                mCurrentProcess = 0;
                mApplicationHandler.obtainMessage(3, 19, -1, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
                break;
            case 20:
                mCurrentProcess = 0;
                mApplicationHandler.obtainMessage(3, 20, -1, mServiceManager.getPrinterObjectHashCode()).sendToTarget();
                break;
            case 24:
                // The reply is '_', flag, count, 0x00. The count in byte 2 is read unsigned, and
                // only when byte 1 is 0x01; for example, 0xC8 gives 200. Otherwise 0 is reported.
                if (mReceiveBuffer.get(0) == 0x5F && mReceiveBuffer.get(3) == 0x00) {
                    mCurrentProcess = 0;
                    int nvDataCount = 0;
                    if (mReceiveBuffer.get(1) == 0x01) {
                        nvDataCount = mReceiveBuffer.get(2) & 0xFF;
                    }
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 24, nvDataCount, printerHashCode2).sendToTarget();
                    mReceiveBuffer.clear();
                }
                break;
            case 25:
                if (data.length == 1) {
                    int statusBit = (data[0] & 0x20) == 0x20 ? 32 : 0;
                    mCurrentProcess = 0;
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 25, statusBit, printerHashCode2).sendToTarget();
                }
                break;
            case 26:
                if (mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x21 && mReceiveBuffer.get(10) == 0x00) {
                    mCurrentProcess = 0;
                    byte[] codePageBuffer = Utility.copyOfRange(mReceiveBuffer.array(), 2, 10);
                    String codePage = CodePageManager.getSingleByteCodePageName(codePageBuffer);
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    Message msg = mApplicationHandler.obtainMessage(2, 26, -1, printerHashCode2);
                    Bundle bundle = new Bundle();
                    bundle.putString(CODE_PAGE, codePage);
                    msg.setData(bundle);
                    mApplicationHandler.sendMessage(msg);
                    mReceiveBuffer.clear();
                }
                break;
            case 27:
                if (mReceiveBuffer.get(0) == 0x37 && (mReceiveBuffer.get(1) & 0xFF) == 0x21 && mReceiveBuffer.get(10) == 0x00) {
                    // Switch bytes 2 to 9 are kept in mMemorySwitch2 before process 28 starts with
                    // its own command.
                    mMemorySwitch2 = Utility.copyOfRange(mReceiveBuffer.array(), 2, 10);
                    mCurrentProcess = 28;
                    mServiceManager.executeCommand(28, 0);
                    mReceiveBuffer.clear();
                }
                break;
            case 29:
                // Exactly four bytes, 0x37 0x45, value, 0x00. The value is a signed byte widened
                // into arg2, so 0x80 and above arrive negative.
                if (mReceiveBuffer.position() == 4 && mReceiveBuffer.get(0) == 0x37 && mReceiveBuffer.get(1) == 0x45 && mReceiveBuffer.get(3) == 0x00) {
                    byte settingValue = mReceiveBuffer.get(0x02);
                    mCurrentProcess = 0;
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 29, settingValue, printerHashCode2).sendToTarget();
                    mReceiveBuffer.clear();
                }
                break;
            case 30:
                if (mReceiveBuffer.get(0) == 0x37 && (mReceiveBuffer.get(1) & 0xFF) == 0x80 && mReceiveBuffer.get(3) == 0x00) {
                    mCurrentProcess = 0;
                    // The byte is widened with its sign, so 0xFF arrives as -1.
                    int dipSwitch = (int) mReceiveBuffer.get(0x02);
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 30, dipSwitch, printerHashCode2).sendToTarget();
                    mReceiveBuffer.clear();
                }
                break;
            case 31:
                if (mReceiveBuffer.position() == 2) {
                    // Two bytes, least significant first, read unsigned; for example, 0x34, 0x12
                    // gives 0x1234 = 4660.
                    int availableRAMKeyCount = ((mReceiveBuffer.get(0) & 0xFF) | ((mReceiveBuffer.get(1) & 0xFF) << 8)) & 0XFFFF;
                    mCurrentProcess = 0;
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 31, availableRAMKeyCount, printerHashCode2).sendToTarget();
                    mReceiveBuffer.clear();
                }
                break;
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38: {
                if (DEBUG) {
                    int p1 = (int) mReceiveBuffer.get(0x00);
                    int p2 = (int) mReceiveBuffer.get(0x01);
                    Log.d(TAG, "SMART_CARD_RESPONSE_HEADER1: " + SMART_CARD_RESPONSE_HEADER1 + ", SMART_CARD_RESPONSE_HEADER2: " + SMART_CARD_RESPONSE_HEADER2 + ", SMART_CARD_RESPONSE_FOOTER: " + SMART_CARD_RESPONSE_FOOTER + "\nHeader: [" + p1 + " ," + p2 + "]" + "\nFooter: " + (int) (mReceiveBuffer.get(mReceiveBuffer.position() - 1)));
                }
                // The frame is 0x02, 0x80, length n, response code, n-1 data bytes, then 0xFF. It
                // is complete once position reaches at least 4 + n. Data is copied from index 4 up
                // to 3 + n, and n of 0 or 1 sends null. For example, 02 80 03 90 AA BB FF has n =
                // 3, response 0x90 = 144, data AA BB, and position 7.
                if (mReceiveBuffer.position() >= 0x04
                        && mReceiveBuffer.position() >= 0x04 + (mReceiveBuffer.get(0x02) & 0xFF)
                        && mReceiveBuffer.get(0x00) == SMART_CARD_RESPONSE_HEADER1 && mReceiveBuffer.get(0x01) == SMART_CARD_RESPONSE_HEADER2 && mReceiveBuffer.get(mReceiveBuffer.position() - 1) == SMART_CARD_RESPONSE_FOOTER) {
                    byte[] smartCardResponse = null;
                    int dataSize = mReceiveBuffer.get(0x02) & 0xFF;
                    if (dataSize > 1) {
                        smartCardResponse = Arrays.copyOfRange(mReceiveBuffer.array(), 0x04, 0x03 + dataSize);
                    }
                    int response = mReceiveBuffer.get(0x03) & 0xFF;
                    mApplicationHandler.obtainMessage(2, mCurrentProcess, response, smartCardResponse).sendToTarget();
                    if (TeltaTo.D) {
                        Log.d(TAG, "Data length: " + dataSize + ", Response: " + response + ", ATR/APDU/STAT: " + Utility.toHexString(smartCardResponse));
                    }
                    mCurrentProcess = 0;
                    mReceiveBuffer.clear();
                }
                break;
            }
            case 39:
                // Clears every status flag before processes 39 to 43 rebuild them from single-byte
                // replies read from data. Each step needs its marker bits, 0x10 here and 0x12
                // after; if they are missing, the process stays and waits for another byte.
                TeltaTo.PrinterStatus.clear();
                if (data.length == 1) {
                    byte statusByte = data[0];
                    if ((statusByte & 0x10) == 0x10) {
                        if ((statusByte & 0x08) == 0x08) {
                            mStatus |= 0x08;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_OFFLINE.ordinal());
                        }
                        if ((data[0] & 0x20) == 0x20) {
                            mStatus |= 0x20;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_WAITING.ordinal());
                        }
                        if ((data[0] & 0x40) == 0x40) {
                            mStatus |= 0x40;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_WAITING.ordinal());
                        }
                        // The next step's process is set before its command is sent, so that
                        // step's reply is parsed in order.
                        mCurrentProcess = 40;
                        mServiceManager.executeCommand(40, 0);
                    }
                }
                break;
            case 40:
                if (data.length == 1) {
                    byte statusByte = data[0];
                    // Both bits 1 and 4 (0x12) must be set for the byte to count as this step's
                    // reply.
                    if ((statusByte & 0x12) == 0x12) {
                        if ((statusByte & 0x04) == 0x04) {
                            mStatus |= 0x04;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_COVER_OPPEN.ordinal());
                        }
                        if ((data[0] & 0x08) == 0x08) {
                            mStatus |= 0x08;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_PAPERFEED_BY_BUTTON.ordinal());
                        }
                        if ((data[0] & 0x20) == 0x20) {
                            mStatus |= 0x20;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_STOP_BY_PAPEREND.ordinal());
                        }
                        if ((data[0] & 0x40) == 0x40) {
                            mStatus |= 0x40;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_HAS_ERROR.ordinal());
                        }
                        mCurrentProcess = 41;
                        mServiceManager.executeCommand(41, 0);
                    }
                }
                break;
            case 41:
                if (data.length == 1) {
                    byte statusByte = data[0];
                    // Error flags from the third byte of the chain, collected into the same
                    // mStatus.
                    if ((statusByte & 0x12) == 0x12) {
                        if ((statusByte & 0x04) == 0x04) {
                            mStatus |= 0x04;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_HAS_RECOVERABLE_ERROR.ordinal());
                        }
                        if ((data[0] & 0x08) == 0x08) {
                            mStatus |= 0x08;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_AUTOCUTTER_ERROR.ordinal());
                        }
                        if ((data[0] & 0x20) == 0x20) {
                            mStatus |= 0x20;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_UNRECOVERABLE_ERROR.ordinal());
                        }
                        if ((data[0] & 0x40) == 0x40) {
                            mStatus |= 0x40;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_AUTO_RECOVERABLE_ERROR.ordinal());
                        }
                        mCurrentProcess = 42;
                        mServiceManager.executeCommand(42, 0);
                    }
                }
                break;
            case 42:
                if (data.length == 1) {
                    byte statusByte = data[0];
                    if ((statusByte & 0x12) == 0x12) {
                        // Paper bits: both bits of 0x0C set means near end, and both bits of 0x60
                        // set means no paper.
                        if ((statusByte & 0x0C) == 0x0C) {
                            mStatus |= 0x0C;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_ROLLPAPER_NEAR_END.ordinal());
                        }
                        if ((data[0] & 0x60) == 0x60) {
                            mStatus |= 0x60;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_PAPERNOTPRESENT.ordinal());
                        }
                        mCurrentProcess = 43;
                        mServiceManager.executeCommand(43, 0);
                    }
                }
                break;
            case 43:
                if (data.length == 1) {
                    byte statusByte = data[0];
                    if ((statusByte & 0x12) == 0x12) {
                        if ((statusByte & 0x0C) == 0x0C) {
                            mStatus |= 0x0C;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_KIOSK_END1.ordinal());
                        }
                        if ((data[0] & 0x60) == 0x60) {
                            mStatus |= 0x60;
                            TeltaTo.PrinterStatus.set(TeltaTo.Status.BIT_KIOSK_END1.ordinal());
                        }
                        // End of the chain: mStatus, gathered across processes 39 to 43, goes out
                        // as arg2 and is then reset.
                        mCurrentProcess = 0;
                        int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                        mApplicationHandler.obtainMessage(2, 43, mStatus, printerHashCode2).sendToTarget();
                        mStatus = 0x00;
                    }
                }
                break;
            case 44:
                if (mReceiveBuffer.get(0) == 0x5F && (mReceiveBuffer.get(mReceiveBuffer.position() - 1) == 0x00)) {
                    String maxByte = new String(mReceiveBuffer.array());
                    if (mReceiveBuffer.get(0x00) == 0x5F) {
                        // Three ASCII digits after '_' give the width; for example, '5', '7', '6'
                        // gives 5*100 + 7*10 + 6 = 576. A negative result falls back to 408.
                        TeltaTo.maxPrinterWidth = (mReceiveBuffer.get(0x01) - 48) * 100 + (mReceiveBuffer.get(0x02) - 48) * 10 + (mReceiveBuffer.get(0x03) - 48);
                        if (TeltaTo.maxPrinterWidth < 0) {
                            TeltaTo.maxPrinterWidth = 408;
                        }

                    }
                    if (DEBUG) {
                        Log.d(TAG, "~~~MAXWIDTH: " + TeltaTo.maxPrinterWidth);
                    }
                    mCurrentProcess = 0;
                    int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(2, 44, mStatus, printerHashCode2).sendToTarget();
                    mStatus = 0x00;
                    // After the width report, a Device_type of 2 disconnects the network link, and
                    // then the connected notice (what 1, arg1 2) goes to the app.
                    if (TeltaTo.Device_type == 2) {
                        TeltaTo.Net_disconnect();
                    }
                    int printerHashCode1 = mServiceManager.getPrinterObjectHashCode();
                    mApplicationHandler.obtainMessage(1, 2, -1, printerHashCode1).sendToTarget();
                }
                break;
            case 45: {
                String maxByte = new String(mReceiveBuffer.array());
                // Any chunk ends this process. A reply starting with '_' gives one ASCII digit as
                // the code page value; for example, '3' gives 3.
                if (mReceiveBuffer.get(0x00) == 0x5F) {
                    TeltaTo.CodePageValue = (mReceiveBuffer.get(0x01) - 48);
                    Log.d(TAG, "~~~~codePage:" + TeltaTo.CodePageValue);
                }
                mCurrentProcess = 0;
                int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                mApplicationHandler.obtainMessage(2, 45, mStatus, printerHashCode2).sendToTarget();
                break;
            }
            case 46: {
                String maxByte = new String(mReceiveBuffer.array());
                // Same single-digit pattern as process 45, stored as the character set value.
                if (mReceiveBuffer.get(0x00) == 0x5F) {
                    TeltaTo.CharSetValue = (mReceiveBuffer.get(0x01) - 48);
                    Log.d(TAG, "~~~~charset:" + TeltaTo.CharSetValue);
                }
                mCurrentProcess = 0;
                int printerHashCode2 = mServiceManager.getPrinterObjectHashCode();
                mApplicationHandler.obtainMessage(2, 45, mStatus, printerHashCode2).sendToTarget();
                break;
            }
        }
    }

    /**
     * Creates a new Handler on the calling thread's looper each time and posts the timeout for
     * 5000 ms; the static field then points to this newest handler.
     */
    private void StartOneShotTimer() {
        OSThandler = new Handler();
        OSThandler.postDelayed(runnable, 5000);
    }

    /**
     * Removes the pending timeout from the latest handler. It must follow StartOneShotTimer,
     * because OSThandler stays null until the first start.
     */
    private void StopOneShotTimer() {
        OSThandler.removeCallbacks(runnable);
    }

    /**
     * Static, so it reflects the most recent check across all instances.
     */
    public static boolean thereneedtokeepsecrete() {
        return forgivemyhide;
    }

    /**
     * Clears only the pass flag; Checked_SDK keeps its value.
     */
    public static void ClearSecrete() {
        forgivemyhide = false;
    }
}
