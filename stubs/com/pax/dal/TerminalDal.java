// Stand-in for the terminal devices that PAX's NeptuneLite DAL hands out of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
// No device is driven. The printer keeps what is queued (printStr, printBitmap, cutPaper) until start() prints it
// (getPrinted: "TEXT:...", "BITMAP:WxH", "CUT"); the cash drawer counts its openings (getDrawerOpenings); the card
// reader holds the card put in with insertCard(atr) and answers each APDU with status word 6D00 (instruction not
// supported), as a card without an application does.
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.PrinterDevException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TerminalDal implements IDAL {
    static final TerminalDal INSTANCE = new TerminalDal();

    private static final int ICC_ERR_NO_CARD = 1;
    private static final int ICC_ERR_NOT_POWERED = 2;
    private static final int PRN_ERR_PARAM = 2;

    private final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
    private final Printer printer = new Printer();
    private final Icc icc = new Icc();
    private final CashDrawer cashDrawer = new CashDrawer();

    private TerminalDal() {
    }

    public static TerminalDal getInstance() {
        return INSTANCE;
    }

    /** Everything printed so far, oldest first. */
    public static List<String> getPrinted() {
        synchronized (INSTANCE.printed) {
            return new ArrayList<>(INSTANCE.printed);
        }
    }

    public static int getDrawerOpenings() {
        return INSTANCE.cashDrawer.openings;
    }

    /** Puts a card with that answer-to-reset in the reader; null takes it out. */
    public static void insertCard(byte[] atr) {
        synchronized (INSTANCE.icc) {
            INSTANCE.icc.atr = atr;
            INSTANCE.icc.powered = false;
        }
    }

    @Override
    public IPrinter getPrinter() {
        return printer;
    }

    @Override
    public IIcc getIcc() {
        return icc;
    }

    @Override
    public ICashDrawer getCashDrawer() {
        return cashDrawer;
    }

    private class Printer implements IPrinter {
        private final List<String> queue = new ArrayList<>();

        @Override
        public synchronized void init() {
            queue.clear();
        }

        @Override
        public synchronized void spaceSet(byte wordSpace, byte lineSpace) {
        }

        @Override
        public synchronized void leftIndent(int indent) throws PrinterDevException {
            if (indent < 0) {
                throw new PrinterDevException(PRN_ERR_PARAM, "invalid indent");
            }
        }

        @Override
        public synchronized void setGray(int level) {
        }

        @Override
        public synchronized void printStr(String str, String charset) throws PrinterDevException {
            if (str == null) {
                throw new PrinterDevException(PRN_ERR_PARAM, "null string");
            }
            queue.add("TEXT:" + str);
        }

        @Override
        public synchronized void printBitmap(Bitmap bitmap) throws PrinterDevException {
            if (bitmap == null) {
                throw new PrinterDevException(PRN_ERR_PARAM, "null bitmap");
            }
            queue.add("BITMAP:" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Override
        public synchronized void cutPaper(int mode) {
            queue.add("CUT");
        }

        @Override
        public synchronized int start() {
            printed.addAll(queue);
            queue.clear();
            return 0;
        }
    }

    private static class Icc implements IIcc {
        private byte[] atr;
        private boolean powered;

        @Override
        public synchronized byte[] init(byte slot) throws IccDevException {
            if (atr == null) {
                throw new IccDevException(ICC_ERR_NO_CARD, "no card");
            }
            powered = true;
            return atr.clone();
        }

        @Override
        public synchronized boolean detect(byte slot) {
            return atr != null;
        }

        @Override
        public synchronized void close(byte slot) {
            powered = false;
        }

        @Override
        public synchronized void autoResp(byte slot, boolean autoSend) {
        }

        @Override
        public synchronized byte[] isoCommand(byte slot, byte[] command) throws IccDevException {
            if (atr == null) {
                throw new IccDevException(ICC_ERR_NO_CARD, "no card");
            }
            if (!powered) {
                throw new IccDevException(ICC_ERR_NOT_POWERED, "card not powered");
            }
            return new byte[]{(byte) 0x6D, 0x00};
        }

        @Override
        public synchronized void light(boolean on) {
        }
    }

    private static class CashDrawer implements ICashDrawer {
        private volatile int openings;

        @Override
        public synchronized int open() {
            openings++;
            return 0;
        }
    }
}
