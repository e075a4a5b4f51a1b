/*
 * Builds one print job by appending text, bitmaps and line breaks to a shared PrintPayload, then
 * sends it through a PrinterManager created from the application context. Layout values such as
 * line length, title size and barcode height come from the LMBAlbertPrinter given at construction.
 * Printing runs on a new thread, and results come back on the Android main thread. Connecting,
 * disconnecting, opening the drawer and setting alignment do nothing, and the service counts as
 * connected whenever the printer service is available. A static helper fetches the printer
 * settings, and it returns an empty array on other device models.
 */
package fr.zalritia.core.printer.printerServices.Albert;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAlbertPrinter;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AlbertPrinterService implements LMBPrinterService<LMBAlbertPrinter>, PrinterReader {

    private PrinterManager printerManager;
    /**
     * Every print, barcode, cut and jump call appends to this payload in call order, and sendPrint
     * submits its whole content.
     */
    private PrintPayload payload = new PrintPayload();
    private Context mContext;

    private LMBAlbertPrinter currentPrinter;

    public AlbertPrinterService(LMBAlbertPrinter printer){
        currentPrinter = printer;
        mContext = CommonsCore.getContext();
        printerManager = new PrinterManagerImpl(mContext);
    }

    @Override
    public boolean isServiceConnected() {
        return printerManager.isPrinterServiceAvailable();
    }

    @Override
    public boolean isServiceDisconnected() {
        return !printerManager.isPrinterServiceAvailable();
    }

    @Override
    public void connectService(LMBAlbertPrinter printer, LMBConnectionCallback callback) {
    }

    @Override
    public boolean isServiceConnecting() {
        return false;
    }

    @Override
    public void disconnectService(LMBAlbertPrinter printer, LMBDisconnectionCallback callback) {
    }

    @Override
    public void sendPrint(LMBAlbertPrinter printer, LMBPrintingCallback callback) {
        // The id sent with the job is the display name of the printer passed in here, not of
        // currentPrinter.
        payload.setPrinterId(printer.getDisplayableName());

        // The print call runs on a fresh thread, and onDone or onFailed is then delivered on the
        // main thread.
        printerManager.print(payload).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PrintJob>() {
            @Override
            public void accept(PrintJob printJob) throws Exception {
                callback.onDone();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // the callback is notified on failure as well
                callback.onFailed(throwable.getMessage());
            }
        });
    }

    @Override
    public void openDrawer(LMBAlbertPrinter printer, LMBPrintingCallback callback) {
    }

    @Override
    public int getBottomSpace() {
        return 0;
    }

    @Override
    public int getLineLenght() {
        return currentPrinter.getLineLenght();
    }

    @Override
    public int getReaderTitleTextSize() {
        return currentPrinter.getTitleTextSize();
    }

    @Override
    public int getReaderTitleWidth() {
        return currentPrinter.getTitleWidth();
    }

    @Override
    public void addBarcode(String s) {
        float barcodeHeight = currentPrinter.getBarcodeHeight();
        // Draws a CODE_128 bitmap sized from 1.5 times the configured barcode height, truncated to
        // int (80 gives 120), with 400 as the other size argument.
        Bitmap bmp = BarcodeUtils.createBarCode(s, BarcodeFormat.CODE_128, (int)(barcodeHeight*1.5f), 400);
        // When no bitmap is produced nothing is printed, but the line break below is still added.
        if(bmp != null){
            printBitmap(bmp);
        }
        jump(1);
    }

    @Override
    public void addCut() {
        String line = "";
        // Builds a rule with exactly as many dashes as the line length, so 32 gives 32 dashes, and
        // a length of 0 or less gives an empty line.
        while(line.length() < getLineLenght()){
            line += "-";
        }
        printLine(line, JsonWrapperReader.TextAlign.LEFT, null);
    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        payload.append(bitmap);
    }

    @Override
    public void printLine(String s, JsonWrapperReader.TextAlign textAlign, List<JsonWrapper.TextStyle> list) {
        // Strips accents only when the printer cannot display symbols; the style list is ignored.
        if(!currentPrinter.isSymbolDisplayable()){
            s = StringsUtils.removeAccents(s);
        }

        payload.append(s).align(textAlign);
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign textAlign) {
    }

    @Override
    public void jump(int i) {
        // Adds one newline per count, so zero or a negative count adds nothing.
        while(i > 0){
            String saut = "\n";
            payload.append(saut);
            i--;
        }
    }

    public static void subscribeToPrinterSettings(Context context, final GetAlbertPrinters listener){
        // On any non-Albert device the listener gets an empty array at once, on the caller's
        // thread, and no manager is created.
        if(!(DeviceModel.get() instanceof DeviceModel.Albert)){
            listener.onDone(new PrinterSettings[]{});
            return;
        }

        PrinterManager printerManager = new PrinterManagerImpl(context);

        Consumer<PrinterSettingsList> onSuccess = new Consumer<PrinterSettingsList>() {
            @Override
            public void accept(PrinterSettingsList printerSettingsList) throws Exception {
                listener.onDone(printerSettingsList.getPrinterSettings());
            }
        };

        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure only a log entry is written, and the listener is never called.
                Log.e("Albert", "Failed during get settings", throwable);
            }
        };

        printerManager.getPrintersSettings().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    /**
     * Callback for subscribeToPrinterSettings, called on the main thread with the fetched
     * settings, or at once with an empty array on other devices.
     */
    public interface GetAlbertPrinters{
        void onDone(PrinterSettings[] settings);
    }
}
