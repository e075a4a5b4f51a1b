/*
 * Drives a JavaPOS magnetic stripe reader on Android: a static probe opens and closes a reader
 * once to learn whether it works, and an instance runs the listening session. start stores a
 * ReaderListener, then walks the device through adding a data listener, open, claim, enable and
 * data-event enable, retrying an open that fails with a code other than 106 on the main thread,
 * for at most four attempts. A data event reads the account number, detaches and disables the
 * reader, then hands the value to the listener, so each start yields at most one read. stop
 * reports null to the listener, detaches the reader and closes it.
 */
package fr.zalritia.core.msr;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.UsbUtils;

import jpos.JposException;
import jpos.MSR;
import jpos.events.DataEvent;
import jpos.events.DataListener;

public class MSRManager {
    /**
     * Cached probe result: null until the first non-debug isMSRUsable call, then kept for the life
     * of the process, since nothing here resets it.
     */
    private static Boolean isHpMSRUsable;

    /**
     * Replaced by a new MSR on every attempt of startListenHPMSR; stop, the data callback and
     * removeListenHPMSR all act on whichever instance is current.
     */
    private MSR mMSRDevice = null;
    private ReaderListener readerListener;
    /**
     * Kept so removeListenHPMSR can detach the exact instance that was added.
     */
    private DataListener msrDataListener;

    public static boolean isMSRUsable() {
        // Debug tablets report usable without probing and without filling the cache.
        if (DebugHolder.TabletDebugLog.isMyTablette())
            return true;
        Log_Dev.general.i(MSRManager.class, "isHpMSRUsable", String.valueOf(isHpMSRUsable));
        if (isHpMSRUsable != null) return isHpMSRUsable;
        // Only the first real call pays for a full open/close probe; the result is stored and
        // returned in one step.
        return isHpMSRUsable = tryOpen().isSuccess();
    }

    /**
     * Probes by opening and immediately closing a fresh MSR at the model's path; success means no
     * exception was recorded, and a null path is recorded as an incompatible device.
     */
    public static ResultOpen tryOpen() {
        ResultOpen resultOpen = new ResultOpen();
        String deviceName = DeviceModel.get().getMSRPath();
        if (deviceName != null) {
            try {
                MSR MSR = new MSR();
                MSR.open(deviceName);
                MSR.close();
                Log_Dev.general.i(MSRManager.class, "mytest", "Test MSR open et close");
            } catch (JposException e) {
                Log_Dev.msr.w(MSRManager.class, "isHpMSRUsable", "Exception : " + e.getMessage());
                if (e.getErrorCode() != 106) {
                    //Une erreur 106 n'est pas considérée comme un échec
                    resultOpen.exception = e;
                }
            } catch (Exception e) {
                Log_Dev.msr.e(MSRManager.class, "isHpMSRUsable", "Exception : " + e.getMessage());
                resultOpen.exception = e;
            }
            Log_Dev.msr.i(MSRManager.class, "isHpMSRUsable", "Result : " + resultOpen.isSuccess());
            // On failure the log lists the device name and each paired USB device with product
            // name, device name, vendor id and product id; the exception is non-null here because
            // isSuccess was false.
            if (!resultOpen.isSuccess()) {
                String deviceList = "DeviceName : " + CommonsCore.getDeviceName().toLowerCase() + "\n";
                for (UsbDevice d : UsbUtils.getPairedDevices()) {
                    deviceList += "\n<br/>[" + d.getProductName() + ", " + d.getDeviceName() + ", " + d.getVendorId() + ", " + d.getProductId() + "]";
                }
                deviceList += "\n\nException : " + resultOpen.exception.getMessage();
                Log_Dev.msr.w(MSRManager.class, "isHpMSRUsable", deviceList);
            }
        }else{
            String error = "Le device n'est pas compatible : " + CommonsCore.getDeviceName().toLowerCase();
            resultOpen.exception = new Exception(error);
            Log_Dev.msr.i(MSRManager.class, "tryOpen", error);
        }
        return resultOpen;
    }

