// Stand-in for com.epson.epos2.printer.HybridPrinter of Epson's ePOS2 SDK (closed, not served by any registry).
// No device is driven: the cheque pages it is sent are recorded (getPrinted), a cheque is put in the slot with
// insertCheck(micrLine), and the receive and status events are answered from that state on a background thread,
// as the real SDK answers from its own thread.
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike the SDK, any non-empty target connects without reaching a device. The language and
 * timeouts are ignored. Paper type, fonts and page layout are not applied; they are only written
 * as command strings in the recorded pages.
 */
public class HybridPrinter {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int UNKNOWN = -1;
    public static final int PARAM_DEFAULT = -2;

    public static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;

    public static final int NO_ERR = 0;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;

    public static final int HEAD_OVERHEAT = 0;
    public static final int MOTOR_OVERHEAT = 1;
    public static final int BATTERY_OVERHEAT = 2;
    public static final int WRONG_PAPER = 3;

    // receive codes and methods, status events
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_ERR_NO_PAPER = 1;
    private static final int METHOD_WAITINSERTION = 0;
    private static final int METHOD_SENDDATA = 1;
    private static final int METHOD_READMICRDATA = 2;
    private static final int METHOD_EJECTPAPER = 3;
    private static final int EVENT_INSERTION_WAIT_MICR = 14;
    private static final int EVENT_REMOVAL_WAIT_NONE = 17;
    private static final long REMOVAL_DELAY_MS = 300;

    private static final List<List<String>> printed = Collections.synchronizedList(new ArrayList<List<String>>());
    private static volatile String insertedCheck;

    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HybridPrinter.events");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<String> commands = new ArrayList<>();
    private HybdReceiveListener receiveListener;
    private HybdStatusChangeListener statusListener;
    private String target;
    private boolean inTransaction;
    private boolean monitoring;

    public HybridPrinter(int lang, Context context) throws Epos2Exception {
        if (context == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    /** Puts a cheque in the slot; its MICR line is what readMicrData answers. Null empties the slot. */
    public static void insertCheck(String micrLine) {
        insertedCheck = micrLine;
    }

    /** The pages sent so far, one list of commands per sendData. */
    public static List<List<String>> getPrinted() {
        synchronized (printed) {
            return new ArrayList<>(printed);
        }
    }

    public void setReceiveEventListener(HybdReceiveListener listener) {
        receiveListener = listener;
    }

    public void setStatusChangeEventListener(HybdStatusChangeListener listener) {
        statusListener = listener;
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.isEmpty()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (this.target != null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        this.target = target;
    }

    public synchronized void disconnect() throws Epos2Exception {
        checkConnected();
        target = null;
        inTransaction = false;
        monitoring = false;
    }

    public synchronized void beginTransaction() throws Epos2Exception {
        checkConnected();
        inTransaction = true;
    }

    public synchronized void endTransaction() throws Epos2Exception {
        checkConnected();
        inTransaction = false;
    }

    public synchronized void startMonitor() throws Epos2Exception {
        checkConnected();
        monitoring = true;
    }

    public synchronized void stopMonitor() throws Epos2Exception {
        checkConnected();
        monitoring = false;
    }

    public synchronized HybridPrinterStatusInfo getStatus() {
        return new HybridPrinterStatusInfo(target != null);
    }

    public synchronized void selectPaperType(int type) throws Epos2Exception {
        checkConnected();
        commands.add("PAPER_TYPE:" + type);
    }

    /**
     * The SDK waits up to the timeout for a cheque; this answers at once from the slot set by
     * insertCheck, with CODE_ERR_NO_PAPER when the slot is empty.
     */
    public synchronized void waitInsertion(int timeout) throws Epos2Exception {
        checkConnected();
        final String check = insertedCheck;
        if (check == null) {
            status(EVENT_INSERTION_WAIT_MICR, 0);
        }
        receive(METHOD_WAITINSERTION, check != null ? CODE_SUCCESS : CODE_ERR_NO_PAPER, "");
    }

    public synchronized void readMicrData(int font, int timeout) throws Epos2Exception {
        checkConnected();
        final String check = insertedCheck;
        if (check == null) {
            status(EVENT_INSERTION_WAIT_MICR, 0);
        }
        receive(METHOD_READMICRDATA, check != null ? CODE_SUCCESS : CODE_ERR_NO_PAPER, check != null ? check : "");
    }

    public synchronized void ejectPaper() throws Epos2Exception {
        checkConnected();
        insertedCheck = null;
        receive(METHOD_EJECTPAPER, CODE_SUCCESS, "");
        // The removal event follows after a fixed 300 ms rather than when a cheque is taken out,
        // and it is only queued while monitoring is on.
        status(EVENT_REMOVAL_WAIT_NONE, REMOVAL_DELAY_MS);
    }

    public synchronized void addPageBegin() throws Epos2Exception {
        commands.add("PAGE_BEGIN");
    }

    public synchronized void addPageEnd() throws Epos2Exception {
        commands.add("PAGE_END");
    }

    public synchronized void addTextFont(int font) throws Epos2Exception {
        commands.add("FONT:" + font);
    }

    public synchronized void addPageDirection(int direction) throws Epos2Exception {
        commands.add("DIRECTION:" + direction);
    }

    public synchronized void addPageArea(int x, int y, int width, int height) throws Epos2Exception {
        commands.add("AREA:" + x + "," + y + "," + width + "," + height);
    }

    public synchronized void addPagePosition(int x, int y) throws Epos2Exception {
        commands.add("POSITION:" + x + "," + y);
    }

    public synchronized void addText(String text) throws Epos2Exception {
        if (text == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        commands.add("TEXT:" + text);
    }

    public synchronized void sendData(int timeout) throws Epos2Exception {
        checkConnected();
        printed.add(new ArrayList<>(commands));
        receive(METHOD_SENDDATA, CODE_SUCCESS, "");
    }

    public synchronized void clearCommandBuffer() {
        commands.clear();
    }

    private void checkConnected() throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        }
    }

    private void receive(final int method, final int code, final String data) {
        final HybridPrinterStatusInfo status = getStatus();
        events.execute(new Runnable() {
            @Override
            public void run() {
                HybdReceiveListener listener = receiveListener;
                if (listener != null) {
                    listener.onHybdReceive(HybridPrinter.this, method, code, data, status);
                }
            }
        });
    }

    private void status(final int event, final long delayMs) {
        if (!monitoring) {
            return;
        }
        events.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                HybdStatusChangeListener listener = statusListener;
                if (listener != null) {
                    listener.onHybdStatusChange(HybridPrinter.this, event);
                }
            }
        });
    }
}
