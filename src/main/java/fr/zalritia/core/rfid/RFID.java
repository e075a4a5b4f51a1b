/*
 * Keeps one current RFIDDevice and, while a session is open, one RFID instance. start connects on
 * a worker thread and installs a device listener that forwards each EPC to the main thread, then
 * to whatever onReadEPC handler the instance holds at that moment. addToPanier, readEAN and
 * setDevicePower open a session first if none is active, then call themselves again once
 * connected. stop ends reading, drops the instance and runs the registered OnStop listeners. The
 * device is loaded lazily through the IApplication given to init, so init must come before any
 * device lookup, save or scan.
 */
package fr.zalritia.core.rfid;

import android.os.Looper;

import fr.zalritia.core.utils.EpcUtils;
import fr.zalritia.tpe.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RFID {

    /**
     * While false, log returns at once, so nothing is stored in logs or printed.
     */
    public static final boolean DEBUG = false;

    public interface IApplication<T> {
        void saveDevice(RFIDDevice device);
        RFIDDevice getDevice();
        List<T> getArticlesWithEAN(String ean);
    }
    /**
     * Raw type, so getArticlesWithEAN yields an unchecked List whose elements reach IAddToPanier
     * as plain Object.
     */
    private static IApplication application;

    /**
     * Set by start and cleared by stop; isActive also requires it to be non-null.
     */
    private static RFID INSTANCE;
    /**
     * Replaced by addToPanier and readEAN; while it is null, EPCs still arrive from the device but
     * are dropped.
     */
    private OnReadEPC onReadEPC;

    /**
     * Static and shared by all sessions; addOnStop keeps at most one listener per TAG.
     */
    private static List<RFID.OnStop> onStops = new ArrayList<>();
    private static RFIDDevice currentDevice;

    public static void init(IApplication app){
        application = app;
    }

    private void startRead(){
        currentDevice.startRead();
    }
    private void stopRead(){
        currentDevice.stopRead();
    }
    private void setPower(int power, Runnable onPowerSet){
        currentDevice.setPower(power, onPowerSet);
    }
    private void connect(final OnConnection onConnection){
        // Both outcomes are posted to the main looper, so onConnection always runs on the main
        // thread even though connecting happens here.
        Utils.ThreadUtils.createAndStart(getClass(), "connect", new Runnable() {
            @Override
            public void run() {
                try {
                    // The handler field is read when each EPC is delivered, not when this listener
                    // is installed, so handlers set later by addToPanier or readEAN still receive
                    // EPCs.
                    currentDevice.setOnReadListener(new OnReadEPC() {
                        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                        @Override
                        public void onReadEPC(final String epc) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(onReadEPC != null) {
                                        onReadEPC.onReadEPC(epc);
                                    }
                                }
                            });
                        }
                    });
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onConnection.run(true);
                        }
                    });
                } catch (IOException e) {
                    RFID.log("RFID :: connect : " + e.getMessage());
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onConnection.run(false);
                        }
                    });
                }
            }
        });
    }

    public static void start(final OnConnection onConnection){
        log("RFID :: start");
        // An already active session answers synchronously on the caller's thread and keeps the
        // existing instance and handler.
        if(isActive()){
            onConnection.run(true);
            return;
        }
        // INSTANCE is assigned before connecting, so isActive becomes true as soon as the device
        // reports itself connected.
        if(getDevice() != null) {
            INSTANCE = new RFID();
            INSTANCE.connect(new OnConnection() {
                @Override
                public void run(boolean connected) {
                    onConnection.run(connected);
                }
            });
        }else{
            log("RFID :: No device active");
            onConnection.run(false);
        }
    }

    public static void addToPanier(final IAddToPanier iAddToPanier) {
        if(!isActive()){
            // If the connection fails, the request is dropped and the caller gets no notice.
            start(new OnConnection() {
                @Override
                public void run(boolean connected) {
                    if(connected){
                        addToPanier(iAddToPanier);
                    }
                }
            });
            return;
        }
        log("RFID :: addToPanier");
        // Replaces any earlier handler, so a pending readEAN stops receiving EPCs.
        INSTANCE.onReadEPC = new OnReadEPC() {
            @Override
            public void onReadEPC(String epc) {
                String ean;
                // EPCs already posted to the main thread can arrive after stop or after the
                // handler was cleared; those are ignored here.
                if(INSTANCE == null || INSTANCE.onReadEPC == null){
                    return;
                }
                try {
                    // An EPC that EpcUtils cannot convert is skipped without notice.
                    ean = EpcUtils.getEAN(epc);
                } catch (Exception ignored) {
                    return;
                }
                try {
                    // One EPC can match several articles, and each is reported with that same EPC;
                    // an empty list reports nothing.
                    List articles = application.getArticlesWithEAN(ean);
                    for(Object article : articles) {
                        iAddToPanier.onArticleScanned(article, epc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        INSTANCE.startRead();
    }

    public static void readEAN(OnReadEAN onReadEAN) {
        if(!isActive()){
            start(new OnConnection() {
                @Override
                public void run(boolean connected) {
                    if(connected){
                        readEAN(onReadEAN);
                    }
                }
            });
            return;
        }
        log("RFID :: readEAN");
        // One-shot handler: it clears itself after the first EPC that converts to an EAN, while
        // EPCs that fail to convert leave it waiting; the reader keeps reading afterwards.
        INSTANCE.onReadEPC = new OnReadEPC() {
            @Override
            public void onReadEPC(String epc) {
                try {
                    onReadEAN.onReadEAN(EpcUtils.getEAN(epc));
                    INSTANCE.onReadEPC = null;
                } catch (Exception ignored) {}
            }
        };
        INSTANCE.startRead();
    }

    public static void stop(){
        log("RFID :: stop");
        // The OnStop listeners below run even when no session was active.
        if(isActive()) {
            INSTANCE.stopRead();
            INSTANCE = null;
        }else{
            log("RFID :: already stopped");
        }
        for(OnStop onStop : onStops){
            onStop.run();
        }
    }

    public static boolean isActive(){
        // An instance whose device has disconnected counts as inactive, so the next start builds a
        // new instance and reconnects.
        return (INSTANCE != null && currentDevice != null && currentDevice.isConnected());
    }

    public static void setDevicePower(final int power) {
        if(!isActive()){
            start(new OnConnection() {
                @Override
                public void run(boolean connected) {
                    if(connected) {
                        setDevicePower(power);
                    }else{
                        log("RFID :: Connection ERROR");
                    }
                }
            });
            return;
        }

        log("RFID :: setPower : "+power);
        // The session is stopped as soon as the device reports the power as set, including a
        // session that start opened just for this call.
        INSTANCE.setPower(power, new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    public static void addOnStop(OnStop onStop) {
        // Scans from the end, so removing an entry does not shift the ones still to be visited.
        // The same instance already present leaves the list unchanged, and an entry with an equal
        // TAG is replaced. Example: with [A("x"), B("y")], adding C("x") gives [B, C].
        for(int i = onStops.size()-1; i >= 0; i--){
            RFID.OnStop stop = onStops.get(i);
            if(stop == onStop){
                return;
            }else {
                if (stop.TAG.equals(onStop.TAG)) {
                    onStops.remove(stop);
                }
            }
        }
        onStops.add(onStop);
    }

    public static void addDevice(final RFIDDevice addDevice){
        currentDevice = addDevice;
        // Opens a session through setDevicePower, applies power 1500, and the power callback
        // closes the session again.
        setDevicePower(1500);
        saveDevice();
    }
    public static void removeDevice(){
        stop();
        // Stopping first ends reading on the old device before it is forgotten; the null device is
        // then saved.
        currentDevice = null;
        saveDevice();
    }
    public static void saveDevice() {
        application.saveDevice(currentDevice);
    }
    public static boolean hasDevice(RFIDDevice device){
        return device.equals(currentDevice);
    }
    public static RFIDDevice getDevice(){
        if(currentDevice != null){
            return currentDevice;
        }
        // Loaded lazily; if the application returns null, it is asked again on the next call.
        currentDevice = application.getDevice();
        return currentDevice;
    }


    /**
     *
     * *************************************************************************************************************************************
     *                                                           INTERFACES
     * *************************************************************************************************************************************
     */
    public static abstract class OnStop {
        public String TAG;
        public OnStop(String TAG){
            this.TAG = TAG;
        }
        public abstract void run();
    }

    public interface OnRead {
        void onRead(String read);
    }

    public interface OnReadEAN {
        void onReadEAN(String EAN);
    }

    public interface OnConnection {
        void run(boolean connected);
    }

    public interface OnReadEPC {
        void onReadEPC(String epc);
    }

    public interface IAddToPanier<T> {
        void onArticleScanned(T articleScanned, String EPC);
    }










    private static List<String> logs = new ArrayList<>();
    /**
     * Returns the live list itself, so messages logged later appear in it.
     */
    public static synchronized List<String> getLogs(){
        return logs;
    }
    public static synchronized void log(String message){
        if(!DEBUG){
            return;
        }
        // The oldest message is dropped only once the size exceeds 200, so the list holds at most
        // 201 messages.
        if(logs.size() > 200){
            logs.remove(0);
        }
        logs.add(message);
        System.out.println(message);
    }
}