    public void start(ReaderListener readerListener) {
        Log_Dev.msr.i(MSRManager.class, "start", "readerListener is null ? " + (readerListener == null));
        this.readerListener = readerListener;
        startMSRListening();
    }

    /**
     * Notifies the listener with null before tearing down, so onMSRRead(null) means the session
     * ended rather than a swipe; close is still attempted after disabling, and a close error is
     * only printed.
     */
    public void stop() {
        Log_Dev.msr.i(MSRManager.class, "stop");
        if (readerListener != null) readerListener.onMSRRead(null);
        removeListenHPMSR();
        Log_Dev.general.i(MSRManager.class, "mytest", "fermeture MSR du MSR");
        if (mMSRDevice != null) {
            try {
                mMSRDevice.close();
                Log_Dev.general.i(MSRManager.class, "mytest", "fermeture MSR OK !!");
            } catch (JposException e) {
                e.printStackTrace();
            }
        }
    }

    private void startMSRListening() {
        startListenHPMSR(0);
    }

    /**
     * essai counts attempts from 0: values 0 to 3 run, so at most four attempts, and a fifth call
     * stops instead. Each step that returns false has already arranged its own stop or retry, so
     * this method just returns.
     */
    private void startListenHPMSR(final int essai) {
        Log_Dev.general.i(MSRManager.class, "mytest", "start listener du MSR");
        if (essai > 3) {
            stop();
            return;
        }
        Log_Dev.msr.i(MSRManager.class, "startListenHPMSR");
        // A fresh MSR per attempt, so a retry never reuses the object whose open failed.
        mMSRDevice = new MSR();
        if (!addDataListener()) return;
        if (!open(essai)) return;
        if (!claim()) return;
        // Called after claim but before enabling, so the listener hears start once the reader is
        // held, even if enabling later fails.
        if (readerListener != null) readerListener.onMSRStart();
        // JavaPOS delivers data events only to an enabled device, so enabling must come before
        // data-event enable.
        if (!setDeviceEnabled()) return;
        if (!setDataEventEnabled()) return;
        Log_Dev.general.i(MSRManager.class, "startListenHPMSR", "wait...");
    }

