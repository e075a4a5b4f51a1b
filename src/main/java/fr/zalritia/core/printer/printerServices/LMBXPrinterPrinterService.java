/*
 * Sends receipts to a network printer through a bound XPrinterService. Print calls fill a Builder
 * with command byte arrays from the posprinter DataForSendToPrinterPos80 helpers, and the whole
 * list is written in a single call. connectService goes through the per-host
 * XPrinterServiceConnection held in a static map, which binds the service, connects the host and
 * marks the link connected. The expected order is beforePrint, which creates a fresh Builder, then
 * the line, barcode, bitmap, cut, jump and alignment calls, then sendPrint. A failed write drops
 * the host's map entry, so the next connectService starts again with a fresh bind. Line length and
 * image sizes are fixed constants here and do not come from the printer.
 */
package fr.zalritia.core.printer.printerServices;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.xprinter.XPrinterService;
import fr.zalritia.core.printer.printers.LMBXPrinterPrinter;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.apache.commons.codec.Charsets;

public class LMBXPrinterPrinterService implements LMBPrinterService<LMBXPrinterPrinter>, PrinterReader {

    private static final String TAG = "LMBXPrinterService";
    /**
     * Used both as the key into the static connection map and as the address the binder connects
     * and writes to.
     */
    private String host;

    public LMBXPrinterPrinterService(String host){
        this.host = host;
    }

    @Override
    public void connectService(LMBXPrinterPrinter printer, LMBConnectionCallback callbackConnection) {
        LMBLog.e("LMBXPrinterPrinterService", "connectService");
        // When the link is already up, the callback is answered at once and nothing else runs.
        if(isServiceConnected()){
            if(callbackConnection != null) {
                callbackConnection.onConnected();
            }
            return;
        }
        // The callback is stored before the isConnecting check, so a second caller during a
        // connect replaces the first and only the newest one is notified.
        this.callbackConnection = callbackConnection;
        if(isConnecting){
            return;
        }
        isConnecting = true;

        // The connect runs on a new thread, and its results reach onSuccessConnection or
        // onFailConnection on whichever thread the service reports from.
        Utils.ThreadUtils.createAndStart(getClass(), "connectService", new Runnable() {
            @Override
            public void run() {
                XPrinterServiceConnection.getService(host).connect(host, new XPrinterServiceConnection.OnResult() {
                    @Override
                    public void onSuccess() {
                        onSuccessConnection();
                    }

                    @Override
                    public void onFailure() {
                        onFailConnection();
                    }
                });
            }
        });
    }

    /**
     * One instance per host, kept in a static map. getService creates entries on demand, and
     * destroy removes them. Each instance holds the bound binder plus connected and destroyed
     * flags.
     */
    public static class XPrinterServiceConnection{
        private static final HashMap<String, XPrinterServiceConnection> services = new HashMap<>();
        public static boolean hasService(String host){
            return services.containsKey(host);
        }

        public static XPrinterServiceConnection getService(String host){
            if(!services.containsKey(host)){
                services.put(host, new XPrinterServiceConnection());
            }
            return services.get(host);
        }

        public static void destroy(String host){
            services.remove(host);
        }

        private XPrinterServiceConnection(){
        }

        protected XPrinterService.XPrinterBinder binder;
        protected boolean connected = false;
        protected boolean destroyed = false;
        protected String host;

