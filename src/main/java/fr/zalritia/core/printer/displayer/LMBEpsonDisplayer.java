/*
 * Sends text to an Epson line display through the ePOS2 LineDisplay API. Each showMessage starts
 * its own thread which, holding the displayer's lock, creates the LineDisplay if needed, queues
 * initialize, cursor and text commands, connects to the printer's target when the status shows no
 * connection, and sends. The device's receive event, or an exception, then starts another thread
 * that either clears the command buffer or disconnects, and finally calls the callback.
 * mLineDisplay is read and changed only under the same lock that disconnect holds.
 */
package fr.zalritia.core.printer.displayer;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.linedisplay.DisplayStatusInfo;
import com.epson.epos2.linedisplay.LineDisplay;
import com.epson.epos2.linedisplay.ReceiveListener;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.tpe.utils.Utils;

public class LMBEpsonDisplayer extends LMBSmallDisplayer {

    private static final int EPSON_DISPLAYER_LINE_LENGTH = 20;
    private LMBEpsonPrinter printer;
    private LineDisplay mLineDisplay;

    public LMBEpsonDisplayer(LMBEpsonPrinter printer) {

        super(EPSON_DISPLAYER_LINE_LENGTH);

        this.printer = printer;
    }

    @Override
    public void showMessage(final String text, final LineDisplayerCallback callback) {

        Utils.ThreadUtils.createAndStart(LMBEpsonDisplayer.class, "showMessage : " + text, new Runnable() {
            @Override
            public void run() {
                final StringBuilder log = new StringBuilder("- Start : " + text);

                // One message at a time on the shared display, and not while it is being disconnected
                synchronized (LMBEpsonDisplayer.this) {
                    try {
                        // The display object is created once and reused across messages;
                        // disconnect sets it back to null so the next message creates a new one.
                        if (mLineDisplay == null) {
                            mLineDisplay = instanciateLineDisplay();
                        }

                        log.append("\n- addInitialize");
                        mLineDisplay.addInitialize();

                        log.append("\n- setReceiveEventListener");
                        // A new listener is set for each message, so the device's answer reaches
                        // the callback of the message currently being sent.
                        mLineDisplay.setReceiveEventListener(new ReceiveListener() {
                            @Override
                            public void onDispReceive(LineDisplay lineDisplay, int code) {
                                Log_Dev.afficheur.i(LMBEpsonDisplayer.class, "showMessage.onDispReceive", log.toString());

                                // 0 is the success code
                                final boolean success = code == 0;
                                finalizeObject(success, callback, null);
                            }
                        });

                        log.append("\n- addSetCursorPosition");
                        // Moving the cursor to (1, 1) before the text makes each message start
                        // from the same place instead of continuing after the previous one.
                        mLineDisplay.addSetCursorPosition(1, 1);

                        log.append("\n- addText");
                        mLineDisplay.addText(text);

                        log.append("\n- getStatus");
                        final DisplayStatusInfo displayStatusInfo = mLineDisplay.getStatus();
                        log.append("\n- Status : " + (displayStatusInfo != null ? "" + displayStatusInfo.getConnection() : "null"));

                        // Connect when the display is not connected yet
                        if (displayStatusInfo == null
                                || displayStatusInfo.getConnection() == 0) {
                            String target = printer.getTarget();
                            log.append("\n- connect to target : " + target);
                            mLineDisplay.connect(target, -2);
                        }

                        log.append("\n- sendData");
                        mLineDisplay.sendData();

                    } catch (final Exception e) {
                        Log_Dev.afficheur.e(LMBEpsonDisplayer.class, "showMessage.Exception", log.toString() + " exception  " + e.getMessage());
                        finalizeObject(false, callback, e);
                    }
                }
            }

            private LineDisplay instanciateLineDisplay() throws Epos2Exception {
                // The anonymous subclass overrides finalize so that an error thrown while the
                // object is released is logged and printed.
                return new LineDisplay(2, CommonsCore.getContext()) {
                    @Override
                    protected void finalize() {
                        try {
                            super.finalize();
                        } catch (Throwable throwable) {
                            Log_Dev.afficheur.e(LineDisplay.class, "finalize.Exception", throwable);
                            throwable.printStackTrace();
                        }
                    }
                };
            }

            // Moves completion onto a new thread, so cleanup and the callback do not run on the
            // thread that delivered the receive event or hit the exception.
            private void finalizeObject(final boolean success, final LineDisplayerCallback call, final Exception e) {
                Utils.ThreadUtils.createAndStart(LMBEpsonDisplayer.class, "finalizeObjedct", new Runnable() {
                    @Override
                    public void run() {
                        doFinalize(success, call, e);
                    }
                });

            }

            // On error the display is disconnected and set to null, so the next message builds and
            // connects a new one. On success only the queued commands and the listener are
            // cleared, and the connection is kept for reuse. The callback runs outside the lock
            // and must be non-null.
            private void doFinalize(boolean success, LineDisplayerCallback callback, Exception e) {

                Log_Dev.afficheur.i(LMBEpsonDisplayer.class, "finalizeObject", "Success : " + success + " - Error : " + errorCodeToString(e));

                synchronized (LMBEpsonDisplayer.this) {
                    if (mLineDisplay != null) {
                        if (e != null) {
                            disconnect();
                        } else {
                            mLineDisplay.clearCommandBuffer();
                            mLineDisplay.setReceiveEventListener(null);
                        }
                    }
                }

                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }

        });

    }

    @Override
    public synchronized void disconnect() {
        try {
            try {
                mLineDisplay.disconnect();
            } catch (Exception e) {
            }
            mLineDisplay.clearCommandBuffer();
            mLineDisplay.setReceiveEventListener(null);

            mLineDisplay = null;

        } catch (NullPointerException ignored) {

        }
    }


    /**
     * Maps an ePOS2 error status to a readable name for logging; for example, status 2 gives
     * ERR_CONNECT. Codes not listed give EPSON_UNKNOWN, other exceptions give their message, and
     * no exception gives NONE.
     */
    private static String errorCodeToString(Exception e) {
        if (e == null) return "NONE";

        if (e instanceof Epos2Exception) {
            Epos2Exception epos2Exception = (Epos2Exception) e;

            switch (epos2Exception.getErrorStatus()) {
                case 1:
                    return "ERR_PARAM";
                case 2:
                    return "ERR_CONNECT";
                case 3:
                    return "ERR_TIMEOUT";
                case 4:
                    return "ERR_MEMORY";
                case 5:
                    return "ERR_ILLEGAL";
                case 6:
                    return "ERR_PROCESSING";
                case 7:
                    return "ERR_NOT_FOUND";
                case 8:
                    return "ERR_IN_USE";
                case 9:
                    return "ERR_TYPE_INVALID";
                case 10:
                    return "ERR_DISCONNECT";
                case 11:
                    return "ERR_ALREADY_OPENED";
                case 12:
                    return "ERR_ALREADY_USED";
                case 13:
                    return "ERR_BOX_COUNT_OVER";
                case 14:
                    return "ERR_BOX_CLIENT_OVER";
                case 15:
                    return "ERR_UNSUPPORTED";
                case 255:
                    return "ERR_FAILURE";
                default:
                    return "EPSON_UNKNOWN";
            }
        } else {
            return e.getMessage();
        }
    }

}