    private boolean addDataListener() {
        // On debug tablets no listener is registered, so no data event can reach readerListener.
        if (DebugHolder.TabletDebugLog.isMyTablette())
            return true;

        Log_Dev.msr.i(MSRManager.class, "startListenHPMSR", "addDataListener");
        try {
            msrDataListener = new DataListener() {
                @Override
                public void dataOccurred(DataEvent dataEvent) {
                    try {
                        // Reads from mMSRDevice at event time, that is, the instance from the
                        // latest attempt.
                        String result = mMSRDevice.getAccountNumber();
                        Log_Dev.msr.i(MSRManager.class, "startListenHPMSR", "result : " + mask(result));
                        // Detaching and disabling before notifying stops a second swipe from
                        // firing another read; a new start is needed for the next one.
                        MSRManager.this.removeListenHPMSR();
                        if (readerListener != null) readerListener.onMSRRead(result);
                        else Log_Dev.msr.w(MSRManager.class, "startListenHPMSR", "Le result : " + mask(result) + " mais il n'y avait pas de listener");
                    } catch (JposException e) {
                        Log_Dev.msr.i(MSRManager.class, "startListenHPMSR.dataOccurred", "Exception : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            mMSRDevice.addDataListener(msrDataListener);
            return true;
        } catch (Exception e) {
            Log_Dev.msr.e(MSRManager.class, "startListenHPMSR", "Exception : " + e.getMessage());
            stop();
        }
        return false;
    }

    private boolean open(final int essai) {
        if (DebugHolder.TabletDebugLog.isMyTablette()) return true;
        Log_Dev.msr.i(MSRManager.class, "startListenHPMSR", "open");
        try {
            mMSRDevice.open(DeviceModel.get().getMSRPath());
        } catch (JposException e) {
            Log_Dev.msr.e(MSRManager.class, "startListenHPMSR.open", "Exception : " + e.getMessage());
            // Error 106 falls through to return true, so the chain goes on to claim.
            if (e.getErrorCode() != 106) {
                //Nouvel essai sur le thread principal
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                startListenHPMSR(essai + 1);
                            }
                        });
                return false;
            }
        } catch (Exception e) {
            Log_Dev.msr.e(MSRManager.class, "startListenHPMSR.open", "Exception : " + e.getMessage());
            stop();
            return false;
        }
        return true;
    }

    private boolean claim() {
        if (DebugHolder.TabletDebugLog.isMyTablette()) return true;
        Log_Dev.msr.i(MSRManager.class, "startListenHPMSR", "claim");
        try {
            // Waits up to 1000 ms for exclusive access; any failure stops the session.
            mMSRDevice.claim(1000);
            return true;
        } catch (Exception e) {
            Log_Dev.msr.e(MSRManager.class, "startListenHPMSR.claim", "Exception : " + e.getMessage());
            stop();
        }
        return false;
    }

    private boolean setDeviceEnabled()  {
        if (DebugHolder.TabletDebugLog.isMyTablette()) return true;
        Log_Dev.msr.i(MSRManager.class, "startListenHPMSR", "setDeviceEnabled");
        try {
            mMSRDevice.setDeviceEnabled(true);
            return true;
        } catch (Exception e) {
            Log_Dev.msr.e(MSRManager.class, "startListenHPMSR.setDeviceEnabled", "Exception : " + e.getMessage());
            stop();
        }
        return false;
    }

    private boolean setDataEventEnabled(){
        if (DebugHolder.TabletDebugLog.isMyTablette()) return true;
        Log_Dev.msr.i(MSRManager.class, "startListenHPMSR", "setDataEventEnabled");
        try {
            mMSRDevice.setDataEventEnabled(true);
            return true;
        } catch (Exception e) {
            Log_Dev.msr.i(MSRManager.class, "startListenHPMSR.setDataEventEnabled", "Exception : " + e.getMessage());
            stop();
        }
        return false;
    }

    private static String mask(String value) {
        if (value == null) return "null";
        // Shows at most the last four characters and never more than a quarter: length 16 gives 4
        // visible and 12 stars, length 7 gives 1 visible, length 3 gives none, and an empty string
        // stays empty.
        int visible = Math.min(4, value.length() / 4);
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < value.length() - visible; i++) masked.append('*');
        return masked.append(value.substring(value.length() - visible)).toString();
    }

    private void removeListenHPMSR() {
        Log_Dev.msr.i(MSRManager.class, "removeListenHPMSR");
        try {
            // Each step has its own try so a failure in one still lets the later ones run, and
            // errors are dropped silently. The device is left open; only stop closes it.
            if (msrDataListener != null) mMSRDevice.removeDataListener(msrDataListener);
        } catch (Exception e) {
        }
        try {
            mMSRDevice.setDataEventEnabled(false);
        } catch (Exception e) {
        }
        try {
            mMSRDevice.setDeviceEnabled(false);
        } catch (Exception e) {
        }
    }

    /**
     * onMSRRead receives the account number from a swipe, or null when stop ends the session.
     */
    public interface ReaderListener {
        void onMSRStart();

        void onMSRRead(String result);
    }

    /**
     * Success is the absence of an exception; only MSRManager sets it, through the private field.
     */
    public static class ResultOpen{
        private Exception exception;

        public boolean isSuccess(){return exception == null;}

        public Exception getException(){
            return exception;
        }
    }

    public static class ErrorOpenMsrException extends Exception{
        private ErrorOpenMsrException(String message){
            super(message);
        }
    }
}
