// Stand-in for com.epson.eposprint.Print of Epson's ePOS-Print SDK (closed, not served by any registry).
// No printer is driven: each sendData records the builder's commands as one job (getPrinted) and answers
// ASB_PRINT_SUCCESS; a job holding PULSE commands is also counted as a cash-drawer opening (getDrawerOpenings).
package com.epson.eposprint;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Print {
    private static final int ASB_PRINT_SUCCESS = 0x00000002;

    private static final List<List<String>> printed = Collections.synchronizedList(new ArrayList<List<String>>());
    private static int drawerOpenings;

    private String target;
    private boolean inTransaction;

    public Print(Context context) {
    }

    /** The jobs sent so far, one list of commands per sendData. */
    public static List<List<String>> getPrinted() {
        synchronized (printed) {
            return new ArrayList<>(printed);
        }
    }

    /** How many jobs have opened the cash drawer. */
    public static synchronized int getDrawerOpenings() {
        return drawerOpenings;
    }

    public synchronized void openPrinter(int deviceType, String deviceName) throws EposException {
        if (deviceName == null || deviceName.isEmpty()) {
            throw new EposException(EposException.ERR_PARAM);
        }
        if (target != null) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }
        target = deviceName;
    }

    public synchronized void closePrinter() throws EposException {
        if (target == null) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }
        target = null;
        inTransaction = false;
    }

    public synchronized void beginTransaction() throws EposException {
        if (target == null || inTransaction) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }
        inTransaction = true;
    }

    public synchronized void endTransaction() throws EposException {
        if (target == null || !inTransaction) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }
        inTransaction = false;
    }

    public synchronized void sendData(Builder builder, int timeout, int[] status) throws EposException {
        if (builder == null || status == null || status.length == 0) {
            throw new EposException(EposException.ERR_PARAM);
        }
        if (target == null) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }
        List<String> job = builder.getCommands();
        printed.add(job);
        for (String command : job) {
            if (command.startsWith("PULSE:")) {
                synchronized (Print.class) {
                    drawerOpenings++;
                }
                break;
            }
        }
        status[0] = ASB_PRINT_SUCCESS;
    }
}
