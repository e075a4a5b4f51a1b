/*
 * Drives a thermal printer through the SDK's PrinterManager, sending each text line, barcode,
 * bitmap and cut to the device as soon as it is requested, with nothing buffered. Connecting runs
 * in an AsyncTask that sets isConnected and reports through the connection callback. Opening the
 * drawer runs on LMBPrinterUtils.PRINTER_POOL and reports when it finishes. printLine and
 * printBitmap read the printAlignment field, which stays null until setAlignement is called, so
 * setAlignement should come first. Sizes and capabilities come from the LMBSeikoPrinter given to
 * the constructor, while connecting uses the printer passed to connectService.
 */
package fr.zalritia.core.printer.printerServices;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Pair;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterManager;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.CuttingMethod;
import com.brilavik.sdk.thermalprinter.printerenum.Dithering;
import com.brilavik.sdk.thermalprinter.printerenum.DrawerNum;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printers.LMBSeikoPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.StringsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LMBSeikoPrinterService implements LMBPrinterService<LMBSeikoPrinter>, PrinterReader {


    /**
     * Source of bottom space, line length, title size, logo width, barcode height and accent
     * support for every getter and print method.
     */
    private LMBSeikoPrinter currentPrinter;

    public LMBSeikoPrinterService(LMBSeikoPrinter printer) {
        currentPrinter = printer;
    }

    /**
     * Set by the connect task and by disconnectService; isServiceConnected returns it unchanged.
     */
    private boolean isConnected = false;
    private boolean isConnecting = false;

    private PrinterManager printerManager = new PrinterManager();

    @Override
    public void connectService(LMBSeikoPrinter printer, LMBConnectionCallback callbackConnection) {
        // When the manager already reports a link, the callback runs at once on the caller's
        // thread; otherwise ConnectAsync runs on AsyncTask's default executor and reports later.
        if(!printerManager.isConnect()) {
            new ConnectAsync(printer, callbackConnection).execute();
        }else{
            isConnected = true;
            callbackConnection.onConnected();
        }
    }

    @Override
    public int getBottomSpace() {
        return currentPrinter.getBottomSpace();
    }

    @Override
    public void disconnectService(LMBSeikoPrinter printer, LMBDisconnectionCallback callbackDisconnection) {
        try {
            // If disconnect throws, isConnected keeps its old value and onDiconnectionFailed is
            // reported instead.
            printerManager.disconnect();
            isConnected = false;
            if(callbackDisconnection != null){
                callbackDisconnection.onDisconnected();
            }
        } catch (PrinterException e) {
            if(callbackDisconnection != null){
                callbackDisconnection.onDiconnectionFailed();
            }
            e.printStackTrace();
        }
    }

    @Override
    public boolean isServiceConnected() {
        return  isConnected;
    }

    @Override
    public boolean isServiceConnecting() {
        return isConnecting;
    }

    @Override
    public void openDrawer(LMBSeikoPrinter printer, LMBPrintingCallback callbackPrinting) {
        new OpenDrawerAsync(callbackPrinting).executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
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
    public void addBarcode(String barCode) {
        // The converter's output is read by asByteArray as two hex digits per byte. Bars only are
        // printed (HRI_NONE), always centred, whatever printAlignment holds.
        String code128CodeSetB = LMBSeikoPrinter.LMBSeikoCode128CodeSetB.convertToCode128CodeSetB(barCode);
        try {
            printerManager.printBarcode(BarcodeSymbol.BARCODE_SYMBOL_CODE128, asByteArray(code128CodeSetB), ModuleSize.BARCODE_MODULE_WIDTH_2, currentPrinter.getBarcodeHeight(), HriPosition.HRI_NONE, CharacterFont.FONT_A, PrintAlignment.ALIGNMENT_CENTER);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns pairs of hex digits into bytes: "7B42" gives {0x7B, 0x42}, and "FF" gives -1 after the
     * byte cast. The array always has length/2 entries, so a trailing odd digit is dropped. At the
     * first pair that does not parse, the loop stops and the remaining entries stay 0.
     */
    private byte[] asByteArray(String barcode) {
        int len = barcode.length() / 2;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++){
            try {
                int parseInt = Integer.parseInt(barcode.substring(2 * i, 2 * i + 2), 16);
                result[i] = (byte) parseInt;
            } catch (IndexOutOfBoundsException e){
                e.getMessage();
                break;
            }catch (NumberFormatException e){
                e.getMessage();
                break;
            }
        }

        return result;
    }

    @Override
    public void instanciateForPrint() {

    }

    @Override
    public void printBitmap(Bitmap bitmap) {
        // The image is flattened onto white and limited to the logo width, then saved as a PNG at
        // a fixed path that is deleted first so no earlier image is printed. If saving throws, the
        // error is only printed and sendDataFile still runs. The file is removed after printing.
        bitmap = transformAlphaToWhite(bitmap);
        File file = new File(AppFileStorage.getAppExternalFolderPath() + "txt_display.png");
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            printerManager.sendDataFile(file.getAbsolutePath(), printAlignment, Dithering.DITHERING_ERRORDIFFUSION);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
        file.delete();
    }

    /**
     * An image wider than getMaxLogoWidth is scaled to that width with its aspect ratio kept:
     * 800x200 with a limit of 400 gives 400 by 400*200/800 = 100. offsetX centres it only if the
     * resized width differs from the limit.
     */
    private Bitmap transformAlphaToWhite(Bitmap bitmap){
        int offsetX = 0;
        int maxLogoWidth = currentPrinter.getMaxLogoWidth();
        if (bitmap.getWidth() > maxLogoWidth) {
            bitmap = BitmapUtils.resizeBitmap(bitmap, maxLogoWidth, maxLogoWidth * bitmap.getHeight() / bitmap.getWidth());
            offsetX = (maxLogoWidth - bitmap.getWidth()) / 2;
        }

        // The white canvas matches the possibly resized image, so merging the image over it at
        // (offsetX, 0) turns transparent pixels white.
        Bitmap bgBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgBitmap);
        //On peint en blanc le fond transparent
        canvas.drawColor(Color.WHITE);
        bitmap = BitmapUtils.mergeBitmaps(new Pair<Bitmap, Integer[]>(bgBitmap, null), new Pair<Bitmap, Integer[]>(bitmap, new Integer[]{offsetX, 0}));
        bitmap.setHasAlpha(false);   // transforme alpha to white
        return bitmap;
    }

    @Override
    public void addCut() {
        try {
            // Full cut; a failure is only printed.
            printerManager.cutPaper(CuttingMethod.CUT_FULL);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printLine(String text, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        try {
            // Accents are removed only for printers that cannot show symbols.
            if(!currentPrinter.isSymbolDisplayable()){
                text = StringsUtils.removeAccents(text);
            }
            printerManager.sendTextEx(text, CharacterBold.BOLD_CANCEL, CharacterUnderline.UNDERLINE_CANCEL, CharacterReverse.REVERSE_CANCEL, CharacterFont.FONT_A,
                    CharacterScale.VARTICAL_1_HORIZONTAL_1, printAlignment);
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jump(int line) {
        printLine(" ", JsonWrapperReader.TextAlign.CENTER, new ArrayList<JsonWrapper.TextStyle>());
    }

    private PrintAlignment printAlignment;

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
        // Any value other than CENTER or RIGHT falls back to left.
        switch(align){
            case LEFT:
                printAlignment = PrintAlignment.ALIGNMENT_LEFT;
                break;
            case CENTER:
                printAlignment = PrintAlignment.ALIGNMENT_CENTER;
                break;
            case RIGHT:
                printAlignment = PrintAlignment.ALIGNMENT_RIGHT;
                break;
            default:
                printAlignment = PrintAlignment.ALIGNMENT_LEFT;
                break;
        }
    }

    /**
     * Connects using the printer's model id and address off the main thread, so the callback is
     * called from that background thread. A failed connect is reported as onDisconnected.
     */
    private class ConnectAsync extends AsyncTask<Void, Void, Void>{

        LMBSeikoPrinter printer;
        LMBConnectionCallback callback;

        private ConnectAsync(LMBSeikoPrinter printer, LMBConnectionCallback callback){
            this.printer = printer;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                printerManager.connect(printer.getModelId(), printer.getAddress());
                isConnected = true;
                if(callback != null){
                    callback.onConnected();
                }
            } catch (PrinterException e) {
                isConnected = false;
                if(callback != null){
                    callback.onDisconnected();
                }
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Pulses drawer 1 in the background and returns whether the SDK call threw. The callback is
     * then called from onPostExecute and is used without a null check.
     */
    private class OpenDrawerAsync extends AsyncTask<Void, Void, Boolean>{
        private LMBPrintingCallback callback;

        private OpenDrawerAsync(LMBPrintingCallback callback){
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                printerManager.openDrawer(DrawerNum.DRAWER_1, PulseWidth.ON_OFF_TIME_100);
                return true;
            } catch (PrinterException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(success){
                callback.onDone();
            }else{
                // On failure, the message is the localized drawer-error string from the app
                // resources.
                callback.onFailed(CommonsCore.getContext().getString(R.string.erreur_ouverture_caisse));
            }
        }
    }

}