        /**
         * Works in two passes. Without a binder, it binds XPrinterService and returns, and
         * onServiceConnected stores the binder and calls connect again to reach the second pass.
         * If bindService returns false, failure is reported right away. In the second pass, the
         * host is connected, and connected becomes true only after the follow-up write of
         * openOrCloseAutoReturnPrintState(31) succeeds.
         */
        public void connect(final String host, final OnResult onResult){
            if(binder == null){
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        binder = (XPrinterService.XPrinterBinder)service;
                        connect(host, onResult);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        if(onResult != null) onResult.onFailure();
                    }
                };
                Context context = CommonsCore.getContext();
                boolean bound = context.bindService(new Intent(context, XPrinterService.class), connection, Context.BIND_AUTO_CREATE);
                if(!bound && onResult != null){
                    onResult.onFailure();
                }
                return;
            }
            // Reports a failure if the connection is still not established after 5 seconds
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(!destroyed && !connected && onResult != null){
                        onResult.onFailure();
                    }
                }
            }, 5000);
            // Same host and already connected means immediate success; the timer above then sees
            // connected and stays silent.
            if(host.equals(this.host) && connected && connected && onResult != null){
                onResult.onSuccess();
                return;
            }
            this.host = host;
            binder.connect(host, new XPrinterService.OnResult() {
                @Override
                public void onSuccess() {
                    binder.write(XPrinterServiceConnection.this.host, DataForSendToPrinterPos80.openOrCloseAutoReturnPrintState(31), new XPrinterService.OnResult() {
                        @Override
                        public void onSuccess() {
                            connected = true;
                            if(onResult != null){
                                onResult.onSuccess();
                            }
                        }

                        @Override
                        public void onFailure(XPrinterService.ErrorCode error) {
                            // A failed setup write tears down this entry just as a failed connect
                            // does, so the next getService builds a new instance and binds again.
                            destroy();
                            if(onResult != null){
                                onResult.onFailure();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(XPrinterService.ErrorCode error) {
                    destroy();
                    if(onResult != null){
                        onResult.onFailure();
                    }
                }
            });
        }

        public interface OnResult{
            void onSuccess();

            void onFailure();
        }

        /**
         * The binder disconnect happens only on the first call, because of the destroyed flag.
         * Every call clears connected and removes the map entry for this.host.
         */
        public void destroy(){
            if(!destroyed) {
                if (binder != null) {
                    binder.disconnect(host);
                }
            }
            connected = false;
            destroyed = true;
            XPrinterServiceConnection.destroy(host);
        }
    }

    /**
     * The callback is cleared after one use, so a later result, such as the timeout firing after a
     * success, finds it null and is ignored.
     */
    private void onSuccessConnection(){
        LMBLog.e("LMBXPrinterService", "onSuccessConnection");
        isConnecting = false;
        if(callbackConnection != null){
            callbackConnection.onConnected();
            callbackConnection = null;
        }
    }

    private void onFailConnection(){
        LMBLog.e("LMBXPrinterService", "onFailConnection");
        isConnecting = false;
        if(callbackConnection != null){
            callbackConnection.onDisconnected();
            callbackConnection = null;
        }
    }

    @Override
    public void disconnectService(LMBXPrinterPrinter printer, LMBDisconnectionCallback callbackDisconnection) {
        LMBLog.e("XPrinterService", "disconnectService");
        if(callbackDisconnection != null){
            callbackDisconnection.onDisconnected();
        }
    }

    @Override
    public boolean isServiceConnected() {
        // hasService is checked first because getService would otherwise create an empty entry
        // just to answer. The check needs an entry, a bound binder and the connected flag.
        return XPrinterServiceConnection.hasService(host) && XPrinterServiceConnection.getService(host).binder != null && XPrinterServiceConnection.getService(host).connected;
    }

    private LMBConnectionCallback callbackConnection;
    private boolean isConnecting = false;

    @Override
    public boolean isServiceConnecting() {
        return isConnecting;
    }

    /**
     * Null until beforePrint or openDrawer sets it, and every print method appends to it without a
     * check.
     */
    private Builder builder;

    @Override
    public boolean beforePrint(LMBXPrinterPrinter printer, LMBPrintingCallback callbackPrinting) {
        builder = new Builder();
        return true;
    }

    @Override
    public void sendPrint(LMBXPrinterPrinter printer, final LMBPrintingCallback callbackPrinting) {
        XPrinterService.OnResult listener = new XPrinterService.OnResult() {
            @Override
            public void onSuccess() {
                LMBLog.e(TAG, "Print :: Success");
                callbackPrinting.onDone();
            }

            @Override
            public void onFailure(XPrinterService.ErrorCode code) {
                LMBLog.e(TAG, "Print :: Failed >> " + code);
                XPrinterServiceConnection.destroy(host);
                callbackPrinting.onFailed(code.name());
            }
        };

        XPrinterServiceConnection.getService(host).binder.write(host, builder.data, listener);
    }

    @Override
    public void openDrawer(LMBXPrinterPrinter printer, final LMBPrintingCallback callbackPrinting) {
        // Replaces the current builder, so a receipt started with beforePrint but not yet sent is
        // discarded.
        builder = new Builder();
        builder.openDrawer();
        XPrinterService.OnResult listener = new XPrinterService.OnResult() {
            @Override
            public void onSuccess() {
                LMBLog.e(TAG, "Open :: Success");
                callbackPrinting.onDone();
            }

            @Override
            public void onFailure(XPrinterService.ErrorCode code) {
                LMBLog.e(TAG, "Open :: Failed >> " + code);
                XPrinterServiceConnection.destroy(host);
                callbackPrinting.onFailed(code.name());
            }
        };

        XPrinterServiceConnection.getService(host).binder.write(host, builder.data, listener);
    }

    @Override
    public void instanciateForPrint() {
        LMBLog.e(TAG, "instanciateForPrint");
    }

    @Override
    public int getBottomSpace() {
        return 1;
    }

    @Override
    public int getLineLenght() {
        // 48 characters per printed line.
        return 48;
    }

    @Override
    public int getReaderTitleTextSize() {
        return 32;
    }

    @Override
    public int getReaderTitleWidth() {
        // 400 is also the width Builder.printBitmap scales images to and rasterises at.
        return 400;
    }

    @Override
    public void addBarcode(String barCode) {
        builder.addBarcode(barCode);
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        builder.printBitmap(bitmap);
    }

    @Override
    public void addCut() {
        builder.addCut();
    }

    @Override
    public void printLine(String text, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        // Accents are always removed here. align and styles are not used, and placement comes from
        // the last setAlign command in the builder.
        text = StringsUtils.removeAccents(text);
        builder.printLine(text, align);
    }

    @Override
    public void jump(int line) {
        // Adds `line` empty lines, each followed by a reset to left alignment; zero or a negative
        // count adds nothing.
        for(int i = 0 ; i < line; ++i){
            builder.printLine("", null);
        }
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
        builder.setAlign(align);
    }

    /**
     * Ordered command list sent as-is by sendPrint, always starting with the printer-initialize
     * command.
     */
    private class Builder{
        private List<byte []> data = new ArrayList<>();

        public Builder(){
            data.add(DataForSendToPrinterPos80.initializePrinter());
        }

        /**
         * The align argument is ignored. Each line is sent as UTF-8 bytes, then a print-and-feed,
         * then a reset to alignment 0, so a setAlign applies to one line only.
         */
        public void printLine(String text, JsonWrapperReader.TextAlign align){
            data.add(text.getBytes(Charsets.UTF_8));
            data.add(DataForSendToPrinterPos80.printAndFeedLine());
            data.add(DataForSendToPrinterPos80.selectAlignment(0));
        }

        /**
         * Maps CENTER to 1 and RIGHT to 2; LEFT, null and anything else give 0.
         */
        public void setAlign(JsonWrapperReader.TextAlign align){
            if(align == JsonWrapperReader.TextAlign.CENTER){
                data.add(DataForSendToPrinterPos80.selectAlignment(1));
            } else if(align == JsonWrapperReader.TextAlign.RIGHT){
                data.add(DataForSendToPrinterPos80.selectAlignment(2));
            } else {
                data.add(DataForSendToPrinterPos80.selectAlignment(0));
            }
        }

        public void addBarcode(String barCode){
            // The barcode is always centred with fixed HRI, width and height settings, and left
            // alignment is restored afterwards. The length passed is the string's character count.
            data.add(DataForSendToPrinterPos80.selectAlignment(1));
            data.add(DataForSendToPrinterPos80.selectHRICharacterPrintPosition(2));
            data.add(DataForSendToPrinterPos80.setBarcodeWidth(3));
            data.add(DataForSendToPrinterPos80.setBarcodeHeight(162));
            data.add(DataForSendToPrinterPos80.printBarcode(69, barCode.length(), barCode));
            data.add(DataForSendToPrinterPos80.printAndFeedLine());
            data.add(DataForSendToPrinterPos80.selectAlignment(0));
        }

        public void printBitmap(Bitmap bitmap){
            // The image is scaled to 400 wide, converted to black and white, and rasterised with
            // threshold, left-aligned at 400; alignment is then reset to left.
            Bitmap resize = BitmapUtils.resizeBitmap(bitmap, getReaderTitleWidth());
            Bitmap _bitmap_LEFT = BitmapUtils.blackAndWhite(resize);
            data.add(DataForSendToPrinterPos80.printRasterBmp(0, _bitmap_LEFT, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Left, getReaderTitleWidth()));
            data.add(DataForSendToPrinterPos80.selectAlignment(0));
        }

        public void addCut(){
            data.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(0x42, 1));
        }

        public void openDrawer(){
            data.add(DataForSendToPrinterPos80.creatCashboxContorlPulse(0, 48, 48));
        }
    }
}
