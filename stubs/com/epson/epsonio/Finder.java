// Stand-in for com.epson.epsonio.Finder of Epson's device discovery library (closed, not served by any registry).
// It searches nothing: a started search finds no device, so getDeviceInfoList answers an empty list.
package com.epson.epsonio;

import android.content.Context;

public class Finder {
    private static final int ERR_PARAM = 1;
    private static final int ERR_ILLEGAL = 6;

    private static boolean started;

    private Finder() {
    }

    public static synchronized void start(Context context, int deviceType, String findOption) throws EpsonIoException {
        if (context == null) {
            throw new EpsonIoException(ERR_PARAM);
        }
        if (started) {
            throw new EpsonIoException(ERR_ILLEGAL);
        }
        started = true;
    }

    public static synchronized void stop() throws EpsonIoException {
        if (!started) {
            throw new EpsonIoException(ERR_ILLEGAL);
        }
        started = false;
    }

    public static synchronized DeviceInfo[] getDeviceInfoList(int filter) throws EpsonIoException {
        if (!started) {
            throw new EpsonIoException(ERR_ILLEGAL);
        }
        return new DeviceInfo[0];
    }
}
