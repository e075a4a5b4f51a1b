/*
 * Drives a built-in printer that is controlled through broadcast intents rather than a direct
 * connection. The inner LMBMyPOSService is both the printing service and the reader:
 * instanciateForPrint starts an empty command list, the reader methods append text and image
 * commands to it, and sendPrint serialises the list to JSON with Gson and broadcasts it. The
 * result comes back as another broadcast, handled by a receiver that is registered once and given
 * each print's callback. There is nothing to discover, so the utils class finishes its search at
 * once.
 */
package fr.zalritia.core.printer.printers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.fenlalio.smartsdk.print.PrinterCommand;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

public class LMBMyPOSPrinter extends LMBBasicPrinter {

    /**
     * Created on the first executeGetService call and reused after that.
     */
    private LMBMyPOSService service;

    public LMBMyPOSPrinter(PrinterModel model) {
        super(model);
    }

    public LMBMyPOSPrinter(String name) {
        super(CONNEXION_TYPE.BUILTIN, name);
    }

    @Override
    public PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.MyPos();
    }

    @Override
    public String getDisplayableTypeName() {
        return "";
    }

    @Override
    public LMBPrinterService executeGetService() {
        if (service == null) {
            service = new LMBMyPOSService();
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // The service is the reader: it buffers the commands that its sendPrint sends.
        return (LMBMyPOSService) getService();
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    /**
     * The built-in printer always reports that it cannot be deleted.
     */
    @Override
    public boolean isDeletable() {
        return false;
    }

    public class LMBMyPOSService implements LMBPrinterService, PrinterReader {

        /**
         * Commands buffered for the current print. This is null until instanciateForPrint runs, so
         * instanciateForPrint must be called before any reader method adds to it.
         */
        private List<PrinterCommand> commands;
        /**
         * Used by printLine when no alignment is passed; if setAlignement has not been called it
         * is null, and the text is left-aligned.
         */
        private JsonWrapperReader.TextAlign currentAlign;
        private MyPOSPrinterResultReceiver broadcastReceiver;

        /**
         * There is no connection to open or close, so both callbacks fire at once and the service
         * always reports itself connected.
         */
        @Override
        public void connectService(LMBAbstractPrinter params, LMBConnectionCallback callback) {
            callback.onConnected();
        }

        @Override
        public void disconnectService(LMBAbstractPrinter params, LMBDisconnectionCallback callback) {
            callback.onDisconnected();
        }

        @Override
        public boolean isServiceConnected() {
            return true;
        }

        @Override
        public boolean isServiceConnecting() {
            return false;
        }

        /**
         * The receiver is registered on the first print only and kept; each later call just swaps
         * in the new callback, so if a second print is sent before the first result arrives, that
         * result goes to the second callback. The command list is sent as a JSON string under
         * "commands" with bottom spacing turned off.
         */
        @Override
        public void sendPrint(LMBAbstractPrinter params, LMBPrintingCallback callback) {
            if (broadcastReceiver == null) {
                broadcastReceiver = new MyPOSPrinterResultReceiver();
                //Print is done; respond from printer
                CommonsCore.getContext().registerReceiver(broadcastReceiver, new IntentFilter("com.fenlalio.broadcast.PRINTING_DONE"));
            }
            broadcastReceiver.setCallback(callback);

            String commandsJson = new Gson().toJson(commands);
            Intent printIntent = new Intent("com.fenlalio.action.PRINT");
            printIntent.putExtra("commands", commandsJson);
            printIntent.putExtra("bottom_space", false);
            CommonsCore.getContext().sendBroadcast(printIntent);
        }

        @Override
        public void instanciateForPrint() {
            commands = new ArrayList<>();
        }

        @Override
        public int getLineLenght() {
            return LMBMyPOSPrinter.this.getLineLenght();
        }

        @Override
        public int getReaderTitleTextSize() {
            return LMBMyPOSPrinter.this.getReaderTitleTextSize();
        }

        @Override
        public int getReaderTitleWidth() {
            return LMBMyPOSPrinter.this.getTitleWidth();
        }

        /**
         * Builds a CODE_128 image 1.5 times the configured barcode height (80 gives 120) and as
         * wide as the max logo width, with a blank line before and after it. If creation throws,
         * nothing is added.
         */
        @Override
        public void addBarcode(String barcode) {
            try {
                Bitmap bitmapQR = BarcodeUtils.createBarCode(barcode, BarcodeFormat.CODE_128, (int) (LMBMyPOSPrinter.this.getBarcodeHeight() * 1.5F), LMBMyPOSPrinter.this.getMaxLogoWidth());
                if (bitmapQR != null) {
                    jump(1);
                    commands.add(new PrinterCommand(PrinterCommand.CommandType.IMAGE, bitmapQR));
                    jump(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Works on a copy, which is resized to fit a square of the max logo width before it is
         * added as an image command.
         */
        @Override
        public void printBitmap(Bitmap bitmap) {
            try {
                bitmap = Bitmap.createBitmap(bitmap);
                bitmap = BitmapUtils.resize(bitmap, LMBMyPOSPrinter.this.getMaxLogoWidth(), LMBMyPOSPrinter.this.getMaxLogoWidth());
                commands.add(new PrinterCommand(PrinterCommand.CommandType.IMAGE, bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Prints a dashed separator instead of cutting: lineLength / 2 pairs of "- ", so a width
         * of 32 gives 16 pairs (32 characters) and 33 also gives 32 characters.
         */
        @Override
        public void addCut() {
            String s = "";
            for (int i = 0; i < getLineLenght() / 2; i++) {
                s += "- ";
            }
            printLine(s, JsonWrapperReader.TextAlign.LEFT, null);
        }

        @Override
        public void setAlignement(JsonWrapperReader.TextAlign currentAlign) {
            this.currentAlign = currentAlign;
        }

        @Override
        public void printLine(String line, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
            if (align == null) {
                align = currentAlign;
            }
            PrinterCommand command = new PrinterCommand(PrinterCommand.CommandType.TEXT, line);
            commands.add(command.setAlignment(translateAlignment(align)));
        }

        /**
         * Each blank line is a text command of "\n" that uses the current alignment.
         */
        @Override
        public void jump(int nb) {
            for (int i = 0; i < nb; i++) {
                printLine("\n", null, null);
            }
        }

        @Override
        public int getBottomSpace() {
            return LMBMyPOSPrinter.this.getBottomSpace();
        }

        /**
         * onDone is called as soon as the broadcast is sent; no result is awaited.
         */
        @Override
        public void openDrawer(LMBAbstractPrinter params, LMBPrintingCallback callback) {
            //Open drawer
            CommonsCore.getContext().sendBroadcast(new Intent("com.fenlalio.action.OPAN_CASH_DRAWER"));
            callback.onDone();
        }

        /**
         * Null, or any value not matched below, falls back to left.
         */
        private PrinterCommand.Alignment translateAlignment(JsonWrapperReader.TextAlign align) {
            if (align == null) {
                return PrinterCommand.Alignment.ALIGN_LEFT;
            }
            switch (align) {
                case LEFT:
                    return PrinterCommand.Alignment.ALIGN_LEFT;
                case CENTER:
                    return PrinterCommand.Alignment.ALIGN_CENTER;
                case RIGHT:
                    return PrinterCommand.Alignment.ALIGN_RIGHT;
            }
            return PrinterCommand.Alignment.ALIGN_LEFT;
        }

        private class MyPOSPrinterResultReceiver extends BroadcastReceiver {
            private LMBPrintingCallback callback;

            private MyPOSPrinterResultReceiver() {
            }

            private void setCallback(LMBPrintingCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only status 0 completes the print. Any other status, or a missing extra (read as
                // -1), fails it with that status.
                int result = intent.getIntExtra("printer_status", -1);
                if (result == 0) {
                    callback.onDone();
                } else {
                    callback.onFailed("printer_status " + result);
                }
            }
        }
    }

    /**
     * Performs no discovery: searchDevices only calls onFinish, with no onPreExecute and no
     * devices.
     */
    public static class MyPOSPrinterUtils extends LMBAbstractPrinter.AbstractPrinterUtils {

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            listener.onFinish();
        }

        @Override
        public void stopSearchDevices() {
            return;
        }

    }

}
