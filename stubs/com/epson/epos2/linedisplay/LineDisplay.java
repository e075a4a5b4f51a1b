// Stand-in for com.epson.epos2.linedisplay.LineDisplay of Epson's ePOS2 SDK (closed, not served by any registry).
// No display is driven: the text of each sendData is kept (getShown) and the receive listener is answered with
// success on a background thread, as the real SDK answers from its own thread.
package com.epson.epos2.linedisplay;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK, which opens a link to the display, any non-empty target connects at once here.
 * The display model and timeouts are ignored, and cursor positions are only range-checked, so they
 * never appear in the recorded text.
 */
public class LineDisplay {
    private static final int FALSE = 0;
    private static final int TRUE = 1;
    private static final int CODE_SUCCESS = 0;

    private static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener receiveListener;
    private String target;

    public LineDisplay(int displayModel, Context context) throws Epos2Exception {
        if (context == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    /** Every text sent to a display so far, oldest first. */
    public static List<String> getShown() {
        synchronized (shown) {
            return new ArrayList<>(shown);
        }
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
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        target = null;
    }

    public synchronized DisplayStatusInfo getStatus() {
        return new DisplayStatusInfo(target != null ? TRUE : FALSE);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    public synchronized void addInitialize() throws Epos2Exception {
        buffer.setLength(0);
    }

    public synchronized void addSetCursorPosition(int x, int y) throws Epos2Exception {
        if (x < 1 || y < 1) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    public synchronized void addText(String data) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        buffer.append(data);
    }

    public synchronized void sendData() throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT);
        }
        shown.add(buffer.toString());
        final ReceiveListener listener = receiveListener;
        if (listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onDispReceive(LineDisplay.this, CODE_SUCCESS);
                }
            }, "LineDisplay.receive").start();
        }
    }

    public synchronized void clearCommandBuffer() {
        buffer.setLength(0);
    }
}
